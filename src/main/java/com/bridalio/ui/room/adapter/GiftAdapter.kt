/*
 * Binds each GiftBean to a row; the selection lives in the beans' isSelect, so a caller changes it
 * by setting the flags and notifying the adapter.
 */
package com.bridalio.ui.room.adapter

import com.bridalio.R
import com.bridalio.ui.room.model.GiftBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView

/**
 * The gift sheet's gifts: icon, name and price; the selected one is highlighted.
 */
class GiftAdapter : BaseQuickAdapter<GiftBean, BaseViewHolder>(R.layout.item_room_gift, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: GiftBean) {
        helper.getView<SimpleDraweeView>(R.id.iv_gift_icon).setImageURI(item.icon)
        helper.setText(R.id.tv_gift_name, item.name)
        helper.setText(R.id.tv_gift_price, mContext.getString(R.string.gift_price, item.price))
        // Resource 0 clears the background, so a recycled row loses an earlier highlight.
        helper.itemView.setBackgroundResource(if (item.isSelect) R.drawable.shape_rectangle_corners_ffc71c_30 else 0)
    }
}
