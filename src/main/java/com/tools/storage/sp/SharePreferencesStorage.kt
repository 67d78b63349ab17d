/*
 * Builds dynamic proxies over preference interfaces: each call is routed by its method-name prefix
 * to a write or a typed read on one SharedPreferences file, and the key is the name minus put, get
 * or is. Writes use apply(), so they reach disk asynchronously.
 */
package com.tools.storage.sp

import android.content.Context
import android.content.SharedPreferences
import com.tools.BaseApp
import java.lang.reflect.Proxy

/**
 * Backs a preference interface with the app's SharedPreferences: `putX(v)` stores key X;
 * `getX()`, `getX(default)`, `isX()` and Kotlin `val x` read it (the argument or the type's zero
 * when absent).
 */
object SharePreferencesStorage {

    /**
     * Without a name, the file is named after the interface's full class name, so each interface
     * gets its own store.
     */
    fun <T> createStorageInstance(clazz: Class<T>): T = createStorageInstance(clazz, clazz.name)

    /**
     * The store named [name], e.g. one per login account.
     */
    fun <T> createStorageInstance(clazz: Class<T>, name: String): T {
        val sp = BaseApp.application.getSharedPreferences(name, Context.MODE_PRIVATE)
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz)) { _, method, args ->
            val key = method.name
            // The first argument is the value for a put and the fallback for a get or an is; with
            // no arguments it is null.
            val default = args?.firstOrNull()
            when {
                // The handler returns null here, so put methods are declared without a result.
                // Example: putUserId(5L) stores Long 5 under UserId, which getUserId() reads back.
                key.startsWith("put") -> { put(sp, key.substring(3), default); null }
                key.startsWith("get") -> read(sp, key.substring(3), method.returnType, default)
                key.startsWith("is") -> read(sp, key.substring(2), method.returnType, default)
                else -> method.invoke(sp, *(args ?: emptyArray()))
            }
        } as T
    }

    private fun put(sp: SharedPreferences, key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            // A null value removes the key, so the next read falls back to its default.
            null -> editor.remove(key)
            else -> throw IllegalArgumentException("unsupported type for $key: ${value.javaClass}")
        }
        editor.apply()
    }

    /**
     * The method's declared return type picks the getter; primitive and boxed forms both match.
     */
    private fun read(sp: SharedPreferences, key: String, type: Class<*>, default: Any?): Any? = when (type) {
        String::class.java -> sp.getString(key, default as String? ?: "")
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> sp.getInt(key, default as Int? ?: 0)
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> sp.getLong(key, default as Long? ?: 0L)
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> sp.getBoolean(key, default as Boolean? ?: false)
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> sp.getFloat(key, default as Float? ?: 0f)
        else -> throw IllegalArgumentException("unsupported type for $key: $type")
    }
}
