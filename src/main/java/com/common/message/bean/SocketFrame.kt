package com.common.message.bean

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * The one socket frame format, both directions: JSON text {"type": n, "data": {...}}.
 * Client to server: LOGIN (MessageLoginBean), HEART ({}), IN_ROOM / OUT_ROOM (SocketRoomBean),
 * CHAT (SendSocketChatBean). Server to client: LOGIN / HEART answers ({"code": 200 or other, "msg"}),
 * CHAT (SendSocketChatBean), GIFT ({"bean": SendSocketChatBean, "gitf": Gift}),
 * VIEW_NUM (RoomViewNumBean), NOTICE and ADVISE ({}).
 */
class SocketFrame(val type: Int, val data: JsonElement) {

    fun <T> data(clazz: Class<T>): T = gson.fromJson(data, clazz)

    fun code(): Int = data.asJsonObject.get("code").asInt

    companion object {
        const val LOGIN = 1
        const val HEART = 2
        const val IN_ROOM = 3
        const val OUT_ROOM = 4
        const val CHAT = 5
        const val GIFT = 6
        const val VIEW_NUM = 7
        const val NOTICE = 8
        const val ADVISE = 9

        private val gson = Gson()

        fun encode(type: Int, data: Any): String = gson.toJson(SocketFrame(type, gson.toJsonTree(data)))

        fun decode(text: String): SocketFrame = gson.fromJson(text, SocketFrame::class.java)
    }
}
