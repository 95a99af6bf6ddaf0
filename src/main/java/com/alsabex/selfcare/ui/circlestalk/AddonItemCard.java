/*
 * Renders one add-on row with its title, texts, price and a subscribe or unsubscribe button, and
 * handles the button's clicks. The row's state is fixed at construction: the add-on model, whether
 * it is already subscribed, whether the app counts as installed, and the listener. Because
 * bindData does nothing, showing new data needs a new card. A click without the app offers a
 * prompt that can launch it; with the app, it opens a CommonActionDialog whose primary action is a
 * SubscribeActionRequest for this add-on's id. When the dialog runs its onDismiss task,
 * subscribeTask reports to analytics and notifies the listener.
 */
package com.alsabex.selfcare.ui.circlestalk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.dialog.action.request.SubscribeActionRequest;
import com.alsabex.selfcare.ui.widget.CustomGroupTextView;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.DisplayFormatter;

public final class AddonItemCard extends DashboardItem {
    Context context;
    /**
     * Chooses between unsubscribe and subscribe everywhere: button text, colours, the dialog's
     * action and details, and the analytics call.
     */
    boolean subscribed;
    /**
     * When false, a click only prompts to install and never opens the action dialog.
     */
    boolean appInstalled;
    CommonActionDialog.ActionListener listener;
    /**
     * Holder of the view last bound by getView; it is replaced each time getView runs.
     */
    private AddonViewHolder holder;
    GeneralAddonModel addon;

    public AddonItemCard(Context context, GeneralAddonModel addon,
                         boolean subscribed, boolean installed, CommonActionDialog.ActionListener listener) {
        this.addon = addon;
        this.context = context;
        this.subscribed = subscribed;
        this.listener = listener;
        this.appInstalled = installed;
    }

