/*
 * Waits for the player's surface to be created, then attaches it to VlcPlayerManager and resumes
 * playback. It skips this if the activity is finishing or destroyed.
 */
package com.dorrorio.app

import android.view.SurfaceHolder

import com.dorrorio.app.player.VlcPlayerManager

internal class PlayerOnCreateSurfaceCallback(private val holder: SurfaceHolder, private val activity: PlayerActivity) : SurfaceHolder.Callback {
    override fun surfaceCreated(holderParam: SurfaceHolder) {
        // Unregistering first means this callback runs the attach-and-resume step at most once.
        holder.removeCallback(this)
        if (!activity.isActivityDestroyed && !activity.isFinishing) {
            VlcPlayerManager.attachSurface(activity.vlcSurfaceView)
            VlcPlayerManager.resume()
        }
    }
    
    override fun surfaceChanged(holderParam: SurfaceHolder, format: Int, width: Int, height: Int) {}
    override fun surfaceDestroyed(holderParam: SurfaceHolder) {}
}
