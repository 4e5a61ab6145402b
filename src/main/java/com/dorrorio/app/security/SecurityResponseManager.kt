/*
 * Reacts to the checks SecurityState exposes by running callbacks that callers register and, on
 * tampering, switching on secure logging in SecureLog; it also turns the same checks into a
 * warning text for the user. evaluate runs each check independently, so several responses can fire
 * in one pass, while getWarningMessage returns only the first match. Callbacks must be set before
 * evaluate runs for them to be called, and none is required.
 */
package com.dorrorio.app.security

import android.util.Log

object SecurityResponseManager {

    enum class Mode {
        SOFT,
        STRICT,
    }

    var mode: Mode = Mode.SOFT
    private var onTamperDetected: (() -> Unit)? = null
    private var onHighRiskDevice: (() -> Unit)? = null

    fun evaluate() {
        try {
            if (SecurityState.isTampered()) {
                SecureLog.w(TAG, "Tamper detected — activating soft response")
                triggerSoftTamperResponse()
            }
            if (SecurityState.isHighRiskDevice()) {
                SecureLog.w(TAG, "High-risk device — activating soft response")
                triggerSoftHighRiskResponse()
            }
            // A device that is both tampered and signature-mismatched runs the tamper callback
            // twice in one evaluate call.
            if (SecurityState.isSignatureTampered()) {
                SecureLog.w(TAG, "Signature mismatch — activating soft response")
                triggerSoftTamperResponse()
            }
        } catch (e: Exception) {
            SecureLog.e(TAG, "SecurityResponse evaluation error: ${e.message}")
        }
    }

    fun getWarningMessage(): String? {
        return try {
            when {
                // The order sets priority: a signature mismatch wins over the isTampered message,
                // which wins over the high-risk one.
                SecurityState.isSignatureTampered() ->
                    "Security warning: This app may have been modified."
                SecurityState.isTampered() ->
                    "Security warning: This device has debugging tools active."
                SecurityState.isHighRiskDevice() ->
                    "Security warning: This device is rooted or modified."
                else -> null
            }
        } catch (_: Exception) {
            null
        }
    }

    fun getOnHighRiskDevice(): (() -> Unit)? = onHighRiskDevice

    fun getOnTamperDetected(): (() -> Unit)? = onTamperDetected

    /**
     * Passing null removes the callback, and the trigger methods then skip the call.
     */
    fun setOnHighRiskDevice(callback: (() -> Unit)?) {
        onHighRiskDevice = callback
    }

    fun setOnTamperDetected(callback: (() -> Unit)?) {
        onTamperDetected = callback
    }

    private fun triggerSoftHighRiskResponse() {
        try {
            onHighRiskDevice?.invoke()
        } catch (e: Throwable) {
            Log.w("Security", "Security check failed: non-critical", e)
        }
    }

    /**
     * Each step has its own catch, so a throwing callback still lets secure logging be switched
     * on.
     */
    private fun triggerSoftTamperResponse() {
        try {
            onTamperDetected?.invoke()
        } catch (e: Throwable) {
            Log.w("Security", "Security check failed: non-critical", e)
        }
        try {
            SecureLog.setSecureLogging(true)
        } catch (e: Throwable) {
            Log.w("Security", "Security check failed: non-critical", e)
        }
    }

    private const val TAG = "SecurityResponse"
}
