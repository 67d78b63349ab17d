/*
 * App-wide event bus: published objects reach subscribers of their class and are buffered when
 * subscribers fall behind.
 */
package com.tools.event

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

object EventBus {

    /**
     * Serialized, so several threads may publish at the same time.
     */
    private val mProcessor = PublishProcessor.create<Any>().toSerialized()

    fun <T> getFlowable(clazz: Class<T>): Flowable<T> = mProcessor.onBackpressureBuffer().ofType(clazz)

    fun publishEvent(event: Any) = mProcessor.onNext(event)
}
