package com.common.message.connect

import com.common.message.manage.ReceiveMessageManager
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The message socket (OkHttp WebSocket); MessageSocketService drives it. Connected from open until
 * an error or close(). A close by the server is answered, and the next send (the heartbeat) then
 * fails, which makes the service start over. Incoming frames go to ReceiveMessageManager.
 */
object FYWebSocketClient {

    interface OnConnectListener {
        fun onSuccess()
        fun onFailed()
        fun onError(e: Exception)
    }

    private val client = OkHttpClient()

    @Volatile
    private var webSocket: WebSocket? = null

    // Callbacks of a socket closed or replaced since are dropped.
    @Volatile
    private var generation = 0

    @Volatile
    private var connected = false

    @Volatile
    private var needConnect = false

    @Volatile
    private var connecting = false

    @Volatile
    private var listener: OnConnectListener? = null

    fun isConnected(): Boolean = connected

    fun isNeedConnect(): Boolean = needConnect

    fun setNeedConnect(b: Boolean) {
        needConnect = b
    }

    fun isConnecting(): Boolean = connecting

    fun setConnecting(b: Boolean) {
        connecting = b
    }

    fun setOnConnectListener(l: OnConnectListener) {
        listener = l
    }

    @Synchronized
    fun connect(url: String) {
        connecting = true
        val gen = ++generation
        webSocket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (gen != generation) return
                connected = true
                connecting = false
                listener?.onSuccess()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (gen == generation) ReceiveMessageManager.receive(text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                if (gen == generation) listener?.onFailed()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (gen != generation) return
                connected = false
                listener?.onError(t as? Exception ?: Exception(t))
            }
        })
    }

    /** False when no socket is open or it no longer takes frames. */
    fun send(text: String): Boolean = connected && webSocket?.send(text) == true

    @Synchronized
    fun close() {
        generation++
        connected = false
        webSocket?.close(1000, null)
        webSocket = null
    }
}
