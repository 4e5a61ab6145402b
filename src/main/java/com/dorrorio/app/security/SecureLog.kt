package com.dorrorio.app.security

import android.util.Log

/**
 * Log calls of the security code. Once secure logging is on (the tamper response turns it on),
 * debug and info lines are no longer written, so a tampered build learns less from the log;
 * warnings and errors are still written.
 */
object SecureLog {

    @Volatile
    private var secureLogging = false

    fun setSecureLogging(enabled: Boolean) {
        secureLogging = enabled
    }

    fun d(tag: String, message: String) {
        if (!secureLogging) Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        if (!secureLogging) Log.i(tag, message)
    }

    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
