/*
 * View callbacks for the download result and progress, and the presenter's start and teardown
 * calls.
 */
package com.tools.download

interface DownloadContract {

    interface View {
        fun downloadSucess(str: String)
        fun downloadError(str: String)
        fun setDownloadProgress(progress: Float)
    }

    interface Presenter {
        fun download()
        fun onDestroy()
    }
}
