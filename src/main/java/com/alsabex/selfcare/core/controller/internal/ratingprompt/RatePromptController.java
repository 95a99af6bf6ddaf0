/*
 * Counts user activity in rate details and, after each counted event, schedules a check on the
 * main thread that may show the rating dialog. The check shows the dialog only in the first or
 * second stage once enough activity has been recorded. resetRateCounters sets all three counts to
 * zero.
 */
package com.alsabex.selfcare.core.controller.internal.ratingprompt;

import android.os.Handler;
import android.os.Looper;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.presenter.ProgressView;
import com.alsabex.selfcare.data.prefs.RateUsDetails;
import com.alsabex.selfcare.ui.dialog.RateCirclesDialog;

public class RatePromptController implements ProgressView {

    private static final String TAG = RatePromptController.class.getName();
    private static final boolean DEBUG = ServerConfig.loggingEnabled;

    /**
     * Counters and stage checks that every method and the runnable read or write.
     */
    private RateUsDetails rateCounter;

    /**
     * Main-looper handler, so the dialog check always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds and shows the dialog when eligible. Earlier posts are never removed, so two quick
     * events schedule two checks.
     */
    private Runnable showRateDialogRunnable = new Runnable() {
        @Override
        public final void run() {
            final RateUsDetails rateDetails = rateCounter;
            boolean isStageEligible = false;

            // The dialog is only offered in the first or second rating stage, once enough activity was counted.
            if (rateDetails.isFirstStage() || rateDetails.isSecondStage()) {
                int callCount = rateDetails.getBoostCount();
                int planUpdateCount = rateDetails.getPlanUpdateCount();
                int chatCount = rateDetails.getChatCount();
                // Example: counts of 2, 1 and 0 fail every test, while 3, 0 and 0 pass. Because
                // recordSessionStart raises chatCount, one session start is enough.
                if (callCount >= 3
                        || planUpdateCount >= 2
                        || chatCount > 0) {

                    isStageEligible = true;
                }
            }

            if (isStageEligible) {
                RateCirclesDialog.RateCirclesDialogBuilder
                        circlesDialogBuilder = new RateCirclesDialog.RateCirclesDialogBuilder();

                if (rateCounter.isFirstStage()) {
                    // In the first stage, the dialog is handed this same runnable as its callback.
                    circlesDialogBuilder.setCallback(showRateDialogRunnable);
                }

                circlesDialogBuilder.show(AmApplication.getAppContext());

            }

        }
    };

    public RatePromptController(ControllerComponent controller) {
        rateCounter = new RateUsDetails(controller.getContext());
    }

    @Override
    public final void recordSessionStart() {
        final RateUsDetails rateCounter1 = rateCounter;
        int chatCount = rateCounter1.getChatCount();
        chatCount++;
        rateCounter1.setChatCount(chatCount);

        // The check runs 2000 ms later, after the new count has been stored.
        handler.postDelayed(showRateDialogRunnable, 2000);
    }

    @Override
    public final void recordCallCompleted() {
        final RateUsDetails rateCounter1 = rateCounter;
        int callCount = rateCounter1.getBoostCount();
        rateCounter1.setBoostCount(++callCount);

        // This event waits 3000 ms, against 2000 ms for the other two events.
        handler.postDelayed(showRateDialogRunnable, 3000);
    }

    @Override
    public final void recordPageVisit() {
        final RateUsDetails rateCounter1 = rateCounter;
        int planUpdatedCount = rateCounter1.getPlanUpdateCount();
        planUpdatedCount++;
        rateCounter1.setPlanUpdateCount(planUpdatedCount);

        handler.postDelayed(showRateDialogRunnable, 2000);
    }

    @Override
    public final void resetRateCounters() {
        final RateUsDetails rateCounter = this.rateCounter;
        rateCounter.setBoostCount(0);
        rateCounter.setChatCount(0);
        rateCounter.setPlanUpdateCount(0);
    }
}
