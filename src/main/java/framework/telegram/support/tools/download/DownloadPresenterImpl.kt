/*
 * Downloads an APK from one URL for a view, reporting progress, success and errors back to it.
 * download() asks DownloadManager for the target file; if FileUtils.checkFile accepts it, success
 * is reported at once, otherwise the bytes go into a sibling file with a "___download" suffix and
 * mListener receives the progress callbacks. On completion the listener renames that temp file to
 * the target path and publishes an ApkDownloadEvent. onDestroy stops the download by the same URL
 * that download() passed to DownloadManager.
 */
package framework.telegram.support.tools.download

import android.util.Log
import com.library.R
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.tools.BaseApp
import com.tools.download.ApkDownloadEvent
import com.tools.download.DownloadContract
import com.tools.download.DownloadManager
import com.tools.event.EventBus
import com.tools.file.FileUtils
import java.io.File

class DownloadPresenterImpl(private val mUrl: String, val mView: DownloadContract.View) : DownloadContract.Presenter {

    override fun download() {
        val saveFile: File? = DownloadManager.generateDownloadApKSaveFile(mUrl)
        Log.d(TAG, "DownloadPresenter.download, url=$mUrl, saveFile=${saveFile?.absolutePath}")
        // A null save file ends the call with only a log line; the view gets no error callback and
        // stays waiting.
        if (saveFile == null) {
            Log.e(TAG, "generate download save file failed, url=$mUrl")
            return
        }
        if (!FileUtils.checkFile(saveFile)) {
            // The final file name appears only once completed() strips this suffix, so an
            // interrupted download leaves just the suffixed file.
            val tempSaveFile = File(saveFile.absolutePath + "___download")
            Log.d(TAG, "start okdownload task, url=$mUrl, tempFile=${tempSaveFile.absolutePath}")
            DownloadManager.download(mUrl, mUrl, tempSaveFile, mListener)
        } else {
            Log.d(TAG, "apk already downloaded, url=$mUrl, file=${saveFile.absolutePath}")
            mView.downloadSucess(BaseApp.application.getString(R.string.the_task_has_been_downloaded))
            EventBus.publishEvent(ApkDownloadEvent(mUrl))
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "DownloadPresenter.onDestroy stop download, url=$mUrl")
        DownloadManager.stopDownload(mUrl)
    }

    /**
     * download process listener
     */
    private val mListener = object : DownloadListener3() {
        override fun canceled(task: DownloadTask) {
            Log.d(TAG, "download task canceled, url=$mUrl, file=${task.file?.absolutePath}")
        }

        override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
            Log.d(TAG, "download connected, url=$mUrl, blockCount=$blockCount, currentOffset=$currentOffset, totalLength=$totalLength")
        }

        override fun started(task: DownloadTask) {
            Log.d(TAG, "download task started, url=$mUrl, file=${task.file?.absolutePath}")
        }

        override fun completed(task: DownloadTask) {
            Log.d(TAG, "download completed, url=$mUrl, tempFile=${task.file?.absolutePath}")
            // Success is shown before the rename runs, and the rename result is only logged; the
            // event below is published even if renameTo returns false.
            mView.downloadSucess(BaseApp.application.getString(R.string.the_task_has_been_downloaded))
            //rename
            val tempFile = task.file
            if (tempFile != null) {
                // Removes every occurrence of the suffix, case-sensitively, to rebuild the path
                // that download() derived.
                val targetPath = tempFile.absolutePath.replace("___download", "", false)
                val targetFile = File(targetPath)
                val result = tempFile.renameTo(targetFile)
                Log.d(TAG, "rename downloaded apk, url=$mUrl, targetFile=${targetFile.absolutePath}, result=$result")
                EventBus.publishEvent(ApkDownloadEvent(mUrl))
            }
        }

        override fun warn(task: DownloadTask) {
            Log.w(TAG, "download warn, url=$mUrl, file=${task.file?.absolutePath}")
        }

        override fun error(task: DownloadTask, e: Exception) {
            Log.e(TAG, "download error, url=$mUrl, file=${task.file?.absolutePath}", e)
            // A null exception message reaches the view as the text "null".
            mView.downloadError(e.message.toString())
        }

        override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
            // Unknown or zero length is skipped to avoid dividing by zero.
            if (totalLength > 0) {
                // Long division happens before toFloat, so progress is a whole percent: 512 of
                // 1024 bytes gives 50.0, and 1023 of 1024 gives 99.0.
                val progress: Float = ((currentOffset * 100) / totalLength).toFloat()
                mView.setDownloadProgress(progress)
            }
        }

        override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
            Log.d(TAG, "download retry, url=$mUrl, cause=$cause")
        }
    }

    companion object {
        private const val TAG = "UpdateDownload"
    }
}
