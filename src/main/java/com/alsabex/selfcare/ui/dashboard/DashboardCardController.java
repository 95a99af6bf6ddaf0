/*
 * Decides which dashboard cards appear as list headers, each in a fixed integer slot, and keeps
 * them in step with the dashboard data. initHeaders walks the slots in turn: it adds a card when
 * its condition holds and the slot is empty, removes it when the condition fails, and rebinds an
 * existing card in slots 3 and 8. initHeaders is rerun from updateHeaders, setRoamingRates,
 * notifyCardsChanged (through updateHeaders) and scheduleRefresh. Runs share dashboardData,
 * roamingRates, the public billSummary and hasDataScreen, which drives the spacer footer in
 * updateFooter. Several slots read dashboardData without a null check, so it must be set before
 * initHeaders runs.
 */
package com.alsabex.selfcare.ui.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.account.BillingCycle;
import com.alsabex.api.model.account.DataUsageModel;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.RoamingRatesModel;
import com.alsabex.api.model.account.SubscribedAddon;
import com.alsabex.api.model.account.UsageDataModel;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.callbacks.ErrorCodeListener;
import com.alsabex.selfcare.config.FeatureRegistry;
import com.alsabex.selfcare.core.controller.internal.presenter.SessionView;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel;
import com.alsabex.selfcare.data.prefs.DebugSettings;
import com.alsabex.selfcare.data.prefs.SpecialEventDetails;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.data.settings.SystemSettings;
import com.alsabex.selfcare.network.model.Boost;
import com.alsabex.selfcare.network.model.OthersEntry;
import com.alsabex.selfcare.network.model.PlusEntry;
import com.alsabex.selfcare.ui.dashboard.paynow.PayNowCard;
import com.alsabex.selfcare.ui.dashboard.paynow.PayOutstandingCard;
import com.alsabex.selfcare.ui.dashboard.paynow.PayRequestListener;
import com.alsabex.selfcare.ui.dashboard.plus.PlusCard;
import com.alsabex.selfcare.ui.dashboard.planinfo.PlanInfoCard;
import com.alsabex.selfcare.ui.dashboard.roaming.PassportCard;
import com.alsabex.selfcare.ui.dashboard.roaming.RoamingCard;
import com.alsabex.selfcare.ui.dashboard.boost.BoostCard;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.fragment.MenuFragment;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class DashboardCardController extends ListHeaderManager {
    /**
     * Set directly by callers and read by initHeaders for slots 5 and 4; null hides both cards.
     */
    public BillSummary billSummary;
    private CommonActionDialog.ActionCallback actionDialogListener;
    private BirthdayBonusCardView.BonusListener bonusListener;
    private PayRequestListener cardCallback;
    private DashboardDataModel dashboardData;
    /**
     * Given to the cards in slots 12 to 14. An expanded toggle scrolls the list to its content.
     */
    private DashboardCard.ToggleListener toggleListener = new DashboardCard.ToggleListener() {
        @Override
        public final void onToggle(boolean expanded) {
            onCardToggled(expanded);
        }
    };
    private CommonActionDialog.ActionListener dialogListener;
    /**
     * Passed unchanged to the boost card.
     */
    private String entryPoint = "";
    private View footerView;
    /**
     * Becomes true once a data screen model arrives and is not reset in this class. While true,
     * updateFooter adds the spacer footer.
     */
    private boolean hasDataScreen = false;
    private MenuFragment.MenuCallbacks menuCallbacks;
    private ErrorCodeListener planHandler;
    /**
     * Kept across data updates and copied into each new dashboardData as mProfileRoamingModel.
     * Null hides the roaming card.
     */
    private RoamingRatesModel roamingRates;

    /**
     * Given to the game banner card in slot 1; when its image fails, slot 6 is removed.
     */
    private SpecialEventCard.OnImageFailedListener sixthCardListener = new SpecialEventCard.OnImageFailedListener() {
        @Override
        public final void onImageFailed() {
            removeHeader(6);
        }
    };
    private SpecialEventCard.OnImageFailedListener firstCardListener = new SpecialEventCard.OnImageFailedListener() {
        @Override
        public final void onImageFailed() {
            removeHeader(1);
        }
    };

    /**
     * Stores the collaborators that are handed on to the cards this class creates.
     */
    public DashboardCardController(Context context, DashboardDataModel dashboardDataModel,
            CommonActionDialog.ActionListener dismissListener, MenuFragment.MenuCallbacks menuCallbacks2,
            BirthdayBonusCardView.BonusListener bonusListener2, String str, PayRequestListener payRequestListener,
            ErrorCodeListener errorCodeListener, CommonActionDialog.ActionCallback actionListener) {
        super(context);
        this.entryPoint = str;
        this.dashboardData = dashboardDataModel;
        this.bonusListener = bonusListener2;
        this.dialogListener = dismissListener;
        this.menuCallbacks = menuCallbacks2;
        this.cardCallback = payRequestListener;
        this.planHandler = errorCodeListener;
        this.actionDialogListener = actionListener;
    }

    @Override
    public final void initHeaders() {
        // Slot 1 holds the game banner when the profile has a banner model; an existing card is
        // not rebound.
        boolean hasGameBanner = this.dashboardData != null && this.dashboardData.mProfileModel != null
                && this.dashboardData.mProfileModel.mGameBannerModel != null;
        if (hasGameBanner) {
            if (!hasHeader(1)) {
                addHeader(1, new GameBannerCard(this.context,
                        this.dashboardData.mProfileModel.mGameBannerModel, this.sixthCardListener),
                        true);
            }
        } else {
            removeHeader(1);
        }
        // Slot 2 holds a plan info card while a plan termination date is stored.
        boolean hasTerminationDate = UserPreferences.getInstance().getPlanTerminationDate() != null;
        if (hasTerminationDate) {
            if (!hasHeader(2)) {
                addHeader(2, new PlanInfoCard(this.context, this.planHandler), true);
            }
        } else {
            removeHeader(2);
        }
        UserPreferences userPreferences = UserPreferences.getInstance();
        boolean isUpgradeBannerAvailable = userPreferences.isUpgradeBannerAvailable();
        boolean isPortInBannerAvailable = userPreferences.getBoolean("is_portin_banner_available", false);
        boolean planTerminating = userPreferences.getPlanTerminationDate() != null;
        // The switch banner needs an upgrade or port-in banner and no pending plan termination
        boolean showSwitchBanner = (isUpgradeBannerAvailable || isPortInBannerAvailable) && !planTerminating;
        boolean isCircleSwitchUser = UserPreferences.getInstance().getBoolean("is_circles_switch_user", false);
        // Slot 3 needs both the switch-user flag and showSwitchBanner. Slot 2 needs a termination
        // date and this slot needs none, so at most one plan info card is shown. An existing card
        // is rebound with the current data rather than recreated.
        if (!isCircleSwitchUser || !showSwitchBanner) {
            removeHeader(3);
        } else if (!hasHeader(3)) {
            addHeader(3, new PlanInfoCard(this.context, this.planHandler), true);
        } else {
            DashboardItem header = getHeader(3);
            if (header != null && (header instanceof PlanInfoCard)) {
                ((PlanInfoCard) header).bindData(this.dashboardData);
            }
        }
        // Slot 5 shows when any bill history entry has price minus paid above zero, with a missing
        // price or paid counted as 0. For example, price 30.0 and paid 20.0 leave 10.0 > 0, so the
        // card shows. The loop stops at the first such bill, and history must be non-null.
        boolean hasOutstandingBill = false;
        if (this.billSummary != null) {
            Iterator<BillHistoryModel> it = this.billSummary.history.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                BillHistoryModel next = it.next();
                if (Double.compare(getPriceValue(next.mPrice) - getPriceValue(next.mPaid), 0.0d) > 0) {
                    hasOutstandingBill = true;
                    break;
                }
            }
        }
        if (hasOutstandingBill) {
            if (!hasHeader(5)) {
                addHeader(5, new PayOutstandingCard(this.context, this.billSummary, this.menuCallbacks, true), true);
            }
        } else {
            removeHeader(5);
        }
        // Slot 4 needs a credit cap that requires payment with an amount above zero; an amount of
        // 0.0 hides the card even when paymentRequired is true. paymentAmount must be non-null
        // whenever creditCap is set.
        boolean canPayNow = this.billSummary != null && this.billSummary.creditCap != null && Double.compare(this.billSummary.creditCap.paymentAmount.mValue, 0.0d) > 0 && this.billSummary.creditCap.paymentRequired;
        if (canPayNow) {
            if (!hasHeader(4)) {
                addHeader(4, new PayNowCard(this.context, this.billSummary, this.menuCallbacks, this.cardCallback), true);
            }
        } else {
            removeHeader(4);
        }
        // Slots 7 and 6 are cleared on every run.
        removeHeader(7);
        new SpecialEventDetails(this.context);
        removeHeader(6);
        // Looks at the first subscribed addon matching the passport addon id and checks its first sub addon
        boolean hasActivePassport = false;
        // Finds the first general addon whose id matches ServerSettings.getWhatsappName(),
        // ignoring case, and stops there even if it has no sub addons. It is active only when the
        // cycle's current date is strictly before the first sub addon's expiry, so equal dates
        // count as inactive.
        UserPlanModel planModel = this.dashboardData.mPlanModel;
        if (planModel != null) {
            BillingCycle billingCycle = planModel.mBillingCycle;
            SubscribedAddon subscribedAddons = planModel.mSubscribeAddons;
            if (billingCycle != null && subscribedAddons != null) {
                Date currentDate = billingCycle.mCurrentDate;
                List<GeneralAddonModel> generalAddons = subscribedAddons.mGeneralAddonList;
                if (!GeneralUtils.isListEmpty(generalAddons)) {
                    for (GeneralAddonModel addon : generalAddons) {
                        String addonId = addon.mId;
                        ServerSettings.getInstance();
                        // Each addon id must be non-null.
                        if (addonId.equalsIgnoreCase(ServerSettings.getWhatsappName())) {
                            List<GeneralAddonModel> subAddons = addon.mSubAddonList;
                            if (!GeneralUtils.isListEmpty(subAddons)) {
                                Iterator<GeneralAddonModel> subIterator = subAddons.iterator();
                                Date expiryDate = subIterator.hasNext() ? subIterator.next().expiryDate : null;
                                if (currentDate != null && expiryDate != null) {
                                    hasActivePassport = currentDate.before(expiryDate);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Slot 8 creates the passport card or rebinds the existing one with fresh data.
        if (this.dashboardData != null && hasActivePassport) {
            if (!hasHeader(8)) {
                addHeader(8, new PassportCard(this.context, this.dashboardData), true);
            } else {
                DashboardItem header2 = getHeader(8);
                if (header2 != null && (header2 instanceof PassportCard)) {
                    ((PassportCard) header2).bindData(this.dashboardData);
                }
            }
        } else {
            removeHeader(8);
        }
        // Slot 9 needs roaming rates, the roaming info setting switched on, and at least one of
        // the data, voice or sms containers. An existing card is not rebound here; setRoamingRates
        // does that.
        boolean showRoaming = (this.roamingRates == null || !new UserPreferences(this.context).roamingInfoSetting.get() || (this.roamingRates.dataContainer == null
                && this.roamingRates.voiceContainer == null && this.roamingRates.smsContainer == null) ? false : true);
        if (showRoaming) {
            if (!hasHeader(9)) {
                addHeader(9, new RoamingCard(this.context, this.dashboardData), true);
            }
        } else {
            removeHeader(9);
        }
        // Slot 10 holds the birthday card whenever the bonus list is non-empty; this method does
        // not rebind an existing card.
        boolean hasBirthdayBonus = hasBirthdayBonus();
        if (hasBirthdayBonus) {
            if (!hasHeader(10)) {
                addHeader(10, new BirthdayBonusCardView(this.context, this.dashboardData, this.dialogListener,
                        this.bonusListener));
            }
        } else {
            removeHeader(10);
        }
        UsageDataModel usageDataModel = this.dashboardData.mDataUsageModel != null ? this.dashboardData.mDataUsageModel.mBoostData : null;
        // The low-data threshold is the boost data's section min value, or 0 without boost data.
        int sectionMinValue = usageDataModel != null ? usageDataModel.mSectionMinValue : 0;
        boolean lowOnData;
        // Unless the boost card is set to always show, data counts as low when the left amounts of
        // basic, extra, boost and bonus data add up to at most the threshold. Missing parts count
        // as 0. For example, 100 + 0 + 50 + 0 = 150 against a threshold of 200 counts as low.
        if (!new UserPreferences(this.context).boostDisplayAlwaysSetting.get()) {
            DataUsageModel dataUsageModel = this.dashboardData.mDataUsageModel;
            lowOnData = dataUsageModel != null && getLeftValue(dataUsageModel.mBasicData) + getLeftValue(dataUsageModel.mExtraData) + getLeftValue(dataUsageModel.mBoostData) + getLeftValue(dataUsageModel.mBonusData) <= sectionMinValue;
        } else {
            lowOnData = true;
        }
        SystemSettings systemSettings = new SystemSettings(this.context);
        String str = SystemSettings.boostSectionValueKey;
        // The threshold is saved on every run, even when the boost card ends up hidden.
        systemSettings.putInt(str, sectionMinValue);
        // Stores the first top-up's payment type; mTopupList must be non-null.
        if (!this.dashboardData.mTopupList.isEmpty()) {
            DebugSettings.getInstance().putString(DebugSettings.serverPaas, this.dashboardData.mTopupList.get(0).mPaymentType.toString());
        }
        // Slot 11 shows only when data is low and the Boost feature is registered.
        boolean showBoost = !lowOnData ? false : FeatureRegistry.isFeaturePresent(Boost.class);
        if (showBoost) {
            if (!hasHeader(11)) {
                boolean unlimitedData;
                // The unlimited-data flag is stored in UserGuide only when the boost card is first
                // created, and is false when there is no basic plan.
                if (this.dashboardData.mPlanModel != null && this.dashboardData.mPlanModel.mBasicPlan != null) {
                    unlimitedData = this.dashboardData.mPlanModel.mBasicPlan.mUnlimitedData;
                    UserGuide.getInstance().putBoolean(UserGuide.isUnlimitedData, unlimitedData);
                } else {
                    unlimitedData = false;
                }
                SessionView sessionView = AmApplication.getControllerService().getControllers().getSessionView();
                addHeader(11, new BoostCard(this.context, this.dashboardData, this.dialogListener, sessionView, this.entryPoint, unlimitedData, this.actionDialogListener), true);
            }
        } else {
            removeHeader(11);
        }
        // Slots 12 to 14 are only added in this method, never removed or rebound. Card 12 gets the
        // toggle listener only if a birthday or roaming card qualified when it was first built.
        if (!hasHeader(12)) {
            DashboardCard.ToggleListener listener = (hasBirthdayBonus || showRoaming) ? this.toggleListener : null;
            addHeader(12, new BaseDashboardCard(this.context, this.dashboardData, listener, this.menuCallbacks, this.actionDialogListener));
        }
        if (!hasHeader(13)) {
            boolean isPlusPresent = FeatureRegistry.isFeaturePresent(PlusEntry.class);
            if (isPlusPresent) {
                addHeader(13, new PlusCard(this.context, this.dashboardData, this.toggleListener));
            }
        }
        if (!hasHeader(14)) {
            boolean isOthersPresent = FeatureRegistry.isFeaturePresent(OthersEntry.class);
            if (isOthersPresent) {
                addHeader(14, new OtherUsageCard(this.context, this.dashboardData, this.menuCallbacks, this.toggleListener));
            }
        }
        // The footer is redone at the end of every run.
        updateFooter();
    }

    @Override
    public final void updateHeaders(BaseDataModel baseDataModel) {
        // The cast has no type check, so any other model type throws ClassCastException.
        this.dashboardData = (DashboardDataModel) baseDataModel;
        // The stored roaming rates are reattached so that a data refresh does not drop them.
        this.dashboardData.mProfileRoamingModel = this.roamingRates;
        initHeaders();
        // The slots are settled before the base class sees the update.
        super.updateHeaders(baseDataModel);
    }

    /**
     * Rebuilds and rebinds the cards from the current data, e.g. after the bill summary changed.
     */
    public final void notifyCardsChanged() {
        // Reruns with the same model object, so changes to billSummary or preferences take effect.
        updateHeaders(this.dashboardData);
    }

    /**
     * Drops the boost card's selections and pending actions.
     */
    public final void clearBoostState() {
        // Works on any DashboardCard in slot 11; an empty slot is left alone.
        DashboardItem header = getHeader(11);
        if (header instanceof DashboardCard) {
            ((DashboardCard) header).clearState();
        }
    }

    /**
     * An expanded card is scrolled into view.
     */
    private void onCardToggled(boolean expanded) {
        if (expanded) {
            scrollToContent(true);
        }
    }

    private boolean hasBirthdayBonus() {
        return !GeneralUtils.isListEmpty(this.dashboardData.birthdayBonusList);
    }

    public final void scheduleRefresh() {
        // Posting defers initHeaders to a later pass of the list view's UI queue. This path skips
        // updateHeaders and the base class update.
        this.listView.post(new Runnable() {
            @Override
            public final void run() {
                initHeaders();
            }
        });
    }

    public final void resetBoostCard() {
        // Calls refresh(false) on the boost card in slot 11; nothing happens when it is absent.
        DashboardItem header = getHeader(11);
        if (header instanceof BoostCard) {
            ((BoostCard) header).refresh(false);
        }
    }

    /**
     * Null usage counts as 0 data left.
     */
    private static int getLeftValue(UsageDataModel usageDataModel) {
        if (usageDataModel != null) {
            return usageDataModel.mLeft;
        }
        return 0;
    }

    public final void setRoamingRates(RoamingRatesModel roamingRatesModel) {
        this.roamingRates = roamingRatesModel;
        // dashboardData must be non-null here. Passing null clears the stored rates, and the
        // initHeaders call below then removes the roaming card.
        this.dashboardData.mProfileRoamingModel = this.roamingRates;
        if (this.roamingRates != null) {
            // The existing roaming card is rebound before initHeaders decides whether slot 9
            // stays.
            DashboardItem header = getHeader(9);
            if (header instanceof RoamingCard) {
                ((RoamingCard) header).bindData(this.dashboardData);
            }
        }
        initHeaders();
    }

    /**
     * A null price counts as 0.0.
     */
    private static double getPriceValue(PriceModel priceModel) {
        if (priceModel != null) {
            return priceModel.mValue;
        }
        return 0.0d;
    }

    private void updateFooter() {
        // Any old footer is removed first, so repeated calls do not stack footers.
        if (this.footerView != null) {
            this.listView.removeFooterView(this.footerView);
        }
        if (this.hasDataScreen) {
            // The spacer is at least bottom_sheet_height tall.
            this.footerView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_list_header_footer, null, false);
            int dimension = (int) this.context.getResources().getDimension(R.dimen.bottom_sheet_height);
            this.footerView.setMinimumHeight(dimension + 0);
            this.listView.addFooterView(this.footerView);
        }
    }

    public final void onDataScreenLoaded(DataScreenDashBoardModel dataScreenDashBoardModel) {
        // Only a model carrying a page model turns on the footer; null input or a missing page
        // model leaves the state unchanged.
        if (this.dashboardData != null && dataScreenDashBoardModel != null && dataScreenDashBoardModel.mDataScreenPageModel != null) {
            this.hasDataScreen = true;
            updateFooter();
        }
    }
}
