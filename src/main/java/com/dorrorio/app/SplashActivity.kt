/*
 * Runs a timed intro before the first real screen: onCreate makes every element invisible and
 * queues SplashRunnable steps 1–7 on a main-thread handler at fixed delays, and the companion's
 * static helpers animate the views through the activity's binding. The loading bar's end posts
 * step 0, and the end of that line fade calls navigateNext, which picks Home or Login from the
 * saved credentials and finishes the splash. The timing is fixed and does not wait on any loading
 * work.
 */
package com.dorrorio.app

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dorrorio.app.databinding.ActivitySplashBinding
import com.dorrorio.app.util.createMainThreadHandler

/**
 * Splash screen: starfield, glow, logo, studio text, line, tagline, loading bar and copyright
 * appear one after another (SplashRunnable steps 1–7); when the loading bar is full the line
 * fades (step 0) and the app opens Home if "DorroRioPrefs" hold credentials, Login otherwise.
 */
class SplashActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SplashActivity"
        private const val FADE_MS = 500L
        private const val LOADING_BAR_MS = 1200L

        /** Delay of SplashRunnable steps 1..7 after onCreate. */
        private val STEP_DELAYS_MS = longArrayOf(200L, 500L, 900L, 1200L, 1500L, 1800L, 2000L)

        private fun fadeIn(view: View) {
            view.animate().alpha(1f).setDuration(FADE_MS).start()
        }

        /** Last step: the line fades out, then the next screen opens. */
        @JvmStatic
        fun startHorizontalLineFade(activity: SplashActivity) {
            // Half of FADE_MS, 250 ms; navigateNext runs only after this fade has ended.
            activity.binding.horizontalLine.animate().alpha(0f).setDuration(FADE_MS / 2)
                .withEndAction { activity.navigateNext() }.start()
        }

        @JvmStatic
        fun fadeInGlow(activity: SplashActivity) = fadeIn(activity.binding.glowEffect)

        @JvmStatic
        fun fadeInLogo(activity: SplashActivity) {
            val logo = activity.binding.logoImage
            // Starts at 80 % size, so the logo grows to full size while it fades in.
            logo.scaleX = 0.8f
            logo.scaleY = 0.8f
            logo.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(FADE_MS).start()
        }

        @JvmStatic
        fun fadeInStudioText(activity: SplashActivity) = fadeIn(activity.binding.designRiverStudiosText)

        @JvmStatic
        fun showHorizontalLine(activity: SplashActivity) {
            // Grows from the scaleX of 0 set in onCreate, while also fading in.
            activity.binding.horizontalLine.animate().alpha(1f).scaleX(1f).setDuration(FADE_MS).start()
        }

        @JvmStatic
        fun fadeInTagline(activity: SplashActivity) = fadeIn(activity.binding.taglineText)

        /** Fills the loading bar; when full, posts the last step. */
        @JvmStatic
        fun animateLoadingBar(activity: SplashActivity) {
            val bar = activity.binding.loadingBar
            bar.alpha = 1f
            // Animates progress from 0 to the bar's max over LOADING_BAR_MS (1200 ms).
            ObjectAnimator.ofInt(bar, "progress", 0, bar.max).apply {
                duration = LOADING_BAR_MS
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The final step is posted to the handler rather than run inside the
                        // animator callback.
                        activity.handler.post(SplashRunnable(activity, 0))
                    }
                })
                start()
            }
        }

        @JvmStatic
        fun fadeInCopyright(activity: SplashActivity) = fadeIn(activity.binding.copyrightText)
    }

    private lateinit var binding: ActivitySplashBinding
    private val handler = createMainThreadHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        with(binding) {
            // Every element starts invisible, so each step only needs to fade its view in.
            listOf(glowEffect, logoImage, designRiverStudiosText, horizontalLine, taglineText,
                loadingBar, copyrightText).forEach { it.alpha = 0f }
            horizontalLine.scaleX = 0f
            loadingBar.progress = 0
        }
        // All seven steps are queued at once, each measured from onCreate rather than from the
        // step before it.
        STEP_DELAYS_MS.forEachIndexed { i, delay ->
            handler.postDelayed(SplashRunnable(this, i + 1), delay)
        }
    }

    /** Home when a login is saved (Xtream server and user, M3U URL or file, or VOD API), else Login. */
    private fun navigateNext() {
        // The fade's end action can arrive after the activity has started finishing or been
        // destroyed; it then does nothing.
        if (isFinishing || isDestroyed) return
        val prefs = getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
        // A missing, empty or blank value counts as absent.
        fun has(key: String) = !prefs.getString(key, "").isNullOrBlank()
        // Xtream needs both server_url and username; any one of the other keys is enough on its
        // own.
        val loggedIn = (has("server_url") && has("username")) ||
            has("m3u_url") || has("m3u_file_content") || has("vod_api_url")
        Log.d(TAG, "Splash done — ${if (loggedIn) "home" else "login"}")
        val next = if (loggedIn) HomeActivity::class.java else LoginActivity::class.java
        startActivity(Intent(this, next))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Finishing takes the splash off the back stack, so Back from Home or Login does not
        // return to it.
        finish()
    }
}
