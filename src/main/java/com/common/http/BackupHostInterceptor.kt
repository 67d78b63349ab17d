/*
 * OkHttp interceptor that retries a request against backup hosts when the first attempt fails with
 * a DNS error. It sends the request once. Only on a DNS-related failure does it ask
 * EndpointConfigManager for backup configs, saving each in turn and rebuilding the URL from the
 * base URL for this endpoint type. A non-DNS error at any point is rethrown at once. If every
 * backup fails with DNS errors, the last of them is thrown.
 */
package com.common.http

import com.tools.log.AppLogcat
import okhttp3.Interceptor
import okhttp3.Response
import java.net.URI

open class BackupHostInterceptor(
    private val endpointType: EndpointConfigManager.EndpointType
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        try {
            return chain.proceed(request)
        } catch (e: Exception) {
            if (!EndpointConfigManager.containsDnsError(e)) {
                throw e
            }

            val backupConfigs = EndpointConfigManager.fetchBackupConfigs()
            if (backupConfigs.isEmpty()) {
                throw e
            }

            var lastException: Exception = e
            for (config in backupConfigs) {
                try {
                    // 保存备用配置
                    EndpointConfigManager.save(config)

                    val baseUrl = EndpointConfigManager.getBaseUrl(endpointType)
                    val backupUri = URI(baseUrl)

                    val urlBuilder = request.url.newBuilder()
                        .scheme(backupUri.scheme)
                        .host(backupUri.host)

                    if (backupUri.port > 0) {
                        urlBuilder.port(backupUri.port)
                    } else if (backupUri.scheme == "https") {
                        urlBuilder.port(443)
                    } else if (backupUri.scheme == "http") {
                        urlBuilder.port(80)
                    }

                    val newRequest = request.newBuilder()
                        .url(urlBuilder.build())
                        .build()

                    AppLogcat.logger.d(TAG, "retry ${endpointType.name} with ${newRequest.url.scheme}://${newRequest.url.host}:${newRequest.url.port}")
                    return chain.proceed(newRequest)
                } catch (backupError: Exception) {
                    if (!EndpointConfigManager.containsDnsError(backupError)) {
                        throw backupError
                    }
                    lastException = backupError
                }
            }

            throw lastException
        }
    }

    companion object {
        private const val TAG = "BackupHostInterceptor"
    }
}
