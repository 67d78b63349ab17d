/*
 * Creates Retrofit service proxies for a host and interface class through HttpClientCreator.
 * Proxies built without an interceptor are cached in one map keyed by host, a protocol tag and the
 * class hash code, so repeat calls return the same proxy.
 */
package com.tools.http

import okhttp3.Interceptor

object HttpProtocolCreator {

    private val mCacheMap : HashMap<String, Any> by lazy { HashMap<String, Any>() }

    fun <T> createProtoBufProtocol(host : String, clazz : Class<T>, interceptor : Interceptor? = null) : T {
        return if (interceptor == null) {
            // Example: host "h" with class hash 7 gives "h_ProtoBufProtocol_7"; the cast back to T
            // relies on each key holding only a proxy of that class.
            val key = host + "_ProtoBufProtocol_" + clazz.hashCode()
            @Suppress("UNCHECKED_CAST")
            if (mCacheMap.containsKey(key)) mCacheMap[key] as T
            else HttpClientCreator.createProtoBufRetrofit(host).create(clazz).also { mCacheMap[key] = it as Any }
        }else {
            HttpClientCreator.createProtoBufRetrofit(host, interceptor).create(clazz)
        }
    }

    fun <T> createStringProtocol(host: String, clazz: Class<T>, interceptor: Interceptor? = null) : T {
        return if (interceptor == null) {
            val key = host + "_String_" + clazz.hashCode()
            @Suppress("UNCHECKED_CAST")
            if (mCacheMap.containsKey(key)) mCacheMap[key] as T
            else HttpClientCreator.createStringRetrofit(host).create(clazz).also { mCacheMap[key] = it as Any }
        }else {
            HttpClientCreator.createStringRetrofit(host,interceptor).create(clazz)
        }
    }

    fun <T> createFileUploadProtocol(host: String, clazz: Class<T>, interceptor: Interceptor? = null): T {
        // The key is built even with an interceptor, but is only read or stored when none is
        // given.
        val key = host + "_FileUpload_" + clazz.hashCode()
        @Suppress("UNCHECKED_CAST")
        return if (interceptor == null && mCacheMap.containsKey(key)) mCacheMap[key] as T
        else HttpClientCreator.createFileUploadRetrofit(host, interceptor).create(clazz).also { if (interceptor == null) { mCacheMap[key] = it as Any } }
    }

}
