/*
 * Helpers shared by the Robolectric tests. dropSingletons resets the app's static instance fields,
 * settle polls the main looper until a condition holds, and rowAt lays out a RecyclerView so its
 * rows can be reached.
 */
package com.dorrorio.app.testutil

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** The app keeps its managers in process singletons (a static `instance`): a test drops them to start afresh. */
fun dropSingletons(vararg types: Class<*>) =
    types.forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }

/**
 * Loads run on IO threads and post back: runs the main looper, moving its clock [step] at a time,
 * until [done] holds; fails after [timeoutMs].
 */
fun settle(timeoutMs: Long = 15_000, step: Duration = Duration.ZERO, done: () -> Boolean) {
    // The deadline is in wall-clock time, since background threads do not follow the looper's
    // clock.
    val end = System.currentTimeMillis() + timeoutMs
    // With step zero, idleFor runs only what is already due; the 20 ms sleep gives other threads
    // time to post.
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(20)
    }
    // done is checked once more, so a result that lands at the deadline still passes; otherwise
    // the test fails with "timed out".
    assertTrue("timed out", done())
}

/** Lays out a list large enough that its rows exist, and returns row [index]. */
fun rowAt(rv: RecyclerView, index: Int): View {
    // An exact size of 4000 by 2000 px; a row that does not fit has no view holder, and the !!
    // throws.
    rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 4000, 2000)
    return rv.findViewHolderForAdapterPosition(index)!!.itemView
}
