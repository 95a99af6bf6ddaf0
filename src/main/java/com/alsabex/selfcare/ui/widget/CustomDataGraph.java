/*
 * Draws a ring chart in which each data point becomes a slice on an outer primary ring, with an
 * optional arc on an inset secondary ring covering the part of the slice not yet used by its
 * value. A 2-degree separator mark is drawn at each slice's start. SliceBuilder collects
 * DataPoints and turns them into Slice angles. setData stores the slices and then either animates
 * them or just invalidates. onLayout rebuilds the bounds and paints for the current size, and
 * onDraw paints the slices through drawGraph. All colours are resource ids that drawArc resolves
 * at draw time.
 */
package com.alsabex.selfcare.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alsabex.discover.R;
import com.alsabex.selfcare.logging.AppLogger;
import android.animation.AnimatorListenerAdapter;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomDataGraph extends View {
    /**
     * Written by setData and mutated frame by frame by the animators in animateGraph; drawGraph
     * reads it only when hasData is true.
     */
    public List<Slice> slices;
    public boolean hasData;

    private static Context appContext;

    public float arcInset = 4.0F;

    public float primaryStrokeWidth = 4.0F;
    public float secondaryStrokeWidth = 8.0F;

    /**
     * Works as a guard against overlapping animations: animateGraph clears it, and the end of a
     * secondary-start animation sets it again.
     */
    private boolean canAnimate = true;
    private boolean isReady = false;

    /**
     * A colour resource id used for every separator mark; -1 means each slice's defaultColor is
     * used instead.
     */
    public int overrideColor = -1;

    private Paint primaryPaint;
    private Paint secondaryPaint;
    private RectF primaryBounds;
    private RectF secondaryBounds;

    public CustomDataGraph(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    public CustomDataGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();

        // Three dimensions are read by styleable index, falling back to 6dp, 2dp and 6dp; any
        // value missing from XML replaces the field defaults above.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomDataGraph);
        if(a != null){
            secondaryStrokeWidth = a.getDimension(3, ViewUtils.dpToPx(context, 6.0F));
            primaryStrokeWidth = a.getDimension(4,  ViewUtils.dpToPx(context, 2.0F));
            arcInset = a.getDimension(2, ViewUtils.dpToPx(context, 6.0F));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds depend on the current size, so they and both paints are rebuilt on every layout
        // pass. drawGraph needs the paints, so nothing must be drawn before the first layout.
        setStrokeWidths(primaryStrokeWidth, secondaryStrokeWidth);
    }

    /**
     * Slices are painted first and the separators are drawn in a second pass, so that no later
     * slice covers an earlier separator.
     */
    public final void drawGraph(Canvas canvas) {
        if (hasData) {
            for (CustomDataGraph.Slice slice : slices) {
                drawArc(canvas, primaryPaint, primaryBounds, slice.startAngle, slice.sweepAngle, slice.primaryColor);

                // The threshold skips empty remainder arcs, such as a point whose value equals its
                // total.
                if (slice.secondarySweep > 0.0001) {
                    drawArc(canvas, secondaryPaint, secondaryBounds, slice.secondaryStartAngle, slice.secondarySweep, slice.secondaryColor);
                }
            }

            // Separator marks drawn on top of all slices
            for (CustomDataGraph.Slice slice : slices) {
                int color = overrideColor != -1 ? overrideColor : slice.defaultColor;

                // A separator is targetSweep (2) degrees at the slice's original start angle. It
                // is drawn on the secondary ring only when that slice has a remainder arc.
                drawArc(canvas, primaryPaint, primaryBounds, slice.targetStartAngle, slice.targetSweep, color);
                if (slice.secondarySweep > 0.0001) {
                    drawArc(canvas, secondaryPaint, secondaryBounds, slice.targetStartAngle, slice.targetSweep, color);
                }
            }
        }
    }

    private void drawArc(Canvas canvas, Paint paint, RectF bounds, float startAngle, float sweepAngle, int color) {
        // The int passed in is a colour resource id, not an ARGB value, and it is resolved here on
        // every arc.
        paint.setColor(getContext().getResources().getColor(color));
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);
    }

    /**
     * The ring radius is half the smaller side minus the stroke width, and inset shrinks it by a
     * further arcInset. For example, a 200x160 view with stroke 4 gives radius 76 around (100,80),
     * so the bounds are (24,4,176,156), and an inset of 6 gives (30,10,170,150).
     */
    private RectF buildBounds(boolean inset, float strokeWidth) {
        RectF bounds = new RectF();
        float width = getWidth();
        float height = getHeight();
        float v = (width > height) ? height / 2.0F : width / 2.0F;
        float num = v - strokeWidth;
        float centerX = (float) ((getRight() - getLeft()) / 2);
        float centerY = (float) ((getBottom() - getTop()) / 2);
        float right = centerX + num;
        float left = centerX - num;
        float bottom = centerY + num;
        float top = centerY - num;

        if (inset) {
            float arcInset = this.arcInset;
            bounds.set(left + arcInset, top + arcInset, right - arcInset, bottom - arcInset);
        } else {
            bounds.set(left, top, right, bottom);
        }

        return bounds;
    }


    private static Paint createStrokePaint(float strokeWidth) {
        Paint paint = new Paint(4);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        AppLogger.logDebug("CustomDataGraph", "onDraw: Drawing graph on canvas");

        drawGraph(canvas);
    }

    /**
     * A call that arrives while an animation is running, or before any data is set, is skipped,
     * but it resets canAnimate so that the next call goes ahead.
     */
    public final void animateGraph(boolean animateUpdate, long delayMillis, long durationMillis) {
        if (!this.hasData || !this.canAnimate) {
            AppLogger.logDebug("CustomDataGraph", "animateGraph: ignore animation, previous animation is in progress");
            this.canAnimate = true;
            return;
        }

        this.canAnimate = false;
        for (Slice slice : this.slices) {
            // Each animator takes its target value from the slice at creation. That is why the
            // fields are zeroed only after all animators exist; zeroing them first would animate
            // from 0 to 0.
            ValueAnimator secondarySweepAnimator = createFadeAnimator(slice);
            configureAnimator(secondarySweepAnimator, delayMillis, durationMillis);

            ValueAnimator startAngleAnimator = createEndAngleAnimator(slice);
            // canAnimate comes back with the end of each slice's secondary-start animation. With
            // several slices, the first one to end re-enables animation.
            startAngleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    CustomDataGraph.this.canAnimate = true;
                }
            });

            configureAnimator(startAngleAnimator, delayMillis, durationMillis);

            // Only an update animation grows the primary arcs from 0 and swings them in from 270
            // degrees. In an initial animation the primary arcs show at full size at once while
            // the secondary arcs grow.
            if (animateUpdate) {
                ValueAnimator sliceAnimator = createSweepAnimator(slice);
                configureAnimator(sliceAnimator, delayMillis, durationMillis);

                sliceAnimator = createStartAngleAnimator(slice);
                configureAnimator(sliceAnimator, delayMillis, durationMillis);
                slice.sweepAngle = 0.0F;
            }

            // The secondary arc is empty until its animator starts, so during the start delay the
            // frame shows no remainder arcs.
            slice.secondarySweep = 0.0F;
        }
    }

    private static void configureAnimator(ValueAnimator animator, long delayMillis, long duration) {
        animator.setStartDelay(delayMillis);
        animator.setDuration(duration);
        // setFrameDelay is a static setting of ValueAnimator, so the 50 ms applies to all
        // animators in the process, not just this one.
        ValueAnimator.setFrameDelay(50);
        animator.start();
    }


    /**
     * Each animator below writes one slice field on every frame and invalidates the view, so
     * onDraw picks up the new angle.
     */
    private ValueAnimator createSweepAnimator(final Slice slice) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, slice.sweepAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                float value = (Float) animatedValue;
                slice.sweepAngle = value;
                CustomDataGraph.this.invalidate();
            }
        });
        return animator;
    }

    private ValueAnimator createStartAngleAnimator(final Slice slice) {
        // 270 degrees is the top of the circle, because Canvas angles run clockwise from the 3
        // o'clock position, so slices swing out from the top.
        ValueAnimator animator = ValueAnimator.ofFloat(270.0F, slice.startAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                float value = (Float) animatedValue;
                slice.startAngle = value;
                CustomDataGraph.this.invalidate();
            }
        });
        return animator;
    }

    private ValueAnimator createFadeAnimator(final Slice slice) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, slice.secondarySweep);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                float value = (Float) animatedValue;
                slice.secondarySweep = value;
                CustomDataGraph.this.invalidate();
            }
        });
        return animator;
    }

    private ValueAnimator createEndAngleAnimator(final Slice slice) {
        ValueAnimator animator = ValueAnimator.ofFloat(270.0F, slice.secondaryStartAngle);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                float value = (Float) animatedValue;
                slice.secondaryStartAngle = value;
                CustomDataGraph.this.invalidate();
            }
        });
        return animator;
    }

    /**
     * The secondary bounds are derived from the primary stroke width and then pulled in by
     * arcInset; only the paints use the two widths separately.
     */
    public final void setStrokeWidths(float primaryStrokeWidth, float secondaryStrokeWidth) {
        primaryBounds = buildBounds(false, primaryStrokeWidth);
        secondaryBounds = buildBounds(true, primaryStrokeWidth);
        primaryPaint = createStrokePaint(primaryStrokeWidth);
        secondaryPaint = createStrokePaint(secondaryStrokeWidth);
    }

    /**
     * animateUpdate wins over animateInitial when both are set; with neither set, the new slices
     * are drawn on the next frame without animation.
     */
    public final void setData(SliceBuilder builder) {
        slices = builder.buildSlices();
        hasData = true;

        if (builder.animateUpdate) {
            animateGraph(true, builder.delayMillis, builder.durationMillis);
        } else if (builder.animateInitial) {
            animateGraph(false, builder.delayMillis, builder.durationMillis);
        } else {
            invalidate();
        }
    }

    public static final class Slice {
        float startAngle;

        float sweepAngle;
        float targetStartAngle;
        int targetSweep;

        float secondaryStartAngle;
        float secondarySweep;

        int defaultColor = android.R.color.white;
        int primaryColor;
        int secondaryColor;
    }

    /**
     * The value is clamped to the total, so a slice's used fraction never exceeds 1.
     */
    public static final class DataPoint {
        final float total;
        final float value;

        final int primaryColor;
        final int secondaryColor;

        public DataPoint(float value, float total, int primaryColor, int secondaryColor) {
            if (value > total) {
                value = total;
            }

            this.value = value;
            this.total = total;

            this.secondaryColor = secondaryColor;
            this.primaryColor = primaryColor;
        }
    }

    public static final class SliceBuilder {
        /**
         * Animations last 800 ms unless this is changed; the delay defaults to 0.
         */
        long durationMillis = 800;
        public long delayMillis;
        public boolean animateUpdate;
        public boolean animateInitial;

        private List<DataPoint> points = new ArrayList();

        public final void addPoint(DataPoint point) {
            points.add(point);
        }

        /**
         * The sum of all totals is the whole circle, which every slice's sweep is measured
         * against.
         */
        private static float totalValue(List<DataPoint> pointList) {
            float sum = 0.0f;

            for (DataPoint point : pointList) {
                sum += point.total;
            }

            return sum;
        }

        public final List<Slice> buildSlices() {
            List<Slice> sliceList = new ArrayList();
            Slice lastSlice = null;
            float sum = totalValue(points);

            for (DataPoint point : points) {
                lastSlice = createSlice(point, lastSlice, sum);

                sliceList.add(lastSlice);
            }

            return sliceList;
        }

        /**
         * For totals 30 and 10 with values 15 and 10 (sum 40), the first slice starts at 270 and
         * sweeps 270 degrees. Its remainder arc sweeps 15/40*360 = 135 degrees from 270+270*0.5 =
         * 405. The second slice starts at 540 and sweeps 90 degrees with no remainder. Angles past
         * 360 simply wrap around the circle.
         */
        private static Slice createSlice(DataPoint dataPoint, Slice prevSlice, float total) {
            Slice slice = new Slice();

            slice.primaryColor = dataPoint.primaryColor;
            slice.secondaryColor = dataPoint.secondaryColor;
            slice.sweepAngle = computeSweep(dataPoint.total, total, false);
            slice.secondarySweep = computeSweep(dataPoint.total - dataPoint.value, total, true);

            if (prevSlice != null) {
                // Each slice starts where the previous slice's primary arc ends, so the slices
                // tile the ring in list order.
                slice.targetStartAngle = prevSlice.startAngle + prevSlice.sweepAngle;
                slice.targetSweep = 2;

                slice.startAngle = slice.targetStartAngle;
                slice.secondaryStartAngle = computeEndAngle(slice.startAngle, slice.sweepAngle, dataPoint);
            } else {
                slice.targetStartAngle = 270f;
                slice.targetSweep = 2;

                slice.startAngle = slice.targetStartAngle;
                slice.secondaryStartAngle = computeEndAngle(slice.startAngle, slice.sweepAngle, dataPoint);
            }

            return slice;
        }

        private static float computeEndAngle(float startAngle, float sweepAngle, DataPoint dataPoint) {
            // The remainder arc starts after the used share of the slice: start +
            // sweep*value/total.
            return startAngle + (sweepAngle * (dataPoint.value * 100 / dataPoint.total)) / 100;
        }

        // Converts a share of the total into degrees of the full circle
        private static float computeSweep(float value, float total, boolean justOutlineIfZero) {
            float result;
            // With a zero total, a primary sweep becomes a full 360-degree ring and a remainder
            // sweep becomes 0, so an empty chart still draws an outline.
            if (total != 0.0f) {
                float sweepPercentage = 100f * value / total;
                result = sweepPercentage * 360f / 100f;
            } else {
                result = justOutlineIfZero ? 0f : 360f;
            }
            return result;
        }
    }
}
