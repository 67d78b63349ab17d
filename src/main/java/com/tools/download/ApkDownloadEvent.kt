package com.tools.download

/**
 * Posted once the APK of downloadUrl is in its final place.
 */
data class ApkDownloadEvent(val downloadUrl: String)
