package com.alsabex.selfcare.ui.portin.overlay

import android.graphics.Canvas

/**
 * A class that represents an overlay that can be drawn onto a bitmap.
 * Positions are relative to the canvas size.
 */

abstract class OverlayItem(private val label: String, internal val relX: Double, internal val relY: Double) {

    /**
     * Implementations convert relX and relY to pixels by multiplying them by the canvas width and
     * height.
     */
    abstract fun draw(canvas: Canvas)

}
