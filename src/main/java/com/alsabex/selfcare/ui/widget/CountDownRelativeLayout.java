/*
 * Shows an overlay that counts down a wait time as h:mm:ss inside a localized message, fades out
 * at the end, and swallows every touch meant for views beneath. startCountDown cancels any running
 * timer and starts a WaitCountDownTimer that ticks once a second. Each tick, and the finish, calls
 * updateLabel, which formats the remaining time, colours it in the message, and starts a fade once
 * less than 2 seconds remain. The label is the child with id time_label, looked up in
 * onFinishInflate, so an instance that is not inflated from XML never shows text.
 */
package com.alsabex.selfcare.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsabex.discover.R;

public class CountDownRelativeLayout extends RelativeLayout {

    private WaitCountDownTimer timer;
    private TextView timeLabel;
    private boolean longMessage;

    public CountDownRelativeLayout(Context context) {
        super(context);
    }

    public CountDownRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CountDownRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Any previous timer is cancelled first, so only one timer updates the label at a time. Below
     * 1500 ms the old timer is still stopped, but no new one starts, and the label and alpha are
     * left as they are.
     */
    public synchronized final void startCountDown(long milis, boolean longMessage) {
        this.longMessage = longMessage;

        if (timer != null) {
            timer.cancel();
        }

        if (milis >= 1500) {
            timer = new WaitCountDownTimer(milis);
            timer.start();

            // An earlier countdown may have faded the layout, so the pending fade is cancelled and
            // full opacity restored. Then the start time is shown right away instead of waiting
            // for the timer.
            animate().cancel();
            setAlpha(1.0f);

            updateLabel(milis);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        timeLabel = (TextView) findViewById(R.id.time_label);
    }

    private synchronized void updateLabel(long milis) {
        // Fractions of a second are dropped and hours are not capped. For example, 3,725,400 ms
        // gives 3725 s, then hour 1, minute (3725-3600)/60 = 2 and second 5, formatted as
        // "1:02:05".
        long secondsLeftForEstimateRemainingPeriod = milis / 1000;
        long hour = secondsLeftForEstimateRemainingPeriod / 3600;
        long minute = (secondsLeftForEstimateRemainingPeriod - hour * 60 * 60) / 60;
        long second = secondsLeftForEstimateRemainingPeriod - hour * 60 * 60 - 60 * minute;

        if (timeLabel != null) {
            String time = String.format("%d:%02d:%02d", hour, minute, second);

            String message = getResources().getString(
                    longMessage
                            ? R.string.update_wait_message_long
                            : R.string.update_wait_message_short, time);

            // The time text is located inside the formatted message so that only that range is
            // coloured. The label is set only when the time starts after the first character;
            // otherwise it keeps its previous text.
            int startPosition = message.indexOf(time);
            int endPosition = startPosition + time.length();

            if (startPosition > 0) {
                SpannableStringBuilder result = new SpannableStringBuilder(message);
                result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), startPosition, endPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                timeLabel.setText(result);
            }
        }

        // This covers the last tick and the 0 passed by onFinish or by a hidden layout. The fade
        // to alpha 0 starts after 500 ms, and the layout stays invisible until the next
        // startCountDown restores it.
        if (secondsLeftForEstimateRemainingPeriod < 2L) {
            long delay = 500;
            animate().setStartDelay(delay).alpha(0.0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event means no child ever receives a touch; onTouchEvent then
        // consumes the events.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event keeps it from falling through to views beneath.
        return true;
    }

    /**
     * Ticks every 1000 ms and reports into the enclosing layout's updateLabel.
     */
    public final class WaitCountDownTimer extends CountDownTimer {
        public WaitCountDownTimer(long startTime) {
            super(startTime, 1000);
        }

        @Override
        public final void onFinish() {
            updateLabel(0);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // When the layout is no longer visible, the timer stops itself and reports 0, so the
            // label shows 0:00:00 and the fade starts.
            if (getVisibility() != VISIBLE) {
                super.cancel();
                millisUntilFinished = 0;
            }

            updateLabel(millisUntilFinished);
        }
    }

}
