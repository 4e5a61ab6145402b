/*
 * Finds the playlist item whose title matches a hero banner item and opens it. Nothing runs until
 * a server URL and credentials are saved. VOD streams are searched first, and series only when no
 * VOD matches; the first match in list order wins. UI calls and toasts switch to the main
 * dispatcher, and any exception shows a generic error toast.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.playHeroItem(item: HeroBannerItem) {
    try {
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = VodConfig.getUsername(this)
        val password = VodConfig.getPassword(this)
        
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            withContext(Dispatchers.Main) { showConfigMissingToast() }
            return
        }
        
        val itemTitle = item.title ?: "Unknown"
        
        // Try to find matching VOD stream
        val matchingVod = vodStreams.find { vod ->
            val streamTitle = vod.name?.replace(Regex("""\s*\(\d{4}\)\s*"""), "")?.trim() ?: ""
            // Only this first test ignores case; the other two are case-sensitive substring
            // checks. The emptiness guard is needed because every title contains "".
            streamTitle.equals(itemTitle, ignoreCase = true) || 
            (vod.name ?: "").contains(itemTitle) ||
            (streamTitle.isNotEmpty() && itemTitle.contains(streamTitle))
        }
        
        if (matchingVod != null) {
            withContext(Dispatchers.Main) {
                Log.d("HomeActivity", "Hero banner: Found matching VOD for '$itemTitle': ${matchingVod.name}")
                playVod(matchingVod)
            }
            return
        }
        
        // Try to find matching series
        val matchingSeries = seriesStreams.find { series ->
            val streamTitle = series.name?.replace(Regex("""\s*\(\d{4}\)\s*"""), "")?.trim() ?: ""
            streamTitle.equals(itemTitle, ignoreCase = true) || 
            (series.name ?: "").contains(itemTitle) ||
            (streamTitle.isNotEmpty() && itemTitle.contains(streamTitle))
        }
        
        if (matchingSeries != null) {
            withContext(Dispatchers.Main) {
                Log.d("HomeActivity", "Hero banner: Found matching series for '$itemTitle': ${matchingSeries.name}")
                showSeriesDetails(matchingSeries)
            }
            return
        }
        
        // Content not found in user's playlist
        withContext(Dispatchers.Main) {
            showToast("'$itemTitle' not found in your playlist")
        }
        
    } catch (e: Exception) {
        Log.e("HomeActivity", "Error finding content for hero item", e)
        withContext(Dispatchers.Main) {
            showToast("Error playing content")
        }
    }
}
