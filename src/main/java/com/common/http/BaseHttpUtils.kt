/*
 * Builds protocol objects for each endpoint type and runs their calls in one fixed shape. Each
 * get*Method creates a protocol for the current EndpointConfigManager URL, with a
 * BackupHostInterceptor for that endpoint type. The result helpers subscribe on the io scheduler
 * and decode or unwrap the answer. They then switch to the main thread and, when a lifecycle
 * stream is given, stop at its DESTROY event. Callbacks therefore run on the main thread.
 */
package com.common.http

import com.common.Constants
import com.common.http.EndpointConfigManager.EndpointType
import com.google.gson.Gson
import com.obdavex.biz.pb.FYPB
import com.tools.http.HttpProtocolCreator
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BaseHttpUtils {

    private val mGson = Gson()

    /**
     * Trailing slashes are trimmed, so a URL ending in "host//" becomes one ending in "host".
     */
    val loginHost: String
        get() = EndpointConfigManager.getLoginUrl().trimEnd('/')

    /**
     * The URL is read again on every call, so a changed endpoint applies to the next protocol that
     * is built.
     */
    fun <T> getLoginMethod(clazz: Class<T>): T =
        HttpProtocolCreator.createProtoBufProtocol(EndpointConfigManager.getLoginUrl(), clazz, BackupHostInterceptor(EndpointType.LOGIN))

    fun <T> getBizMethod(clazz: Class<T>): T =
        HttpProtocolCreator.createProtoBufProtocol(EndpointConfigManager.getBizUrl(), clazz, BackupHostInterceptor(EndpointType.BIZ))

    fun <T> getJsonPMethod(clazz: Class<T>): T =
        HttpProtocolCreator.createStringProtocol(EndpointConfigManager.getJsonUrl(), clazz, BackupHostInterceptor(EndpointType.JSON))

    fun <T> getFileUploadMethod(clazz: Class<T>): T =
        HttpProtocolCreator.createFileUploadProtocol(EndpointConfigManager.getFileUploadUrl(), clazz, BackupHostInterceptor(EndpointType.FILE_UPLOAD))

    fun <T> getResultForActivity(clazz: Class<T>, observable: Observable<FYPB.FY_CLIENT>, life: Observable<ActivityEvent>?,
                                 onSuccess: (T?) -> Unit, onError: (Throwable) -> Unit) =
        getResult(clazz, observable, life, ActivityEvent.DESTROY, onSuccess, onError)

    fun <T> getResultForFragment(clazz: Class<T>, observable: Observable<FYPB.FY_CLIENT>, life: Observable<FragmentEvent>?,
                                 onSuccess: (T?) -> Unit, onError: (Throwable) -> Unit) =
        getResult(clazz, observable, life, FragmentEvent.DESTROY, onSuccess, onError)

    /**
     * The JSONP answer `callbackKey(...)` with the wrapper stripped.
     */
    fun getJsonPResultForFragment(callbackKey: String, observable: Observable<String>, life: Observable<FragmentEvent>?,
                                  onSuccess: (String?) -> Unit, onError: (Throwable) -> Unit) {
        observable.subscribeOn(Schedulers.io())
            .map { body ->
                val text = body.trim().removeSuffix(";")
                // With callbackKey cb, "cb({...});" first loses the semicolon, then "cb(" and the
                // last ")", leaving {...}; a body without that wrapper passes through unchanged.
                if (text.startsWith("$callbackKey(") && text.endsWith(")")) text.substring(callbackKey.length + 1, text.length - 1) else text
            }
            .observeOn(AndroidSchedulers.mainThread())
            .bindUntilDestroy(life, FragmentEvent.DESTROY)
            .subscribe({ onSuccess(it) }, { onError(it) })
    }

    // Code RESULT_SUCCESS: the bean parsed from the JSON data (null when empty); else an error with the message.
    private fun <T, E> getResult(clazz: Class<T>, observable: Observable<FYPB.FY_CLIENT>, life: Observable<E>?, destroy: E,
                                 onSuccess: (T?) -> Unit, onError: (Throwable) -> Unit) {
        observable.subscribeOn(Schedulers.io())
            .map { resp ->
                if (resp.code != Constants.Result.RESULT_SUCCESS) throw RuntimeException(resp.msg)
                // The bean is wrapped in a list because RxJava 2 forbids null items. Empty data
                // yields [null], and subscribe unwraps it[0].
                listOf(if (resp.data.isEmpty()) null else mGson.fromJson(resp.data, clazz))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .bindUntilDestroy(life, destroy)
            .subscribe({ onSuccess(it[0]) }, { onError(it) })
    }

    /**
     * Without a lifecycle stream the call is not bound and runs until it completes or fails.
     */
    private fun <T, E> Observable<T>.bindUntilDestroy(life: Observable<E>?, destroy: E): Observable<T> =
        if (life == null) this else compose(RxLifecycle.bindUntilEvent(life, destroy))
}
