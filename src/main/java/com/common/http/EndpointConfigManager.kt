/*
 * Resolves the base URLs used by network requests, preferring values saved in preferences over
 * built-in defaults from Constants, and can replace them with sets downloaded from backup URLs.
 * currentConfig rebuilds an EndpointConfig from storage on every call, so the getters reflect the
 * most recent save. refreshFromBackupConfigs drives the fallback: fetchBackupConfigs downloads and
 * parses candidate lists, selectNextBackupConfig rotates to the entry after the one in use, and
 * save writes it back. Response bodies may be plain or encoded in several ways, and each decoding
 * is tried until one yields complete configs.
 */
package com.common.http

import android.util.Base64
import com.common.Constants
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.sp.CommonPref
import com.tools.log.AppLogcat
import com.tools.storage.sp.SharePreferencesStorage
import com.tools.tools.AESHelper
import com.tools.tools.HexString
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

object EndpointConfigManager {

    private const val TAG = "EndpointConfigManager"
    private const val BACKUP_CONFIG_AES_KEY = ""

    /**
     * Selects which base URL getBaseUrl returns; only four of the eight URLs have a type here.
     */
    enum class EndpointType {
        LOGIN,
        BIZ,
        JSON,
        FILE_UPLOAD
    }

    /**
     * One full set of base URLs; wss is kept without an added trailing slash, while the getters
     * and save give every other field one.
     */
    data class EndpointConfig(
        val wss: String,
        val login: String,
        val biz: String,
        val json: String,
        val file: String,
        val sta: String,
        val download: String,
        val sdk: String
    )

    /**
     * Built on first use and used only for backup downloads, so its fixed timeouts do not affect
     * other clients.
     */
    private val backupHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Unlike the other getters, wss is returned as resolved, with no trailing slash added.
     */
    fun getWssUrl(): String = currentConfig().wss

    fun getLoginUrl(): String = currentConfig().login.ensureTrailingSlash()

    fun getBizUrl(): String = currentConfig().biz.ensureTrailingSlash()

    fun getJsonUrl(): String = currentConfig().json.ensureTrailingSlash()

    fun getFileUploadUrl(): String = currentConfig().file.ensureTrailingSlash()

    fun getStaUrl(): String = currentConfig().sta.ensureTrailingSlash()

    fun getDownloadUrl(): String = currentConfig().download.ensureTrailingSlash()

    fun getSdkUrl(): String = currentConfig().sdk.ensureTrailingSlash()

    /**
     * Each field takes the first non-blank candidate, trimmed, or an empty string if all are
     * blank. For wss the logged-in account's session sits between the saved value and the default,
     * e.g. an empty saved wss and a session of "x" give "x".
     */
    fun currentConfig(): EndpointConfig {
        val pref = SharePreferencesStorage.createStorageInstance(CommonPref::class.java)
        return EndpointConfig(
            wss = firstNotEmpty(
                pref.getWssUrl(),
                getAccountSession(),
                Constants.sessionHost
            ),
            login = firstNotEmpty(
                pref.getLoginUrl(),
                Constants.loginHost
            ),
            biz = firstNotEmpty(
                pref.getBizUrl(),
                Constants.bizHost
            ),
            json = firstNotEmpty(
                pref.getJsonUrl(),
                Constants.jsonHost
            ),
            file = firstNotEmpty(
                pref.getFileUploadUrl(),
                Constants.fileUploadHost
            ),
            sta = firstNotEmpty(
                pref.getFileUrl(),
                Constants.fileHost
            ),
            download = firstNotEmpty(
                pref.getDownloadUrl(),
                Constants.downloadHost
            ),
            sdk = firstNotEmpty(
                pref.getSdkApiUrl(),
                Constants.sdkApiUrl
            )
        )
    }

    fun save(config: EndpointConfig) {
        val pref = SharePreferencesStorage.createStorageInstance(CommonPref::class.java)
        pref.putWssUrl(config.wss)
        pref.putLoginUrl(config.login.ensureTrailingSlash())
        pref.putBizUrl(config.biz.ensureTrailingSlash())
        pref.putJsonUrl(config.json.ensureTrailingSlash())
        pref.putFileUploadUrl(config.file.ensureTrailingSlash())
        pref.putFileUrl(config.sta.ensureTrailingSlash())
        pref.putDownloadUrl(config.download.ensureTrailingSlash())
        pref.putSdkApiUrl(config.sdk.ensureTrailingSlash())

        // Copies wss into the account session as well, keeping both wss sources read by
        // currentConfig in agreement.
        if (AccountManager.hasLoginAccount()) {
            val loginAccount = AccountManager.getLoginAccount(AccountInfo::class.java)
            loginAccount.putSession(config.wss)
        }
    }

