/*
 * Retry policy helpers for network work, kept as process-wide state in a singleton. isOnline reads
 * the platform ConnectivityManager, waitForNetwork polls it on a fixed interval until the network
 * returns or time runs out, and backoffDelay gives the pause before each numbered retry attempt.
 * Callers record each successful reconnect through reportReconnect, and stats reports that running
 * count. No call order is required.
 */
package com.dorrorio.app.selfhealing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import java.util.concurrent.atomic.AtomicLong

import kotlin.math.pow

import kotlinx.coroutines.delay

/**
 * Thin policy layer that decides when to retry network work.
 */

object NetworkSelfHealer {

    private const val TAG = "NetworkSelfHealer"
    private const val MAX_RETRY_ATTEMPTS  = 5
    private const val BASE_DELAY_MS       = 500L
    private const val MAX_DELAY_MS        = 15_000L

    /**
     * Only reportReconnect increments this and only stats reads it; it is never reset.
     */
    private val totalReconnects = AtomicLong(0)

    /**
     * Any exception from the system service is caught and reported as offline.
     */
    fun isOnline(context: Context): Boolean = runCatching {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        // On API 23 and above, the active network only needs the INTERNET capability; whether that
        // internet access was actually validated is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val n = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(n) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            @Suppress("DEPRECATION")
            cm.activeNetworkInfo?.isConnected == true
        }
    }.getOrDefault(false)

    /**
     * Compute retry delay with exponential back-off + jitter.
     * attempt: 1, 2, 3, ... -> 500ms, 1000ms, 2000ms, 4000ms, 8000ms, capped at 15000ms.
     */
    fun backoffDelay(attempt: Int): Long {
        // Attempts of zero or below act as 1, and attempts above 10 act as 10, which keeps the
        // power of two at 512 at most.
        val n = attempt.coerceIn(1, 10)
        val exp = BASE_DELAY_MS * (2.0.pow(n - 1)).toLong()
        // Jitter is a whole number from 0 to 249 ms, so attempt 3 gives 2000 to 2249 ms, while
        // attempt 6 gives 16000 ms or more before the cap and returns 15000.
        val jitter = (Math.random() * 250).toLong()
        return minOf(exp + jitter, MAX_DELAY_MS)
    }

    fun reportReconnect() { totalReconnects.incrementAndGet() }

    fun stats(): String = "reconnects=${totalReconnects.get()} maxRetries=$MAX_RETRY_ATTEMPTS"

    /**
     * Suspend until network is back, or timeoutMs passes. Returns true if back online.
     */
    suspend fun waitForNetwork(context: Context, timeoutMs: Long = 15_000): Boolean {
        val start = System.currentTimeMillis()
        // The network is checked before the first sleep, so a device that is already online
        // returns at once, and a timeout of zero or less returns false without any check; the
        // total wait can overrun by up to one 500 ms sleep.
        while (System.currentTimeMillis() - start < timeoutMs) {
            if (isOnline(context)) return true
            delay(500L)
        }
        return false
    }
}
