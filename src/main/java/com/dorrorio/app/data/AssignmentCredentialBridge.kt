/*
 * Derives a single set of login settings from every stored playlist assignment and writes it into
 * the "DorroRioPrefs" shared preferences. It also mirrors the resulting username and password into
 * SecureCredentialStorage. The database is read once, and separate candidates are picked for live
 * Xtream, VOD, M3U URL and M3U file. Those candidates then fill the server, VOD, M3U, login type
 * and hidden-flag keys in one editor commit. With no assignments, every key is removed instead.
 * All errors are logged and swallowed, so callers never see a failure and may find the preferences
 * unchanged.
 */
package com.dorrorio.app.data

import android.content.Context
import android.util.Log
import com.dorrorio.app.security.SecureCredentialStorage
import com.dorrorio.app.security.SecureLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the playlist assignments from the database into the "DorroRioPrefs" keys that login code
 * reads. Where several assignments share a source type, the one with the lowest assignmentId wins.
 */
object AssignmentCredentialBridge {

    /**
     * Runs on Dispatchers.IO because it does the database read and a blocking commit. It suspends
     * until the preferences have been written or the attempt has failed.
     */
    suspend fun syncToSharedPreferences(context: Context) {
        withContext(Dispatchers.IO) {
            try {
                val db = AppDatabase.getInstance(context)
                val assignments = db.playlistAssignmentDao().getAll()

                // An empty table removes every managed key, including login_type, so no
                // credentials from an earlier sync stay behind.
                if (assignments.isEmpty()) {
                    Log.d("CredBridge", "No assignments — clearing SharedPreferences credentials")
                    clearCredentialPrefs(context)
                    return@withContext
                }

                val prefs = context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
                val editor = prefs.edit()

                // Only Xtream rows that report live channels count as the live source. An Xtream
                // row with totalLive 0 can still be used for authentication or VOD further down.
                val xtreamLive = assignments
                    .filter { it.sourceType == "xtream" && it.totalLive > 0 }
                    .minByOrNull { it.assignmentId }

                val vodApiAssignment = assignments
                    .filter { it.sourceType == "vod_api" }
                    .minByOrNull { it.assignmentId }

                // Any Xtream row with a separate VOD host qualifies here, whatever its live count.
                val xtreamVodOnly = assignments
                    .filter { it.sourceType == "xtream" && it.xtreamVodHost.isNotEmpty() }
                    .minByOrNull { it.assignmentId }

                // VOD source priority: dedicated VOD API, then xtream with VOD host, then VOD/series-only xtream
                val anyXtreamForVod = vodApiAssignment 
                    ?: xtreamVodOnly 
                    ?: assignments
                        .filter { it.sourceType == "xtream" && it.totalLive == 0 && (it.totalVod > 0 || it.totalSeries > 0) }
                        .minByOrNull { it.assignmentId }

                val anyM3uUrl = assignments
                    .filter { it.sourceType == "m3u_url" && it.m3uUrl.isNotEmpty() }
                    .minByOrNull { it.assignmentId }

                val anyM3uFile = assignments
                    .filter { it.sourceType == "m3u_upload" && it.m3uFileContent.isNotEmpty() }
                    .minByOrNull { it.assignmentId }

                // M3U sources take precedence over Xtream. For example, an Xtream row with id 3
                // and totalLive 10 plus an m3u_url row with id 5 gives "m3u_url", yet server_url
                // is still written from row 3.
                val loginType = when {
                    anyM3uFile != null -> "m3u_file"
                    anyM3uUrl != null -> "m3u_url"
                    xtreamLive != null -> "xtream"
                    vodApiAssignment != null -> "vod_api"
                    else -> "xtream"
                }

                // Falls back to the lowest-id Xtream row even when it has no live channels. A host
                // is still required before anything is written.
                val authSource = xtreamLive
                    ?: assignments.filter { it.sourceType == "xtream" }.minByOrNull { it.assignmentId }
                if (authSource != null && authSource.xtreamHost.isNotEmpty()) {
                    editor.putString("server_url", authSource.xtreamHost)
                    editor.putString("username", authSource.xtreamUsername)
                    editor.putString("password", authSource.xtreamPassword)
                } else if (anyXtreamForVod != null && anyXtreamForVod.xtreamHost.isNotEmpty() && xtreamLive == null) {
                    editor.putString("server_url", anyXtreamForVod.xtreamHost)
                    editor.putString("username", anyXtreamForVod.xtreamUsername)
                    editor.putString("password", anyXtreamForVod.xtreamPassword)
                }

                if (anyXtreamForVod != null) {
                    // For any source type, a non-empty VOD host is preferred and the main host is
                    // the fallback. Username and password fall back the same way, field by field.
                    val vodHost = if (anyXtreamForVod.sourceType == "vod_api" && anyXtreamForVod.xtreamVodHost.isNotEmpty()) {
                        anyXtreamForVod.xtreamVodHost
                    } else if (anyXtreamForVod.sourceType == "vod_api" && anyXtreamForVod.xtreamHost.isNotEmpty()) {
                        anyXtreamForVod.xtreamHost
                    } else if (anyXtreamForVod.xtreamVodHost.isNotEmpty()) {
                        anyXtreamForVod.xtreamVodHost
                    } else {
                        anyXtreamForVod.xtreamHost
                    }
                    val vodUsername = if (anyXtreamForVod.xtreamVodUsername.isNotEmpty()) {
                        anyXtreamForVod.xtreamVodUsername
                    } else {
                        anyXtreamForVod.xtreamUsername
                    }
                    val vodPassword = if (anyXtreamForVod.xtreamVodPassword.isNotEmpty()) {
                        anyXtreamForVod.xtreamVodPassword
                    } else {
                        anyXtreamForVod.xtreamPassword
                    }
                    // An empty resolved host writes nothing, so VOD keys from a previous sync are
                    // kept in that case.
                    if (vodHost.isNotEmpty()) {
                        editor.putString("vod_api_url", vodHost)
                        editor.putString("vod_api_username", vodUsername)
                        editor.putString("vod_api_password", vodPassword)
                    }
                } else {
                    // With no VOD candidate at all, the VOD keys are removed.
                    editor.remove("vod_api_url")
                    editor.remove("vod_api_username")
                    editor.remove("vod_api_password")
                }

                if (anyM3uUrl != null) {
                    editor.putString("m3u_url", anyM3uUrl.m3uUrl)
                } else {
                    editor.remove("m3u_url")
                }

                if (anyM3uFile != null) {
                    editor.putString("m3u_file_content", anyM3uFile.m3uFileContent)
                } else {
                    editor.remove("m3u_file_content")
                }

                editor.putString("login_type", loginType)

                // One hidden assignment is enough to set the flag for the whole login.
                val anyHidden = assignments.any { it.hideFromUser }
                editor.putBoolean("hide_from_user", anyHidden)

                // commit writes synchronously, so the values read back just below are the ones now
                // persisted.
                editor.commit()

                // A separate try block keeps a secure-storage failure from reaching the outer
                // catch, and the committed preferences stay as written.
                try {
                    // Reads back from preferences, so the mirrored pair is whatever username and
                    // password the preferences now hold, not only values written in this call.
                    val savedUsername = prefs.getString("username", "") ?: ""
                    val savedPassword = prefs.getString("password", "") ?: ""
                    if (savedUsername.isNotEmpty()) {
                        SecureCredentialStorage.init(context)
                        SecureCredentialStorage.storeCredential("xtream_username_secure", savedUsername)
                        SecureCredentialStorage.storeCredential("xtream_password_secure", savedPassword)
                    }
                } catch (e: Exception) {
                    SecureLog.e("CredBridge", "Secure credential mirror failed: ${e.message}")
                }

                Log.i("CredBridge", "SharedPreferences synced: ${assignments.size} assignments, loginType=$loginType, anyHidden=$anyHidden")
            } catch (e: Exception) {
                Log.e("CredBridge", "syncToSharedPreferences FAILED: ${e.message}", e)
            }
        }
    }

    /**
     * Removes the same keys that syncToSharedPreferences writes, plus the two secure mirror
     * entries.
     */
    private fun clearCredentialPrefs(context: Context) {
        try {
            val prefs = context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
            prefs.edit().apply {
                remove("server_url")
                remove("username")
                remove("password")
                remove("m3u_url")
                remove("m3u_file_content")
                remove("login_type")
                remove("hide_from_user")
                remove("vod_api_url")
                remove("vod_api_username")
                remove("vod_api_password")
                // apply writes asynchronously, unlike the commit used in syncToSharedPreferences.
                apply()
            }

            // The secure removal is attempted after the preference removal has been queued. A
            // failure here is logged only and does not undo it.
            try {
                SecureCredentialStorage.init(context)
                SecureCredentialStorage.removeCredential("xtream_username_secure")
                SecureCredentialStorage.removeCredential("xtream_password_secure")
            } catch (e: Exception) {
                SecureLog.e("CredBridge", "Secure credential removal failed: ${e.message}")
            }
        } catch (e: Exception) {
            Log.e("CredBridge", "clearCredentialPrefs failed: ${e.message}", e)
        }
    }
}
