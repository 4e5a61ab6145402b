package com.dorrorio.app.network

import android.content.Context
import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * The app's shared OkHttp clients, built once and sharing one connection pool and dispatcher.
 *
 * - [okHttpClient]: IPTV servers and images; each response passes [interceptIptvResponse].
 * - [pinnedClient]: TMDB and the backend hosts, which are HTTPS-only (CleartextDomainManager); no
 *   certificate pins ship with this source, so TLS is checked as the platform does it.
 * - [wpBackendClient]: the WordPress backend; adds the request nonce and timestamp headers.
 */
object NetworkCore {
    private const val TAG = "NetworkCore"

    val pinnedClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    val okHttpClient: OkHttpClient by lazy {
        pinnedClient.newBuilder().addInterceptor(NetworkCoreInterceptor()).build()
    }

    val wpBackendClient: OkHttpClient by lazy {
        pinnedClient.newBuilder().addInterceptor(NonceInterceptor()).build()
    }

    /** Builds the clients at app start, so the first request does not pay for it. */
    fun initialize(context: Context) {
        okHttpClient
        wpBackendClient
        Log.d(TAG, "Clients ready for ${context.packageName}")
    }

    /**
     * Every IPTV response passes here. A host that answers successfully over plain http is
     * registered with CleartextDomainManager as a user-added IPTV domain (it refuses HTTPS-only hosts).
     */
    @JvmStatic
    fun interceptIptvResponse(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful && !chain.request().isHttps) CleartextDomainManager.registerDomain(chain.request().url.toString())
        return response
    }

    /** Cancels running calls and closes pooled connections (app exit or crash). */
    fun cleanup() {
        pinnedClient.dispatcher.cancelAll()
        pinnedClient.connectionPool.evictAll()
        Log.d(TAG, "Network calls cancelled and connections closed")
    }
}
