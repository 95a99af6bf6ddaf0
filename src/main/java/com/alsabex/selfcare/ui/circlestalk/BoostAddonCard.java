/*
 * Renders a dashboard card with up to three boost add-on offers, each showing a price and a
 * quantity button. getView reuses a holder cached in the view tag, fills the three slots from
 * addonList in list order, and hides slots that have no addon. One click listener serves all
 * buttons. When topupEnabled is true, a click records the tapped addon in selectedAddon and opens
 * a purchase dialog whose onDismiss is purchaseAction, which reports that addon to analytics and
 * notifies listener. When topupEnabled is false, a click opens a dialog whose install button hands
 * off to CirclesTalkLauncher.
 */
package com.alsabex.selfcare.ui.circlestalk;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.dialog.action.actions.TopupPurchaseAction;
import com.alsabex.selfcare.ui.widget.CustomGroupTextView;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.DisplayFormatter;

import java.util.ArrayList;
import java.util.List;

public final class BoostAddonCard extends DashboardItem {
    private BoostCardHolder holder;
    private List<BoostAddonModel> addonList;
    final Context context;
    CommonActionDialog.ActionListener listener;
    /**
     * Written by the click listener just before the purchase dialog opens and read by
     * purchaseAction when it runs. It holds the last tapped addon and is never cleared.
     */
    BoostAddonModel selectedAddon;
    /**
     * Decides which dialog a button click opens: the purchase dialog when true, the install prompt
     * when false.
     */
    boolean topupEnabled;

    public BoostAddonCard(Context context, List<BoostAddonModel> addonList, boolean topupEnabled, CommonActionDialog.ActionListener actionListener) {
        this.context = context;

        this.addonList = addonList;
        this.listener = actionListener;
        this.topupEnabled = topupEnabled;
    }

    @Override
    public void bindData(BaseDataModel baseDataModel) {

    }

