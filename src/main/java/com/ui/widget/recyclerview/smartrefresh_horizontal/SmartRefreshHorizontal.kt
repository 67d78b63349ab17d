package com.ui.widget.recyclerview.smartrefresh_horizontal

import android.content.Context
import android.util.AttributeSet
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/** A SmartRefreshLayout pulled sideways: past the left edge refreshes, past the right end loads more. */
class SmartRefreshHorizontal @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SmartRefreshLayout(context, attrs) {

    override fun isHorizontal() = true
}
