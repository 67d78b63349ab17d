package com.common.message.manage

import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.message.bean.MessageLoginBean
import com.common.message.bean.SendSocketChatBean
import com.common.message.bean.SocketFrame
import com.common.message.bean.SocketRoomBean
import com.common.message.connect.FYWebSocketClient
import com.google.gson.JsonObject

/**
 * Sends the socket packages (SocketFrame); each returns false when the socket did not take it.
 */
object SendMessageManager {

    // Logged out, the key is empty: the socket logs in as a guest.
    fun sendLoginMessagePackage(): Boolean {
        val account = AccountManager.getLoginAccount(AccountInfo::class.java)
        val key = if (AccountManager.hasLoginAccount()) account.getSessionId() else ""
        return send(SocketFrame.LOGIN, MessageLoginBean(key, 1, account.getLatestLoginTime(), 1, 0, 1))
    }

    fun sendHeartMessagePackage(): Boolean = send(SocketFrame.HEART, JsonObject())

    fun sendInRoomMessagePackage(bean: SocketRoomBean): Boolean = send(SocketFrame.IN_ROOM, bean)

    fun sendOutRoomMessagePackage(bean: SocketRoomBean): Boolean = send(SocketFrame.OUT_ROOM, bean)

    fun sendChatMessagePackage(bean: SendSocketChatBean): Boolean = send(SocketFrame.CHAT, bean)

    private fun send(type: Int, data: Any) = FYWebSocketClient.send(SocketFrame.encode(type, data))
}
