package com.tools.download

import android.os.Environment
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.tools.BaseApp
import java.io.File

object DownloadManager {

    private val mTasks = HashMap<String, DownloadTask>()

    /**
     * The file in the app's download folder named after the url's last path segment; null when
     * the folder is unavailable or the url names no file.
     */
    fun generateDownloadApKSaveFile(url: String): File? {
        val name = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
        val dir = BaseApp.application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (name.isEmpty() || dir == null) return null
        return File(dir, name)
    }

    /**
     * Starts an okdownload task for url into file, kept under key until stopDownload(key).
     */
    fun download(key: String, url: String, file: File, listener: DownloadListener) {
        val task = DownloadTask.Builder(url, file.parentFile!!.absolutePath, file.name).build()
        mTasks[key] = task
        task.enqueue(listener)
    }

    fun stopDownload(key: String) {
        mTasks.remove(key)?.cancel()
    }
}
