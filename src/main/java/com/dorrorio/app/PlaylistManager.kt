/*
 * Keeps the app-wide state for playlist assignments in one instance per process, bound to the
 * application context, with an IO coroutine scope for background posts and a main-thread handler
 * through which UI callbacks are delivered. Xtream, M3U URL and VOD API assignments go through
 * saveAssignment, which upserts the Room row and then resyncs the login credentials. Uploaded
 * playlists instead arrive section by section through downloadPlaylist: "live" replaces the row's
 * text and later sections append, so it has to be downloaded first. markCompleted then records the
 * id and saves the row as completed.
 */
package com.dorrorio.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dorrorio.app.data.AppDatabase
import com.dorrorio.app.data.AssignmentCredentialBridge
import com.dorrorio.app.data.PlaylistAssignmentEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Applies the playlist assignments the heartbeat hands over: saves them in the Room table,
 * copies their credentials into "DorroRioPrefs", downloads uploaded playlists section by section
 * and reports progress to the heartbeat server. Prefs "dorrorio_playlist" hold the download
 * status, hide_from_user and the applied assignment ids; "dorrorio_nav_restrictions" the admin's
 * blocked sections.
 */
class PlaylistManager private constructor(val appContext: Context) {

    companion object {
        private const val TAG = "PlaylistManager"
        private const val KEY_APPLIED_IDS = "applied_assignment_ids"

        @Volatile
        private var instance: PlaylistManager? = null

        /**
         * Double-checked locking on the volatile field; only the application context is kept, so
         * no activity outlives its screen through this singleton.
         */
        fun getInstance(context: Context): PlaylistManager =
            instance ?: synchronized(this) {
                instance ?: PlaylistManager(context.applicationContext).also { instance = it }
            }
    }

    /**
     * With SupervisorJob, one failed launch does not cancel the scope or the other jobs in it.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val mainHandler = Handler(Looper.getMainLooper())
    val playlistPrefs: SharedPreferences =
        appContext.getSharedPreferences("dorrorio_playlist", Context.MODE_PRIVATE)
    val navPrefs: SharedPreferences =
        appContext.getSharedPreferences("dorrorio_nav_restrictions", Context.MODE_PRIVATE)
    val syncing = AtomicBoolean(false)

    var onUpdate: ((String, String) -> Unit)? = null
    var onNotify: ((String, String) -> Unit)? = null
    var onSyncResult: ((String, Int) -> Unit)? = null
    var onSyncComplete: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var onError: ((String) -> Unit)? = null

    /**
     * Ids are stored as strings in a string set; entries that do not parse as Int are dropped.
     */
    fun getAppliedAssignmentIds(): Set<Int> =
        playlistPrefs.getStringSet(KEY_APPLIED_IDS, emptySet())!!.mapNotNull { it.toIntOrNull() }.toSet()

    private fun addAppliedId(assignmentId: Int) {
        // Builds a new set rather than changing the one SharedPreferences returned, which must not
        // be modified; an id already present collapses into the set.
        val ids = getAppliedAssignmentIds().map { it.toString() }.toSet() + assignmentId.toString()
        playlistPrefs.edit().putStringSet(KEY_APPLIED_IDS, ids).apply()
    }

    /** Records an assignment as applied, with its hide_from_user setting. */
    fun applyAssignment(playlistName: String, assignmentId: Int, sourceType: String, hideFromUser: Boolean) {
        addAppliedId(assignmentId)
        // hide_from_user is one flag for the whole store: the last applied assignment's value
        // wins, and downloadPlaylist copies it into new rows.
        playlistPrefs.edit().putBoolean("hide_from_user", hideFromUser).apply()
        Log.i(TAG, "Assignment $assignmentId applied: '$playlistName' ($sourceType) hidden=$hideFromUser")
    }

    /** Saves the assignment, refreshes the login credentials from all saved ones and tells [onUpdate]. */
    suspend fun saveAssignment(assignment: PlaylistAssignmentEntity) {
        AppDatabase.getInstance(appContext).playlistAssignmentDao().upsert(assignment)
        // Runs after the upsert, so the credential copy sees the new row.
        AssignmentCredentialBridge.syncToSharedPreferences(appContext)
        // Posted to the main thread, so onUpdate can touch views; with no callback set nothing
        // happens.
        mainHandler.post { onUpdate?.invoke(assignment.playlistName, assignment.sourceType) }
    }

    /** Sends the download progress of an assignment to the heartbeat server (in the background). */
    fun reportProgress(assignmentId: Int, status: String, live: Int, vod: Int, epg: Int, series: Int) {
        // Fire and forget: the server's answer is ignored and the caller does not wait.
        scope.launch {
            DorroRioHeartbeat.getInstance(appContext).post(
                "playlist_progress", JSONObject()
                    .put("assignment_id", assignmentId).put("status", status)
                    .put("live", live).put("vod", vod).put("epg", epg).put("series", series)
            )
        }
    }

