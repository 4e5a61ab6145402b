/*
 * Frees image memory held by Glide under memory pressure, clearing it fully when the caller
 * reports severe pressure and only trimming it otherwise.
 */
package com.dorrorio.app.util

import android.content.Context
import android.util.Log

import com.bumptech.glide.Glide

import kotlin.jvm.JvmStatic

/**
 * Centralized Glide configuration for memory management
 */
object GlideConfig {

    private const val TAG = "GlideConfig"

    /**
     * Handle memory pressure: clear everything when severe, otherwise trim
     */
    @JvmStatic
    fun clearMemoryCache(context: Context, severe: Boolean) {
        try {
            if (severe) {
                Glide.get(context).clearMemory()
                Log.i(TAG, "Cleared all Glide memory cache (severe pressure)")
            } else {
                Glide.get(context).trimMemory(60)
                Log.i(TAG, "Trimmed Glide memory cache (moderate pressure)")
            }
        } catch (e: Exception) {
            // Any exception from Glide.get or the cache calls is logged and swallowed, so callers
            // never see a failure.
            Log.e(TAG, "Failed to clear Glide cache: ${e.message}")
        }
    }
}
