/*
 * Handles a VOD login that threw an exception: execute clears loadingVodApi, maps the exception
 * type to readable text and shows it as an error.
 */
package com.dorrorio.app

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Effect: A VOD login attempt threw an exception.
 * Encapsulates: reset loading flag, map exception to error message, show it.
 */
class VodApiLoginFailure(private val activity: LoginActivity, private val exception: Exception) {
    fun execute() {
        activity.loadingVodApi = false
        // The three specific cases come before IOException because each of those exception types
        // is a subclass of it; placed after it, they would fall into the generic network message.
        val errorMsg = when (exception) {
            is UnknownHostException ->
                "Cannot connect to VOD server. Check the URL and your internet connection."
            is SocketTimeoutException ->
                "Connection timed out. Please try again."
            is SSLException ->
                "SSL error. Try using http:// instead of https://."
            is IOException ->
                "Network error: ${exception.message ?: "Please check your connection."}"
            else ->
                "Login failed: ${exception.message ?: "Unknown error. Please try again."}"
        }
        activity.showMessage(errorMsg, true)
    }
}
