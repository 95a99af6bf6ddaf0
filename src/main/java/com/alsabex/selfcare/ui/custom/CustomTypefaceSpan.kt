/*
 * Span that sets one typeface on the paint both when text is measured and when it is drawn, so
 * layout and rendering use the same font.
 */
package com.alsabex.selfcare.ui.custom

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    override fun updateMeasureState(paint: TextPaint?) {
        (paint as Paint).setTypeface(typeface)
    }

    override fun updateDrawState(paint: TextPaint?) {
        (paint as Paint).setTypeface(typeface)
    }
}
