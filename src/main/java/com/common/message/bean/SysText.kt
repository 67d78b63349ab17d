/*
 * Serializable holder that pairs an integer notice type with its text content.
 */
package com.common.message.bean

import java.io.Serializable

data class SysText(
     var noticeType:Int,
     var content:String
):Serializable
