package com.business.http.resp

/**
 * The upload answer (plain JSON): code 200 with data = the file's path on the file host, else msg.
 */
data class UploadRespBean(var code: Int = 0, var msg: String = "", var data: String = "")
