package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.network.TrustLevelManager

/**
 * Logs which path the routed stream URL takes and returns it; null means the direct IPTV URL is used.
 */
internal fun routedStreamUrl(result: String?): String? {
    // The trust level is read only for a non-null URL. If that read or the logging throws, null is
    // returned.
    return try { val path = if (result != null) "✅ Using PRIMARY path URL (trust_level=${TrustLevelManager.level.get()})" else "🔄 Using FALLBACK path: direct IPTV URL"; Log.d("XtreamApiClient", "[ROUTED_STREAM] $path"); result } catch (e: Exception) { Log.w("XtreamApiClient", "[ROUTED_STREAM] Routing failed, using direct IPTV URL: ${e.message}"); null }
}
