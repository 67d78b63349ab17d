package com.business.ui.live.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.common.message.bean.SysText

/** One row of the recommend feed; type is a Contacts.LiveType value and picks which list the row shows. */
data class LiveItemModel(
    val type: Int,
    val adsList: List<AdsvertingItemModel> = emptyList(),
    val matchList: List<MatchItemModel> = emptyList(),
    val msgList: List<SysText> = emptyList(),
    val roomList: List<RoomItemModel> = emptyList()
) : MultiItemEntity {
    override fun getItemType(): Int {
        return type
    }
}
