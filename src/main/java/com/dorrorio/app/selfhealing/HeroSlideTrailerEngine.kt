/*
 * Runs a hero carousel slide through a timed cycle: the backdrop dwells, cross-fades into a
 * YouTube trailer, the trailer plays, then it cross-fades back and the carousel advances. Every
 * delay is posted on one main-looper Handler. Callers call start(), then onSlideVisible for each
 * slide, and feed player events (state, duration, errors, end) back in. The engine acts only
 * through nullable callback properties, each run inside safely(). Each timed step is kept in a
 * Runnable field so cancelAllRunnables can drop a slide's pending work on a new slide, stop or
 * mini-player entry. Errors and buffering stalls get bounded retries before skipping, and each
 * state change is reported to HeroSelfHealingEngine.
 */
package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object HeroSlideTrailerEngine {

    private const val TAG = "HeroSlideTrailerEngine"


    /**
     * Fallback length for the duration guard when no duration is known; onTrailerDuration only
     * re-arms the guard with a reported length shorter than this (under 210 s).
     */
    const val MAX_TRAILER_DURATION_MS  = 210_000L
    const val BACKDROP_DWELL_MS        = 3_000L
    const val NO_TRAILER_DWELL_MS      = 5_000L
    const val PRE_WARM_OFFSET_MS       = 400L
    const val PREWARM_DELAY_MS         = 400L
    const val CROSSFADE_IN_MS          = 600L
    const val CROSSFADE_OUT_MS         = 500L
    const val EXPAND_ANIM_MS           = 600L
    const val COLLAPSE_ANIM_MS         = 500L
    const val POST_FADE_PAUSE_MS       = 200L
    const val POST_COLLAPSE_PAUSE_MS   = 200L
    const val ADVANCE_PAUSE_MS         = 200L
    /**
     * Buffering that lasts this long in PLAYING or CROSSFADE_IN fires the stall handler in
     * armStallTimeout.
     */
    const val STALL_TIMEOUT_MS         = 12_000L
    const val VOLUME_RAMP_START_MS     = 800L
    const val VOLUME_RAMP_DELAY_MS     = 800L
    const val VOLUME_RAMP_DURATION_MS  = 1_000L
    const val VOLUME_RAMP_MS           = 1_000L
    /**
     * Percent passed to rampVolume together with VOLUME_RAMP_DURATION_MS, 800 ms after
     * confirmPlaying starts the trailer.
     */
    const val VOLUME_TARGET            = 80
    /**
     * With getAndIncrement and a strict less-than check, the first two retryable errors on a slide
     * are retried and the third skips: counts 0 and 1 pass, count 2 fails.
     */
    const val MAX_ERROR_RETRIES        = 2
    const val MINI_SCROLL_INTERVAL_MS  = 5_000L


    /**
     * IDLE and MINI_PAUSED are the two states that isInTrailerCycle reports as outside the cycle.
     */
    enum class EngineState {
        IDLE,           // Engine not started or fully reset
        BACKDROP,       // Backdrop visible, trailer not yet loaded
        CROSSFADE_IN,   // Cross-fade: backdrop → trailer in progress
        PLAYING,        // Trailer fully visible and playing
        CROSSFADE_OUT,  // Cross-fade: trailer → backdrop in progress
        ADVANCING,      // Advancing to next slide
        MINI_PAUSED,    // Mini-player active; auto-scroll fallback running
        RECOVERING,     // Retrying after error/stall
        EXPANDING,      // legacy alias for CROSSFADE_IN
        COLLAPSING      // legacy alias for CROSSFADE_OUT
    }

    // YouTube IFrame API player states (integers from YT.PlayerState)
    const val YT_UNSTARTED = -1
    /**
     * These values are matched against the ytState argument of onYouTubeStateChange; any other
     * value falls through the when with no effect.
     */
    const val YT_ENDED     = 0
    const val YT_PLAYING   = 1
    const val YT_PAUSED    = 2
    const val YT_BUFFERING = 3
    const val YT_CUED      = 5

    //  Thread-safe state holders

    private val handler = Handler(Looper.getMainLooper())
    /**
     * start uses getAndSet on this flag, so a second start is a no-op; most entry points and
     * scheduled blocks recheck it so late posts do nothing after stop.
     */
    private val isRunning = AtomicBoolean(false)
    @Volatile private var engineState: EngineState = EngineState.IDLE
    /**
     * Shared by both retry branches of onYouTubeError, so different retryable error codes draw on
     * the same budget; reset per slide and on full reset.
     */
    private val retryCount = AtomicInteger(0)
    /**
     * Allows one stall recovery per slide; the second stall timeout on the same slide skips to the
     * next slide.
     */
    private val stallCount = AtomicInteger(0)
    private var stallTimeoutRunnable: Runnable? = null
    private val lastStateTs = AtomicLong(0)
    /**
     * Set by start and read only by dumpState to compute uptime.
     */
    private val engineStartTs = AtomicLong(0)

    /**
     * Holds either the dwell step that leads to beginCrossFadeIn or the plain advance set by
     * scheduleAdvance; both are cancelled the same way.
     */
    private var backdropDwellRunnable: Runnable? = null
    private var crossFadeInRunnable: Runnable? = null
    private var crossFadeOutRunnable: Runnable? = null
    private var maxDurationRunnable: Runnable? = null
    private var preWarmRunnable: Runnable? = null
    private var volumeRampRunnable: Runnable? = null
    private var advanceRunnable: Runnable? = null

    // ─── External callbacks  ───
    // Set from outside; the engine never touches View objects directly.

    /** Stop the trailer playback. */
    var stopTrailer: (() -> Unit)? = null

    /** Start backdrop cross-fade IN (backdrop fades out, trailer WebView fades in). */
    var startCrossFadeIn: (() -> Unit)? = null

    /** Start backdrop cross-fade OUT (trailer fades out, backdrop fades back in). */
    var startCrossFadeOut: (() -> Unit)? = null

    /** Advance to the next slide in the carousel. */
    var advanceSlide: (() -> Unit)? = null

    /** Pre-warm the WebView with the trailer key while the backdrop is still visible. */
    var preWarmWebView: ((youtubeKey: String) -> Unit)? = null

    /** Preload the next backdrop image. */
    var preloadNextBackdrop: (() -> Unit)? = null

    /**
     * Auto-scroll pair used while the mini-player is up: start on entering MINI_PAUSED, stop on
     * dismissal.
     */
    var startAutoScroll: (() -> Unit)? = null
    var stopAutoScroll: (() -> Unit)? = null
    /**
     * Polled at slide start and again at the end of the backdrop dwell; null counts as inactive.
     */
    var isMiniPlayerActive: (() -> Boolean)? = null
    /**
     * Receives VOLUME_TARGET and VOLUME_RAMP_DURATION_MS.
     */
    var rampVolume: ((targetPercent: Int, durationMs: Long) -> Unit)? = null

    /** Play the trailer for the given YouTube key on the WebView. */
    var playTrailer: ((youtubeKey: String, useNoCookie: Boolean) -> Unit)? = null
    /**
     * Called after a short delay when the player reports paused, cued or unstarted while the
     * engine expects playback.
     */
    var resumeTrailer: (() -> Unit)? = null

    // ─── Internal data fields ───
    @Volatile internal var currentTrailerKey: String? = null
    /**
     * Only written here and printed by dumpState.
     */
    @Volatile private var currentSlideIndex: Int = 0
    /**
     * Flipped on each retry of errors 2 and 5 and passed to playTrailer, so successive retries
     * alternate between the two modes.
     */
    @Volatile private var forceNoCookie: Boolean = false
    private var soundActivated: Boolean = false
    /**
     * Makes confirmPlaying call preloadNextBackdrop once per slide, even when retries run
     * confirmPlaying again; cleared in onSlideVisible.
     */
    @Volatile private var preloadedNextBackdrop: Boolean = false
    /**
     * Last reported duration in seconds. Zero means unknown, and then armMaxDurationGuard falls
     * back to MAX_TRAILER_DURATION_MS.
     */
    private var actualDuration: Int = 0
    private var endedNaturally: Boolean = false

    /**
     * Schedules nothing; the cycle begins with the first onSlideVisible.
     */
    fun start() {
        if (isRunning.getAndSet(true)) return
        setEngineState(EngineState.IDLE)
        engineStartTs.set(System.currentTimeMillis())
        Log.d(TAG, "Engine STARTED")
    }

    /**
     * Untracked posts, such as retry delays and resume nudges, stay queued, but each rechecks
     * isRunning or engine state before acting.
     */
    fun stop() {
        isRunning.set(false)
        cancelAllRunnables()
        setEngineState(EngineState.IDLE)
        Log.d(TAG, "Engine STOPPED")
    }


    /**
     * Example for a slide with a key: at 400 ms the WebView is pre-warmed, at 3000 ms the
     * cross-fade starts, at 3600 ms confirmPlaying calls playTrailer, and at 4400 ms volume ramps
     * to 80 over 1000 ms.
     */
    fun onSlideVisible(trailerKey: String?, slideIndex: Int) {
        if (!isRunning.get()) {
            Log.d(TAG, "Engine not running — ignoring onSlideVisible($slideIndex)")
            return
        }

        // Pending steps from the previous slide are removed first, so an old dwell cannot
        // cross-fade this slide.
        cancelAllRunnables()
        retryCount.set(0)
        stallCount.set(0)
        preloadedNextBackdrop = false

        // Blank keys count as no trailer and take the backdrop-only path.
        currentTrailerKey = trailerKey?.takeIf { it.isNotBlank() }
        currentSlideIndex = slideIndex

        setEngineState(EngineState.BACKDROP)
        lastStateTs.set(System.currentTimeMillis())
        Log.d(TAG, "PHASE BACKDROP slide=$slideIndex hasTrailer=${currentTrailerKey != null}")

        // Checked before any timer is armed, so no trailer steps exist while the mini-player is
        // up.
        if (isMiniPlayerActive?.invoke() == true) {
            enterMiniPausedMode()
            return
        }

        if (HeroSelfHealingEngine.liteMode) {
            // Stored in backdropDwellRunnable so a slide change cancels it.
            scheduleAdvance(NO_TRAILER_DWELL_MS)
            return
        }

        // Captured locally so the scheduled lambdas use this slide's key.
        val key = currentTrailerKey
        if (key == null) {
            Log.d(TAG, "No trailer key — backdrop-only dwell")
            scheduleAdvance(NO_TRAILER_DWELL_MS)
            return
        }

        // Pre-warm only runs if the slide is still in BACKDROP after 400 ms.
        preWarmRunnable = scheduleAction(PRE_WARM_OFFSET_MS) {
            if (!isRunning.get()) return@scheduleAction
            if (engineState == EngineState.BACKDROP) {
                Log.d(TAG, "PRE-WARM WebView key=$key")
                safely { preWarmWebView?.invoke(key) }
            }
        }

        // The dwell rechecks mini-player and lite mode because either may change during the 3 s
        // wait.
        backdropDwellRunnable = scheduleAction(BACKDROP_DWELL_MS) {
            if (!isRunning.get()) return@scheduleAction
            if (isMiniPlayerActive?.invoke() == true) {
                enterMiniPausedMode()
                return@scheduleAction
            }
            if (HeroSelfHealingEngine.liteMode) {
                doAdvance()
                return@scheduleAction
            }
            beginCrossFadeIn()
        }
    }

    /**
     * The timestamp is recorded even while stopped; all other handling needs the engine running.
     */
    fun onYouTubeStateChange(ytState: Int) {
        lastStateTs.set(System.currentTimeMillis())

        if (!isRunning.get()) return

        Log.d(TAG, "YT state=$ytState engine=$engineState")

        when (ytState) {
            // The stall timer is disarmed on every PLAYING report, but state only moves to PLAYING
            // from the cross-fade-in or recovery states.
            YT_PLAYING -> {
                disarmStallTimeout()
                when (engineState) {
                    EngineState.CROSSFADE_IN, EngineState.RECOVERING, EngineState.EXPANDING -> {
                        setEngineState(EngineState.PLAYING)
                        lastStateTs.set(System.currentTimeMillis())
                        Log.d(TAG, "PHASE PLAYING")
                    }
                    else -> {}
                }
            }

            // Each buffering report replaces the previous stall timer, so repeated buffering
            // restarts the full 12 s window.
            YT_BUFFERING -> {
                when (engineState) {
                    EngineState.PLAYING -> {
                        armStallTimeout()
                    }
                    EngineState.CROSSFADE_IN -> {
                        armStallTimeout()
                    }
                    else -> {}
                }
            }

            // Re-checked after 500 ms so a pause caused by the engine's own transition is not
            // undone.
            YT_PAUSED -> {
                if (engineState == EngineState.PLAYING) {
                    handler.postDelayed({ resumeTrailerIfUnexpectedlyPaused() }, 500L)
                }
            }

            // CROSSFADE_OUT is accepted here, but beginCrossFadeOut returns at once in that state.
            YT_ENDED -> {
                disarmStallTimeout()
                disarmMaxDurationGuard()
                cancelVolumeRamp()
                when (engineState) {
                    EngineState.PLAYING, EngineState.CROSSFADE_IN, EngineState.CROSSFADE_OUT -> {
                        Log.d(TAG, "YT_ENDED → beginCrossFadeOut")
                        beginCrossFadeOut()
                    }
                    else -> {}
                }
            }

            // A cue during the fade-in gets a resume nudge after 100 ms if the fade is still under
            // way.
            YT_CUED -> {
                if (engineState == EngineState.CROSSFADE_IN) {
                    handler.postDelayed({ resumeTrailerIfCrossFadingIn() }, 100L)
                }
            }

            // Unstarted during fade-in or playback gets a resume nudge 300 ms later, if still in
            // one of those states.
            YT_UNSTARTED -> {
                if (engineState == EngineState.CROSSFADE_IN || engineState == EngineState.PLAYING) {
                    handler.postDelayed({ resumeTrailerIfCrossFadingOrPlaying() }, 300L)
                }
            }
        }
    }

    /**
     * Example: 95 replaces the guard with one firing 95000 ms from now. A reported 300 leaves the
     * guard as is but is stored, so a later armMaxDurationGuard uses 300000 ms.
     */
    fun onTrailerDuration(durationSeconds: Int) {
        if (!isRunning.get()) return

        actualDuration = durationSeconds
        Log.d(TAG, "Trailer duration received: $durationSeconds seconds")

        if (durationSeconds > 0 && durationSeconds < (MAX_TRAILER_DURATION_MS / 1000)) {
            val actualMs = durationSeconds * 1000L
            Log.d(TAG, "Re-arming duration guard with actual duration: ${actualMs}ms instead of max: 210000ms")
            disarmMaxDurationGuard()
            maxDurationRunnable = scheduleAction(actualMs) {
                Log.w(TAG, "Trailer actual duration reached → force advance")
                skipToNextSlide()
            }
        }
    }

    /**
     * Same teardown as YT_ENDED, for callers that report the end separately.
     */
    fun onTrailerEnded() {
        if (!isRunning.get()) return
        endedNaturally = true
        Log.d(TAG, "Trailer ended naturally")
        disarmStallTimeout()
        disarmMaxDurationGuard()
        cancelVolumeRamp()

        when (engineState) {
            EngineState.PLAYING, EngineState.CROSSFADE_IN, EngineState.CROSSFADE_OUT -> {
                Log.d(TAG, "Natural end → beginCrossFadeOut")
                beginCrossFadeOut()
            }
            else -> {}
        }
    }

    /**
     * Codes 100, 101, 150 and 151 skip at once. Codes 2 and 5 retry after 1.5 s with the cookie
     * mode flipped. Others retry after 2 s. Example: first error 5 gives count 0, RECOVERING,
     * forceNoCookie flips, stopTrailer at 1.5 s and replay at 1.8 s.
     */
    fun onYouTubeError(errorCode: Int) {
        if (!isRunning.get()) return

        Log.e(TAG, "YT error=$errorCode retry=${retryCount.get()}/2")
        disarmStallTimeout()
        disarmMaxDurationGuard()
        cancelVolumeRamp()

        try {
            // Every error, retried or not, is reported as a stall to the self-healing engine; its
            // failures are logged and ignored.
            HeroSelfHealingEngine.noteStall()
        } catch (t: Throwable) {
            Log.w("SelfHealing", "Self-healing recovery: non-critical failure", t)
        }

        when (errorCode) {
            100, 101, 150, 151 -> {
                Log.w(TAG, "Unplayable trailer ($errorCode) → skip")
                skipToNextSlide()
            }

            2, 5 -> {
                val count = retryCount.getAndIncrement()
                if (count < MAX_ERROR_RETRIES) {
                    setEngineState(EngineState.RECOVERING)
                    forceNoCookie = !forceNoCookie

                    val key = currentTrailerKey
                    if (key != null) {
                        // This post is not kept in a field, so cancelAllRunnables cannot remove
                        // it; the RECOVERING check makes it do nothing once the slide has moved
                        // on.
                        scheduleAction(1_500L) {
                            if (!isRunning.get()) return@scheduleAction
                            if (engineState != EngineState.RECOVERING) return@scheduleAction
                            safely { stopTrailer?.invoke() }
                            // The replay waits 300 ms after stopTrailer, and confirmPlaying itself
                            // requires CROSSFADE_IN or RECOVERING.
                            handler.postDelayed({
                                if (isRunning.get()) confirmPlaying(key)
                            }, 300L)
                        }
                    } else {
                        skipToNextSlide()
                    }
                } else {
                    skipToNextSlide()
                }
            }

            else -> {
                val count = retryCount.getAndIncrement()
                if (count < MAX_ERROR_RETRIES) {
                    setEngineState(EngineState.RECOVERING)
                    val key = currentTrailerKey
                    if (key != null) {
                        scheduleAction(2_000L) {
                            if (!isRunning.get()) return@scheduleAction
                            if (engineState != EngineState.RECOVERING) return@scheduleAction
                            safely { stopTrailer?.invoke() }
                            handler.postDelayed({
                                if (isRunning.get()) confirmPlaying(key)
                            }, 300L)
                        }
                    } else {
                        skipToNextSlide()
                    }
                } else {
                    skipToNextSlide()
                }
            }
        }
    }


    /**
     * Reached from the internal fade-out timer and possibly from outside. The first call moves
     * state to ADVANCING, so a second call returns. The advance comes 200 ms later, about 900 ms
     * after beginCrossFadeOut.
     */
    fun onCrossFadeOutComplete() {
        if (engineState != EngineState.CROSSFADE_OUT && engineState != EngineState.COLLAPSING) return
        setEngineState(EngineState.ADVANCING)
        Log.d(TAG, "PHASE ADVANCING (onCrossFadeOutComplete)")
        scheduleAction(ADVANCE_PAUSE_MS) {
            if (!isRunning.get()) return@scheduleAction
            doAdvance()
        }
    }

    // Legacy alias kept for any old callsite
    fun onCollapseComplete() = onCrossFadeOutComplete()

    /**
     * Mirrors the YT_PLAYING transition for callers that report playback start directly.
     */
    fun onTrailerPlayingStarted() {
        if (!isRunning.get()) return
        when (engineState) {
            EngineState.CROSSFADE_IN, EngineState.RECOVERING, EngineState.EXPANDING -> {
                setEngineState(EngineState.PLAYING)
                lastStateTs.set(System.currentTimeMillis())
                disarmStallTimeout()
                Log.d(TAG, "PHASE PLAYING (legacy onTrailerPlayingStarted)")
            }
            else -> {}
        }
    }

    /**
     * Repeat activations are ignored so auto-scroll is not restarted.
     */
    fun onMiniPlayerActivated() {
        if (engineState == EngineState.MINI_PAUSED) return
        Log.d(TAG, "Mini-player activated → MINI_PAUSED")
        enterMiniPausedMode()
    }

    /**
     * Calls advanceSlide directly rather than doAdvance, so state stays IDLE until something else,
     * such as onSlideVisible, sets it.
     */
    fun onMiniPlayerDismissed() {
        if (engineState != EngineState.MINI_PAUSED) return
        Log.d(TAG, "Mini-player dismissed → resuming")
        safely { stopAutoScroll?.invoke() }
        setEngineState(EngineState.IDLE)
        safely { advanceSlide?.invoke() }
    }

    /**
     * Only records the flag; nothing in the cycle reads it.
     */
    fun onSoundActivated() {
        if (!isRunning.get()) return
        soundActivated = true
        Log.d(TAG, "Sound activated for trailer")
    }


    /**
     * From trailer states this fades out before advancing; from any other state it advances at
     * once.
     */
    fun externalForceAdvance() {
        Log.w(TAG, "externalForceAdvance()")
        skipToNextSlide()
    }

    /**
     * Timers and counters are cleared and state is set to IDLE before the fade-out is requested.
     * The delayed doAdvance still needs the engine running.
     */
    fun externalFullReset() {
        Log.w(TAG, "externalFullReset()")
        cancelAllRunnables()
        cancelVolumeRamp()
        setEngineState(EngineState.IDLE)
        retryCount.set(0)
        stallCount.set(0)

        safely { startCrossFadeOut?.invoke() }

        scheduleAction(700L) { doAdvance() }
    }

    /**
     * The output is diagnostic text only; it omits the timestamps and flags not listed here.
     */
    fun dumpState(): String {
        return buildString {
            appendLine("HeroSlideTrailerEngine State:")
            appendLine("  running        = ${isRunning.get()}")
            appendLine("  engineState    = $engineState")
            appendLine("  currentKey     = $currentTrailerKey")
            appendLine("  slideIndex     = $currentSlideIndex")
            appendLine("  retryCount     = ${retryCount.get()}")
            appendLine("  stallCount     = ${stallCount.get()}")
            appendLine("  forceNoCookie  = $forceNoCookie")
            appendLine("  uptimeMs       = ${System.currentTimeMillis() - engineStartTs.get()}")
        }
    }

    /**
     * With no key there is nothing to fade into, so the slide advances at once. Otherwise playback
     * is requested only after the 600 ms fade window.
     */
    private fun beginCrossFadeIn() {
        val key = currentTrailerKey ?: run { doAdvance(); return }
        setEngineState(EngineState.CROSSFADE_IN)
        lastStateTs.set(System.currentTimeMillis())
        Log.d(TAG, "PHASE CROSSFADE_IN key=$key noCookie=$forceNoCookie")
        safely { startCrossFadeIn?.invoke() }

        crossFadeInRunnable = scheduleAction(CROSSFADE_IN_MS) {
            if (!isRunning.get()) return@scheduleAction
            confirmPlaying(key)
        }
    }

    /**
     * Called from the fade-in step and from retry and stall recovery; in any state other than
     * CROSSFADE_IN or RECOVERING it does nothing. It arms the duration guard on every call.
     */
    private fun confirmPlaying(youtubeKey: String) {
        if (!isRunning.get()) return
        if (engineState != EngineState.CROSSFADE_IN && engineState != EngineState.RECOVERING) return

        Log.d(TAG, "confirmPlaying → playTrailer key=$youtubeKey noCookie=$forceNoCookie")
        safely { playTrailer?.invoke(youtubeKey, forceNoCookie) }
        armMaxDurationGuard()

        // The ramp is skipped if the trailer has already faded out or advanced during the 800 ms
        // wait.
        volumeRampRunnable = scheduleAction(VOLUME_RAMP_START_MS) {
            if (!isRunning.get()) return@scheduleAction
            if (engineState == EngineState.PLAYING ||
                engineState == EngineState.CROSSFADE_IN ||
                engineState == EngineState.RECOVERING) {
                Log.d(TAG, "Ramp volume 0→80")
                safely { rampVolume?.invoke(VOLUME_TARGET, VOLUME_RAMP_DURATION_MS) }
            }
        }

        if (!preloadedNextBackdrop) {
            preloadedNextBackdrop = true
            safely { preloadNextBackdrop?.invoke() }
        }
    }


    /**
     * Returns early when a fade-out or advance is already under way, so end, error and guard paths
     * can all call it.
     */
    private fun beginCrossFadeOut() {
        if (engineState == EngineState.CROSSFADE_OUT || engineState == EngineState.ADVANCING) return

        cancelVolumeRamp()
        disarmMaxDurationGuard()
        disarmStallTimeout()
        // Removes a pending confirmPlaying, so playback is not requested after fade-out begins.
        crossFadeInRunnable?.let { handler.removeCallbacks(it) }
        crossFadeInRunnable = null

        setEngineState(EngineState.CROSSFADE_OUT)
        lastStateTs.set(System.currentTimeMillis())
        Log.d(TAG, "PHASE CROSSFADE_OUT")
        safely { startCrossFadeOut?.invoke() }

        // Completion fires after the 500 ms fade plus a 200 ms pause, i.e. 700 ms.
        crossFadeOutRunnable = scheduleAction(CROSSFADE_OUT_MS + POST_FADE_PAUSE_MS) {
            if (!isRunning.get()) return@scheduleAction
            onCrossFadeOutComplete()
        }
    }

    /**
     * The single place that sets ADVANCING before asking the carousel to move; does nothing when
     * stopped.
     */
    internal fun doAdvance() {
        if (!isRunning.get()) return
        setEngineState(EngineState.ADVANCING)
        Log.d(TAG, "doAdvance()")
        safely { advanceSlide?.invoke() }
    }

    /**
     * Does not check isRunning. All tracked timers are dropped, and auto-scroll drives the
     * carousel instead.
     */
    internal fun enterMiniPausedMode() {
        cancelAllRunnables()
        setEngineState(EngineState.MINI_PAUSED)
        safely { startAutoScroll?.invoke() }
        Log.d(TAG, "MINI_PAUSED — auto-scroll active")
    }

    /**
     * The player is stopped first. Trailer states fade out; other states advance directly. In
     * CROSSFADE_OUT, the pending fade completion was just cancelled, so doAdvance runs at once.
     */
    internal fun skipToNextSlide() {
        cancelAllRunnables()
        cancelVolumeRamp()
        safely { stopTrailer?.invoke() }

        when (engineState) {
            EngineState.PLAYING, EngineState.CROSSFADE_IN, EngineState.RECOVERING, EngineState.EXPANDING -> {
                beginCrossFadeOut()
            }
            else -> {
                doAdvance()
            }
        }
    }

    /**
     * Removes callbacks by Runnable identity. Posts made directly on the handler, or with
     * scheduleAction results that are not stored, are not covered.
     */
    private fun cancelAllRunnables() {
        listOf(
            backdropDwellRunnable, preWarmRunnable, crossFadeInRunnable,
            crossFadeOutRunnable, maxDurationRunnable, stallTimeoutRunnable,
            volumeRampRunnable, advanceRunnable
        ).forEach { r -> r?.let { handler.removeCallbacks(it) } }

        // Cleared so later disarm calls do not try to remove stale Runnables.
        backdropDwellRunnable = null
        preWarmRunnable       = null
        crossFadeInRunnable   = null
        crossFadeOutRunnable  = null
        maxDurationRunnable   = null
        stallTimeoutRunnable  = null
        volumeRampRunnable    = null
        advanceRunnable       = null
    }

    private fun cancelVolumeRamp() {
        volumeRampRunnable?.let { handler.removeCallbacks(it) }
        volumeRampRunnable = null
    }

    /**
     * Example: actualDuration 0 arms 210000 ms; 95 arms 95000 ms. Any previous guard is removed
     * first.
     */
    private fun armMaxDurationGuard() {
        disarmMaxDurationGuard()
        val durationMs = if (actualDuration > 0) {
            actualDuration * 1000L
        } else {
            MAX_TRAILER_DURATION_MS
        }
        Log.d(TAG, "Arming duration guard: ${durationMs}ms")
        maxDurationRunnable = scheduleAction(durationMs) {
            Log.w(TAG, "Trailer duration reached → force advance")
            skipToNextSlide()
        }
    }

    private fun disarmMaxDurationGuard() {
        maxDurationRunnable?.let { handler.removeCallbacks(it) }
        maxDurationRunnable = null
    }

    /**
     * When the timer fires, the first stall on a slide moves to RECOVERING, stops the player and
     * replays 800 ms later. A second stall on the same slide skips.
     */
    private fun armStallTimeout() {
        disarmStallTimeout()

        stallTimeoutRunnable = scheduleAction(STALL_TIMEOUT_MS) {
            Log.w(TAG, "Stall timeout 12000ms in BUFFERING")

            try {
                HeroSelfHealingEngine.noteStall()
            } catch (t: Throwable) {
                Log.w("SelfHealing", "Self-healing recovery: non-critical failure", t)
            }

            val stalls = stallCount.getAndIncrement()
            if (stalls < 1) {
                setEngineState(EngineState.RECOVERING)

                val key = currentTrailerKey
                // Without a key, or after stop, recovery is not possible, so the slide is skipped.
                if (key != null && isRunning.get()) {
                    safely { stopTrailer?.invoke() }
                    handler.postDelayed({
                        if (isRunning.get()) {
                            confirmPlaying(key)
                            armMaxDurationGuard()
                        }
                    }, 800L)
                } else {
                    skipToNextSlide()
                }
            } else {
                skipToNextSlide()
            }
        }
    }

    private fun disarmStallTimeout() {
        stallTimeoutRunnable?.let { handler.removeCallbacks(it) }
        stallTimeoutRunnable = null
    }

    /**
     * Exceptions in the block are logged by safely rather than thrown into the looper. The
     * returned Runnable is the handle needed to cancel it.
     */
    private fun scheduleAction(delayMs: Long, block: () -> Unit): Runnable {
        val r = Runnable { safely(block) }
        handler.postDelayed(r, delayMs)
        return r
    }

    private fun scheduleAdvance(delayMs: Long) {
        backdropDwellRunnable = scheduleAction(delayMs) { doAdvance() }
    }

    /**
     * Catches every Throwable, including Errors, and logs only its message.
     */
    private fun safely(block: () -> Unit) {
        try { block() } catch (t: Throwable) {
            Log.e(TAG, "callback error: ${t.message}")
        }
    }

    /**
     * The delayed nudge rechecks state because playback may have ended or faded out during the 500
     * ms.
     */
    private fun resumeTrailerIfUnexpectedlyPaused() {
        if (!isRunning.get()) return
        if (engineState == EngineState.PLAYING) {
            Log.d(TAG, "YT_PAUSED unexpectedly — nudging resume")
            safely { resumeTrailer?.invoke() }
        }
    }

    private fun resumeTrailerIfCrossFadingIn() {
        if (!isRunning.get()) return
        if (engineState == EngineState.CROSSFADE_IN) {
            safely { resumeTrailer?.invoke() }
        }
    }

    private fun resumeTrailerIfCrossFadingOrPlaying() {
        if (!isRunning.get()) return
        when (engineState) {
            EngineState.CROSSFADE_IN, EngineState.PLAYING -> {
                safely { resumeTrailer?.invoke() }
            }
            else -> {}
        }
    }

    // ─── State helper with logging ────

    internal fun setEngineState(newState: EngineState) {
        // The state is written even when unchanged; logging and the self-healing report happen
        // only on a real change.
        val old = engineState
        engineState = newState
        if (old != newState) {
            Log.d(TAG, "State: $old → $newState")
            try {
                HeroSelfHealingEngine.noteStateChange(newState.name)
            } catch (t: Throwable) {
                Log.w("SelfHealing", "Self-healing recovery: non-critical failure", t)
            }
        }
    }

    fun getEngineState(): EngineState = engineState
    /**
     * True while running in any state except IDLE and MINI_PAUSED.
     */
    val isInTrailerCycle: Boolean
        get() = isRunning.get() && engineState != EngineState.MINI_PAUSED && engineState != EngineState.IDLE

    fun shouldUseNoCookieDomain(): Boolean = forceNoCookie
    fun getAdvanceSlideCallback(): (() -> Unit)? = advanceSlide
    fun getRampVolumeCallback(): (() -> Unit)? = null
    /**
     * Both getters return the key-taking callback stored by setStartCrossFadeInCallback, not the
     * parameterless startCrossFadeIn.
     */
    fun getStartCrossFadeInCallback(): ((String) -> Unit)? = startCrossFadeInKeyCallback
    fun getExpandAndPlayCallback(): ((String) -> Unit)? = startCrossFadeInKeyCallback
    fun getStartCrossFadeOutCallback(): (() -> Unit)? = startCrossFadeOut
    fun getCollapseCallback(): (() -> Unit)? = startCrossFadeOut
    fun getResumeTrailerCallback(): (() -> Unit)? = resumeTrailer

    fun getPreWarmCallback(): ((String) -> Unit)? = preWarmWebView

    fun getStartAutoScrollCallback(): (() -> Unit)? = startAutoScroll
    fun getStopAutoScrollCallback(): (() -> Unit)? = stopAutoScroll
    
    fun getMiniPlayerActiveCheck(): (() -> Boolean)? = isMiniPlayerActive

    // ─── Legacy shims ───────────────────────────────────────────────────────

    private var startCrossFadeInKeyCallback: ((String) -> Unit)? = null

    fun setAdvanceSlideCallback(cb: (() -> Unit)?) { advanceSlide = cb }

    fun setRampVolumeCallback(cb: (() -> Unit)?) {
        // no-op stub
    }

    /**
     * The adapter reads currentTrailerKey when invoked and does nothing when it is null. Passing
     * null clears only the stored key callback and leaves startCrossFadeIn as it was.
     */
    fun setStartCrossFadeInCallback(cb: ((String) -> Unit)?) {
        startCrossFadeInKeyCallback = cb
        // Adapt the key-taking legacy callback to the parameterless startCrossFadeIn
        if (cb != null) {
            startCrossFadeIn = {
                currentTrailerKey?.let { key -> cb(key) }
            }
        }
    }

    fun setExpandAndPlayCallback(cb: ((String) -> Unit)?) = setStartCrossFadeInCallback(cb)

    /**
     * Both setters write the same startCrossFadeOut property, so the later call wins.
     */
    fun setStartCrossFadeOutCallback(cb: (() -> Unit)?) { startCrossFadeOut = cb }
    fun setCollapseCallback(cb: (() -> Unit)?) { startCrossFadeOut = cb }

    fun setResumeTrailerCallback(cb: (() -> Unit)?) { resumeTrailer = cb }

    fun setPreWarmCallback(cb: ((String) -> Unit)?) { preWarmWebView = cb }

    fun setStartAutoScrollCallback(cb: (() -> Unit)?) { startAutoScroll = cb }
    fun setStopAutoScrollCallback(cb: (() -> Unit)?) { stopAutoScroll = cb }
    fun setMiniPlayerActiveCheck(cb: (() -> Boolean)?) { isMiniPlayerActive = cb }
}
