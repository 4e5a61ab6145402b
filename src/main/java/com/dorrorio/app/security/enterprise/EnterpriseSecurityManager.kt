package com.dorrorio.app.security.enterprise

import android.content.Context
import android.util.Log
import com.dorrorio.app.security.StreamUrlProtector
import com.dorrorio.app.util.DeviceIdentifier

/**
 * Enterprise security at app start. A blank server URL means no report server: results stay on
 * the device (SecurityState and SecurityTelemetry).
 */
object EnterpriseSecurityManager {

    private const val TAG = "EnterpriseSecurity"

    @Volatile
    private var appContext: Context? = null

    fun initialize(context: Context, serverUrl: String) {
        appContext = context.applicationContext
        Log.d(TAG, "Initialized, report server: ${if (serverUrl.isBlank()) "none" else StreamUrlProtector.hostOnly(serverUrl)}")
    }

    /**
     * Records this launch's device identity: a device ID that changed since the last launch raises
     * the risk level (DeviceIdentifier.checkAndDetectIdChange). Does nothing before [initialize].
     */
    fun recordAppLaunch() {
        val context = appContext ?: return
        DeviceIdentifier.checkAndDetectIdChange(context)
    }
}
