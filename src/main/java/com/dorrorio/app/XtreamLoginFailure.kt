package com.dorrorio.app

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Effect: A login attempt threw an exception (network / timeout / SSL / unknown).
 * Encapsulates: reset loading flag, map exception to error message, show it.
 */
class XtreamLoginFailure(private val activity: LoginActivity, private val exception: Exception) {
    fun execute() {
        activity.loading = false
        // The specific network types extend IOException, so moving that branch up would swallow
        // them. Other exceptions get their own message, or a fallback when it is null.
        val errorMsg = when (exception) {
            is UnknownHostException ->
                "Cannot connect to server. Check the URL and your internet connection."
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
