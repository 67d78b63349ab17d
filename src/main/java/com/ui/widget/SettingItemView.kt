package com.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.library.R

/** A settings row: title on the left, value and an arrow on the right, a divider (R.id.view_line) below. */
class SettingItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val title = TextView(context).apply { textSize = 16f; setTextColor(Color.BLACK) }
    private val value = TextView(context).apply { textSize = 14f; setTextColor(Color.GRAY) }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(48, 40, 48, 40)
            addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(value)
            addView(TextView(context).apply { text = " >"; setTextColor(Color.GRAY) })
        })
        addView(View(context).apply {
            id = R.id.view_line
            setBackgroundColor(Color.LTGRAY)
        }, LayoutParams(LayoutParams.MATCH_PARENT, 1))
    }

    /** Shows title and value; a tap on the row calls click. */
    fun setData(title: String?, value: String?, click: () -> Unit) {
        this.title.text = title
        this.value.text = value
        setOnClickListener { click() }
    }
}
