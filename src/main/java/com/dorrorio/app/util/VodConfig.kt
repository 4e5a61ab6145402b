package com.dorrorio.app.util

import android.content.Context

object VodConfig {

    /** Returns the dedicated VOD API server URL, falling back to the main server URL. */
    fun getServerUrl(context: Context): String {
        val prefs = context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
        // A blank or whitespace-only VOD URL counts as unset, so the main server URL is used. The
        // main URL is returned untrimmed.
        return prefs.getString("vod_api_url", "")?.trim()?.ifEmpty { null }
            ?: prefs.getString("server_url", "") ?: ""
    }

    /** True only when a dedicated VOD URL has been explicitly set in settings. */
    fun hasVodUrl(context: Context): Boolean {
        val prefs = context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
        return (prefs.getString("vod_api_url", "") ?: "").trim().isNotEmpty()
    }

    /**
     * Returns the username to use for VOD requests.
     * If a dedicated VOD URL is set and has its own username, uses that; otherwise falls back.
     */
    fun getUsername(context: Context): String {
        val prefs = context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
        // VOD credentials are read only when a VOD URL is set. A VOD username alone is otherwise
        // ignored.
        if (hasVodUrl(context)) {
            val vodUser = (prefs.getString("vod_api_username", "") ?: "").trim()
            if (vodUser.isNotEmpty()) return vodUser
        }
        // Username and password fall back independently, so a VOD username may be paired with the
        // main password.
        return prefs.getString("username", "") ?: ""
    }

    /**
     * Returns the password to use for VOD requests.
     * If a dedicated VOD URL is set and has its own password, uses that; otherwise falls back.
     */
    fun getPassword(context: Context): String {
        val prefs = context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
        if (hasVodUrl(context)) {
            val vodPass = (prefs.getString("vod_api_password", "") ?: "").trim()
            if (vodPass.isNotEmpty()) return vodPass
        }
        return prefs.getString("password", "") ?: ""
    }
}
