package com.dorrorio.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorrorio.app.selfhealing.CarouselDetailHealingEngine
import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Details of one movie or series: the text and art the opening screen passed, TMDB details and
 * trailers, the server's VOD info (movies) or seasons and episodes (series), Watch now and
 * favourites. Opened with the extras content_type ("movie" or "tv"), content_id (TMDB id),
 * stream_id, series_id, container_extension, title, overview, rating, release_date,
 * backdrop_path, poster_path, cover, search_query and assignment_server_url/username/password.
 */
class DetailActivity : AppCompatActivity() {

    internal val apiClient = XtreamApiClient()
    private val tmdbApiClient = TmdbApiClient()

    var contentType = "movie"
    var streamId = 0
    var seriesId = 0
    var containerExtension: String? = null
    /** TMDB id; 0 until a sender passes it or the title search finds it. */
    private var contentId = 0
    var trailers: List<TmdbVideo> = emptyList()
    var seriesInfo: SeriesInfo? = null
    /** Episodes of the season whose tab is selected; Watch now on a series plays the first. */
    private var shownEpisodes: List<Episode> = emptyList()

    lateinit var detailBackdrop: ImageView
    lateinit var detailTitle: TextView
    lateinit var detailYear: TextView
    lateinit var detailDuration: TextView
    lateinit var detailDescription: TextView
    lateinit var detailDirector: TextView
    lateinit var detailCast: TextView
    lateinit var directorSection: LinearLayout
    lateinit var castSection: LinearLayout
    lateinit var seasonsSection: LinearLayout
    lateinit var episodesSection: LinearLayout
    lateinit var trailersSection: LinearLayout
    lateinit var seasonsRecyclerView: RecyclerView
    lateinit var episodesRecyclerView: RecyclerView
    lateinit var trailersRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        contentType = intent.getStringExtra("content_type") ?: "movie"
        contentId = intent.getIntExtra("content_id", 0)
        streamId = intent.getIntExtra("stream_id", 0)
        seriesId = intent.getIntExtra("series_id", 0)
        containerExtension = intent.getStringExtra("container_extension")

        detailBackdrop = findViewById(R.id.detailBackdrop)
        detailTitle = findViewById(R.id.detailTitle)
        detailYear = findViewById(R.id.detailYear)
        detailDuration = findViewById(R.id.detailDuration)
        detailDescription = findViewById(R.id.detailDescription)
        detailDirector = findViewById(R.id.detailDirector)
        detailCast = findViewById(R.id.detailCast)
        directorSection = findViewById(R.id.directorSection)
        castSection = findViewById(R.id.castSection)
        seasonsSection = findViewById(R.id.seasonsSection)
        episodesSection = findViewById(R.id.episodesSection)
        trailersSection = findViewById(R.id.trailersSection)
        seasonsRecyclerView = findViewById(R.id.seasonsRecyclerView)
        episodesRecyclerView = findViewById(R.id.episodesRecyclerView)
        trailersRecyclerView = findViewById(R.id.trailersRecyclerView)

        findViewById<TextView>(R.id.detailContentType).text = if (contentType == "tv") "TV SHOW" else "MOVIE"
        detailTitle.text = intent.getStringExtra("title") ?: ""
        detailDescription.text = intent.getStringExtra("overview") ?: ""
        detailYear.text = intent.getStringExtra("release_date")?.take(4) ?: ""
        (intent.getStringExtra("backdrop_path") ?: intent.getStringExtra("cover") ?: intent.getStringExtra("poster_path"))
            ?.takeIf { it.isNotBlank() }?.let { loadBackdropImage(it) }

        for (list in listOf(seasonsRecyclerView, episodesRecyclerView, trailersRecyclerView)) {
            list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        }
        seasonsRecyclerView.adapter = SeasonAdapter(EmptySeasonAdapter1)
        episodesRecyclerView.adapter = EpisodeAdapter(EmptyEpisodeAdapter1)

        // Indices as DetailClickListener dispatches them: 0 close, 1 watch, 2 favourites, 3 download, else not watched.
        val buttons = listOf(R.id.btnCloseDetail, R.id.btnWatchNow, R.id.btnAddToFavorites, R.id.btnDownload, R.id.btnMarkNotWatched)
        buttons.forEachIndexed { index, id ->
            val button = findViewById<View>(id)
            button.setOnClickListener(DetailClickListener(this, index))
            button.onFocusChangeListener = FocusRouterListener(4)
        }
        val watchNow = findViewById<View>(R.id.btnWatchNow)
        watchNow.post(MultiTaskRunnable(5, this, watchNow))

