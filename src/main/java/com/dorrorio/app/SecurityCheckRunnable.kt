/*
 * Runnable that performs one of two security tasks by id: 0 runs the SecurityManager checks and
 * then evaluates the response, and any other id initializes EnterpriseSecurityOrchestrator.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.security.EnterpriseSecurityOrchestrator
import com.dorrorio.app.security.SecurityManager
import com.dorrorio.app.security.SecurityResponseManager

class SecurityCheckRunnable(
    private val application: DorroRioApplication,
    private val id: Int
) : Runnable {

    override fun run() {
        when (id) {
            0 -> {
                // Evaluation runs only after the checks return; any Throwable from either call is
                // logged and dropped, so it does not propagate out of run.
                try {
                    SecurityManager.runSecurityChecks(application)
                    SecurityResponseManager.evaluate()
                } catch (t: Throwable) {
                    Log.e("DorroRioApplication", "Async security checks failed (non-fatal): ${t.message}")
                }
            }
            else -> {
                try {
                    EnterpriseSecurityOrchestrator.initialize(application)
                } catch (t: Throwable) {
                    Log.e("DorroRioApplication", "EnterpriseSecurityOrchestrator async init failed (non-fatal): ${t.message}")
                }
            }
        }
    }
}
