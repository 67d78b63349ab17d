package com.common.message.bean

import java.io.Serializable

/**
 * discription: the sender of a socket chat, as the sender's account held it at send time
 */
data class SendUser(
    var uid: Long,
    var nickName: String,
    var sex: Int,
    var userType: Int,
    var growDto: GrowDto,
    var grow: Int,
    var score: Int,
    var time: Long,
) : Serializable
