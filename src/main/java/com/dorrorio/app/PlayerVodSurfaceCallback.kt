/*
 * Starts VOD playback once the player's surface is created. It unregisters itself, then, if the
 * activity is alive, attaches the surface and plays mediaUrl.
 */
package com.dorrorio.app

import android.util.Log
import android.view.SurfaceHolder

import com.dorrorio.app.player.VlcPlayerManager

internal class PlayerVodSurfaceCallback(private val holder: SurfaceHolder, private val activity: PlayerActivity, private val mediaUrl: String) : SurfaceHolder.Callback {
    override fun surfaceCreated(holderParam: SurfaceHolder) {
        holder.removeCallback(this)
        if (!activity.isActivityDestroyed && !activity.isFinishing) {
            VlcPlayerManager.attachSurface(activity.vlcSurfaceView)
            // Unlike the resume callbacks, this starts a new play call. It passes
            // activity.resumePosition as read when the surface appears, not when this callback was
            // built.
            VlcPlayerManager.play(activity, mediaUrl, activity.resumePosition)
            Log.i("PlayerActivity", "▶ VLC VOD playback started (surfaceCreated callback): $mediaUrl")
        }
    }
    
    override fun surfaceChanged(holderParam: SurfaceHolder, format: Int, width: Int, height: Int) {}
    override fun surfaceDestroyed(holderParam: SurfaceHolder) {}
}
