package com.dorrorio.app.security

import android.content.Context
import com.dorrorio.app.security.enterprise.EnterpriseSecurityManager

/**
 * Starts the enterprise security layer from a background task: the manager with no report
 * server, then this launch's record.
 */
object EnterpriseSecurityOrchestrator {

    fun initialize(context: Context) {
        EnterpriseSecurityManager.initialize(context, serverUrl = "")
        EnterpriseSecurityManager.recordAppLaunch()
    }
}
