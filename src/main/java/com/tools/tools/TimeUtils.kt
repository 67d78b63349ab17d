package com.tools.tools

object TimeUtils {

    fun getCurrentTimeSecond(): Long = System.currentTimeMillis() / 1000
}