    /**
     * Synchronized on the object, so concurrent refreshes run one after another and each rotates
     * from what the previous one saved. Returns null, leaving stored values unchanged, when no
     * backup URL yields a complete config.
     */
    @Synchronized
    fun refreshFromBackupConfigs(): EndpointConfig? {
        val backupConfigs = fetchBackupConfigs()
        val config = selectNextBackupConfig(backupConfigs) ?: return null
        save(config)
        AppLogcat.logger.d(TAG, "backup config applied: ${config.biz}")
        return config
    }

    @Synchronized
    fun fetchBackupConfigs(): List<EndpointConfig> {
        val urls = backupConfigUrls()
        urls.forEach { rawUrl ->
            val url = appendTimestamp(rawUrl)
            try {
                val request = Request.Builder()
                    .get()
                    .url(url)
                    .build()
                // A non-200 response becomes an empty body, which parses to an empty list so the
                // next URL is tried; use closes the response.
                val body = backupHttpClient.newCall(request).execute().use { response ->
                    if (response.code == 200) response.body?.string().orEmpty() else ""
                }
                val configs = parseBackupConfigList(body)
                if (configs.isNotEmpty()) {
                    AppLogcat.logger.d(TAG, "backup config fetched from $url, count=${configs.size}")
                    // The first URL whose body has at least one complete config wins, and later
                    // URLs are not contacted.
                    return configs
                }
            } catch (e: Exception) {
                // Network and parse failures are only logged, and the loop moves on to the next
                // URL.
                AppLogcat.logger.e(TAG, "backup config failed: $url, ${e.message}")
            }
        }
        return emptyList()
    }

    fun getBaseUrl(type: EndpointType): String {
        return when (type) {
            EndpointType.LOGIN -> getLoginUrl()
            EndpointType.BIZ -> getBizUrl()
            EndpointType.JSON -> getJsonUrl()
            EndpointType.FILE_UPLOAD -> getFileUploadUrl()
        }
    }

    /**
     * Walks the cause chain, so an IOException whose cause is an UnknownHostException returns
     * true.
     */
    fun containsDnsError(error: Throwable?): Boolean {
        var current: Throwable? = error
        while (current != null) {
            if (current is UnknownHostException) return true
            current = current.cause
        }
        return false
    }

    fun parseBackupConfigBody(body: String): EndpointConfig? {
        // Returns only the first complete config, or null when the body has none.
        return parseBackupConfigList(body).firstOrNull()
    }

    fun parseBackupConfigList(body: String): List<EndpointConfig> {
        if (body.isEmpty()) return emptyList()
        // Candidates are tried in order and parse exceptions are swallowed, so a candidate that is
        // not valid JSON falls through to the next.
        decodeBackupBodyCandidates(body.trim()).forEach { candidate ->
            try {
                val configs = parseEndpointConfigJson(candidate.trim())
                if (configs.isNotEmpty()) return configs
            } catch (e: Exception) {
            }
        }
        return emptyList()
    }

    // Plain body, Base64-decoded body, Base64+AES body and hex+AES body.
    private fun decodeBackupBodyCandidates(body: String): List<String> {
        val candidates = mutableListOf<String>()
        candidates.add(body.trim())
        decodeBase64(body)?.let { decoded ->
            candidates.add(String(decoded, Charsets.UTF_8).trim())
            decryptAes(decoded)?.let { candidates.add(it.trim()) }
        }
        decryptAesHex(body)?.let { candidates.add(it.trim()) }
        // distinct drops repeats, such as when a decoding produces the same text as the plain
        // body.
        return candidates.distinct()
    }

    /**
     * Accepts a JSON array of objects, an object holding a "urls" array, or a single object; any
     * other text gives an empty list.
     */
    private fun parseEndpointConfigJson(json: String): List<EndpointConfig> {
        val body = json.trim()
        if (body.startsWith("[")) {
            return parseEndpointConfigArray(JSONArray(body))
        }
        if (body.startsWith("{")) {
            val root = JSONObject(body)
            val urls = root.optJSONArray("urls")
            if (urls != null) {
                return parseEndpointConfigArray(urls)
            }
            // A single object counts only if it is complete.
            return toEndpointConfig(root).takeIf { it.isComplete() }?.let { listOf(it) } ?: emptyList()
        }
        return emptyList()
    }

    private fun parseEndpointConfigArray(configs: JSONArray): List<EndpointConfig> {
        val result = mutableListOf<EndpointConfig>()
        for (i in 0 until configs.length()) {
            // Entries that are not JSON objects are skipped.
            val config = configs.optJSONObject(i)?.let { toEndpointConfig(it) } ?: continue
            if (config.isComplete()) result.add(config)
        }
        return result
    }

    private fun decodeBase64(body: String): ByteArray? {
        return try {
            Base64.decode(body, Base64.DEFAULT)
        } catch (_: Exception) {
            null
        }
    }

