/*
 * Shows the launch logo by fading it from transparent to opaque over 600 ms, then moves to the
 * splash screen after 1500 ms. onCreate schedules the switch on a main-thread handler, and
 * navigateToSplash starts SplashActivity with a fade transition and finishes this activity.
 */
package com.dorrorio.app

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dorrorio.app.databinding.ActivityLogoBinding
import com.dorrorio.app.util.createMainThreadHandler

/**
 * Launcher screen: fades the logo in, then opens SplashActivity.
 */
class LogoActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "LogoActivity"
        private const val LOGO_DURATION_MS = 1500L

        /** Opens the splash screen and closes this one (posted as DispatchRunnable case 4). */
        fun navigateToSplash(activity: LogoActivity) {
            // The delayed post can fire after the activity is finishing or destroyed; returning
            // here avoids starting the splash screen from a dead activity.
            if (activity.isFinishing || activity.isDestroyed) return
            Log.d(TAG, "Logo done — opening splash")
            activity.startActivity(Intent(activity, SplashActivity::class.java))
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            // Finishing removes the logo screen from the back stack, so Back from the splash
            // screen does not return here.
            activity.finish()
        }
    }

    private lateinit var binding: ActivityLogoBinding
    private val handler = createMainThreadHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLogoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.logoImage.alpha = 0f
        binding.logoImage.animate().alpha(1f).setDuration(600L).start()
        // The delay counts from onCreate, so the 600 ms fade ends 900 ms before the switch.
        handler.postDelayed(DispatchRunnable(this, 4), LOGO_DURATION_MS)
    }
}
