/*
 * Tests how EndpointConfigManager chooses, stores and parses service URLs, and how
 * BackupHostInterceptor handles failures. A URL is read from preferences first, then from the
 * login account's session, then from Constants. save writes every endpoint. Backup lists are
 * parsed from a plain JSON array or from Base64-wrapped JSON, and unreadable bodies give an empty
 * list. The interceptor is run on a fake chain that always throws.
 */
package com.common.http

import android.util.Base64
import com.common.Constants
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.sp.CommonPref
import com.tools.storage.sp.SharePreferencesStorage
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EndpointConfigManagerTest {

    /**
     * Re-created on each use, so it reads what EndpointConfigManager stored.
     */
    private val pref get() = SharePreferencesStorage.createStorageInstance(CommonPref::class.java)

    // The keys toEndpointConfig reads, as written there (the "" key included).
    private fun entry(n: Int) = JSONObject().put("", "https://b$n.test/").put("login", "https://l$n.test/")
        .put("json", "https://j$n.test/").put("file", "https://f$n.test/").put("download", "https://d$n.test/")
        .put("sdk", "https://s$n.test/")

    /**
     * Logs in under a fresh UUID with user 7 and stores the session, which is where getWssUrl
     * looks next.
     */
    private fun logIn(session: String) {
        AccountManager.saveLoginAccountUUid(UUID.randomUUID())
        AccountManager.getLoginAccount(AccountInfo::class.java).run { putUserId(7); putSession(session) }
    }

    @Test
    fun selectsPrefThenSessionThenConstantsAndSavesWithSlashes() {
        // With nothing stored, the Constants values are used.
        assertEquals(Constants.loginHost, EndpointConfigManager.getLoginUrl())
        assertEquals(Constants.sessionHost, EndpointConfigManager.getWssUrl())
        logIn("wss://session.test")
        assertEquals("wss://session.test", EndpointConfigManager.getWssUrl())
        pref.putWssUrl("ws://pref.test")
        assertEquals("ws://pref.test", EndpointConfigManager.getWssUrl())

        EndpointConfigManager.save(EndpointConfigManager.EndpointConfig("ws://w.test", "http://l.test", "http://b.test",
            "http://j.test/", "http://f.test", "http://s.test", "http://d.test", "http://k.test"))
        assertEquals("http://l.test/", pref.getLoginUrl())
        assertEquals("http://b.test/", EndpointConfigManager.getBaseUrl(EndpointConfigManager.EndpointType.BIZ))
        assertEquals("http://s.test/", EndpointConfigManager.getStaUrl())
        // The websocket URL is written into the login account's session, without a slash added.
        assertEquals("ws://w.test", AccountManager.getLoginAccount(AccountInfo::class.java).getSession(""))
    }

    @Test
    fun parsesPlainBase64AndLeavesHexToTheEmptyKey() {
        val plain = org.json.JSONArray().put(entry(1)).put(entry(2)).toString()
        val list = EndpointConfigManager.parseBackupConfigList(plain)
        // Entries keep their array order.
        assertEquals(listOf("https://l1.test/", "https://l2.test/"), list.map { it.login })
        assertEquals("https://b1.test/", list[0].biz)
        // The body is Base64 of {"urls":[...]} with NO_WRAP, and the single entry comes back.
        val base64 = Base64.encodeToString(JSONObject().put("urls", org.json.JSONArray().put(entry(3))).toString().toByteArray(), Base64.NO_WRAP)
        assertEquals("https://j3.test/", EndpointConfigManager.parseBackupConfigBody(base64)!!.json)
        // hex bodies are AES cipher text: with the empty key they can't be read
        assertTrue(EndpointConfigManager.parseBackupConfigList("00112233445566778899aabbccddeeff").isEmpty())
        // A lone object whose login is empty yields an empty list.
        assertTrue(EndpointConfigManager.parseBackupConfigList(entry(4).put("login", "").toString()).isEmpty())

        // the current entry is recognised once saved, which the next-entry choice rests on
        EndpointConfigManager.save(list[1])
        assertEquals(list[1], EndpointConfigManager.currentConfig())
    }

    @Test
    fun interceptorRethrowsNonDnsErrorsAndDnsErrorsWithoutBackups() {
        val interceptor = BackupHostInterceptor(EndpointConfigManager.EndpointType.LOGIN)
        val io = IOException("reset")
        // A non-DNS failure is rethrown as the same instance, not wrapped.
        assertSame(io, runCatching { interceptor.intercept(FailingChain(io)) }.exceptionOrNull())
        // A DNS failure (here as a cause) asks the backup hosts; none answer here, so it is rethrown.
        val dns = IOException(UnknownHostException("login.test"))
        val chain = FailingChain(dns)
        assertSame(dns, runCatching { interceptor.intercept(chain) }.exceptionOrNull())
        // proceed ran only once, so the backup lookup did not send anything through this chain.
        assertEquals(1, chain.calls)
    }

    /**
     * A chain whose proceed counts calls and always throws the given error; the other members
     * return minimal values.
     */
    private class FailingChain(val error: IOException) : Interceptor.Chain {
        var calls = 0
        override fun request() = Request.Builder().url("https://login.test/api/x").build()
        override fun proceed(request: Request): Response { calls++; throw error }
        override fun connection(): Connection? = null
        override fun call(): Call = throw UnsupportedOperationException()
        override fun connectTimeoutMillis() = 0
        override fun withConnectTimeout(timeout: Int, unit: TimeUnit) = this
        override fun readTimeoutMillis() = 0
        override fun withReadTimeout(timeout: Int, unit: TimeUnit) = this
        override fun writeTimeoutMillis() = 0
        override fun withWriteTimeout(timeout: Int, unit: TimeUnit) = this
    }
}
