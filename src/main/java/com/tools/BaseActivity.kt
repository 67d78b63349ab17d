package com.tools

import android.os.Bundle
import com.blankj.utilcode.util.BarUtils
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

abstract class BaseActivity : RxAppCompatActivity() {

    abstract var mLayoutId: Int

    abstract fun initView()

    abstract fun initData()

    /**
     * true: the status bar is transparent and the content is drawn below it.
     */
    open fun toggleImmersive(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (toggleImmersive()) {
            BarUtils.transparentStatusBar(this)
        }
        setContentView(mLayoutId)
        initView()
        initData()
    }
}
