/*
 * Data holder for one socket schedule payload: content, open type, redirect URL and three
 * timestamps.
 */
package com.common.message.bean

data class SocketScheduleBean(
    var content: String,
    var openType:Int,
    var redirectUrl:String,
    var matchTime:Long,
    var sendTime:Long,
    var receiveTime:Long
)
