/*
 * Builds a RecommendAdapter whose four listeners, plus a child-click listener, append tagged
 * strings to taps. It hosts the adapter in a RecyclerView inside a plain activity and feeds it one
 * row of each LiveType. The test then checks the text each row shows and that clicks reach the
 * expected listener in order. The private helpers search the view tree depth first: text finds a
 * TextView by its exact text, and itemOf climbs to the row that a RecyclerView holds.
 */
package com.business.ui.live

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.business.R
import com.business.ui.live.adapter.RecommendAdapter
import com.business.ui.live.adapter.RecommendCompetitionAdapter
import com.business.ui.live.model.AdsvertingItemModel
import com.business.ui.live.model.LiveItemModel
import com.business.ui.live.model.MatchItemModel
import com.business.ui.live.model.RoomItemModel
import com.business_bridege.Contacts.LiveType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.common.message.bean.SysText
import com.ui.AppTextBannerView
import com.ui.textbanner.ITextBannerItemClickListener
import com.ui.widget.banner.BannerItemListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RecommendAdapterTest {
    /**
     * Listener calls in order; the final assertion compares the whole list, so an extra, missing
     * or reordered call fails.
     */
    private val taps = mutableListOf<String>()

    @Test
    fun showsEveryRowTypeAndPassesTapsToTheListeners() {
        val adapter = RecommendAdapter(object : BannerItemListener {
            override fun onClick(position: Int) { taps += "banner$position" }
        }, BaseQuickAdapter.OnItemClickListener { _, _, p -> taps += "match$p" },
            BaseQuickAdapter.OnItemClickListener { _, _, p -> taps += "live$p" },
            object : ITextBannerItemClickListener {
                override fun onItemClick(data: String, position: Int) { taps += "msg:$data" }
            })
        // Only the close icon is recorded, so other child clicks leave taps unchanged.
        adapter.setOnItemChildClickListener { _, v, _ -> if (v.id == R.id.iv_close) taps += "close" }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The rows are later inflated with this activity's context, and AppCompat widgets need an
        // AppCompat theme.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = adapter
        // A 10000 px tall list lays out all six rows at once, so childCount can equal the item
        // count.
        activity.setContentView(rv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10000))
        adapter.setNewData(listOf(
            LiveItemModel(LiveType.BANNER, adsList = listOf(AdsvertingItemModel("", "Ad one"))),
            LiveItemModel(LiveType.COMPETITION, matchList = List(9) { MatchItemModel(it.toLong(), "Host$it", "Guest$it", 0) }),
            LiveItemModel(LiveType.MESSAGE, msgList = listOf(SysText(1, "Notice one"))),
            LiveItemModel(LiveType.TITLE),
            LiveItemModel(LiveType.LIVE, roomList = listOf(RoomItemModel("r1", "Room one", "Anchor one", ""))),
            LiveItemModel(LiveType.EMPTY)))
        // Runs the layout and posted work that setNewData started.
        ShadowLooper.idleMainLooper()

        assertEquals(6, rv.childCount)
        // "Hot live" and "Nothing here yet" are not in the data, so they must come from the title
        // and empty rows themselves.
        for (t in listOf("Ad one", "Host0", "Guest0", "Notice one", "Hot live", "Room one", "Anchor one", "Nothing here yet")) {
            assertTrue(t, text(rv, t) != null)
        }
        val matches = find(rv) { it is RecyclerView && it.adapter is RecommendCompetitionAdapter } as RecyclerView
        // Nine matches are supplied but the nested adapter holds 8, so the competition row keeps 8
        // of them.
        assertEquals(8, (matches.adapter as RecommendCompetitionAdapter).data.size)

        (text(rv, "Ad one")!!.parent as View).performClick()
        // itemOf stops at the nearest RecyclerView, here the nested match list, so the click
        // arrives as item 0 of that list.
        itemOf(text(rv, "Host0")!!).performClick()
        find(rv) { it is AppTextBannerView }!!.performClick()
        find(rv) { it.id == R.id.iv_close }!!.performClick()
        itemOf(text(rv, "Room one")!!).performClick()
        assertEquals(listOf("banner0", "match0", "msg:Notice one", "close", "live0"), taps)
    }

    /**
     * Returns the first TextView whose text equals t exactly, or null.
     */
    private fun text(v: View, t: String) = find(v) { it is TextView && it.text.toString() == t }

    /**
     * Precondition: v must lie inside a RecyclerView. Otherwise the climb reaches the root and the
     * cast fails.
     */
    private fun itemOf(v: View): View = if (v.parent is RecyclerView) v else itemOf(v.parent as View)

    /**
     * Pre-order search: a view is tested before its children, and earlier children before later
     * ones, so the first match in that order wins.
     */
    private fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
        return null
    }
}
