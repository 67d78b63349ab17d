// Stands in for the app backend's room calls, as part of the server stand-in (Backend calls handle()):
// biz host: room info, hot list, follow and its state, report, gifts and gift send, the uid of an MD5 uid,
// reservations; json host (JSONP): an anchor's schedule and the hot rooms.
package backend

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

object RoomRoutes {

    private class Person(val uid: Long, val nickName: String)

    private class Room(val roomNum: String, val title: String, val anchor: Person, val assistant: Person?, val contact: String,
               val isOnline: Int, val hd: Int, val categoryName: String, var viewCount: Long)

    private class Match(val scheduleId: Long, val roomNum: String, val categoryName: String, val subCateName: String,
                val matchTime: Long, val hostName: String, val guestName: String)

    private class Gift(val giftId: Long, val name: String, val price: Int)

    private lateinit var rooms: Map<String, Room>
    private lateinit var matches: List<Match>
    private lateinit var gifts: List<Gift>
    /** uid -> anchor uids followed. */
    private val follows = HashMap<Long, MutableSet<Long>>()
    /** uid -> schedule ids reserved. */
    val reservations = HashMap<Long, MutableSet<Long>>()
    /** Reports as received: {reporter, roomNum, anchorUid, type}. */
    private val reports = ArrayList<JSONObject>()

    init {
        reset()
    }

    /** Back to the seeded rooms, matches and gifts, with no follows, reservations or reports. */
    @Synchronized
    fun reset() {
        val now = System.currentTimeMillis()
        rooms = listOf(
            Room("1001", "Evening football talk", Person(20001, "Anchor Li"), Person(30001, "Assistant Wu"),
                "wechat: anchor1001", 1, 1, "Football", 12000),
            Room("1002", "Basketball live", Person(20002, "Anchor Chen"), null, "", 1, 2, "Basketball", 800),
            Room("1003", "Tennis replay", Person(20003, "Anchor Zhao"), null, "", 0, 1, "Tennis", 50)
        ).associateBy { it.roomNum }
        matches = listOf(
            Match(501, "1001", "Football", "League", now + 3_600_000, "Red Lions", "Blue Sharks"),
            Match(502, "1001", "Football", "Cup", now + 90_000_000, "Green Stars", "City United"),
            Match(503, "1002", "Basketball", "League", now + 7_200_000, "Tigers", "Eagles")
        )
        gifts = listOf(Gift(1, "Flower", 10), Gift(2, "Beer", 30), Gift(3, "Rocket", 100))
        follows.clear()
        reservations.clear()
        reports.clear()
    }

    @Synchronized
    /** The socket's members joining (+1) or leaving (-1) a room change its view count; null for a room not held here. */
    fun addViewers(roomNum: String, change: Int): Long? = rooms[roomNum]?.let { it.viewCount += change; it.viewCount }

    fun handle(req: RecordedRequest): MockResponse? {
        val url = req.requestUrl ?: return null
        val base = "http://127.0.0.1:${url.port}/"
        val user = Backend.currentUser()
        return when (url.encodedPath.replace(Regex("/+"), "/")) {
            "/json/schedule/anchor" -> Envelope.jsonp(url.queryParameter("callback").orEmpty(), JSONObject().put("matches",
                JSONArray(matches.filter { it.roomNum == url.queryParameter("roomNum") }.map { matchJson(it) })).toString())
            "/json/room/hot" -> Envelope.jsonp(url.queryParameter("callback").orEmpty(),
                JSONObject().put("hot", hotRooms(base)).toString())
            "/biz/room/hotList" -> Envelope.ok(hotRooms(base))
            "/biz/room/info" -> rooms[Envelope.data(req).optString("roomNum")]?.let { Envelope.ok(roomJson(it, base)) }
                ?: Envelope.fail(404, "no such room")
            "/biz/room/followState" -> rooms[Envelope.data(req).optString("roomNum")]?.let {
                Envelope.ok(user != null && follows[user.uid]?.contains(it.anchor.uid) == true)
            } ?: Envelope.fail(404, "no such room")
            "/biz/room/follow" -> follow(user, Envelope.data(req))
            "/biz/room/report" -> {
                reports += Envelope.data(req).put("reporter", user?.uid ?: 0)
                Envelope.ok()
            }
            "/biz/gift/list" -> Envelope.ok(JSONArray(gifts.map {
                JSONObject().put("giftId", it.giftId).put("name", it.name).put("icon", "${base}file/gift/${it.giftId}.png").put("price", it.price)
            }))
            "/biz/gift/send" -> sendGift(user, Envelope.data(req))
            "/biz/user/targetUid" -> {
                val md5 = Envelope.data(req).optString("uid")
                val uids = Backend.users.keys + rooms.values.flatMap { listOfNotNull(it.anchor.uid, it.assistant?.uid) }
                uids.firstOrNull { md5(it.toString()).equals(md5, true) }?.let { Envelope.ok(it) }
                    ?: Envelope.fail(404, "no such user")
            }
            "/biz/schedule/reservations" -> user?.let { Envelope.ok(JSONArray(reservations[it.uid].orEmpty().toList())) }
                ?: Envelope.fail(401, "not logged in")
            "/biz/schedule/oper" -> reserve(user, Envelope.data(req))
            else -> null
        }
    }

