/*
 * Asks the server whether a newer app version exists and, based on the returned flag, either
 * reports that none exists, offers an optional update or shows a non-cancelable update prompt.
 * Both check methods build the same version request, bind the response to the activity lifecycle
 * stream and branch on UpdateAppBean.flag. Every update prompt goes through showFirstDialog, which
 * stores the current time so later optional checks can be throttled. The update button hands the
 * URL to a browser. As a download view, the class also shows a progress dialog, starts the
 * download presenter and feeds its progress into the ProgressBar that downloadAndInstall stored.
 */
package com.business

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import com.business.http.LoginProtocol
import com.business.http.ReqCreator
import com.business.http.resp.UpdateAppBean
import com.common.ExtendClass
import com.common.http.BaseHttpUtils
import com.common.sp.CommonPref
import com.obdavex.biz.pb.FYPB
import com.tools.BaseActivity
import com.tools.download.DownloadContract
import com.tools.http.HttpReq
import com.tools.storage.sp.SharePreferencesStorage
import com.trello.rxlifecycle3.android.ActivityEvent
import com.ui.widget.AppDialog
import framework.telegram.support.tools.download.DownloadPresenterImpl
import io.reactivex.Observable

/**
 * 描述: App更新检查
 */
class UpdateHelper(view: BaseActivity, context: Context, observable: Observable<ActivityEvent>) : DownloadContract.View {

    /**
     * URL of the current download, kept only so the download callbacks can include it in their
     * logs.
     */
    private var mDownloadUrl = ""
    /**
     * Last progress bucket that was logged; starting at -1 means the first progress report is
     * always logged.
     */
    private var mLastLoggedProgress = -1
    private var mFirstDialog: AppDialog? = null
    private var mSecondDialog: AppDialog? = null
    private var mProgressBar: ProgressBar? = null
    /**
     * Created inside the progress dialog, then used by downloadAndInstall to start the download
     * and by cancel to stop it.
     */
    var mDownImpl: DownloadPresenterImpl? = null
    private val mBaseActivity = view
    private val mViewObservalbe = observable
    private val mContext = context

    /**
     * 检查更新接口调用
     */
    fun checkUpdate() {
        // The request body comes from ReqCreator.checkVersion, and the response is parsed as
        // UpdateAppBean.
        BaseHttpUtils.getLoginMethod<LoginProtocol>(LoginProtocol::class.java)
            .checkVersion(object : HttpReq<FYPB.FY_CLIENT>() {
                override fun getData(): FYPB.FY_CLIENT {
                    return ReqCreator.checkVersion()
                }
            }).let {
                // Passing mViewObservalbe ties the request to the activity lifecycle events handed
                // to the constructor.
                BaseHttpUtils.getResultForActivity(UpdateAppBean::class.java, it, mViewObservalbe, {
                    it?.let { info ->
                        when (info.flag) {
                            //最新版本
                            1 -> {
                                AppDialog.show(mBaseActivity, mBaseActivity) {
                                    message(text = context.getString(R.string.no_new_version_available))
                                    negativeButton(text = context.getString(R.string.cencel))
                                    title(text = context.getString(R.string.version_updating))
                                }
                            }
                            //非强制更新
                            2 -> {
                                showFirstDialog(mBaseActivity, info, true)
                            }
                            //强制更新
                            3 -> {
                                showFirstDialog(mBaseActivity, info, false)
                            }
                            else -> {}
                        }
                    } ?: ExtendClass.toast(mContext, mContext.getString(R.string.the_update_information_is_empty))
                }, {
                    // Request failures show only the error message as a toast.
                    ExtendClass.toast(mContext, it.message.toString())
                })
            }
    }

