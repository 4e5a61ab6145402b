/*
 * Provides a lazily built OkHttpClient with a 20-second connect timeout, 30-second read and write
 * timeouts, and a NetworkRetryInterceptor, derived from NetworkCore's shared client when possible.
 */
package com.dorrorio.app

import com.dorrorio.app.network.NetworkCore
import com.dorrorio.app.network.NetworkRetryInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * lazy builds the client once, on first access. If deriving it from NetworkCore.okHttpClient
 * throws, a standalone client with the same timeouts and interceptor is built instead.
 */
internal val client: OkHttpClient by
        lazy {
            try {
                // Prefer the shared OkHttpClient from NetworkCore
                NetworkCore.okHttpClient
                    .newBuilder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(NetworkRetryInterceptor(3, 1000, 8000))
                    .build()
            } catch (_: Exception) {
                // Fallback: standalone builder if NetworkCore fails
                OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(NetworkRetryInterceptor(3, 1000, 8000))
                    .build()
            }
        }
