package com.common.message.bean

import java.io.Serializable

/**
 * discription: socket 登录信息
 */
data class MessageLoginBean(
    var key: String,
    var plat: Int,
    var latestLoginTime: Long,
    var version: Int,
    var language: Int,
    var packetId: Int,
) : Serializable
