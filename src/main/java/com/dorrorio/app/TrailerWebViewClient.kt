/*
 * Logs trailer WebView page loads and errors, and decides which navigations the WebView may load
 * itself.
 */
package com.dorrorio.app

import android.os.Build
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

internal class TrailerWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Log.w("HomeActivity", "Trailer WebView page finished: $url")
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // WebResourceError.description needs API 23, so older devices log a fixed message, as do
        // errors without a description.
        val description = if (Build.VERSION.SDK_INT >= 23) error?.description?.toString() ?: "Unknown error" else "Unknown error"
        Log.e("HomeActivity", "WebView resource error: $description")
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        // A missing response logs the status code as null.
        Log.e("HomeActivity", "WebView HTTP error: ${errorResponse?.statusCode}")
    }

    // Keep navigation inside the WebView only for YouTube hosts
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Requests without a URL return false, so the WebView loads them.
        val url = request?.url?.toString() ?: return false
        return !(url.contains("youtube.com") || url.contains("youtube-nocookie.com"))
    }
}
