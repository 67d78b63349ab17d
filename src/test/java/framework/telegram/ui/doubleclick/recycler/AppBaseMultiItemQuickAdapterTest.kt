/*
 * Checks that AppBaseMultiItemQuickAdapter drops an item click that comes within CLICK_INTERVAL_MS
 * of the last accepted one. It does this by clicking a real RecyclerView row in a Robolectric
 * activity and moving the paused main-looper clock forward.
 */
package framework.telegram.ui.doubleclick.recycler

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.business.ui.concern.model.ConcernSecondItemModel
import com.chad.library.adapter.base.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppBaseMultiItemQuickAdapterTest {

    @Test
    fun aSecondClickWithinTheIntervalIsIgnored() {
        // The adapter needs a layout for item type 0 to inflate a row. convert is left empty
        // because only clicks are tested.
        val adapter = object : AppBaseMultiItemQuickAdapter<ConcernSecondItemModel, BaseViewHolder>(mutableListOf(ConcernSecondItemModel(0))) {
            init { addItemType(0, android.R.layout.simple_list_item_1) }
            override fun convert(helper: BaseViewHolder, item: ConcernSecondItemModel) {}
        }
        var clicks = 0
        adapter.setOnItemClickListener { _, _, _ -> clicks++ }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(rv)
        // Running the main looper lets the RecyclerView lay out, so that child 0 exists before it
        // is clicked.
        ShadowLooper.idleMainLooper()

        rv.getChildAt(0).performClick()
        // Both clicks happen at the same clock time, so the second one falls inside the interval
        // and is dropped.
        rv.getChildAt(0).performClick()
        assertEquals(1, clicks)
        // Moving the clock forward by exactly the interval makes the next click count again.
        ShadowLooper.idleMainLooper(AppBaseMultiItemQuickAdapter.CLICK_INTERVAL_MS, TimeUnit.MILLISECONDS)
        rv.getChildAt(0).performClick()
        assertEquals(2, clicks)
    }
}
