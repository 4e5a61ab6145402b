/*
 * Wraps an Xtream-style player_api.php server: the public suspend methods mostly hand this client
 * to RequestManager or to request objects, and the internal members (JSON adapters, the HTTP
 * client, the auth and error checks, and the ...Internal fetchers) are what those collaborators
 * can reach. One lazily built OkHttpClient and one set of lenient Moshi adapters are shared by
 * every call made through an instance. The URL builders need no network: they turn a normalized
 * server URL plus the credentials and stream id into playback URLs.
 */
package com.dorrorio.app

import android.util.Log
import com.google.gson.GsonBuilder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.lang.reflect.Type
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Facade over RequestManager.
 */
class XtreamApiClient {

    /**
     * Gson instance that accepts lenient JSON and also writes null fields; it is internal so other
     * classes in the module can share it.
     */
    internal val gson = GsonBuilder()
        .setLenient()
        .serializeNulls()
        .create()

    /**
     * The anonymous factory is the first one consulted, so every adapter Moshi builds, including
     * ones for nested fields, is wrapped by lenient() and tolerates non-strict JSON.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(object : JsonAdapter.Factory {
            // nextAdapter skips this factory and asks the ones after it (such as
            // KotlinJsonAdapterFactory), then only adds leniency to the result.
            override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
                moshi.nextAdapter<Any>(this, type, annotations).lenient()
        })
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Adapters are created once per client and reused for every parse.
     */
    internal val authAdapter: JsonAdapter<AuthResponse> = moshi.adapter(AuthResponse::class.java)
    /**
     * List element types are erased at runtime, so list adapters are looked up with an explicit
     * parameterized List<T> type.
     */
    internal val liveChannelsAdapter: JsonAdapter<List<LiveChannel>> = moshi.adapter(Types.newParameterizedType(List::class.java, LiveChannel::class.java))
    private val vodStreamsAdapter: JsonAdapter<List<VodStream>> = moshi.adapter(Types.newParameterizedType(List::class.java, VodStream::class.java))
    private val seriesStreamsAdapter: JsonAdapter<List<SeriesStream>> = moshi.adapter(Types.newParameterizedType(List::class.java, SeriesStream::class.java))
    private val liveCategoriesAdapter: JsonAdapter<List<LiveCategory>> = moshi.adapter(Types.newParameterizedType(List::class.java, LiveCategory::class.java))
    private val vodCategoriesAdapter: JsonAdapter<List<VodCategory>> = moshi.adapter(Types.newParameterizedType(List::class.java, VodCategory::class.java))
    private val seriesCategoriesAdapter: JsonAdapter<List<SeriesCategory>> = moshi.adapter(Types.newParameterizedType(List::class.java, SeriesCategory::class.java))
    internal val seriesInfoAdapter: JsonAdapter<SeriesInfo> = moshi.adapter(SeriesInfo::class.java)
    private val vodInfoAdapter: JsonAdapter<VodInfo> = moshi.adapter(VodInfo::class.java)
    internal val epgDataAdapter: JsonAdapter<EpgData> = moshi.adapter(EpgData::class.java)
    
    /**
     * The client is built on the first read of httpClient, not when the object is constructed;
     * Kotlin's default lazy is synchronized, so concurrent callers get one instance. If the
     * builder throws, a default OkHttpClient without these timeouts is used.
     */
    internal val httpClientLazy = lazy {
        try {
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        } catch (e: Exception) {
            Log.e("XtreamApiClient", "[INIT] Failed to initialize OkHttpClient, using minimal config", e)
            OkHttpClient()
        }
    }
    /**
     * Delegating to the exposed Lazy lets other code check isInitialized() without forcing a
     * build.
     */
    internal val httpClient by httpClientLazy

    /**
     * Passes this client so RequestManager can use its adapters and HTTP client.
     */
    suspend fun getLiveCategories(
        serverUrl: String,
        username: String,
        password: String
    ): ApiResult<List<LiveCategory>> = RequestManager.getLiveCategories(this, serverUrl, username, password)

