/*
 * Tunes horizontal RecyclerView card rows and coordinates page transitions, fades, debounced
 * adapter updates and scroll restore from one singleton. Rows are kept by tag as weak references.
 * The scroll listener that registerRow installs pauses Glide while a row moves, then resumes it
 * and saves the position when the row goes idle. executePageTransition sets a shared lock that
 * smoothUpdateAdapter checks to defer updates. The lock is released by onActivityResumed,
 * unregisterAll, a throwing action, or a 1.5 s timeout. All posted work runs on the main looper
 * and shares unsynchronised HashMaps.
 */
package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * =========================================================================
 * CardRowTransitionEngine — Smooth Fade + Row Transitions
 * =========================================================================
 *
 * ## Responsibility
 * Manages all animation, transition, and smoothing operations for
 * horizontal card rows. This engine is the single authority for:
 *
 *  1. **Row Registration** — attaches behaviour to RecyclerViews
 *  2. **Fade-In / Fade-Out** — alpha transitions on row appearance
 *  3. **Scroll Position Restore** — saves/restores scroll state across
 *     page transitions and activity lifecycle events
 *  4. **Page Transition Serialiser** — single-transition-at-a-time lock
 *  5. **Adapter Smooth Update** — debounced list updates, deferred while
 *     a page transition is running
 *  6. **Controlled Heavy Loading** — pauses image requests during scroll
 *  7. **Focus Transfer** — moves focus to the first visible item of a row
 *  8. **Stalled Row Healing** — re-notifies or re-lays out a stuck row
 */
object CardRowTransitionEngine {

    private const val TAG = "CardRowTransitionEngine"

    /**
     * Debounce window for smoothUpdateAdapter: calls for one tag that arrive within 80 ms of each
     * other collapse into the last one.
     */
    private const val ADAPTER_UPDATE_DEBOUNCE_MS = 80L
    private const val MAX_RECYCLED_PER_TYPE = 12

    /**
     * Upper bound on how long the transition lock stays set when nothing else releases it.
     */
    private const val TRANSITION_LOCK_TIMEOUT_MS = 1500L
    /**
     * A gap above 32 ms between two onScrolled callbacks, roughly two frames at 60 Hz, counts as
     * stutter.
     */
    private const val STUTTER_FRAME_THRESHOLD_MS = 32L
    /**
     * Delay before a scroll restore; focus transfer waits 100 ms longer, so a restore and a
     * transfer requested together land in that order.
     */
    private const val FOCUS_RESTORE_DELAY_MS = 250L

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Lock shared by executePageTransition and the deferred branch of smoothUpdateAdapter.
     */
    private val isTransitioning = AtomicBoolean(false)
    /**
     * Latched by the first slow frame and cleared only in onActivityResumed; it feeds logging and
     * dumpState.
     */
    private val stutterDetected = AtomicBoolean(false)

    /**
     * Tag to (first visible adapter position, left edge of that item in pixels).
     */
    private val scrollPositions = HashMap<String, Pair<Int, Int>>()
    /**
     * At most one pending debounced runnable per tag, kept so it can be cancelled.
     */
    private val pendingUpdates = HashMap<String, Runnable>()
    /**
     * Weak references let a discarded RecyclerView be collected; callers skip entries whose get()
     * returns null.
     */
    private val registeredRows = HashMap<String, WeakReference<RecyclerView>>()
    private var lockTimeoutRunnable: Runnable? = null

