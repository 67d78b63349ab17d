package com.bridalio.ui.room

import com.alibaba.android.arouter.facade.annotation.Route
import com.bridalio.R
import com.tools.BaseFragment

/**
 * Room tab for the ranking; it shows the no-data view.
 */
@Route(path = "/livestream/fragment/ranking")
class RankingFragment
constructor(override var mLayoutId: Int = R.layout.ls_fragment_ranking,
            override val fragmentName: String = "liveStream - RankingFragment") : BaseFragment() {

    override fun initView() {
    }

    override fun initData() {
    }
}
