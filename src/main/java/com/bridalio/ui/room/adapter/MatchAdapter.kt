/*
 * Binds MatchBean rows with time, category, both sides and the reserve button. The button's text
 * and background follow reservationStatus, and it is registered as a child click, so whoever owns
 * the adapter does the reserving and must refresh the row after changing reservationStatus for the
 * button to redraw.
 */
package com.bridalio.ui.room.adapter

import android.widget.TextView
import com.bridalio.R
import com.bridalio.ui.room.model.MatchBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.tools.log.core.utils.TimeUtils

/**
 * The anchor's matches; the reserve mark (R.id.iv_reserve, a child click) shows reservationStatus.
 */
class MatchAdapter : BaseQuickAdapter<MatchBean, BaseViewHolder>(R.layout.item_room_match, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: MatchBean) {
        helper.setText(R.id.tv_match_time, TimeUtils.format(item.matchTime, "MM-dd HH:mm"))
        // Category and subcategory joined by a space; an empty subCateName leaves a trailing
        // space.
        helper.setText(R.id.tv_match_category, "${item.categoryName} ${item.subCateName}")
        helper.getView<SimpleDraweeView>(R.id.iv_host_icon).setImageURI(item.hostIcon)
        helper.setText(R.id.tv_host_name, item.hostName)
        helper.getView<SimpleDraweeView>(R.id.iv_guest_icon).setImageURI(item.guestIcon)
        helper.setText(R.id.tv_guest_name, item.guestName)
        // Any value other than 1, including the default 0, shows the unreserved state.
        val reserved = item.reservationStatus == 1
        helper.setText(R.id.iv_reserve, mContext.getString(if (reserved) R.string.reserved else R.string.reserve))
        // Each state sets its own background, so a recycled row never keeps the other state's
        // look.
        helper.getView<TextView>(R.id.iv_reserve)
            .setBackgroundResource(if (reserved) R.drawable.shape_rectangle_corners_f4f4f4_30 else R.drawable.shape_rectangle_corners_ffc71c_30)
        helper.addOnClickListener(R.id.iv_reserve)
    }
}
