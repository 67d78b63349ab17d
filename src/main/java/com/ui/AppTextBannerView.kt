package com.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.ui.textbanner.ITextBannerItemClickListener

/** One line of text at a time, turning to the next line every INTERVAL_MS unless interrupted. */
class AppTextBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var index = 0
    private var listener: ITextBannerItemClickListener? = null
    private val next = Runnable { show(index + 1) }

    var datas: List<String> = emptyList()
        set(value) {
            field = value
            show(0)
        }

    /** True stops the turning (e.g. with fewer than two lines). */
    var mInterrupt = false
        set(value) {
            field = value
            show(index)
        }

    init {
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setOnClickListener {
            if (index < datas.size) listener?.onItemClick(datas[index], index)
        }
    }

    fun setItemOnClickListener(listener: ITextBannerItemClickListener) {
        this.listener = listener
    }

    private fun show(position: Int) {
        removeCallbacks(next)
        index = if (datas.isEmpty()) 0 else position % datas.size
        text = datas.getOrNull(index) ?: ""
        if (!mInterrupt && datas.size > 1 && isAttachedToWindow) postDelayed(next, INTERVAL_MS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        show(index)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    companion object {
        const val INTERVAL_MS = 3000L
    }
}
