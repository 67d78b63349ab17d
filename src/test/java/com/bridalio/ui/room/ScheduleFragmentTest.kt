package com.bridalio.ui.room

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.RoomRoutes
import com.bridalio.R
import com.bridalio.ui.room.RoomTestKit.login
import com.bridalio.ui.room.RoomTestKit.open
import com.business.LoginKit
import com.business.LoginKit.await
import com.ui.widget.recyclerview.AppRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScheduleFragmentTest {

    @Before
    fun setUp() = LoginKit.reset()

    private fun list(page: View, id: Int) = page.findViewById<AppRecyclerView>(id).recyclerViewController().recyclerView

    private fun tapReserve(matches: RecyclerView) {
        await { matches.findViewHolderForAdapterPosition(0) != null }
        matches.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_reserve).performClick()
    }

    @Test
    fun listsShownThenReserveAndCancelChangeTheReservation() {
        val user = login(100)
        val room = open("1001")
        await { room.supportFragmentManager.fragments.any { it is ScheduleFragment && it.view != null } }
        val page = room.supportFragmentManager.fragments.first { it is ScheduleFragment }.requireView()
        val matches = list(page, R.id.recyclerview_anchor_schedule)
        await { matches.adapter!!.itemCount == 2 && list(page, R.id.recyclerview_hotlive).adapter!!.itemCount == 2 }

        tapReserve(matches)
        await { ShadowToast.getTextOfLatestToast() == room.getString(R.string.livestream_schedule_success) }
        assertEquals(setOf(501L), RoomRoutes.reservations[user.uid])

        tapReserve(matches)
        await { ShadowToast.getTextOfLatestToast() == room.getString(R.string.livestream_unschedule_success) }
        assertTrue(RoomRoutes.reservations[user.uid].isNullOrEmpty())
    }
}
