/*
 * A thin wrapper over android.util.Log; the one-argument e() logs under the fixed tag AppLogcat.
 */
package com.tools.log

import android.util.Log

object AppLogcat {

    val logger = Logger()

    class Logger {
        fun d(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        fun e(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        fun e(msg: String) {
            Log.e("AppLogcat", msg)
        }
    }
}
