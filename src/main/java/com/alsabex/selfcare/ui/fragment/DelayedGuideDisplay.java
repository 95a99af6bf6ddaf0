/*
 * Shows a promotion's guide dialog, filled from the promotion's title, subtitle, body and image
 * URLs. BonusCodeFragment posts it on its handler 400 ms after an enabled promotion reply.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;

import com.alsabex.api.model.account.PromotionInfo;
import com.alsabex.selfcare.ui.dialog.guide.UserGuideDialog;

final class DelayedGuideDisplay implements Runnable {
    final BonusCodeFragment fragment;
    final PromotionInfo promotion;

    DelayedGuideDisplay(BonusCodeFragment fragment, PromotionInfo promotion) {
        this.fragment = fragment;
        this.promotion = promotion;
    }

    @Override
    public final void run() {
        // Display the guide
        Activity activity = this.fragment.getActivity();
        // Nothing is shown for a null promotion or when the fragment has no live activity by the
        // time this runs.
        if (this.promotion != null && activity != null && !activity.isFinishing()) {
            UserGuideDialog.GuideLauncher builder = new UserGuideDialog.GuideLauncher();
            builder.setTitle(this.promotion.title);
            builder.setSubtitle(this.promotion.subtitle);
            // The guide shows the body as its description text (footerText).
            builder.footerText = this.promotion.body;
            builder.imageUrls = this.promotion.imageUrls;
            builder.displayCount = 500;
            builder.autoScrollInterval = 1500;
            builder.loadAndShow(activity);
        }
    }
}
