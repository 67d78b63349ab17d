package com.obdavex.zhibo

import com.tools.BaseActivity

/**
 * Launcher: its layout holds MineFragment, the only top-level page of this part.
 */
class MainActivity(override var mLayoutId: Int = R.layout.activity_main) : BaseActivity() {

    override fun initView() {
    }

    override fun initData() {
    }
}
