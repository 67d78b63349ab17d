// Stands in for the app backend's user calls, as part of the server stand-in (Backend calls handle()):
// login host: captcha image, register, version check; biz host: user detail, token, profile updates, logout.
package backend

import com.business.http.resp.UpdateAppBean
import com.business.http.resp.UpdateUserInfoBean
import com.common.bean.UserInfoBean
import com.obdavex.biz.pb.FYPB
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import kotlin.random.Random

object UserRoutes {

    /** Hours the app waits between two optional-update dialogs (sent with the version answer). */
    const val UPDATE_RATE_HOURS = 24L

    private val kaptchas = ConcurrentHashMap<String, String>()

    // Seven-segment bits (a top, b top right, c bottom right, d bottom, e bottom left, f top left, g middle) of 0..9.
    private val SEGMENTS = intArrayOf(0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F)

    /** The captcha last generated for phone, until a registration uses it. */
    fun kaptchaFor(phone: String): String? = kaptchas[phone]

    fun handle(req: RecordedRequest): MockResponse? {
        val url = req.requestUrl ?: return null
        return when (url.encodedPath) {
            "/login/api/kaptcha" -> kaptcha(url.queryParameter("mobile").orEmpty())
            "/login/api/register" -> register(Envelope.data(req))
            "/login/api/checkVersion" -> checkVersion(Envelope.data(req).optString("version"))
            "/biz/user/detail" -> {
                val user = Backend.users[FYPB.C_USER_DETAIL.parseFrom(req.body.clone().readByteArray()).uid]
                if (user == null) Envelope.fail(4101, "no such user") else Envelope.ok(UpdateUserInfoBean(userInfo(user)))
            }
            "/biz/user/updateToken" -> update { token = FYPB.C_UPDATE_TOKEN.parseFrom(req.body.clone().readByteArray()).token }
            "/biz/user/updateIcon" -> update { icon = Envelope.data(req).optString("icon") }
            "/biz/user/updateGender" -> update { gender = Envelope.data(req).optInt("gender") }
            "/biz/user/updateBirthday" -> update { birthday = Envelope.data(req).optLong("birthday") }
            "/biz/user/updateNickName" -> update { nickName = Envelope.data(req).optString("nickName") }
            "/biz/user/logout" -> {
                Backend.currentUid = 0
                Envelope.ok()
            }
            else -> null
        }
    }

    // A new 4-digit code for the phone, drawn as seven-segment digits on a small PNG.
    private fun kaptcha(phone: String): MockResponse {
        val code = Random.nextInt(1000, 10000).toString()
        kaptchas[phone] = code
        val image = BufferedImage(96, 36, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, 96, 36)
        g.color = Color.DARK_GRAY
        code.forEachIndexed { i, c ->
            val x = 8 + i * 22
            val rects = arrayOf(intArrayOf(x, 4, 14, 3), intArrayOf(x + 11, 4, 3, 14), intArrayOf(x + 11, 17, 3, 14),
                intArrayOf(x, 29, 14, 3), intArrayOf(x, 17, 3, 14), intArrayOf(x, 4, 3, 14), intArrayOf(x, 16, 14, 3))
            rects.forEachIndexed { s, r -> if (SEGMENTS[c - '0'] shr s and 1 == 1) g.fillRect(r[0], r[1], r[2], r[3]) }
        }
        g.dispose()
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png))
    }

    // 4119 for a wrong captcha, 4104 for a phone already registered; else the new user, who becomes the device's session.
    private fun register(data: JSONObject): MockResponse {
        val phone = data.optString("phone")
        if (kaptchas[phone]?.equals(data.optString("kaptcha"), ignoreCase = true) != true) return Envelope.fail(4119, "wrong captcha")
        if (Backend.users.values.any { it.phone == phone }) return Envelope.fail(4104, "phone already registered")
        kaptchas.remove(phone)
        val base = Backend.start()
        val icon = data.optString("icon").let { if (it.isEmpty() || it.startsWith("http")) it else base + "file/" + it }
        val user = User(Backend.nextUid(), phone, data.optString("password"), data.optString("nickName"), icon,
            token = UUID.randomUUID().toString(), sessionId = UUID.randomUUID().toString())
        Backend.users[user.uid] = user
        Backend.currentUid = user.uid
        val now = System.currentTimeMillis()
        val urls = UserInfoBean.Urls(biz = base + "biz/", download = base + "download/", login = base + "login/",
            config = base + "config/", sdkApiUrl = base + "sdk/", session = base.replace("http", "ws") + "ws", json = base + "json/")
        return Envelope.ok(UserInfoBean(userInfo(user), user.sessionId, urls = urls, isLoginReg = true, serverTime = now,
            token = user.token, latestLoginTime = now, userType = user.userType))
    }

    /**
     * Flag 1 when the app's version is not below Backend.latestVersion, 3 when its major number is lower,
     * else 2 (same major, lower minor or patch). Versions compare number by number ("1.10" > "1.9"), a
     * missing number counting as 0. The answer's url is the latest APK on the file host.
     */
    private fun checkVersion(version: String): MockResponse {
        val app = version.split('.').map { it.toIntOrNull() ?: 0 }
        val latest = Backend.latestVersion.split('.').map { it.toIntOrNull() ?: 0 }
        val cmp = (0 until maxOf(app.size, latest.size)).map { app.getOrElse(it) { 0 }.compareTo(latest.getOrElse(it) { 0 }) }
            .firstOrNull { it != 0 } ?: 0
        val flag = when {
            cmp >= 0 -> 1
            app[0] < latest[0] -> 3
            else -> 2
        }
        val path = "apk/app-${Backend.latestVersion}.apk"
        Backend.files.getOrPut(path) { ByteArray(256 * 1024) { (it % 251).toByte() } }
        return Envelope.ok(UpdateAppBean(flag, UPDATE_RATE_HOURS, "Version ${Backend.latestVersion}",
            "A new version is available.", Backend.start() + "file/" + path))
    }

    // Changes the device's logged-in user; 100 when nobody is logged in.
    private fun update(change: User.() -> Unit): MockResponse {
        val user = Backend.currentUser() ?: return Envelope.fail(100, "not logged in")
        user.change()
        return Envelope.ok()
    }

    private fun userInfo(u: User) = UserInfoBean.UserInfo(u.uid, u.nickName, u.icon, u.gender, u.birthday, u.userType,
        u.grow, u.score, UserInfoBean.GrowDto(u.growId, u.growName))
}
