package com.ui.widget

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup

/**
 * Keeps the content above the soft keyboard where the window does not resize itself (full
 * screen): while the keyboard covers more than a quarter of the screen the content's height is
 * the visible height, otherwise it fills the window again.
 */
object AndroidKeyboardResizeTools {

    /** belowStatusBar: the content starts under the status bar, so its top is not usable height. */
    fun assistActivity(activity: Activity, belowStatusBar: Boolean) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) ?: return
        var lastHeight = 0
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect().also { content.getWindowVisibleDisplayFrame(it) }
            val usable = if (belowStatusBar) visible.bottom - visible.top else visible.bottom
            if (usable == lastHeight) return@addOnGlobalLayoutListener
            lastHeight = usable
            val screen = content.rootView.height
            content.layoutParams.height =
                if (screen - visible.bottom > screen / 4) usable else ViewGroup.LayoutParams.MATCH_PARENT
            content.requestLayout()
        }
    }
}
