/*
 * One recommended room in a feed row's roomList, identified by roomNum.
 */
package com.business.ui.live.model

data class RoomItemModel(val roomNum: String, val title: String, val anchorName: String, val cover: String)
