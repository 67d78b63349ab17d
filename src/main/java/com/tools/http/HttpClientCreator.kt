/*
 * Builds Retrofit instances with a protobuf, plain-string or Gson converter, each with an RxJava2
 * call adapter and 10-second timeouts. With no caller interceptor, a builder uses the shared
 * logging client and caches the Retrofit it builds in one map, then returns that cached instance
 * for the same key. With an interceptor, each call builds a new client and an uncached Retrofit.
 */
package com.tools.http

import com.tools.http.log.LoggingInterceptor
import com.tools.http.transform.protobuf.ProtoConverterFactory

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpClientCreator {

    /**
     * Created once; their hash codes are part of the cache keys below, so lookup and store always
     * hash the same instance.
     */
    private val mDefaultProtoConverterFactory : ProtoConverterFactory by lazy { ProtoConverterFactory.create() }

    private val mDefaultStringConverterFactory : StringConverterFactory by lazy { StringConverterFactory.create() }

    private val mDefaultRxJavaCallAdapterFactory : RxJava2CallAdapterFactory by lazy { RxJava2CallAdapterFactory.create() }

    private val mDefaultRetrofitClient : OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(defaultLoggingInterceptor)
            .build()
    }

    /**
     * Same timeouts but without the logging interceptor; only exposed through
     * imageLoaderRetrofitClient and not used by the builders here.
     */
    private val mImageLoaderRetrofitClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    // Shared Retrofit instances for requests without a custom interceptor
    private val mRetrofitInstancesMap : HashMap<String, Retrofit> by lazy { HashMap<String, Retrofit>() }

    /**
     * One instance shared by the default client and every client from newOkHttpClient.
     */
    internal val defaultLoggingInterceptor : LoggingInterceptor by lazy { LoggingInterceptor() }

    val imageLoaderRetrofitClient: OkHttpClient
        get() = mImageLoaderRetrofitClient

    fun createProtoBufRetrofit(baseUrl : String, interceptor : Interceptor? = null) : Retrofit {
        if (interceptor == null && mRetrofitInstancesMap.containsKey(baseUrl + mDefaultProtoConverterFactory.hashCode())) {
            return mRetrofitInstancesMap[baseUrl + mDefaultProtoConverterFactory.hashCode()]!!
        }
        return if (interceptor == null) {
            Retrofit.Builder()
                .client(mDefaultRetrofitClient)
                .baseUrl(baseUrl)
                .addConverterFactory(mDefaultProtoConverterFactory)
                .addCallAdapterFactory(mDefaultRxJavaCallAdapterFactory)
                .build().also { mRetrofitInstancesMap[baseUrl + mDefaultProtoConverterFactory.hashCode()] = it }
        }else {
            // Not cached, so every call with an interceptor yields a new client and Retrofit.
            Retrofit.Builder()
                .client(newOkHttpClient(interceptor))
                .baseUrl(baseUrl)
                .addConverterFactory(mDefaultProtoConverterFactory)
                .addCallAdapterFactory(mDefaultRxJavaCallAdapterFactory)
                .build()
        }
    }

    fun createStringRetrofit(baseUrl: String, interceptor: Interceptor? = null) : Retrofit {
        // Same scheme as the protobuf builder, with the string factory's hash in the key, so a
        // host can hold one cached Retrofit per converter.
        if (interceptor == null && mRetrofitInstancesMap.containsKey(baseUrl + mDefaultStringConverterFactory.hashCode())) {
            return mRetrofitInstancesMap[baseUrl + mDefaultStringConverterFactory.hashCode()]!!
        }
        return if (interceptor == null) {
            Retrofit.Builder()
                .client(mDefaultRetrofitClient)
                .baseUrl(baseUrl)
                .addConverterFactory(mDefaultStringConverterFactory)
                .addCallAdapterFactory(mDefaultRxJavaCallAdapterFactory)
                .build().also { mRetrofitInstancesMap[baseUrl + mDefaultStringConverterFactory.hashCode()] = it }
        }else {
            Retrofit.Builder()
                .client(newOkHttpClient(interceptor))
                .baseUrl(baseUrl)
                .addConverterFactory(mDefaultStringConverterFactory)
                .addCallAdapterFactory(mDefaultRxJavaCallAdapterFactory)
                .build()
        }
    }

    fun createFileUploadRetrofit(baseUrl: String, interceptor: Interceptor? = null): Retrofit {
        // Keyed by the bare base URL rather than URL plus a hash; the Gson factory is created anew
        // on each build.
        if (interceptor == null && mRetrofitInstancesMap.containsKey(baseUrl)) {
            return mRetrofitInstancesMap[baseUrl]!!
        }
        return Retrofit.Builder()
                .client(if (interceptor == null) mDefaultRetrofitClient else newOkHttpClient(interceptor))
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(mDefaultRxJavaCallAdapterFactory)
                .build().also { if (interceptor == null) { mRetrofitInstancesMap.put(baseUrl, it) } }
    }

    /**
     * Application interceptors run in the order added, so logging sees requests before the
     * caller's interceptor changes them and responses after it has handled them.
     */
    fun newOkHttpClient(interceptor: Interceptor): OkHttpClient = OkHttpClient
        .Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(defaultLoggingInterceptor)
        .addInterceptor(interceptor)
        .build()

}
