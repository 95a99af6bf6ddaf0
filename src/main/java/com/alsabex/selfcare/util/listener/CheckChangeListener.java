package com.alsabex.selfcare.util.listener;

import android.widget.CompoundButton;

/**
 * Check-change listener for like buttons: every change is reported at once through onToggled, and
 * the state the button settles on is reported once through onToggleSettled after the taps stop.
 */
public abstract class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    private static final long SETTLE_DELAY_MS = 1000L;

    private CompoundButton pendingButton;
    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            CompoundButton button = pendingButton;
            pendingButton = null;
            if (button != null) {
                onToggleSettled(button.isChecked());
            }
        }
    };

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onToggled(isChecked);
        if (pendingButton != null) {
            pendingButton.removeCallbacks(settleRunnable);
        }
        pendingButton = buttonView;
        buttonView.postDelayed(settleRunnable, SETTLE_DELAY_MS);
    }

    /**
     * Called for every change of the checked state.
     */
    public abstract void onToggled(boolean isChecked);

    /**
     * Called once the checked state has stopped changing.
     */
    public abstract void onToggleSettled(boolean isChecked);
}
