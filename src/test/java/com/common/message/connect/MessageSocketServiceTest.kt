/*
 * Runs MessageSocketService and FYWebSocketClient against Backend's websocket. It covers login
 * after a reconnect, room entry with viewer counts, chat relay to a second plain socket, a refused
 * login that is retried, and reconnection on a new service thread after the server stops. setUp
 * registers user 7 on Backend with the session id key and logs the same id in locally. Each test
 * subscribes to EventBus events before calling disConnect, which the tests use to start a fresh
 * connection and login.
 */
package com.common.message.connect

import backend.Backend
import backend.User
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.message.bean.GrowDto
import com.common.message.bean.MessageLoginBean
import com.common.message.bean.SendSocketChatBean
import com.common.message.bean.SendUser
import com.common.message.bean.SocketFrame
import com.common.message.bean.SocketRoomBean
import com.common.message.manage.ChatTextMsgSocketEvent
import com.common.message.manage.ReceiveMessageManager
import com.common.message.manage.RoomViewNumEvent
import com.common.message.manage.SendMessageManager
import com.common.message.manage.SocketConnectSuccessEvent
import com.tools.event.EventBus
import io.reactivex.observers.BaseTestConsumer.TestWaitStrategy.SLEEP_10MS
import io.reactivex.subscribers.TestSubscriber
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MessageSocketServiceTest {
    /**
     * A random key per test instance makes the session id and the room name unique, so the first
     * viewer count is 1.
     */
    private val key = UUID.randomUUID().toString()
    private val room = "r$key"

    @Before
    fun setUp() {
        Backend.pointApp()
        Backend.users[7] = User(7, "1", "pw", "Ann", sessionId = key)
        AccountManager.saveLoginAccountUUid(UUID.randomUUID())
        AccountManager.getLoginAccount(AccountInfo::class.java).run { putUserId(7); putSessionId(key) }
        // Connecting is enabled so that disConnect is followed by a reconnect.
        FYWebSocketClient.setNeedConnect(true)
    }

    /**
     * Subscribe before the action that triggers the event.
     */
    private fun <T> events(c: Class<T>) = EventBus.getFlowable(c).test()

    /**
     * Waits up to 40 s, checking every 10 ms. awaitCount itself does not fail on timeout; a later
     * index or assertion does.
     */
    private fun <T> TestSubscriber<T>.awaitValues(n: Int = 1): List<T> = awaitCount(n, SLEEP_10MS, 40000).values()

    /**
     * Polls up to 400 times, 100 ms apart, which is about 40 s.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(400) { if (condition()) return true; Thread.sleep(100) }
        return false
    }

    /**
     * The uid is used both as the sender and in the SendUser.
     */
    private fun chat(uid: Long, text: String) = SendSocketChatBean(uid, room, 1, text, 0, SendUser(uid, "", 0, 1, GrowDto("Lv1", 1), 0, 0, 0), 0)

    /**
     * Service threads are recognised by the message_ prefix.
     */
    private fun serviceThreads() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("message_") }.toSet()

    @Test
    fun chatReachesTheOtherMemberOfTheRoom() {
        val login = events(SocketConnectSuccessEvent::class.java)
        MessageSocketService.disConnect()
        login.awaitValues()
        val views = events(RoomViewNumEvent::class.java)
        SendMessageManager.sendInRoomMessagePackage(SocketRoomBean(room))
        // This client is the only member of the new room, so the count is 1.
        assertEquals(1L, views.awaitValues()[0].bean.viewNum)

        // The other member: a plain socket in the same frame format, logged in as another user.
        Backend.users[8] = User(8, "2", "pw", "Bob", token = "t8")
        val got = LinkedBlockingQueue<SocketFrame>()
        // Replacing "http" with "ws" turns Backend's base URL into its websocket address.
        val other = OkHttpClient().newWebSocket(Request.Builder().url(Backend.start().replace("http", "ws") + "ws").build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    got.add(SocketFrame.decode(text))
                }
            })
        // The second member logs in, then enters the room, which raises the count to 2.
        other.send(SocketFrame.encode(SocketFrame.LOGIN, MessageLoginBean("t8", 1, 0, 1, 0, 1)))
        other.send(SocketFrame.encode(SocketFrame.IN_ROOM, SocketRoomBean(room)))
        assertEquals(2L, views.awaitValues(2)[1].bean.viewNum)

        val chats = events(ChatTextMsgSocketEvent::class.java)
        assertTrue(SendMessageManager.sendChatMessagePackage(chat(7, "from Ann")))
        // Skips frames that are not chat, waiting up to 10 s for each. A null poll ends the
        // sequence and first then throws.
        val frame = generateSequence { got.poll(10, TimeUnit.SECONDS) }.first { it.type == SocketFrame.CHAT }
        assertEquals("from Ann", frame.data(SendSocketChatBean::class.java).content)
        other.send(SocketFrame.encode(SocketFrame.CHAT, chat(8, "from Bob")))
        assertEquals("from Bob", chats.awaitValues()[0].bean.content)
        chats.assertValueCount(1) // the sender does not get its own chat back
        other.close(1000, null)
    }

    @Test
    fun refusedLoginIsRetriedAtTheNextHeartbeat() {
        // Without user 7, the server refuses the login while the socket still connects.
        Backend.users.remove(7)
        val login = events(SocketConnectSuccessEvent::class.java)
        MessageSocketService.disConnect()
        assertTrue(waitFor { FYWebSocketClient.isConnected() })
        // Leaves time for the refusal to arrive before the login state is checked.
        Thread.sleep(1000)
        assertFalse(ReceiveMessageManager.getSocketIsLogin())
        login.assertNoValues()

        // Restoring the user must be enough; the login event arrives without another disConnect.
        Backend.users[7] = User(7, "1", "pw", "Ann", sessionId = key)
        login.awaitValues()
        assertTrue(ReceiveMessageManager.getSocketIsLogin())
    }

    @Test
    fun closedSocketFailsTheHeartbeatAndTheNewThreadReconnects() {
        val login = events(SocketConnectSuccessEvent::class.java)
        // Threads before disConnect. before, taken after login, includes the thread disConnect
        // started.
        val earlier = serviceThreads()
        MessageSocketService.disConnect()
        login.awaitValues()
        val before = serviceThreads()
        // Stops the server, closing the socket from its side.
        Backend.stop()
        // The server's close is found by the next heartbeat, whose failed send replaces the thread.
        assertTrue(waitFor { (serviceThreads() - before).isNotEmpty() })
        assertTrue(waitFor { (before - earlier).none { it.isAlive } }) // the replaced thread ends

        val again = events(SocketConnectSuccessEvent::class.java)
        // The server is back, and the new thread must log in again.
        Backend.pointApp()
        again.awaitValues()
        assertTrue(FYWebSocketClient.isConnected())
    }
}