    /**
     * Registering a tag again replaces the stored reference, but each call adds another scroll
     * listener to the given view.
     */
    fun registerRow(
        rowTag: String,
        recyclerView: RecyclerView,
        disableItemAnimations: Boolean = true,
        prefetchCount: Int = 6
    ) {
        registeredRows[rowTag] = WeakReference(recyclerView)
        recyclerView.setHasFixedSize(true)
        val lm = recyclerView.layoutManager as? LinearLayoutManager
        if (disableItemAnimations) recyclerView.itemAnimator = null
        // Prefetch is set only when the layout manager is a LinearLayoutManager; otherwise it is
        // skipped.
        lm?.initialPrefetchItemCount = prefetchCount
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Zero means no earlier callback, so the first onScrolled only records the time.
            private var lastFrameMs = 0L
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val now = System.currentTimeMillis()
                if (lastFrameMs > 0) {
                    val frameDuration = now - lastFrameMs
                    // Example: callbacks at 1000 ms and 1040 ms give 40 ms, which exceeds 32 and
                    // reports stutter.
                    if (frameDuration > STUTTER_FRAME_THRESHOLD_MS) onStutterDetected(rowTag, frameDuration)
                }
                lastFrameMs = now
            }
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        resumeHeavyLoading(rv); saveScrollPosition(rowTag, rv)
                    }
                    // Glide.with(context) pauses every request for that context, not only this
                    // row's images.
                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> pauseHeavyLoading(rv)
                }
            }
        })
        Log.d(TAG, "Registered row: $rowTag")
    }

    fun executePageTransition(transitionAction: () -> Unit) {
        // If the lock is already held, the call retries after 300 ms. Each blocked call schedules
        // its own retry.
        if (isTransitioning.getAndSet(true)) {
            Log.d(TAG, "Transition already in progress — queuing")
            handler.postDelayed({ executePageTransition(transitionAction) }, 300)
            return
        }
        // Positions are saved before the action runs, so restoreScrollPosition can return rows to
        // their state before the transition.
        for ((tag, ref) in registeredRows) { ref.get()?.let { saveScrollPosition(tag, it) } }
        // The timeout is armed before the action, so a transition that never releases the lock
        // still frees it after 1.5 s.
        armTransitionLockTimeout()
        // On success the lock stays set; only an exception unlocks it here.
        try { Log.d(TAG, "Executing page transition"); transitionAction() }
        catch (e: Exception) { Log.e(TAG, "Page transition error: ${e.message}", e); unlockTransition() }
    }

    fun fadeOutRow(container: View, onComplete: (() -> Unit)? = null) {
        // ViewPropertyAnimator skips the end action on cancellation, so a cancelled fade leaves
        // the view visible and onComplete uncalled.
        container.animate().alpha(0f).setDuration(150L)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction { container.visibility = View.GONE; onComplete?.invoke() }
            .start()
    }

    fun fadeInRow(container: View, delayMs: Long = 0L) {
        // Alpha is reset first so the fade starts from transparent even if the view was already
        // showing.
        container.alpha = 0f
        container.visibility = View.VISIBLE
        container.animate().alpha(1f).setStartDelay(delayMs).setDuration(280L)
            .setInterpolator(AccelerateDecelerateInterpolator()).withEndAction { container.alpha = 1f }.start()
    }

    fun staggerFadeInRows(rows: List<View>, staggerMs: Long = 100L) {
        // Example: three rows with a 100 ms stagger start at 0, 100 and 200 ms.
        rows.forEachIndexed { index, row -> fadeInRow(row, delayMs = index * staggerMs) }
    }

    fun smoothUpdateAdapter(rowTag: String, updateAction: () -> Unit) {
        // Cancelling the previous runnable means only the last updateAction within the window
        // runs.
        pendingUpdates[rowTag]?.let { handler.removeCallbacks(it) }
        val runnable = Runnable {
            // The entry is removed before the lock check. The deferred path re-enters
            // smoothUpdateAdapter, so each retry while locked waits 200 + 80 ms.
            pendingUpdates.remove(rowTag)
            // Defer while a page transition holds the lock
            if (isTransitioning.get()) {
                handler.postDelayed({ smoothUpdateAdapter(rowTag, updateAction) }, 200L)
                return@Runnable
            }
            try { updateAction(); Log.d(TAG, "Adapter updated: $rowTag") }
            catch (e: Exception) { Log.e(TAG, "Adapter update failed for $rowTag: ${e.message}", e) }
        }
        pendingUpdates[rowTag] = runnable
        handler.postDelayed(runnable, ADAPTER_UPDATE_DEBOUNCE_MS)
    }

    fun smoothFocusTransferToRow(rowTag: String) {
        val rv = registeredRows[rowTag]?.get() ?: return
        handler.postDelayed({
            try {
                // The row may have been detached during the 350 ms delay.
                if (!rv.isAttachedToWindow) return@postDelayed
                val lm = rv.layoutManager as? LinearLayoutManager ?: return@postDelayed
                val firstVisible = lm.findFirstVisibleItemPosition()
                // An empty row yields position -1, so no view holder is found and focus does not
                // move.
                val itemView = rv.findViewHolderForAdapterPosition(firstVisible)?.itemView
                if (itemView != null && itemView.isFocusable) {
                    itemView.requestFocus()
                    Log.d(TAG, "Focus transferred to row $rowTag, pos=$firstVisible")
                }
            } catch (e: Exception) { Log.w(TAG, "smoothFocusTransferToRow failed: ${e.message}") }
        }, FOCUS_RESTORE_DELAY_MS + 100)
    }

    /**
     * An empty adapter gets notifyDataSetChanged, a non-empty one gets requestLayout, and a null
     * adapter gets nothing.
     */
    fun healStalledRow(rowTag: String) {
        val rv = registeredRows[rowTag]?.get()
        if (rv == null) {
            Log.w(TAG, "healStalledRow: no registered row for $rowTag")
            return
        }
        handler.post {
            try {
                val adapter = rv.adapter
                if (adapter != null && adapter.itemCount == 0) {
                    Log.w(TAG, "healStalledRow: $rowTag — adapter empty, triggering notifyDataSetChanged")
                    adapter.notifyDataSetChanged()
                } else if (adapter != null) {
                    Log.d(TAG, "healStalledRow: $rowTag — adapter has ${adapter.itemCount} items, triggering re-layout")
                    rv.requestLayout()
                }
            } catch (e: Exception) { Log.e(TAG, "healStalledRow error for $rowTag: ${e.message}", e) }
        }
    }

    private fun saveScrollPosition(rowTag: String, rv: RecyclerView) {
        try {
            val lm = rv.layoutManager as? LinearLayoutManager ?: return
            val position = lm.findFirstVisibleItemPosition()
            // In a horizontal row the left edge is negative when the first item is partly scrolled
            // off.
            val offset = lm.findViewByPosition(position)?.left ?: 0
            // Position -1 means nothing is laid out, so the earlier saved value is kept.
            if (position != -1) scrollPositions[rowTag] = Pair(position, offset)
        } catch (e: Exception) { Log.w(TAG, "saveScrollPosition failed for $rowTag: ${e.message}") }
    }

    fun restoreScrollPosition(rowTag: String) {
        val rv = registeredRows[rowTag]?.get() ?: return
        val saved = scrollPositions[rowTag] ?: return
        val (position, offset) = saved
        handler.postDelayed({
            try {
                val lm = rv.layoutManager as? LinearLayoutManager ?: return@postDelayed
                // This puts the saved item at the saved offset from the start edge, reproducing a
                // partial scroll.
                lm.scrollToPositionWithOffset(position, offset)
                Log.d(TAG, "Restored scroll: $rowTag → pos=$position, offset=$offset")
            } catch (e: Exception) { Log.w(TAG, "restoreScrollPosition failed for $rowTag: ${e.message}") }
        }, FOCUS_RESTORE_DELAY_MS)
    }

    fun onActivityPaused() {
        for ((tag, ref) in registeredRows) { ref.get()?.let { saveScrollPosition(tag, it) } }
        // Pending updates are discarded, not replayed on resume.
        pendingUpdates.forEach { (_, runnable) -> handler.removeCallbacks(runnable) }
        pendingUpdates.clear()
    }

    fun onActivityResumed(targetRowTag: String? = null) {
        // Resuming always clears the transition lock, even if a transition is still in progress.
        unlockTransition()
        stutterDetected.set(false)
        if (targetRowTag != null) restoreScrollPosition(targetRowTag)
    }

    private fun onStutterDetected(rowTag: String, frameMs: Long) {
        // Only the first stutter after a reset is logged.
        if (!stutterDetected.getAndSet(true)) {
            Log.d(TAG, "Stutter detected on $rowTag: frame=${frameMs}ms — backing off heavy operations")
        }
    }

    private fun pauseHeavyLoading(rv: RecyclerView) {
        try { Glide.with(rv.context).pauseRequests() }
        catch (e: Exception) { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", e) }
    }

    private fun resumeHeavyLoading(rv: RecyclerView) {
        try { Glide.with(rv.context).resumeRequests() }
        catch (e: Exception) { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", e) }
    }

    private fun armTransitionLockTimeout() {
        // Re-arming replaces any earlier timeout, so only the latest transition's deadline
        // applies.
        lockTimeoutRunnable?.let { handler.removeCallbacks(it) }
        lockTimeoutRunnable = Runnable { Log.w(TAG, "Transition lock timeout — force unlocking"); unlockTransition() }
        handler.postDelayed(lockTimeoutRunnable!!, TRANSITION_LOCK_TIMEOUT_MS)
    }

    private fun unlockTransition() {
        isTransitioning.set(false)
        lockTimeoutRunnable?.let { handler.removeCallbacks(it) }
        lockTimeoutRunnable = null
    }

    fun unregisterRow(rowTag: String) {
        pendingUpdates[rowTag]?.let { handler.removeCallbacks(it) }
        pendingUpdates.remove(rowTag)
        // The saved scroll position is kept, so the same tag can restore it after registering
        // again.
        registeredRows.remove(rowTag)
        Log.d(TAG, "Unregistered row: $rowTag")
    }

    fun unregisterAll() {
        pendingUpdates.forEach { (_, r) -> handler.removeCallbacks(r) }
        // Saved scroll positions and the stutter flag survive this reset.
        pendingUpdates.clear(); registeredRows.clear()
        lockTimeoutRunnable?.let { handler.removeCallbacks(it) }
        lockTimeoutRunnable = null; isTransitioning.set(false)
        Log.d(TAG, "All rows unregistered")
    }

    /**
     * Lists map keys only, not the saved positions or runnables.
     */
    fun dumpState(): String {
        return buildString {
            appendLine("CardRowTransitionEngine State Dump:")
            appendLine("  isTransitioning  = ${isTransitioning.get()}")
            appendLine("  stutterDetected  = ${stutterDetected.get()}")
            appendLine("  registeredRows   = ${registeredRows.keys}")
            appendLine("  savedPositions   = ${scrollPositions.keys}")
            appendLine("  pendingUpdates   = ${pendingUpdates.keys}")
        }
    }
}
