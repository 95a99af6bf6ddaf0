/*
 * Renders a full-width dashboard card of pay-as-you-use charges: international call and SMS
 * totals, roaming data, call and SMS totals, and an in-app credit panel. The constructor takes the
 * usage model from the dashboard data. bindView builds the large and small view holders, wires the
 * rate and navigation buttons, then calls bindUsage. bindData calls bindUsage again whenever a
 * newer DashboardDataModel arrives. bindUsage fills per-category rows, writes summed totals to the
 * small view and binds the app-credit panel, and computing the roaming total also stores it
 * through UserGuide and may schedule a reminder tooltip.
 */
package com.alsabex.selfcare.ui.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.api.model.account.AppType;
import com.alsabex.api.model.account.OtherUsageModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.PricePerUnit;
import com.alsabex.api.model.account.PromotionModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageAppModel;
import com.alsabex.api.model.account.UsageCategoryModel;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.discover.R;
import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.core.support.SupportCallbacks;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.ui.dialog.CustomDialog;
import com.alsabex.selfcare.ui.fragment.MenuFragment;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.ui.widget.CustomDataGraph;
import com.alsabex.selfcare.ui.widget.CustomGroupTextView;
import com.alsabex.selfcare.util.DisplayFormatter;

import java.util.List;

public class OtherUsageCard extends DashboardCard {

    private static final String LOG_TAG = "f";
    /**
     * Holder for the expanded layout, created in bindView and read by every bind step, so bindData
     * and bindUsage expect bindView to have run first.
     */
    private OtherUsageViewHolder largeCard;
    /**
     * Holder for the compact layout, which shows only the summed international and roaming totals
     * and anchors the roaming tooltip.
     */
    private GlobalTotalViewHolder smallCard;
    /**
     * Latest usage snapshot: set from the constructor's model and replaced on each bindData call
     * that receives a DashboardDataModel.
     */
    private OtherUsageModel usage;
    /**
     * Navigation callback used by button and panel clicks; the rates dialog action and the app
     * panel click skip navigation when it is null.
     */
    MenuFragment.MenuCallbacks listener;
    private DashboardDataModel dataModel;

    /**
     * Captures the usage model at construction so the first bindView has data to show before any
     * bindData call; the scroll listener is handed to the base card.
     */
    public OtherUsageCard(Context context, DashboardDataModel dashboardDataModel,
            MenuFragment.MenuCallbacks listener, ToggleListener scrollListener) {
        super(context);
        super.setListener(scrollListener);
        dataModel = dashboardDataModel;
        usage = dashboardDataModel.mUsageModel;
        this.listener = listener;
    }

