/*
 * Short toast helper that skips a null context or a null or empty message.
 */
package com.common

import android.content.Context
import android.widget.Toast

object ExtendClass {

    fun toast(context: Context?, msg: String?) {
        if (context == null || msg.isNullOrEmpty()) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
