package com.common.message.bean

import java.io.Serializable

/**
 * discription: socket 进出房间
 */
data class SocketRoomBean(var roomNum: String) : Serializable
