/*
 * Runnable whose target depends on id: id 0 forwards first and second to
 * MoviesActivity.onHeroBannerPageSelected, and any other id runs a full PlaylistManager download.
 * That download fetches the live, vod, epg and series sections in fixed order, with status notices
 * around each, then records completion and posts the follow-up to the main handler. Any exception
 * skips the remaining sections, marks the download failed and posts an error runnable, and the
 * syncing flag is cleared in every outcome.
 */
package com.dorrorio.app

import android.util.Log

class PlaylistDownloadRunnable2(
    private val first: Int,
    private val second: Int,
    private val id: Int,
    private val target: Any
) : Runnable {
    override fun run() {
        when (id) {
            0 -> { MoviesActivity.onHeroBannerPageSelected(target as MoviesActivity, first, second) }
            else -> {
                val manager = target as PlaylistManager
                try {
                    manager.notifyStatus(0, "live_tv")
                    manager.downloadPlaylist(first, second, "live")
                    manager.notifyStatus(100, "live_tv")
                    // The four progress slots follow the section order, and each finished section
                    // raises its slot to 100; after vod, for example, the call reports 100, 100,
                    // 0, 0.
                    manager.reportProgress(first, "downloading", 100, 0, 0, 0)
                    manager.notifyStatus(0, "vod")
                    manager.downloadPlaylist(first, second, "vod")
                    manager.notifyStatus(100, "vod")
                    manager.reportProgress(first, "downloading", 100, 100, 0, 0)
                    manager.notifyStatus(0, "epg")
                    manager.downloadPlaylist(first, second, "epg")
                    manager.notifyStatus(100, "epg")
                    manager.reportProgress(first, "downloading", 100, 100, 100, 0)
                    manager.notifyStatus(0, "series")
                    manager.downloadPlaylist(first, second, "series")
                    manager.notifyStatus(100, "series")
                    manager.reportProgress(first, "completed", 100, 100, 100, 100)
                    manager.playlistPrefs.edit().putString("download_status", "completed").apply()
                    manager.markCompleted(first)
                    Log.i("PlaylistManager", "✅ Playlist download COMPLETE")
                    manager.mainHandler.post(PlaylistManagerRunnable(manager, 2))
                } catch (e: Exception) {
                    Log.e("PlaylistManager", "❌ Playlist download FAILED: ${e.message}", e)
                    manager.playlistPrefs.edit().putString("download_status", "failed").apply()
                    manager.reportProgress(first, "failed", 0, 0, 0, 0)
                    manager.mainHandler.post(MultiTaskRunnable(8, manager, e))
                } finally {
                    manager.syncing.set(false)
                }
            }
        }
    }
}
