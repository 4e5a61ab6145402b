/*
 * Runs the login screen: it shows one of four forms, checks the fields, does the network check or
 * file read off the main thread and hands the outcome to a result object. Every clickable view
 * gets a LoginClickListener carrying an integer case, which leads to the companion's static
 * handlers, and those call the private attempt methods. One loading flag per form stops a second
 * login while one runs; its setter also flips the progress bar and button, so it must only be set
 * after onCreate has bound the views. The M3U file login spreads state over several steps:
 * loadM3UFromFile sets selectedM3UFileUri, attemptM3UFileLogin fills m3uFileContent, and
 * saveCredentials writes it.
 */
package com.dorrorio.app

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Login screen with four tabs: Xtream Codes, a separate VOD API, an M3U URL and an M3U file.
 * Clicks reach the static handlers below through [LoginClickListener]; each login hands its
 * outcome to the matching result class (e.g. [XtreamLoginResult]), which saves to
 * "DorroRioPrefs" and navigates home.
 */
class LoginActivity : AppCompatActivity() {

    lateinit var btnLoginXtream: Button
    lateinit var btnLoginVodApi: Button
    lateinit var btnLoginM3uUrl: Button
    lateinit var btnLoginM3uFile: Button
    lateinit var btnSaveCredentialsM3uUrl: CheckBox
    lateinit var btnSaveCredentialsM3uFile: CheckBox
    private lateinit var btnSaveCredentials: CheckBox
    private lateinit var btnTogglePassword: TextView
    private lateinit var etServerUrl: EditText
    private lateinit var etUsername: EditText
    private lateinit var etPassword: EditText
    private lateinit var etVodServerUrl: EditText
    private lateinit var etVodUsername: EditText
    private lateinit var etVodPassword: EditText
    private lateinit var etM3uUrl: EditText
    private lateinit var tvFileName: TextView
    private lateinit var tvMessage: TextView
    /**
     * tabs and forms are built in the same order (Xtream, VOD API, M3U URL, M3U file), so index i
     * of one matches index i of the other in selectTab.
     */
    private lateinit var tabs: List<View>
    private lateinit var forms: List<View>

    /** Each flag shows its form's progress bar and locks its login button while set. */
    var loading = false
        set(value) { field = value; showProgress(R.id.progressBarXtream, btnLoginXtream, value) }
    var loadingVodApi = false
        set(value) { field = value; showProgress(R.id.progressBarVodApi, btnLoginVodApi, value) }
    var loadingM3uUrl = false
        set(value) { field = value; showProgress(R.id.progressBarM3uUrl, btnLoginM3uUrl, value) }
    var loadingM3uFile = false
        set(value) { field = value; showProgress(R.id.progressBarM3uFile, btnLoginM3uFile, value) }

    /** The playlist file named by the user (a file:// URI), and its text once read. */
    var selectedM3UFileUri: Uri? = null
    /**
     * Set only after a successful read in attemptM3UFileLogin; saveCredentials writes it for login
     * type m3u_file.
     */
    private var m3uFileContent: String? = null
    /**
     * The files offered in the last fallback dialog, kept so that onFallbackItemClicked can map a
     * list position back to a File.
     */
    private var fallbackFiles: List<File> = emptyList()

