/*
 * Tests the room's schedule page. The matches list and the hot-live list load from the backend.
 * Reserve marks toggle per match and must agree with the backend after a refresh and a reopen. A
 * failed load shows the empty view. Rows are reached through AppRecyclerView's controller and
 * waited for until bound.
 */
package com.bridalio.ui.room

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.RoomRoutes
import com.bridalio.R
import com.bridalio.service.ServiceRouter
import com.bridalio.ui.room.RoomTestKit.launch
import com.bridalio.ui.room.RoomTestKit.login
import com.bridalio.ui.room.RoomTestKit.open
import com.business.LoginKit
import com.business.LoginKit.await
import com.common.sp.CommonPref
import com.tools.storage.sp.SharePreferencesStorage
import com.ui.widget.recyclerview.AppRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScheduleFragmentTest {

    @Before
    fun setUp() = LoginKit.reset()

    private fun page(room: RoomActivity): View {
        // The fragment's view appears after the activity starts, so it is waited for before
        // lookup.
        await { room.supportFragmentManager.fragments.any { it is ScheduleFragment && it.view != null } }
        return room.supportFragmentManager.fragments.first { it is ScheduleFragment }.requireView()
    }

    private fun list(page: View, id: Int) = page.findViewById<AppRecyclerView>(id).recyclerViewController().recyclerView

    private fun row(matches: RecyclerView, position: Int): View {
        // A position has no holder until it is laid out and bound.
        await { matches.findViewHolderForAdapterPosition(position) != null }
        return matches.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Mark texts of rows 0 and 1, in order.
     */
    private fun marks(matches: RecyclerView) = (0..1).map { row(matches, it).findViewById<TextView>(R.id.iv_reserve).text.toString() }

    /** Taps the match's mark and waits for the toast that answers it. */
    private fun tapReserve(matches: RecyclerView, position: Int, answer: Int) {
        // Cleared first, so an older toast with the same text cannot end the wait early.
        ShadowToast.reset()
        row(matches, position).findViewById<View>(R.id.iv_reserve).performClick()
        await { ShadowToast.getTextOfLatestToast() == matches.context.getString(answer) }
    }

    @Test
    fun marksFollowTheServerAfterRefreshAndReopen() {
        val user = login(100)
        val room = open("1001")
        val page = page(room)
        val matches = list(page, R.id.recyclerview_anchor_schedule)
        await { matches.adapter!!.itemCount == 2 && list(page, R.id.recyclerview_hotlive).adapter!!.itemCount == 2 }

        // Position 0 is match 501 and position 1 is 502. Reserving both and then cancelling 501
        // leaves only 502 on the backend.
        tapReserve(matches, 0, R.string.livestream_schedule_success)
        tapReserve(matches, 1, R.string.livestream_schedule_success)
        tapReserve(matches, 0, R.string.livestream_unschedule_success)
        assertEquals(setOf(502L), RoomRoutes.reservations[user.uid])
        // Expected marks in row order: 501 unreserved, 502 reserved.
        val shown = listOf(room.getString(R.string.reserve), room.getString(R.string.reserved))
        // The service's fast lookup must match the backend before the refresh is checked.
        await { ServiceRouter.buinessService.isReservationFast(502) && !ServiceRouter.buinessService.isReservationFast(501) }

        // autoRefresh shows the indicator and calls the page's refresh listener, which reloads the
        // rows.
        page.findViewById<AppRecyclerView>(R.id.recyclerview_anchor_schedule).refreshController().autoRefresh()
        await { marks(matches) == shown && matches.adapter!!.itemCount == 2 }
        room.finish()

        // A fresh activity on the same route must show the same marks, read from the backend.
        val controller = launch("1001")
        val again = list(page(controller.get()), R.id.recyclerview_anchor_schedule)
        await { again.adapter!!.itemCount == 2 && marks(again) == shown }
        tapReserve(again, 0, R.string.livestream_schedule_success)
        assertEquals(setOf(501L, 502L), RoomRoutes.reservations[user.uid])

        // Cancelled elsewhere: back on the page, the lookups answer after the rows were drawn.
        RoomRoutes.reservations[user.uid] = hashSetOf(502L)
        // Pausing, clearing the cache and resuming makes the page look reservations up again. The
        // marks must settle on the backend's set, where 501 is no longer reserved.
        controller.pause()
        ServiceRouter.buinessService.clearReservationListCache()
        controller.resume()
        await { marks(again) == shown }
    }

    @Test
    fun failedLoadShowsTheEmptyView() {
        // Points the JSON host at a path the backend does not serve, so the list loads fail.
        SharePreferencesStorage.createStorageInstance(CommonPref::class.java).putJsonUrl(Backend.start() + "missing/")
        val room = open("1001")
        val hot = page(room).findViewById<AppRecyclerView>(R.id.recyclerview_hotlive)
        // no_data_now must sit on a shown view inside the hot list, which means its empty view is
        // visible.
        await { shows(hot, room.getString(R.string.no_data_now)) }
    }

    /**
     * A view counts only if it and every ancestor are shown. The search is depth-first through all
     * children.
     */
    private fun shows(view: View, text: String): Boolean = view.isShown &&
        (view is TextView && view.text.toString() == text || view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) })
}
