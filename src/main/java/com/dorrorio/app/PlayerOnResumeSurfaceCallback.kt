/*
 * One-shot surface listener used on resume. When the surface is created it unregisters itself. If
 * the activity is still alive, it then attaches the VLC surface and resumes playback.
 */
package com.dorrorio.app

import android.util.Log
import android.view.SurfaceHolder

import com.dorrorio.app.player.VlcPlayerManager

internal class PlayerOnResumeSurfaceCallback(private val holder: SurfaceHolder, private val activity: PlayerActivity) : SurfaceHolder.Callback {
    override fun surfaceCreated(holderParam: SurfaceHolder) {
        holder.removeCallback(this)
        // Skipping when finishing or destroyed keeps VLC from being bound to the surface of an
        // activity that is going away.
        if (!activity.isActivityDestroyed && !activity.isFinishing) {
            Log.d("PlayerActivity", "onResume surfaceCreated — attaching VLC and resuming")
            VlcPlayerManager.attachSurface(activity.vlcSurfaceView)
            VlcPlayerManager.resume()
        }
    }
    override fun surfaceChanged(holderParam: SurfaceHolder, format: Int, width: Int, height: Int) {}
    override fun surfaceDestroyed(holderParam: SurfaceHolder) {}
}
