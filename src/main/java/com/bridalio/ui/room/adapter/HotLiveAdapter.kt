/*
 * Binds HotlLiveBean rows; the layout is a parameter so PlayerHotLiveAdapter reuses this binding
 * with its own layout, which must hold the same view ids.
 */
package com.bridalio.ui.room.adapter

import com.bridalio.R
import com.bridalio.ui.room.model.HotlLiveBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Hot live rooms: cover, title, anchor and view count.
 */
open class HotLiveAdapter(layoutResId: Int = R.layout.item_hot_live) :
    BaseQuickAdapter<HotlLiveBean, BaseViewHolder>(layoutResId, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: HotlLiveBean) {
        helper.getView<SimpleDraweeView>(R.id.iv_cover).setImageURI(item.cover)
        helper.setText(R.id.tv_title, item.title)
        // A room without an anchor shows an empty name.
        helper.setText(R.id.tv_anchor_name, item.anchor?.nickName ?: "")
        helper.setText(R.id.tv_view_count, item.viewCount.toString())
    }
}
