/*
 * Runs SchedulePresenterImpl against a MockWebServer whose URL becomes the stored JSON host before
 * each test. Each test enqueues one JSONP-style body or error status, calls one presenter method,
 * and polls the main looper until the view stub records a result. The stub keeps only the schedule
 * list, the hot list and the error message.
 */
package com.bridalio.ui.room.presenter

import com.bridalio.ui.room.model.HotlLiveBean
import com.bridalio.ui.room.model.MatchBean
import com.business.LoginKit.poll
import com.common.sp.CommonPref
import com.tools.storage.sp.SharePreferencesStorage
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The presenter's parse rules, each against one answer of a local server. */
@RunWith(RobolectricTestRunner::class)
class SchedulePresenterImplTest {
    private val server = MockWebServer()
    private var matches: List<MatchBean>? = null
    private var hot: List<HotlLiveBean>? = null
    private var error: String? = null
    private val presenter = SchedulePresenterImpl(object : ScheduleContract.View {
        override fun scheduleSucc(operation: Int) {}
        override fun getAnchorScheduleSuccess(matchtList: ArrayList<MatchBean>) { matches = matchtList }
        override fun getHotLiveList(hotliveList: ArrayList<HotlLiveBean>) { hot = hotliveList }
        override fun showData(data: Any?, type: Int) {}
        override fun showEmpty() {}
        // A null message is stored as "", so poll, which waits for a non-null value, still sees
        // the error.
        override fun showErrMsg(msg: String?) { error = msg ?: "" }
    }, null, null)

    @Before
    fun setUp() {
        server.start()
        // Stored with the "/json/" prefix, so the presenter's requests reach this server.
        SharePreferencesStorage.createStorageInstance(CommonPref::class.java).putJsonUrl(server.url("/json/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun aBodyThatParsesToNullGivesAnEmptySchedule() {
        // The JSONP wrapper holds null, yet the presenter must still call back with an empty list.
        server.enqueue(MockResponse().setBody("schedule_7(null)"))
        presenter.getAnchorSchedule("7")
        assertEquals(0, poll { matches }!!.size)
    }

    @Test
    fun aMissingHotArrayGivesAnEmptyList() {
        // With no hot array in the object, the result is an empty list.
        server.enqueue(MockResponse().setBody("all_live_rooms({\"other\":[]})"))
        presenter.getHotLiveList()
        assertEquals(0, poll { hot }!!.size)
    }

    @Test
    fun aFailedJsonpAnswerEndsInTheErrorMessage() {
        // A 500 answer must reach showErrMsg and never getHotLiveList, so hot stays null.
        server.enqueue(MockResponse().setResponseCode(500))
        presenter.getHotLiveList()
        assertNotNull(poll { error })
        assertEquals(null, hot)
    }
}
