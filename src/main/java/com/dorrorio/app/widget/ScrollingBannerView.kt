/*
 * Draws a banner that scrolls fixed text right to left across a semi-transparent black strip. A
 * runnable on the main-thread handler advances the offset about every 33 ms and invalidates the
 * view, and onDraw paints from that offset. Attaching or becoming visible starts the loop;
 * detaching or hiding removes it. An activated lifetime license hides the view and disables the
 * loop.
 */
package com.dorrorio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

import com.dorrorio.app.DorroRioLicenseManager

class ScrollingBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val bannerText = "For more great apps like this please visit us at https://apps.example, please consider getting the full version for only $5, this is the free version remove this banner"
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.RED
        textSize = 32f
        isFakeBoldText = true
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xCC000000.toInt()
    }

    private var scrollOffset = 0f
    private var scrollEnabled = true
    private val scrollStep = 3f

    private val handler = Handler(Looper.getMainLooper())
    private val frameDelayMs = 33L

    // Moves the text one step left and starts over once it has fully left the view
    private val scrollRunnable = object : Runnable {
        override fun run() {
            // Ends the loop without reposting, so only onAttachedToWindow or onVisibilityChanged
            // can restart it.
            if (!scrollEnabled || !isAttachedToWindow) return
            scrollOffset += scrollStep
            // Resets once the text's right end has passed the left edge: with width 1080 and
            // textWidth 2000, this takes 1027 steps of 3, about 34 seconds.
            if (scrollOffset > textWidth + width) {
                scrollOffset = 0f
            }
            invalidate()
            handler.postDelayed(this, frameDelayMs)
        }
    }

    /**
     * Initializers run in declaration order, so textPaint is already set up when it is measured
     * here.
     */
    private val textWidth: Float = run {
        val bounds = android.graphics.Rect()
        textPaint.getTextBounds(bannerText, 0, bannerText.length, bounds)
        bounds.width().toFloat()
    }

    init {
        val licenseManager = DorroRioLicenseManager.getInstance(context)
        // Turning the loop off here makes onDraw return early, and no callback gets posted later.
        if (licenseManager.isLifetimeActivated) {
            visibility = GONE
            scrollEnabled = false
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (scrollEnabled && visibility == VISIBLE) {
            handler.postDelayed(scrollRunnable, frameDelayMs)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacks(scrollRunnable)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!scrollEnabled) return

        val w = width.toFloat()
        val h = height.toFloat()

        canvas.drawRect(0f, 0f, w, h, backgroundPaint)

        // At offset 0 the text starts just past the right edge.
        val x = w - scrollOffset
        // Puts the baseline about a third of the text size below the middle to centre the glyphs
        // vertically: h=60 gives 40.67.
        val y = h / 2f + textPaint.textSize / 3f

        canvas.drawText(bannerText, x, y, textPaint)
    }

    override fun onVisibilityChanged(changedView: android.view.View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE && scrollEnabled) {
            // Removing first keeps repeated visibility events from starting a second loop that
            // would double the speed.
            handler.removeCallbacks(scrollRunnable)
            handler.postDelayed(scrollRunnable, frameDelayMs)
        } else {
            handler.removeCallbacks(scrollRunnable)
        }
    }
}