    /**
     * 是否需要启动更新，回调方式显示更新提示
     */
    fun checkNeedToUpdate(onNotToUpdate: () -> Unit, error: (String) -> Unit) {
        // Same request as checkUpdate, but the result goes to the caller's callbacks instead of a
        // "no new version" dialog.
        BaseHttpUtils.getLoginMethod<LoginProtocol>(LoginProtocol::class.java)
            .checkVersion(object : HttpReq<FYPB.FY_CLIENT>() {
                override fun getData(): FYPB.FY_CLIENT {
                    return ReqCreator.checkVersion()
                }
            }).let {
                BaseHttpUtils.getResultForActivity(UpdateAppBean::class.java, it, mViewObservalbe, {
                    it?.let { info ->
                        when (info.flag) {
                            //最新版本
                            1 -> {
                                onNotToUpdate()
                            }
                            //非强制更新
                            2 -> {
                                // A stored value of 0 means no update prompt has been recorded
                                // yet, so the dialog is shown.
                                val updateTime = getCheckTime()
                                if (info.rate > 0 && updateTime > 0) {
                                    // rate is taken as hours, e.g. rate 24 gives 24 * 3,600,000 =
                                    // 86,400,000 ms, so the prompt appears again only after a day
                                    // has passed since it was last shown.
                                    val intervalTime = info.rate * 1000 * 60 * 60
                                    if (System.currentTimeMillis() - updateTime > intervalTime) {
                                        showFirstDialog(mBaseActivity, info, true) {
                                            onNotToUpdate.invoke()
                                        }
                                    } else
                                        onNotToUpdate.invoke()
                                } else
                                    showFirstDialog(mBaseActivity, info, true) {
                                        onNotToUpdate.invoke()
                                    }
                            }
                            //强制更新
                            3 -> {
                                // No callback is passed, so onNotToUpdate never runs for this flag
                                // and the caller does not go on.
                                showFirstDialog(mBaseActivity, info, false)
                            }
                            else -> onNotToUpdate()
                        }
                    } ?: error.invoke(mContext.getString(R.string.the_update_information_is_empty))
                }, {
                    // Failures and empty bodies both reach the error callback, never
                    // onNotToUpdate.
                    error.invoke(it.message.toString())
                })
            }
    }

    /**
     * 弹框提示用户更新，点击更新后用浏览器打开更新地址
     */
    private fun showFirstDialog(lifecycleOwner: LifecycleOwner, info: UpdateAppBean,
                                isCanCancel: Boolean, onNotToUpdate: (() -> Unit)? = null) {
        // Stores the time before the dialog appears, so each prompt restarts the throttling window
        // used by checkNeedToUpdate.
        saveCheckTime()
        Log.d(TAG, "show update dialog, flag=${info.flag}, title=${info.title}, url=${info.url}, canCancel=$isCanCancel")
        mFirstDialog = AppDialog.show(mContext, lifecycleOwner) {
            positiveButton(text = context.getString(R.string.update), click = {
                Log.d(TAG, "update button clicked, url=${info.url}, canCancel=$isCanCancel")
                openUpdateUrlByBrowser(info.url)
            })
            message(text = info.content)
            title(text = info.title)
            // When isCanCancel is false the dialog has no cancel button and cannot be closed by
            // touching outside it or pressing back.
            cancelOnTouchOutside(isCanCancel) //允许外部取消
            cancelable(isCanCancel)
            if (isCanCancel) {
                negativeButton(text = context.getString(R.string.cencel), click = {
                    Log.d(TAG, "update dialog canceled by user, url=${info.url}")
                    onNotToUpdate?.invoke()
                })
                // Dismissing by back press or an outside touch also reports "no update" to the
                // caller.
                onCancel { onNotToUpdate?.invoke() }
            }
        }
    }

