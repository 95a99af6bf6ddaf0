/*
 * Extends SeekBar so that its range is split into evenly spaced steps. While the thumb moves, the
 * bar reports which step is under it. When a touch ends, it reports the chosen step and then
 * animates the thumb to that step's center. StepController holds the step geometry and the last
 * progress value. Both handler and stepController are used directly, so they must be assigned
 * before setupSeekbarEventListener is called.
 */
package com.alsabex.selfcare.ui.customization;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class CustomizeSeekBar extends SeekBar {
    /**
     * Posts the delayed progress dispatch and the delayed snap work. It must be set before the
     * listener first fires.
     */
    Handler handler;
    StepController stepController;

    public interface OnStepChangeListener {
        void onSliderMoved(int progress, float thumbX, int stepIndex);

        void onStepSelected(int stepIndex);
    }

    /**
     * Describes one step: center is the progress value it snaps to, and it owns progress values
     * from lowerBound up to, but not including, upperBound.
     */
    final class SeekStep {
        int center;
        int halfWidth;
        int index;
        int lowerBound;
        int segmentWidth;
        int upperBound;

        SeekStep() {
        }
    }

    final class StepController {
        int lastProgress;
        OnStepChangeListener listener;
        int rangeTotal;
        int initialPosition;
        private List<SeekStep> steps;
        SeekStep selectedStep;

        /**
         * Rounds the range of 100 up to a multiple of stepCount - 1 so that every segment width is
         * a whole number. For example, 4 steps give 3 segments, 100 % 3 = 1, so the range becomes
         * 102 and each segment is 34 wide. With 5 steps, 100 divides by 4 and stays 100. With one
         * step, it stays 100.
         */
        public StepController(OnStepChangeListener onStepChangeListener, int stepCount, int initialStepIndex) {
            this.listener = onStepChangeListener;
            int totalRange = 100;
            if (stepCount > 1) {
                int segmentCount = stepCount - 1;
                if (totalRange % segmentCount != 0) {
                    totalRange = 100 + (segmentCount - (totalRange % segmentCount));
                }
            }
            this.rangeTotal = totalRange;
            buildSteps(stepCount);
            SeekStep initialStep = findStepByIndex(initialStepIndex);
            // Falls back to progress 0 when initialStepIndex matches no step.
            this.initialPosition = initialStep != null ? initialStep.center : 0;
        }

        private void buildSteps(int stepCount) {
            this.steps = new ArrayList<SeekStep>();
            for (int i = 0; i < stepCount; i++) {
                SeekStep step = new SeekStep();
                step.index = i;
                // Distribute range evenly
                step.segmentWidth = stepCount > 1 ? this.rangeTotal / (stepCount - 1) : this.rangeTotal;
                // Step i is centred at i * width and covers the span from the midpoint before it
                // to the midpoint after it. With width 34 and half 17, step 1 covers [17, 51).
                // With an odd width the halves leave a gap, and the extra -1 closes it. For
                // example, 8 steps give a range of 105 and width 15, so step 0 covers [-8, 7) and
                // step 1 covers [7, 22). With a single step, center = 100 and it covers [-50,
                // 150).
                boolean isOdd = step.segmentWidth % 2 != 0;
                step.halfWidth = step.segmentWidth / 2;
                step.center = stepCount > 1 ? step.segmentWidth * i : step.segmentWidth;
                step.upperBound = step.center + step.halfWidth;
                step.lowerBound = stepCount > 1
                        ? (step.center - step.halfWidth) - (isOdd ? 1 : 0)
                        : -step.halfWidth;
                this.steps.add(step);
            }
        }

        /**
         * Linear scan that returns the first step whose half-open range holds progress. Because
         * the ranges are adjacent and run past both ends of 0..rangeTotal, any progress in that
         * span finds a step. Values outside it return null.
         */
        public final SeekStep stepAt(int progress) {
            for (SeekStep step : this.steps) {
                if (progress < step.upperBound && progress >= step.lowerBound) {
                    return step;
                }
            }
            return null;
        }

        private SeekStep findStepByIndex(int index) {
            for (SeekStep step : this.steps) {
                if (index == step.index) {
                    return step;
                }
            }
            return null;
        }

        /**
         * lastProgress is recorded even when no step or listener exists, so the snap logic always
         * sees the latest value.
         */
        public final void dispatchChange(int progress, float thumbX) {
            SeekStep currentStep = stepAt(progress);
            this.lastProgress = progress;
            if (this.listener != null && currentStep != null) {
                this.listener.onSliderMoved(progress, thumbX, currentStep.index);
            }
        }
    }

    public CustomizeSeekBar(Context context) {
        super(context);
    }

    public CustomizeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * initialStepPosition is used directly as a progress value, not as a step index. A negative
     * value selects the controller's initialPosition instead.
     */
    void setupSeekbarEventListener(int initialStepPosition) {
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                // Runs for both user and programmatic changes, since fromUser is ignored, and that
                // includes each frame of the snap animation. The posted task uses the progress
                // captured at callback time, not the bar's current value.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float thumbX = computeThumbX(seekBar, progress);
                        stepController.dispatchChange(progress, thumbX);
                    }
                }, 2L);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final SeekBar slider = seekBar;

                // Determine which step the thumb landed on
                StepController controller = stepController;
                int progress = slider.getProgress();
                SeekStep landedStep = controller.stepAt(progress);
                controller.lastProgress = progress;
                if (controller.listener != null) {
                    // onStepSelected fires only when there was no earlier selection or when the
                    // new step has a different center than the previous one.
                    boolean stepChanged = controller.selectedStep == null
                            || controller.selectedStep.center != landedStep.center;
                    if (stepChanged) {
                        controller.listener.onStepSelected(landedStep.index);
                    }
                }
                // The selection is stored whether or not a listener is set.
                controller.selectedStep = landedStep;

                // Snap to center of the step after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Check whether progress is more than 2 away from the step's center
                        StepController ctrl = stepController;
                        SeekStep step = ctrl.stepAt(ctrl.lastProgress);
                        boolean notOnStep = false;
                        if (step != null) {
                            notOnStep = Math.abs(ctrl.lastProgress - step.center) > 2;
                        }
                        if (notOnStep) {
                            final SeekBar slider = CustomizeSeekBar.this;
                            int currentProgress = getProgress();
                            StepController stepController = CustomizeSeekBar.this.stepController;
                            int lastProgress = stepController.lastProgress;
                            SeekStep currentStep = stepController.stepAt(stepController.lastProgress);
                            // Determine target position
                            if (stepController.lastProgress != currentStep.center) {
                                lastProgress = currentStep.center;
                            }
                            ValueAnimator animator = ValueAnimator.ofInt(currentProgress, lastProgress);
                            animator.setDuration(240L);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int animatedValue = (Integer) animation.getAnimatedValue();
                                    // Each animated setProgress triggers onProgressChanged, which
                                    // keeps lastProgress and the listener in step with the thumb.
                                    slider.setProgress(animatedValue);
                                }
                            });
                            animator.start();
                        }
                    }
                }, 5L);
            }
        });

        // Setting the max first keeps a target above the old max from being clamped. For example,
        // a range of 102 with a target of 102 would otherwise end up at 100.
        setMax(stepController.rangeTotal);
        int currentProgress = getProgress();
        int targetPosition = initialStepPosition >= 0 ? initialStepPosition : stepController.initialPosition;
        // SeekBar does not call its listener when progress is unchanged, so the initial position
        // is sent directly to make sure the listener still gets an onSliderMoved.
        if (currentProgress != targetPosition) {
            setProgress(targetPosition);
        } else {
            float thumbX = computeThumbX(this, currentProgress);
            stepController.dispatchChange(currentProgress, thumbX);
        }
    }

    /**
     * Scales the track width, minus one thumb offset at each end, by progress / max. It multiplies
     * before dividing so integer math keeps precision, then adds the view's x and half the thumb
     * offset. For example, width 500, offset 20, progress 34 and max 102 give (460 * 34) / 102 =
     * 153, so the result is x + 163.
     */
    private static float computeThumbX(SeekBar seekBar, int progress) {
        int availableWidth = (seekBar.getWidth() - (seekBar.getThumbOffset() * 2)) * progress;
        int progressWidth = availableWidth / seekBar.getMax();
        return (seekBar.getX() + progressWidth) + (seekBar.getThumbOffset() / 2);
    }
}