    /**
     * Ignores new data, so the row only ever shows what the constructor received.
     */
    @Override
    public final void bindData(BaseDataModel dataModel) {
        // no-op
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // A recycled view is reused only if its tag holds this card's holder type; any other tag
        // gets a fresh holder over the same view, which relies on that view having the same ids.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.circlestalk_addon_item,
                    parent, false);
            holder = new AddonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            Object viewHolder = convertView.getTag();
            if (viewHolder != null && viewHolder instanceof AddonViewHolder) {
                holder = (AddonViewHolder) viewHolder;
            } else {
                holder = new AddonViewHolder(convertView);
                convertView.setTag(holder);
            }
        }

        PriceModel price = addon.mPrice;

        // A missing price is treated as 0, so a null mPrice gives amount 0 and the row shows the
        // free label.
        double amount = price != null ? price.mValue : 0;

        // Visibility is set in both branches so a reused view does not keep the previous row's
        // state.
        if (!addon.mActionAvailable) {
            holder.subscribeButton.setVisibility(View.GONE);
        } else {
            holder.subscribeButton.setVisibility(View.VISIBLE);
        }

        // Only an exact 0 counts as free; any other amount, negative included, takes the
        // formatted-price branch.
        if (amount == 0) {
            holder.priceView.setPreTextColorRes(R.color.green);
            holder.priceView.setPreText(context.getString(R.string.free));
            holder.priceView.setText("");
        } else {
            holder.priceView.setPreText(DisplayFormatter.formatPriceAdjusted(price, false));
            // In the non-recurrent case the text is cleared, so a reused view drops an earlier
            // row's suffix.
            if (addon.mRecurrent) {
                holder.priceView.setText(context.getString(R.string.monthly_postfix));
            } else {
                holder.priceView.setText("");
            }
        }

        String buttonName = subscribed ?
                context.getString(R.string.plus_unsubscribe) : context.getString(R.string.plus_subscribe);

        // set name first
        holder.subscribeButton.setText(buttonName);

        holder.titleView.setText(addon.mTitle);
        holder.subtitleView.setText(addon.mSubtitle);
        holder.descriptionView.setText(addon.mFullDescription);

        // Colour and background are set for both states so a recycled view does not keep the
        // previous row's style.
        holder.subscribeButton.setTextColor(context.getResources().
                getColor(subscribed ? R.color.red : R.color.blue));

        holder.subscribeButton.setBackgroundResource(subscribed ? R.drawable.selector_button_red
                : R.drawable.selector_button_blue);

        holder.subscribeButton.setText(subscribed ? context.getString(R.string.plus_unsubscribe)
                : context.getString(R.string.plus_subscribe));

        // A new listener is attached on each bind; it reads the card's subscribed and appInstalled
        // fields when clicked.
        holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without the app, no request is built; the dialog's install choice launches the
                // app and the other choice does nothing.
                if (!appInstalled) {
                    DialogHelper.createDialog(context, R.string.circlestalk_dialog_title,
                            R.string.circlestalk_dialog_message,
                            new Runnable() {
                                @Override
                                public final void run() {
                                    CirclesTalkLauncher.launch(context);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // no-op
                                }
                            },
                            R.string.install_caps, R.string.later)
                            .show();
                } else {
                    // The action mirrors the button, so an add-on that is already subscribed gets
                    // unsubscribe.
                    final SubscribeAction action = subscribed ? SubscribeAction.unsubscribe : SubscribeAction.subscribe;
                    final String buttonName = subscribed ? context.getString(R.string.plus_unsubscribe)
                            : context.getString(R.string.plus_subscribe);

                    // Payment, plan and price details are filled only when subscribing;
                    // unsubscribing leaves them blank.
                    String paymentMethod = subscribed ? "" :
                            DisplayFormatter.formatPaymentInfo(addon.mPaymentType, true, false, false);

                    String billedPlan = subscribed ? "" :
                            (addon.mRecurrent ? context.getString(R.string.monthly_postfix) : "");

                    // Example: for an unsubscribed recurring add-on priced 5, price is the
                    // formatted 5, billedPlan the monthly suffix and the disclaimer the payment
                    // info. At price 0 all three are cleared and price becomes the free label.
                    String price = subscribed || addon.mPrice == null ? ""
                            : DisplayFormatter.formatPriceAdjusted(addon.mPrice, false);

                    // As in the row display, a missing price counts as 0 and shows as free.
                    if (addon.mPrice == null || addon.mPrice.mValue == 0) {
                        billedPlan = "";
                        paymentMethod = "";

                        price = subscribed ?
                                "" : context.getString(R.string.free);
                    }

                    // When subscribing, both resources are left as 0; only unsubscribing asks for
                    // the red text and background.
                    int textColor = subscribed ? R.color.red : 0;
                    int bgColor = subscribed ? R.drawable.selector_button_red : 0;

                    CommonActionDialog.ActionConfig config = new CommonActionDialog.ActionConfig();
                    config.title = addon.mTitle;
                    config.subtitle = addon.mSubtitle;
                    config.buttonText = buttonName;
                    config.message = addon.mFullDescription;
                    config.disclaimer = paymentMethod;
                    config.primaryAction = new SubscribeActionRequest(action, addon.mId);
                    // The dialog gets this task as onDismiss, so it runs when the dialog calls it
                    // and not on each click.
                    config.onDismiss = subscribeTask;
                    config.preText = price;
                    config.buttonBackgroundRes = bgColor;
                    config.buttonTextColorRes = textColor;
                    config.actionText = billedPlan;
                    config.show(context);
                }
            }
        });

        return convertView;
    }

    /**
     * Reads subscribed when it runs and sends the add-on's title, id and price value, or 0 when
     * the price is missing, to the analytics controller; which analytics call is made depends on
     * subscribed.
     */
    Runnable subscribeTask = new Runnable() {
        @Override
        public void run() {
            // send out the right broadcast
            if (subscribed) {
                AmApplication.getInstance().getControllerService().getControllers().getAnalytics().
                        onTotalChanged(addon.mTitle, addon.mId, addon.mPrice != null ? addon.mPrice.mValue : 0);
            } else {
                AmApplication.getInstance().getControllerService().getControllers().getAnalytics().
                        onChargeFailed(addon.mTitle, addon.mId, addon.mPrice != null ? addon.mPrice.mValue : 0);
            }

            // The listener is optional; a null listener just skips the notification.
            if (listener != null) {
                listener.onDismissed();
            }
        }
    };

    /**
     * Returning the layout id ties the row type to the layout that getView inflates.
     */
    @Override
    public final int getType() {
        return R.layout.circlestalk_addon_item;
    }

    /**
     * Looks up the row's views once per inflated view; the price pre-text is made bold here, not
     * on each bind.
     */
    final class AddonViewHolder {
        final View root;
        final TextView titleView;
        final TextView subtitleView;
        final TextView descriptionView;
        final CustomGroupTextView priceView;
        final TextView subscribeButton;

        public AddonViewHolder(View rootView) {
            this.root = rootView;
            this.titleView = (TextView) rootView.findViewById(R.id.addon_title);
            this.subtitleView = (TextView) rootView.findViewById(R.id.addon_subtitle);
            this.descriptionView = (TextView) rootView.findViewById(R.id.addon_short_description);
            this.priceView = (CustomGroupTextView) rootView.findViewById(R.id.addon_price);
            priceView.setPreTextBold(true);
            this.subscribeButton = (TextView) rootView.findViewById(R.id.addon_subscribe_button);
        }
    }
}
