/*
 * Builds a fixed-height white bar in code, with a padded back icon pinned to the start and
 * vertically centred and a black title centred in the frame. Callers set the icon with its click
 * action and the title text, in any order.
 */
package com.ui.widget.toolsbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/** A 48dp bar with a back icon at the start and a title in the centre. */
class CustomToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val back = ImageView(context).apply { setPadding(36, 0, 36, 0) }
    private val title = TextView(context).apply { textSize = 18f; setTextColor(Color.BLACK) }

    init {
        // 48dp in pixels: density 2.0 gives 96px. The same value is the bar's minimum height and
        // the back icon's height.
        val height = (48 * resources.displayMetrics.density).toInt()
        minimumHeight = height
        setBackgroundColor(Color.WHITE)
        addView(back, LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(title, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setBackIcon(res: Int, click: () -> Unit) {
        back.setImageResource(res)
        // Each call replaces the previous click action.
        back.setOnClickListener { click() }
    }

    fun showCenterTitle(text: String?) {
        title.text = text
    }
}