    private fun follow(user: User?, data: JSONObject): MockResponse {
        user ?: return Envelope.fail(401, "not logged in")
        val anchorUid = data.optLong("anchorUid")
        if (rooms.values.none { it.anchor.uid == anchorUid }) return Envelope.fail(404, "no such anchor")
        val followed = follows.getOrPut(user.uid) { HashSet() }
        when (data.optInt("operation")) {
            1 -> followed += anchorUid
            2 -> followed -= anchorUid
            else -> return Envelope.fail(400, "unknown operation")
        }
        return Envelope.ok()
    }

    /** The sender's score falls by price × count; a score below that is refused. */
    private fun sendGift(user: User?, data: JSONObject): MockResponse {
        user ?: return Envelope.fail(401, "not logged in")
        val gift = gifts.firstOrNull { it.giftId == data.optLong("giftId") } ?: return Envelope.fail(404, "no such gift")
        val roomNum = data.optString("roomNum")
        if (roomNum !in rooms) return Envelope.fail(404, "no such room")
        val cost = gift.price * data.optInt("count", 1)
        if (user.score < cost) return Envelope.fail(4001, "score too low")
        user.score -= cost
        SocketHub.broadcastGift(roomNum, user, gift.giftId, gift.name, "")
        return Envelope.ok(user.score)
    }

    private fun reserve(user: User?, data: JSONObject): MockResponse {
        user ?: return Envelope.fail(401, "not logged in")
        val id = data.optLong("matchId")
        if (matches.none { it.scheduleId == id }) return Envelope.fail(404, "no such match")
        val reserved = reservations.getOrPut(user.uid) { HashSet() }
        when (data.optInt("operation")) {
            1 -> reserved += id
            2 -> reserved -= id
            else -> return Envelope.fail(400, "unknown operation")
        }
        return Envelope.ok()
    }

    private fun hotRooms(base: String) =
        JSONArray(rooms.values.filter { it.isOnline == 1 }.sortedByDescending { it.viewCount }.map { roomJson(it, base) })

    private fun person(p: Person) = JSONObject().put("uid", p.uid).put("nickName", p.nickName).put("icon", "")

    private fun roomJson(r: Room, base: String) = JSONObject().put("roomNum", r.roomNum).put("title", r.title)
        .put("viewCount", r.viewCount).put("isOnline", r.isOnline).put("hd", r.hd).put("contact", r.contact)
        .put("categoryName", r.categoryName).put("cover", "")
        .put("stream", JSONObject().put("m3u8", "${base}file/live/${r.roomNum}.m3u8").put("hdM3u8", "${base}file/live/${r.roomNum}_hd.m3u8"))
        .put("anchor", person(r.anchor)).put("assistantUser", r.assistant?.let { person(it) })

    private fun matchJson(m: Match) = JSONObject().put("scheduleId", m.scheduleId).put("categoryName", m.categoryName)
        .put("subCateName", m.subCateName).put("matchTime", m.matchTime).put("hostName", m.hostName)
        .put("guestName", m.guestName).put("hostIcon", "").put("guestIcon", "")

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
