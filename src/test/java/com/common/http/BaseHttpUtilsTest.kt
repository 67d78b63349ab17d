/*
 * Runs BaseHttpUtils against Backend. A protobuf user-detail call gives either the bean or the
 * server's error message. A JSONP call is unwrapped into a JSON body. A lifecycle already at
 * DESTROY receives nothing. setUp gives each test fresh Backend state with user 42 as the only
 * user. LoginKit.poll waits for a callback to fill its variable.
 */
package com.common.http

import backend.Backend
import backend.User
import com.bridalio.http.BusinessProtocol
import com.business.LoginKit.poll
import com.business.http.BusinssProtocol
import com.business.http.resp.UpdateUserInfoBean
import com.obdavex.biz.pb.FYPB
import com.tools.http.HttpReq
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BaseHttpUtilsTest {

    @Before
    fun setUp() {
        Backend.start()
        Backend.reset()
        Backend.pointApp()
        Backend.users[42] = User(42, "13800000000", "pw", "Ann")
    }

    /**
     * Builds a detail request whose protobuf body carries the given uid.
     */
    private fun detail(uid: Long) = BaseHttpUtils.getBizMethod(BusinssProtocol::class.java)
        .detail(object : HttpReq<FYPB.C_USER_DETAIL>() {
            override fun getData(): FYPB.C_USER_DETAIL = FYPB.C_USER_DETAIL.newBuilder().setUid(uid).build()
        })

    @Test
    fun protobufCallGivesTheBeanOrTheServersMessage() {
        var bean: UpdateUserInfoBean? = null
        BaseHttpUtils.getResultForActivity(UpdateUserInfoBean::class.java, detail(42), null, { bean = it }, { throw it })
        assertEquals("Ann", poll { bean }!!.userInfo!!.nickName)

        var error: Throwable? = null
        BaseHttpUtils.getResultForActivity(UpdateUserInfoBean::class.java, detail(43), null, { }, { error = it })
        // Uid 43 was never added, so the server's error text comes back as the exception message.
        assertEquals("no such user", poll { error }!!.message)
    }

    @Test
    fun jsonpCallIsUnwrapped() {
        var body: String? = null
        // The callback name here must match the one passed to the unwrap call.
        val call = BaseHttpUtils.getJsonPMethod(BusinessProtocol::class.java).getHotLiveRoom("hot_cb", 1L)
        BaseHttpUtils.getJsonPResultForFragment("hot_cb", call, null, { body = it }, { throw it })
        // JSONObject throws unless the unwrapped body is a JSON object, so the parse itself is the
        // assertion.
        JSONObject(poll { body }!!)
    }

    @Test
    fun nothingIsDeliveredAfterDestroy() {
        var delivered = false
        var other: UpdateUserInfoBean? = null
        val life = BehaviorSubject.createDefault(ActivityEvent.DESTROY)
        BaseHttpUtils.getResultForActivity(UpdateUserInfoBean::class.java, detail(42), life, { delivered = true }, { delivered = true })
        // A second request, not tied to any lifecycle, on the same path. Once it is answered and
        // the main looper is idled, the first request has had time to deliver if it were going to.
        BaseHttpUtils.getResultForActivity(UpdateUserInfoBean::class.java, detail(42), null, { other = it }, { throw it })
        poll { other }
        ShadowLooper.idleMainLooper()
        assertFalse(delivered)
    }
}
