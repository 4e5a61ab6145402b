package com.dorrorio.app

import android.util.Log

/**
 * ambientDesktopIconResource selects the action, and ambientDesktopIconResource2 is the activity
 * it acts on. Codes 2 to 27 forward to static helpers on LiveTvActivity. Any code above 28 takes
 * the EPG reset.
 */
class IndexedActivityRunnable(val ambientDesktopIconResource: Int, val ambientDesktopIconResource2: LiveTvActivity) : Runnable {

    override fun run() {
        when (ambientDesktopIconResource) {
            0 -> {
                val act = ambientDesktopIconResource2
                try {
                    // Scroll to top and focus first channel
                    act.channelsOverlayRecyclerView?.scrollToPosition(0)
                    // getChildAt returns the first attached child from the current layout. The
                    // scroll may not have been laid out yet, so focus can land on another row or
                    // none. Errors are only logged.
                    act.channelsOverlayRecyclerView?.getChildAt(0)?.requestFocus()
                } catch (e: Exception) {
                    Log.e("LiveTvActivity", "Overlay: Error focusing channel after category click: ${e.message}")
                }
            }
            1 -> {
                // Reattach the player if the view has none
                val localActivity = ambientDesktopIconResource2
                if (!localActivity.isFinishing && !localActivity.isDestroyed) {
                    // Rebinds only when the view has lost its player and the activity still holds
                    // one. An existing binding is left unchanged.
                    if (localActivity.playerView?.player == null && localActivity.player != null) {
                        localActivity.playerView?.player = localActivity.player
                    }
                }
            }
            2 -> {
                LiveTvActivity.seekBackward(ambientDesktopIconResource2)
            }
            3 -> {
                LiveTvActivity.showPlayPauseIcon(ambientDesktopIconResource2)
            }
            4 -> {
                LiveTvActivity.seekForward(ambientDesktopIconResource2)
            }
            5 -> {
                LiveTvActivity.resetControlHideTimer(ambientDesktopIconResource2)
            }
            6 -> {
                LiveTvActivity.handlePlayerErrorAction(ambientDesktopIconResource2)
            }
            7 -> {
                LiveTvActivity.bridgeResume(ambientDesktopIconResource2)
            }
            8 -> {
                LiveTvActivity.toggleResizeMode(ambientDesktopIconResource2)
            }
            9 -> {
                LiveTvActivity.skipPrevPress(ambientDesktopIconResource2)
            }
            10 -> {
                LiveTvActivity.playPreviousChannelDeferred(ambientDesktopIconResource2)
            }
            11 -> {
                LiveTvActivity.scheduleAltEpgLoad(ambientDesktopIconResource2)
            }
            12 -> {
                LiveTvActivity.bridgePlayerError(ambientDesktopIconResource2)
            }
            13 -> {
                LiveTvActivity.bridgeSafeRecoverFocus(ambientDesktopIconResource2)
            }
            14 -> {
                LiveTvActivity.restoreFocus(ambientDesktopIconResource2)
            }
            15 -> {
                LiveTvActivity.showSettingsOverlay(ambientDesktopIconResource2)
            }
            16 -> {
                LiveTvActivity.skipNextPress(ambientDesktopIconResource2)
            }
            17 -> {
                LiveTvActivity.playNextChannelDeferred(ambientDesktopIconResource2)
            }
            18 -> {
                LiveTvActivity.showMoreOverlay(ambientDesktopIconResource2)
            }
            19 -> {
                LiveTvActivity.updateRecordingUi(ambientDesktopIconResource2)
            }
            20 -> {
                LiveTvActivity.updateChipButtons(ambientDesktopIconResource2)
            }
            21 -> {
                LiveTvActivity.bridgeOpenSearch(ambientDesktopIconResource2)
            }
            22 -> {
                LiveTvActivity.fastForward2(ambientDesktopIconResource2)
            }
            23 -> {
                LiveTvActivity.checkNetwork(ambientDesktopIconResource2)
            }
            24 -> {
                LiveTvActivity.onPlayerRecovery(ambientDesktopIconResource2)
            }
            25 -> {
                LiveTvActivity.scheduleAltChannelsLoad(ambientDesktopIconResource2)
            }
            26 -> {
                LiveTvActivity.safeRecoverFocus2(ambientDesktopIconResource2)
            }
            27 -> {
                LiveTvActivity.invokeShowControlsOverlay(ambientDesktopIconResource2)
            }
            28 -> {
                // Clears the scrolling flag and the pending-runnable reference together, so a new
                // reset can be scheduled. On a finishing or destroyed activity both stay as they
                // were.
                if (ambientDesktopIconResource2.isFinishing || ambientDesktopIconResource2.isDestroyed) return
                ambientDesktopIconResource2.isChannelScrolling.set(false)
                ambientDesktopIconResource2.pendingChannelColumnResetRunnable = null
            }
            else -> {
                // Same reset for the EPG grid, reached by every code above 28.
                if (ambientDesktopIconResource2.isFinishing || ambientDesktopIconResource2.isDestroyed) return
                ambientDesktopIconResource2.isEpgScrolling.set(false)
                ambientDesktopIconResource2.pendingEpgGridResetRunnable = null
            }
        }
    }
}
