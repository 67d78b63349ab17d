/*
 * Once initEvent subscribes to APK download events on the main thread, each valid event has its
 * URL mapped to a local file, which is then handed to the installer on the UI thread.
 */
package com.tools.download

import android.text.TextUtils
import android.util.Log

import com.tools.BaseApp
import com.tools.event.EventBus
import com.tools.tools.APKUtils
import com.tools.tools.ThreadUtils

import io.reactivex.android.schedulers.AndroidSchedulers

object DownloadEventHandler {

    private const val TAG = "UpdateDownload"

    fun initEvent() {
        EventBus.getFlowable(ApkDownloadEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleApkDownloadEvent)
    }

    private fun handleApkDownloadEvent(event: ApkDownloadEvent?) {
        // Events without a URL are logged and dropped, so no file lookup or install is attempted
        // for them.
        if (event == null || TextUtils.isEmpty(event.downloadUrl)) {
            Log.e(TAG, "apk download event invalid, event=$event")
            return
        }
        // The file can be null here, and it is still passed to installApk below.
        val file = DownloadManager.generateDownloadApKSaveFile(event.downloadUrl)
        Log.d(TAG, "apk download event received, url=${event.downloadUrl}, file=${file?.absolutePath}")
        ThreadUtils.runOnUIThread {
            Log.d(TAG, "install apk invoked, file=${file?.absolutePath}")
            APKUtils.installApk(file, BaseApp.application)
        }
    }

}
