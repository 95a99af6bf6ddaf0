package com.alsabex.selfcare.ui.portin.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * A class that represents an overlay string that can be drawn onto a bitmap.
 */

class TextOverlayItem(label: String, relX: Double, relY: Double, private val value: String) : OverlayItem(label, relX, relY) {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = Color.rgb(61, 61, 61)
        // The size is in pixels and does not scale with the canvas.
        paint.textSize = 32f
    }

    override fun draw(canvas: Canvas) {
        // relY gives the text baseline, so on a canvas 1000 pixels tall with relY 0.5 the glyphs
        // sit above y = 500.
        canvas.drawText(value, (canvas.width * relX).toFloat(), (canvas.height * relY).toFloat(), paint)
    }
}
