/*
 * FYWebSocketClient calls this for each text frame of the current socket. It decodes the frame,
 * dispatches on its type and publishes the matching EventBus event. The login flag becomes true
 * only on a successful LOGIN answer and is cleared by a refused HEART; setSocketIsLogin can also
 * set it from outside. Frame types not listed in the when are ignored.
 */
package com.common.message.manage

import com.common.Constants
import com.common.PushSysMsgManagers
import com.common.message.bean.RoomViewNumBean
import com.common.message.bean.SendSocketChatBean
import com.common.message.bean.SocketFrame
import com.tools.event.EventBus

/**
 * Turns incoming socket frames (SocketFrame) into events and keeps whether the socket is logged in.
 */
object ReceiveMessageManager {

    /**
     * Volatile because it is written from the socket's callback thread.
     */
    @Volatile
    private var isLogin = false

    fun getSocketIsLogin(): Boolean = isLogin

    fun setSocketIsLogin(b: Boolean) {
        isLogin = b
    }

    fun receive(text: String) {
        val frame = SocketFrame.decode(text)
        when (frame.type) {
            SocketFrame.LOGIN -> {
                isLogin = frame.code() == Constants.Result.RESULT_SUCCESS
                if (isLogin) EventBus.publishEvent(SocketConnectSuccessEvent())
            }
            // A refused heartbeat means the server no longer holds the login: the next heartbeat logs in again.
            SocketFrame.HEART -> if (frame.code() != Constants.Result.RESULT_SUCCESS) isLogin = false
            SocketFrame.CHAT -> EventBus.publishEvent(ChatTextMsgSocketEvent(frame.data(SendSocketChatBean::class.java)))
            // The GIFT data object is read straight into the event, so its keys must match the
            // event's field names bean and gitf.
            SocketFrame.GIFT -> EventBus.publishEvent(frame.data(ChatGitMsgSocketEvent::class.java))
            SocketFrame.VIEW_NUM -> EventBus.publishEvent(RoomViewNumEvent(frame.data(RoomViewNumBean::class.java)))
            SocketFrame.NOTICE -> {
                PushSysMsgManagers.isHaveUnReadMsg = true
                EventBus.publishEvent(NoticeMsgSocketEvent())
            }
            SocketFrame.ADVISE -> {
                PushSysMsgManagers.isHaveUnreadAdvise = true
                EventBus.publishEvent(AdviseNumEvent())
            }
        }
    }
}
