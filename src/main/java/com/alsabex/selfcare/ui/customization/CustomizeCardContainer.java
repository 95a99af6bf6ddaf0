/*
 * Drives the plan customization screen: a current-plan summary header in slot 1 and, when both
 * feature entries are present, a tab view in slot 2 sit above an AddonListAdapter. A shared
 * CustomizedPlanObserver tracks the selected data, calls and SMS add-ons against the subscribed
 * ones. initHeaders rebuilds the observer and headers from the model, and selections flow back
 * through addonChangeListener to update the summary price and tab state. The tab view's confirm
 * opens showConfirmDialog, whose dismiss action saveDataAndClose reports totals to analytics and
 * refreshes the account.
 */
package com.alsabex.selfcare.ui.customization;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsabex.api.model.account.AddonSubscription;
import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.BillingCycle;
import com.alsabex.api.model.account.ExtraAddonModel;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.api.model.account.SubscribedAddon;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.FeatureRegistry;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.CustomizeDataModel;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.network.model.BaseEntry;
import com.alsabex.selfcare.network.model.PlusEntry;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.ui.dialog.UpdateRoamingSettingsDialog;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.dialog.action.callback.SubscribeActionCallback;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CustomizeCardContainer extends ListHeaderManager {
    /**
     * Created once in the constructor and attached to the list view only on the first initHeaders.
     */
    public final AddonListAdapter adapter;
    /**
     * False until the first initHeaders attaches the adapter; later calls only switch the usage
     * type.
     */
    private boolean initialized = false;
    public CustomizeDataModel planData;
    final CommonActionDialog.ActionListener dialogListener;
    private final UsageListener usageListener;
    /**
     * Shared with the adapter and every item it creates, so a selection made in any item is seen
     * by the price and confirm logic here.
     */
    final CustomizedPlanObserver addonState;
    /**
     * Initial tab handed to the tab header when it is first created.
     */
    private int defaultTab = 0;

    /**
     * Wraps the summary layout shown inside the confirm dialog; the root must be a LinearLayout
     * because the constructor casts it.
     */
    final class PlanSummaryHolder {
        final TextView basicCallValue;
        final TextView basicDataValue;
        final TextView basicSmsValue;
        final View root;

        public PlanSummaryHolder(View root) {
            this.root = root;
            this.basicDataValue = (TextView) root.findViewById(R.id.basic_data_value);
            this.basicCallValue = (TextView) root.findViewById(R.id.basic_call_value);
            this.basicSmsValue = (TextView) root.findViewById(R.id.basic_sms_value);
            View addonLayout = root.findViewById(R.id.addon_layout);
            ((LinearLayout) this.root).setWeightSum(3.0f);
            addonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True when any general add-on has currentAddonId as its own id (both non-empty) or as its
     * free package id; an empty list gives false.
     */
    private static boolean matchesAddon(String currentAddonId, List<GeneralAddonModel> generalAddons) {
        for (GeneralAddonModel addon : generalAddons) {
            String generalAddonId = addon.mId;
            String freePackageId = addon.freePackageId;
            if ((!TextUtils.isEmpty(currentAddonId) && !TextUtils.isEmpty(generalAddonId) && currentAddonId.equals(generalAddonId)) || (!TextUtils.isEmpty(freePackageId) && freePackageId.equals(currentAddonId))) {
                return true;
            }
        }
        return false;
    }
    /**
     * While addonState.planChanged is true, which holds for the whole of initHeaders, selections
     * are ignored, so items rebound during a rebuild cannot alter the observer.
     */
    private DashboardItem.AddonSelectionListener addonChangeListener = new DashboardItem.AddonSelectionListener() {
        @Override
        public final void onAddonSelected(ExtraAddonModel addon, boolean isChanged) {
            if (!CustomizeCardContainer.this.addonState.planChanged) {
                AppLogger.logDebug("CustomizeCardContainer", "onPlanDataModify : isChanged: " + String.valueOf(isChanged));
                CustomizeCardContainer.this.addonState.putAddon(addon);
                DashboardItem item = CustomizeCardContainer.this.getHeader(1);
                if (item instanceof CurrentPlanAdapter) {
                    CurrentPlanAdapter adapter = (CurrentPlanAdapter) item;
                    CustomizedPlanObserver observer = CustomizeCardContainer.this.addonState;
                    AddonType type = addon.mAddonType;
                    // The summary gets the value CurrentPlanAdapter.getAddonValue reads from the
                    // user plan plus the selected add-on's mValue, e.g. 1000 plus 500 is bound as
                    // 1500, followed by the observer's recalculated price.
                    double currentValue = CurrentPlanAdapter.getAddonValue(adapter.userPlan, type);
                    double value = addon.mValue;
                    adapter.bindAddon(type, currentValue + value, isChanged);
                    adapter.bindPrice(observer.calculatePrice(), observer.isPlanChanged());
                }
                // The tab header, if present, is told whether the selection now differs from the
                // subscription.
                DashboardItem header = CustomizeCardContainer.this.getHeader(2);
                if (header instanceof CustomizeTabView) {
                    ((CustomizeTabView) header).updateForPlanChange(CustomizeCardContainer.this.addonState.isPlanChanged(), false);
                }
            }
        }
    };
    private CustomizeTabView.OnUsageTypeSelectedListener tabCallback = new CustomizeTabView.OnUsageTypeSelectedListener() {
        @Override
        public final void onUsageTypeSelected(UsageType usageType) {
            CustomizeCardContainer.this.selectUsageType(usageType);
        }
    };
    /**
     * Given to the confirm dialog as its onDismiss action.
     */
    Runnable applyAction = new Runnable() {
        @Override
        public final void run() {
            CustomizeCardContainer.this.saveDataAndClose();
        }
    };
    private CustomizeTabView.OnPlanActionListener confirmCallback = new CustomizeTabView.OnPlanActionListener() {
        @Override
        public final void onConfirm() {
            CustomizeCardContainer.this.showConfirmDialog();
        }

        // Reset rebuilds from the plan model, and initHeaders then puts the observer's selections
        // back to the subscribed add-ons.
        @Override
        public final void onReset() {
            CustomizeCardContainer.this.updateHeaders(CustomizeCardContainer.this.planData);
        }
    };

    public interface UsageListener {
        void onAddonsChanged(UsageType usageType);
        void onUsageChanged(UsageType usageType);
    }

    /**
     * planData must be replaced before initHeaders reads it; the base class update runs only
     * afterwards.
     */
    @Override
    public final void updateHeaders(BaseDataModel data) {
        this.planData = (CustomizeDataModel) data;
        initHeaders();
        super.updateHeaders(data);
    }

    public CustomizeCardContainer(Context context, CustomizeDataModel data, CommonActionDialog.ActionListener dialogListener, UsageListener usageListener, CustomizeAddonItem.ControllerCallback planCallback, int defaultTab, UpdateRoamingSettingsDialog.Callback2 settingsCallback) {
        super(context);
        this.planData = data;
        this.dialogListener = dialogListener;
        this.usageListener = usageListener;
        // The observer starts from the same model the container holds and is re-pointed at
        // planData on every initHeaders.
        this.addonState = new CustomizedPlanObserver(this.planData);
        this.adapter = new AddonListAdapter(context, this.addonState, this.addonChangeListener, this.dialogListener, planCallback, settingsCallback);
        this.defaultTab = defaultTab;
    }

    @Override
    public final void initHeaders() {
        // Blocks addonChangeListener until the flag is cleared at the end of this method.
        this.addonState.planChanged = true;
        SubscribedAddon subscribedAddon = this.planData.mUserPlanModel.mSubscribeAddons;
        if (subscribedAddon != null) {
            List<GeneralAddonModel> validAddonList = subscribedAddon.mGeneralAddonList;
            if (!GeneralUtils.isListEmpty(validAddonList)) {
                // Maps free package id to add-on id for each subscribed add-on whose free package
                // the observer knows as a group.
                Map<String, String> validAddonMap = new HashMap();
                for (GeneralAddonModel validAddon : validAddonList) {
                    if (this.addonState.hasAddonGroup(validAddon.freePackageId)) {
                        validAddonMap.put(validAddon.freePackageId, validAddon.mId);
                    }
                }
                // Add subscribed add-ons that are missing from the available list
                List<GeneralAddonModel> availableAddons = this.planData.mGeneralAddonList;
                // A subscribed add-on is appended to the model's offered list when its id is not a
                // key of that map and matchesAddon finds it nowhere in the list. The adapter then
                // builds an item for it, and planData.mGeneralAddonList itself is changed.
                for (GeneralAddonModel validAddon2 : validAddonList) {
                    String planAddonId = validAddon2.mId;
                    if (validAddonMap.isEmpty() || !validAddonMap.containsKey(planAddonId)) {
                        if (!matchesAddon(planAddonId, availableAddons)) {
                            availableAddons.add(validAddon2);
                        }
                    }
                }
            }
        }
        CustomizedPlanObserver customizedPlanObserver = this.addonState;
        customizedPlanObserver.data = this.planData;
        // Reindexes the observer from the user plan, then resets each of the three selections to
        // the subscribed add-on, discarding choices that were never confirmed.
        customizedPlanObserver.buildAddonIndex(customizedPlanObserver.data.mUserPlanModel);
        customizedPlanObserver.addonsByType.clear();
        customizedPlanObserver.putAddon(customizedPlanObserver.getSubscribedAddon(AddonType.data));
        customizedPlanObserver.putAddon(customizedPlanObserver.getSubscribedAddon(AddonType.calls));
        customizedPlanObserver.putAddon(customizedPlanObserver.getSubscribedAddon(AddonType.sms));
        // Each header is created only once; later calls find it already present and reuse it.
        if (!hasHeader(1)) {
            UserPlanModel userPlanModel = this.planData.mUserPlanModel;
            addHeader(1, new CurrentPlanAdapter(this.context, userPlanModel));
        }
        boolean hasUserGuideTabHeader = hasHeader(2);
        boolean plusEnabled;
        // The tab header needs both feature entries; without it, currentUsageType always falls
        // back to data.
        if (FeatureRegistry.isFeaturePresent(BaseEntry.class)) {
            plusEnabled = FeatureRegistry.isFeaturePresent(PlusEntry.class);
        } else {
            plusEnabled = false;
        }
        if (!hasUserGuideTabHeader && plusEnabled) {
            addHeader(2, new CustomizeTabView(this.context, this.tabCallback, this.confirmCallback, this.defaultTab));
        }
        UsageType usageType = currentUsageType();
        this.adapter.setData(this.planData);
        // The first run attaches the adapter with the tab's usage type already set, while later
        // runs go through selectUsageType so the shown list refreshes.
        if (!this.initialized) {
            this.adapter.usageType = usageType;
            this.listView.setAdapter(this.adapter);
            this.initialized = true;
            notifyListener();
        } else {
            selectUsageType(usageType);
        }
        this.addonState.planChanged = false;
    }

    /**
     * The listener is notified before the adapter switches lists, and notifyListener reads the tab
     * header rather than this argument.
     */
    final void selectUsageType(UsageType usageType) {
        notifyListener();
        this.adapter.usageType = usageType;
        this.adapter.notifyDataSetChanged();
    }

    private UsageType currentUsageType() {
        UsageType usageType = UsageType.data;
        DashboardItem header = getHeader(2);
        if (header != null && header instanceof CustomizeTabView) {
            usageType = ((CustomizeTabView) header).getSelectedUsageType();
        }
        return usageType;
    }

    /**
     * Moves the tab header's selection to index type; nothing happens when slot 2 holds no tab
     * view.
     */
    public final void hideHeader(int type) {
        DashboardItem tabsItem = getHeader(2);
        if (tabsItem != null && (tabsItem instanceof CustomizeTabView)) {
            CustomizeTabView tabView = (CustomizeTabView) tabsItem;
            tabView.selectedTab = type;
            tabView.holder.tabsLayout.setTabSelected(tabView.selectedTab);
        }
    }

    private boolean hasAddons() {
        return this.addonState.hasExtraDataPrimary() || this.addonState.hasExtraDataSecondary() || this.addonState.hasExtraDataTertiary();
    }

    /**
     * On the add-ons tab, onAddonsChanged fires when general add-ons are offered; on any other tab
     * it fires when any extra-data flag is set. Otherwise onUsageChanged is sent, and a null
     * listener hears nothing.
     */
    private void notifyListener() {
        if (this.usageListener != null) {
            UsageType usageType = currentUsageType();
            if (usageType == UsageType.addons) {
                if (!isGeneralAddonsEmpty()) {
                    this.usageListener.onAddonsChanged(usageType);
                    return;
                }
            } else if (hasAddons()) {
                this.usageListener.onAddonsChanged(usageType);
                return;
            }
            this.usageListener.onUsageChanged(usageType);
        }
    }

    private boolean isGeneralAddonsEmpty() {
        return GeneralUtils.isListEmpty(this.planData.mGeneralAddonList);
    }

    /**
     * Does nothing unless the selection differs from the subscription, and a blocked account gets
     * the account message instead of the dialog.
     */
    private void showConfirmDialog() {
        if (this.addonState.isPlanChanged()) {
            if (AppDialogs.isBlocked()) {
                AppDialogs.showAccountMessage(this.context);
                return;
            }
            String monthlyPostfix = this.context.getString(R.string.monthly_postfix);
            CommonActionDialog.ActionConfig config = new CommonActionDialog.ActionConfig();
            BillingCycle billingCycle = this.planData.mUserPlanModel.mBillingCycle;
            // Without a billing cycle the disclaimer is formatted with an empty date.
            String changeDateInfo = billingCycle != null ? GeneralUtils.formatDayMonth(billingCycle.mEndDate) : "";
            String disclaimer = this.context.getString(R.string.plan_update_dialog_extra_info, changeDateInfo);
            config.title = this.context.getString(R.string.plan_update_dialog_title);
            config.subtitle = this.context.getString(R.string.plan_update_dialog_subtitle);
            config.buttonText = this.context.getString(R.string.customize_plan_update_confirm);
            config.disclaimer = disclaimer;
            config.actionText = monthlyPostfix;
            CustomizedPlanObserver observer = this.addonState;
            // Collect a subscribe or unsubscribe action for every changed add-on type
            List<AddonSubscription> changedList = new ArrayList<>();
            ExtraAddonModel dataAddon = observer.addonsByType.get(AddonType.data);
            if (!CustomizedPlanObserver.isSameAddon(observer.getSubscribedAddon(AddonType.data), dataAddon)) {
                // A dummy add-on as the selection means unsubscribing, and the dummy's own id is
                // still sent in the action.
                SubscribeAction action = CustomizedPlanObserver.isDummyAddon(dataAddon) ? SubscribeAction.unsubscribe : SubscribeAction.subscribe;
                changedList.add(new AddonSubscription(AddonType.data, action, dataAddon.mAddonId));
            }
            ExtraAddonModel callsAddon = observer.addonsByType.get(AddonType.calls);
            if (!CustomizedPlanObserver.isSameAddon(observer.getSubscribedAddon(AddonType.calls), callsAddon)) {
                SubscribeAction action = CustomizedPlanObserver.isDummyAddon(callsAddon) ? SubscribeAction.unsubscribe : SubscribeAction.subscribe;
                changedList.add(new AddonSubscription(AddonType.calls, action, callsAddon.mAddonId));
            }
            ExtraAddonModel smsAddon = observer.addonsByType.get(AddonType.sms);
            if (!CustomizedPlanObserver.isSameAddon(observer.getSubscribedAddon(AddonType.sms), smsAddon)) {
                SubscribeAction action = CustomizedPlanObserver.isDummyAddon(smsAddon) ? SubscribeAction.unsubscribe : SubscribeAction.subscribe;
                changedList.add(new AddonSubscription(AddonType.sms, action, smsAddon.mAddonId));
            }
            config.primaryAction = new SubscribeActionCallback(changedList);
            // The dialog shows the observer's computed price, and its primary action runs the
            // collected changes through SubscribeActionCallback.
            config.preText = DisplayFormatter.formatPriceAdjusted(this.addonState.calculatePrice(), false);
            config.onDismiss = this.applyAction;
            View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customize_current_plan_layout, this.listView, false);
            PlanSummaryHolder vh = new PlanSummaryHolder(view);
            // Each summary value is the plan's basic amount plus the selected add-on's amount,
            // formatted in kilobytes, seconds and SMS units respectively.
            vh.basicDataValue.setText(DisplayFormatter.formatQuantity(this.addonState.getBasicValue(AddonType.data) + this.addonState.getAddonValue(AddonType.data), UnitType.kilobyte));
            vh.basicCallValue.setText(DisplayFormatter.formatQuantity(this.addonState.getBasicValue(AddonType.calls) + this.addonState.getAddonValue(AddonType.calls), UnitType.seconds));
            vh.basicSmsValue.setText(DisplayFormatter.formatQuantity(this.addonState.getBasicValue(AddonType.sms) + this.addonState.getAddonValue(AddonType.sms), UnitType.sms));
            config.customView = vh.root;
            config.show(this.context);
        }
    }

    /**
     * Reports the change to analytics, marks the customize tip as shown, tells the dialog listener
     * and refreshes the account, in that order.
     */
    private void saveDataAndClose() {
        ControllerCallbacks callbacks = AmApplication.getControllerService().getControllers().getAnalytics();
        CustomizedPlanObserver observer = this.addonState;
        PriceModel price = observer.data.mUserPlanModel.mBill.mPrice;
        double basePrice = price.mValue;
        // New monthly cost: base price with the selected add-ons replacing the subscribed ones
        ExtraAddonModel selectedData = observer.addonsByType.get(AddonType.data);
        ExtraAddonModel subscribedData = observer.getSubscribedAddon(AddonType.data);
        // Each type swaps the subscribed add-on's price for the selected one's: base 20, with data
        // selected at 5 replacing 3 and calls and SMS unchanged, gives 22.
        double totalCost = basePrice + CustomizedPlanObserver.getAddonPrice(selectedData) - CustomizedPlanObserver.getAddonPrice(subscribedData);
        ExtraAddonModel selectedCalls = observer.addonsByType.get(AddonType.calls);
        ExtraAddonModel subscribedCalls = observer.getSubscribedAddon(AddonType.calls);
        totalCost = totalCost + CustomizedPlanObserver.getAddonPrice(selectedCalls) - CustomizedPlanObserver.getAddonPrice(subscribedCalls);
        ExtraAddonModel selectedSms = observer.addonsByType.get(AddonType.sms);
        ExtraAddonModel subscribedSms = observer.getSubscribedAddon(AddonType.sms);
        totalCost = totalCost + CustomizedPlanObserver.getAddonPrice(selectedSms) - CustomizedPlanObserver.getAddonPrice(subscribedSms);
        // Quantities add the plan's basic amount to both the selected and the subscribed add-on
        // value for each type.
        int basicData = observer.getBasicValue(AddonType.data);
        int basicCalls = observer.getBasicValue(AddonType.calls);
        int basicSms = observer.getBasicValue(AddonType.sms);
        PlanTotals planTotals = new PlanTotals(totalCost, price.mValue,
                CustomizedPlanObserver.getAddonValueFloat(selectedData) + basicData, CustomizedPlanObserver.getAddonValueFloat(subscribedData) + basicData,
                CustomizedPlanObserver.getAddonValueFloat(selectedCalls) + basicCalls, CustomizedPlanObserver.getAddonValueFloat(subscribedCalls) + basicCalls,
                CustomizedPlanObserver.getAddonValueFloat(selectedSms) + basicSms, CustomizedPlanObserver.getAddonValueFloat(subscribedSms) + basicSms);
        // The PlanTotals fields named used carry the selected totals, and those named total carry
        // the subscribed ones.
        callbacks.onLocationUpdated(planTotals.totalCost, planTotals.basePrice, planTotals.dataUsed, planTotals.dataTotal, planTotals.callsUsed, planTotals.callsTotal, planTotals.smsUsed, planTotals.smsTotal);
        new UserGuide(AmApplication.getAppContext()).markCustomizePlanTipShown();
        if (this.dialogListener != null) {
            this.dialogListener.onDismissed();
        }
        AmApplication.getControllerService().getControllers().getAccountController().refresh();
    }

    /**
     * Carries the totals computed in saveDataAndClose into the analytics call.
     */
    public static final class PlanTotals {
        final double totalCost;
        final double basePrice;
        final float dataUsed;
        final float dataTotal;
        final float callsUsed;
        final float callsTotal;
        final float smsUsed;
        final float smsTotal;

        public PlanTotals(double price, double basePrice, float dataUsed, float dataTotal, float callsUsed, float callsTotal, float smsUsed, float smsTotal) {
            this.totalCost = price;
            this.basePrice = basePrice;
            this.dataUsed = dataUsed;
            this.dataTotal = dataTotal;
            this.callsUsed = callsUsed;
            this.callsTotal = callsTotal;
            this.smsUsed = smsUsed;
            this.smsTotal = smsTotal;
        }
    }
}
