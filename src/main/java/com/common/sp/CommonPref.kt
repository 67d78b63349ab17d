/*
 * Getter and putter pairs for the endpoint URLs stored app-wide. It also writes the config URL and
 * the last manual login time, and reads and writes the version check time, which is read with a
 * default the caller supplies.
 */
package com.common.sp

/**
 * App-wide preferences (SharePreferencesStorage): the endpoints and the check times.
 */
interface CommonPref {
    fun getWssUrl(): String
    fun putWssUrl(url: String)
    fun getLoginUrl(): String
    fun putLoginUrl(url: String)
    fun getBizUrl(): String
    fun putBizUrl(url: String)
    fun getJsonUrl(): String
    fun putJsonUrl(url: String)
    fun getFileUploadUrl(): String
    fun putFileUploadUrl(url: String)
    fun getFileUrl(): String
    fun putFileUrl(url: String)
    fun getDownloadUrl(): String
    fun putDownloadUrl(url: String)
    fun getSdkApiUrl(): String
    fun putSdkApiUrl(url: String)
    fun putConfigUrl(url: String)
    fun putLastManualLoginTime(time: Long)
    fun getCheckVersionsTimeLong(default: Long): Long
    fun putCheckVersionsTimeLong(time: Long)
}
