/*
 * OkHttp interceptor that logs around each call without changing the request or the response.
 */
package com.tools.http.log

import com.tools.log.AppLogcat
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request line and its response line (or failure) through AppLogcat.
 */
class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        AppLogcat.logger.d(TAG, "--> ${request.method} ${request.url}")
        val start = System.currentTimeMillis()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            AppLogcat.logger.e(TAG, "<-- failed ${request.url}: $e")
            // Rethrown after logging, so the failure still reaches the caller.
            throw e
        }
        // Logs the response's request URL, which can differ from the one sent when redirects were
        // followed; the time is wall-clock milliseconds.
        AppLogcat.logger.d(TAG, "<-- ${response.code} ${response.request.url} (${System.currentTimeMillis() - start} ms)")
        return response
    }

    companion object {
        private const val TAG = "HttpLog"
    }
}
