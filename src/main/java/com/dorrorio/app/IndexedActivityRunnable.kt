/*
 * Runs one of many LiveTvActivity tasks from a single Runnable class, with the action code fixed
 * at construction. Codes 0 and 1 work directly on the overlay list and the player view. Codes 2 to
 * 27 are one-line forwards. Code 28 and every other code clear a scrolling flag and a stored reset
 * runnable. Code 1 and the final two branches first check isFinishing and isDestroyed, so they do
 * nothing once the activity is closing. Negative codes also fall into the last branch.
 */
package com.dorrorio.app

import android.util.Log

/**
 * action selects the task, and activity is the activity it acts on. Codes 2 to 27 forward to
 * static helpers on LiveTvActivity. Any code above 28 takes the EPG reset.
 */
class IndexedActivityRunnable(val action: Int, val activity: LiveTvActivity) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                try {
                    // Scroll to top and focus first channel
                    activity.channelsOverlayRecyclerView?.scrollToPosition(0)
                    // getChildAt(0) returns the first attached child view, which need not be
                    // adapter position 0 until the scroll has been laid out. A null child skips
                    // requestFocus. Any exception is logged, not rethrown.
                    activity.channelsOverlayRecyclerView?.getChildAt(0)?.requestFocus()
                } catch (e: Exception) {
                    Log.e("LiveTvActivity", "Overlay: Error focusing channel after category click: ${e.message}")
                }
            }
            1 -> {
                // Reattach the player if the view has none
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // The player is assigned only when the view has none and the activity holds
                    // one. An existing binding is never replaced, and a null player is never set.
                    if (activity.playerView?.player == null && activity.player != null) {
                        activity.playerView?.player = activity.player
                    }
                }
            }
            2 -> {
                LiveTvActivity.seekBackward(activity)
            }
            3 -> {
                LiveTvActivity.showPlayPauseIcon(activity)
            }
            4 -> {
                LiveTvActivity.seekForward(activity)
            }
            5 -> {
                LiveTvActivity.resetControlHideTimer(activity)
            }
            6 -> {
                LiveTvActivity.handlePlayerErrorAction(activity)
            }
            7 -> {
                LiveTvActivity.bridgeResume(activity)
            }
            8 -> {
                LiveTvActivity.toggleResizeMode(activity)
            }
            9 -> {
                LiveTvActivity.skipPrevPress(activity)
            }
            10 -> {
                LiveTvActivity.playPreviousChannelDeferred(activity)
            }
            11 -> {
                LiveTvActivity.loadShownChannelsEpg(activity)
            }
            12 -> {
                LiveTvActivity.bridgePlayerError(activity)
            }
            13 -> {
                LiveTvActivity.bridgeSafeRecoverFocus(activity)
            }
            14 -> {
                LiveTvActivity.restoreFocus(activity)
            }
            15 -> {
                LiveTvActivity.showSettingsOverlay(activity)
            }
            16 -> {
                LiveTvActivity.skipNextPress(activity)
            }
            17 -> {
                LiveTvActivity.playNextChannelDeferred(activity)
            }
            18 -> {
                LiveTvActivity.showMoreOverlay(activity)
            }
            19 -> {
                LiveTvActivity.updateRecordingUi(activity)
            }
            20 -> {
                LiveTvActivity.updateChipButtons(activity)
            }
            21 -> {
                LiveTvActivity.bridgeOpenSearch(activity)
            }
            22 -> {
                LiveTvActivity.fastForwardOrGoLive(activity)
            }
            23 -> {
                LiveTvActivity.checkNetwork(activity)
            }
            24 -> {
                LiveTvActivity.onPlayerRecovery(activity)
            }
            25 -> {
                LiveTvActivity.reloadChannels(activity)
            }
            26 -> {
                LiveTvActivity.recoverFocusAfterOverlay(activity)
            }
            27 -> {
                LiveTvActivity.invokeShowControlsOverlay(activity)
            }
            28 -> {
                // When the activity is finishing or destroyed, the branch returns early, leaving
                // isChannelScrolling and the pending field unchanged.
                if (activity.isFinishing || activity.isDestroyed) return
                // Marks channel scrolling as finished and drops the stored pending reset
                // reference, so the field reads null after this task.
                activity.isChannelScrolling.set(false)
                activity.pendingChannelColumnResetRunnable = null
            }
            else -> {
                // Reached for 29, any higher code, and any negative code. For example, action 29
                // or -1 resets the EPG flag. It skips all work on a closing activity, just like
                // the channel branch.
                if (activity.isFinishing || activity.isDestroyed) return
                activity.isEpgScrolling.set(false)
                activity.pendingEpgGridResetRunnable = null
            }
        }
    }
}
