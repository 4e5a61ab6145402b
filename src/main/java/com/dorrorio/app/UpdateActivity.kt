/*
 * Shows whether a newer build is available, downloads its APK and hands it to the system package
 * installer. Version data comes from preferences held by UpdateCheckManager and is read without
 * any network call here. The action button starts a DownloadManager request into the app's
 * external downloads directory, and a main-thread handler polls progress every 500 ms. The
 * completion broadcast with a matching id leads to attemptApkInstall, which checks that the APK's
 * signing certificates match the installed app before launching the installer. When the install
 * permission is missing, installAttempted is set and the user is sent to Settings, and onResume
 * retries the install on return. downloadId, isDownloading and installAttempted are shared by the
 * receiver, the poller, the lifecycle callbacks and the button handler.
 */
package com.dorrorio.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.dorrorio.app.util.createMainThreadHandler
import java.io.File

class UpdateActivity : AppCompatActivity() {

    private lateinit var updateTitle: TextView
    private lateinit var updateIcon: ImageView
    private lateinit var updateStatus: TextView
    private lateinit var updateVersionDetail: TextView
    private lateinit var updateProgressBar: ProgressBar
    private lateinit var updateProgressText: TextView
    private lateinit var updateActionButton: Button
    private lateinit var updateBackButton: Button

    /**
     * Runs the progress-polling runnable on the main thread, so it may touch views directly.
     * onDestroy clears it so no poll runs after teardown.
     */
    private val progressHandler = createMainThreadHandler()
    /**
     * Id returned by DownloadManager.enqueue, compared against the id in each completion
     * broadcast. -1 means nothing has been enqueued yet.
     */
    private var downloadId: Long = -1L
    /**
     * True from just before enqueue until completion or failure. It blocks the action button, ends
     * the polling loop and stops onResume from retrying an install mid-download.
     */
    private var isDownloading = false
    /**
     * Set only when the user is sent to the install-permission screen. It is cleared when the
     * installer intent is launched or when onResume consumes it.
     */
    private var installAttempted = false

    /**
     * Resolved on first use rather than at construction, so the activity is usable as a context by
     * then.
     */
    private val updateCheckManager: UpdateCheckManager by lazy {
        UpdateCheckManager.getInstance(this)
    }

    /**
     * ACTION_DOWNLOAD_COMPLETE is delivered for downloads not started here too, so only the
     * matching id is handled. isDownloading is cleared before onDownloadComplete, which also makes
     * the poller stop on its next run.
     */
    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing extra both collapse to -1.
            val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L
            if (id == downloadId) {
                Log.d(TAG, "Download complete: $id")
                isDownloading = false
                onDownloadComplete()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        // Must run first: every later step writes to the lateinit views it binds.
        initViews()
        setupListeners()
        setupDpadNavigation()

        // Registered before any download can be enqueued, so a completion broadcast can't arrive
        // unobserved.
        registerReceiver(
            downloadCompleteReceiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )

        checkForUpdate()

        // post defers the focus request to a later turn of the message queue, after
        // checkForUpdate's own focus request has run.
        updateActionButton.post {
            focusActionButtonOnCreate(this)
        }
    }

    override fun onDestroy() {
        // Pending polls are dropped before teardown so the runnable never touches views of a
        // destroyed activity.
        progressHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        // unregisterReceiver throws if the receiver is not registered, so the failure is only
        // logged.
        try {
            unregisterReceiver(downloadCompleteReceiver)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to unregister receiver: ${e.message}")
        }
    }

    override fun onResume() {
        super.onResume()

        // installAttempted is set before opening the permission settings. Coming back from there
        // re-runs the install while the APK file still exists. The flag is cleared first so each
        // return retries only once.
        if (installAttempted && !isDownloading) {
            installAttempted = false
            val file = File(
                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                APK_FILENAME
            )
            // Below Android O there is no per-app install permission, so the existing file is
            // enough to retry.
            if (file.exists() && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O || packageManager.canRequestPackageInstalls())) {
                Log.i(TAG, "onResume: returning from install permission screen — re-triggering APK install")
                attemptApkInstall()
            } else {
                // Permission still not granted: let the user retry or back out.
                updateActionButton.isEnabled = true
                updateActionButton.text = "Retry"
            }
        }

