/*
 * A RelativeLayout that clips its own drawing and all its children to the largest circle that fits
 * centred in its bounds. init turns on onDraw and builds the first path, onSizeChanged and
 * setRounded rebuild it, and dispatchDraw and onDraw clip the canvas to it before anything is
 * painted.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CircleRelativeLayout extends RelativeLayout {

    private Path circlePath;
    private int rounded;

    public CircleRelativeLayout(Context context) {
        super(context);
        init();
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default, so without this only the children would be clipped
        // and drawn, never the layout's own background.
        setWillNotDraw(false);

        if (Build.VERSION.SDK_INT >= 11) {
            // Rendering this view in a software layer is what lets the clipPath calls below take
            // effect on the canvases it draws to.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Width and height are still 0 during construction, so this first path is a zero-radius
        // circle. Nothing shows until onSizeChanged builds a path at the real size.
        setRounded(6);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The path depends only on the size, so it is rebuilt only when width or height actually
        // changes.
        if (w != oldw || h != oldh) {
            buildClipPath(w, h);
        }
    }

    public int getRounded() {
        return rounded;
    }

    public void setRounded(int rounded) {
        this.rounded = rounded;
        buildClipPath(getWidth(), getHeight());
    }

    /**
     * The radius is half the smaller side, using integer halves: a 200x100 layout gives centre
     * (100,50) and radius 50, and a width of 101 also gives a half of 50.
     */
    private void buildClipPath(int width, int height) {
        this.circlePath = new Path();

        int halfWidth = width / 2;
        int halfHeight = height / 2;

        circlePath = new Path();
        circlePath.addCircle(halfWidth, halfHeight, (halfWidth > halfHeight) ? halfHeight :halfWidth, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is applied before super draws the children, so every child is cut to the same
        // circle.
        canvas.clipPath(circlePath);

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.clipPath(circlePath);

        super.onDraw(canvas);
    }
}
