/*
 * An ImageView that clips everything it draws to a rounded rectangle filling its bounds. The
 * corner radius comes from the first CustomImageView styleable dimension, falling back to the
 * static defaultRadius.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.alsabex.discover.R;

public class CustomImageView extends AppCompatImageView {
    public int cornerRadius = 0;
    /**
     * Shared by all instances and read only in init, so changing it later does not affect views
     * already built. A view built without attributes keeps cornerRadius 0 whatever this holds.
     */
    public static int defaultRadius;

    public CustomImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
            // getDimensionPixelSize rounds the dimension to whole pixels.
            cornerRadius = a.getDimensionPixelSize(0, defaultRadius);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt from the current size on every draw, so resizing needs no extra
        // step. A radius of 0 clips to the plain rectangle.
        Path path = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
