package backend

import com.common.message.bean.Gift
import com.common.message.bean.GrowDto
import com.common.message.bean.MessageLoginBean
import com.common.message.bean.RoomViewNumBean
import com.common.message.bean.SendSocketChatBean
import com.common.message.bean.SendUser
import com.common.message.bean.SocketFrame
import com.common.message.bean.SocketRoomBean
import com.common.message.manage.ChatGitMsgSocketEvent
import com.google.gson.JsonObject
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/*
 * Stand-in for the socket side of the app's backend (served by Backend at /ws), in the app's frame
 * format (SocketFrame). Login: code 200 for a key that is a user's sessionId or token, or empty (a
 * guest), else 401. Heartbeat: 200 while logged in, else 401. Logged-in sockets join and leave
 * rooms; when membership changes, the room gets its view count (RoomRoutes' count, else its members). A chat of a
 * logged-in user (not a guest) in its room goes to the other members; broadcastGift (HTTP gift
 * send) to all of them. pushNotice / pushAdvise send a notice / advice reply to every logged-in user.
 */
object SocketHub : WebSocketListener() {
    private val open = HashSet<WebSocket>()
    /** Logged-in sockets -> uid (0 for a guest). */
    private val logins = HashMap<WebSocket, Long>()
    private val rooms = HashMap<String, MutableSet<WebSocket>>()

    @Synchronized
    override fun onOpen(webSocket: WebSocket, response: Response) {
        open += webSocket
    }

    @Synchronized
    override fun onMessage(webSocket: WebSocket, text: String) {
        val frame = SocketFrame.decode(text)
        val uid = logins[webSocket]
        when (frame.type) {
            SocketFrame.LOGIN -> {
                val key = frame.data(MessageLoginBean::class.java).key
                val user = Backend.users.values.firstOrNull { key.isNotEmpty() && (it.sessionId == key || it.token == key) }
                if (key.isEmpty() || user != null) logins[webSocket] = user?.uid ?: 0 else logins.remove(webSocket)
                answer(webSocket, SocketFrame.LOGIN, logins.containsKey(webSocket))
            }
            SocketFrame.HEART -> answer(webSocket, SocketFrame.HEART, uid != null)
            SocketFrame.IN_ROOM -> {
                val room = frame.data(SocketRoomBean::class.java).roomNum
                if (uid != null && rooms.getOrPut(room) { HashSet() }.add(webSocket)) pushViewNum(room, 1)
            }
            SocketFrame.OUT_ROOM -> leave(webSocket, frame.data(SocketRoomBean::class.java).roomNum)
            SocketFrame.CHAT -> {
                val members = rooms[frame.data(SendSocketChatBean::class.java).roomNum]
                if (uid != null && uid > 0 && members != null && webSocket in members) {
                    members.filter { it != webSocket }.forEach { it.send(text) }
                }
            }
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
        drop(webSocket)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop(webSocket)

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop(webSocket)

    @Synchronized
    fun broadcastGift(roomNum: String, sendUser: User, giftId: Long, giftName: String, icon: String) {
        val now = System.currentTimeMillis()
        val user = sendUser.run { SendUser(uid, nickName, gender, userType, GrowDto(growName, growId), grow, score, now) }
        val text = SocketFrame.encode(SocketFrame.GIFT, ChatGitMsgSocketEvent(
            SendSocketChatBean(sendUser.uid, roomNum, 2, giftName, now, user, now), Gift(giftId, icon, giftName, 1)))
        rooms[roomNum]?.forEach { it.send(text) }
    }

    fun pushNotice() = pushToUsers(SocketFrame.NOTICE)

    fun pushAdvise() = pushToUsers(SocketFrame.ADVISE)

    /** Closes every socket ("going away") and waits a moment for the closes to be answered. */
    fun closeAll() {
        synchronized(this) { open.toList() }.forEach { it.close(1001, "going away") }
        for (i in 1..100) {
            if (synchronized(this) { open.isEmpty() }) return
            Thread.sleep(20)
        }
    }

    @Synchronized
    private fun pushToUsers(type: Int) {
        val text = SocketFrame.encode(type, JsonObject())
        logins.filterValues { it > 0 }.keys.forEach { it.send(text) }
    }

    private fun answer(webSocket: WebSocket, type: Int, ok: Boolean) {
        webSocket.send(SocketFrame.encode(type, mapOf("code" to if (ok) 200 else 401, "msg" to if (ok) "" else "not logged in")))
    }

    private fun leave(webSocket: WebSocket, room: String) {
        if (rooms[room]?.remove(webSocket) == true) pushViewNum(room, -1)
    }

    // A room the stand-in holds counts its viewers there; any other room counts its members.
    private fun pushViewNum(room: String, change: Int) {
        val members = rooms[room] ?: return
        val count = RoomRoutes.addViewers(room, change) ?: members.size.toLong()
        val text = SocketFrame.encode(SocketFrame.VIEW_NUM, RoomViewNumBean(room, count))
        members.forEach { it.send(text) }
    }

    @Synchronized
    private fun drop(webSocket: WebSocket) {
        if (!open.remove(webSocket)) return
        logins.remove(webSocket)
        rooms.filterValues { webSocket in it }.keys.forEach { leave(webSocket, it) }
    }
}
