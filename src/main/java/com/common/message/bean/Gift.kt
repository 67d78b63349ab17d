package com.common.message.bean

import java.io.Serializable

/**
 * discription: 礼物信息
 */
data class Gift(
    var giftId: Long,
    var icon: String,
    var giftName: String,
    //数量
    var count:Int,
) : Serializable
