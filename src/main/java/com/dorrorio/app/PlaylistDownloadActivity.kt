package com.dorrorio.app

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.bumptech.glide.Glide
import com.dorrorio.app.selfhealing.FirestickExitGuard
import com.dorrorio.app.util.createMainThreadHandler

/**
 * PlaylistDownloadActivity - Shows playlist download status:
 * - Live TV: X%
 * - VOD: X%
 * - EPG: X%
 * - Series: X%
 */
class PlaylistDownloadActivity : AppCompatActivity() {

    lateinit var progressLiveTv: android.widget.ProgressBar
    lateinit var progressVod: android.widget.ProgressBar
    lateinit var progressEpg: android.widget.ProgressBar
    lateinit var progressSeries: android.widget.ProgressBar

    lateinit var liveTvPercent: TextView
    lateinit var vodPercent: TextView
    lateinit var epgPercent: TextView
    lateinit var seriesPercent: TextView

    lateinit var downloadTitle: TextView
    lateinit var downloadSubtitle: TextView

    lateinit var downloadStatus: TextView

    /**
     * postDelayed work runs on the main thread, so Home is opened and finish() called from the UI
     * thread.
     */
    val handler = createMainThreadHandler()

    companion object {
        private const val TAG = "PlaylistDownload"

        /** OK of the disconnect dialog (also reached through DialogActionListener). */
        @JvmStatic
        fun onDisconnectOkClicked(activity: PlaylistDownloadActivity, dialog: DialogInterface, which: Int) {
            // Redirect to login
            val intent = Intent(activity, LoginActivity::class.java)
            // The dialog cannot be cancelled, so OK is the only way out. CLEAR_TASK with
            // NEW_TASK empties the back stack, so back cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
            activity.finish()
        }
    }

override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hide navigation bar and status bar for full-screen experience
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController?.hide(WindowInsetsCompat.Type.systemBars())
        // Swiping shows the bars only for a moment before they hide again.
        windowInsetsController?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Must come before initViews(), because findViewById needs the inflated layout.
        setContentView(R.layout.activity_playlist_download)

        initViews()

        // Check if this is a disconnect message scenario
        if (intent.getBooleanExtra("show_disconnect", false)) {
            val message = intent.getStringExtra("disconnect_message")
                ?: "Your service has been disconnected. Please contact your service provider."
            showDisconnectMessage(message)
            return
        }

        setupPlaylistCallbacks()

