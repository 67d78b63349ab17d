package com.obdavex.zhibo.ui.login

import android.content.Intent
import android.widget.TextView
import backend.Backend
import backend.UserRoutes
import com.business.LoginKit
import com.business.LoginKit.await
import com.business.service.UpdateUserInfoService
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.bean.UserInfoBean
import com.common.event.UserInfoChangeEvent
import com.common.http.BaseHttpUtils
import com.common.http.EndpointConfigManager
import com.obdavex.zhibo.R
import com.tools.event.EventBus
import com.ui.widget.EasyEditText
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    @Before
    fun setUp() = LoginKit.reset()

    private fun account() = AccountManager.getLoginAccount(AccountInfo::class.java)

    @Test
    fun wrongCaptchaIsRefusedRightOneLogsIn() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RegisterActivity::class.java)
            .putExtra("phone", "13900000002").putExtra("password", "pw").putExtra("smsCode", "1234").putExtra("countryCode", "86")
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        // Fetching the captcha image makes the backend draw a new code and store it under this
        // phone, which kaptchaFor reads below; only that side effect matters, so the response is
        // just closed.
        OkHttpClient().newCall(Request.Builder().url(BaseHttpUtils.loginHost + "/api/kaptcha?mobile=13900000002").build()).execute().close()
        activity.findViewById<EasyEditText>(R.id.eet_nickname).et.setText("Neo")
        val captcha = activity.findViewById<EasyEditText>(R.id.edit_kaptcha).et
        captcha.setText("x")
        activity.findViewById<TextView>(R.id.tv_save_info).performClick()
        // "x" fails the backend's case-insensitive captcha check, so register answers 4119 "wrong
        // captcha", and the screen shows that text as a toast.
        await { ShadowToast.getTextOfLatestToast() == "wrong captcha" }
        // A failed registration leaves the stored code in place, so the same code is still valid
        // for the second try.
        captcha.setText(UserRoutes.kaptchaFor("13900000002"))
        activity.findViewById<TextView>(R.id.tv_save_info).performClick()
        // The screen finishes only after a successful registration.
        await { activity.isFinishing }
        assertEquals("Neo", account().nickName)
        // A successful register makes the new user the backend's current session, so its uid must
        // be the account's.
        assertEquals(Backend.currentUid, account().getUserId())
    }

    @Test
    fun onUserLoginStoresAccountAndEndpoints() {
        val base = Backend.start()
        // UserInfo's positional fields are uid 7, "Cat", icon "", gender 2, birthday 0, userType
        // 2, grow 5, score 30 and GrowDto(3, "Lv3"). biz has no trailing slash and login has one,
        // so the asserts below show a slash being added only where it is missing.
        val bean = UserInfoBean(UserInfoBean.UserInfo(7, "Cat", "", 2, 0, 2, 5, 30, UserInfoBean.GrowDto(3, "Lv3")), "sid",
            urls = UserInfoBean.Urls(biz = base + "biz2", login = base + "login2/", session = "ws" + base.removePrefix("http") + "ws2"), token = "tk")
        UpdateUserInfoService.onUserLogin(bean, "86", "139", "pw")
        assertEquals(listOf("Cat", 2, "Lv3", 30, "tk", "sid"),
            listOf(account().nickName, account().sex, account().getGrowDtoName(), account().getScore(), account().getToken(), account().getSessionId()))
        // The bean's userType 2 is what makes this account count as an anchor here.
        assertTrue(AccountManager.isAnchor)
        assertEquals(base + "biz2/", EndpointConfigManager.getBizUrl())
        assertEquals(base + "login2/", EndpointConfigManager.getLoginUrl())
        assertEquals("ws" + base.removePrefix("http") + "ws2", EndpointConfigManager.getWssUrl())
        assertEquals(base + "json/", EndpointConfigManager.getJsonUrl()) // an empty url keeps the current one
    }

    @Test
    fun updateLoginUserInfoBringsTheAccountUpToDate() {
        LoginKit.login()
        var changed = false
        // Subscribing before the update keeps the change event from being raised before anyone
        // listens.
        EventBus.getFlowable(UserInfoChangeEvent::class.java).subscribe { changed = true }
        // Only the backend's in-memory user changes, so the account can learn of it only by
        // fetching the user detail again.
        Backend.currentUser()!!.run { nickName = "Renamed"; score = 40 }
        UpdateUserInfoService.updateLoginUserInfo()
        await { changed && account().nickName == "Renamed" }
        assertEquals(40, account().getScore())
        UpdateUserInfoService.updateToken("push-token")
        // updateToken posts to /biz/user/updateToken, which writes the token onto the backend's
        // current user.
        await { Backend.currentUser()!!.token == "push-token" }
    }
}
