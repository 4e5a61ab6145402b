/*
 * Routes trailer page console output to logcat at warning level; returning true marks each message
 * as handled.
 */
package com.dorrorio.app

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

internal class TrailerWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Log.w("TrailerWebView", "Console: ${consoleMessage?.message()}")
        return true
    }
}
