/*
 * Wraps every item-click listener handed to the adapter in a throttle on the monotonic
 * elapsedRealtime clock, so a fast double tap opens one item.
 */
package framework.telegram.ui.doubleclick.recycler

import android.os.SystemClock
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/** A multi-type adapter whose item clicks within CLICK_INTERVAL_MS of the last one are ignored. */
abstract class AppBaseMultiItemQuickAdapter<T : MultiItemEntity, K : BaseViewHolder>(data: MutableList<T>?) :
    BaseMultiItemQuickAdapter<T, K>(data) {

    /**
     * One interval in the past, so the first click always passes: now minus -500 is at least 500.
     */
    private var lastClickTime = -CLICK_INTERVAL_MS

    override fun setOnItemClickListener(listener: BaseQuickAdapter.OnItemClickListener?) {
        // A null listener passes through as null and clears the listener.
        super.setOnItemClickListener(listener?.let {
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val now = SystemClock.elapsedRealtime()
                // Clicks at 1000ms and 1300ms: 300 < 500, so the second is dropped and
                // lastClickTime stays 1000. A click at 1500 passes.
                if (now - lastClickTime >= CLICK_INTERVAL_MS) {
                    lastClickTime = now
                    it.onItemClick(adapter, view, position)
                }
            }
        })
    }

    companion object {
        const val CLICK_INTERVAL_MS = 500L
    }
}