    /** Hands a section's progress ("live_tv", "vod", "epg", "series") to [onSyncResult]. */
    fun notifyStatus(percent: Int, section: String) {
        // Any other section name, unknown ones included, is labelled "Series".
        val label = when (section) {
            "live_tv" -> "Live TV"
            "vod" -> "VOD"
            "epg" -> "EPG"
            else -> "Series"
        }
        // 100 or more shows the tick, "EPG ✅"; for example, 40 with "vod" shows "Loading VOD...".
        val stage = if (percent >= 100) "$label ✅" else "Loading $label..."
        mainHandler.post(PlaylistStageRunnable(this, stage, percent))
    }

    /**
     * Downloads one section ("live", "vod", "epg", "series") of an uploaded playlist from the
     * heartbeat server and adds its M3U text to the assignment's m3u_file_content ("live" starts
     * it afresh). Blocks; throws when the server gives no answer.
     */
    fun downloadPlaylist(assignmentId: Int, playlistId: Int, section: String) {
        // A null answer from post becomes an IOException; the call runs on the caller's thread and
        // waits for the server.
        val answer = DorroRioHeartbeat.getInstance(appContext).post(
            "playlist_download", JSONObject()
                .put("assignment_id", assignmentId).put("playlist_id", playlistId).put("section", section)
        ) ?: throw IOException("Playlist $section could not be downloaded")
        // A missing content field appends an empty string, which leaves the row's text as it was.
        val content = answer.optString("content", "")
        runBlocking {
            val dao = AppDatabase.getInstance(appContext).playlistAssignmentDao()
            // "live" skips the lookup, so its text replaces any earlier content; other sections
            // append to the row, or create a new one holding only their text if none exists.
            val existing = if (section == "live") null else dao.getById(assignmentId)
            dao.upsert(
                existing?.copy(
                    m3uFileContent = existing.m3uFileContent + content,
                    updatedAt = System.currentTimeMillis()
                ) ?: PlaylistAssignmentEntity(
                    assignmentId = assignmentId, playlistId = playlistId,
                    playlistName = answer.optString("playlist_name", "Playlist"),
                    sourceType = "m3u_upload", m3uFileContent = content, status = "downloading",
                    hideFromUser = playlistPrefs.getBoolean("hide_from_user", false)
                )
            )
        }
        Log.d(TAG, "Playlist $playlistId section $section: ${content.length} chars")
    }

    /** Marks a downloaded playlist completed and makes it the login playlist. Blocks. */
    fun markCompleted(assignmentId: Int) {
        // The id is recorded even when no row exists, in which case nothing is saved.
        addAppliedId(assignmentId)
        runBlocking {
            val dao = AppDatabase.getInstance(appContext).playlistAssignmentDao()
            // saveAssignment also resyncs credentials and notifies onUpdate with the completed
            // row.
            dao.getById(assignmentId)?.let { saveAssignment(it.copy(status = "completed")) }
        }
    }
}

/**
 * Xtream, M3U URL and VOD API assignments all take the same path, a log line and then
 * saveAssignment; assignmentId only goes into the log.
 */
suspend fun handleXtreamAssignment(mgr: PlaylistManager, assignment: PlaylistAssignmentEntity, assignmentId: Int) {
    Log.i("PlaylistManager", "Saving Xtream assignment $assignmentId")
    mgr.saveAssignment(assignment)
}

suspend fun handleM3uUrlAssignment(mgr: PlaylistManager, assignment: PlaylistAssignmentEntity, assignmentId: Int) {
    Log.i("PlaylistManager", "Saving M3U URL assignment $assignmentId")
    mgr.saveAssignment(assignment)
}

suspend fun handleVodApiAssignment(mgr: PlaylistManager, assignment: PlaylistAssignmentEntity, assignmentId: Int) {
    Log.i("PlaylistManager", "Saving VOD API assignment $assignmentId")
    mgr.saveAssignment(assignment)
}

/**
 * Removes every saved assignment and the credentials copied from them, then opens the
 * disconnect screen.
 */
suspend fun handleDisconnect(mgr: PlaylistManager) {
    // Rows are deleted before the sync, so the sync sees an empty table and clears the credentials
    // copied from them.
    AppDatabase.getInstance(mgr.appContext).playlistAssignmentDao().deleteAll()
    AssignmentCredentialBridge.syncToSharedPreferences(mgr.appContext)
    // The notice is posted to the main thread, which then opens the disconnect screen.
    mgr.mainHandler.post(
        MultiTaskRunnable(mgr, "Your service has been disconnected. Please contact your service provider.")
    )
}
