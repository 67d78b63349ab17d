package com.business

import backend.Backend
import backend.UserRoutes
import com.business.http.LoginProtocol
import com.business.http.ReqCreator
import com.business.service.UpdateUserInfoService
import com.common.bean.UserInfoBean
import com.common.http.BaseHttpUtils
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.fail
import org.robolectric.shadows.ShadowLooper

/** Test help: the stand-in started with a clean state, a registration through it, waiting on the main looper. */
object LoginKit {

    fun reset() {
        Backend.start()
        Backend.reset()
        Backend.pointApp()
    }

    /** Registers phone on the stand-in with the captcha it draws, then logs the app in with the answer. */
    fun login(phone: String = "13900000001", nickName: String = "Bob") {
        OkHttpClient().newCall(Request.Builder().url(BaseHttpUtils.loginHost + "/api/kaptcha?mobile=$phone").build()).execute().close()
        val request = ReqCreator.req("phone" to phone, "password" to "pw", "nickName" to nickName, "kaptcha" to UserRoutes.kaptchaFor(phone)!!)
        val answer = BaseHttpUtils.getLoginMethod(LoginProtocol::class.java).register(request).blockingFirst()
        UpdateUserInfoService.onUserLogin(Gson().fromJson(answer.data, UserInfoBean::class.java), "86", phone, "pw")
    }

    /** Runs the main looper until done() holds, failing after about five seconds. */
    fun await(done: () -> Boolean) {
        if (poll { true.takeIf { done() } } == null) fail("timed out")
    }

    /** Runs the main looper until result() gives a value, or null after about five seconds. */
    fun <T> poll(result: () -> T?): T? {
        repeat(100) {
            ShadowLooper.idleMainLooper()
            result()?.let { return it }
            Thread.sleep(50)
        }
        return null
    }
}