        android.util.Log.i(TAG, "📥 Playlist download UI shown")
    }

    private fun initViews() {
        progressLiveTv = findViewById(R.id.progressLiveTv)
        progressVod = findViewById(R.id.progressVod)
        progressEpg = findViewById(R.id.progressEpg)
        progressSeries = findViewById(R.id.progressSeries)

        liveTvPercent = findViewById(R.id.liveTvPercent)
        vodPercent = findViewById(R.id.vodPercent)
        epgPercent = findViewById(R.id.epgPercent)
        seriesPercent = findViewById(R.id.seriesPercent)

        downloadTitle = findViewById(R.id.downloadTitle)
        downloadSubtitle = findViewById(R.id.downloadSubtitle)
        downloadStatus = findViewById(R.id.downloadStatus)
    }

    private fun setupPlaylistCallbacks() {
        // Setup callbacks for real-time progress updates
        val playlistManager = PlaylistManager.getInstance(this)

        // A stage counts as done only if it has both the section name and "✅". These checks come
        // before the "Loading" branches, so a string matching both shows as done. Unmatched stages
        // are ignored. Done checks ignore case; "Loading ..." checks do not.
        playlistManager.onSyncResult = { stage, progress ->
            runOnUiThread {
                when {
                    stage.contains("Live TV", ignoreCase = true) && stage.contains("✅") -> {
                        progressLiveTv.progress = 100
                        liveTvPercent.text = "100%"
                        liveTvPercent.visibility = View.VISIBLE
                    }
                    stage.contains("VOD", ignoreCase = true) && stage.contains("✅") -> {
                        progressVod.progress = 100
                        vodPercent.text = "100%"
                        vodPercent.visibility = View.VISIBLE
                    }
                    stage.contains("EPG", ignoreCase = true) && stage.contains("✅") -> {
                        progressEpg.progress = 100
                        epgPercent.text = "100%"
                        epgPercent.visibility = View.VISIBLE
                    }
                    stage.contains("Series", ignoreCase = true) && stage.contains("✅") -> {
                        progressSeries.progress = 100
                        seriesPercent.text = "100%"
                        seriesPercent.visibility = View.VISIBLE
                    }
                    // Update current progress for in-progress items
                    stage.contains("Loading Live TV") -> {
                        downloadStatus.text = "Downloading $stage"
                    }
                    stage.contains("Loading VOD") -> {
                        downloadStatus.text = "Downloading $stage"
                    }
                    stage.contains("Loading EPG") -> {
                        downloadStatus.text = "Downloading $stage"
                    }
                    stage.contains("Loading Series") -> {
                        downloadStatus.text = "Downloading $stage"
                    }
                }
            }
        }

        // Leaves "Ready" on screen for 1500 ms before opening Home and closing. onDestroy drops
        // this pending step if the activity goes away first.
        playlistManager.onSyncComplete = {
            runOnUiThread {
                downloadStatus.text = "All services loaded!"
                downloadTitle.text = "Ready"
                downloadSubtitle.text = "Opening home screen..."

                handler.postDelayed(PlaylistDownloadRunnable(this, 1), 1500)
            }
        }

        // Any other error only shows neutral status text. The disconnect UI needs "service" plus
        // one of "disconnect", "not active" or "expired".
        playlistManager.onError = { error ->
            runOnUiThread {
                downloadStatus.text = "Loading your content..."
                // Check for service disconnection message
                if (error.contains("service", ignoreCase = true) && 
                    (error.contains("disconnect", ignoreCase = true) || 
                     error.contains("not active", ignoreCase = true) ||
                     error.contains("expired", ignoreCase = true))) {
                    showDisconnectMessage(error)
                }
            }
        }
    }

    /**
     * Show disconnection message and exit playlist download
     */
    private fun showDisconnectMessage(message: String) {
        android.util.Log.w(TAG, "🚫 Showing disconnect message: $message")

        // Hide all progress bars and show message
        downloadTitle.text = "Service Disconnected"
        downloadSubtitle.text = message
        downloadStatus.text = "Please contact your service provider"

        // Hide progress indicators
        progressLiveTv.visibility = View.GONE
        progressVod.visibility = View.GONE
        progressEpg.visibility = View.GONE
        progressSeries.visibility = View.GONE
        liveTvPercent.visibility = View.GONE
        vodPercent.visibility = View.GONE
        epgPercent.visibility = View.GONE
        seriesPercent.visibility = View.GONE

        // Show dialog and finish activity after acknowledgment
        android.app.AlertDialog.Builder(this)
            .setTitle("Service Disconnected")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK") { dialog, which -> onDisconnectOkClicked(this, dialog, which) }
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the delayed step to Home so it does not run after destroy.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Handle memory pressure by clearing Glide cache if needed
     */
    @Suppress("OverrideDeprecatedMigration")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Critical and complete levels clear Glide's whole memory cache. The listed lower levels
        // let Glide trim by level. Other levels do nothing here.
        when (level) {
            TRIM_MEMORY_RUNNING_CRITICAL, TRIM_MEMORY_COMPLETE -> {
                // Aggressively clear Glide cache to free memory
                Glide.get(this).clearMemory()
            }
            TRIM_MEMORY_RUNNING_MODERATE, TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_UI_HIDDEN, TRIM_MEMORY_MODERATE -> {
                // Clear Glide memory cache only (keep disk cache)
                Glide.get(this).trimMemory(level)
            }
        }
    }

    /**
     * Tell the exit guard that the user is leaving on purpose
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // An exit-guard failure is only logged, so leaving the screen cannot crash.
        try {
            FirestickExitGuard.notifyUserLeavingIntentionally()
        } catch (e: Exception) {
            android.util.Log.e("App", "Operation failed", e)
        }
    }

    /**
     * Back is consumed without calling super. The screen closes only after sync completes or
     * through the disconnect dialog.
     */
    override fun onBackPressed() {
        // Don't allow back during download
    }
}
