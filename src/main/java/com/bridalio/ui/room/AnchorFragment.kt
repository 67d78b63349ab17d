package com.bridalio.ui.room

import com.alibaba.android.arouter.facade.annotation.Route
import com.bridalio.R
import com.tools.BaseFragment
import kotlinx.android.synthetic.main.ls_fragment_anchor.*

/**
 * Room tab with the anchor's icon, name and whether the login user follows the anchor.
 */
@Route(path = "/livestream/fragment/anchor")
class AnchorFragment
constructor(override var mLayoutId: Int = R.layout.ls_fragment_anchor,
            override val fragmentName: String = "liveStream - AnchorFragment") : BaseFragment() {

    override fun initView() {
    }

    override fun initData() {
        (activity as? RoomActivity)?.mRoomInfo?.anchor?.let {
            iv_anchor_icon.setImageURI(it.icon)
            tv_anchor_name.text = it.nickName
        }
        initSubscribeStatus()
    }

    /** Reads the follow state from the server and shows it. */
    fun initSubscribeStatus() {
        val roomNum = (activity as? RoomActivity)?.getRoomNum() ?: return
        AttentionManager.isAttention(roomNum) {
            tv_anchor_follow?.setText(if (it) R.string.had_subscribe else R.string.not_subscribe)
        }
    }
}
