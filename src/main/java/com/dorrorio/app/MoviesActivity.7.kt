package com.dorrorio.app

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.player.VlcPlayerManager
import com.dorrorio.app.util.LifecycleAwareHandler
import com.dorrorio.app.util.createMainThreadHandler

class MoviesActivity : AppCompatActivity() {

    private lateinit var heroViewPager: ViewPager2
    private lateinit var heroContentOverlay: LinearLayout
    private lateinit var heroCollapsedContent: LinearLayout
    private lateinit var trendingMoviesRecyclerView: RecyclerView
    private lateinit var trendingMoviesProgress: ProgressBar
    private lateinit var trendingMoviesContainer: LinearLayout
    private var heroBannerItems: List<HeroBannerItem> = emptyList()
    private var currentHeroIndex = 0
    private var miniPlayerController: MiniPlayerOverlayController? = null

    // Hero banner expanded/collapsed state
    private var isHeroExpanded = false
    private val heroCollapsedHeightDp = 380
    private val heroExpandedHeightDp = 480
    private var heroHeightAnimator: ValueAnimator? = null
    private lateinit var heroBannerContainer: android.widget.FrameLayout
    private lateinit var heroGradientOverlay: View

    // Search modal
    private var searchModal: android.widget.FrameLayout? = null
    private var searchInput: android.widget.EditText? = null

    // Auto-scroll
    private val heroHandler: LifecycleAwareHandler = createMainThreadHandler()
    private val heroAutoScrollDelay = 5000L

    /**
     * Each run reschedules itself only while there are items and the banner is collapsed, so
     * expanding or emptying the list ends the loop after the pending tick. collapseHeroBanner
     * restarts it.
     */
    private val heroRunnable = object : Runnable {
        override fun run() {
            if (heroBannerItems.isNotEmpty() && !isHeroExpanded) {
                // Auto-scroll wraps around; with 4 items, index 3 moves to 0.
                currentHeroIndex = (currentHeroIndex + 1) % heroBannerItems.size
                heroViewPager.setCurrentItem(currentHeroIndex, true)
                heroHandler.postDelayed(this, heroAutoScrollDelay)
            }
        }
    }

