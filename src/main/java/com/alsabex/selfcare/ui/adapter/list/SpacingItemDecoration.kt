package com.alsabex.selfcare.ui.adapter.list

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * @param dotsYOffsetDp - How many DPs below the top of the recycler-view to lay out the dots.
 * @param strokeWidthDp - Stroke width of the dots.
 * @param dotsOffsetFromCenterDp - Length of each dot.
 * @param dotsGapDp - Gap between two neighbouring dots.
 * @param drawForSingle - Whether to display this "dot-page" indicator when there's only one item in the adapter.
 */
class SpacingItemDecoration(dotsYOffsetDp: Float = 24f,
                            strokeWidthDp: Float = 2f,
                            dotsOffsetFromCenterDp: Float = 32f,
                            dotsGapDp: Float = 4f,
                            private val drawForSingle: Boolean = true) : RecyclerView.ItemDecoration() {

    private val activeColor = 0xFFFFFFFF.toInt()
    /**
     * This fits in an Int literal. The opaque white above is a Long literal, which is why it needs
     * toInt().
     */
    private val inactiveColor = 0x66FFFFFF

    private val dotY = density * dotsYOffsetDp
    private val strokeWidth = density * strokeWidthDp
    private val dotSize = density * dotsOffsetFromCenterDp
    private val dotGap = density * dotsGapDp
    private val interpolator = AccelerateDecelerateInterpolator()

    private val paint = Paint()

    init {
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        val adapter = parent.adapter
        val childCount = adapter.itemCount

        // bail early if we should not be drawing
        if (!drawForSingle && childCount < 2)
            return

        // With the default dp values, density 1 and 3 items: 3×32 + 2×4 = 104 px. The start is
        // then centred by halving the leftover width.
        val totalLength = childCount * dotSize + Math.max(0, childCount - 1) * dotGap
        val indicatorStartX = (parent.width - totalLength) / 2F

        // draw inactive dots first
        paint.color = inactiveColor
        var curX = indicatorStartX
        for (i in 0..childCount - 1) {
            c.drawLine(curX, dotY, curX + dotSize, dotY, paint)
            curX += dotSize + dotGap
        }

        // draw the active dot
        val lm = parent.layoutManager as LinearLayoutManager
        val activePosition = lm.findFirstVisibleItemPosition()
        // At -1 only the inactive dots stay drawn.
        if (activePosition == -1)
            return

        val activeChild = lm.findViewByPosition(activePosition)
        val left = activeChild.left
        val width = activeChild.width

        // ratio of the way to the next position, 0 means that current is active, 0.5 means it's half way to the next etc
        val positionDelta = left * -1 / width.toFloat()
        val interpolatedPosition = interpolator.getInterpolation(positionDelta)

        paint.color = activeColor
        val step = dotSize + dotGap
        //simple case, the current is wholly active
        if (interpolatedPosition == 0f) {
            val start = indicatorStartX + step * activePosition
            c.drawLine(start, dotY, start + dotSize, dotY, paint)
            return
        }
        // partial active
        val startX = indicatorStartX + activePosition * step
        // The active dot loses `fill` from its left end while the next dot gains the same length,
        // so the total highlighted length stays dotSize.
        val fill = dotSize * interpolatedPosition
        //active part
        c.drawLine(startX + fill, dotY, startX + dotSize, dotY, paint)
        //next part
        if (activePosition < childCount - 1) {
            val toVal = startX + step
            c.drawLine(toVal, dotY, toVal + fill, dotY, paint)
        }
    }

    companion object {
        /**
         * System display metrics are read once per process. Every dp size above is converted to
         * pixels with this value.
         */
        val density = Resources.getSystem().displayMetrics.density
    }
}
