/*
 * Fragment base that inflates mLayoutId without attaching it to the container. Once the view
 * exists, it calls initView and then initData, in that order.
 */
package com.tools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.trello.rxlifecycle3.components.support.RxFragment

abstract class BaseFragment : RxFragment() {

    abstract var mLayoutId: Int

    abstract val fragmentName: String

    abstract fun initView()

    abstract fun initData()

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(mLayoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