        // Focus is reasserted on every resume, including the return from Settings or the
        // installer.
        updateActionButton.post {
            focusActionButtonOnResume(this)
        }
    }

    override fun onBackPressed() {
        // The system back press takes the same route as the Back button and the BACK key.
        navigateBackToPrevious()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Only the first press navigates. Auto-repeat events from a held key go to the
                // default handling, so a held key does not trigger multiple navigations.
                if (event?.repeatCount == 0) {
                    navigateBackToPrevious()
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    private fun initViews() {
        updateTitle = findViewById(R.id.updateTitle)
        updateIcon = findViewById(R.id.updateIcon)
        updateStatus = findViewById(R.id.updateStatus)
        updateVersionDetail = findViewById(R.id.updateVersionDetail)
        updateProgressBar = findViewById(R.id.updateProgressBar)
        updateProgressText = findViewById(R.id.updateProgressText)
        updateActionButton = findViewById(R.id.updateActionButton)
        updateBackButton = findViewById(R.id.updateBackButton)
    }

    private fun setupListeners() {
        updateActionButton.setOnClickListener { onActionButtonClick(this, it) }
        updateBackButton.setOnClickListener { onBackButtonClick(this, it) }
    }

    private fun setupDpadNavigation() {
        // Vertical D-pad chain between the action and back buttons.
        updateActionButton.nextFocusDownId = R.id.updateBackButton
        // View.NO_ID leaves this direction to the default focus search.
        updateActionButton.nextFocusUpId = View.NO_ID

        updateBackButton.nextFocusUpId = R.id.updateActionButton
        updateBackButton.nextFocusDownId = View.NO_ID

        // Scale the button up slightly on focus so the remote cursor reads
        // clearly; one listener shared by both buttons.
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            onButtonFocusChange(v, hasFocus)
        }
        updateActionButton.onFocusChangeListener = focusListener
        updateBackButton.onFocusChangeListener = focusListener
    }

    /**
     * Compares the signer-certificate hash strings of the installed package and the downloaded
     * archive. It returns true only when both strings are computed and equal. A missing package
     * info, a missing hash or any exception yields false.
     */
    private fun signatureMatchesCurrentApp(apkFile: File): Boolean {
        return try {
            val pm = packageManager
            // On API 28+, PackageInfo.signatures is deprecated and can
            // come back null for apps using the newer SigningInfo API.
            // Pull signatures defensively from the right source per API
            // level. If we still can't get a hash out, refuse the
            // install (fail-closed).
            val currentPkgInfo = pm.getPackageInfo(
                packageName,
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                    android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
                else
                    android.content.pm.PackageManager.GET_SIGNATURES
            ) ?: return false

            // getPackageArchiveInfo parses the APK file itself. A file that can't be parsed as a
            // package gives null and so false.
            val archiveInfo = pm.getPackageArchiveInfo(
                apkFile.absolutePath,
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                    android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES
                else
                    android.content.pm.PackageManager.GET_SIGNATURES
            ) ?: return false

            val currentHash = signaturesHash(currentPkgInfo)
            val archiveHash = signaturesHash(archiveInfo)

            // If either hash couldn't be computed, we can't prove a
            // match — fail-closed and mark it in the log.
            if (currentHash == null || archiveHash == null) {
                Log.w(TAG, "Signature comparison: missing hash, refusing install (fail-closed)")
                return false
            }

            // Both sides are sorted, joined digest strings, so equality means identical signer
            // sets whatever order the certificates were listed in.
            val match = currentHash == archiveHash
            if (!match) {
                Log.e(TAG, "APK signature mismatch — refusing to install")
            }
            match
        } catch (e: Exception) {
            Log.w(TAG, "Signature comparison failed (fail-closed): ${e.message}")
            false
        }
    }

    /**
     * Ends in one of three ways: it leaves for Settings to get the install permission, stops with
     * a "Retry" state (missing or mismatched file), or launches the installer.
     */
    private fun attemptApkInstall() {
        // Check Install Unknown Apps permission (required on Android 8+)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (!packageManager.canRequestPackageInstalls()) {
                Log.i(TAG, "Install Unknown Apps permission not granted — opening Settings")
                // Set before leaving so onResume knows to retry once the user comes back.
                installAttempted = true
                updateStatus.text = "Opening Install Settings..."
                updateActionButton.isEnabled = false
                updateActionButton.text = "Waiting..."

                val settingsIntent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:$packageName")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Starting an intent that nothing resolves throws ActivityNotFoundException, hence
                // the resolve check and the general security-settings fallback.
                if (settingsIntent.resolveActivity(packageManager) != null) {
                    startActivity(settingsIntent)
                } else {
                    // Fallback: open general security settings
                    startActivity(Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                }
                return
            }
        }

        // The APK is downloaded into the app's external files directory
        val downloadDir = File(
            getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            APK_FILENAME
        )

        Log.d(TAG, "Installing APK from: ${downloadDir.absolutePath}, exists: ${downloadDir.exists()}")

        if (!downloadDir.exists()) {
            updateStatus.text = "APK file not found"
            updateActionButton.isEnabled = true
            updateActionButton.text = "Retry"
            return
        }

        // Verify the downloaded APK is signed with the same certificate as
        // the currently-installed build.
        if (!signatureMatchesCurrentApp(downloadDir)) {
            Log.e(TAG, "Refusing to install APK: signature does not match installed app")
            try {
                // The rejected file is removed, so onResume does not find it. A Retry click leads
                // to a fresh download while an update is still reported.
                downloadDir.delete()
            } catch (e: Exception) {
                Log.e("App", "Operation failed", e)
            }
            updateStatus.text = "Update rejected: signature mismatch"
            updateActionButton.isEnabled = true
            updateActionButton.text = "Retry"
            return
        }

        val apkUri: Uri = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "$packageName.fileprovider", downloadDir)
        } else {
            Uri.fromFile(downloadDir)
        }

        Log.i(TAG, "APK URI for install: $apkUri")

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            // Lets the installer read the content URI, which it could not open otherwise.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Cleared so a later onResume does not start the installer a second time.
        installAttempted = false
        startActivity(intent)
        updateStatus.text = "Installing update..."
        updateActionButton.isEnabled = false
        updateActionButton.text = "Installing..."
    }

    // ============================================================
    // Update Check — reads from UpdateCheckManager (SharedPreferences)
    // ============================================================

    private fun checkForUpdate() {
        // Reads only stored values, synchronously, so the "Checking..." state is replaced in the
        // same call. Three outcomes follow: update available, up to date, or no data with a Retry
        // button.
        updateStatus.text = "Checking for updates..."
        updateVersionDetail.text = ""
        updateProgressBar.visibility = View.GONE
        updateProgressText.visibility = View.GONE
        updateActionButton.isEnabled = false
        updateActionButton.text = "Checking..."

        // Read version info stored by UpdateCheckManager
        val prefs = updateCheckManager.prefs
        // An empty or absent latest_version is treated as "no update information" rather than "up
        // to date".
        val latestVersion = prefs.getString("latest_version", "") ?: ""

        if (latestVersion.isNotEmpty()) {
            val currentVersion = updateCheckManager.getAppVersion()
            updateVersionDetail.text = "Current: $currentVersion\nLatest: $latestVersion"

            if (updateCheckManager.isUpdateAvailable()) {
                updateIcon.setImageResource(android.R.drawable.stat_sys_download_done)
                updateIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.accent)
                updateStatus.text = "Update available!"
                updateActionButton.isEnabled = true
                updateActionButton.text = "Download & Install"
                // An update is available, so focus goes to the enabled action button.
                updateActionButton.requestFocus()
            } else {
                updateIcon.setImageResource(android.R.drawable.ic_dialog_info)
                updateIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.text_primary)
                updateStatus.text = "Your app is up to date"
                updateActionButton.isEnabled = false
                updateActionButton.text = "Up to Date"
                // The action button is disabled here, so focus goes to the Back button.
                updateBackButton.requestFocus()
            }
        } else {
            updateIcon.setImageResource(android.R.drawable.ic_dialog_info)
            updateIcon.imageTintList = ContextCompat.getColorStateList(this, R.color.text_secondary)
            updateStatus.text = "No update information available"
            updateVersionDetail.text = "Please try again later"
            updateActionButton.isEnabled = true
            updateActionButton.text = "Retry"
            updateActionButton.requestFocus()
        }
    }

    // ============================================================
    // Download & Install
    // ============================================================

    private fun downloadAndInstallUpdate() {
        // Any failure in the enqueue step leaves the screen in a "Retry" state. A missing URL only
        // shows a toast and changes no state.
        val prefs = updateCheckManager.prefs
        val downloadUrl = prefs.getString("download_url", "") ?: ""

        if (downloadUrl.isEmpty()) {
            Toast.makeText(this, "Download URL not available", Toast.LENGTH_LONG).show()
            return
        }

        // Set before enqueue, so further clicks are ignored at once by onActionButtonClick.
        isDownloading = true
        updateStatus.text = "Downloading update..."
        updateProgressBar.visibility = View.VISIBLE
        updateProgressText.visibility = View.VISIBLE
        updateProgressBar.progress = 0
        updateProgressText.text = "0%"
        updateActionButton.isEnabled = false
        updateActionButton.text = "Downloading..."

        try {
            val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Removes any earlier APK at the fixed path that attemptApkInstall and onResume read,
            // before the new request targets it.
            File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_FILENAME).delete()
            val request = DownloadManager.Request(Uri.parse(downloadUrl))
                .setTitle("DorroRio Update")
                .setDescription("Downloading app update...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, APK_FILENAME)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)

            // The id must be stored before polling starts, because both the poller and the
            // receiver filter on it.
            downloadId = dm.enqueue(request)
            Log.d(TAG, "Download started: $downloadId")

            startProgressPolling()

        } catch (e: Exception) {
            Log.e(TAG, "Download failed: ${e.message}", e)
            isDownloading = false
            updateStatus.text = "Download failed"
            updateActionButton.isEnabled = true
            updateActionButton.text = "Retry"
        }
    }

    /**
     * Keeps the progress bar updated by re-posting itself every 500 ms while isDownloading is true
     * and the download has not reached a terminal status.
     */
    private fun startProgressPolling() {
        val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val runnable = object : Runnable {
            override fun run() {
                // Clearing isDownloading (by the receiver or an enqueue failure) ends the loop at
                // its next run.
                if (!isDownloading) return

                try {
                    val query = DownloadManager.Query().setFilterById(downloadId)
                    val cursor = dm.query(query)

                    if (cursor.moveToFirst()) {
                        val bytesIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        val totalIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        val statusIdx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)

                        val bytesDownloaded = cursor.getLong(bytesIdx)
                        val totalBytes = cursor.getLong(totalIdx)
                        val status = cursor.getInt(statusIdx)

                        // The total size can be unknown early on (reported as non-positive), so
                        // the percentage is only shown once it is positive.
                        if (totalBytes > 0) {
                            // Multiplied in Long before dividing, so large files don't overflow.
                            // Example: 2,500,000 of 10,000,000 bytes gives 250,000,000 /
                            // 10,000,000 = 25%.
                            val percent = ((bytesDownloaded * 100) / totalBytes).toInt()
                            updateProgressBar.progress = percent
                            updateProgressText.text = "$percent%"
                        }

                        // On a terminal status the loop stops rescheduling. The final UI for a
                        // successful download comes from the completion broadcast.
                        if (status == DownloadManager.STATUS_SUCCESSFUL ||
                            status == DownloadManager.STATUS_FAILED
                        ) {
                            cursor.close()
                            return
                        }
                    }
                    cursor.close()

                    // Reached both when no row was found and when the download is still running,
                    // so an unknown id keeps polling until isDownloading is cleared.
                    progressHandler.postDelayed(this, 500)
                } catch (e: Exception) {
                    // No reschedule happens on this path, so any query error ends polling for this
                    // download.
                    Log.w(TAG, "Progress polling error: ${e.message}")
                }
            }
        }

        progressHandler.post(runnable)
    }

    /**
     * Runs from the receiver after isDownloading is cleared. It forces the progress display to
     * 100% because the last poll may have shown less.
     */
    private fun onDownloadComplete() {
        updateStatus.text = "Download complete!"
        updateProgressText.text = "100%"
        updateProgressBar.progress = 100

        // attemptApkInstall rechecks the permission, the file and the signature before installing.
        attemptApkInstall()
    }

    // ============================================================
    // Utilities
    // ============================================================

    private fun navigateBackToPrevious() {
        // When this is the only activity in its task, finishing would leave the app, so
        // HomeActivity is opened first. CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity
        // instead of stacking a new one.
        if (isTaskRoot) {
            val intent = Intent(this, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivity(intent)
        }
        finish()
    }

    // Compute an order-insensitive hash of all signing certificates on
    // this package. Works on both pre-P (PackageInfo.signatures) and
    // P+ (SigningInfo.getApkContentsSigners) paths. Returns null if no
    // signatures could be read, so the caller can decide fail-open
    // versus fail-closed policy.
    private fun signaturesHash(info: android.content.pm.PackageInfo): String? = try {
        // Each certificate is SHA-256 hashed and hex-encoded, and the hex strings are sorted and
        // joined with "|". For example, signers hashing to "b1…" and "a2…" give "a2…|b1…" in
        // either input order.
        val certs: Array<android.content.pm.Signature>? =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                info.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                info.signatures
            }
        // No certificates means null, which the caller treats as a refusal.
        if (certs.isNullOrEmpty()) {
            null
        } else {
            // One digest instance is reused; digest() resets it after each certificate, so the
            // hashes stay independent.
            val md = java.security.MessageDigest.getInstance("SHA-256")
            certs
                .map { md.digest(it.toByteArray()).joinToString("") { b -> "%02x".format(b) } }
                .sorted()
                .joinToString("|")
        }
    } catch (_: Exception) {
        null
    }

    companion object {
        private const val TAG = "UpdateActivity"
        private const val APK_FILENAME = "DorroRio-Update.apk"

        @JvmStatic
        fun onButtonFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                view.scaleX = 1.05f
                view.scaleY = 1.05f
                view.elevation = 8f
            } else {
                view.scaleX = 1f
                view.scaleY = 1f
                view.elevation = 0f
            }
        }

        @JvmStatic
        private fun onBackButtonClick(activity: UpdateActivity, view: View) {
            activity.navigateBackToPrevious()
        }

        @JvmStatic
        private fun onActionButtonClick(activity: UpdateActivity, view: View) {
            // Clicks during a download are ignored so no second request is enqueued over the same
            // file.
            if (activity.isDownloading) return
            // Depends on UpdateCheckManager's current answer: download when it reports an update,
            // otherwise re-read the stored state, which is what the "Retry" label leads to.
            if (activity.updateCheckManager.isUpdateAvailable()) {
                activity.downloadAndInstallUpdate()
            } else {
                activity.checkForUpdate()
            }
        }

        @JvmStatic
        private fun focusActionButtonOnCreate(activity: UpdateActivity) {
            // Focus goes to the action button after onCreate's posted task runs.
            activity.updateActionButton.requestFocus()
        }

        @JvmStatic
        private fun focusActionButtonOnResume(activity: UpdateActivity) {
            // Focus goes to the action button on every resume.
            activity.updateActionButton.requestFocus()
        }
    }
}
