/*
 * Renders one add-on row of the plan customization list and runs the subscribe, unsubscribe and
 * sub-add-on flows started from it. getView reuses or creates an AddonViewHolder and calls
 * updateViews. updateViews reads the add-on's state from the shared CustomizedPlanObserver and
 * picks one of two layouts: a group layout when the add-on has sub-add-ons, or a switch, action
 * button and price otherwise, with bindPrice filling the price and date text. Clicks lead either
 * to showSubscribeConfirmation, which builds a CommonActionDialog config from the add-on and
 * observer data, or to openSubAddonList, which hands a SubAddonDataController to the
 * ControllerCallback. Closing a dialog runs trackingRunnable or refreshRunnable, which report
 * analytics and notify the listeners.
 */
package com.alsabex.selfcare.ui.customization;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.EffectType;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.ui.dialog.UpdateRoamingSettingsDialog;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.dialog.action.actions.DialogAction;
import com.alsabex.selfcare.ui.dialog.action.callback.SubscribeActionCallback;
import com.alsabex.selfcare.ui.fragment.SubPlusAddonListFragment;
import com.alsabex.selfcare.ui.widget.CustomGroupTextView;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the add-on model and the observer for the item's whole lifetime. holder, isSubscribed and
 * isBlockedByOther are reassigned on every updateViews, so later click handlers and dialogs see
 * the state of the most recent bind.
 */
public class CustomizeAddonItem extends DashboardItem {

    /**
     * Notified through onDismissed each time trackingRunnable runs after a subscription dialog
     * closes; may be null.
     */
    CommonActionDialog.ActionListener actionListener;
    /**
     * Completed by refreshRunnable, which is the dismiss action of a sub-add-on confirmation
     * dialog; may be null.
     */
    UpdateRoamingSettingsDialog.Callback2 listener2;
    protected Context context;
    /**
     * Source of every subscription query made here: future, current, pending, available, group
     * membership, dates and billing start.
     */
    protected CustomizedPlanObserver dataHelper;
    protected GeneralAddonModel addonModel;
    /**
     * Views of the row last passed through getView; updateViews and bindPrice write to it, so
     * getView must run before either of them.
     */
    protected AddonViewHolder holder;
    /**
     * True when the observer reports a future entry for this add-on id; decides whether the
     * dialogs subscribe or unsubscribe.
     */
    boolean isSubscribed;
    private ControllerCallback listener;
    /**
     * Set from hasCurrentAddon in updateViews; when true, the action button opens the ordinary
     * subscribe dialog instead of the direct confirmation.
     */
    private boolean isBlockedByOther;
    /**
     * Makes the group layout fade in only on the first bind of this item, not on each rebind of a
     * recycled view.
     */
    private boolean firstBind = true;

    /**
     * Only stores the collaborators; no views exist until getView. cb receives sub-add-on
     * controllers, actionListener hears dialog dismissals and callback2 hears sub-add-on
     * confirmations.
     */
    public CustomizeAddonItem(Context context, GeneralAddonModel addonModel, CustomizedPlanObserver dataHelper,
                              CommonActionDialog.ActionListener actionListener,
                              ControllerCallback cb, UpdateRoamingSettingsDialog.Callback2 callback2) {
        super();
        this.dataHelper = dataHelper;
        this.addonModel = addonModel;
        this.context = context;
        this.actionListener = actionListener;
        this.listener = cb;
        this.listener2 = callback2;
    }