    private fun decryptAesHex(body: String): String? {
        return try {
            decryptAes(HexString.hexToBuffer(body))
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Any decryption failure gives null, which drops that candidate.
     */
    private fun decryptAes(cipherBytes: ByteArray): String? {
        return try {
            AESHelper.decrypt(cipherBytes, BACKUP_CONFIG_AES_KEY)
        } catch (_: Exception) {
            null
        }
    }

    private fun backupConfigUrls(): List<String> {
        return splitConfigValue("https://backup-one.example/config.json,https://backup-two.example/config/config.json")
    }

    private fun splitConfigValue(value: String): List<String> {
        // Blank pieces are removed, e.g. "a, ,b" becomes [a, b].
        return value.split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

    // Inserts the timestamp before any "#fragment" so it ends up in the query part.
    private fun appendTimestamp(url: String): String {
        val rawUrl = url.trim()
        val hashIndex = rawUrl.indexOf('#')
        val base = if (hashIndex >= 0) rawUrl.substring(0, hashIndex) else rawUrl
        val hash = if (hashIndex >= 0) rawUrl.substring(hashIndex) else ""
        // For example "u?x=1" becomes "u?x=1&" plus the time, "u" becomes "u?" plus the time, and
        // "u?#f" keeps "#f" after the time.
        val separator = when {
            base.endsWith("?") -> ""
            base.endsWith("&") -> ""
            base.contains("?") -> "&"
            else -> "?"
        }
        return base + separator + "" + System.currentTimeMillis() + hash
    }

    /**
     * optString returns its second argument when the key is absent, so file falls back to
     * "fileUpload" and sdk to "sdkApiUrl"; missing keys otherwise give an empty string.
     */
    private fun toEndpointConfig(obj: JSONObject): EndpointConfig {
        return EndpointConfig(
            wss = obj.optString("", obj.optString("session")).trim(),
            login = obj.optString("login").trim(),
            biz = obj.optString("").trim(),
            json = obj.optString("json").trim(),
            file = obj.optString("file", obj.optString("fileUpload")).trim(),
            sta = obj.optString("", obj.optString("fileHost")).trim(),
            download = obj.optString("download").trim(),
            sdk = obj.optString("sdk", obj.optString("sdkApiUrl")).trim()
        )
    }

    /**
     * Every field must be non-empty, so a partial entry is discarded rather than mixed with stored
     * values.
     */
    private fun EndpointConfig.isComplete(): Boolean {
        return wss.isNotEmpty() &&
                login.isNotEmpty() &&
                biz.isNotEmpty() &&
                json.isNotEmpty() &&
                file.isNotEmpty() &&
                sta.isNotEmpty() &&
                download.isNotEmpty() &&
                sdk.isNotEmpty()
    }

    // Picks the entry after the one currently in use, or the first entry if none matches.
    private fun selectNextBackupConfig(configs: List<EndpointConfig>): EndpointConfig? {
        if (configs.isEmpty()) return null
        val current = currentConfig()
        // Matching uses normalized URLs, so a stored value with a trailing slash still matches its
        // backup entry.
        val currentIndex = configs.indexOfFirst { config -> config.sameEndpointConfig(current) }
        if (currentIndex >= 0 && configs.size > 1) {
            // With three configs and the current one at index 2, (2 + 1) % 3 picks index 0.
            return configs[(currentIndex + 1) % configs.size]
        }
        // Reached when nothing matches or the list has one entry, so that entry is chosen again.
        return configs.first()
    }

    private fun EndpointConfig.sameEndpointConfig(other: EndpointConfig): Boolean {
        return wss.normalizeUrl() == other.wss.normalizeUrl() &&
                login.normalizeUrl() == other.login.normalizeUrl() &&
                biz.normalizeUrl() == other.biz.normalizeUrl() &&
                json.normalizeUrl() == other.json.normalizeUrl() &&
                file.normalizeUrl() == other.file.normalizeUrl() &&
                sta.normalizeUrl() == other.sta.normalizeUrl() &&
                download.normalizeUrl() == other.download.normalizeUrl() &&
                sdk.normalizeUrl() == other.sdk.normalizeUrl()
    }

    private fun String.normalizeUrl(): String {
        return trim().trimEnd('/')
    }

    /**
     * Gives an empty string when no account is logged in, so currentConfig falls through to the
     * default.
     */
    private fun getAccountSession(): String {
        return if (AccountManager.hasLoginAccount()) {
            AccountManager.getLoginAccount(AccountInfo::class.java).getSession("")
        } else {
            ""
        }
    }

    private fun firstNotEmpty(vararg values: String): String {
        // For example (" ", " b ") gives "b", and all blank values give an empty string.
        return values.firstOrNull { it.trim().isNotEmpty() }?.trim().orEmpty()
    }

    private fun String.ensureTrailingSlash(): String {
        val value = trim()
        // An empty value stays empty, so a missing URL does not become "/".
        return if (value.isEmpty() || value.endsWith("/")) value else "$value/"
    }
}