    private var m3uStreamUrls: Map<Int, String> = emptyMap()

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Only consumed when focus is in the hero banner and a previous page exists. Otherwise
            // the key falls through to super for normal focus movement.
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Try hero navigation first
                if (currentFocus?.let { isViewInsideHeroBanner(it) } == true && currentHeroIndex > 0) {
                    currentHeroIndex--
                    heroViewPager.setCurrentItem(currentHeroIndex, true)
                    return true
                }
            }

            // Unlike auto-scroll, manual paging stops at the last item instead of wrapping.
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Try hero navigation
                if (currentFocus?.let { isViewInsideHeroBanner(it) } == true &&
                    currentHeroIndex < heroBannerItems.size - 1) {
                    currentHeroIndex++
                    heroViewPager.setCurrentItem(currentHeroIndex, true)
                    return true
                }
            }
            // Always consumes the key, even when nothing has focus.
            android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            66 -> {
                val focused = currentFocus
                if (focused != null) {
                    focused.performClick()
                }
                return true
            }

            // The search modal takes priority over the mini player. If neither applies, the
            // default back handling runs.
            android.view.KeyEvent.KEYCODE_BACK -> {
                // Close search modal first
                if (searchModal?.visibility == View.VISIBLE) {
                    closeSearch()
                    return true
                }
                // Check if mini player is active - if so, return to full screen player
                if (MiniPlayerManager.isMini() && MiniPlayerManager.isPlayerActive()) {
                    val miniState = MiniPlayerManager.getState()
                    // Prefers the player's live time when positive, which also updates the stored
                    // resume position. Zero, a negative value or an exception falls back to the
                    // last stored resume position.
                    val currentPos = try {
                        val playerPos = VlcPlayerManager.getCurrentTime()
                        if (playerPos > 0) {
                            MiniPlayerManager.updateResumePosition(playerPos)
                            playerPos
                        } else {
                            miniState.resumePositionMs
                        }
                    } catch (_: Exception) {
                        miniState.resumePositionMs
                    }
                    // Hide overlay immediately, then expand
                    miniPlayerController?.hideImmediate()
                    MiniPlayerManager.expand()
                    // Launch PlayerActivity
                    startActivity(Intent(this, PlayerActivity::class.java).apply {
                        putExtra("stream_url", miniState.streamUrl)
                        putExtra("title", miniState.title)
                        putExtra("position", currentPos)
                        putExtra("is_live", miniState.isLive)
                        putExtra("content_type", miniState.contentType)
                        putExtra("content_id", miniState.contentId)
                        putExtra("stream_id", miniState.streamId)
                        putExtra("series_id", miniState.seriesId)
                        putExtra("container_extension", miniState.containerExtension)
                        putExtra("backdrop_path", miniState.backdropPath)
                        putExtra("poster_path", miniState.posterPath)
                        putExtra("overview", miniState.overview)
                        putExtra("rating", miniState.rating)
                        putExtra("release_date", miniState.releaseDate)
                    })
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun applyNavFocusSelectors() {
        val navIds = listOf(
            R.id.navHome, R.id.navMovies, R.id.navTvShows,
            R.id.navLiveTv, R.id.navCatchup, R.id.navFavorites,
            R.id.navSettings, R.id.navUpdate
        )
        // Ids not present in this layout are skipped because findViewById returns null.
        for (id in navIds) {
            findViewById<View>(id)?.apply {
                setBackgroundResource(R.drawable.nav_button_focus_selector)
                isFocusable = true
                // Not focusable in touch mode, so a tap clicks the button instead of first moving
                // focus to it.
                isFocusableInTouchMode = false
            }
        }
    }

    private fun closeSearch() {
        searchModal?.visibility = View.GONE
        // The text is cleared so the next open starts with an empty query.
        searchInput?.text?.clear()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Uses the input's window token. If searchInput is null the token is null and nothing is
        // hidden.
        imm?.hideSoftInputFromWindow(searchInput?.windowToken, 0)
    }


    // Hero banner expand/collapse helpers
    private fun collapseHeroBanner(fromHeight: Int, toHeight: Int) {
        // Acts only on a state change, so repeated calls do nothing.
        if (!isHeroExpanded) return
        isHeroExpanded = false
        heroGradientOverlay.setBackgroundResource(R.drawable.hero_overlay_collapsed)
        (heroViewPager.adapter as? HeroBannerAdapter)?.setExpanded(false)
        // The running height animation is cancelled first so two animators never write the
        // container height at once.
        heroHeightAnimator?.cancel()
        heroHeightAnimator = ValueAnimator.ofInt(fromHeight, toHeight).apply {
            duration = 300L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animator ->
                val params = heroBannerContainer.layoutParams
                params.height = animator.animatedValue as Int
                heroBannerContainer.requestLayout()
            }
        }
        heroHeightAnimator?.start()
        // The expanded overlay hides instantly while the collapsed content fades in over 250 ms.
        heroContentOverlay.visibility = View.GONE
        heroCollapsedContent.visibility = View.VISIBLE
        heroCollapsedContent.alpha = 0f
        heroCollapsedContent.animate().alpha(1f).setDuration(250).start()
        startHeroAutoScroll()
    }

    private fun expandHeroBanner(fromHeight: Int, toHeight: Int) {
        // Acts only on a state change. Auto-scroll needs no explicit stop because heroRunnable
        // checks isHeroExpanded.
        if (isHeroExpanded) return
        isHeroExpanded = true
        heroGradientOverlay.setBackgroundResource(R.drawable.hero_overlay_expanded)
        (heroViewPager.adapter as? HeroBannerAdapter)?.setExpanded(true)
        heroHeightAnimator?.cancel()
        heroHeightAnimator = ValueAnimator.ofInt(fromHeight, toHeight).apply {
            duration = 300L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animator ->
                val params = heroBannerContainer.layoutParams
                params.height = animator.animatedValue as Int
                heroBannerContainer.requestLayout()
            }
        }
        heroHeightAnimator?.start()
        heroCollapsedContent.visibility = View.GONE
        heroContentOverlay.visibility = View.VISIBLE
        heroContentOverlay.alpha = 0f
        heroContentOverlay.animate().alpha(1f).setDuration(250).start()
    }

    /**
     * Walks every ancestor, so any descendant of the container counts. The container itself also
     * counts.
     */
    private fun isViewInsideHeroBanner(view: View): Boolean {
        var parent = view.parent
        while (parent != null) {
            if (parent is View && parent.id == R.id.heroBannerContainer) return true
            parent = parent.parent
        }
        return view.id == R.id.heroBannerContainer
    }

    private fun loadContent() {
        // M3U logins skip the hero banner and genre rows and use their own loading path.
        if (!M3UDataManager.isM3uLoginType(this)) {
            loadHeroBanner()
            loadGenreRows()
            return
        }
        loadM3UContent()
    }

    private fun loadM3UMoviesUI(movies: List<M3UChannel>) {
        // The spinner is hidden even for an empty list. In that case the row stays in its current
        // visibility.
        trendingMoviesProgress.visibility = View.GONE
        if (movies.isNotEmpty()) {
            // Shows at most the first 50 movies.
            trendingMoviesRecyclerView.adapter = M3UMoviesAdapter(movies.take(50)) { movie ->
                playM3UMovie(movie)
            }
            trendingMoviesRecyclerView.visibility = View.VISIBLE
            trendingMoviesContainer.visibility = View.VISIBLE
        }
    }
}