    /**
     * Empty and final, so the row is always filled from the model given to the constructor and
     * never from a data model passed in by the list.
     */
    @Override
    public final void bindData(BaseDataModel dataModel) {
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // A recycled view is reused only when its tag is an AddonViewHolder. A view from another
        // item type has a different tag or none, so this item's layout is inflated fresh.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AddonViewHolder)) {
            convertView = inflater.inflate(getType(), parent, false);
            holder = new AddonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AddonViewHolder) convertView.getTag();
        }

        // Rebinds on every call, because a recycled view may still show another add-on's text,
        // visibility and listeners.
        updateViews();

        return convertView;
    }

    @Override
    public int getType() {
        return R.layout.customize_addon_item;
    }

    /**
     * Passing null opens the list with no preselected sub-add-on, as the group row's click does.
     * trackingRunnable goes to the controller so that flow can run the same analytics and
     * dismissal callback. Without a ControllerCallback the request is dropped.
     */
    private void openSubAddonList(GeneralAddonModel tabInitialAddon) {
        SubAddonDataController controller = new SubAddonDataController(tabInitialAddon, addonModel, dataHelper, trackingRunnable);
        if (listener != null)
            listener.onControllerReady(controller);
    }

    protected final void updateViews() {
        // With no model nothing is bound; otherwise holder must already be set by getView.
        if (addonModel == null) {
            return;
        }

        String itemTitle;
        // The beta label is appended after two spaces, and the red superscript covers the range
        // from the end of the title to the end of the string. For example, a 6-character title
        // gives begin 6 and end 6 + 2 + the label length.
        if (addonModel.mBeta) {
            String textBeta = "  " + context.getString(R.string.beta);
            int begin = addonModel.mTitle.length();
            int end = begin + textBeta.length();
            itemTitle = addonModel.mTitle + textBeta;

            Spannable spannableTitle = ViewUtils.createRedSuperscript(context, itemTitle, begin, end);
            holder.titleView.setText(spannableTitle);

        } else {
            holder.titleView.setText(addonModel.mTitle);
        }

        holder.shortDescriptionView.setText(addonModel.mShortDescriotion);

        String addonId = addonModel.mId;
        // A future entry means the user is or will be subscribed. A current entry is read
        // separately, into isBlockedByOther.
        isSubscribed = dataHelper.hasFutureAddon(addonId);
        isBlockedByOther = dataHelper.hasCurrentAddon(addonId);

        boolean isEnabled = isSubscribed;
        boolean isDisabled = isBlockedByOther;
        boolean actionAvailable = addonModel.mActionAvailable;
        // Whether the observer lists the add-on as available; together with mActionAvailable this
        // decides if the switch and button are shown.
        boolean dueToActiveOnPrepaid = dataHelper.isAvailableAddon(addonId);
        // A non-empty sub-add-on list selects the group layout branch below.
        boolean addonEligibilityEnableActionButton = !GeneralUtils.isListEmpty(addonModel.mSubAddonList);
        // True only for a group add-on whose id matches ServerSettings.getWhatsappName(). Such a
        // row keeps its price and opens the purchase dialog that lists its sub-add-ons.
        boolean isWHatsapp = isCurrentSubscriber(addonModel.mId) && addonEligibilityEnableActionButton;

        View.OnClickListener showPlusDialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPurchaseDialog(addonModel);
            }
        };

        // Group layout: the switch and action button are always hidden, and the price views stay
        // only in the isWHatsapp case.
        if (addonEligibilityEnableActionButton) {
            holder.subscribeSwitch.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.GONE);
            if (!isWHatsapp) {
                holder.priceView.setVisibility(View.GONE);
                holder.actualPriceView.setVisibility(View.GONE);
            }
            // On the first bind, an alpha already below 1 is kept and anything else restarts from
            // 0; the layout then fades to 1 over 600 ms.
            if (firstBind) {
                float alpha = holder.plusGroupLayout.getAlpha();
                holder.plusGroupLayout.setAlpha(alpha < 1 ? alpha : 0);
                holder.plusGroupLayout.animate().setDuration(600).alpha(1);
                firstBind = false;
            }
            holder.plusGroupLayout.setVisibility(View.VISIBLE);

            // Read once per bind and captured by the click handler, so the handler acts on the
            // pending state seen at the last updateViews.
            boolean hasPending = dataHelper.hasPendingSubAddon(addonModel.mId);

            View.OnClickListener actionListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing pending, the sub-add-on list opens and subclasses are told the
                    // action is hidden. With a request pending, a processing dialog is shown
                    // instead.
                    if (!hasPending) {
                        openSubAddonList(null);

                        onActionVisibilityChanged(false);
                    } else {
                        Runnable closeRunnable = new Runnable() {
                            @Override
                            public void run() {
                                onActionVisibilityChanged(true);
                            }
                        };

                        // The roaming add-on gets its own processing message. Any other add-on
                        // gets a generic one titled with the add-on name, whose confirm runs
                        // closeRunnable to tell subclasses the action is visible again.
                        if (addonModel.mId.equalsIgnoreCase(ServerSettings.getInstance().getRoamingAddonId())) {
                            DialogHelper.createConfirmDialog(context, context.getString(R.string.roaming_processing_request_title),
                                    context.getString(R.string.roaming_processing_request_body),
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    }, null, context.getString(R.string.roaming_processing_request_positive_button), null).show();
                        } else {
                            DialogHelper.createConfirmDialog(context, addonModel.mTitle,
                                    context.getString(R.string.processing_request), closeRunnable, null, context.getString(R.string.ok), "").show();
                        }

                    }
                }
            };


            // Text for the chosen sub-add-on; an empty value means none has been bought yet.
            String subTitle = dataHelper.getSubAddonSubtitle(addonModel.mId);

            if (isWHatsapp) {
                // The price is taken from the first sub-add-on and shown with the daily postfix;
                // isDaily also keeps bindPrice from showing an old price.
                bindPrice(addonModel.mSubAddonList.get(0).mPrice, addonId, isEnabled, false, true);
                holder.activePlusTitleView.setVisibility(View.GONE);

                // Once a sub-add-on is bought, the row shows a green purchased message, hides the
                // price and arrow, and stops reacting to taps. Otherwise a tap opens the purchase
                // dialog.
                if (!TextUtils.isEmpty(subTitle)) {
                    holder.priceView.setVisibility(View.GONE);
                    holder.nextActionIcon.setVisibility(View.GONE);
                    holder.activeDescriptionView.setVisibility(View.VISIBLE);
                    holder.activeDescriptionView.setText(context.getResources().getString(R.string.sub_addon_purchased_text, subTitle));
                    holder.activeDescriptionView.setTextColor(context.getResources().getColor(R.color.green));
                    holder.rootView.setOnClickListener(null);
                } else {
                    holder.rootView.setOnClickListener(showPlusDialogListener);
                    holder.activeDescriptionView.setVisibility(View.GONE);
                }
            } else {
                // Other group add-ons show the chosen sub-add-on in blue, or in grey with a red
                // pending notice while a request is pending.
                holder.rootView.setOnClickListener(actionListener);
                holder.activePlusTitleView.setVisibility(View.VISIBLE);
                holder.activePlusTitleView.setText(subTitle);
                int actionColor = hasPending ? R.color.shadow_color : R.color.blue;
                holder.activePlusTitleView.setTextColor(context.getResources().getColor(actionColor));

                holder.activeDescriptionView.setVisibility(hasPending ? View.VISIBLE : View.GONE);
                holder.activeDescriptionView.setText(R.string.sub_addon_activation_pending);
                holder.activeDescriptionView.setTextColor(context.getResources().getColor(R.color.red));

                // The same subtitle and pending flag are written to UserGuide preferences on every
                // bind of a group row.
                UserGuide userGuide = new UserGuide(context);
                userGuide.setRoamingSettingLabel(subTitle);
                userGuide.setRoamingSettingActivePending(hasPending);
            }
        } else {
            // When not subscribed and the free package is in the list, its id is used for the price details
            String fpId = addonModel.mId;
            // Only an add-on that is not subscribed can switch to its free package's id, and only
            // when the observer has that package in its group list; bindPrice then reads dates for
            // that id.
            boolean freePackageEligible = false;
            if (!isEnabled) {
                boolean hasFreePackageInList = dataHelper.hasAddonGroup(addonModel.freePackageId);
                if (hasFreePackageInList) {
                    freePackageEligible = true;
                    fpId = addonModel.freePackageId;
                }
            }

            View.OnClickListener subscribeDialogListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubscribeDialog(addonModel);
                }
            };

            View.OnClickListener btnListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubscribeConfirmation(addonModel, true, false, false, false);
                }
            };
            // Clearing the row click keeps a recycled view from keeping a group row's handler.
            holder.rootView.setOnClickListener(null);

            holder.subscribeSwitch.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.actualPriceView.setVisibility(View.VISIBLE);
            holder.plusGroupLayout.setVisibility(View.GONE);

            // The static isActionEnabled flag gates the whole button area: when false it is
            // disabled and dimmed to 0.3 alpha.
            holder.buttonLayout.setEnabled(CustomizedPlanObserver.isActionEnabled());
            holder.subscribeSwitch.setChecked(isEnabled);
            holder.buttonLayout.setAlpha(CustomizedPlanObserver.isActionEnabled() ? 1 : 0.3f);

            // These overwrite the VISIBLE set just above, so the switch and button show only when
            // the add-on allows actions and is available.
            holder.subscribeSwitch.setVisibility(actionAvailable && dueToActiveOnPrepaid ? View.VISIBLE : View.GONE);
            holder.actionButton.setVisibility(actionAvailable && dueToActiveOnPrepaid ? View.VISIBLE : View.GONE);


            PriceModel price = addonModel.mPrice;

            // Here free means an undiscounted mValue of 0, while bindPrice judges free by the
            // discounted value.
            boolean isFree = Double.compare(price.mValue, 0) == 0;

            // A paid add-on that is neither subscribed nor blocked goes to the direct
            // confirmation, which chains into the non-prorated step. Every other case opens the
            // ordinary subscribe dialog. Both listeners are dropped when actions are unavailable
            // or globally disabled.
            if (!(isDisabled || isEnabled || isFree)) {
                holder.actionButton.setOnClickListener(!actionAvailable || !CustomizedPlanObserver.isActionEnabled() ? null : btnListener);
            } else {
                holder.actionButton.setOnClickListener(!actionAvailable || !CustomizedPlanObserver.isActionEnabled() ? null : subscribeDialogListener);
            }

            bindPrice(price, fpId, isEnabled, freePackageEligible, false);
        }
    }

    /**
     * Fills the price, old price and status line. A zero discounted price shows as a green free
     * label with no postfix. Any other price is formatted in blue, with the monthly postfix for
     * recurrent add-ons, replaced by the daily postfix when isDaily. The observer's date decides
     * whether a status line appears, and some cases also hide the switch and button.
     */
    private void bindPrice(PriceModel price, String addonId, boolean isEnabled, boolean freePackageEligible, boolean isDaily) {
        String strPrice = "";
        int priceColor;
        String postfixText = "";

        if (getPriceValue(price) == 0) {
            strPrice = context.getString(R.string.free);
            priceColor = R.color.green;
        } else {
            strPrice = DisplayFormatter.formatPriceAdjusted(price, true);
            priceColor = R.color.blue;
            if (addonModel.mRecurrent) {
                postfixText = context.getString(R.string.monthly_postfix);
            }
            if (isDaily)
                postfixText = context.getString(R.string.daily_postfix);
        }

        boolean hasDiscount = hasDiscount(price);

        String oldPrice = "";
        // An old price is shown only for a discount on a positive base value, and never in daily
        // mode. For example, mDiscount 5 on mValue 20 adds the undiscounted formatted price as a
        // second price.
        if (hasDiscount) {
            oldPrice = DisplayFormatter.formatPriceAdjusted(price, false);
            // When the discount brings the price to zero, the monthly postfix moves onto the old
            // price, because the main price then reads free.
            if (getPriceValue(price) == 0 && addonModel.mRecurrent) {
                oldPrice += " " + context.getString(R.string.monthly_postfix);
            }
        }

        boolean hasOldPrice = !TextUtils.isEmpty(oldPrice) && !isDaily;

        holder.actualPriceView.setVisibility(hasOldPrice ? View.VISIBLE : View.GONE);
        holder.actualPriceView.setText(oldPrice);

        // An empty date hides the status line and leaves the switch and button as updateViews set
        // them.
        String date = dataHelper.getAddonDate(addonId, isEnabled, freePackageEligible);
        String actionText = "";
        if (!TextUtils.isEmpty(date)) {
            // A subscribed add-on shows when it starts; an unsubscribed one shows when it expires.
            int dateTitle = isEnabled ? R.string.plus_effectiveness_start_date : R.string.plus_effectiveness_expiry_date;

            boolean isFreePackageInAssignedGroup = dataHelper.hasAddonGroup(addonModel.freePackageId);
            // With the free package in the observer's group list, the text comes from that
            // package's current flag and expiry year instead, across four cases.
            if (isFreePackageInAssignedGroup) {
                GeneralAddonModel fp = dataHelper.getGeneralAddon(addonModel.freePackageId);
                boolean currentState = fp.current;

                Calendar c = Calendar.getInstance();
                c.setTime(fp.expiryDate);
                // an expiry year past 9000 means the free package has no end date
                int year = c.get(Calendar.YEAR);

                // Not current and open-ended: shows the start date in medium format.
                if (!currentState && year > 9000) {
                    DateFormat format = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
                    date = format.format(fp.startDate);
                    actionText = context.getString(R.string.plus_free_effectiveness_start_date, date);
                } else if (currentState && year <= 9000) {
                    SimpleDateFormat format = new SimpleDateFormat("MMM");
                    date = format.format(fp.expiryDate);

                    c.add(Calendar.MONTH, 1);
                    String nextMonth = format.format(c.getTime());
                    actionText = isEnabled ? context.getString(R.string.plus_free_effectiveness_expiry_date, date, strPrice, nextMonth)
                            : context.getString(R.string.plus_free_effectiveness_expiry_date_no_future, date);
                } else if (currentState && year > 9000) {
                    actionText = "";
                    holder.subscribeSwitch.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.actionButton.setOnClickListener(null);
                    strPrice = context.getString(R.string.free);
                    priceColor = R.color.green;
                    postfixText = "";
                } else if (!currentState && year <= 9000) {
                    DateFormat format = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
                    String from = format.format(fp.startDate);
                    date = format.format(fp.expiryDate);
                    actionText = context.getString(R.string.plus_free_from_effectiveness_expiry_date, from, date);
                }
            } else {
                actionText = context.getString(dateTitle, date);
            }

            // An add-on that is unavailable, unsubscribed and not on its free package loses the
            // switch and button, so only its date text remains.
            if (!dataHelper.isAvailableAddon(addonId) && !isEnabled && !freePackageEligible) {
                holder.subscribeSwitch.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                holder.actionButton.setOnClickListener(null);
            }
        }

        holder.priceView.setPreTextColorRes(priceColor);
        holder.priceView.setPreText(strPrice);
        holder.priceView.setText(postfixText);

        // Green is set again here because the pending branch of updateViews may have left this
        // view red.
        holder.activeDescriptionView.setTextColor(context.getResources().getColor(R.color.green));
        holder.activeDescriptionView.setVisibility(!TextUtils.isEmpty(date) ? View.VISIBLE : View.GONE);
        holder.activeDescriptionView.setText(actionText);
    }

    /**
     * Entry point for subscribe requests from outside the row. A subscribed add-on, or one without
     * actions, gets only an already-subscribed message. Otherwise the isWHatsapp test from
     * updateViews picks the purchase dialog or the plain subscribe dialog. Relies on isSubscribed
     * from the last updateViews.
     */
    public final void onSubscribeClick() {
        if (isSubscribed || !addonModel.mActionAvailable) {
            DialogHelper.createSimpleDialog(context, addonModel.mTitle, context.getString(R.string.plus_already_subscribed)).show();
        } else {
            boolean addonEligibilityEnableActionButton = !GeneralUtils.isListEmpty(addonModel.mSubAddonList);

            if (isCurrentSubscriber(addonModel.mId) && addonEligibilityEnableActionButton) {
                showPurchaseDialog(addonModel);
            } else {
                showSubscribeDialog(addonModel);
            }
        }
    }

    /**
     * Matches the add-on id against the name from ServerSettings, ignoring case.
     */
    private static boolean isCurrentSubscriber(String addonId) {
        ServerSettings.getInstance();
        String whatsapp = ServerSettings.getWhatsappName();

        return addonId.equalsIgnoreCase(whatsapp);
    }

    /**
     * While a sub-add-on request is pending, shows a processing message instead of opening the
     * list: the roaming variant when the tapped sub-add-on is the roaming add-on, a simple dialog
     * otherwise. When nothing is pending, opens the list preselected to subAddon.
     */
    public final void onItemClick(GeneralAddonModel subAddon) {
        if (dataHelper.hasPendingSubAddon(addonModel.mId)) {

            if (subAddon.mId.equalsIgnoreCase(ServerSettings.getInstance().getRoamingAddonId())) {
                DialogHelper.createConfirmDialog(context, context.getString(R.string.roaming_processing_request_title),
                        context.getString(R.string.roaming_processing_request_body),
                        null, null, context.getString(R.string.roaming_processing_request_positive_button), null).show();
            } else {
                DialogHelper.createSimpleDialog(context, addonModel.mTitle,
                        context.getString(R.string.processing_request)).show();
            }
        } else {
                openSubAddonList(subAddon);
        }
    }

    public final String getAddonId() {
        return addonModel.mId;
    }

    public final GeneralAddonModel getAddonModel() {
        return addonModel;
    }

    /**
     * Same dialog with showOwnPlans set, so the add-on's sub-add-ons are listed in it.
     */
    private void showPurchaseDialog(final GeneralAddonModel item) {
        showSubscribeConfirmation(item, false, false, true, false);
    }

    /**
     * Plain dialog: its primary action subscribes or unsubscribes at once, and dismissal runs
     * trackingRunnable.
     */
    private void showSubscribeDialog(GeneralAddonModel item) {
        showSubscribeConfirmation(item, false, false, false, false);
    }

    /**
     * Builds and shows the dialog for one add-on, which may be a sub-add-on. With directly set, a
     * first dialog's button does nothing, and its dismissal reopens the dialog with
     * nonProratedSubscribe set, whose message is the non-prorated charge text and whose button
     * does the real action. showOwnPlans attaches one entry per sub-add-on. confirmSubAddon
     * changes the button label and runs refreshRunnable on dismissal.
     */
    private void showSubscribeConfirmation(final GeneralAddonModel item, boolean directly, boolean nonProratedSubscribe,
                                           boolean showOwnPlans, boolean confirmSubAddon) {
        // A blocked account gets the account message and no dialog.
        if (AppDialogs.isBlocked()) {
            AppDialogs.showAccountMessage(context);
            return;
        }

        // Action, postfix and effect follow this item's isSubscribed flag, even when item is a
        // sub-add-on.
        SubscribeAction subAction = isSubscribed ? SubscribeAction.unsubscribe : SubscribeAction.subscribe;

        String postfixText = !isSubscribed && item.mRecurrent ? context.getString(R.string.monthly_postfix) : "";


        EffectType effectType = isSubscribed ? addonModel.unSubEffect : addonModel.subEffect;

        boolean needDisclaimerDialog = false;
        // The observer's copy of the add-on, when present, carries the live current flag. A
        // current add-on whose unsubscribe waits for the next bill cycle forces that effect, and
        // the advance-payment disclaimer is needed only when the add-on is not current.
        GeneralAddonModel croppedAddon = dataHelper.getGeneralAddon(item.mId);

        if (croppedAddon != null) {
            if (croppedAddon.current) {
                if (croppedAddon.unSubEffect == EffectType.next_bill_cycle) {
                    effectType = EffectType.next_bill_cycle;
                }
            }
            needDisclaimerDialog = !croppedAddon.current && addonModel.advancedPayment;
        } else {
            needDisclaimerDialog = !item.current && item.advancedPayment;
        }

        String blockingTitle = item.blockedByPackageId;

        // When the blocking package is in the group list and is current, and subscribing would not
        // wait for the next bill cycle, a blocked dialog naming that package replaces the
        // confirmation.
        boolean blockedBy = dataHelper.hasAddonGroup(blockingTitle);

        if (!isSubscribed && blockedBy && croppedAddon != null) {
            String packageId = item.blockedByPackageId;
            boolean currentState = dataHelper.hasCurrentAddon(packageId);
            if (currentState && croppedAddon.subEffect != EffectType.next_bill_cycle) {
                GeneralAddonModel fp = dataHelper.getGeneralAddon(packageId);

                blockingTitle = fp.mTitle;
                String inputDate = "";
                String effectiveDate = item.blockedByPackageMessage;
                AppDialogs.showBlockedDialog(context, blockingTitle, inputDate, effectiveDate, item.mTitle);
                return;
            }
        }
        String disclaimer = DisplayFormatter.getEffectDisclaimer(effectType, !isSubscribed);

        String paymentDisclaimer = isSubscribed ? "" : DisplayFormatter.formatPaymentInfo(item.mPaymentType, TextUtils.isEmpty(disclaimer), needDisclaimerDialog, false);

        String price = isSubscribed ? "" : DisplayFormatter.formatPriceAdjusted(item.mPrice, true);
        // A zero discounted price shows free, or nothing when unsubscribing, and drops the payment
        // text and postfix.
        if (getPriceValue(item.mPrice) == 0) {
            price = isSubscribed ? "" : context.getString(R.string.free);
            paymentDisclaimer = "";
            postfixText = "";
        }

        // Label precedence: unsubscribe, then buy-now for the non-prorated step, then confirm for
        // a sub-add-on, then subscribe.
        String btnText = isSubscribed ? context.getString(R.string.plus_unsubscribe)
                : nonProratedSubscribe ? context.getString(R.string.plus_sub_effect_nonprorated_buy_now)
                : confirmSubAddon ? context.getString(R.string.plus_confirm)
                : context.getString(R.string.plus_subscribe);

        // Joins effect and payment texts with one space only when both exist. For example, "A" and
        // "B" give "A B", while "" and "B" give "B".
        String separator = TextUtils.isEmpty(disclaimer) ? "" : " ";
        disclaimer = disclaimer + (TextUtils.isEmpty(paymentDisclaimer) ? "" : separator) + paymentDisclaimer;


        // An immediately effective subscription to an add-on whose free package is in the group
        // list shows no disclaimer. freePackageEnabled also stops the directly chain below.
        boolean freePackageEnabled = dataHelper.hasAddonGroup(item.freePackageId);
        if (freePackageEnabled && effectType == EffectType.immediate && !isSubscribed) {
            paymentDisclaimer = "";
            disclaimer = "";
        }

        if (nonProratedSubscribe) {
            disclaimer = "";
            postfixText = "";
        }


        // Only unsubscribe sets red button resources; a subscribe dialog passes 0 for both.
        int textColorRes = isSubscribed ? R.color.red : 0;

        int btnBackgroundRes = isSubscribed ? R.drawable.selector_button_red : 0;

        // Full month name of the billing start date, used inside the non-prorated charge text.
        Date billingDate = dataHelper.getBillingStartDate();
        SimpleDateFormat startOfDateFormat = new SimpleDateFormat("MMMM");
        String formattedDate = startOfDateFormat.format(billingDate);


        String nonPay = DisplayFormatter.formatNonProratedChargeDisclaimer(item.mPaymentType, addonModel.advancedPayment
                , price, formattedDate);
        String unsubString = "";
        // If the add-on names a package that subscribing would deactivate and the observer has it,
        // that package's title and unsubscribe effect are appended to the non-prorated text.
        String unsub = item.unsubscribePackageId;

        boolean unsubPackage = dataHelper.hasAddonGroup(unsub);
        if (unsubPackage) {
            GeneralAddonModel unsubAddon = dataHelper.getGeneralAddon(unsub);
            if (unsubAddon != null) {
                String title = unsubAddon.mTitle;
                EffectType deactivatingEffect = unsubAddon.unSubEffect;
                unsubString = DisplayFormatter.formatUnsubscribedDisclaimer(title, deactivatingEffect);
            }
        }

        String nonPaymentDisclaimer = !TextUtils.isEmpty(unsubString) ? nonPay + unsubString : nonPay;

        DialogAction primaryAction = null;
        primaryAction = new SubscribeActionCallback(subAction, item.mId);

        DialogAction secondAction = null;
        // Does nothing and returns false. It is the button of the first step of the directly flow,
        // so that step moves on only through its onDismiss.
        secondAction = new DialogAction() {
            @Override
            public final boolean perform() {
                return false;
            }
        };

        Runnable trackRunnable = trackingRunnable;
        String finalDisclaimer = disclaimer;

        Runnable r = null;
        // Dismiss action: reopen in the non-prorated step for the direct flow, refreshRunnable for
        // a sub-add-on confirmation, otherwise trackingRunnable.
        if (directly && !nonProratedSubscribe && !freePackageEnabled) {
            r = new Runnable() {
                @Override
                public void run() {
                    showSubscribeConfirmation(item, true, true, false, false);
                }
            };
        } else if (confirmSubAddon) {
            r = refreshRunnable;
        } else {
            r = trackRunnable;
        }

        // The non-prorated step replaces the full description with the charge text. The second
        // setMessage argument is false only for a sub-add-on confirmation.
        String message = !nonProratedSubscribe ? item.mFullDescription : nonPaymentDisclaimer;
        boolean appendConfigMessage = !confirmSubAddon;

        CommonActionDialog.ActionConfig actionConfig = new CommonActionDialog.ActionConfig();
        actionConfig.title = item.mTitle;
        actionConfig.subtitle = item.mSubtitle;
        actionConfig.buttonText = btnText;
        actionConfig.onDismiss = r;
        CommonActionDialog.ActionConfig messageConfig = actionConfig.setMessage(message, appendConfigMessage);
        messageConfig.disclaimer = finalDisclaimer;


        String finalPostfixText = postfixText;
        // The real subscribe or unsubscribe action is used everywhere except the first step of the
        // direct flow.
        messageConfig.primaryAction = !directly || nonProratedSubscribe || freePackageEnabled ?
                primaryAction : secondAction;
        messageConfig.buttonBackgroundRes = btnBackgroundRes;
        messageConfig.buttonTextColorRes = textColorRes;
        // In the non-prorated step the price slot holds the maybe-later text and the postfix is
        // blank.
        messageConfig.preText = nonProratedSubscribe ? context.getString(R.string.plus_sub_effect_nonprorated_maybe_later) : price;
        messageConfig.actionText = nonProratedSubscribe ? "" : finalPostfixText;

        if (showOwnPlans) {
            List<CommonActionDialog.AddonItem> addonItems = new ArrayList<>();
            // Each sub-add-on entry opens its own confirmation with confirmSubAddon set, whose
            // dismissal runs refreshRunnable.
            for (GeneralAddonModel subAddon : addonModel.mSubAddonList) {

                Runnable showConfirmationTask = new Runnable() {
                    @Override
                    public void run() {
                        showSubscribeConfirmation(subAddon, false, false, false, true);
                    }
                };

                CommonActionDialog.AddonItem addonItem = new CommonActionDialog.AddonItem(subAddon, showConfirmationTask);
                addonItems.add(addonItem);
            }
            actionConfig.setAddons(addonItems);
        }
        actionConfig.show(context);
    }

    /**
     * A null price counts as 0 and so shows as free; otherwise the discounted value is used.
     */
    private static double getPriceValue(PriceModel price) {
        return price != null ? price.getDiscountedValue() : 0;
    }

    /**
     * Runs when most dialogs close. It reports the add-on's undiscounted price to the analytics
     * controller: onTotalChanged when subscribed, onChargeFailed otherwise, with no report when
     * the price model is null. It then notifies actionListener. isSubscribed is the value from the
     * last updateViews, not a fresh query.
     */
    private Runnable trackingRunnable = new Runnable() {
        @Override
        public void run() {
            GeneralAddonModel addonModel = CustomizeAddonItem.this.addonModel;
            if (addonModel != null) {
                ControllerCallbacks controller = AmApplication.getInstance().getControllerService().getControllers().getAnalytics();
                String actionTitle = addonModel.mTitle;
                String actionId = addonModel.mId;
                PriceModel priceModel = addonModel.mPrice;

                double actionPrice = priceModel != null ? priceModel.mValue : 0;

                boolean isEnabled = CustomizeAddonItem.this.isSubscribed;

                if (priceModel != null) {
                    if (isEnabled) {
                        controller.onTotalChanged(actionTitle, actionId, actionPrice);
                    } else {
                        controller.onChargeFailed(actionTitle, actionId, actionPrice);
                    }
                }
            }

            if (actionListener != null) {
                actionListener.onDismissed();
            }
        }
    };

    /**
     * True only for a positive discount on a positive base value; a null model has no discount.
     */
    private static boolean hasDiscount(PriceModel priceModel) {
        return priceModel != null && priceModel.mDiscount > 0 && priceModel.mValue > 0;
    }

    public void onRefresh() {
        // hook for subclasses
    }

    /**
     * Called with false after the sub-add-on list opens, and with true when the pending dialog's
     * confirm runs.
     */
    public void onActionVisibilityChanged(boolean visible) {
        // hook for subclasses
    }

    /**
     * Used as the dismiss action of sub-add-on confirmations; does nothing when callback2 was
     * null.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener2 != null)
                listener2.onComplete();
        }
    };

    /**
     * Stored as the inflated view's tag, so each rebind reads the child views from here instead of
     * searching the view tree again.
     */
    public final class AddonViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final TextView shortDescriptionView;
        public final CustomGroupTextView priceView;
        public final SwitchCompat subscribeSwitch;
        public final TextView actualPriceView;
        public final View actionButton;
        public final View buttonLayout;
        public final View detailsLayout;
        public final View detailsAndPriceContainer;
        public final View plusGroupLayout;
        public final TextView activePlusTitleView;
        public final ImageView nextActionIcon;
        public final TextView activeDescriptionView;

        public AddonViewHolder(View rootView) {
            this.rootView = rootView;

            this.titleView = (TextView) rootView.findViewById(R.id.addon_title);
            this.shortDescriptionView = (TextView) rootView.findViewById(R.id.addon_short_description);
            this.priceView = (CustomGroupTextView) rootView.findViewById(R.id.addon_price);
            this.subscribeSwitch = (SwitchCompat) rootView.findViewById(R.id.addon_subscribe_button);
            this.actualPriceView = (TextView) rootView.findViewById(R.id.addon_actual_price);
            this.activeDescriptionView = (TextView) rootView.findViewById(R.id.active_description);
            this.actionButton = rootView.findViewById(R.id.button_action);

            this.buttonLayout = rootView.findViewById(R.id.button_layout);
            this.detailsLayout = rootView.findViewById(R.id.addon_detals_layout);
            this.detailsAndPriceContainer = rootView.findViewById(R.id.addon_details_and_price_container);
            this.nextActionIcon = (ImageView) rootView.findViewById(R.id.next_action);
            this.plusGroupLayout = rootView.findViewById(R.id.plus_group_layout);
            this.activePlusTitleView = (TextView) rootView.findViewById(R.id.active_plus_title);
        }
    }

    /**
     * Receives the SubAddonDataController built by openSubAddonList, typed as the fragment's
     * DataController.
     */
    public interface ControllerCallback {
        void onControllerReady(SubPlusAddonListFragment.DataController dataController);
    }

}
