package com.ui.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * A RecyclerView inside a SwipeRefreshLayout (pull to refresh), with an empty view shown when a
 * data change or a completed refresh leaves the adapter without items.
 */
class AppRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val list = RecyclerView(context)
    private val emptyImage = ImageView(context)
    private val emptyText = TextView(context)
    private val emptyView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        setPadding(0, 48, 0, 48)
        visibility = View.GONE
        addView(emptyImage)
        addView(emptyText)
    }
    private var adapter: BaseQuickAdapter<*, *>? = null
    private var onRefresh: (() -> Unit)? = null

    // Measured by its list when not given an exact height, so wrap_content rows keep their items.
    private val swipe = object : SwipeRefreshLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
            list.measure(widthMeasureSpec, heightMeasureSpec)
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(list.measuredHeight, MeasureSpec.EXACTLY))
        }
    }

    private val emptyObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = updateEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmpty()
    }

    init {
        swipe.addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        swipe.setOnRefreshListener { onRefresh?.invoke() }
        addView(swipe, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun updateEmpty() {
        val empty = (adapter?.itemCount ?: 0) == 0 && emptyText.text.isNotEmpty()
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
    }

    /** One row type; enableRefresh turns pull to refresh on or off at the start. */
    fun initSingleTypeRecycleView(layoutManager: RecyclerView.LayoutManager, adapter: BaseQuickAdapter<*, *>,
                                  enableRefresh: Boolean) {
        this.adapter?.unregisterAdapterDataObserver(emptyObserver)
        this.adapter = adapter
        list.layoutManager = layoutManager
        list.adapter = adapter
        adapter.registerAdapterDataObserver(emptyObserver)
        swipe.isEnabled = enableRefresh
    }

    fun refreshController() = RefreshController()

    fun recyclerViewController() = RecyclerViewController()

    fun emptyController() = EmptyController()

    fun itemController() = ItemController()

    inner class RefreshController {
        fun setEnablePullToRefresh(enable: Boolean) {
            swipe.isEnabled = enable
        }

        /** This list offers no load-more footer: there is nothing for the flag to switch on. */
        fun setEnableLoadMore(enable: Boolean) {
        }

        fun setOnRefreshListener(listener: () -> Unit) {
            onRefresh = listener
        }

        /** Shows the refresh indicator and calls the refresh listener. */
        fun autoRefresh() {
            swipe.isRefreshing = true
            onRefresh?.invoke()
        }

        /** Ends the refresh indicator; an empty list then shows the empty view. */
        fun refreshComplete() {
            swipe.isRefreshing = false
            updateEmpty()
        }
    }

    inner class RecyclerViewController {
        val recyclerView: RecyclerView get() = list
    }

    inner class EmptyController {
        /** What shows when a data change or a completed refresh leaves the list empty. */
        fun setEmpty(imageRes: Int, text: String) {
            emptyImage.setImageResource(imageRes)
            emptyText.text = text
        }
    }

    inner class ItemController {
        @Suppress("UNCHECKED_CAST")
        fun setNewData(data: List<Any?>?) {
            (adapter as BaseQuickAdapter<Any?, *>?)?.setNewData(data)
        }
    }
}
