/*
 * Stand-in for the gauge view of Android-GaugeView (io.sule.gaugelibrary), a renderer published only
 * as a source module, not on Maven Central. It shows the value it is set to as text.
 */
package io.sule.gaugelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * A gauge showing one value.
 */
public class GaugeViewWrapper extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float targetValue;

    public GaugeViewWrapper(Context context) {
        super(context);
    }

    public GaugeViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GaugeViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the value shown and redraws.
     */
    public void setTargetValue(float value) {
        targetValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 5f);
        canvas.drawText(String.format(Locale.US, "%.1f", targetValue), getWidth() / 2f,
                getHeight() / 2f, paint);
    }
}
