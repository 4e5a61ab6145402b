/*
 * Locks down WebView settings and decides which embedded URLs may load. applyHardenedDefaults
 * turns off remote debugging, file and content access, zoom and geolocation, and enables
 * JavaScript only on request. isAllowedEmbedUrl accepts an https or about URL only when its host
 * is one of a fixed set of domains, or a subdomain of one.
 */
package com.dorrorio.app.security

import android.annotation.SuppressLint
import android.net.Uri
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import java.util.Locale

/**
 * Hardened WebView settings and an allow-list for embedded URLs.
 * Call [applyHardenedDefaults] before loading any URL.
 */
object WebViewHardener {

    @SuppressLint("SetJavaScriptEnabled")
    fun applyHardenedDefaults(webView: WebView, allowJavaScript: Boolean = false) {
        // setWebContentsDebuggingEnabled is static, so it applies to every WebView in the process,
        // not only this one.
        try { WebView.setWebContentsDebuggingEnabled(false) } catch (e: Throwable) { Log.w("Security", "Security check failed: non-critical", e) }
        webView.settings.apply {
            // JavaScript stays off unless the caller passes allowJavaScript = true.
            javaScriptEnabled = allowJavaScript
            allowContentAccess = false
            allowFileAccess = false
            // Each of these two deprecated setters has its own try, so a failure in one still
            // leaves the settings after it applied.
            try { allowFileAccessFromFileURLs = false } catch (e: Throwable) { Log.w("Security", "Security check failed: non-critical", e) }
            try { allowUniversalAccessFromFileURLs = false } catch (e: Throwable) { Log.w("Security", "Security check failed: non-critical", e) }
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setSupportZoom(false)
            displayZoomControls = false
            setGeolocationEnabled(false)
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    /**
     * Allow only HTTPS (or about:) URLs on known hosts (WordPress, YouTube, Google domains).
     */
    fun isAllowedEmbedUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        return try {
            val uri = Uri.parse(url)
            // Scheme and host are lowercased so the checks below ignore case, and a URL missing
            // either one is rejected. Hosts must match exactly or end with a dot plus the domain,
            // so m.youtube.com passes but notyoutube.com does not.
            val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: return false
            val host = uri.host?.lowercase(Locale.ROOT) ?: return false
            // Only allow https or about
            if (scheme != "https" && scheme != "about") return false
            // Host must be WordPress, YouTube, or Google asset hosts
            host == "youtube.com" || host.endsWith(".youtube.com") ||
            host == "youtu.be" || host.endsWith(".youtu.be") ||
            host == "youtube-nocookie.com" || host.endsWith(".youtube-nocookie.com") ||
            host == "ytimg.com" || host.endsWith(".ytimg.com") ||
            host == "googlevideo.com" || host.endsWith(".googlevideo.com") ||
            host == "google.com" || host.endsWith(".google.com") ||
            host == "gstatic.com" || host.endsWith(".gstatic.com") ||
            host == RuntimeConstants.WP_HOST || host.endsWith(".${RuntimeConstants.WP_HOST}")
        } catch (_: Throwable) {
            // Any parsing failure rejects the URL instead of allowing it.
            false
        }
    }
}
