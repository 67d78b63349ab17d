/*
 * Serializable data class that pairs a name with an integer id.
 */
package com.common.message.bean

import java.io.Serializable

data class GrowDto(var name:String,var id:Int) : Serializable
