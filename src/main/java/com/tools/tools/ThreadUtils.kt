package com.tools.tools

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ThreadUtils {

    private val mMainHandler = Handler(Looper.getMainLooper())

    private val mIoExecutor = Executors.newCachedThreadPool()

    fun runOnUIThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mMainHandler.post(block)
    }

    fun runOnIOThread(block: () -> Unit) {
        mIoExecutor.execute(block)
    }

    fun sleep(ms: Long) {
        try {
            Thread.sleep(ms)
        } catch (_: InterruptedException) {
        }
    }
}
