package com.dorrorio.app.network

import android.util.Log
import com.dorrorio.app.security.RuntimeConstants
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

/**
 * CleartextDomainManager — cleartext domain allowlist for IPTV.
 *
 *  - TMDB / TMDB Image domains → HTTPS ONLY (no cleartext)
 *  - The WordPress backend host → HTTPS ONLY
 *  - YouTube/Thumbnail and Google domains → HTTPS ONLY
 *  - Other valid domains from user-added IPTV playlists → registered for cleartext
 *  - Registered domains expire after 24 hours
 */
object CleartextDomainManager {

    // Registered IPTV hosts (user-added playlists) with timestamps
    // Key: host → Value: last registered timestamp (millis)
    private val registeredDomains = ConcurrentHashMap<String, Long>()

    // Domains that MUST use HTTPS only — never registered for cleartext.
    private val httpsOnlyDomains = setOf(
        RuntimeConstants.TMDB_API_HOST,      RuntimeConstants.TMDB_IMAGE_HOST,
        "themoviedb.org",
        "youtube.com",                        "youtu.be",
        "img.youtube.com",                    "i.ytimg.com",
        RuntimeConstants.WP_HOST,                        "googleapis.com",
        "google.com"
    )

    /**
     * Check if a domain (or one of its parent domains) should be HTTPS-only (never cleartext).
     */
    fun isHttpsOnlyDomain(domain: String): Boolean {
        val lower = domain.lowercase()
        return httpsOnlyDomains.any { it == lower || lower.endsWith(".$it") }
    }

    /**
     * Add the URL's host to the cleartext allowlist when user adds a playlist.
     *
     * @param url Full URL of the IPTV playlist
     */
    fun registerDomain(url: String) {
        try {
            // A URL without a parsable host is ignored; syntax errors are caught below.
            val host = URI(url.trim()).host?.lowercase() ?: return

            // Don't register HTTPS-only domains
            if (isHttpsOnlyDomain(host)) {
                Log.d("CleartextDomainMgr", "Rejected cleartext registration for HTTPS-only domain: $host")
                return
            }

            // Validate domain format (basic DNS-like check)
            if (host.isBlank() || host.length > 253 || !host.matches(
                    Regex("^[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(\\.[a-zA-Z0-9]([a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*\$")
                )) {
                Log.w("CleartextDomainMgr", "Rejected invalid domain format: $host")
                return
            }

            // Registering again refreshes the timestamp and restarts the 24 hour window.
            registeredDomains[host] = System.currentTimeMillis()
            Log.d("CleartextDomainMgr", "Registered IPTV domain for cleartext: $host")
        } catch (e: Exception) {
            Log.w("CleartextDomainMgr", "Failed to register IPTV domain: ${e.message}")
        }
    }

}
