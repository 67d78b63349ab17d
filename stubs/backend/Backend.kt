package backend

import com.common.sp.CommonPref
import com.tools.storage.sp.SharePreferencesStorage
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import java.net.InetAddress
import java.net.Socket
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/*
 * Stand-in for the app's backend (HTTP API and WebSocket), which this machine can't reach: one
 * MockWebServer on 127.0.0.1 and a free port doing the real work in memory. start() runs it,
 * pointApp() points the app's endpoints at it through CommonPref.
 *
 * The dispatcher normalises "//" to "/" in the path, then answers, in order:
 * - POST .../upload/...: stores the image (a multipart body's first part, else the raw body) in
 *   `files` under a new path and answers plain JSON, no protobuf envelope:
 *   {"code":200,"msg":"","data":"<path>"}. The app shows it at the file host + path.
 * - GET (or HEAD) /file/<path> and /download/<path>: the bytes of files[<path>], 404 if absent.
 * - /ws: the socket (SocketHub).
 * - UserRoutes.handle, RoomRoutes.handle (FY_CLIENT envelopes and JSONP, see Envelope), else 404.
 */
object Backend {
    private var server: MockWebServer? = null
    private var base = ""
    val users: MutableMap<Long, User> = ConcurrentHashMap()
    /** The device's session: set by register, 0 after logout. */
    @Volatile
    var currentUid = 0L
    /** Path under file/ -> bytes. */
    val files: MutableMap<String, ByteArray> = ConcurrentHashMap()
    /** The version the version check compares the app's with. */
    @Volatile
    var latestVersion = "1.0"
    private val lastUid = AtomicLong(10000)

    /** Starts the server once; returns "http://127.0.0.1:PORT/". */
    @Synchronized
    fun start(): String {
        if (server == null) {
            val s = MockWebServer()
            s.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = route(normalise(request, s.port))
            }
            s.start(InetAddress.getByName("127.0.0.1"), 0)
            server = s
            base = "http://127.0.0.1:${s.port}/"
        }
        return base
    }

    fun pointApp() {
        val b = start()
        SharePreferencesStorage.createStorageInstance(CommonPref::class.java).run {
            putLoginUrl(b + "login/")
            putBizUrl(b + "biz/")
            putJsonUrl(b + "json/")
            putFileUploadUrl(b + "upload/")
            putFileUrl(b + "file/")
            putDownloadUrl(b + "download/")
            putSdkApiUrl(b + "sdk/")
            putWssUrl("ws" + b.removePrefix("http") + "ws")
        }
    }

    /** Closes the sockets as a stopping server does, then stops; a later start() takes a new port. */
    @Synchronized
    fun stop() {
        SocketHub.closeAll()
        server?.shutdown()
        server = null
    }

    /** Clears the data (users, session, files, version, RoomRoutes' rooms); open sockets stay as they are. */
    fun reset() {
        RoomRoutes.reset()
        users.clear()
        currentUid = 0
        files.clear()
        latestVersion = "1.0"
        lastUid.set(10000)
    }

    fun currentUser(): User? = users[currentUid]

    fun nextUid(): Long = lastUid.incrementAndGet()

    private fun route(req: RecordedRequest): MockResponse {
        val path = req.path!!.substringBefore('?')
        val file = when {
            req.method != "GET" && req.method != "HEAD" -> null
            path.startsWith("/file/") -> path.removePrefix("/file/")
            path.startsWith("/download/") -> path.removePrefix("/download/")
            else -> null
        }
        return when {
            path == "/ws" -> MockResponse().withWebSocketUpgrade(SocketHub)
            req.method == "POST" && path.contains("/upload/") -> upload(req)
            file != null -> files[file]?.let {
                if (req.method == "HEAD") MockResponse().setHeader("Content-Length", it.size) else MockResponse().setBody(Buffer().write(it))
            } ?: MockResponse().setResponseCode(404)
            else -> UserRoutes.handle(req) ?: RoomRoutes.handle(req) ?: MockResponse().setResponseCode(404)
        }
    }

    private fun upload(req: RecordedRequest): MockResponse {
        val type = req.getHeader("Content-Type")?.toMediaTypeOrNull()
        val boundary = type?.parameter("boundary")
        var ext = if (type?.type == "image") type.subtype else ""
        val bytes = if (boundary == null) req.body.clone().readByteArray() else {
            val part = MultipartReader(req.body.clone(), boundary).nextPart() ?: return MockResponse().setResponseCode(400)
            ext = part.headers["Content-Disposition"]?.substringAfter("filename=\"", "")?.substringBefore('"')
                ?.substringAfterLast('.', "") ?: ""
            part.body.readByteArray()
        }
        val path = "img/" + UUID.randomUUID() + if (ext.isEmpty()) "" else ".$ext"
        files[path] = bytes
        return MockResponse().setHeader("Content-Type", "application/json")
            .setBody(JSONObject().put("code", 200).put("msg", "").put("data", path).toString())
    }

    // RecordedRequest is final: a request whose path holds "//" is rebuilt with the clean path.
    private fun normalise(req: RecordedRequest, port: Int): RecordedRequest {
        val path = req.path ?: return req
        val query = path.substring(path.substringBefore('?').length)
        val clean = path.substringBefore('?').replace(Regex("/{2,}"), "/") + query
        if (clean == path) return req
        val socket = object : Socket() {
            override fun getLocalAddress(): InetAddress = InetAddress.getByName("127.0.0.1")
            override fun getLocalPort() = port
        }
        return RecordedRequest("${req.method} $clean HTTP/1.1", req.headers, req.chunkSizes, req.bodySize, req.body, req.sequenceNumber, socket)
    }
}

class User(
    val uid: Long, var phone: String, var password: String, var nickName: String, var icon: String = "",
    var gender: Int = 0, var birthday: Long = 0, var userType: Int = 1, var grow: Int = 0, var score: Int = 100,
    var growId: Int = 1, var growName: String = "Lv1", var token: String = "", var sessionId: String = ""
)
