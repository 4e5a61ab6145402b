/*
 * Starts the app's process-wide services in a fixed order when Android creates the application,
 * then handles the memory-pressure and termination callbacks. onCreate runs its phases one after
 * another on the main thread. Most phases have their own try/catch, so a failure is logged and
 * later phases still run; the NetworkCore, ExoPlayerManager and PushNotificationManager calls are
 * not guarded. The heartbeat phase registers callbacks that turn server messages into
 * notifications, playlist assignments, navigation restrictions and disconnect cleanup, keeping
 * their state in SharedPreferences held by PushNotificationManager and PlaylistManager. The memory
 * callbacks and the MemoryGuardian hooks set at startup both act on Glide's memory cache and
 * ExoPlayerManager's caches.
 */
package com.dorrorio.app

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.multidex.MultiDexApplication
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.dorrorio.app.data.PlaylistAssignmentEntity
import com.dorrorio.app.network.NetworkCore
import com.dorrorio.app.notification.PushNotification
import com.dorrorio.app.notification.PushNotificationManager
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.security.BlockEnforcementEngine
import com.dorrorio.app.security.SecureCredentialStorage
import com.dorrorio.app.security.SecureLog
import com.dorrorio.app.security.SecurityManager
import com.dorrorio.app.security.SecuritySelfHealingEngine
import com.dorrorio.app.security.SignatureValidator
import com.dorrorio.app.selfhealing.F10EnterpriseBootstrap
import com.dorrorio.app.selfhealing.MemoryGuardian
import com.dorrorio.app.selfhealing.SelfHealingIntegration
import com.dorrorio.app.util.DeviceCapabilityManager
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * DorroRio Application Class
 *
 * Initializes device capability detection, crash handling, security, networking,
 * player, push notifications, heartbeat and self-healing systems.
 */
class DorroRioApplication : MultiDexApplication() {

    companion object {
        private const val TAG = "DorroRioApplication"

        /**
         * Shared RecyclerView pool so ViewHolders can be reused across list instances
         * instead of being inflated again.
         */
        @JvmField
        val sharedViewPool = RecyclerView.RecycledViewPool().apply {
            // Lists that share this pool must use view types 0, 1 and 2 for these caps to apply:
            // up to 50 spare holders for type 0, 20 for type 1 and 12 for type 2. Any other view
            // type falls back to the pool's default cap.
            setMaxRecycledViews(0, 50)
            setMaxRecycledViews(1, 20)
            setMaxRecycledViews(2, 12)
        }
    }

