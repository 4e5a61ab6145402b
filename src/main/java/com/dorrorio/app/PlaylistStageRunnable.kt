/*
 * Delivers playlist-loading progress to its consumer by action code: 0 updates one
 * PlaylistDownloadActivity stage bar and the status line, 1 passes a channel list to
 * LiveTvActivity, and any other code calls PlaylistManager's onSyncResult with the stage text and
 * percent.
 */
package com.dorrorio.app

import androidx.appcompat.app.AppCompatActivity

class PlaylistStageRunnable private constructor(
    private val action: Int,
    private val percent: Int,
    private val stage: Any,
    private val owner: Any
) : Runnable {

    /**
     * Always uses code 2, so it reaches the onSyncResult branch.
     */
    constructor(owner: PlaylistManager, stage: String, percent: Int) :
        this(action = 2, percent = percent, stage = stage, owner = owner)

    /**
     * The caller picks the code and must pass the stage and owner types that the chosen branch
     * casts to.
     */
    constructor(stage: Any, owner: AppCompatActivity, percent: Int, action: Int) :
        this(action, percent, stage, owner)

    override fun run() {
        if (action == 0) {
            val stage = stage as String
            val activity = owner as PlaylistDownloadActivity
            // Each known stage sets its own bar and percent text and yields the status line; an
            // unknown stage returns before the status changes.
            val status = when (stage) {
                "epg" -> {
                    activity.progressEpg.progress = percent
                    activity.epgPercent.text = "$percent%"
                    "Downloading EPG guide data..."
                }
                "live_tv" -> {
                    activity.progressLiveTv.progress = percent
                    activity.liveTvPercent.text = "$percent%"
                    "Downloading Live TV channels..."
                }
                "vod" -> {
                    activity.progressVod.progress = percent
                    activity.vodPercent.text = "$percent%"
                    "Downloading VOD movies..."
                }
                "series" -> {
                    activity.progressSeries.progress = percent
                    activity.seriesPercent.text = "$percent%"
                    "Downloading TV series..."
                }
                else -> return
            }
            activity.downloadStatus.text = status
        } else if (action == 1) {
            @Suppress("UNCHECKED_CAST")
            LiveTvActivity.onChannelListReady(stage as List<Nothing>, owner as LiveTvActivity, percent)
        } else {
            val stage = stage as String
            val onSyncResult = (owner as PlaylistManager).onSyncResult
            // A missing callback drops the result.
            if (onSyncResult != null) {
                onSyncResult(stage, percent)
            }
        }
    }
}
