/*
 * Draws a falling-glyph animation: onSizeChanged splits the width into 14-pixel columns and gives
 * each column a random starting row. onDraw then paints one random glyph per column, moves each
 * row down by one and schedules the next frame after 50 ms, so nothing is drawn until a size with
 * at least one column has arrived.
 */
package com.dorrorio.app

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.random.Random

class MatrixRainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint().apply {
        color = Color.parseColor("#00FF41")
        textSize = 14f
        isAntiAlias = false
    }

    private val cellSize = 14f
    private var columnCount = 0
    private var drops: IntArray? = null
    private val glyphs = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@#\$%^&*()".toCharArray()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val drops = drops ?: return
        if (columnCount <= 0) return
        canvas.drawColor(Color.parseColor("#05000000"))
        for (i in 0 until columnCount.coerceAtMost(drops.size)) {
            val glyph = glyphs[Random.nextInt(glyphs.size)]
            val x = i * cellSize
            val y = drops[i] * cellSize
            canvas.drawText(glyph.toString(), x, y, paint)
            // Once below the bottom edge, a column restarts with a 2.5% chance per frame, so
            // columns restart at staggered times; the increment that follows puts it on row 1.
            if (y > height && Random.nextFloat() > 0.975f) drops[i] = 0
            drops[i]++
        }
        postInvalidateDelayed(50)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        columnCount = (w / cellSize).toInt()
        if (columnCount <= 0) return
        drops = IntArray(columnCount)
        for (i in 0 until columnCount) {
            // For example, h = 700 gives 50 rows, so each column starts on a row from 0 to 49.
            drops!![i] = (Random.nextFloat() * (h / cellSize)).toInt()
        }
    }
}