    /**
     * Views are bound before anything sets a loading flag, because the flag setters read the login
     * buttons. A missing id fails at once through the !! on the lookup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        btnLoginXtream = findViewById(R.id.btnLoginXtream)!!
        btnLoginVodApi = findViewById(R.id.btnLoginVodApi)!!
        btnLoginM3uUrl = findViewById(R.id.btnLoginM3uUrl)!!
        btnLoginM3uFile = findViewById(R.id.btnLoginM3uFile)!!
        btnSaveCredentials = findViewById(R.id.btnSaveCredentials)!!
        btnSaveCredentialsM3uUrl = findViewById(R.id.btnSaveCredentialsM3uUrl)!!
        btnSaveCredentialsM3uFile = findViewById(R.id.btnSaveCredentialsM3uFile)!!
        btnTogglePassword = findViewById(R.id.btnTogglePassword)!!
        etServerUrl = findViewById(R.id.etServerUrl)!!
        etUsername = findViewById(R.id.etUsername)!!
        etPassword = findViewById(R.id.etPassword)!!
        etVodServerUrl = findViewById(R.id.etVodServerUrl)!!
        etVodUsername = findViewById(R.id.etVodUsername)!!
        etVodPassword = findViewById(R.id.etVodPassword)!!
        etM3uUrl = findViewById(R.id.etM3uUrl)!!
        tvFileName = findViewById(R.id.tvFileName)!!
        tvMessage = findViewById(R.id.tvMessage)!!
        tabs = listOf(R.id.btnXtream, R.id.btnVodApi, R.id.btnM3uUrl, R.id.btnM3uFile).map { findViewById<View>(it)!! }
        forms = listOf(R.id.xtreamForm, R.id.vodApiForm, R.id.m3uUrlForm, R.id.m3uFileForm).map { findViewById<View>(it)!! }

        // Indices as LoginClickListener dispatches them; 12 falls to its default, the VOD API login.
        listOf(
            R.id.btnXtream to 0, R.id.btnM3uUrl to 5, R.id.btnM3uFile to 6, R.id.btnVodApi to 4,
            R.id.btnTogglePassword to 7, R.id.saveCredentialsContainer to 8,
            R.id.saveCredentialsContainerM3uUrl to 9, R.id.saveCredentialsContainerM3uFile to 10,
            R.id.btnLoginXtream to 11, R.id.btnLoginM3uUrl to 1, R.id.btnLoginM3uFile to 2,
            R.id.btnSelectFile to 3, R.id.btnLoginVodApi to 12
        ).forEach { (id, case) ->
            findViewById<View>(id)!!.setOnClickListener(LoginClickListener(this, case))
        }

        // Opens on the Xtream form; selectTab also hides any message.
        selectTab(0)
        val settings = getSharedPreferences(DisclaimerDialogFragment.PREFS_NAME, MODE_PRIVATE)
        // The disclaimer is shown only on a fresh start and not after recreation, so a restored
        // dialog is not shown twice, and never once the don't-show flag is set.
        if (savedInstanceState == null && !settings.getBoolean(DisclaimerDialogFragment.KEY_DONT_SHOW, false)) {
            DisclaimerDialogFragment().show(supportFragmentManager, "disclaimer")
        }
    }

    /**
     * Shared by all four loading setters: busy shows the form's progress bar and disables its
     * button, idle hides the bar with GONE and enables the button again.
     */
    private fun showProgress(progressId: Int, button: Button, busy: Boolean) {
        findViewById<ProgressBar>(progressId)!!.visibility = if (busy) View.VISIBLE else View.GONE
        button.isEnabled = !busy
    }

    /**
     * Marks only tab index as selected and shows only the matching form; an index outside 0..3
     * hides every form. Clearing the message keeps a status from one form from showing on another.
     */
    private fun selectTab(index: Int) {
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        forms.forEachIndexed { i, form -> form.visibility = if (i == index) View.VISIBLE else View.GONE }
        tvMessage.visibility = View.GONE
    }

    /**
     * Errors show in red and other messages in green; the message stays visible until the next
     * selectTab.
     */
    fun showMessage(message: String, isError: Boolean) {
        tvMessage.text = message
        tvMessage.setTextColor(if (isError) Color.parseColor("#FF5252") else Color.parseColor("#4CAF50"))
        tvMessage.visibility = View.VISIBLE
    }