    suspend fun getSeriesInfo(
        serverUrl: String,
        username: String,
        password: String,
        seriesId: Int
    ): ApiResult<SeriesInfo> = RequestManager.getSeriesInfo(this, serverUrl, username, password, seriesId)

    suspend fun getVodInfo(
        serverUrl: String,
        username: String,
        password: String,
        streamId: Int
    ): ApiResult<VodInfo> = RequestManager.getVodInfo(this, serverUrl, username, password, streamId)

    companion object {
        fun normalizeServerUrl(serverUrl: String): String {
            var url = serverUrl.trim().trimEnd('/')
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://$url"
            }
            // A scheme is always present by now, so indexOf never returns -1 here.
            val schemeEnd = url.indexOf("://") + 3
            if (schemeEnd < url.length) {
                val prefix = url.substring(0, schemeEnd)
                val path = url.substring(schemeEnd).replace("//", "/")
                url = prefix + path
            }
            return url
        }
    }

    /**
     * Returns null when login is accepted, otherwise a message suitable for the user.
     */
    internal fun validateAuth(
        authResponse: AuthResponse
    ): String? {
        val userInfo = authResponse.userInfo
        
        if (userInfo == null) {
            return "Authentication failed - no user data returned"
        }
        
        // Servers send auth as a number, a string or a boolean; anything unreadable becomes -1,
        // meaning "unknown" rather than "failed".
        val authFlag = when (val auth = userInfo.auth) {
            is Number -> auth.toInt()
            is String -> auth.toIntOrNull() ?: -1
            is Boolean -> if (auth) 1 else 0
            else -> -1
        }
        
        when (authFlag) {
            // Only an explicit 0 rejects at this point; an unknown flag falls through to the
            // status and username checks.
            0 -> return "Invalid username or password"
            1 -> {} // Success
            else -> {}
        }
        
        val status = userInfo.status
        if (status != null) {
            // Status is checked even when auth is 1, so auth=1 with status "Expired" still returns
            // the expiry message.
            when (status.lowercase(java.util.Locale.ROOT)) {
                "active" -> {} // OK
                "expired" -> return "Your account has expired. Please renew your subscription."
                "banned" -> return "Your account has been banned. Please contact your provider."
                "disabled" -> return "Your account has been disabled. Please contact your provider."
                else -> {
                    // An unrecognized status fails only when auth was not confirmed and no
                    // username came back.
                    if (authFlag != 1 && userInfo.username.isNullOrBlank()) {
                        return "Account status: $status"
                    }
                }
            }
        }
        
        // With an unknown flag, a username or a server_info block is enough to accept the login.
        if (authFlag != 1 && userInfo.username.isNullOrBlank() && authResponse.serverInfo == null) {
            return "Authentication failed - server returned no user data"
        }
        
        return null
    }

    /**
     * True only for a JSON object carrying a non-blank "error" field.
     */
    internal fun hasExplicitError(body: String): Boolean {
        val trimmed = body.trim()
        // Skips parsing bodies without any object; a top-level array that contains objects reaches
        // JSONObject, which throws, and the catch returns false.
        if (!trimmed.contains("{")) return false
        return try {
            val json = JSONObject(trimmed)
            val errorMsg = json.optString("error", "")
            if (errorMsg.isNotBlank()) {
                Log.w("XtreamApiClient", "[AUTH] Xtream API returned explicit error: $errorMsg")
                return true
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    suspend fun getLiveChannels(
        serverUrl: String,
        username: String,
        password: String
    ): ApiResult<List<LiveChannel>> = RequestManager.getLiveChannels(this, serverUrl, username, password)

    /**
     * The false argument is passed straight to RequestManager.getVodStreams.
     */
    suspend fun getVodStreams(
        serverUrl: String,
        username: String,
        password: String
    ): ApiResult<List<VodStream>> = RequestManager.getVodStreams(this, serverUrl, username, password, false)

    /** Every VOD stream of the server, through RequestManager's cache; empty when the fetch fails. */
    suspend fun getAllVodStreams(serverUrl: String, username: String, password: String): List<VodStream> =
        getVodStreams(serverUrl, username, password).data ?: emptyList()

    /**
     * Same request and result as getVodStreams.
     */
    suspend fun requestWithClient(serverUrl: String, username: String, password: String): ApiResult<List<VodStream>> =
        getVodStreams(serverUrl, username, password)

    /**
     * EPG goes straight to EpgDataRequest rather than through RequestManager.
     */
    suspend fun getEpgData(serverUrl: String, username: String, password: String, streamId: Int, limit: Int): ApiResult<EpgData?> =
        EpgDataRequest(this, serverUrl, username, password, streamId, limit).execute()

    /**
     * The request runs on Dispatchers.IO so callers can stay on the main dispatcher.
     */
    internal suspend fun getLiveCategoriesInternal(serverUrl: String, username: String, password: String): List<LiveCategory>? =
        withContext(Dispatchers.IO) { LiveCategoriesRequest(this@XtreamApiClient, serverUrl, username, password).execute() }

    internal suspend fun getLiveChannelsInternal(serverUrl: String, username: String, password: String): List<LiveChannel>? =
        withContext(Dispatchers.IO) { LiveChannelsRequest(this@XtreamApiClient, serverUrl, username, password).execute() }

    internal suspend fun getVodCategoriesInternal(serverUrl: String, username: String, password: String): List<VodCategory>? =
        fetchAction(serverUrl, username, password, "get_vod_categories", vodCategoriesAdapter)

    internal suspend fun getVodStreamsInternal(serverUrl: String, username: String, password: String): List<VodStream>? =
        fetchAction(serverUrl, username, password, "get_vod_streams", vodStreamsAdapter)

    /**
     * The action text carries an extra query parameter, e.g. "get_vod_info&vod_id=42".
     */
    internal suspend fun getVodInfoInternal(serverUrl: String, username: String, password: String, vodId: Int): VodInfo? =
        fetchAction(serverUrl, username, password, "get_vod_info&vod_id=$vodId", vodInfoAdapter)

    /**
     * One player_api.php action. Null on any failure (HTTP error, empty body, error payload, parse
     * failure, exception) so callers can retry; "[]" is a valid empty list.
     */
    private suspend fun <T> fetchAction(
        serverUrl: String,
        username: String,
        password: String,
        action: String,
        adapter: JsonAdapter<T>
    ): T? = withContext(Dispatchers.IO) {
        try {
            // Only the credentials are URL-encoded; the action is appended raw so it can contain
            // "&key=value" pairs.
            val url = "${normalizeServerUrl(serverUrl)}/player_api.php?username=${URLEncoder.encode(username, "UTF-8")}" +
                "&password=${URLEncoder.encode(password, "UTF-8")}&action=$action"
            val request = Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").get().build()
            // use() closes the response, which frees the connection for reuse in OkHttp's pool.
            httpClient.newCall(request).execute().use { response ->
                val body = response.body?.string()
                // Short-circuiting means hasExplicitError only sees a non-blank body.
                if (!response.isSuccessful || body.isNullOrBlank() || hasExplicitError(body)) {
                    Log.w("XtreamApiClient", "[$action] No usable answer: HTTP ${response.code}")
                    null
                } else {
                    // fromJson can still return null, e.g. for a literal "null" body.
                    adapter.fromJson(body)
                }
            }
        } catch (e: Exception) {
            Log.e("XtreamApiClient", "[$action] Fetch failed: ${e.message}")
            null
        }
    }

    fun buildStreamUrl(
        serverUrl: String,
        username: String,
        password: String,
        streamId: Int,
        streamType: String,
        extension: String? = null
    ): String {
        val baseUrl = normalizeServerUrl(serverUrl)

        // Anything outside the allowed list, or a missing extension, becomes mp4; valid ones are
        // lowercased, so "MKV" becomes "mkv".
        val safeExtension = when {
            extension.isNullOrBlank() -> {
                Log.w("XtreamApiClient", "[STREAM_URL] No extension provided, defaulting to mp4")
                "mp4"
            }
            extension.lowercase() in listOf("mp4", "mkv", "avi", "ts", "m3u8", "mov", "flv", "wmv", "webm") -> extension.lowercase()
            else -> {
                Log.w("XtreamApiClient", "[STREAM_URL] Unknown extension '$extension', defaulting to mp4")
                "mp4"
            }
        }

        // Example: type "VOD", id 42, extension "MKV" gives "<base>/movie/<user>/<pass>/42.mkv".
        // Live URLs ignore the extension and always end in .m3u8.
        val url = when (streamType.lowercase()) {
            "live" -> "$baseUrl/live/$username/$password/$streamId.m3u8"
            "movie", "vod" -> "$baseUrl/movie/$username/$password/$streamId.$safeExtension"
            "series", "episode" -> "$baseUrl/series/$username/$password/$streamId.$safeExtension"
            else -> {
                // An unrecognized type is treated as live.
                Log.w("XtreamApiClient", "[STREAM_URL] Unknown stream type '$streamType', defaulting to /live/")
                "$baseUrl/live/$username/$password/$streamId.m3u8"
            }
        }

        // The password path segment is replaced with *** before logging.
        Log.d("XtreamApiClient", "[STREAM_URL] Generated URL: ${url.replace("/$password/", "/***/")} (type=$streamType, ext=$safeExtension)")
        return url
    }

    fun buildLiveUrls(
        serverUrl: String,
        username: String,
        password: String,
        streamId: Int
    ): List<String> {
        val baseUrl = normalizeServerUrl(serverUrl)
        // Candidates are ordered for a caller to try in turn: HLS, raw TS, then no extension.
        return listOf(
            "$baseUrl/live/$username/$password/$streamId.m3u8",
            "$baseUrl/live/$username/$password/$streamId.ts",
            "$baseUrl/live/$username/$password/$streamId"
        )
    }

    fun buildVodFallbackUrls(
        streamId: Int,
        serverUrl: String,
        username: String,
        password: String,
        extension: String? = null
    ): ArrayList<String> {
        val baseUrl = normalizeServerUrl(serverUrl)
        val validExtensions = listOf("mp4", "mkv", "avi", "ts", "m3u8", "mov", "flv", "wmv", "webm")
        // A null, blank or unlisted extension becomes mp4.
        val safeExtension = extension?.lowercase()?.takeIf { it.isNotBlank() && it in validExtensions } ?: "mp4"

        // Each fallback is skipped when it equals the primary extension, so no URL repeats.
        // Example: "avi" gives avi, mp4, mkv, m3u8 (four URLs); "mkv" gives mkv, mp4, m3u8
        // (three).
        return ArrayList<String>().apply {
            add("$baseUrl/movie/$username/$password/$streamId.$safeExtension")
            Log.d("XtreamApiClient", "[VOD_FALLBACK] Primary URL: ${last().replace("/$password/", "/***/")} (ext=$safeExtension)")
            if (safeExtension != "mp4") {
                add("$baseUrl/movie/$username/$password/$streamId.mp4")
                Log.d("XtreamApiClient", "[VOD_FALLBACK] Fallback 1: ${last().replace("/$password/", "/***/")}")
            }
            if (safeExtension != "mkv") {
                add("$baseUrl/movie/$username/$password/$streamId.mkv")
                Log.d("XtreamApiClient", "[VOD_FALLBACK] Fallback 2: ${last().replace("/$password/", "/***/")}")
            }
            if (safeExtension != "m3u8") {
                add("$baseUrl/movie/$username/$password/$streamId.m3u8")
                Log.d("XtreamApiClient", "[VOD_FALLBACK] Fallback 3: ${last().replace("/$password/", "/***/")}")
            }
            Log.d("XtreamApiClient", "[VOD_FALLBACK] Total ${size} URLs generated for streamId=$streamId")
        }
    }
}
