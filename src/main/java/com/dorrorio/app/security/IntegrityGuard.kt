package com.dorrorio.app.security

/**
 * A third copy of the licence status, held only in memory: DorroRioLicenseManager writes it with
 * each status it sets, and each licence check compares the status it read against it. A status
 * that differs was changed behind the licence manager's back; that is logged and recorded as a
 * tamper attempt. Before the first status is set in this process there is nothing to compare.
 */
object IntegrityGuard {

    private const val TAG = "IntegrityGuard"

    @Volatile
    private var shadow: String? = null

    fun setShadow(status: String) {
        shadow = status
    }

    fun verifyIntegrity(status: String): Boolean {
        val expected = shadow ?: return true
        if (expected == status) return true
        SecureLog.w(TAG, "Licence status differs from its shadow copy")
        SecurityTelemetry.record(SecurityTelemetry.Event.TAMPER_ATTEMPT, "license_shadow_mismatch")
        return false
    }
}
