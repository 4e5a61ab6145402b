/*
 * Draws a slowly drifting, twinkling field of small circles. Stars are created once on the first
 * size change. Each onDraw then moves every star, wraps it at the bottom and right edges, draws it
 * with a sine-varied alpha and schedules the next frame 33 ms later. The mutable star list and
 * frameCount carry the state from frame to frame, and detaching the view stops the loop.
 */
package com.dorrorio.app

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin
import kotlin.random.Random

class StarfieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * x and y change in place every frame; all other values are fixed when the star is created.
     */
    private data class Star(
        var x: Float,
        var y: Float,
        val radius: Float,
        val alpha: Int,           // base alpha 40-219
        val speed: Float,         // fall speed in px/frame
        val color: Int,
        val twinkleSpeed: Float,  // alpha oscillation speed
        val twinklePhase: Float   // random phase offset
    )

    private val stars = mutableListOf<Star>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var running = true
    /**
     * Drives the twinkle sine, so each star's brightness cycle continues across frames.
     */
    private var frameCount = 0L

    // Star color palette — cool whites and blues
    private val palette = intArrayOf(
        Color.parseColor("#00A5CF"),
        Color.parseColor("#0088AA"),
        Color.parseColor("#00C8E8"),
        Color.parseColor("#4488AA"),
        Color.parseColor("#FFFFFF"),
        Color.parseColor("#66BBDD"),
        Color.parseColor("#0066AA")
    )

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Stars are generated only while the list is empty, so later resizes keep the existing
        // positions; stars beyond the new bounds wrap once they pass the edges.
        if (stars.isEmpty()) {
            stars.clear()
            val count = 50 + Random.nextInt(20) // 50-69 stars
            repeat(count) {
                stars.add(Star(
                    x = Random.nextFloat() * w,
                    y = Random.nextFloat() * h,
                    radius = 0.5f + Random.nextFloat() * 2.5f,
                    alpha = 40 + Random.nextInt(180),
                    speed = 0.1f + Random.nextFloat() * 0.4f,
                    color = palette[Random.nextInt(palette.size)],
                    twinkleSpeed = 0.02f + Random.nextFloat() * 0.05f,
                    twinklePhase = Random.nextFloat() * 2f * Math.PI.toFloat()
                ))
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!running) return
        frameCount++

        val w = width.toFloat()
        val h = height.toFloat()

        for (star in stars) {
            // Move star downward + slight wind drift
            star.y += star.speed
            // Horizontal drift is 20% of the fall speed; for example, a speed of 0.4 moves a star
            // 0.08 px right per frame.
            star.x += star.speed * 0.2f

            // Recycle star at top when it falls off bottom
            if (star.y > h + 5f) {
                star.y = -5f
                // A wrapped star gets a new random x so the same columns do not repeat.
                star.x = Random.nextFloat() * w
            }
            // Recycle at right edge
            if (star.x > w + 5f) {
                star.x = -5f
            }

            // Twinkle: oscillate alpha
            val twinkle = (0.5f + 0.5f * sin(frameCount * star.twinkleSpeed + star.twinklePhase))
            val currentAlpha = (star.alpha * twinkle).toInt().coerceIn(0, 255)

            paint.color = star.color
            paint.alpha = currentAlpha
            canvas.drawCircle(star.x, star.y, star.radius, paint)

            // Larger stars get a subtle glow (extra transparent halo)
            if (star.radius > 1.5f) {
                // Stars with a radius above 1.5 get a second circle 2.5 times wider at 30% of the
                // current alpha; for example, an alpha of 100 gives a halo alpha of 30.
                paint.alpha = (currentAlpha * 0.3f).toInt().coerceIn(0, 255)
                canvas.drawCircle(star.x, star.y, star.radius * 2.5f, paint)
            }
        }

        // Posting the next invalidate from inside onDraw keeps the animation going; once running
        // is false, onDraw returns before reaching this line and no further frames are scheduled.
        postInvalidateDelayed(33) // ~30 FPS for gentle movement
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        running = false
    }
}
