/*
 * Binds recommended rooms to rows showing the cover image, the title and the anchor name.
 */
package com.business.ui.live.adapter

import android.widget.TextView
import com.business.R
import com.business.ui.live.model.RoomItemModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView

class RecommendLiveAdapter : BaseQuickAdapter<RoomItemModel, BaseViewHolder>(R.layout.item_recommend_room) {

    override fun convert(helper: BaseViewHolder, item: RoomItemModel) {
        // The cover string is handed to the drawee view as an image URI, which it loads
        // asynchronously.
        helper.getView<SimpleDraweeView>(R.id.sdv).setImageURI(item.cover)
        helper.getView<TextView>(R.id.tv_title).text = item.title
        helper.getView<TextView>(R.id.tv_anchor).text = item.anchorName
    }
}
