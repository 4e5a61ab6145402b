/*
 * Shows a horizontal carousel of poster cards driven by the D-pad: the current card sits centred
 * at full size, and up to three neighbours on each side shrink, fade and turn away in 3D.
 * setItems, focus gain, size changes and left/right keys all lead into rebuildLayout, which reuses
 * card views already bound to in-range indexes, pools the rest, binds item data and positions each
 * card, either snapping or animating. Two atomic flags gate this: animating blocks further key
 * moves until the animator set ends, and layoutInProgress drops overlapping rebuilds. Posters
 * around the current index are preloaded through Glide, and detaching clears views, the pool,
 * preload records and pending callbacks.
 */
package com.dorrorio.app

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.doOnNextLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.card.MaterialCardView

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmOverloads

class Carousel3DView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * posterPath may be an absolute http(s) URL or a relative path, and resolveImageUrl handles
     * both; rating is shown with one decimal and year as given.
     */
    data class CarouselItem(
        val id: Int, val title: String, val posterPath: String?,
        val backdropPath: String?, val rating: Double = 0.0,
        val year: String = "", val mediaType: String = "movie"
    )

    /**
     * onItemClick fires from the Enter or D-pad centre key and from a tap on the current card;
     * onItemPlay and onItemAddToList fire only from the buttons on the current card.
     */
    interface OnItemClickListener {
        fun onItemClick(item: CarouselItem)
        fun onItemPlay(item: CarouselItem)
        fun onItemAddToList(item: CarouselItem)
    }

    private var items = emptyList<CarouselItem>()
    /**
     * Always kept within items.indices by the key handler; setItems resets it to 0.
     */
    internal var currentIndex = 0
    /**
     * Set by the key handler before a move and cleared when the move's animation ends or is
     * cancelled, or at once if nothing animates, so key presses during a move are consumed but
     * ignored.
     */
    private val animating = AtomicBoolean(false)
    private val layoutInProgress = AtomicBoolean(false)
    internal var itemClickListener: OnItemClickListener? = null
    private val density = context.resources.displayMetrics.density
    private fun scaleDp(dp: Int) = (dp * density).toInt()

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Pool of detached card views, capped at 10, that getOrCreateView takes from before inflating
     * a new one.
     */
    private val recycledViews = mutableListOf<View>()
    private val recycleLock = Any()
    /**
     * Maps an item index to the card view currently showing it; rebuildLayout rebinds these views
     * in place instead of recreating them.
     */
    private val cardViews = ConcurrentHashMap<Int, View>()
    /**
     * Used as a set: an URL stays recorded after its first preload request until the view is
     * detached, so it is requested only once.
     */
    private val preloadedUrls = ConcurrentHashMap<String, Boolean>()
    private val preloadLock = Any()

    init {
        clipChildren = false
        clipToPadding = false
        isFocusable = true
        isFocusableInTouchMode = true
        descendantFocusability = FOCUS_BEFORE_DESCENDANTS
    }

    companion object {
        /**
         * Null or blank paths give null, which makes preloading skip the item and card binding
         * show the logo drawable; relative paths go through TmdbApiClient.getPosterUrl.
         */
        fun resolveImageUrl(path: String?): String? {
            if (path.isNullOrBlank()) return null
            return if (path.startsWith("http://") || path.startsWith("https://")) path
            else TmdbApiClient.getPosterUrl(path)
        }
    }

    /**
     * Exceptions are logged and swallowed; cards left over from the previous list keep their index
     * keys and are rebound to the new items at those indexes.
     */
    fun setItems(newItems: List<CarouselItem>) {
        try {
            items = newItems; currentIndex = 0
            minimumHeight = scaleDp(300)
            preloadAround(0)
            rebuildLayout(false)
        } catch (e: Exception) {
            Log.e("Carousel3DView", "setItems error: ${e.message}")
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) { itemClickListener = listener }

    /**
     * Rebuilds without animation when focus arrives, so the current card regains its highlighted
     * state.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) rebuildLayout(false)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!animating.get() && currentIndex > 0) {
                        animating.set(true); currentIndex--; rebuildLayout(true)
                    }
                    // The event is consumed even at the first or last item, so focus does not move
                    // out of the carousel sideways.
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (!animating.get() && currentIndex < items.size - 1) {
                        animating.set(true); currentIndex++; rebuildLayout(true)
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    // With an empty list the index check fails and the key is consumed silently.
                    if (currentIndex in items.indices) itemClickListener?.onItemClick(items[currentIndex])
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The window is five items either side, clamped to the list: centerIndex 2 with 20 items
     * covers 0..7. It is wider than the three shown, so cards that are about to come into view are
     * already being fetched.
     */
    internal fun preloadAround(centerIndex: Int) {
        if (items.isEmpty()) return
        val start = maxOf(0, centerIndex - 5)
        val end = minOf(items.size - 1, centerIndex + 5)
        for (i in start..end) {
            val url = resolveImageUrl(items[i].posterPath) ?: continue
            // putIfAbsent returns null only for the first insert, so a URL already requested is
            // skipped.
            if (synchronized(preloadLock) { preloadedUrls.putIfAbsent(url, true) } != null) continue
            try {
                Glide.with(context.applicationContext).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(scaleDp(190), scaleDp(270)).preload()
            } catch (e: Exception) {
                Log.w("Carousel3DView", "Preload failed for index $i: ${e.message}")
            }
        }
    }

    private fun rebuildLayout(animate: Boolean) {
        if (items.isEmpty()) return
        // A call made while a rebuild is running returns at once; the request is dropped, not
        // queued.
        if (!layoutInProgress.compareAndSet(false, true)) {
            Log.d("Carousel3DView", "Layout build already in progress, skipping")
            return
        }

        val centerX = width / 2f
        // Width is zero before the first layout pass. The flag is cleared first so the retry after
        // the next layout can take the guard again.
        if (centerX <= 0f) {
            layoutInProgress.set(false)
            doOnNextLayout { rebuildLayout(animate) }
            return
        }

        val currentW = scaleDp(190); val currentH = scaleDp(270)
        val sideW = scaleDp(155); val sideH = scaleDp(230)
        val visibleRange = 3
        // With currentIndex 1 and 10 items, start is 0 and end is 4, giving needed = [0, 4, 3, 2,
        // 1].
        val start = maxOf(0, currentIndex - visibleRange)
        val end = minOf(items.size - 1, currentIndex + visibleRange)
        // Left neighbours, right neighbours from the far end inwards, then the current card
        val needed = mutableListOf<Int>()
        for (idx in start until currentIndex) needed.add(idx)
        for (idx in end downTo currentIndex + 1) needed.add(idx)
        needed.add(currentIndex)
        val neededSet = needed.toSet()

        // Keys are collected first and removed afterwards; the views dropped here are detached
        // and, while the pool has room, emptied of their poster and kept for reuse.
        val toRemove = cardViews.entries.filter { it.key !in neededSet }.map { it.key }
        for (key in toRemove) {
            cardViews.remove(key)?.let { view ->
                removeView(view)
                synchronized(recycleLock) {
                    if (recycledViews.size < 10) {
                        // Clearing the poster stops a reused card from briefly showing the
                        // previous item's image.
                        view.findViewById<ImageView>(R.id.carouselPoster)?.setImageDrawable(null)
                        recycledViews.add(view)
                    }
                }
            }
        }

        val animationList = mutableListOf<Animator>()

        for (k in needed) {
            val offset = k - currentIndex
            val dist = kotlin.math.abs(offset); val isCurrent = (offset == 0)
            // A new card is added as a child only at the end of its pass, and it snaps into place
            // because nothing is there to animate from.
            var card = cardViews[k]; val isNewCard = (card == null)
            if (card == null) {
                try { card = getOrCreateView() } catch (e: Exception) {
                    Log.e("Carousel3DView", "Failed to get/create card: ${e.message}"); card = null
                }
            }
            if (card == null) continue
            if (isNewCard) cardViews[k] = card

            val w = if (isCurrent) currentW else sideW
            val h = if (isCurrent) currentH else sideH
            // Replaced on every pass because a card switches between the current and the side size
            // as the index moves.
            card.layoutParams = LayoutParams(w, h)

            if (k in items.indices) {
                val item = items[k]
                try {
                    val poster = card.findViewById<ImageView>(R.id.carouselPoster)
                    val title = card.findViewById<TextView>(R.id.carouselTitle)
                    val badge = card.findViewById<TextView>(R.id.carouselBadge)
                    val rating = card.findViewById<TextView>(R.id.carouselRating)
                    val year = card.findViewById<TextView>(R.id.carouselYear)
                    // The badge shows the 1-based position in the list.
                    title?.text = item.title; badge?.text = "${k + 1}"
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    rating?.text = String.format("%.1f", item.rating); year?.text = item.year
                    val imageUrl = resolveImageUrl(item.posterPath)
                    if (imageUrl != null && poster != null) {
                        Glide.with(context.applicationContext).load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(scaleDp(190), scaleDp(270))
                            .placeholder(R.drawable.logo).error(R.drawable.logo)
                            .thumbnail(0.1f)
                            .transition(DrawableTransitionOptions.withCrossFade(150))
                            .listener(object : com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable> {
                                override fun onLoadFailed(e: com.bumptech.glide.load.engine.GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>, isFirstResource: Boolean): Boolean {
                                    // Retries once with the same URL wrapped in a GlideUrl, posted
                                    // to the poster's queue. The retry has no listener, so it
                                    // cannot start another retry.
                                    if (model != null && model !is com.bumptech.glide.load.model.GlideUrl) {
                                        poster.post { try {
                                            Glide.with(context.applicationContext)
                                                .load(com.bumptech.glide.load.model.GlideUrl(imageUrl))
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .override(scaleDp(190), scaleDp(270))
                                                .placeholder(R.drawable.logo).error(R.drawable.logo)
                                                .thumbnail(0.1f)
                                                .transition(DrawableTransitionOptions.withCrossFade(150))
                                                .into(poster)
                                        } catch (t: Throwable) {
                                            Log.e("App", "Operation failed", t)
                                        } }
                                    }
                                    // Returning false lets Glide go on to show the error drawable.
                                    return false
                                }
                                override fun onResourceReady(resource: android.graphics.drawable.Drawable, model: Any, target: com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable>, dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean) = false
                            })
                            .into(poster)
                    } else { poster?.setImageResource(R.drawable.logo) }
                    if (isCurrent) {
                        // Only the current card gets click handlers; other cards have their click
                        // listener cleared.
                        card.setOnClickListener { itemClickListener?.onItemClick(item) }
                        val btnPlay = card.findViewById<View>(R.id.btnCarouselPlay)
                        btnPlay?.setOnClickListener { itemClickListener?.onItemPlay(item) }
                        val btnAdd = card.findViewById<View>(R.id.btnCarouselAdd)
                        btnAdd?.setOnClickListener { itemClickListener?.onItemAddToList(item) }
                    } else { card.setOnClickListener(null); card.isClickable = false }
                    card.tag = k
                } catch (e: Exception) {
                    Log.e("Carousel3DView", "bindCardData error at index $k: ${e.message}")
                }
            }

            // sidePad is the distance from the centre slot to the first neighbour. The (currentW -
            // sideW) / 2 term centres the narrower side card where a full-width card would sit.
            // With width 1000 and density 1, centerTx is 500 - 95 = 405, and offset +1 gives 405 +
            // 129.2 + 17.5 = 551.7.
            val centerTx = centerX - currentW / 2f; val sidePad = currentW * 0.68f
            var targetX: Float; var targetScale: Float; var targetAlpha: Float; var targetRotY: Float; var targetZ: Float
            if (isCurrent) {
                targetX = centerTx; targetScale = 1.0f; targetAlpha = 1.0f; targetRotY = 0f; targetZ = 50f
            } else if (dist == 1) {
                targetRotY = if (offset < 0) 35f else -35f
                targetX = centerTx + offset * sidePad + (currentW - sideW) / 2f
                targetScale = 0.75f; targetAlpha = 0.9f; targetZ = 20f
            } else if (dist == 2) {
                targetRotY = if (offset < 0) 42f else -42f
                targetX = centerTx + offset * (currentW * 0.60f) + (currentW - sideW) / 2f
                targetScale = 0.60f; targetAlpha = 0.7f; targetZ = 5f
            } else {
                targetRotY = if (offset < 0) 45.5f else -45.5f
                targetX = centerTx + offset * (currentW * 0.54f) + (currentW - sideW) / 2f
                targetScale = 0.50f; targetAlpha = 0.5f; targetZ = -10f
            }
            // x is always set directly, so even in an animated move the cards jump sideways and
            // only scale, rotation, alpha and Z animate.
            card.x = targetX

            if (animate && !isNewCard) {
                animationList.add(ObjectAnimator.ofFloat(card, "scaleX", targetScale))
                animationList.add(ObjectAnimator.ofFloat(card, "scaleY", targetScale))
                animationList.add(ObjectAnimator.ofFloat(card, "rotationY", targetRotY))
                animationList.add(ObjectAnimator.ofFloat(card, "alpha", targetAlpha))
                animationList.add(ObjectAnimator.ofFloat(card, "translationZ", targetZ))
            } else {
                card.scaleX = targetScale; card.scaleY = targetScale; card.rotationY = targetRotY
                card.alpha = targetAlpha; card.translationZ = targetZ
            }

            // Only the current card shows the info overlay, the coloured stroke and the higher
            // elevation; side cards have all three reset because views are reused.
            val overlay = card.findViewById<LinearLayout>(R.id.carouselInfoOverlay)
            val materialCard = card.findViewById<MaterialCardView>(R.id.carouselCard)
            if (isCurrent) {
                overlay?.visibility = View.VISIBLE
                materialCard?.strokeColor = Color.parseColor("#FF1493")
                materialCard?.strokeWidth = scaleDp(3)
                materialCard?.cardElevation = 16f * density
            } else {
                overlay?.visibility = View.GONE
                materialCard?.strokeColor = 0
                materialCard?.strokeWidth = 0
                materialCard?.cardElevation = 4f * density
            }

            // Cards still to be added are added in the order of needed, so nearer neighbours are
            // added after farther ones and the current card last.
            if (isNewCard) addView(card)
        }

        // The 250 ms set clears animating when it ends or is cancelled; with nothing to animate,
        // the flag is cleared straight away.
        if (animate && animationList.isNotEmpty()) {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(animationList)
            animatorSet.duration = 250
            animatorSet.interpolator = AccelerateDecelerateInterpolator()
            animatorSet.addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) { animating.set(false) }
                override fun onAnimationCancel(animation: Animator) { animating.set(false) }
            })
            animatorSet.start()
        } else {
            animating.set(false)
        }

        // Released before the delayed preload, which moves the preload window to the new index
        // once the rebuild has finished.
        layoutInProgress.set(false)
        handler.postDelayed({ preloadAround(currentIndex) }, 100)
    }

    private fun getOrCreateView(): View {
        synchronized(recycleLock) {
            // Pooled views are taken oldest first; a new card is inflated without attaching,
            // because rebuildLayout adds it itself.
            if (recycledViews.isNotEmpty()) return recycledViews.removeAt(0)
            return LayoutInflater.from(context).inflate(R.layout.item_carousel_3d, this, false)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Runs again once the width is known or changes, since card positions are computed from
        // the centre of the view.
        if (w > 0 && items.isNotEmpty()) rebuildLayout(false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            // Clears the posters, removes every card and empties the pool and the preload records,
            // and drops the delayed preload callbacks still queued on the handler.
            cardViews.forEach { (_, view) -> view.findViewById<ImageView>(R.id.carouselPoster)?.setImageDrawable(null); removeView(view) }
            cardViews.clear()
            synchronized(recycleLock) { recycledViews.clear() }
            synchronized(preloadLock) { preloadedUrls.clear() }
            handler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            Log.e("Carousel3DView", "Cleanup error: ${e.message}")
        }
    }
}
