/*
 * Decides which of up to four cards the list shows, under header keys 1 to 4: plan, past
 * purchases, available add-ons and top-ups. For each key, a card is added only when the key is
 * absent and its data is present, and the key is removed when its data is gone. A card that
 * already exists is kept rather than rebuilt. updateHeaders swaps in the new model, runs these
 * checks again, then passes the model on to the superclass.
 */
package com.alsabex.selfcare.ui.circlestalk;

import android.content.Context;

import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.CirclesTalkDataModel;
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.util.GeneralUtils;

public final class CirclesTalkSectionList extends ListHeaderManager {
    private final CommonActionDialog.ActionListener listener;
    private CirclesTalkDataModel dataModel;

    public CirclesTalkSectionList(Context context, CirclesTalkDataModel dataModel,
                                  CommonActionDialog.ActionListener listener) {
        super(context);
        this.dataModel = dataModel;
        this.listener = listener;
    }

    @Override
    public final void initHeaders() {
        /**
         * Plan card.
         */
        boolean showPlanCard = this.dataModel.mAppUsageModel != null;
        // The plan card needs only a usage model.
        if (showPlanCard) {
            if (!hasHeader(1)) {
                addHeader(1, new PlanCard(context, dataModel));
            }
        } else {
            removeHeader(1);
        }

        /**
         * Past purchases card.
         */
        boolean showPastPurchasesCard = dataModel.mAppUsageModel != null && !GeneralUtils.isListEmpty(
                dataModel.mAppUsageModel.boostAddons);
        // The null check comes first because PastPurchasesCard reads boostAddons through the usage
        // model.
        if (showPastPurchasesCard) {
            if (!hasHeader(2)) {
                addHeader(2, new PastPurchasesCard(context, dataModel));
            }
        } else {
            removeHeader(2);
        }

        /**
         * Available add-on list card.
         */
        boolean showAvailableAddons = !GeneralUtils.isListEmpty(dataModel.mAddonList);
        // The add-ons card is shown only when the add-on list is non-empty.
        if (showAvailableAddons) {
            if (!hasHeader(3)) {
                addHeader(3, new CirclesTalkAddonsCard(context, dataModel, listener));
            }
        } else {
            removeHeader(3);
        }

        /**
         * Top-up card.
         */
        boolean shouldShowTopupCard = !GeneralUtils.isListEmpty(dataModel.mTopupList);
        // The top-up card depends only on the top-up list, whatever the usage model holds.
        if (shouldShowTopupCard) {
            if (!hasHeader(4)) {
                addHeader(4, new CirclesTalkCard(context, dataModel, listener));
            }
        } else {
            removeHeader(4);
        }
    }

    @Override
    public final void updateHeaders(BaseDataModel dataModel) {
        // The cast expects a CirclesTalkDataModel; any other type throws ClassCastException.
        this.dataModel = (CirclesTalkDataModel) dataModel;
        // re-populate
        initHeaders();
        // Headers are added or removed first, so the superclass call sees the set that matches the
        // new model.
        super.updateHeaders(dataModel);
    }
}
