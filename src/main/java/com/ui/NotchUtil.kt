package com.ui

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.blankj.utilcode.util.BarUtils

/**
 * mixNotch lets the window reach into a display cutout (notch) and pads the view's top by the
 * status bar (or the cutout, where that is taller) so its content starts below them; restore goes
 * back to the default (no drawing in the cutout, no padding).
 */
object NotchUtil {

    fun mixNotch(activity: Activity, view: View) = apply(activity, view, true)

    fun restore(activity: Activity, view: View) = apply(activity, view, false)

    private fun apply(activity: Activity, view: View, mix: Boolean) {
        val window = activity.window
        var top = if (mix) BarUtils.getStatusBarHeight() else 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode = if (mix) WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                else WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            }
            if (mix) top = maxOf(top, window.decorView.rootWindowInsets?.displayCutout?.safeInsetTop ?: 0)
        }
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
    }
}
