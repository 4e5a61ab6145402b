package com.dorrorio.app

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import com.dorrorio.app.player.MiniPlayerNavigationLoadShedder
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.player.NavigationPerformanceGuard
import com.dorrorio.app.selfhealing.CardRowTransitionEngine
import com.dorrorio.app.selfhealing.FirestickExitGuard
import com.dorrorio.app.util.GlideConfig
import com.dorrorio.app.util.LifecycleAwareHandler

class MoviesActivity : AppCompatActivity() {

    companion object

    // ── Views ──────────────────────────────────────────────────────────────
    private var exitConfirmHelper: ExitConfirmHelper? = null
    private var searchModal: FrameLayout? = null
    private var searchInput: EditText? = null
    private lateinit var heroDotsContainer: LinearLayout

    // ── Mini Player Overlay ───────────────────────────────────────────────
    private var miniPlayerController: MiniPlayerOverlayController? = null
    private var liveMiniPlayerController: LiveMiniPlayerOverlayController? = null

    // ── Hero auto-scroll ──────────────────────────────────────────────────
    private val heroHandler = LifecycleAwareHandler()
    private val heroAutoScrollDelay = 4000L

    private val heroRunnable = Runnable {}



    // ── Search ────────────────────────────────────────────────────────────
    private fun showSearch() {
        searchModal?.visibility = View.VISIBLE
        searchInput?.requestFocus()
        searchInput?.text?.clear()
        searchInput?.hint = "Search Movies..."
        // The keyboard is requested 200 ms after focus, once the modal is visible, rather than in
        // the same frame.
        searchInput?.postDelayed({ showSearchKeyboard(this) }, 200)
    }
    private fun showSearchKeyboard(activity: MoviesActivity) {
        val imm = activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? android.view.inputmethod.InputMethodManager
        imm?.showSoftInput(activity.searchInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Removing before posting keeps at most one pending hero run, so repeated calls restart the
     * 4000 ms countdown instead of stacking.
     */
    private fun startHeroAutoScroll() {
        heroHandler.removeCallbacks(heroRunnable)
        heroHandler.postDelayed(heroRunnable, heroAutoScrollDelay)
    }

    private fun updateDots(position: Int) {
        // heroDotsContainer ki saari children update karo
        val count = heroDotsContainer.childCount
        for (i in 0 until count) {
            val dot = heroDotsContainer.getChildAt(i)
            val dotResId = if (i == position) R.drawable.dot_active else R.drawable.dot_inactive
            dot.setBackgroundResource(dotResId)
            // Active dot bada dikhao, inactive chota
            val lp = dot.layoutParams as android.widget.LinearLayout.LayoutParams
            // Keep square/circle dots, but scale width for active
            val circleSize = when (i == position) {
                true  -> 36  // Active dot — bada (expanded size)
                false -> 16  // Inactive dot — chota
            }
            // Only the width changes, in pixels, so the active dot stretches to 36 while inactive
            // dots stay at 16. A position outside 0 until count leaves every dot inactive.
            lp.width  = circleSize
            dot.layoutParams = lp
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        heroHandler.removeCallbacks(heroRunnable)
        // This clears every pending callback on the handler, including any posted by other code,
        // not just the hero runnable.
        heroHandler.removeCallbacksAndMessages(null)   // Aggressive cleanup of ALL callbacks
        miniPlayerController?.cleanup()
        liveMiniPlayerController?.cleanup()
        exitConfirmHelper?.release()
        CardRowTransitionEngine.unregisterAll()
    }
    override fun onPause() {
        super.onPause()
        miniPlayerController?.onHostPause()
        liveMiniPlayerController?.onHostPause()


        // Hide any visible exit modal on pause
        exitConfirmHelper?.hideExitModal()
        CardRowTransitionEngine.onActivityPaused()
    }
    override fun onResume() {
        super.onResume()
        // Performance guard: start timing this transition
        NavigationPerformanceGuard.startNavigation("MoviesActivity")
        miniPlayerController?.onHostResume()
        liveMiniPlayerController?.onHostResume()

        CardRowTransitionEngine.onActivityResumed("movies_trending")


        // Log navigation timing
        NavigationPerformanceGuard.logNavigationEnd("MoviesActivity")
    }
    /**
     * The TRIM_MEMORY constants are deprecated on newer API levels, hence the suppression.
     */
    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Critical and complete levels drop Glide's whole memory cache; the listed moderate levels
        // let Glide trim by level, and any other level does nothing here.
        when (level) {
            TRIM_MEMORY_RUNNING_CRITICAL, TRIM_MEMORY_COMPLETE -> {
                Glide.get(this).clearMemory()
                GlideConfig.clearMemoryCache(this, true)
            }
            TRIM_MEMORY_RUNNING_MODERATE, TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_UI_HIDDEN, TRIM_MEMORY_MODERATE -> {
                Glide.get(this).trimMemory(level)
            }
        }
    }

    /**
     * onUserLeaveHint — called when the user leaves the activity, e.g. via the HOME button.
     * Only notifies FirestickExitGuard; the system handles navigation itself.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // A failure in the exit guard is logged and swallowed so the HOME transition still
        // proceeds.
        try {
            FirestickExitGuard.notifyUserLeavingIntentionally()
        } catch (e: Exception) {
            android.util.Log.e("App", "Operation failed", e)
        }
        // NO manual navigation — let system handle HOME naturally
    }

    // ═══════════════════════════════════════════════════════════════════════
    // M3U MOVIES ADAPTER
    // ═══════════════════════════════════════════════════════════════════════
    inner class M3UMoviesAdapter(
        private val movies: List<M3UChannel>,
        private val onClick: (M3UChannel) -> Unit
    ) : RecyclerView.Adapter<M3UMoviesAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val poster: ImageView   = view.findViewById(R.id.ivPoster)
            val title: TextView     = view.findViewById(R.id.tvTitle)
            val rating: TextView    = view.findViewById(R.id.tvRating)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = layoutInflater.inflate(R.layout.item_content_card, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = movies[position]
            holder.title.text = item.name
            holder.rating.visibility = View.GONE

            // A null or empty logo shows the placeholder directly; a load that fails also falls
            // back to it.
            if (!item.logo.isNullOrEmpty()) {
                Glide.with(holder.itemView.context)
                    .load(item.logo)
                    .override(300, 450)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_backdrop)
                    .error(R.drawable.placeholder_backdrop)
                    .into(holder.poster)
            } else {
                holder.poster.setImageResource(R.drawable.placeholder_backdrop)
            }

            // Listeners are set on every bind because holders are reused; each one captures the
            // item for the current position.
            holder.itemView.setOnClickListener { dispatchCardClick(this, item) }

            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                applyCardFocus(v, hasFocus)
            }
        }

        private fun dispatchCardClick(adapter: M3UMoviesAdapter, channel: M3UChannel) {
            adapter.onClick(channel)
        }

        private fun applyCardFocus(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                // When applyStyle returns false, the card is scaled with a 120 ms animation
                // instead; elevation and background are set in both cases.
                if (!MiniPlayerNavigationLoadShedder.applyStyle(view, true, 1.08f, 8f, 8f, 4f, null, null)) {
                    view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(120).start()
                }
                view.elevation = 12f
                view.setBackgroundResource(R.drawable.card_3d_effect_focused)
            } else {
                if (!MiniPlayerNavigationLoadShedder.applyStyle(view, false, 1.08f, 8f, 8f, 4f, null, null)) {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start()
                }
                view.elevation = 4f
                view.setBackgroundResource(R.drawable.card_3d_effect)
            }
        }

        override fun getItemCount(): Int = movies.size

        /**
         * Views are reused, so focus scaling, elevation and background are reset here; the running
         * animation is cancelled first so it cannot finish after the reset and leave a recycled
         * card enlarged.
         */
        override fun onViewRecycled(holder: ViewHolder) {
            super.onViewRecycled(holder)
            Glide.with(holder.itemView.context).clear(holder.poster)
            holder.itemView.animate().cancel()
            holder.itemView.scaleX = 1.0f
            holder.itemView.scaleY = 1.0f
            holder.itemView.elevation = 4f
            holder.itemView.setBackgroundResource(R.drawable.card_3d_effect)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // SEARCH ADAPTER
    // ═══════════════════════════════════════════════════════════════════════
    inner class MovieSearchAdapter(
        private val movies: List<VodStream>,
        private val onClick: (VodStream) -> Unit
    ) : RecyclerView.Adapter<MovieSearchAdapter.ViewHolder>() {

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val channelIcon: ImageView = view.findViewById(R.id.ivChannelIcon)
            val channelName: TextView  = view.findViewById(R.id.tvChannelName)
            val liveBadge: TextView    = view.findViewById(R.id.tvLiveBadge)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = layoutInflater.inflate(R.layout.item_search_result, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val movie = movies[position]
            holder.channelName.text = movie.name
            holder.liveBadge.text = "MOVIE"
            holder.liveBadge.setBackgroundColor(Color.parseColor("#1E88E5"))

            val iconUrl = movie.streamIcon
            if (!iconUrl.isNullOrEmpty()) {
                // While the mini player shed check is active, search icons load at low priority so
                // they yield to other requests.
                val searchIconPriority = if (MiniPlayerNavigationLoadShedder.shouldShed()) Priority.LOW else Priority.NORMAL
                Glide.with(holder.itemView.context)
                    .load(iconUrl)
                    .override(80, 80)
                    .priority(searchIconPriority)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.channelIcon)
            } else {
                holder.channelIcon.setImageResource(R.drawable.logo)
            }
            holder.itemView.setOnClickListener { dispatchSearchClick(this, movie) }
            // Focus listener fades ivFocusArrow in and out
            val ivFocusArrow: ImageView? = holder.itemView.findViewById(R.id.ivFocusArrow)
            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                animateSearchFocus(ivFocusArrow, v, hasFocus)
            }
        }

        private fun dispatchSearchClick(adapter: MovieSearchAdapter, movie: VodStream) {
            adapter.onClick(movie)
        }

        /** Animates focus for search result items including ivFocusArrow visibility */
        private fun animateSearchFocus(ivFocusArrow: ImageView?, view: View, hasFocus: Boolean) {
            if (hasFocus) {
                view.animate().scaleX(1.05f).scaleY(1.05f).alpha(1.0f).setDuration(150).start()
                ivFocusArrow?.animate()?.alpha(1f)?.setDuration(150)?.start()
            } else {
                view.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.7f).setDuration(150).start()
                ivFocusArrow?.animate()?.alpha(0f)?.setDuration(150)?.start()
            }
        }

        override fun getItemCount(): Int = movies.size

        /**
         * The reset matches the unfocused state set in animateSearchFocus, so a reused row starts
         * at 0.7 alpha and normal scale.
         */
        override fun onViewRecycled(holder: ViewHolder) {
            super.onViewRecycled(holder)
            Glide.with(holder.itemView.context).clear(holder.channelIcon)
            holder.itemView.animate().cancel()
            holder.itemView.scaleX = 1.0f
            holder.itemView.scaleY = 1.0f
            holder.itemView.alpha  = 0.7f
        }
    }
}
