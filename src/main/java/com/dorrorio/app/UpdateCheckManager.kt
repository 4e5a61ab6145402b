package com.dorrorio.app

import android.content.Context

/**
 * Manages app update checks by comparing current app version with the stored latest version
 */
class UpdateCheckManager private constructor(private val context: Context) {

    val prefs = context.getSharedPreferences("dorrorio_update_prefs", Context.MODE_PRIVATE)

    /**
     * Get the current app version from package manager
     */
    fun getAppVersion(): String {
        return try {
            // A null versionName or a failed lookup both yield "1.0.0".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }

    /**
     * Check if an update is available by comparing versions
     */
    fun isUpdateAvailable(): Boolean {
        val latestVersion = prefs.getString("latest_version", "") ?: ""
        // With no stored latest version, no update is reported.
        if (latestVersion.isEmpty()) return false

        val currentVersion = getAppVersion()

        // Compare versions part by part as numbers
        val currentParts = currentVersion.split(".").map { it.toIntOrNull() ?: 0 }
        // Non-numeric parts count as 0, so "1.2-beta" becomes [1, 0].
        val latestParts = latestVersion.split(".").map { it.toIntOrNull() ?: 0 }

        val maxLength = maxOf(currentParts.size, latestParts.size)

        // Shorter lists are padded with 0, so "1.2" equals "1.2.0". For example, current 1.2.9
        // against latest 1.10 compares 10 > 2 and returns true.
        for (i in 0 until maxLength) {
            val current = currentParts.getOrElse(i) { 0 }
            val latest = latestParts.getOrElse(i) { 0 }

            if (current != latest) {
                return latest > current
            }
        }

        // If all parts are equal, no update available
        return false
    }

    companion object {
        @Volatile
        private var instance: UpdateCheckManager? = null

        fun getInstance(context: Context): UpdateCheckManager {
            return instance ?: synchronized(this) {
                // Double-checked locking with @Volatile creates one instance; the application
                // context keeps no Activity alive.
                instance ?: UpdateCheckManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