    /**
     * Phase order matters. Credential storage is set up before the disconnect callback can remove
     * credentials. The push manager singleton exists before the heartbeat can deliver a push. The
     * MemoryGuardian hooks are assigned before F10EnterpriseBootstrap starts. The heartbeat is
     * started only after every callback is registered.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d("DorroRioApplication", "DorroRio Application starting...")

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 1: Device Capability Detection
        // Detects device tier, type and RAM
        // ══════════════════════════════════════════════════════════════════════
        try {
            // Runs first so later code can read the detected tier, type and RAM; if it throws,
            // startup goes on and only a warning is logged.
            DeviceCapabilityManager.initialize(this)
            Log.i(TAG, "Device Capability: tier=${DeviceCapabilityManager.deviceTier}, " +
                    "type=${DeviceCapabilityManager.deviceType}, " +
                    "RAM=${DeviceCapabilityManager.totalRamMB}MB")
        } catch (e: Exception) {
            Log.w(TAG, "DeviceCapabilityManager init failed (non-fatal): ${e.message}")
        }

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 2: Global Exception Handler
        // ══════════════════════════════════════════════════════════════════════
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous default handler is captured first and passed to CrashHandler. Installing it
        // this early means exceptions thrown by later phases, and by the background threads they
        // start, reach it.
        Thread.setDefaultUncaughtExceptionHandler(
            CrashHandler(this, defaultHandler)
        )
        Log.d(TAG, "Global exception handler installed")

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 3: Security Initialization
        // ══════════════════════════════════════════════════════════════════════
        try {
            // Credential storage is set up before the other security steps. If any step in this
            // block throws, the catch below skips every later step in the block, including both
            // background threads.
            SecureCredentialStorage.init(this)
            // Runs synchronously on the main thread before any other security check.
            SignatureValidator.validate(this, enforceTermination = true)
            // The startup check runs as a daemon thread at the lowest priority, so onCreate does
            // not wait for it and the thread does not keep the process alive.
            Thread(SecurityCheckRunnable(this, 0), "DorroRio-SecurityStartup").apply {
                isDaemon   = true
                priority   = Thread.MIN_PRIORITY
                start()
            }
            // These checks run on the main thread while the startup thread above may still be
            // running, so the two can overlap.
            SecurityManager.runRuntimeSecurityChecks(this)
            SecuritySelfHealingEngine.start(this)
            // Enterprise security — background
            Thread({
                // The thread has its own try/catch because the outer catch cannot see exceptions
                // thrown on it; recordAppLaunch is reached only if initialize returned normally.
                try {
                    com.dorrorio.app.security.enterprise.EnterpriseSecurityManager
                        .initialize(this, serverUrl = "")
                    com.dorrorio.app.security.enterprise.EnterpriseSecurityManager
                        .recordAppLaunch()
                    Log.d(TAG, "EnterpriseSecurityManager initialized")
                } catch (e: Exception) {
                    Log.w(TAG, "EnterpriseSecurity init failed (non-fatal): ${e.message}")
                }
            }, "DorroRio-EnterpriseSecurity").apply {
                // Like the startup check, this thread is a daemon at minimum priority and does not
                // hold up the rest of onCreate.
                isDaemon = true; priority = Thread.MIN_PRIORITY; start()
            }
        } catch (e: Exception) {
            // Catches only exceptions thrown on the main thread by the steps above.
            Log.w(TAG, "Security initialization error (non-fatal): ${e.message}")
        }

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 3b: Network Core Initialization
        // ══════════════════════════════════════════════════════════════════════
        NetworkCore.initialize(this)
        // The NetworkCore.initialize call above is outside any try, so an exception there leaves
        // onCreate before the player, Glide, push and heartbeat phases run.
        Log.d(TAG, "NetworkCore initialized with adaptive retry, fallback strategies, and analytics")
        Log.d(TAG, "Network fallback endpoints configured")

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 4: ExoPlayer Initialization
        // ══════════════════════════════════════════════════════════════════════
        ExoPlayerManager.initialize(this)

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 5: Glide optimization for TV performance
        // Uses LOW category on low-RAM devices
        // ══════════════════════════════════════════════════════════════════════
        try {
            // The safe cast gives null rather than an exception if the service is missing or of
            // another type.
            val actManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // A null manager counts as not low-RAM, which selects NORMAL.
            val isLowRam = actManager?.isLowRamDevice == true
            val memCategory = if (isLowRam) {
                MemoryCategory.LOW
            } else {
                MemoryCategory.NORMAL
            }
            // Glide scales its memory cache and bitmap pool by the category's multiplier: LOW
            // halves them, NORMAL keeps the defaults.
            Glide.get(this).setMemoryCategory(memCategory)
            Log.d(TAG, if (isLowRam) "Glide optimized for LOW-RAM TV device"
                       else "Glide optimized for TV with NORMAL memory category")
        } catch (e: Exception) {
            Log.w(TAG, "Glide optimization error: ${e.message}")
        }

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 5b: Push Notification Manager Initialization
        // Initialize early so it's ready to receive notifications
        // ══════════════════════════════════════════════════════════════════════
        PushNotificationManager.getInstance(this)
        // The getInstance call just above creates the singleton here, so
        // PushNotificationManager.instance is already set when the heartbeat's push callback reads
        // it.
        Log.d("PushNotificationManager", "PushNotificationManager initialized")
        Log.d(TAG, "PushNotificationManager initialized")

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 6: Heartbeat System Initialization
        // ══════════════════════════════════════════════════════════════════════
        try {
            // All callbacks are assigned to this instance before heartbeat.start is called at the
            // end of the block, so no server message can arrive without a handler.
            val heartbeat = DorroRioHeartbeat.getInstance(this)
            Log.d(TAG, "Heartbeat server URL: ${heartbeat.getServerUrl()}")

            // Each push is checked for a duplicate. If it is new, it is saved as the single
            // pending notification and then posted to the manager's handler for display.
            heartbeat.onPushNotification = { title, message, action, downloadUrl, version ->
                Log.d(TAG, "🔔 Push notification received: $title ($action) downloadUrl=$downloadUrl version=$version")

                PushNotificationManager.instance?.let { pushMgr ->
                    Log.i("PushNotificationManager",
                        "📨 Push notification received: $title ($action) version=$version")

                    // Build the notification data object
                    val notificationData = PushNotification(
                        title = title,
                        message = message,
                        action = action,
                        timestamp = System.currentTimeMillis(),
                        downloadUrl = downloadUrl,
                        version = version
                    )

                    // The key is built from title, action and downloadUrl only. Two pushes with
                    // the same title, action and URL but a different message or version get the
                    // same key and are treated as duplicates.
                    val dedupHash = PushNotificationManager.computeDedupKey(
                        title, action, downloadUrl
                    )
                    // These preferences belong to the push manager and hold both the last-shown
                    // key and the pending notification.
                    val prefs = pushMgr.prefs

                    // Check if already shown (same dedup hash)
                    val lastHash = prefs.getString("last_shown_notif_hash", null)
                    // Only one stored key is compared. A repeat is suppressed only when its key
                    // equals the value currently stored under last_shown_notif_hash; this callback
                    // reads that value but does not write it.
                    if (lastHash == dedupHash) {
                        Log.i("PushNotificationManager",
                            "🔕 Notification already shown (hash=$dedupHash) — skipping duplicate delivery")
                    } else {
                        // Store as pending notification
                        try {
                            // Optional fields are written only when non-null. The stored JSON
                            // keeps the field set of the PushNotification built above.
                            val json = JSONObject().apply {
                                put("title", notificationData.title)
                                put("message", notificationData.message)
                                put("action", notificationData.action)
                                put("timestamp", notificationData.timestamp)
                                notificationData.downloadUrl?.let { put("download_url", it) }
                                notificationData.version?.let { put("version", it) }
                            }
                            // The pending notification is a single slot: each new push overwrites
                            // the previous one, and apply writes to disk asynchronously.
                            prefs.edit().putString("pending_notification", json.toString()).apply()
                            Log.d("PushNotificationManager",
                                "💾 Notification stored: ${notificationData.title}")
                        } catch (e: Exception) {
                            Log.w("PushNotificationManager",
                                "Error storing notification: ${e.message}")
                        }

                        // Deliver through the manager's handler
                        pushMgr.handler.post {
                            // Display is posted to the manager's handler rather than run inside
                            // the heartbeat callback, and the dedup key goes along with the
                            // notification.
                            pushMgr.showNotification(dedupHash, notificationData)
                        }
                    }
                } ?: run {
                    // Without the singleton the push is dropped: nothing is stored or shown.
                    Log.w("PushNotificationManager", "PushNotificationManager not initialized")
                }
            }
            // License changes are only logged here.
            heartbeat.onLicenseChanged = { status, plan ->
                Log.d(TAG, "🔑 License changed: $status / $plan")
            }
            // Deactivation is only logged here.
            heartbeat.onDeviceDeactivated = {
                Log.w(TAG, "🚫 Device deactivated by admin — reverting to free mode")
            }
            // Every command, known or unknown, is only logged, and the data argument is not read.
            heartbeat.onRemoteCommand = { command, data ->
                Log.d(TAG, "📡 Remote command: $command")
                when (command) {
                    "force_logout"   -> Log.d(TAG, "Force logout requested by admin")
                    "force_update"   -> Log.d(TAG, "Force update requested by admin")
                    "force_refresh"  -> Log.d(TAG, "Force refresh requested by admin")
                    else             -> Log.d(TAG, "Unknown remote command: $command")
                }
            }
            // Payload fields are read with optInt/optString/optBoolean, so a missing field becomes
            // 0, an empty string or false. 0 then marks an id as missing, and an empty string
            // fails the per-source checks.
            heartbeat.onPlaylistAssignment = { assignmentData: JSONObject ->
                Log.d(TAG, "🎵 Playlist assignment received — forwarding to PlaylistManager")

                // Assignment handling for PlaylistManager
                val mgr = PlaylistManager.getInstance(this@DorroRioApplication)
                val aId        = assignmentData.optInt("assignment_id", 0)
                val pId        = assignmentData.optInt("playlist_id", 0)
                val srcType    = assignmentData.optString("source_type", "")
                val status     = assignmentData.optString("status", "")
                val hideUser   = assignmentData.optBoolean("hide_from_user", false)
                val playlistNm = assignmentData.optString("playlist_name", "Playlist")

                val totalLive   = assignmentData.optInt("total_live", 0)
                val totalVod    = assignmentData.optInt("total_vod", 0)
                val totalSeries = assignmentData.optInt("total_series", 0)

                Log.i("PlaylistManager",
                    "📋 Assignment received: id=$aId pid=$pId src=$srcType " +
                    "status=$status live=$totalLive vod=$totalVod series=$totalSeries")

                when {
                    // A zero assignment or playlist id rejects the message before its status is
                    // looked at.
                    aId == 0 || pId == 0 ->
                        Log.w("PlaylistManager",
                            "⚠️ Invalid assignment (id=0 or playlistId=0) — skipping")

                    // Only pending, downloading and completed go on to be applied; any other
                    // status ends in the final branch, which only logs.
                    status == "pending" || status == "downloading" || status == "completed" -> {

                        // ── APPLIED-SET IDEMPOTENCY ───────────────────────────
                        // Skip an assignment that was already applied while its
                        // credentials are still stored in SharedPreferences.
                        val alreadyApplied = mgr.getAppliedAssignmentIds().contains(aId)
                        // Credentials are looked up in DorroRioPrefs, not in the manager's
                        // playlist preferences.
                        val hasCredentials = run {
                            val loginPrefs = mgr.appContext.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
                            when (srcType) {
                                "xtream"     -> {
                                    // An xtream assignment may carry live credentials,
                                    // a separate VOD API endpoint, or both.
                                    // Live takes precedence. With total_live=5 and total_vod=3,
                                    // only server_url and username are checked and the VOD keys
                                    // are ignored.
                                    if (totalLive > 0) {
                                        val url  = loginPrefs.getString("server_url", "") ?: ""
                                        val user = loginPrefs.getString("username",   "") ?: ""
                                        url.isNotBlank() && user.isNotBlank()
                                    } else if (totalVod > 0 || totalSeries > 0) {
                                        val vodApiUrl  = loginPrefs.getString("vod_api_url",  "") ?: ""
                                        val vodApiUser = loginPrefs.getString("vod_api_username","") ?: ""
                                        val liveUrl    = loginPrefs.getString("server_url",   "") ?: ""
                                        (vodApiUrl.isNotBlank() && vodApiUser.isNotBlank()) || liveUrl.isNotBlank()
                                    } else {
                                        val url = loginPrefs.getString("server_url", "") ?: ""
                                        val user = loginPrefs.getString("username",   "") ?: ""
                                        url.isNotBlank() && user.isNotBlank()
                                    }
                                }
                                "vod_api"    -> {
                                    val url  = loginPrefs.getString("vod_api_url",  "") ?: ""
                                    val user = loginPrefs.getString("vod_api_username", "") ?: ""
                                    url.isNotBlank() && user.isNotBlank()
                                }
                                "m3u_url"    -> (loginPrefs.getString("m3u_url",    "") ?: "").isNotBlank()
                                "m3u_upload" -> (loginPrefs.getString("m3u_file_content", "") ?: "").isNotBlank()
                                else         -> false
                            }
                        }

                        // The replay is skipped only when all three hold. A pending or downloading
                        // status is always applied again; for example, status pending with an id
                        // already applied and credentials present still goes to the branches
                        // below.
                        if (status == "completed" && alreadyApplied && hasCredentials) {
                            // Already written + credentials present — nothing to do.
                            Log.d("PlaylistManager",
                                "Assignment $aId already applied + credentials present — skipping replay")
                        } else {
                            // Each branch checks its required fields and builds an entity whose
                            // status is completed, whatever the incoming status was. It then
                            // launches the source-specific handler on the manager's scope and
                            // calls applyAssignment at once, without waiting for that coroutine.
                            when (srcType) {
                                "xtream" -> {
                                    val host      = assignmentData.optString("xtream_host", "")
                                    val user      = assignmentData.optString("xtream_username", "")
                                    val pass      = assignmentData.optString("xtream_password", "")
                                    val vodHost   = assignmentData.optString("xtream_vod_host", "")
                                    val vodUser   = assignmentData.optString("xtream_vod_username", "")
                                    val vodPass   = assignmentData.optString("xtream_vod_password", "")
                                    // Only host and username are required; the password and the
                                    // three VOD fields may be empty.
                                    if (host.isEmpty() || user.isEmpty()) {
                                        Log.w("PlaylistManager",
                                            "⚠️ Xtream assignment $aId missing host/user — skipping")
                                    } else {
                                        val assignment = PlaylistAssignmentEntity(
                                            assignmentId = aId, playlistId = pId,
                                            playlistName = playlistNm, sourceType = "xtream",
                                            xtreamHost = host, xtreamUsername = user, xtreamPassword = pass,
                                            xtreamVodHost = vodHost, xtreamVodUsername = vodUser,
                                            xtreamVodPassword = vodPass, status = "completed",
                                            hideFromUser = hideUser,
                                            totalLive = totalLive, totalVod = totalVod, totalSeries = totalSeries
                                        )
                                        mgr.scope.launch { handleXtreamAssignment(mgr, assignment, aId) }
                                        // Runs on the calling thread right after the launch, so it
                                        // can run before handleXtreamAssignment has finished.
                                        mgr.applyAssignment(playlistNm, aId, "xtream", hideUser)
                                    }
                                }
                                "m3u_url" -> {
                                    // The URL is the only required field; counts other than
                                    // total_live are not copied into this entity.
                                    val url = assignmentData.optString("m3u_url", "")
                                    if (url.isEmpty()) {
                                        Log.w("PlaylistManager",
                                            "⚠️ M3U URL assignment $aId has empty url — skipping")
                                    } else {
                                        val assignment = PlaylistAssignmentEntity(
                                            assignmentId = aId, playlistId = pId,
                                            playlistName = playlistNm, sourceType = "m3u_url",
                                            m3uUrl = url, status = "completed",
                                            hideFromUser = hideUser, totalLive = totalLive
                                        )
                                        mgr.scope.launch { handleM3uUrlAssignment(mgr, assignment, aId) }
                                        // As with xtream, this is called without waiting for the
                                        // launched M3U handler.
                                        mgr.applyAssignment(playlistNm, aId, "m3u_url", hideUser)
                                    }
                                }
                                "vod_api" -> {
                                    // vod_api assignments take their endpoint from the
                                    // xtream_vod_* payload fields, and the stored entity uses the
                                    // xtreamVod* properties.
                                    val url  = assignmentData.optString("xtream_vod_host", "")
                                    val user = assignmentData.optString("xtream_vod_username", "")
                                    val pass = assignmentData.optString("xtream_vod_password", "")
                                    if (url.isEmpty() || user.isEmpty()) {
                                        Log.w("PlaylistManager",
                                            "⚠️ VOD API assignment $aId missing vod_host/vod_user — skipping")
                                    } else {
                                        val assignment = PlaylistAssignmentEntity(
                                            assignmentId = aId, playlistId = pId,
                                            playlistName = playlistNm, sourceType = "vod_api",
                                            xtreamVodHost = url, xtreamVodUsername = user,
                                            xtreamVodPassword = pass, status = "completed",
                                            hideFromUser = hideUser, totalVod = totalVod, totalSeries = totalSeries
                                        )
                                        mgr.scope.launch { handleVodApiAssignment(mgr, assignment, aId) }
                                        // Called without waiting for the launched VOD handler.
                                        mgr.applyAssignment(playlistNm, aId, "vod_api", hideUser)
                                    }
                                }
                                "m3u_upload" -> {
                                    // getAndSet claims the syncing flag atomically. A second
                                    // m3u_upload that arrives while it is true is only logged, and
                                    // this callback does not release the flag.
                                    if (mgr.syncing.getAndSet(true)) {
                                        Log.w("PlaylistManager",
                                            "⚠️ Download already in progress")
                                    } else {
                                        Log.i("PlaylistManager",
                                            "📥 Starting playlist download: assignment=$aId playlist=$pId")

                                        // Mark as downloading in prefs
                                        val ctx = mgr.appContext
                                        val prefs = mgr.playlistPrefs
                                        // The downloading status is saved before the UI is
                                        // notified or the download activity opened, so any screen
                                        // that reads it sees the new state.
                                        prefs.edit().putString("download_status", "downloading").apply()
                                        // onNotify is posted to the manager's main handler, so UI
                                        // listeners run on that handler's thread and not in this
                                        // callback.
                                        mgr.mainHandler.post {
                                            mgr.onNotify?.invoke("📥 Downloading playlist", "downloading")
                                        }

                                        // Show the download activity unless the stored playlist
                                        // settings hide it from the user.
                                        if (prefs.getBoolean("hide_from_user", false)) {
                                            // The flag tested above comes from the stored playlist
                                            // preferences, not from hideUser in this payload.
                                            Log.d("PlaylistManager",
                                                "🙈 Playlist hidden from user — skipping download UI")
                                        } else {
                                            try {
                                                val actIntent = Intent(
                                                    ctx,
                                                    PlaylistDownloadActivity::class.java
                                                ).apply {
                                                    // NEW_TASK is needed to start an activity from the
                                                    // application context; CLEAR_TOP removes activities
                                                    // above an existing download screen in its task so
                                                    // that screen comes to the front.
                                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                }
                                                // If the launch fails, the error is only logged, and
                                                // the progress report and download thread below
                                                // still run.
                                                ctx.startActivity(actIntent)
                                            } catch (e: Exception) {
                                                Log.w("PlaylistManager",
                                                    "Error launching download activity: ${e.message}")
                                            }
                                        }

                                        // Report "downloading" status to backend
                                        mgr.reportProgress(aId, "downloading", 0, 0, 0, 0)

                                        // Run actual download off main thread
                                        // The download runs on its own plain thread, so this
                                        // callback returns without waiting for it.
                                        Thread(PlaylistDownloadRunnable2(aId, pId, 1, mgr)).start()
                                    }
                                }
                                else -> Log.w("PlaylistManager",
                                            "⚠️ Unknown sourceType='$srcType' for assignment $aId")
                            }
                        }
                    }
                    else -> Log.d("PlaylistManager",
                        "Assignment $aId status='$status' — no action needed")
                }
            }
            // Each key in the payload is copied to the manager's navigation preferences as a
            // boolean. The editor is not cleared first, so keys missing from this payload keep
            // their earlier values.
            heartbeat.onNavRestrictions = { restrictionsData: JSONObject ->
                Log.d(TAG, "🔒 Nav restrictions received — forwarding to PlaylistManager")
                val mgr = PlaylistManager.getInstance(this@DorroRioApplication)
                Log.i("PlaylistManager", "🔒 Navigation restrictions received")
                val navEditor = mgr.navPrefs.edit()
                restrictionsData.keys().forEach { key ->
                    val blocked = restrictionsData.optBoolean(key, false)
                    // optBoolean yields true only for a JSON true or the string "true" in any
                    // case. For example {"live":true,"vod":"yes"} stores live=true and vod=false.
                    navEditor.putBoolean(key, blocked)
                    // Logged per key while building the edit; the values are committed together by
                    // the apply that follows.
                    Log.d("PlaylistManager", "  Nav: $key = ${if (blocked) "BLOCKED" else "allowed"}")
                }
                navEditor.apply()
                // Notify on main thread so UI can react to nav restriction changes
                mgr.mainHandler.post {
                    // Posted after the edit is applied, so listeners reading navPrefs in memory
                    // see the new values.
                    mgr.onNotify?.invoke("🔒 Navigation restrictions updated", "nav_update")
                }
            }
            // handleDisconnect is launched on the manager's scope while the preference clears
            // below run at once on this thread, so the coroutine and the clears can overlap.
            // DorroRioPrefs, which the assignment check reads, is not changed in this callback.
            heartbeat.onDisconnect = { reason: String ->
                Log.w(TAG, "🚫 Disconnect received — clearing playlist data")
                val mgr = PlaylistManager.getInstance(this@DorroRioApplication)
                Log.w("PlaylistManager", "🚫 Disconnect received from admin: $reason")
                mgr.scope.launch {
                    // Runs in the manager's coroutine scope and is not awaited.
                    handleDisconnect(mgr)
                }
                // Clear playlist and navigation SharedPreferences
                mgr.playlistPrefs.edit().clear().apply()
                mgr.navPrefs.edit().clear().apply()
                // Clear stored xtream credentials
                try {
                    // Removal has its own try, so a storage failure is logged through SecureLog
                    // and the UI is still notified.
                    SecureCredentialStorage
                        .removeCredential("xtream_username_secure")
                    SecureCredentialStorage
                        .removeCredential("xtream_password_secure")
                } catch (e: Exception) {
                    SecureLog.e("PlaylistManager",
                        "Secure credential removal failed: ${e.message}")
                }
                Log.i("PlaylistManager", "✅ All playlist credentials cleared (admin disconnect)")
                // Notify UI so content grids reset
                mgr.mainHandler.post {
                    // The disconnect reason is passed to listeners inside the message text, with
                    // disconnect as the event kind.
                    mgr.onNotify?.invoke("🔴 Disconnected: $reason", "disconnect")
                }
            }

            // Log when PlaylistManager saves playlist credentials
            val mgr = PlaylistManager.getInstance(this)
            // The update callback only logs.
            mgr.onUpdate = { playlistName, sourceType ->
                Log.i(TAG,
                    "✅ Playlist '$playlistName' credentials saved ($sourceType) — app will reload content")
            }

            // Started last so that every callback above is in place before the first server
            // message.
            heartbeat.start()

            // deviceId is read after start and only logged.
            Log.d(TAG, "✅ Heartbeat system initialized — Device ID: ${heartbeat.deviceId}")
        } catch (e: Exception) {
            // If getInstance or any assignment above throws, the remaining callbacks are not set
            // and start is never called; the stack trace is logged.
            Log.e(TAG, "❌ Heartbeat initialization error: ${e.message}", e)
        }

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 7: BlockEnforcementEngine
        //
        // Catches Throwable so a failure here never stops startup.
        // ══════════════════════════════════════════════════════════════════════
        try {
            // This phase alone catches Throwable, so Errors as well as Exceptions are logged and
            // startup continues.
            BlockEnforcementEngine.start(this)
            Log.d(TAG, "✅ BlockEnforcementEngine started")
        } catch (e: Throwable) {
            Log.w(TAG, "BlockEnforcementEngine init failed: ${e.message}")
        }

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 8: Self-Healing System
        // ══════════════════════════════════════════════════════════════════════
        try {
            // Runs after enforcement; a failure is logged and the enterprise bootstrap below still
            // runs.
            SelfHealingIntegration.initialize(this)
            Log.d(TAG, "✅ F9 Self-Healing System initialized")
        } catch (e: Exception) {
            Log.w(TAG, "F9 SelfHealingIntegration init failed: ${e.message}")
        }

        // ══════════════════════════════════════════════════════════════════════
        // PHASE 9: Enterprise Bootstrap (after self-healing)
        // ══════════════════════════════════════════════════════════════════════
        try {
            // Configure memory guardian callbacks
            MemoryGuardian.onClearGlideMemory = { trimMode ->
                try {
                    // true clears Glide's memory cache entirely; false trims it at the moderate
                    // level. Glide requires the main thread for both, so a call from another
                    // thread throws and is caught below.
                    if (trimMode) Glide.get(this@DorroRioApplication).clearMemory()
                    else Glide.get(this@DorroRioApplication).trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE)
                } catch (e: Exception) {
                    Log.e("App", "Operation failed", e)
                }
            }
            // Releasing buffers here means resetting ExoPlayerManager's caches; errors are logged
            // and not passed back to MemoryGuardian.
            MemoryGuardian.onRequestReleaseBuffers = {
                try {
                    ExoPlayerManager.resetCaches()
                } catch (e: Exception) {
                    Log.e("App", "Operation failed", e)
                }
            }
            // Both MemoryGuardian hooks are assigned before this call, so they exist by the time
            // the bootstrap starts.
            F10EnterpriseBootstrap.initialize(this)
            Log.d(TAG, "✅ F10 Enterprise Bootstrap initialized")
        } catch (e: Exception) {
            Log.w(TAG, "F10 EnterpriseBootstrap init failed: ${e.message}")
        }

        // Logged even when some guarded phases failed, since their failures were caught.
        Log.d(TAG, "DorroRio Application initialized successfully")
    }

    /**
     * onLowMemory — called by OS when RAM is critically low.
     * Clears image caches and player caches, then requests GC.
     */
    override fun onLowMemory() {
        // Clears Glide's memory cache and the player caches. System.gc only asks the runtime for a
        // collection, so memory is not guaranteed to be freed.
        super.onLowMemory()
        Log.w(TAG, "========== LOW MEMORY ==========")
        try {
            Glide.get(this).clearMemory()
            ExoPlayerManager.resetCaches()
            System.gc()
            Log.w(TAG, "LOW MEMORY - All caches cleared, GC requested")
        } catch (e: Exception) {
            Log.w(TAG, "Error during low memory cleanup: ${e.message}")
        }
    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices,
     * so cleanup here cannot be relied on.
     */
    override fun onTerminate() {
        super.onTerminate()
        Log.d(TAG, "DorroRio Application terminating...")
        try {
            // Only this stop call is guarded; an exception from NetworkCore.cleanup skips the
            // player shutdown and the Glide clear that follow.
            SecuritySelfHealingEngine.stop()
        } catch (e: Exception) {
            Log.w(TAG, "SecuritySelfHealingEngine stop error: ${e.message}")
        }
        NetworkCore.cleanup()
        ExoPlayerManager.shutdown()
        Glide.get(this).clearMemory()
        Log.d(TAG, "DorroRio Application cleanup complete")
    }

    /**
     * Levels are tested in order, so 15, 10 and 20 are taken by the specific branches. The range
     * branch handles the remaining in-range levels, 5, 40 and 60; for example, level 40 calls
     * Glide.trimMemory(40). Levels outside the range, such as TRIM_MEMORY_COMPLETE, match no
     * branch and do nothing here.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        when (level) {
            // TRIM_MEMORY_RUNNING_CRITICAL = 15 → clear image and player caches
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> {
                // Critical pressure clears both caches, the same work as onLowMemory but without
                // the GC request.
                Glide.get(this).clearMemory()
                ExoPlayerManager.resetCaches()
                Log.w(TAG, "Memory CRITICAL - All caches cleared")
            }
            // TRIM_MEMORY_RUNNING_LOW = 10 → clear image cache
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> {
                // At this level only images are dropped; player caches are kept.
                Glide.get(this).clearMemory()
                Log.w(TAG, "Memory LOW - Glide cache cleared")
            }
            // TRIM_MEMORY_UI_HIDDEN = 20
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                // The level is passed to Glide unchanged, so Glide decides how much to trim.
                Glide.get(this).trimMemory(level)
                Log.d(TAG, "UI hidden - Memory trimmed")
            }
            // TRIM_MEMORY_RUNNING_MODERATE (5) through TRIM_MEMORY_MODERATE (60)
            in ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE..ComponentCallbacks2.TRIM_MEMORY_MODERATE -> {
                // The level is passed to Glide unchanged; player caches are not touched on this
                // path.
                Glide.get(this).trimMemory(level)
                Log.d(TAG, "Memory trimmed at level $level")
            }
        }
    }
}