    internal fun openUpdateUrlByBrowser(url: String) {
        // Surrounding spaces are trimmed, e.g. " example.com/app " becomes "example.com/app".
        val updateUrl = url.trim().toString()
        if (updateUrl.isEmpty()) {
            Log.e(TAG, "open browser failed, update url is empty")
            ExtendClass.toast(mContext, mContext.getString(R.string.the_update_information_is_empty))
            return
        }
        val normalizedUrl = if (updateUrl.startsWith("http://", ignoreCase = true)
            || updateUrl.startsWith("https://", ignoreCase = true)) {
            updateUrl
        } else {
            "https://$updateUrl"
        }
        try {
            Log.d(TAG, "open update url by browser, url=$normalizedUrl")
            // The browsable category limits the intent to activities that can open web links.
            Intent(Intent.ACTION_VIEW, Uri.parse(normalizedUrl)).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                mBaseActivity.startActivity(this)
            }
        } catch (e: Exception) {
            Log.e(TAG, "open update url by browser failed, url=$normalizedUrl", e)
            ExtendClass.toast(mContext, e.message ?: normalizedUrl)
        }
    }

    /**
     * 弹框提示用户，显示进度条/下载和安装完成/下载失败
     */
    private fun showDownloadDialog(lifecycleOwner: LifecycleOwner, url: String, isCanCancel: Boolean) {
        mDownloadUrl = url
        // Resets the log bucket so a new download logs its first progress again.
        mLastLoggedProgress = -1
        Log.d(TAG, "show download dialog, url=$url, canCancel=$isCanCancel")
        mSecondDialog = AppDialog.showProgressView(mContext, lifecycleOwner) {
            // The presenter is created before downloadAndInstall runs, since that method starts it
            // through mDownImpl.
            mDownImpl = DownloadPresenterImpl(url, this@UpdateHelper)
            cancelOnTouchOutside(false) //禁止外部点击取消
            title(text = context.getString(R.string.downloading_installation_package))
            val progress = view.findViewById<ProgressBar>(R.id.normal_background_progress)
            // Starts the download with the progress bar from the dialog's own layout.
            downloadAndInstall(progress)
            if (isCanCancel) {
                negativeButton(text = context.getString(R.string.cencel), click = {
                    Log.d(TAG, "download dialog canceled by user, url=$url")
                    mDownImpl?.onDestroy()
                })
            }
        }
    }

    /**
     * 下载和安装
     */
    private fun downloadAndInstall(progressBar: ProgressBar) {
        Log.d(TAG, "download start, url=$mDownloadUrl")
        mDownImpl?.download()
        // A maximum of 100 matches the 0 to 100 range that setDownloadProgress clamps to.
        progressBar.max = 100
        mProgressBar = progressBar
    }

    fun cancel() {
        // Stops any started download, then dismisses whichever dialogs exist; steps for parts
        // never created are skipped.
        mDownImpl?.let {
            Log.d(TAG, "download cancel invoked by UpdateHelper.cancel, url=$mDownloadUrl")
            it.onDestroy()
        }
        mFirstDialog?.dismiss()
        mSecondDialog?.dismiss()
    }

    override fun downloadSucess(str: String) {
        Log.d(TAG, "download success, url=$mDownloadUrl, message=$str")
        ExtendClass.toast(mContext, str)
    }

    override fun downloadError(str: String) {
        Log.e(TAG, "download error, url=$mDownloadUrl, message=$str")
        ExtendClass.toast(mContext, str)
    }

    override fun setDownloadProgress(progress: Float) {
        // Clamps to 0 to 100 after truncating, e.g. 37.9 becomes 37 and 120.0 becomes 100.
        val safeProgress = progress.toInt().coerceIn(0, 100)
        // Logging is limited to each 10% step: 37 falls in bucket 30, and 100 gets its own bucket
        // so completion is always logged once.
        val bucket = if (safeProgress == 100) 100 else (safeProgress / 10) * 10
        if (bucket != mLastLoggedProgress) {
            mLastLoggedProgress = bucket
            Log.d(TAG, "download progress=$safeProgress%, url=$mDownloadUrl")
        }
        // Does nothing until downloadAndInstall has stored the progress bar.
        mProgressBar?.progress = safeProgress
    }

    /**
     * 获取上次检查时间
     */
    private fun getCheckTime() =
        SharePreferencesStorage.createStorageInstance(CommonPref::class.java)
            .getCheckVersionsTimeLong(0)

    /**
     * 保存本次检查时间
     */
    private fun saveCheckTime() {
        // Holds the time the last update prompt was shown, read back by getCheckTime with a
        // default of 0.
        SharePreferencesStorage.createStorageInstance(CommonPref::class.java)
            .putCheckVersionsTimeLong(System.currentTimeMillis())
    }

    companion object {
        private const val TAG = "UpdateDownload"
    }
}
