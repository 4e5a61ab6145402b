/*
 * Shows a full-screen, non-cancelable dialog for one push notification, and for "update"
 * notifications with a download URL it runs the whole self-update flow. newInstance packs the
 * notification into arguments, onCreate rebuilds it, and onViewCreated picks the heading, labels
 * and visibility from its action. The action button either dismisses, which acknowledges the push
 * and clears the stored pending notification, or enqueues a DownloadManager download. A coroutine
 * then polls progress every 500 ms while a broadcast receiver waits for completion, after which
 * the button becomes Install Update. Installing checks the unknown-sources permission, compares
 * certificate hashes with the installed app and hands a content URI to the system installer, and
 * installAttempted plus isDownloadComplete let onResume retry after the user comes back from
 * Settings.
 */
package com.dorrorio.app.notification

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.dorrorio.app.R
import com.dorrorio.app.DorroRioHeartbeat
import com.dorrorio.app.security.RuntimeConstants

import java.io.File
import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PushNotificationDialogFragment : DialogFragment() {

    /**
     * Rebuilt from the arguments in onCreate; it stays null only when there are no arguments, in
     * which case onViewCreated leaves the texts untouched and onActionButtonClicked returns at
     * once.
     */
    private var notification: PushNotification? = null
    /**
     * Holds -1 until enqueue returns; both the polling loop and the completion receiver filter
     * DownloadManager data by this id.
     */
    private var downloadId: Long = -1
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * Set only in showDownloadComplete; once true, the action button installs instead of
     * downloading and onResume may retry an install. As a plain field it is not kept if the
     * fragment is recreated.
     */
    private var isDownloadComplete = false

    // UI elements
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var messageView: TextView
    private lateinit var versionView: TextView
    private lateinit var unknownSourcesInfo: TextView
    /**
     * Unlike the other views this one is not private; like them it is lateinit and bound in
     * onViewCreated, so reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var actionButton: Button
    private lateinit var dismissButton: Button
    private lateinit var downloadProgress: ProgressBar
    private lateinit var downloadStatus: TextView
    private lateinit var downloadProgressContainer: LinearLayout

    /** Set when an install was started so onResume() can retry after permission grant. */
    private var installAttempted = false

    /**
     * Reference to the polling coroutine from startProgressUpdates, cancelled and cleared in
     * onDestroy.
     */
    private var progressUpdateJob: Job? = null

    companion object {
        private const val TAG = "PushNotificationDialog"
        private const val REQUEST_CODE_INSTALL = 7913
        /**
         * Stores each field under a string key that onCreate reads back, so the data survives
         * recreation through the arguments Bundle; downloadUrl and version are only put when
         * non-null, so later getString calls return null for them.
         */
        fun newInstance(notification: PushNotification): PushNotificationDialogFragment {
            val fragment = PushNotificationDialogFragment()
            val args = Bundle().apply {
                putString("title", notification.title)
                putString("message", notification.message)
                putString("action", notification.action)
                putLong("timestamp", notification.timestamp)
                notification.downloadUrl?.let { putString("download_url", it) }
                notification.version?.let { putString("version", it) }
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys fall back to defaults: a Bundle without "action" gives "alert", which lands
        // in the else branch of the heading and shows "🔔 Notification", and a missing timestamp
        // becomes the current time.
        arguments?.let { args ->
            notification = PushNotification(
                title = args.getString("title") ?: "Notification",
                message = args.getString("message") ?: "",
                action = args.getString("action") ?: "alert",
                timestamp = args.getLong("timestamp", System.currentTimeMillis()),
                downloadUrl = args.getString("download_url"),
                version = args.getString("version")
            )
        }

        // With isCancelable false, back presses and outside touches do not close the dialog, so in
        // this class it closes only through dismiss() in dismissAndClear.
        setStyle(STYLE_NORMAL, R.style.Theme_DorroRio_PushNotificationDialog)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_push_notification, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize views
        titleView = view.findViewById(R.id.push_title)
        subtitleView = view.findViewById(R.id.push_subtitle)
        messageView = view.findViewById(R.id.push_message)
        versionView = view.findViewById(R.id.push_version)
        unknownSourcesInfo = view.findViewById(R.id.unknown_sources_info)
        actionButton = view.findViewById(R.id.btn_action)
        dismissButton = view.findViewById(R.id.btn_dismiss)
        downloadProgress = view.findViewById(R.id.download_progress)
        downloadStatus = view.findViewById(R.id.download_status)
        downloadProgressContainer = view.findViewById(R.id.download_progress_container)

        // Download labels need both the "update" action and a non-empty URL. Example: action
        // "update" with url "" shows OK and Dismiss, yet onActionButtonClicked still takes the
        // update branch and opens the browser fallback.
        notification?.let { notif ->
            val hasDownloadUrl = notif.action == "update" && !notif.downloadUrl.isNullOrEmpty()

            // Set title
            titleView.text = when (notif.action) {
                "update" -> "🔄 Update Available"
                "promo" -> "🎉 Special Offer"
                "warning" -> "⚠️ Warning"
                "deactivation" -> "❌ Deactivated"
                "activation" -> "✅ Activated!"
                else -> "🔔 Notification"
            }

            // Subtitle with server title (if available)
            val serverTitle = notif.title
            // The server title is compared with the emoji heading just set, so a server title
            // "Update Available" differs from "🔄 Update Available" and is shown; an empty title
            // hides the subtitle.
            if (!serverTitle.isNullOrEmpty() && serverTitle != titleView.text.toString()) {
                subtitleView.text = serverTitle
                subtitleView.visibility = View.VISIBLE
            } else {
                subtitleView.visibility = View.GONE
            }

            // Message
            messageView.text = notif.message

            // Version display
            notif.version?.let { version ->
                if (version.isNotEmpty()) {
                    // The view is only made visible here and never hidden, so for a null or empty
                    // version it keeps the layout's own visibility.
                    versionView.text = "Version $version"
                    versionView.visibility = View.VISIBLE
                }
            }

            // Button labels & visibility
            if (hasDownloadUrl) {
                actionButton.text = "Download Update"
                dismissButton.text = "Later"
            } else {
                actionButton.text = "OK"
                dismissButton.text = "Dismiss"
            }

            // Show unknown-sources info only when an update will be downloaded
            unknownSourcesInfo.visibility = if (hasDownloadUrl) View.VISIBLE else View.GONE
        }

        // ── Button click listeners ──
        actionButton.setOnClickListener(PushDialogClickListener(0, this))
        // Both buttons share PushDialogClickListener with this fragment; the index 0 or 1 tells
        // the two apart.
        dismissButton.setOnClickListener(PushDialogClickListener(1, this))

        // Give focus to the action button for immediate focus when the dialog appears.
        actionButton.postDelayed(PushDialogActionTask(0, this), 100)
    }

    /**
     * Window attributes are applied on every resume so the dialog fills the screen with a
     * transparent, undimmed background.
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.dimAmount = 0.0f
            window.attributes = params
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }

        // If we sent the user to Unknown Sources / Install-permission settings,
        // retry the install now that the app has resumed.
        if (installAttempted && isDownloadComplete) {
            // The flag is cleared before the permission check, so repeated resumes do not retry
            // again and again; a new attempt sets it again.
            installAttempted = false
            // attemptApkInstall disabled the button before opening Settings, so if the permission
            // is still missing the button is re-enabled to let the user tap Install Update again
            // or back out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !requireContext().packageManager.canRequestPackageInstalls()
            ) {
                // Permission still not granted: let the user retry or back out.
                actionButton.isEnabled = true
            } else {
                Log.i(TAG, "onResume: returning from install permission screen — re-triggering APK install")
                // Small delay before re-triggering the install.
                view?.postDelayed(PushDialogActionTask(5, this), 300)
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  Button Actions
    // ═══════════════════════════════════════════════════════════════

    fun onActionButtonClicked() {
        Log.d(TAG, "Action button clicked")
        val notif = notification ?: return

        if (notif.action == "update") {
            if (isDownloadComplete) {
                // Download already finished – install the APK
                installDownloadedApk()
            } else {
                val downloadUrl = notif.downloadUrl
                Log.d(TAG, "Update action - downloadUrl: $downloadUrl")
                if (!downloadUrl.isNullOrEmpty()) {
                    startDownload(downloadUrl)
                } else {
                    Log.w(TAG, "No download URL provided, opening browser")
                    openBrowser(RuntimeConstants.DORRORIO_DOWNLOAD)
                }
            }
        } else {
            dismissAndClear()
        }
    }

    fun onDismissButtonClicked() {
        Log.d(TAG, "Dismiss button clicked")
        dismissAndClear()
    }

    /**
     * The acknowledgment call is wrapped so that a failure there still lets the pending entry be
     * cleared and the dialog be dismissed. Without an attached activity, acknowledgment and
     * clearing are skipped, but dismiss() still runs.
     */
    private fun dismissAndClear() {
        val n = notification
        if (n != null) {
            val title = n.title
            val ctx = activity?.application
            if (ctx != null) {
                val manager = PushNotificationManager.getInstance(ctx)
                // Send push notification acknowledgment
                try {
                    DorroRioHeartbeat.getInstance(manager.application).acknowledgePushNotification(title)
                    Log.i("PushNotificationManager", "✅ Push acknowledgment sent for: $title")
                } catch (e: Exception) {
                    Log.e("PushNotificationManager", "Error sending push acknowledgment: ${e.message}")
                }
                // Clear the pending notification.
                manager.prefs.edit().remove("pending_notification").apply()
                Log.d("PushNotificationManager", "🗑️ Pending notification cleared (dedup hash preserved)")
            }
        }
        dismiss()
    }

    // ═══════════════════════════════════════════════════════════════
    //  Download & Install
    // ═══════════════════════════════════════════════════════════════

    private fun startDownload(url: String) {
        Log.i(TAG, "Starting download from: $url")

        // Host whitelist check before enqueuing the download.
        if (!isUpdateUrlAllowed(url)) {
            Log.e(TAG, "Update URL rejected by host whitelist: $url")
            downloadStatus.text = "Update rejected (untrusted source)"
            actionButton.isEnabled = true
            dismissButton.isEnabled = true
            return
        }

        try {
            // Show progress UI
            downloadProgressContainer.visibility = View.VISIBLE
            downloadProgress.progress = 0
            downloadStatus.text = "Starting download..."
            actionButton.isEnabled = false
            actionButton.text = "Downloading..."
            dismissButton.isEnabled = false

            val downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // An earlier update file would make DownloadManager save this one under another name.
            File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DorroRio-Update.apk").delete()

            // The destination is the app-specific external Downloads directory under the fixed
            // file name that attemptApkInstall and installApk read back, and the system
            // notification stays visible during and after the download.
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle("DorroRio Update")
                .setDescription("Downloading latest version...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(
                    requireContext(),
                    Environment.DIRECTORY_DOWNLOADS,
                    "DorroRio-Update.apk"
                )
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)

            downloadId = downloadManager.enqueue(request)
            Log.i(TAG, "Download enqueued with ID: $downloadId")

            // The receiver is registered after enqueue, so downloadId already holds the new id
            // when a completion broadcast is compared with it.
            registerDownloadReceiver()
            startProgressUpdates()

            Toast.makeText(requireContext(), "Download started...", Toast.LENGTH_SHORT).show()

        } catch (e: Exception) {
            Log.e(TAG, "Download failed to start: ${e.message}", e)
            downloadStatus.text = "Download failed: ${e.message}"
            actionButton.isEnabled = true
            actionButton.text = "Download Update"
            dismissButton.isEnabled = true
        }
    }

    /**
     * The loop runs on the main dispatcher so it can update the views directly, and delay suspends
     * instead of blocking. It ends on a successful or failed status or once the fragment is no
     * longer added, and lifecycleScope cancels it when the fragment is destroyed. A query
     * exception is logged and the loop tries again after the usual delay.
     */
    private fun startProgressUpdates() {
        val downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        progressUpdateJob = lifecycleScope.launch(Dispatchers.Main) {
            var isComplete = false
            while (!isComplete && isAdded) {
                try {
                    val query = DownloadManager.Query().setFilterById(downloadId)
                    val cursor = downloadManager.query(query)

                    if (cursor.moveToFirst()) {
                        val bytesSoFarIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        val totalBytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)

                        // getColumnIndex returns -1 for a missing column, so a row is used only
                        // when all three columns exist.
                        if (bytesSoFarIndex >= 0 && totalBytesIndex >= 0 && statusIndex >= 0) {
                            val bytesDownloaded = cursor.getLong(bytesSoFarIndex)
                            val totalBytes = cursor.getLong(totalBytesIndex)
                            val status = cursor.getInt(statusIndex)

                            // DownloadManager reports -1 while the total size is unknown, so the
                            // bar and text stay unchanged until the size is known.
                            if (totalBytes > 0) {
                                // Multiplying before dividing keeps the Long math exact: 3,500,000
                                // of 10,000,000 bytes gives 350,000,000 / 10,000,000 = 35, whereas
                                // dividing first would give 0.
                                val progress = (bytesDownloaded * 100 / totalBytes).toInt()
                                downloadProgress.progress = progress
                                downloadStatus.text = "Downloading... $progress%"
                            }

                            // Polling stops on either terminal status, but the final UI comes from
                            // onDownloadComplete through the receiver, not from this loop.
                            if (status == DownloadManager.STATUS_SUCCESSFUL ||
                                status == DownloadManager.STATUS_FAILED) {
                                isComplete = true
                            }
                        }
                    }
                    cursor.close()

                } catch (e: Exception) {
                    Log.e(TAG, "Error checking progress: ${e.message}")
                }

                if (!isComplete) {
                    delay(500)
                }
            }
        }
    }

    /**
     * The receiver is unregistered with every exception swallowed, so a receiver that was never
     * registered, or a context that is no longer reachable, does not break teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressUpdateJob?.cancel()
        progressUpdateJob = null
        try { downloadReceiver?.let { requireContext().unregisterReceiver(it) } } catch (_: Exception) {}
    }

    private fun registerDownloadReceiver() {
        val receiverContext = context ?: return
        // ACTION_DOWNLOAD_COMPLETE is sent for every finished download on the device, so only a
        // broadcast whose EXTRA_DOWNLOAD_ID equals this fragment's downloadId is handled; a null
        // intent gives null and never matches.
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                Log.d(TAG, "Download complete broadcast received, ID: $downloadId")
                if (downloadId == this@PushNotificationDialogFragment.downloadId) {
                    onDownloadComplete()
                }
            }
        }

        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // From API 33 registerReceiver takes an explicit export flag, and older releases use the
        // two-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            receiverContext.registerReceiver(downloadReceiver!!, filter, Context.RECEIVER_EXPORTED)
        } else {
            receiverContext.registerReceiver(downloadReceiver, filter)
        }
    }

    /**
     * The broadcast carries only the id, so the status is read back with a fresh query. A success
     * without a local URI column, and any other status, changes nothing on screen.
     */
    private fun onDownloadComplete() {
        Log.i(TAG, "Processing download completion")

        try {
            val downloadManager = requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor = downloadManager.query(query)

            if (cursor.moveToFirst()) {
                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                val reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)

                if (statusIndex >= 0) {
                    val status = cursor.getInt(statusIndex)
                    Log.d(TAG, "Download status: $status")

                    when (status) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            if (uriIndex >= 0) {
                                val uriString = cursor.getString(uriIndex)
                                Log.i(TAG, "Download successful, URI: $uriString")
                                // The UI change is posted to the activity's UI thread as
                                // PushDialogActionTask with index 1 and this fragment; with no
                                // activity nothing is posted.
                                activity?.runOnUiThread(PushDialogActionTask(1, this))
                            }
                        }
                        DownloadManager.STATUS_FAILED -> {
                            // A missing reason column becomes -1, which shows as "Download failed
                            // (code: -1)".
                            val reason = if (reasonIndex >= 0) cursor.getInt(reasonIndex) else -1
                            Log.e(TAG, "Download failed with reason code: $reason")
                            activity?.runOnUiThread { showDownloadReasonError(reason) }
                        }
                    }
                }
            }

            cursor.close()

        } catch (e: Exception) {
            Log.e(TAG, "Error processing download completion: ${e.message}", e)
            activity?.runOnUiThread(PushDialogErrorTask(this, e, 0))
        }
    }

    private fun installDownloadedApk() {
        attemptApkInstall()
    }

    /**
     * Core install logic shared by [installDownloadedApk] (button click) and
     * [onResume] (return from permission settings).
     *
     * On Android 8.0+ (API 26+) we first check
     * [android.content.pm.PackageManager.canRequestPackageInstalls]. If the
     * permission has not been granted yet we open
     * [Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES] (narrowest possible scope)
     * and return. [onResume] will call us again once the user has returned, and
     * we proceed to launch the package-installer intent at that point.
     *
     * If the per-package settings intent cannot be resolved on this device, we
     * try the same action without the package URI and finally fall back to
     * [Settings.ACTION_SECURITY_SETTINGS].
     */
    fun attemptApkInstall() {
        try {
            // ── Runtime Unknown Sources check (Android 8.0+ / API 26+) ────────
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !requireContext().packageManager.canRequestPackageInstalls()
            ) {
                Log.i(TAG, "Install Unknown Apps permission not granted — opening Settings")
                // This flag, together with isDownloadComplete, is what onResume checks to call the
                // install again after the user returns from Settings.
                installAttempted = true
                downloadStatus.text = "Opening Install Settings…"
                // The button stays disabled while the user is in Settings; onResume re-enables it
                // if the permission is still missing.
                actionButton.isEnabled = false

                // Prefer the narrowest intent: takes the user directly to the
                // "Install unknown apps" toggle for this specific package.
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${requireContext().packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(intent)
                } else {
                    Log.w(TAG, "ACTION_MANAGE_UNKNOWN_APP_SOURCES not resolved — trying fallback")
                    // Broad fallback without the package URI
                    val fallback = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    if (fallback.resolveActivity(requireContext().packageManager) != null) {
                        startActivity(fallback)
                    } else {
                        // Last resort: open the Security settings screen
                        Log.w(TAG, "Fallback also failed — opening Security settings")
                        startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                    }
                }
                // Nothing is installed on this pass; the install resumes only through the onResume
                // retry.
                return
            }

            // Same fixed path and name that startDownload used as the download destination.
            val apkFile = File(
                requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "DorroRio-Update.apk"
            )
            Log.d(TAG, "Installing APK from: ${apkFile.absolutePath}, exists: ${apkFile.exists()}")

            if (!apkFile.exists()) {
                downloadStatus.text = "APK file not found"
                actionButton.isEnabled = true
                dismissButton.isEnabled = true
                return
            }

            // Defense in depth: refuse to install an APK whose signing
            // certificates differ from the installed app's, and delete the
            // file. Fail-open if the signature comparison itself fails.
            if (!signatureMatchesCurrentApp(apkFile)) {
                Log.e(TAG, "Refusing to install APK: signature does not match installed app")
                // Deleting the file means a later tap on Install Update finds no file and shows
                // "APK file not found" instead of checking the same file again.
                try { apkFile.delete() } catch (e: Exception) { Log.e("App", "Operation failed", e) }
                activity?.runOnUiThread(PushDialogActionTask(2, this))
                return
            }

            // Use FileProvider on API 24+ and plain file URI on older devices
            val apkUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    requireContext(),
                    "${requireContext().packageName}.fileprovider",
                    apkFile
                )
            } else {
                Uri.fromFile(apkFile)
            }

            Log.i(TAG, "APK URI for install: $apkUri")

            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // The read grant lets the system installer open the content URI, which it could
                // not otherwise read from this app's provider.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // Clear the flag on entering the system installer so that if the
            // user returns here (e.g. cancels the installer) it is not
            // relaunched; the Install Update button remains available.
            installAttempted = false
            // Re-enabled because the permission branch may have disabled it on an earlier pass, so
            // the user can start the installer again.
            actionButton.isEnabled = true
            startActivity(installIntent)

        } catch (e: Exception) {
            Log.e(TAG, "Install failed: ${e.message}", e)
            activity?.runOnUiThread(PushDialogErrorTask(this, e, 1))
        }
    }

    /**
     * Installs the APK at [apkPath] (a file:// URI or a file path), falling back
     * to the default download location if that file does not exist.
     */
    private fun installApk(apkPath: String) {
        Log.i(TAG, "Installing APK from: $apkPath")
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !requireContext().packageManager.canRequestPackageInstalls()
            ) {
                Log.i(TAG, "Install Unknown Apps permission not granted — opening Settings (installApk path)")
                installAttempted = true
                downloadStatus.text = "Opening Install Settings…"
                actionButton.isEnabled = false

                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${requireContext().packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // Fallback if per-package action is not resolvable
                val finalIntent = if (intent.resolveActivity(requireContext().packageManager) != null)
                    intent
                else
                    Intent(Settings.ACTION_SECURITY_SETTINGS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                startActivity(finalIntent)
                return
            }

            var apkFile = when {
                apkPath.startsWith("file://") -> {
                    val path = Uri.parse(apkPath).path ?: apkPath.substring(7)
                    File(path)
                }
                apkPath.startsWith("/") -> File(apkPath)
                else -> File(Uri.parse("file://$apkPath").path ?: apkPath)
            }
            Log.d(TAG, "APK file path: ${apkFile.absolutePath}")
            Log.d(TAG, "APK file exists: ${apkFile.exists()}")

            if (!apkFile.exists()) {
                val altFile = File(
                    requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "DorroRio-Update.apk"
                )
                // The fixed download destination replaces the given path when that file is
                // missing, so the signature check and the install below use whichever file exists.
                apkFile = altFile
                Log.d(TAG, "Trying alternative path: ${altFile.absolutePath}, exists: ${altFile.exists()}")
                if (!altFile.exists()) {
                    activity?.runOnUiThread(PushDialogActionTask(3, this))
                    return
                }
            }

            // Same signature check as the primary install path in attemptApkInstall().
            if (!signatureMatchesCurrentApp(apkFile)) {
                Log.e(TAG, "Refusing to install APK: signature does not match installed app")
                try { apkFile.delete() } catch (e: Exception) { Log.e("App", "Operation failed", e) }
                activity?.runOnUiThread(PushDialogActionTask(4, this))
                return
            }

            val apkUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    requireContext(),
                    "${requireContext().packageName}.fileprovider",
                    apkFile
                )
            } else {
                Uri.fromFile(apkFile)
            }

            Log.i(TAG, "APK URI for install: $apkUri")

            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            // Leaving the flag set means that when the user returns and isDownloadComplete is
            // true, onResume runs its retry check again.
            installAttempted = true
            startActivity(installIntent)

        } catch (e: Exception) {
            Log.e(TAG, "Install failed: ${e.message}", e)
            activity?.runOnUiThread(PushDialogErrorTask(this, e, 2))
        }
    }

    /**
     * dismissAndClear runs only after startActivity succeeds; if no activity can handle the URL,
     * the exception leads to a toast and the dialog stays open.
     */
    private fun openBrowser(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
            dismissAndClear()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to open browser: ${e.message}")
            Toast.makeText(requireContext(), "Unable to open browser", Toast.LENGTH_SHORT).show()
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  UI helpers
    // ═══════════════════════════════════════════════════════════════

    fun showDownloadComplete() {
        downloadStatus.text = "Download complete! Tap Install Update to proceed."
        downloadProgress.progress = 100
        isDownloadComplete = true

        actionButton.text = "Install Update"
        actionButton.setBackgroundDrawable(resources.getDrawable(R.drawable.push_btn_install, null))
        actionButton.setTextColor(android.graphics.Color.WHITE)
        actionButton.isEnabled = true
        dismissButton.isEnabled = true

        // Ensure focus is on the action button.
        actionButton.requestFocus()
    }

    /**
     * Returns the buttons to their pre-download state so a tap on Download Update runs
     * startDownload again.
     */
    fun showDownloadError(e: Exception) {
        downloadStatus.text = "Error: ${e.message}"
        actionButton.isEnabled = true
        actionButton.text = "Download Update"
        dismissButton.isEnabled = true
    }

    /**
     * Listed codes get a fixed message, and any other value, including -1 for a missing reason
     * column, is shown by its number.
     */
    private fun showDownloadReasonError(reason: Int) {
        downloadStatus.text = when (reason) {
            1000 -> "Cannot resolve download URL"
            1001 -> "HTTP error"
            1002 -> "Insufficient storage"
            1003 -> "Cannot write to destination"
            1004 -> "Network error"
            1005 -> "Download URL is invalid"
            else -> "Download failed (code: $reason)"
        }
        actionButton.isEnabled = true
        actionButton.text = "Download Update"
        dismissButton.isEnabled = true
    }

    fun showApkNotFound() {
        downloadStatus.text = "APK file not found"
        actionButton.isEnabled = true
        dismissButton.isEnabled = true
    }

    /**
     * Same result on screen as showSettingsInstallError below: the message is shown and both
     * buttons can be tapped again.
     */
    fun showInstallFailure(e: Exception) {
        downloadStatus.text = "Install failed: ${e.message}"
        actionButton.isEnabled = true
        dismissButton.isEnabled = true
    }

    fun showSettingsInstallError(e: Exception) {
        downloadStatus.text = "Install failed: ${e.message}"
        actionButton.isEnabled = true
        dismissButton.isEnabled = true
    }

    /**
     * SHA-256 hashes of the signing certificate(s) in [info], hex-encoded,
     * sorted and joined with "|". Returns null if no signers are available or
     * hashing fails.
     */
    private fun signaturesHash(info: PackageInfo): String? {
        return try {
            // From API P the signers come from signingInfo, which is only filled when
            // GET_SIGNING_CERTIFICATES was requested; older releases use the deprecated signatures
            // array filled by GET_SIGNATURES.
            val signers: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                info.signatures
            }
            if (signers.isNullOrEmpty()) return null
            // One MessageDigest serves every signer because digest() resets it after each call.
            val digest = MessageDigest.getInstance("SHA-256")
            signers.map { sig ->
                digest.digest(sig.toByteArray()).joinToString("") { "%02x".format(it) }
            }.sorted().joinToString("|")
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Compares the signing certificates of the on-disk APK with those of the
     * installed app. Returns true if they match, or if either side cannot be
     * determined (fail-open).
     */
    private fun signatureMatchesCurrentApp(apkFile: File): Boolean {
        try {
            val ctx = context ?: return true
            val pm: PackageManager = ctx.packageManager
            // The flag has to match the API branch in signaturesHash, otherwise the PackageInfo
            // would lack the field that method reads.
            val sigFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
            }
            val current = pm.getPackageInfo(ctx.packageName, sigFlag) ?: return true
            // getPackageArchiveInfo returns null for a file that cannot be parsed as a package,
            // and this leads to the permissive return.
            val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, sigFlag) ?: return true
            val currentHash = signaturesHash(current)
            val archiveHash = signaturesHash(archive)
            // Fail-open: if we cannot hash either side, allow the install.
            // (Android will apply its own signer check during install which
            // is independent of this app-layer check.)
            if (currentHash == null || archiveHash == null) {
                Log.w(TAG, "Signature comparison: missing hash, allowing install (fail-open)")
                return true
            }
            // Compares the full joined strings, so an APK with an extra or a missing signer does
            // not match either.
            val matches = currentHash == archiveHash
            if (!matches) {
                Log.e(TAG, "APK signature mismatch — refusing to install")
            }
            return matches
        } catch (e: Exception) {
            Log.w(TAG, "Signature comparison failed (fail-open): ${e.message}")
            return true
        }
    }

    fun showInstallSignatureMismatch() {
        downloadStatus.text = "Update rejected: signature mismatch"
        actionButton.isEnabled = true
        dismissButton.isEnabled = true
    }

    /**
     * Requires the HTTPS scheme and a host exactly equal to (or a subdomain
     * of) the app's site host.
     */
    private fun isUpdateUrlAllowed(url: String): Boolean {
        return try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme?.lowercase()
            val host = uri.host?.lowercase()
            if (scheme != "https" || host == null) return false
            val allowedHost = RuntimeConstants.WP_HOST
            // The ".$allowedHost" suffix only accepts real subdomains, so a host that merely ends
            // with the same letters does not count.
            host == allowedHost || host.endsWith(".$allowedHost")
        } catch (e: Exception) {
            Log.e(TAG, "URL validation error: ${e.message}")
            false
        }
    }
}
