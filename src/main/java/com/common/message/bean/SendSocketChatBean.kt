package com.common.message.bean

import java.io.Serializable

/**
 * discription: socket 发送聊天
 */
data class SendSocketChatBean(
    var sendUid: Long,
    var roomNum: String,
    var msgType: Int,
    var content: String,
    var sendTime: Long,
    var sendUser: SendUser,
    var flag: Long,
) : Serializable
