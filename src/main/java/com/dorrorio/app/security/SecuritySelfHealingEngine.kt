/*
 * Runs three periodic background checks on an IO coroutine scope and builds a one-time text
 * summary of security flags. start launches one loop each for runtime tamper checks, license
 * status comparison and signature revalidation, and each loop sleeps for its interval before its
 * first check. An atomic flag stops repeated start calls from launching duplicate loops. stop
 * clears that flag and cancels the loops, which are children of the shared SupervisorJob, so the
 * scope stays usable and a later start can launch them again. getHealthReport reads SecurityState
 * directly and does not need the loops to be running.
 */
package com.dorrorio.app.security

import android.content.Context
import com.dorrorio.app.DorroRioLicenseManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ════════════════════════════════════════════════════════════
 * SECURITY SELF-HEALING ENGINE (SSHE)
 *
 * Monitors the security state continuously from a background
 * thread and automatically responds to potential attacks.
 *
 * Capabilities:
 * 1. Re-checks tamper flags every 60 seconds at runtime
 * 2. Verifies license integrity every 2 minutes
 * 3. Re-validates the app signature every 5 minutes
 * 4. Auto-triggers SecurityResponseManager on new tampering
 * 5. Builds a human-readable security health report
 * ════════════════════════════════════════════════════════════
 */
object SecuritySelfHealingEngine {

    private const val TAG = "SecurityHealing"

    /**
     * With a SupervisorJob, a failure in one loop does not cancel the other two, and stop cancels
     * only the children, never this job.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val isRunning = AtomicBoolean(false)

    private const val RUNTIME_CHECK_INTERVAL_MS   = 60_000L   // 1 minute
    private const val LICENSE_VERIFY_INTERVAL_MS  = 120_000L  // 2 minutes
    private const val SIGNATURE_CHECK_INTERVAL_MS = 300_000L  // 5 minutes


    // ────────────────────────────────────────────────────────────
    // Start: launch all background monitors
    // ────────────────────────────────────────────────────────────
    fun start(context: Context) {
        // getAndSet returns the old value, so only the first call after startup or after stop
        // continues; a second call while the loops are running returns at once.
        if (isRunning.getAndSet(true)) return

        SecureLog.i(TAG, "SecuritySelfHealingEngine started")

        // ── 1. Runtime security checks ─────────────────────────
        scope.launch {
            while (isActive) {
                try {
                    delay(RUNTIME_CHECK_INTERVAL_MS)
                    // This is true when the state was not tampered before this pass, so together
                    // with nowTampered, evaluate runs only on a clean-to-tampered change: false
                    // then true fires, but true then true does not.
                    val wasTampered = !SecurityState.isTampered()
                    SecurityManager.runRuntimeSecurityChecks(context)
                    val nowTampered = SecurityState.isTampered()

                    if (wasTampered && nowTampered) {
                        SecureLog.w(TAG, "RUNTIME: New tamper detected post-launch")
                        // evaluate runs on the main dispatcher, and this loop suspends until it
                        // returns before the next delay starts.
                        withContext(Dispatchers.Main) {
                            SecurityResponseManager.evaluate()
                        }
                    }
                } catch (e: Exception) {
                    // The CancellationException thrown by delay is also caught here, and the loop
                    // then ends because isActive is false.
                    SecureLog.e(TAG, "Runtime check error: ${e.message}")
                }
            }
        }

        // ── 2. License integrity ───────────────────────────────
        scope.launch {
            // If the manager cannot be obtained, only this loop ends and the other two keep
            // running.
            val mgr = try {
                DorroRioLicenseManager.getInstance(context)
            } catch (e: Exception) {
                SecureLog.e(TAG, "Could not get LicenseManager: ${e.message}")
                return@launch
            }

            while (isActive) {
                try {
                    delay(LICENSE_VERIFY_INTERVAL_MS)
                    // Compare the plaintext status with the one in SecureCredentialStorage
                    val spStatus     = mgr.getLicenseStatus()
                    val secureStatus = SecureCredentialStorage.getCredential("license_status_secure")

                    // If no secure value is stored, no comparison is made; only a stored value
                    // that differs from the plaintext status overwrites it.
                    if (secureStatus != null && spStatus != secureStatus) {
                        SecureLog.w(TAG, "LICENSE INTEGRITY: Plaintext/secure mismatch — possible tamper")
                        // Restore from secure storage
                        mgr.setLicenseStatus(secureStatus)
                    }
                } catch (e: Exception) {
                    SecureLog.e(TAG, "License verify error: ${e.message}")
                }
            }
        }

        // ── 3. Signature re-check ──────────────────────────────
        scope.launch {
            while (isActive) {
                try {
                    delay(SIGNATURE_CHECK_INTERVAL_MS)
                    // Unlike the runtime loop, a mismatch found here is only logged and does not
                    // call SecurityResponseManager.
                    SignatureValidator.autoConfigureAndValidate(context)
                    if (SecurityState.isSignatureTampered()) {
                        SecureLog.w(TAG, "SIGNATURE: Mismatch detected during runtime check")
                    }
                } catch (e: Exception) {
                    SecureLog.e(TAG, "Signature check error: ${e.message}")
                }
            }
        }
    }


    // ────────────────────────────────────────────────────────────
    // Stop: cancel all monitors
    // ────────────────────────────────────────────────────────────
    fun stop() {
        isRunning.set(false)
        try {
            // Cancellation is cooperative, so each loop stops at its next suspension point or
            // isActive check, and a pass already in progress may finish after stop returns.
            scope.coroutineContext[Job]?.children?.forEach { it.cancel() }
        } catch (e: Exception) {
            SecureLog.e(TAG, "Stop error: ${e.message}")
        }
        SecureLog.i(TAG, "SecuritySelfHealingEngine stopped")
    }


    // ────────────────────────────────────────────────────────────
    // getHealthReport: returns a human-readable security summary
    // ────────────────────────────────────────────────────────────
    fun getHealthReport(): String = buildString {
        try {
            appendLine("Security Health Report:")
            appendLine("  Tampered: ${SecurityState.isTampered()}")
            appendLine("  High Risk: ${SecurityState.isHighRiskDevice()}")
            appendLine("  Sig Tampered: ${SecurityState.isSignatureTampered()}")
            appendLine("  Frida: ${SecurityState.isFridaDetected()}")
            appendLine("  Debugger: ${SecurityState.isDebuggerConnected()}")
            appendLine("  Root: ${SecurityState.isRooted()}")
        } catch (e: Exception) {
            // If an exception occurs partway through, the lines already appended stay in the
            // report and this message follows them.
            append("Health report unavailable: ${e.message}")
        }
    }
}
