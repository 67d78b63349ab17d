package com.business.http.resp

/**
 * flag: 1 latest version, 2 optional update, 3 forced update; rate: hours between two optional-update dialogs.
 */
data class UpdateAppBean(
    var flag: Int = 0,
    var rate: Long = 0,
    var title: String = "",
    var content: String = "",
    var url: String = ""
)
