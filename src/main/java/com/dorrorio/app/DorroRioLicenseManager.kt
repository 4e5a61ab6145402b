/*
 * Keeps the app's license type and status in private SharedPreferences and, when available, in
 * SecureCredentialStorage, and answers whether the lifetime license is active and which features
 * are unlocked. Reads prefer the secure copy and fall back to the plain preference, which defaults
 * to "free". setLicenseStatus writes, in this order, the plain value, the secure copy, an HMAC of
 * the plain value and an IntegrityGuard shadow. getLicenseStatus recomputes that HMAC and rejects
 * a plain status that no longer matches it. One shared instance, built on the application context,
 * is handed out by getInstance.
 */
package com.dorrorio.app

import android.content.Context
import android.content.SharedPreferences
import com.dorrorio.app.security.RuntimeConstants
import com.dorrorio.app.security.SecureCredentialStorage
import com.dorrorio.app.security.SecureLog
import com.dorrorio.app.util.DeviceIdentifier

/**
 * Manages DorroRio license state based on the Lifetime Purchase model.
 */
class DorroRioLicenseManager private constructor(context: Context) {

    // Store application context to avoid holding a reference to an Activity (memory leak)
    val appContext: Context = context
    /**
     * Every plain value lives in the "dorrorio_license" file, which is private to this app.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("dorrorio_license", Context.MODE_PRIVATE)

    init {
        // A failed init is only logged and the object is still built; each reading method catches
        // its own exceptions and falls back to the preferences.
        try { SecureCredentialStorage.init(context) } catch (e: Exception) { SecureLog.w("DorroRioLicense", "SecureCredentialStorage init failed: ${e.message}") }
    }

    // ── Tamper detection ──────

    /**
     * Compute an HMAC over the license status string using a key derived from the
     * device's persistent identity. Used to detect SharedPreferences tampering.
     */
    private fun computeStatusHash(status: String): String {
        return try {
            // The key is the persistent device id with a fixed suffix appended, so a hash written
            // under one device id does not verify under another.
            val deviceKey = DeviceIdentifier.getPersistentDeviceId(appContext) + "dorrorio_lic_v1"
            val mac = javax.crypto.Mac.getInstance(RuntimeConstants.HMAC_SHA256)
            mac.init(javax.crypto.spec.SecretKeySpec(deviceKey.toByteArray(), RuntimeConstants.HMAC_SHA256))
            val bytes = mac.doFinal(status.toByteArray())
            // Each byte becomes two lowercase hex digits, so n bytes give 2n characters; any
            // exception yields an empty string instead.
            bytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) { SecureLog.w("DorroRioLicense", "computeStatusHash error: ${e.message}"); "" }
    }

    fun getLicenseType(): String {
        return try {
            // The secure copy wins; the plain "license_type" value, defaulting to "free", is used
            // when the secure copy is absent or reading it throws.
            SecureCredentialStorage.getCredential("license_type_secure")
                ?: prefs.getString("license_type", "free") ?: "free"
        } catch (e: Exception) { prefs.getString("license_type", "free") ?: "free" }
    }

    fun getLicenseStatus(): String {
        return try {
            val sec = SecureCredentialStorage.getCredential("license_status_secure")
            val status = prefs.getString("license_status", "free") ?: "free"
            val storedHash = prefs.getString("license_status_hash", "") ?: ""
            // The check runs only when a secure copy exists and a hash was stored; for example, a
            // plain status "activated" next to a hash written for "free" fails the comparison, so
            // the result is "free".
            if (sec != null && storedHash.isNotEmpty() && storedHash != computeStatusHash(status)) {
                SecureLog.w("DorroRioLicense", "License plaintext tampered — reverting to free")
                return "free"
            }
            // Otherwise the secure value is returned even when the plain value differs from it.
            sec ?: status
        } catch (e: Exception) {
            SecureLog.w("DorroRioLicense", "getStatus error: ${e.message}")
            prefs.getString("license_status", "free") ?: "free"
        }
    }

    val isLifetimeActivated: Boolean
        get() {
            // IntegrityGuard cross-layer check
            try {
                // The return value is discarded and any Throwable is only logged, so this call
                // never changes the result below.
                com.dorrorio.app.security.IntegrityGuard.verifyIntegrity(getLicenseStatus())
            } catch (e: Throwable) {
                android.util.Log.e("App", "Operation failed", e)
            }
            // The type must be "lifetime" and the status "activated"; the status is read a second
            // time here.
            return getLicenseType() == "lifetime" && getLicenseStatus() == "activated"
        }

    fun hasFeature(feature: String): Boolean {
        // An activated lifetime license unlocks every feature name, including names that appear
        // nowhere else.
        if (isLifetimeActivated) return true
        
        // Base features are always unlocked for free users
        val baseFeatures = setOf(
            "live_tv", "epg", "tmdb_artwork", "tmdb_backdrops", "search", "favorites", "three_login"
        )
        if (feature in baseFeatures) return true

        // The stored text is read as a JSON object of feature flags; a missing value, a missing
        // key or unparsable text all count as locked.
        val json = prefs.getString("features_json", null) ?: return false
        return try {
            val obj = org.json.JSONObject(json)
            obj.optBoolean(feature, false)
        } catch (e: Exception) { SecureLog.w("DorroRioLicense", "Error parsing features: ${e.message}"); false }
    }

    fun setLicenseStatus(status: String) {
        try {
            // The hash is computed from the same status just written as plain text, so it matches
            // what getLicenseStatus reads; if a later step throws, the catch rewrites only the
            // plain value and leaves the hash and secure copy as they were.
            prefs.edit().putString("license_status", status).apply()
            SecureCredentialStorage.storeCredential("license_status_secure", status)
            prefs.edit().putString("license_status_hash", computeStatusHash(status)).apply()
            // Write to IntegrityGuard shadow
            com.dorrorio.app.security.IntegrityGuard.setShadow(status)
        } catch (e: Exception) {
            android.util.Log.e("DorroRioLicense","setLicenseStatus error: ${e.message}")
            prefs.edit().putString("license_status", status).apply()
        }
        SecureLog.w("DorroRioLicense", "License status updated: $status")
    }

    companion object {
        @Volatile
        private var instance: DorroRioLicenseManager? = null

        fun getInstance(context: Context): DorroRioLicenseManager =
            instance ?: synchronized(this) {
                instance ?: DorroRioLicenseManager(context.applicationContext).also { instance = it }
            }
    }

}
