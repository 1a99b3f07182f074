/*
 * Keeps a window of at most MAX_SAMPLES values. Each addData appends a value, drops the oldest
 * once past the cap and asks for a redraw, so the bars shift left as samples arrive.
 */
package com.cytedex.fmod.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.LinkedList

/** Draws the latest samples given to addData as vertical bars around the middle line. */
class WaveView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val samples = LinkedList<Int>()
    private val paint = Paint().apply {
        color = Color.parseColor("#E84D97")
        strokeWidth = 2f
    }

    fun addData(sample: Int) {
        samples.add(sample)
        if (samples.size > MAX_SAMPLES) samples.removeFirst()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val middle = height / 2f
        // Slots are sized for a full window, so a partly filled window draws only at the left.
        val step = width.toFloat() / MAX_SAMPLES
        samples.forEachIndexed { i, sample ->
            val half = Math.max(1f, Math.abs(sample) / 32768f * middle)
            canvas.drawLine(i * step, middle - half, i * step, middle + half, paint)
        }
    }

    companion object {
        private const val MAX_SAMPLES = 200
    }
}
