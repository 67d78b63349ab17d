package com.common.message.bean

import java.io.Serializable

/**
 * discription: a room's view count pushed by the socket
 */
data class RoomViewNumBean(var roomNum: String, var viewNum: Long) : Serializable
