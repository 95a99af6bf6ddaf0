package com.alsabex.selfcare.ui.portin.overlay

import android.graphics.Bitmap
import android.graphics.Canvas

/**
 * Draws a list of overlay items onto a mutable copy of a bitmap.
 */

class OverlayComposer(bitmap: Bitmap, private val mFormEntryModelList: List<OverlayItem>) {

    /**
     * Drawing goes onto a mutable copy, so the caller's bitmap is never changed. A null config
     * falls back to ARGB_8888.
     */
    private val target: Bitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)

    fun compose(): Bitmap {
        val canvas = Canvas(target)

        // Items are drawn in list order, so later items paint over earlier ones.
        mFormEntryModelList.forEach {
            it.draw(canvas)
        }

        // Calling compose again draws onto the same target a second time.
        return target
    }
}