    @Override
    public View getView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View boostAddonItemView = view;
        // The holder is built only when a view is inflated, or when a recycled view's tag holds
        // some other kind of object, so the findViewById lookups run once per view.
        if (boostAddonItemView == null) {
            boostAddonItemView = layoutInflater.inflate(R.layout.dashboard_boost_card_layout, viewGroup, false);
            this.holder = new BoostCardHolder(boostAddonItemView);
            boostAddonItemView.setTag(this.holder);
        } else {
            Object tag = boostAddonItemView.getTag();
            if (tag == null || !(tag instanceof BoostCardHolder)) {
                this.holder = new BoostCardHolder(boostAddonItemView);
                boostAddonItemView.setTag(this.holder);
            } else {
                this.holder = (BoostCardHolder) tag;
            }
        }
        // Slots map to list indices in a fixed order: boostOne to 0, boostTwo to 1, boostThree to
        // 2. Addons past the third are not shown. For example, with two addons, slots one and two
        // are filled and slot three is set to GONE.
        List<BoostItemHolder> holderList = new ArrayList<>(3);
        holderList.add(holder.boostOne);
        holderList.add(holder.boostTwo);
        holderList.add(holder.boostThree);
        int itemCount = holderList.size();
        int addonCount = addonList.size();
        for (int index = 0; index < itemCount; index++) {
            BoostItemHolder itemHolder = holderList.get(index);
            if (index < addonCount) {
                final BoostAddonModel addonModel = (BoostAddonModel) addonList.get(index);
                if (addonModel != null) {
                    itemHolder.root.setVisibility(View.VISIBLE);
                    itemHolder.priceText.setText(DisplayFormatter.formatPriceAdjusted(addonModel.mPrice, false));
                    itemHolder.dataButton.setText(DisplayFormatter.formatQuantity(addonModel.mValue, addonModel.mUnitType).toUpperCase());
                    // Putting the model in the button's tag lets the single shared click listener
                    // tell which addon was tapped.
                    itemHolder.dataButton.setTag(addonModel);
                    itemHolder.dataButton.setOnClickListener(addonClickListener);
                }
            } else {
                itemHolder.root.setVisibility(View.GONE);
            }
        }
        return boostAddonItemView;
    }

    @Override
    public int getType() {
        return R.layout.dashboard_boost_card_layout;
    }

    /**
     * Set as the purchase dialog's onDismiss. It sends the addon's value, cast to float, together
     * with its id and price value to the analytics callbacks, then calls listener.onDismissed when
     * a listener was given.
     */
    Runnable purchaseAction = new Runnable() {
        @Override
        public final void run() {
            if (selectedAddon != null) {
                BoostAddonModel addonModel = selectedAddon;
                ControllerCallbacks callbacks = AmApplication.getControllerService().getControllers().getAnalytics();
                PriceModel priceModel = addonModel.mPrice;
                float value = (float) addonModel.mValue;
                callbacks.onRateChanged(value, addonModel.mAddonId, priceModel.mValue);
            }
            if (listener != null) {
                listener.onDismissed();
            }
        }
    };
    private View.OnClickListener addonClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (topupEnabled) {
                BoostAddonModel addonModel = (BoostAddonModel) view.getTag();
                // With any context that is not a FragmentActivity, a click does nothing while
                // top-up is enabled. The early return below also skips the install prompt.
                if (context instanceof FragmentActivity) {
                    selectedAddon = addonModel;
                    CommonActionDialog.ActionConfig actionConfig = new CommonActionDialog.ActionConfig();
                    // Stays empty for one-off addons. Recurrent addons get the monthly postfix
                    // string.
                    String actionText = "";
                    if (addonModel.mRecurrent) {
                        actionText = context.getString(R.string.monthly_postfix);
                    }
                    actionConfig.title = context.getString(R.string.circlestalk_topup_dialog_title);
                    actionConfig.primaryAction = new TopupPurchaseAction(addonModel.mAddonId);
                    actionConfig.subtitle = DisplayFormatter.formatQuantity(addonModel.mValue, addonModel.mUnitType);
                    actionConfig.buttonText = context.getString(R.string.circlestalk_topup_dialog_button_title);
                    // The disclaimer text comes from the addon's payment type.
                    actionConfig.disclaimer = DisplayFormatter.formatPaymentInfo(addonModel.mPaymentType, true, false, false);
                    actionConfig.onDismiss = purchaseAction;
                    actionConfig.actionText = actionText;
                    actionConfig.buttonTextColorRes = R.color.yellow;
                    actionConfig.buttonBackgroundRes = R.drawable.selector_button_yellow;
                    actionConfig.preText = DisplayFormatter.formatPriceAdjusted(addonModel.mPrice, false);
                    actionConfig.show(context);
                }
                // Returning here keeps the install prompt, which is meant only for the
                // top-up-disabled case, from showing.
                return;
            }
            // Top-up disabled: the positive button runs CirclesTalkLauncher.launch, which opens
            // the app or its store page. The negative button's runnable does nothing, so it only
            // closes the dialog.
            DialogHelper.createDialog(context, R.string.circlestalk_dialog_title, R.string.circlestalk_dialog_message, new Runnable() {
                @Override
                public final void run() {
                    CirclesTalkLauncher.launch(context);
                }
            }, new Runnable() {
                @Override
                public final void run() {
                }
            }, R.string.install_caps, R.string.later).show();
        }
    };

    /**
     * Caches the three slot holders, found by their view ids inside the card layout.
     */
    final class BoostCardHolder {
        final BoostItemHolder boostOne;
        final BoostItemHolder boostThree;
        final BoostItemHolder boostTwo;
        final View root;

        public BoostCardHolder(View view) {
            this.root = view;
            this.boostOne = new BoostItemHolder(view.findViewById(R.id.boost_1));
            this.boostTwo = new BoostItemHolder(view.findViewById(R.id.boost_2));
            this.boostThree = new BoostItemHolder(view.findViewById(R.id.boost_3));
        }
    }

    /**
     * Caches the quantity button and price text for one slot, using ids looked up inside that
     * slot's root view.
     */
    final class BoostItemHolder {
        final TextView dataButton;
        final CustomGroupTextView priceText;
        final View root;

        public BoostItemHolder(View view) {
            this.root = view;
            this.dataButton = (TextView) view.findViewById(R.id.boost_data_btn);
            this.priceText = (CustomGroupTextView) view.findViewById(R.id.boost_price_text);
        }
    }
}