        lifecycleScope.launch { loadTmdbDetails() }
        val title = intent.getStringExtra("title") ?: ""
        if (contentType == "tv" && seriesId <= 0 && title.isNotBlank()) {
            // Carousel titles come with TMDB ids only: find the server's series by its title first.
            val (baseUrl, username, password) = resolveServerCredentials()
            CarouselDetailHealingEngine.resolveSeriesIdByTitle(this, baseUrl, username, password, title, contentId,
                SeriesIdResolvedHandler(title, this))
        } else {
            loadIptvData()
        }
    }

    /** The assignment's server passed by the opening screen, else the saved VOD login. */
    fun resolveServerCredentials(): Triple<String, String, String> {
        val serverUrl = intent.getStringExtra("assignment_server_url")
        if (!serverUrl.isNullOrBlank()) {
            return Triple(serverUrl, intent.getStringExtra("assignment_username") ?: "",
                intent.getStringExtra("assignment_password") ?: "")
        }
        return Triple(VodConfig.getServerUrl(this), VodConfig.getUsername(this), VodConfig.getPassword(this))
    }

    /** Loads the server's VOD info (movie) or seasons and episodes (series) in the background. */
    fun loadIptvData() {
        val (baseUrl, username, password) = resolveServerCredentials()
        lifecycleScope.launch(Dispatchers.IO) {
            LoadIptvDataTask(this@DetailActivity, baseUrl, username, password).load()
        }
    }

    /**
     * TMDB details for [contentId]; without one, the first TMDB match for search_query (or the
     * title, without its "(year)") is used. Series show seasons in place of trailers.
     */
    private suspend fun loadTmdbDetails() {
        if (contentId <= 0) {
            val query = (intent.getStringExtra("search_query") ?: intent.getStringExtra("title") ?: "")
                .replace(Regex("\\s*\\(\\d{4}[^)]*\\)"), "").trim()
            if (query.isEmpty()) return
            contentId = if (contentType == "tv") tmdbApiClient.searchTvShowSingle(query)?.id ?: 0
                else tmdbApiClient.searchMovie(query).firstOrNull()?.id ?: 0
            if (contentId <= 0) return
        }
        if (contentType == "tv") {
            populateTmdbDetails(tmdbApiClient.getTvDetailsWithVideos(contentId), emptyList(), this)
            hideTrailersSection(this)
        } else {
            populateTmdbDetails(tmdbApiClient.getMovieDetailsWithVideos(contentId), tmdbApiClient.getMovieVideos(contentId), this)
        }
    }

    /** Season tabs from [seriesInfo] (or its episode groups when it lists no seasons); the first is selected. */
    fun displaySeasonsAndEpisodes() {
        val info = seriesInfo ?: return
        val episodesBySeason = info.episodes?.takeIf { it.isNotEmpty() } ?: info.episodesData?.episodesBySeason.orEmpty()
        val seasons = info.seasons?.takeIf { it.isNotEmpty() }
            ?: episodesBySeason.keys.mapNotNull { it.toIntOrNull() }.sorted().map { Season(it, null, null, null, null) }
        seasonsSection.visibility = View.VISIBLE
        episodesSection.visibility = View.VISIBLE
        seasonsRecyclerView.adapter = SeasonAdapter { showEpisodes(episodesBySeason[it.seasonNumber.toString()].orEmpty()) }
            .also { it.submitList(seasons) }
        seasonsRecyclerView.post(DetailRunnable(this, 0))
        showEpisodes(seasons.firstOrNull()?.let { episodesBySeason[it.seasonNumber.toString()] }.orEmpty())
    }

    private fun showEpisodes(episodes: List<Episode>) {
        shownEpisodes = episodes
        episodesRecyclerView.adapter = EpisodeAdapter { playEpisode(it) }.also { it.submitList(episodes) }
        episodesRecyclerView.post(DetailRunnable(this, 1))
    }

    private fun playEpisode(episode: Episode) {
        val id = episode.getEpisodeIdAsInt() ?: return
        val (baseUrl, username, password) = resolveServerCredentials()
        startPlayer(apiClient.buildStreamUrl(baseUrl, username, password, id, "series", episode.containerExtension),
            episode.title ?: detailTitle.text.toString(), id, episode.containerExtension)
    }

    private fun startPlayer(url: String, title: String, playStreamId: Int, extension: String?) {
        startActivity(Intent().setClassName(this, "com.dorrorio.app.PlayerActivity").apply {
            putExtra("stream_url", url)
            putExtra("title", title)
            putExtra("position", 0L)
            putExtra("is_live", false)
            putExtra("content_type", contentType)
            putExtra("content_id", contentId)
            putExtra("stream_id", playStreamId)
            putExtra("series_id", seriesId)
            putExtra("container_extension", extension ?: "mp4")
            putExtra("backdrop_path", intent.getStringExtra("backdrop_path"))
            putExtra("poster_path", intent.getStringExtra("poster_path") ?: intent.getStringExtra("cover"))
            putExtra("overview", detailDescription.text.toString())
            putExtra("rating", intent.getDoubleExtra("rating", 0.0))
            putExtra("release_date", intent.getStringExtra("release_date"))
        })
    }

    /** A TMDB path ("/x.jpg") or a full image URL. */
    fun loadBackdropImage(path: String) {
        val url = if (path.startsWith("http")) path else TmdbApiClient.getBackdropUrl(path)
        Glide.with(this).load(url).centerCrop().into(detailBackdrop)
    }

    /** "01:48:00" gives "1h 48m" and "00:45:00" gives "45m"; anything else is shown as given. */
    fun formatDuration(duration: String): String {
        val parts = duration.split(":").map { it.trim().toIntOrNull() }
        if (parts.size != 3 || parts.any { it == null }) return duration
        val (hours, minutes) = parts
        return if (hours!! > 0) "${hours}h ${minutes}m" else "${minutes}m"
    }

    /** Opens the trailer in the YouTube app, else in the browser. */
    fun openYouTubeVideo(key: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$key")))
        } catch (e: ActivityNotFoundException) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$key")))
            } catch (e2: ActivityNotFoundException) {
                Toast.makeText(this, "No app can play this trailer", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val TAG = "DetailActivity"

        /** Movie: its stream from the server. Series: the first episode of the selected season. */
        @JvmStatic fun onWatchNowClicked(activity: DetailActivity, v: View) {
            if (activity.contentType == "tv") {
                activity.shownEpisodes.firstOrNull()?.let { activity.playEpisode(it) }
                    ?: Toast.makeText(activity, "No episodes to play yet", Toast.LENGTH_SHORT).show()
                return
            }
            if (activity.streamId <= 0) {
                Toast.makeText(activity, "This movie is not available on your provider", Toast.LENGTH_SHORT).show()
                return
            }
            val (baseUrl, username, password) = activity.resolveServerCredentials()
            val url = activity.apiClient.buildStreamUrl(baseUrl, username, password, activity.streamId, "movie",
                activity.containerExtension)
            Log.d(TAG, "Watch now: streamId=${activity.streamId}")
            activity.startPlayer(url, activity.intent.getStringExtra("title") ?: activity.detailTitle.text.toString(),
                activity.streamId, activity.containerExtension)
        }

        /** Stored under the server's id (stream id or series id), which is what Favorites opens again. */
        @JvmStatic fun onAddToFavoritesClicked(activity: DetailActivity, v: View) {
            val isSeries = activity.contentType == "tv"
            val id = if (isSeries) activity.seriesId else activity.streamId
            if (id <= 0) {
                Toast.makeText(activity, "This title is not on your provider", Toast.LENGTH_SHORT).show()
                return
            }
            val image = (activity.intent.getStringExtra("poster_path") ?: activity.intent.getStringExtra("cover"))
                ?.takeIf { it.isNotBlank() }?.let { if (it.startsWith("http")) it else TmdbApiClient.getPosterUrl(it) }
            FavoritesManager.addFavorite(activity, FavoriteItem(id.toString(), activity.intent.getStringExtra("title")
                ?: activity.detailTitle.text.toString(), if (isSeries) FavoriteType.TV_SHOW else FavoriteType.MOVIE, image))
            Toast.makeText(activity, "Added to favorites", Toast.LENGTH_SHORT).show()
        }

        @JvmStatic fun onDownloadClicked(activity: DetailActivity, v: View) {
            Toast.makeText(activity, "Downloads are not available", Toast.LENGTH_SHORT).show()
        }

        @JvmStatic fun onMarkNotWatchedClicked(activity: DetailActivity, v: View) {
            Toast.makeText(activity, "Watch progress is not kept for this title", Toast.LENGTH_SHORT).show()
        }

        @JvmStatic fun onCloseClicked(activity: DetailActivity, v: View) = activity.finish()

        @JvmStatic fun onButtonFocusChanged(v: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.08f else 1f
            v.animate().scaleX(scale).scaleY(scale).setDuration(150L).start()
        }

        /** Lays the season tabs out again once their list has been applied. */
        @JvmStatic fun requestSeasonsLayout(activity: DetailActivity) = activity.seasonsRecyclerView.requestLayout()

        @JvmStatic fun requestEpisodesLayout(activity: DetailActivity) = activity.episodesRecyclerView.requestLayout()

        /** Gives the posted view the focus (Watch now when the screen opens). */
        @JvmStatic fun runPostedViewTask(activity: DetailActivity, anchorView: View) {
            if (!activity.isFinishing) anchorView.requestFocus()
        }
    }
}
