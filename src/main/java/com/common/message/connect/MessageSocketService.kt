/*
 * Supervises one WebSocket connection from a dedicated HandlerThread whose looper-prepared hook
 * runs a blocking loop instead of handling messages. Each pass stamps a liveness time. It then
 * sends heartbeats while connected, starts a connect with a login-on-success listener when the
 * network allows, or clears the connection. The companion holds the single current instance, and
 * replacing it makes the old loop exit and quit its looper.
 */
package com.common.message.connect

import android.os.HandlerThread
import android.text.TextUtils
import com.common.event.SocketStatusChangeEvent
import com.common.http.EndpointConfigManager
import com.common.message.manage.ReceiveMessageManager
import com.common.message.manage.SendMessageManager
import com.tools.BaseApp
import com.tools.event.EventBus
import com.tools.log.AppLogcat
import com.tools.tools.NetworkUtils
import com.tools.tools.ThreadUtils

/**
 * socket维护线程
 */
class MessageSocketService : HandlerThread("message_" + System.currentTimeMillis()) {
    //心跳线程循环时间
    private val HeartThreadTime = 3000L

    //socket未连接重试时间间隔(10s)
    private val ConnectIntervalNormal = 10000L

    //socket未连接重试时间间隔(15s)
    private val ConnectIntervalLong = 15000L

    companion object {
        const val TAG = "FYWebSocketClient"

        /**
         * Volatile so the loop's identity check sees replacements made from other threads; it is
         * null before the first start or after a failed one.
         */
        @Volatile
        private var lastActiveInstance: MessageSocketService? = null

        fun checkLastActive() {
            AppLogcat.logger.d(TAG, "checkLastActive()")
            // Example: a refresh 10 s ago returns early, while one 20 s ago, or no instance at
            // all, restarts through disConnect.
            if (lastActiveInstance != null && System.currentTimeMillis() - lastActiveInstance!!.lastActiveTime <= 15000) return
            disConnect()
        }

        fun disConnect() {
            AppLogcat.logger.d(TAG, "重新连接WebSocket")
            lastActiveInstance?.disConnection()
            // The old thread exits on its next pass, once it no longer matches lastActiveInstance.
            newMessageSocketService()
        }

        private fun newMessageSocketService() {
            try {
                lastActiveInstance = MessageSocketService()
                lastActiveInstance?.start()
            } catch (e: Exception) {
                e.printStackTrace()
                // Cleared on failure so the next checkLastActive tries again.
                lastActiveInstance = null
            }
        }
    }

    /**
     * Set at construction so a new instance counts as active before its loop first runs.
     */
    private var lastActiveTime = System.currentTimeMillis()
    private var heartbeatInterval: Int = 0

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        // This loop occupies the looper thread until the companion slot points at another
        // instance.
        while (this == lastActiveInstance) {
            lastActiveTime = System.currentTimeMillis()
            if (FYWebSocketClient.isConnected()) {
                heartbeat()
                sleepMillis(HeartThreadTime)
            } else {
                if (NetworkUtils.isAvailable(BaseApp.application) && FYWebSocketClient.isNeedConnect()) {
                    if (!FYWebSocketClient.isConnecting()) {
                        val url = EndpointConfigManager.getWssUrl()
                        if (TextUtils.isEmpty(url)) {
                            ThreadUtils.runOnUIThread {
                                AppLogcat.logger.d(TAG, "socket地址为空--->")
                            }
                            // No address means no attempt, so it retries after 3 s.
                            sleepMillis(HeartThreadTime)
                            continue
                        } else {
                            AppLogcat.logger.d(TAG, "未连接socket，启动连接--->$url")
                            // Set before connect() so this attempt's callbacks reach it; their
                            // bodies hop to the IO thread.
                            FYWebSocketClient.setOnConnectListener(object :
                                FYWebSocketClient.OnConnectListener {
                                override fun onSuccess() {
                                    ThreadUtils.runOnIOThread {
                                        AppLogcat.logger.d(TAG, "socket连接成功，登录socket--->")
                                        if (!SendMessageManager.sendLoginMessagePackage()) {
                                            // Closes the socket but keeps this thread, so a later
                                            // pass can reconnect.
                                            disConnection()
                                        }
                                    }
                                }

                                override fun onFailed() {
                                    ThreadUtils.runOnIOThread {
                                        AppLogcat.logger.d(TAG, "socket连接失败--->")
                                    }
                                }

                                override fun onError(e: Exception) {
                                    ThreadUtils.runOnIOThread {
                                        AppLogcat.logger.d(TAG, "socket连接时发生错误--->" + e.message)
                                        // Only DNS errors refresh endpoints from backups, but
                                        // every error closes the connection.
                                        if (EndpointConfigManager.containsDnsError(e)) {
                                            EndpointConfigManager.refreshFromBackupConfigs()
                                        }
                                        disConnection()
                                    }
                                }
                            })
                            FYWebSocketClient.connect(url)
                            sleepMillis(ConnectIntervalNormal)
                        }
                    } else {
                        // Still connecting on the pass after connect(), about 10 s later, counts
                        // as stalled, so the attempt is dropped and the loop backs off 15 s.
                        AppLogcat.logger.d(TAG, "断开连接，15秒后重试--->")
                        disConnection()
                        sleepMillis(ConnectIntervalLong)
                    }
                } else {
                    AppLogcat.logger.d(TAG, "当前网络不可用或用户没有进入过直播间，等待--->")
                    disConnection()
                    sleepMillis(HeartThreadTime)
                }
            }
        }
        // Ends the looper that run() enters next, so the replaced thread finishes.
        quit()
    }

    //发送心跳
    private fun heartbeat() {
        // Runs once per 3 s connected pass. Calls one to three only count; the fourth reaches 4,
        // resets and sends, so about one heartbeat goes out per 12 s.
        heartbeatInterval++
        if (heartbeatInterval > 3) {
            heartbeatInterval = 0
            if (!SendMessageManager.sendHeartMessagePackage()) {
                // The companion disConnect replaces this whole thread, not just the socket.
                disConnect()
            } else {
                // A successful heartbeat while not logged in triggers a fresh login send.
                if (!ReceiveMessageManager.getSocketIsLogin()) {
                    AppLogcat.logger.d(TAG, "socket未处于活跃状态，登录socket--->")
                    if (!SendMessageManager.sendLoginMessagePackage()) disConnect()
                }
            }
        }
    }

    /**
     * Interrupts are logged and swallowed, so they only cut the current sleep short.
     */
    private fun sleepMillis(time: Long) {
        try {
            sleep(time)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Closes first, then resets the connecting and login flags so the next pass sees a clean
     * disconnected state, then announces it on the event bus.
     */
    internal fun disConnection() {
        AppLogcat.logger.d(TAG, "disConnection--->")
        FYWebSocketClient.close()
        FYWebSocketClient.setConnecting(false)
        ReceiveMessageManager.setSocketIsLogin(false)
        EventBus.publishEvent(SocketStatusChangeEvent())
    }
}