    @Override
    public final boolean isDismissible() {
        return false;
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.dashboard_other_title);
    }

    @Override
    public final boolean isFullWidth() {
        return true;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.dashboard_payasuse_cardview;
    }

    @Override
    public final void bindView(View rootView) {

        largeCard = new OtherUsageViewHolder(rootView.findViewById(R.id.large_cardview));
        smallCard = new GlobalTotalViewHolder(rootView.findViewById(R.id.small_cardview));

        // Builds a non-dismissible rates dialog each time the button is tapped; its secondary
        // callback fetches a help article, and its secondary action asks the listener to navigate.
        largeCard.ratesActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CustomDialog.CustomDialogState dialogState = new CustomDialog.CustomDialogState();
                dialogState.dialogTitle = context.getString(R.string.circles_rates_dialog_title);
                dialogState.dialogBody = context.getString(R.string.circles_rates_dialog_message);
                dialogState.title = context.getString(R.string.circles_rates_dialog_action);
                dialogState.buttonsEnabled = true;
                dialogState.secondaryCallback = new CustomDialog.CustomDialogState.CustomDialogCallback() {
                    @Override
                    public boolean onAction(CustomDialog customDialog) {

                        // Progress is shown and the buttons are disabled while the article loads,
                        // so the request cannot be started again meanwhile; both article outcomes
                        // turn progress off and re-enable the buttons.
                        customDialog.showSecondaryProgress(true);
                        customDialog.setButtonsEnabled(false);
                        // id of the help article describing the rates
                        AppDialogs.loadAddon(context, 220739268L,
                                new SupportCallbacks.ArticleViewCallback() {
                            @Override
                            public void onArticleLoaded() {
                                customDialog.showSecondaryProgress(false);
                                customDialog.setButtonsEnabled(true);
                                customDialog.finish();
                            }

                            @Override
                            public void onArticleError() {
                                customDialog.setButtonsEnabled(true);
                                customDialog.showSecondaryProgress(false);
                            }
                        });

                        return false;
                    }
                };
                dialogState.body = context.getString(R.string.visit_circles_text);
                dialogState.dismissible = false;
                dialogState.setSecondaryAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.navigateTo(5001, false);
                        }
                    }
                });

                dialogState.show(context);

            }
        });

        // The first bind uses the usage captured in the constructor, and later updates come
        // through bindData.
        bindUsage(usage);

        largeCard.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This handler and the see-rates handler call the listener directly, so these two
                // buttons expect a non-null listener.
                listener.navigateTo(1007, false);
            }
        });
        largeCard.seeRatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                listener.navigateTo(5003, false);

            }
        });
    }

    @Override
    public final boolean isAlwaysVisible() {
        return true;
    }

    @Override
    public final void bindData(BaseDataModel model) {
        if (model instanceof DashboardDataModel) {
            DashboardDataModel dashboardDataModel = (DashboardDataModel) model;
            usage = dashboardDataModel.mUsageModel;
            bindUsage(usage);
        }
    }

    /**
     * A null usage model leaves every view as it was. Categories are bound first. The app-credit
     * panel is filled only when the app list holds an entry of type gentwo, and is hidden
     * otherwise.
     */
    private void bindUsage(OtherUsageModel usage) {

        if (usage != null) {

            bindCategories(usage.mPayAsUsage);

            PromotionModel promotion = usage.mPromotionModel;

            // findAppUsage walks the list without a null check, so mAppsUsage must be non-null
            // whenever the usage model is.
            UsageAppModel usageAppModel = findAppUsage(usage.mAppsUsage, AppType.gentwo);
            if (usageAppModel != null) {
                bindCirclesTalk(usageAppModel, promotion);

                // Set again on every bind; setOnClickListener replaces the earlier listener
                // instead of adding a second one.
                largeCard.appInfoHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.navigateTo(1006, false);
                        }
                    }
                });
            } else {
                // Hidden here; bindCirclesTalk makes the panel visible again if a later bind finds
                // the app entry.
                largeCard.appInfoHolder.root.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up each of the five category types once, then binds the summed totals on the small
     * view and the per-row prices and visibility on the large view. A row whose category is
     * missing or hidden is set to GONE, but its price text is still written.
     */
    private void bindCategories(List<UsageCategoryModel> categories) {

        UsageCategoryModel iddCallCategory = findCategory(categories, UsageType.idd_calls);
        UsageCategoryModel iddSmsCategory = findCategory(categories, UsageType.idd_sms);
        // global
        {
            // The total shows the not-available text only when neither international category
            // exists. Values are summed only for visible categories, while discounts are summed
            // from every present one. Example: calls visible with value 3.50 and discount 0.50,
            // and SMS hidden with value 1.20 and discount 0.20, give a total value of 3.50 and a
            // discount of 0.70.
            String iddCallsPrice = context.getString(R.string.not_available);
            if (iddCallCategory != null || iddSmsCategory != null) {
                double totalValue = 0;
                totalValue += isVisible(iddCallCategory) ? getValue(iddCallCategory) : 0;
                totalValue += isVisible(iddSmsCategory) ? getValue(iddSmsCategory) : 0;
                double discount = getDiscount(iddCallCategory) + getDiscount(iddSmsCategory);
                // The currency text comes from the first present category with a total price,
                // calls before SMS; getPrefix and getPostfix fall back to "$" and "SGD" when none
                // qualifies.
                String prefix = getPrefix(iddCallCategory, iddSmsCategory);
                String postfix = getPostfix(iddCallCategory, iddSmsCategory);
                PriceModel calls = new PriceModel(prefix, totalValue, postfix, discount);
                iddCallsPrice = DisplayFormatter.formatPriceAdjusted(calls, false);
            }
            smallCard.globalTotalValue.setText(iddCallsPrice);
        }

        // Each row shows its own category's total price, or the not-available text when the
        // category is absent.
        largeCard.iddCallValue.setText(formatPrice(iddCallCategory));
        largeCard.iddSmsValue.setText(formatPrice(iddSmsCategory));

        final UsageCategoryModel roamDataCategory = findCategory(categories, UsageType.roaming_data);
        final UsageCategoryModel roamCallCategory =
                findCategory(categories, UsageType.roaming_calls);
        final UsageCategoryModel roamSmsCategory = findCategory(categories, UsageType.roaming_sms);
        // roaming global
        {
            // The roaming total follows the same rules as the international total over three
            // categories. Values are added in data, call, SMS order, but the currency text is
            // taken in call, SMS, data order.
            double roamingTotalValue = 0;
            String roamingTotalPrice = context.getString(R.string.not_available);

            if (roamDataCategory != null || roamCallCategory != null || roamSmsCategory != null) {
                roamingTotalValue += isVisible(roamDataCategory) ? getValue(roamDataCategory) : 0;
                roamingTotalValue += isVisible(roamCallCategory) ? getValue(roamCallCategory) : 0;
                roamingTotalValue += isVisible(roamSmsCategory) ? getValue(roamSmsCategory) : 0;
                double discount = getDiscount(roamDataCategory);
                discount += getDiscount(roamCallCategory);
                discount += getDiscount(roamSmsCategory);
                String prefix = getPrefix(roamCallCategory, roamSmsCategory, roamDataCategory);
                String postfix = getPostfix(roamCallCategory, roamSmsCategory, roamDataCategory);
                PriceModel roamTotal = new PriceModel(prefix, roamingTotalValue, postfix, discount);
                roamingTotalPrice = DisplayFormatter.formatPriceAdjusted(roamTotal, false);
            }

            // Runs even when no roaming category exists, in which case the total passed is zero,
            // so the stored roaming amount is reset to zero too.
            checkRoamingReminder(roamingTotalValue);           

            smallCard.roamingTotalValue.setText(roamingTotalPrice);
        }

        largeCard.roamDataValue.setText(formatPrice(roamDataCategory));
        largeCard.roamCallValue.setText(formatPrice(roamCallCategory));
        largeCard.roamSmsValue.setText(formatPrice(roamSmsCategory));

        // Visibility is decided separately from the text above, so a present but hidden category
        // keeps a formatted price in a GONE row.
        largeCard.roamDataLayout.setVisibility(isVisible(roamDataCategory) ? View.VISIBLE : View.GONE);
        largeCard.roamCallsLayout.setVisibility(isVisible(roamCallCategory) ? View.VISIBLE : View.GONE);
        largeCard.roamSmsLayout.setVisibility(isVisible(roamSmsCategory) ? View.VISIBLE : View.GONE);

        largeCard.iddCallLayout.setVisibility(isVisible(iddCallCategory) ? View.VISIBLE : View.GONE);
        largeCard.iddSmsLayout.setVisibility(isVisible(iddSmsCategory) ? View.VISIBLE : View.GONE);

        // Only with verbose logging: tapping a row value shows a short toast with that category's
        // raw quantity, per-unit price and total price. The five handlers below build the same
        // text and differ only in which category they read. Each captures the category found
        // during this bind, so a toast shows that bind's data until bindCategories runs again and
        // replaces the listeners.
        if (BuildFlags.verboseLogging) {
            largeCard.iddCallValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    if (iddCallCategory != null) {
                        StringBuilder buf = new StringBuilder();
                        PricePerUnit pricePerUnit = iddCallCategory.mPricePerUnit;
                        PriceModel totalPrice = iddCallCategory.mTotalPrice;
                        String suffix = "";
                        // The unit suffix is added to the per-unit line only when a per-unit price
                        // exists; otherwise that line ends right after the formatted price.
                        if (pricePerUnit != null) {
                            UnitType unitType = pricePerUnit.mUnitType;
                            suffix = DisplayFormatter.getUnitSuffix(unitType);
                        }
                        double value = iddCallCategory.mValue;
                        UnitType unitType = iddCallCategory.mUnitType;
                        String formattedQty =
                                DisplayFormatter.formatQuantity(value, unitType);
                        String extra = "";
                        // toString is called on the category's unit type, so mUnitType must be
                        // non-null here. Other units are labelled with the enum constant's name,
                        // while kilobyte values are labelled "KB" and followed by the formatted
                        // quantity in brackets.
                        String suffix2 = unitType.toString();
                        if (unitType == UnitType.kilobyte) {
                            extra = "(" + formattedQty + ")";
                            suffix2 = "KB";
                        }

                        // The quantity is cast to long, which truncates it: a value of 2048.7
                        // kilobytes prints as "2048 KB" followed by the bracketed formatted
                        // quantity.
                        buf.append("Total value      : ").append((long) value).append(" ").append(
                                suffix2);
                        buf.append(extra).append("\n");
                        buf.append("Per Unit Price : ").append(
                                DisplayFormatter.formatPriceAdjusted(pricePerUnit, false)).append(
                                suffix).append("\n");
                        buf.append("Total price      : ").append(
                                DisplayFormatter.formatPriceAdjusted(totalPrice, false));

                        Toast.makeText(context, buf, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Same toast as the call handler above, built from the international SMS category.
            largeCard.iddSmsValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {

                    if (iddSmsCategory != null) {
                        StringBuilder buf = new StringBuilder();
                        PricePerUnit pricePerUnit = iddSmsCategory.mPricePerUnit;
                        PriceModel totalPrice = iddSmsCategory.mTotalPrice;
                        String suffix = "";
                        if (pricePerUnit != null) {
                            UnitType unitType = pricePerUnit.mUnitType;
                            suffix = DisplayFormatter.getUnitSuffix(unitType);
                        }
                        double value = iddSmsCategory.mValue;
                        UnitType unitType = iddSmsCategory.mUnitType;
                        String formattedQty =
                                DisplayFormatter.formatQuantity(value, unitType);
                        String extra = "";
                        String suffix2 = unitType.toString();
                        if (unitType == UnitType.kilobyte) {
                            extra = "(" + formattedQty + ")";
                            suffix2 = "KB";
                        }

                        buf.append("Total value      : ").append((long) value).append(" ").append(
                                suffix2);
                        buf.append(extra).append("\n");
                        buf.append("Per Unit Price : ").append(
                                DisplayFormatter.formatPriceAdjusted(pricePerUnit, false)).append(
                                suffix).append("\n");
                        buf.append("Total price      : ").append(
                                DisplayFormatter.formatPriceAdjusted(totalPrice, false));

                        Toast.makeText(context, buf, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Same toast, built from the roaming data category, which is the one most likely to be
            // in kilobytes and get the bracketed formatted quantity.
            largeCard.roamDataValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    if (roamDataCategory != null) {
                        StringBuilder buf = new StringBuilder();
                        PricePerUnit pricePerUnit = roamDataCategory.mPricePerUnit;
                        PriceModel totalPrice = roamDataCategory.mTotalPrice;
                        String suffix = "";
                        if (pricePerUnit != null) {
                            UnitType unitType = pricePerUnit.mUnitType;
                            suffix = DisplayFormatter.getUnitSuffix(unitType);
                        }
                        double value = roamDataCategory.mValue;
                        UnitType unitType = roamDataCategory.mUnitType;
                        String formattedQty =
                                DisplayFormatter.formatQuantity(value, unitType);
                        String extra = "";
                        String suffix2 = unitType.toString();
                        if (unitType == UnitType.kilobyte) {
                            extra = "(" + formattedQty + ")";
                            suffix2 = "KB";
                        }

                        buf.append("Total value      : ").append((long) value).append(" ").append(
                                suffix2);
                        buf.append(extra).append("\n");
                        buf.append("Per Unit Price : ").append(
                                DisplayFormatter.formatPriceAdjusted(pricePerUnit, false)).append(
                                suffix).append("\n");
                        buf.append("Total price      : ").append(
                                DisplayFormatter.formatPriceAdjusted(totalPrice, false));

                        Toast.makeText(context, buf, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Same toast, built from the roaming calls category.
            largeCard.roamCallValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    if (roamCallCategory != null) {
                        StringBuilder buf = new StringBuilder();
                        PricePerUnit pricePerUnit = roamCallCategory.mPricePerUnit;
                        PriceModel totalPrice = roamCallCategory.mTotalPrice;
                        String suffix = "";
                        if (pricePerUnit != null) {
                            UnitType unitType = pricePerUnit.mUnitType;
                            suffix = DisplayFormatter.getUnitSuffix(unitType);
                        }
                        double value = roamCallCategory.mValue;
                        UnitType unitType = roamCallCategory.mUnitType;
                        String formattedQty =
                                DisplayFormatter.formatQuantity(value, unitType);
                        String extra = "";
                        String suffix2 = unitType.toString();
                        if (unitType == UnitType.kilobyte) {
                            extra = "(" + formattedQty + ")";
                            suffix2 = "KB";
                        }

                        buf.append("Total value      : ").append((long) value).append(" ").append(
                                suffix2);
                        buf.append(extra).append("\n");
                        buf.append("Per Unit Price : ").append(
                                DisplayFormatter.formatPriceAdjusted(pricePerUnit, false)).append(
                                suffix).append("\n");
                        buf.append("Total price      : ").append(
                                DisplayFormatter.formatPriceAdjusted(totalPrice, false));

                        Toast.makeText(context, buf, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Same toast, built from the roaming SMS category.
            largeCard.roamSmsValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    if (roamSmsCategory != null) {
                        StringBuilder buf = new StringBuilder();
                        PricePerUnit pricePerUnit = roamSmsCategory.mPricePerUnit;
                        PriceModel totalPrice = roamSmsCategory.mTotalPrice;
                        String suffix = "";
                        if (pricePerUnit != null) {
                            UnitType unitType = pricePerUnit.mUnitType;
                            suffix = DisplayFormatter.getUnitSuffix(unitType);
                        }
                        double value = roamSmsCategory.mValue;
                        UnitType unitType = roamSmsCategory.mUnitType;
                        String formattedQty =
                                DisplayFormatter.formatQuantity(value, unitType);
                        String extra = "";
                        String suffix2 = unitType.toString();
                        if (unitType == UnitType.kilobyte) {
                            extra = "(" + formattedQty + ")";
                            suffix2 = "KB";
                        }

                        buf.append("Total value      : ").append((long) value).append(" ").append(
                                suffix2);
                        buf.append(extra).append("\n");
                        buf.append("Per Unit Price : ").append(
                                DisplayFormatter.formatPriceAdjusted(pricePerUnit, false)).append(
                                suffix).append("\n");
                        buf.append("Total price      : ").append(
                                DisplayFormatter.formatPriceAdjusted(totalPrice, false));

                        Toast.makeText(context, buf, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Asks UserGuide whether the tip applies to this total. If it does, a tooltip anchored on the
     * roaming total container is shown one second later, and dismissing it stores roamingTip as
     * true. The amount is saved only after the check, so the check sees the amount stored by the
     * previous bind rather than the current one.
     */
    private void checkRoamingReminder(double roamingTotalValue) {
            
        final UserGuide userGuide = new UserGuide(context);
        if (userGuide.shouldShowRoamingTip(roamingTotalValue)) {

            // Posting on the anchor view runs the tooltip on the UI thread after this bind has
            // returned; the runnable reads smallCard when it fires.
            smallCard.roamingTotalContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String message = context.getString(R.string.roaming_reminder_message);
                    String title = context.getString(R.string.roaming_reminder_title);
                    TooltipDismissListener dismissListener = new TooltipDismissListener() {
                        @Override
                        public void onDismiss() {
                            userGuide.putBoolean(UserGuide.roamingTip, true);
                        }
                    };

                    // The tooltip goes through the addon listener of the auth service held by the
                    // listener hub singleton, with the container as its anchor.
                    ListenerHubImpl.SingletonHolder.getInstance().getAuthService()
                            .getAddonListener()
                            .handleAction(smallCard.roamingTotalContainer,
                                    message, title, dismissListener);
                }
            }, 1000L);
        }

        // store the latest value
        userGuide.setRoamingAmountDouble(roamingTotalValue);
    
    }

    /**
     * Returns the prefix of the first argument that is non-null and has a total price, even if
     * that prefix is itself null, so a later argument is never consulted once one qualifies.
     * Example: getPrefix(null, smsWithPrice) returns the SMS prefix; "$" is returned only when no
     * argument qualifies.
     */
    private static String getPrefix(UsageCategoryModel... categories) {

        String defPrefix = "$";
        for(UsageCategoryModel categoryModel:categories) {
            if(categoryModel != null && categoryModel.mTotalPrice != null) {
                return categoryModel.mTotalPrice.mPrefix;
            }
        }
        return defPrefix;
    }

    /**
     * Same selection rule as getPrefix, applied to the postfix, with "SGD" as the fallback when no
     * argument has a total price.
     */
    private static String getPostfix(UsageCategoryModel... categories) {

        String defPostFix = "SGD";
        for(UsageCategoryModel categoryModel:categories) {
            if(categoryModel != null && categoryModel.mTotalPrice != null) {
                return categoryModel.mTotalPrice.mPostfix;
            }
        }
        return defPostFix;
    }

    /**
     * Fills the app-credit panel and makes it visible: the graph background becomes a logo, the
     * left text shows credit used, the extra text shows remaining credit, and the total text's
     * pre-text is cleared. A promotion puts its mLine2 in the info title; without one, both the
     * title and the value are hidden.
     */
    private void bindCirclesTalk(UsageAppModel usageAppModel, PromotionModel promotionModel) {

        AppInfoViewHolder appInfoHolder = largeCard.appInfoHolder;
        appInfoHolder.root.setVisibility(View.VISIBLE);

        appInfoHolder.typeInfoText.setText(context.getString(R.string.screen_circles_talk));
        appInfoHolder.typeInfoText.setTextColor(context.getResources().getColor(R.color.blue));

        appInfoHolder.dataGraph.setBackgroundResource(R.drawable.ic_circlestalk_logo);

        PriceModel creditUsed = usageAppModel.mUsed;
        PriceModel creditBalance = usageAppModel.mLeft;
        String usedCredit = DisplayFormatter.formatPriceAdjusted(creditUsed, false);
        String credit = DisplayFormatter.formatPriceAdjusted(creditBalance, false);

        // Credit used
        appInfoHolder.leftInfoText.setPreTextColorRes(R.color.blue);
        appInfoHolder.leftInfoText.setPreText(context.getString(R.string.circlestalk_credit_used));
        appInfoHolder.leftInfoText.setText(usedCredit);

        appInfoHolder.totalInfoText.setPreText("");

        appInfoHolder.extraInfo.setVisibility(View.VISIBLE);
        appInfoHolder.extraInfo.setPreTextColorRes(R.color.blue);
        appInfoHolder.extraInfo.setPreText(context.getString(R.string.circlestalk_credit_balance));
        appInfoHolder.extraInfo.setText(credit);

        if (promotionModel != null) {
            appInfoHolder.infoTitle.setVisibility(View.VISIBLE);
            appInfoHolder.infoTitle.setText(promotionModel.mLine2);
        } else {
            appInfoHolder.infoTitle.setVisibility(View.GONE);
            appInfoHolder.infoValue.setVisibility(View.GONE);
        }
    }

    /**
     * A null category yields the not-available text; a present category is formatted from its
     * total price even if it is hidden.
     */
    private String formatPrice(UsageCategoryModel usageCategoryModel) {

        String price = context.getString(R.string.not_available);

        if (usageCategoryModel != null) {
            price = DisplayFormatter.formatPriceAdjusted(usageCategoryModel.mTotalPrice, false);
        }

        return price;
    }

    /**
     * Returns the first entry whose app type matches, compared by enum identity, or null when none
     * matches.
     */
    private static UsageAppModel findAppUsage(List<UsageAppModel> appModels, AppType appType) {

        for (UsageAppModel model : appModels) {
            if (model.mAppType == appType) {
                return model;
            }
        }

        return null;
    }

    /**
     * Returns null for a null list or when nothing matches; if a type appears more than once, the
     * first entry wins.
     */
    private static UsageCategoryModel findCategory(List<UsageCategoryModel> categories,
            UsageType usageType) {

        if (categories != null) {
            for (UsageCategoryModel model : categories) {
                if (model.mUsageType == usageType) {
                    return model;
                }
            }
        }

        return null;
    }

    /**
     * Treats a missing category as hidden, so callers can pass the nullable lookup results
     * directly.
     */
    private static boolean isVisible(UsageCategoryModel categoryModel) {

        return categoryModel != null && categoryModel.mIsVisible;
    }

    /**
     * Zero when the category or its total price is absent. Callers add this regardless of
     * visibility, unlike getValue.
     */
    private static double getDiscount(UsageCategoryModel categoryModel) {

        double discount = 0;
        if (categoryModel != null && categoryModel.mTotalPrice != null) {
            discount = categoryModel.mTotalPrice.mDiscount;
        }

        return discount;
    }

    /**
     * Zero when the category or its total price is absent, which keeps the totals' additions free
     * of null checks.
     */
    private static double getValue(UsageCategoryModel categoryModel) {

        double value = 0;
        if (categoryModel != null && categoryModel.mTotalPrice != null) {
            value = categoryModel.mTotalPrice.mValue;
        }

        return value;
    }

    @Override
    public final void onDetach() {

    }

    /**
     * Caches the app-credit panel's child views by id; each cast must match the view type in the
     * layout, or construction throws ClassCastException.
     */
    final class AppInfoViewHolder {

        final View root;
        final View dotIndicator;
        final CustomDataGraph dataGraph;
        final CustomGroupTextView leftInfoText;
        final TextView typeInfoText;
        final CustomGroupTextView totalInfoText;
        final TextView infoTitle;
        final TextView infoValue;
        final CustomGroupTextView extraInfo;

        public AppInfoViewHolder(View root) {

            this.root = root;
            this.dotIndicator = root.findViewById(R.id.data_dot_indicator);
            this.dataGraph = (CustomDataGraph) root.findViewById(R.id.graphview_container);
            this.leftInfoText = (CustomGroupTextView) root.findViewById(R.id.data_left_info_text);
            this.typeInfoText = (TextView) root.findViewById(R.id.data_type_info_text);
            this.totalInfoText = (CustomGroupTextView) root.findViewById(R.id.total_info_text);
            this.infoTitle = (TextView) root.findViewById(R.id.info_title);
            this.infoValue = (TextView) root.findViewById(R.id.info_value);
            this.extraInfo = (CustomGroupTextView) root.findViewById(R.id.extra_info);
        }
    }

    /**
     * Caches the expanded layout's rows, value texts and buttons, and builds a nested holder for
     * the app-credit panel inside it.
     */
    final class OtherUsageViewHolder {

        final View root;
        final View iddCallLayout;
        final View iddSmsLayout;
        final View roamDataLayout;
        final View roamCallsLayout;
        final View roamSmsLayout;
        final AppInfoViewHolder appInfoHolder;
        final TextView iddCallValue;
        final TextView iddSmsValue;
        final TextView roamDataValue;
        final TextView roamCallValue;
        final TextView roamSmsValue;
        final View ratesActionButton;
        final TextView settingsButton;
        final TextView seeRatesButton;

        public OtherUsageViewHolder(View root) {

            this.root = root;

            this.iddCallLayout = root.findViewById(R.id.idd_call_layout);
            this.iddSmsLayout = root.findViewById(R.id.idd_sms_layout);
           
            this.roamDataLayout = root.findViewById(R.id.roam_data_layout);
            this.roamCallsLayout = root.findViewById(R.id.roam_calls_layout);
            this.roamSmsLayout = root.findViewById(R.id.roam_sms_layout);
            this.appInfoHolder = new AppInfoViewHolder(root.findViewById(R.id.app_info_layout));
            this.iddCallValue = (TextView) root.findViewById(R.id.idd_call_value);
            this.iddSmsValue = (TextView) root.findViewById(R.id.idd_sms_value);
            this.roamDataValue=  (TextView) root.findViewById(R.id.roam_data_value);
            this.roamCallValue=  (TextView) root.findViewById(R.id.roam_call_value);
            this.roamSmsValue=  (TextView) root.findViewById(R.id.roam_sms_value);
            this.ratesActionButton = root.findViewById(R.id.rates_action_button);
            this.settingsButton = (TextView) root.findViewById(R.id.settings_button);
            this.seeRatesButton = (TextView) root.findViewById(R.id.see_rates_button);
        }
    }

    /**
     * Holds the compact layout's two total texts and the container that anchors the roaming
     * reminder tooltip.
     */
    final class GlobalTotalViewHolder {

        final View root;
        final TextView globalTotalValue;
        final TextView roamingTotalValue;
        final TextView roamingTotal;
        final View roamingTotalContainer;
        final ImageView globalImage;

        public GlobalTotalViewHolder(View root) {

            this.root = root;
            this.globalTotalValue = (TextView) root.findViewById(R.id.global_total_value);
            this.roamingTotalValue = (TextView) root.findViewById(R.id.roaming_total_value);
            this.roamingTotal = (TextView) root.findViewById(R.id.roaming_total);
            this.globalImage = (ImageView) root.findViewById(R.id.global_image);
            this.roamingTotalContainer = root.findViewById(R.id.roaming_total_container);
        }
    }
}
