/*
 * Checks whether the installed package is signed with one pinned certificate. getAppSignatureHash
 * reads the first signer through PackageManager and hex-encodes its SHA-256 digest, and validate
 * compares that string with the release hash. Debug builds skip the comparison and pass; they are
 * detected by reading BuildConfig.DEBUG through reflection, or by the debuggable flag if that
 * fails. validate either kills the process on a missing hash or a mismatch, or returns false when
 * enforceTermination is off. autoConfigureAndValidate uses the non-killing form, stores the
 * outcome in SecurityState and records a SIGNATURE_MISMATCH telemetry event.
 */
package com.dorrorio.app.security

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Log
import java.security.MessageDigest

object SignatureValidator {

    private const val TAG = "SignatureValidator"

    // Debug build certificate SHA-256
    private const val DEBUG_CERT_HASH = "65BAD21B6CC3A34BC656D7178169E1A17A8986F70536972B6D7F13481B139C9C"

    // Release build certificate SHA-256
    private const val RELEASE_CERT_HASH = "AE9700B966C0CBF174FD486C49C739D71C2BEF646D938E91492C17CC8A49C05C"

    /**
     * Get the app's signature hash via PackageManager (SHA-256).
     */
    private fun getAppSignatureHash(context: Context): String? {
        return try {
            // API 28 (P) added GET_SIGNING_CERTIFICATES and signingInfo, while older releases only
            // fill the deprecated signatures array, so the flag here and the read below must take
            // the same branch.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                @Suppress("DEPRECATION")
                PackageManager.GET_SIGNATURES
            }
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, flags)

            val signatures: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures
            }

            // A null signingInfo, a null array or an empty array all end here and make the caller
            // treat the signature as unreadable.
            if (signatures.isNullOrEmpty()) return null

            val md = MessageDigest.getInstance("SHA-256")
            // Only the first signer is hashed, and each digest byte becomes two uppercase hex
            // digits (0x0A gives "0A"), so the 32-byte digest yields the 64-character form used by
            // the pinned constants.
            val hash = md.digest(signatures[0].toByteArray())
            hash.joinToString("") { "%02X".format(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting signature: ${e.message}")
            null
        }
    }

    /**
     * Validates the signature without terminating, records the result in SecurityState
     * and logs a telemetry event on mismatch.
     */
    fun autoConfigureAndValidate(context: Context): Boolean {
        return try {
            // Passing false means a mismatch returns false instead of killing the process, so the
            // result can be stored and reported below.
            val isValid = validate(context, enforceTermination = false)
            SecurityState.updateSignatureTampered(!isValid)
            if (!isValid) {
                try { SecurityTelemetry.record(SecurityTelemetry.Event.SIGNATURE_MISMATCH, "pinned_hash_mismatch") }
                catch (e: Throwable) { Log.w("Security", "Security check failed: non-critical", e) }
            }
            isValid
        } catch (e: Exception) {
            Log.e(TAG, "Signature validation error: ${e.message}")
            true
        }
    }

    fun validate(context: Context): Boolean {
        return validate(context, enforceTermination = true)
    }

    /**
     * Validate APK signature — SHA-256 via PackageManager.
     * Kills the app on failure when [enforceTermination] is set; otherwise only logs.
     */
    fun validate(context: Context, enforceTermination: Boolean): Boolean {
        return try {
            // Debug builds return true before any hashing, so nothing is checked or terminated for
            // them.
            if (isDebugBuild(context)) {
                Log.d(TAG, "✅ Debug build detected - signature validation SKIPPED")
                return true
            }

            Log.d(TAG, "🔒 Validating APK signature...")
            val currentHash = getAppSignatureHash(context)

            // Null covers missing package info, an empty signer list, or any exception caught
            // inside getAppSignatureHash.
            if (currentHash == null) {
                Log.e(TAG, "❌ CRITICAL: Unable to retrieve app signature!")
                if (enforceTermination) {
                    terminateApp("Unable to retrieve signature")
                }
                return false
            }

            Log.d(TAG, "📱 Current signature hash: $currentHash")

            if (isValidSignature(currentHash)) {
                Log.d(TAG, "✅ APK signature validation PASSED")
                true
            } else {
                Log.e(TAG, "🚨 SECURITY ALERT: APK signature MISMATCH!")
                Log.e(TAG, "🚨 This APK may have been tampered with or re-signed!")
                Log.e(TAG, "🚨 Expected: $RELEASE_CERT_HASH")
                Log.e(TAG, "🚨 Got: $currentHash")
                if (enforceTermination) {
                    terminateApp("Signature mismatch detected")
                }
                false
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Signature validation error: ${e.message}")
            // A debug build is never terminated on an error, even when termination is requested.
            if (enforceTermination && !isDebugBuild(context)) {
                terminateApp("Signature validation error")
                return false
            }
            true
        }
    }

    private fun isDebugBuild(context: Context): Boolean {
        return try {
            // The BuildConfig class is looked up under the runtime package name; if that class or
            // its DEBUG field cannot be found, the catch uses the manifest's debuggable flag
            // instead.
            val buildConfigClass = Class.forName(context.packageName + ".BuildConfig")
            val debugField = buildConfigClass.getField("DEBUG")
            debugField.getBoolean(null)
        } catch (e: Exception) {
            (context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }
    }

    private fun isValidSignature(currentHash: String): Boolean {
        // The comparison ignores case, so a lowercase hex string with the same digits also
        // matches.
        return currentHash.equals(RELEASE_CERT_HASH, ignoreCase = true)
    }

    /**
     * This is reached only when enforceTermination is true. It logs the reason, then calls both
     * killProcess on its own pid and System.exit with status 10.
     */
    private fun terminateApp(reason: String) {
        Log.e(TAG, "💀 TERMINATING APP: $reason")
        Log.e(TAG, "💀 This APK has been tampered with or is not authorized!")
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(10)
    }

    /**
     * Returns the same hash that validate compares, or null when it cannot be read; it does not
     * apply the debug-build skip.
     */
    fun getCurrentSignatureHash(context: Context): String? {
        return getAppSignatureHash(context)
    }
}
