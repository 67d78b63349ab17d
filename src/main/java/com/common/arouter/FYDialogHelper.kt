package com.common.arouter

import android.app.Activity
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.launcher.ARouter
import com.common.Constants
import com.ui.widget.AppDialog

object FYDialogHelper {

    /** Asks the user to log in; "log in" opens the login page. isLand keeps a landscape screen full. */
    fun showLoginDialog(activity: Activity?, owner: LifecycleOwner, isLand: Boolean = false) {
        activity ?: return
        val dialog = AppDialog.show(activity, owner) {
            title("请先登录")
            message("登录后才能使用此功能")
            positiveButton("去登录") {
                ARouter.getInstance().build(Constants.ARouter.ACTIVITY_LOGIN).navigation(activity)
            }
            negativeButton("取消")
        }
        if (isLand) dialog.dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
