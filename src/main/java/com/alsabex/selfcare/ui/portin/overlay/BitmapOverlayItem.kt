package com.alsabex.selfcare.ui.portin.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * A class that represents an overlay image that can be drawn onto a bitmap.
 */

class BitmapOverlayItem(label: String, relY: Double, private val mImageBitmap: Bitmap) : OverlayItem(label, 0.1015524194, relY) {
    /**
     * Anti-aliasing and filtering are off, so the bitmap is drawn without smoothing.
     */
    private val paint: Paint = Paint()

    init {
        paint.isAntiAlias = false
        paint.isFilterBitmap = false
    }

    override fun draw(canvas: Canvas) {
        // The x position is fixed for every image; only relY varies. On a 1000-pixel-wide canvas
        // the left edge lands at about 101.55 pixels.
        canvas.drawBitmap(mImageBitmap, (canvas.width * relX).toFloat(), (canvas.height * relY).toFloat(), paint)
    }
}
