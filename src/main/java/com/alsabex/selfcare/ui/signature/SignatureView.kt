/*
 * Captures a finger-drawn signature in one Path and draws it as an anti-aliased, round-joined
 * stroke whose width and color come from resources. A touch-down starts a subpath, and move and up
 * events extend it through each batched sample while redrawing only the box they cover. lastX and
 * lastY carry each event's point into the next box, and the drawing cache enabled at construction
 * lets getBitmap read back the rendered view.
 */
package com.alsabex.selfcare.ui.signature

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.alsabex.discover.R

class SignatureView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var drawListener: SignatureView.DrawListener? = null

    /**
     * Holds every stroke since the last clear, and onDraw draws it whole.
     */
    internal val path: Path

    private val dirtyRect = RectF()
    private val paint: Paint
    /**
     * Added around the dirty box so the stroke's outer edges are redrawn; init replaces the 5.0
     * start value.
     */
    private var strokeHalfWidth: Float = 5.0f
    private var lastX: Float = 0.toFloat()
    private var lastY: Float = 0.toFloat()

    init {

        path = Path()
        paint = Paint()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND

        val strokeWidth = resources.getDimension(R.dimen.signature_stroke)
        strokeHalfWidth = strokeWidth / 2
        paint.strokeWidth = strokeWidth
        paint.color = resources.getColor(R.color.signature_stroke_color)

        // Needed so getBitmap can read drawingCache.
        isDrawingCacheEnabled = true
    }

    fun setDrawListener(callback: SignatureView.DrawListener) {
        drawListener = callback
    }

    fun clear() {
        path.reset()
        invalidate()
    }

    // Returns signature bitmap scaled to 150 pixels height (width is adjusted)
    fun getBitmap(): Bitmap {
        val bitmap: Bitmap = drawingCache
        // Example: a 600x300 cache gives 150/300 = 0.5, so the result is 300x150.
        val sizeFactor = 150.0 / bitmap.height
        val newHeight = 150
        val newWidth = sizeFactor * bitmap.width
        return Bitmap.createScaledBitmap(bitmap, newWidth.toInt(), newHeight, true)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        when (event.action) {
            // Returning true on down is what lets the view receive the rest of the gesture.
            MotionEvent.ACTION_DOWN -> {
                path.moveTo(x, y)
                lastX = x
                lastY = y
                return true
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {

                dirtyRect.left = Math.min(lastX, x)
                dirtyRect.right = Math.max(lastX, x)
                dirtyRect.top = Math.min(lastY, y)
                dirtyRect.bottom = Math.max(lastY, y)

                // historySize - 1 is -1 when no samples were batched, which makes the loop empty;
                // otherwise every sample widens the box and becomes a segment, in order.
                val length = event.historySize - 1
                for (i in 0..length) {
                    val historicalX = event.getHistoricalX(i)
                    val historicalY = event.getHistoricalY(i)
                    if (historicalX < dirtyRect.left) {
                        dirtyRect.left = historicalX
                    } else if (historicalX > dirtyRect.right) {
                        dirtyRect.right = historicalX
                    }
                    if (historicalY < dirtyRect.top) {
                        dirtyRect.top = historicalY
                    } else if (historicalY > dirtyRect.bottom) {
                        dirtyRect.bottom = historicalY
                    }

                    path.lineTo(historicalX, historicalY)
                }
                path.lineTo(x, y)

                // Example: with half width 5, a box from (10,20) to (40,60) invalidates 5,15 to
                // 45,65.
                invalidate((dirtyRect.left - strokeHalfWidth).toInt(),
                        (dirtyRect.top - strokeHalfWidth).toInt(),
                        (dirtyRect.right + strokeHalfWidth).toInt(),
                        (dirtyRect.bottom + strokeHalfWidth).toInt())

                lastX = x
                lastY = y

                // The listener hears after every move and up, but not after clear.
                drawListener?.onDrawn()
                return true
            }
        }

        // Other actions, such as cancel, are not consumed and leave the path unchanged.
        return false
    }

    interface DrawListener {
        fun onDrawn()
    }
}