    /**
     * Stores a login in "DorroRioPrefs" under the keys the other screens read. For an M3U file
     * the URI goes under m3u_url and the text read from it under m3u_file_content.
     */
    fun saveCredentials(serverUrl: String?, username: String?, password: String?, m3uUrl: String?, loginType: String) {
        // Only non-null arguments are written, so a login that passes null for a field leaves any
        // earlier value of that key in place.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().apply {
            // The server URL is stored in the form normalizeServerUrl returns, not as typed.
            serverUrl?.let { putString("server_url", XtreamApiClient.normalizeServerUrl(it)) }
            username?.let { putString("username", it) }
            password?.let { putString("password", it) }
            m3uUrl?.let { putString("m3u_url", it) }
            // Written for every file login; if the content is null, SharedPreferences treats
            // putString with null as removing the key.
            if (loginType == "m3u_file") putString("m3u_file_content", m3uFileContent)
            // Always written, so the most recent login decides the type that other screens see,
            // for example M3UDataManager.isM3uLoginType.
            putString("login_type", loginType)
        }.apply()
    }

    /**
     * VOD API logins use their own keys, so they leave the Xtream server, username and password
     * alone, but login_type still changes to vod_api.
     */
    fun saveVodApiCredentials(apiUrl: String, username: String, password: String) {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
            .putString("vod_api_url", apiUrl)
            .putString("vod_api_username", username)
            .putString("vod_api_password", password)
            .putString("login_type", "vod_api")
            .apply()
    }

    /** Opens Home as a new task; LoginDelayedAction's launch branch does the work. */
    fun navigateToHome(reloadWebView: Boolean = false) {
        Log.d(TAG, "Navigating home (reloadWebView=$reloadWebView)")
        LoginDelayedAction(this, -1).run()
    }

    /**
     * Uses the same navigation as any other login.
     */
    fun navigateToVodHome() = navigateToHome()

    /**
     * Returns at once while a login is running, so repeated taps start at most one request. All
     * three fields are trimmed, the password too, and each must be non-empty.
     */
    private fun attemptXtreamLogin() {
        if (loading) return
        val server = etServerUrl.text.toString().trim()
        val user = etUsername.text.toString().trim()
        val pass = etPassword.text.toString().trim()
        if (server.isEmpty() || user.isEmpty() || pass.isEmpty()) {
            showMessage("Please fill in all fields", true)
            return
        }
        loading = true
        // lifecycleScope runs on the main dispatcher, so the result classes run on the main thread
        // and can update views; the request is cancelled along with the activity's lifecycle.
        lifecycleScope.launch {
            try {
                val result = XtreamApiClient().authenticate(server, user, pass)
                XtreamLoginResult(this@LoginActivity, result, server, user, pass).execute()
            } catch (e: Exception) {
                XtreamLoginFailure(this@LoginActivity, e).execute()
            }
        }
    }

    /**
     * Follows the Xtream flow with the VOD form's fields and flag and authenticates through the
     * same XtreamApiClient. Only the result classes that receive the outcome differ.
     */
    private fun attemptVodApiLogin() {
        if (loadingVodApi) return
        val server = etVodServerUrl.text.toString().trim()
        val user = etVodUsername.text.toString().trim()
        val pass = etVodPassword.text.toString().trim()
        if (server.isEmpty() || user.isEmpty() || pass.isEmpty()) {
            showMessage("Please fill in all fields", true)
            return
        }
        loadingVodApi = true
        lifecycleScope.launch {
            try {
                val result = XtreamApiClient().authenticate(server, user, pass)
                VodApiLoginResult(this@LoginActivity, result, server, user, pass).execute()
            } catch (e: Exception) {
                VodApiLoginFailure(this@LoginActivity, e).execute()
            }
        }
    }

    /** Downloads the playlist once to check it is M3U; Home downloads it again to show it. */
    private fun attemptM3uUrlLogin() {
        // Same guard against a second tap while a check is running.
        if (loadingM3uUrl) return
        val url = etM3uUrl.text.toString().trim()
        if (url.isEmpty()) {
            showMessage("Please enter an M3U URL", true)
            return
        }
        loadingM3uUrl = true
        lifecycleScope.launch {
            try {
                // The download and header check run on Dispatchers.IO; only the ApiResult comes
                // back to the main thread.
                val result = withContext(Dispatchers.IO) {
                    // The read limit is twice the connect limit because the whole body is read
                    // into memory before it is checked.
                    val client = OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build()
                    // use closes the response on every branch, including the HTTP error branch,
                    // where the body is never read.
                    client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                        when {
                            // For example, a 404 gives "Failed to load playlist (HTTP 404)" and
                            // the body is not checked.
                            !resp.isSuccessful -> ApiResult<Boolean>(false, null, "Failed to load playlist (HTTP ${resp.code})")
                            // A missing body counts as empty text, which fails the header check.
                            !isM3u(resp.body?.string() ?: "") -> ApiResult<Boolean>(false, null, "Invalid M3U playlist")
                            else -> ApiResult(true, true)
                        }
                    }
                }
                // A malformed URL makes Request.Builder.url throw IllegalArgumentException, and
                // network failures throw IOException; both reach the catch below.
                M3uUrlLoginResult(this@LoginActivity, result, url).execute()
            } catch (e: Exception) {
                M3uUrlLoginFailure(this@LoginActivity, e).execute()
            }
        }
    }

    /** Reads the selected playlist file; on success keeps its text for [saveCredentials]. */
    fun attemptM3UFileLogin() {
        // The URI is normally set by loadM3UFromFile before this runs.
        if (loadingM3uFile) return
        val uri = selectedM3UFileUri ?: run {
            showMessage("Please select an M3U file first", true)
            return
        }
        loadingM3uFile = true
        lifecycleScope.launch {
            try {
                val content = withContext(Dispatchers.IO) {
                    // openInputStream may return null, which the check below treats like a non-M3U
                    // file; use closes the reader after readText.
                    contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
                }
                if (content == null || !isM3u(content)) {
                    M3UFileLoginInvalidFormat(this@LoginActivity).execute()
                } else {
                    // Stored only on success, so saveCredentials always gets the text of the last
                    // valid file.
                    m3uFileContent = content
                    M3UFileLoginSuccess(this@LoginActivity).execute()
                }
            } catch (e: Exception) {
                M3UFileLoginFailure(this@LoginActivity, e).execute()
            }
        }
    }

    /** Lists the playlists in Download, then a manual path entry. */
    private fun showFileFallbackDialog() {
        // listFiles returns null when the folder is missing or unreadable, which gives an empty
        // list, and the dialog then offers only manual entry.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Extensions match without regard to case, so LIST.M3U8 is listed. Sorting by name fixes
        // the order used for both the dialog items and the index lookup on click.
        fallbackFiles = dir.listFiles { f -> f.name.endsWith(".m3u", true) || f.name.endsWith(".m3u8", true) }
            ?.sortedBy { it.name } ?: emptyList()
        // Item positions 0 to size-1 are files; position size is the manual entry.
        AlertDialog.Builder(this)
            .setTitle("Select M3U file")
            .setItems((fallbackFiles.map { it.name } + "Enter file path manually").toTypedArray()) { dialog, which ->
                onFallbackItemClicked(this, dialog, which)
            }
            .setNegativeButton("Cancel", LoginDialogClickListener(1))
            .show()
    }

    private fun showManualPathDialog() {
        val input = EditText(this).apply { hint = "/sdcard/Download/playlist.m3u" }
        AlertDialog.Builder(this)
            .setTitle("Enter M3U file path")
            .setView(input)
            .setPositiveButton("Load", DialogClickListener2(input, this, 0))
            .setNegativeButton("Cancel", LoginDialogClickListener(0))
            .show()
    }

    /** Checks the named file, selects it and starts the file login (LoginDelayedAction id 4). */
    private fun loadM3UFromFile(path: String) {
        // Shares the file login's flag, so a path cannot be loaded while a file login is running.
        if (loadingM3uFile) return
        loadingM3uFile = true
        lifecycleScope.launch {
            try {
                val file = File(path)
                // isFile is false for a directory or a missing path, which gives null and leads to
                // the not-found result; readText reads the whole file.
                val content = withContext(Dispatchers.IO) { if (file.isFile) file.readText() else null }
                when {
                    content == null -> M3UFromFileNotFound(this@LoginActivity, path).execute()
                    !isM3u(content) -> M3UFromFileInvalidFormat(this@LoginActivity).execute()
                    else -> {
                        selectedM3UFileUri = Uri.fromFile(file)
                        tvFileName.text = file.name
                        // Cleared before posting, because attemptM3UFileLogin returns at once
                        // while loadingM3uFile is set.
                        loadingM3uFile = false
                        // Posted to the button's message queue instead of called directly, so the
                        // login starts after this coroutine step has finished.
                        btnLoginM3uFile.post(LoginDelayedAction(this@LoginActivity, 4))
                    }
                }
            } catch (e: Exception) {
                M3UFileLoginFailure(this@LoginActivity, e).execute()
            }
        }
    }

    /** The header M3UParser requires. */
    private fun isM3u(content: String) = content.contains("#EXTM3U")

    /**
     * Static entry points for the listener classes; each takes the activity as an argument and can
     * reach its private members because a companion object may access them.
     */
    companion object {
        private const val TAG = "LoginActivity"
        // M3UDataManager reads login_type from the same file.
        private const val PREFS_NAME = "DorroRioPrefs"

        // Tab handlers 0 to 3 follow the order of the tabs and forms lists.
        @JvmStatic
        fun onXtreamTabClicked(activity: LoginActivity, view: View) = activity.selectTab(0)

        @JvmStatic
        fun onVodApiTabClicked(activity: LoginActivity, view: View) = activity.selectTab(1)

        @JvmStatic
        fun onM3uUrlTabClicked(activity: LoginActivity, view: View) = activity.selectTab(2)

        @JvmStatic
        fun onM3uFileTabClicked(activity: LoginActivity, view: View) = activity.selectTab(3)

        @JvmStatic
        fun onTogglePasswordClicked(activity: LoginActivity, view: View) {
            val hidden = activity.etPassword.transformationMethod is PasswordTransformationMethod
            activity.etPassword.transformationMethod = if (hidden) null else PasswordTransformationMethod.getInstance()
            activity.etPassword.setSelection(activity.etPassword.text.length)
            activity.btnTogglePassword.text = if (hidden) "Hide" else "Show"
        }

        /** The save rows are the focusable views; a click on one flips its check box. */
        @JvmStatic
        fun onSaveXtreamToggled(activity: LoginActivity, view: View) = activity.btnSaveCredentials.toggle()

        @JvmStatic
        fun onSaveM3uUrlToggled(activity: LoginActivity, view: View) = activity.btnSaveCredentialsM3uUrl.toggle()

        @JvmStatic
        fun onSaveM3uFileToggled(activity: LoginActivity, view: View) = activity.btnSaveCredentialsM3uFile.toggle()

        @JvmStatic
        fun onAttemptXtreamLogin(activity: LoginActivity, view: View) = activity.attemptXtreamLogin()

        @JvmStatic
        fun onAttemptVodApiLogin(activity: LoginActivity, view: View) = activity.attemptVodApiLogin()

        @JvmStatic
        fun onAttemptM3uUrlLogin(activity: LoginActivity, view: View) = activity.attemptM3uUrlLogin()

        @JvmStatic
        fun onAttemptM3uFileLogin(activity: LoginActivity, view: View) = activity.attemptM3UFileLogin()

        @JvmStatic
        fun onSelectFileClicked(activity: LoginActivity, view: View) = activity.showFileFallbackDialog()

        /** The last item is the manual entry; the ones before it are the files listed. */
        @JvmStatic
        fun onFallbackItemClicked(activity: LoginActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            val file = activity.fallbackFiles.getOrNull(which)
            if (file != null) activity.loadM3UFromFile(file.path) else activity.showManualPathDialog()
        }

        @JvmStatic
        fun onFallbackCancelClicked(dialog: DialogInterface, which: Int) = dialog.dismiss()

        @JvmStatic
        fun onManualPathLoadClicked(input: EditText, activity: LoginActivity, dialog: DialogInterface, which: Int) {
            val path = input.text.toString().trim()
            if (path.isEmpty()) activity.showMessage("Please enter a file path", true) else activity.loadM3UFromFile(path)
        }

        @JvmStatic
        fun onManualPathCancelClicked(dialog: DialogInterface, which: Int) = dialog.dismiss()
    }
}
