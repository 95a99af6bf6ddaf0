/*
 * Dashboard card that shows the boosts on offer as a horizontal list in a small card, and the
 * boost history with an optional auto-boost note in a large card. loadModel copies and sorts the
 * lists from a DashboardDataModel. bindView must run before refresh, because refresh writes
 * through the holders that bindView creates, and bindData reloads the model and refreshes again.
 * Tapping a boost, or a pending intent action, sets selectedBoost and opens the purchase dialog
 * with boostAction. boostAction reports analytics, hands the boost to the add-on listener and
 * refreshes the account. After a delay it registers historyCallback, which loads the new history
 * once and then unregisters itself.
 */
package com.alsabex.selfcare.ui.dashboard.boost;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.AutoBoostModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;
import com.alsabex.selfcare.core.controller.internal.presenter.SessionView;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dashboard2.AddonDateComparator;
import com.alsabex.selfcare.ui.dashboard2.BoostAddonOrderComparator;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.ui.widget.CountDownRelativeLayout;
import com.alsabex.selfcare.ui.widget.CustomLinearLayoutManager;
import com.alsabex.selfcare.util.BoostViewBinder;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BoostCard extends DashboardCard {

    private static final String TAG = "a";

    /**
     * When isUpdateDelayed is true, the boost items are bound read-only and a countdown of
     * getRemainingDelay is shown.
     */
    private final SessionView controller;
    private final CommonActionDialog.ActionListener reminderListener;
    private final CommonActionDialog.ActionCallback reminderCallback;

    private List<BoostAddonModel> topupList;
    private List<BoostAddonModel> boostHistory;
    private AutoBoostModel autoBoost;
    private SmallCardHolder smallCard;
    private LargeCardHolder largeCard;

    /**
     * Set just before each purchase dialog opens; boostAction reads it after the purchase.
     */
    private BoostAddonModel selectedBoost;

    /**
     * An intent action string. It is set to "" once a dialog opens for it, when boostAction runs,
     * and when clearPendingAction runs.
     */
    private String pendingAction;
    /**
     * Passed to every purchase dialog; bindData updates it only when the plan has a basic plan.
     */
    private boolean unlimitedData;

    private TextView disclaimerView;

    /**
     * History is cut to this many entries in populateHistory.
     */
    private static int MAX_HISTORY = 45;

    public BoostCard(Context context, DashboardDataModel model, CommonActionDialog.ActionListener reminderListener,
                     SessionView controller, String pendingAction, boolean unlimitedData, CommonActionDialog.ActionCallback reminderCallback) {
        super(context);
        this.reminderListener = reminderListener;
        this.controller = controller;
        this.pendingAction = pendingAction;
        this.unlimitedData = unlimitedData;
        this.reminderCallback = reminderCallback;

        loadModel(model);
    }

    /**
     * A null topup list becomes an empty one, so size checks and loops over it need no null test;
     * the history list may stay null. Both lists are sorted in place, so the model's own lists are
     * reordered too. When the model has no plan, the earlier autoBoost value is kept.
     */
    private void loadModel(DashboardDataModel model) {
        this.topupList = model.mTopupList;
        if (this.topupList == null) {
            this.topupList = new ArrayList<>();
        }

        Collections.sort(topupList, new BoostAddonOrderComparator());

        boostHistory = model.mBoostHistoryList;
        if (boostHistory != null) {
            Collections.sort(boostHistory, new AddonDateComparator());
        }

        if (model.mPlanModel != null) {
            autoBoost = model.mPlanModel.mAutoBoostModel;
        }
    }

    /**
     * Holders are created before refresh, which uses all of them; refresh(true) delays the history
     * and pending-action work by 1000 ms.
     */
    @Override
    public void bindView(View root) {
        super.updateHeader();
        smallCard = new SmallCardHolder(root.findViewById(R.id.small_cardview));

        largeCard = new LargeCardHolder(root.findViewById(R.id.large_cardview));
        disclaimerView = (TextView) root.findViewById(R.id.card_boost_disclaimer);

        refresh(true);
    }

    @Override
    public String getTitle() {
        // CirclesZero accounts get their own title string; all other accounts get the standard
        // title.
        if (CredentialsPreferences.getInstance().isCirclesZero()) {
            return context.getString(R.string.circleszero_dashboard_boost_title);
        } else {
            return context.getString(R.string.dashboard_boost_title);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_boost_card_list_layout;
    }

    @Override
    public boolean hasContent() {
        // Boosts on offer alone do not count as content; only history entries or an active auto
        // boost do.
        return !GeneralUtils.isListEmpty(boostHistory) || hasAutoBoost();
    }

    @Override
    public void bindData(BaseDataModel model) {
        // Models of any other type are ignored and cause no refresh.
        if (model instanceof DashboardDataModel) {
            DashboardDataModel dm = (DashboardDataModel)model;
            UserPlanModel planModel = dm.mPlanModel;
            if (planModel != null && planModel.mBasicPlan != null) {
                unlimitedData = planModel.mBasicPlan.mUnlimitedData;
            }

            loadModel(dm);
            super.updateHeader();
            refresh(false);
        }
    }

    /**
     * delay=true posts the pending-action work 1000 ms later; false posts it with 0 ms, so it
     * still runs after the current work on the view's message queue.
     */
    public void refresh(boolean delay) {
        bindTopupCards();
        populateHistory(delay);

        if (CredentialsPreferences.getInstance().isCirclesZero()) {
            disclaimerView.setText(context.getString(R.string.boost_disclaimer));
            disclaimerView.setVisibility(View.VISIBLE);
        } else {
            disclaimerView.setVisibility(View.GONE);
        }

        long shortDelay = (delay? 1000 : 0);
        // The BOOST_1, BOOST_2 and BOOST_3 actions map to topupList indexes 0 to 2.
        // An action whose index has no listed boost opens no dialog.
        if (!GeneralUtils.isBlank(pendingAction)) {
            // Opens the purchase dialog for the boost requested by the pending intent action
            largeCard.root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String[] boostActions = new String[]{"com.alsabex.discover.intent.action.BOOST_1", "com.alsabex.discover.intent.action.BOOST_2", "com.alsabex.discover.intent.action.BOOST_3"};
                    for (int i = 0; i < boostActions.length; i++) {
                        // For example, BOOST_2 with only one listed boost fails i < size;
                        // pendingAction then stays set, so a later refresh with more boosts can
                        // still open its dialog.
                        if (boostActions[i].equals(pendingAction) && i < topupList.size()) {
                            BoostAddonModel boost = topupList.get(i);
                            selectedBoost = boost;
                            PriceModel price = boost.mPrice;
                            double quantity = boost.mValue;
                            String desc = boost.mAddonId;

                            AppDialogs.showBoostPurchaseDialog(context, boost, boostAction,
                                    clearPendingAction, unlimitedData, dismissAction);
                            // The request opens one dialog: the dashboard's later loads refresh
                            // this card again, and each would stack another purchase dialog.
                            pendingAction = "";

                            AmApplication.getControllerService().getControllers().getAnalytics().onAmountSaved(price.mValue, (float) quantity, desc);
                        }
                    }
                }
            }, shortDelay);
        }
    }

    /**
     * Reports the amount as 0.0 when the boost has free-boost entries, otherwise its price. It
     * then passes the boost to the add-on listener, dismisses the reminder and refreshes plans at
     * once. Usage is refreshed 7000 ms later, with historyCallback registered first so the history
     * result reaches it.
     */
    private Runnable boostAction = new Runnable() {
        @Override
        public void run() {
            if (selectedBoost != null) {
                ControllerCallbacks controllerCallback =
                        AmApplication.getControllerService().getControllers().getAnalytics();
                controllerCallback.onAmountChanged(
                        GeneralUtils.isListEmpty(selectedBoost.freeBoostList) ? selectedBoost.mPrice.mValue : 0.0,
                        (float) selectedBoost.mValue,
                        selectedBoost.mAddonId);
            }
            ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(selectedBoost, false);
            if (reminderListener != null) {
                reminderListener.onDismissed();
            }

            AmApplication.getControllerService().getControllers().getAccountController().refreshPlans();
            largeCard.root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ControllerComponent controllerService = AmApplication.getControllerService();
                    controllerService.getInternalSender().getSessionService().addAccountListener(historyCallback);
                    controllerService.getControllers().getAccountController().refreshUsage();
                }
            }, 7000);
            pendingAction = "";
        }
    };

    /**
     * A failed or null result keeps the current history. Either way the callback unregisters
     * itself, so each registration in boostAction handles one result.
     */
    private ScreenView historyCallback = new ScreenView.ScreenViewAdapter() {
        @Override
        public void onBoostHistoryDataDone(InternalOperationResult result, List<BoostAddonModel> boostHistoryList) {
            AppLogger.logDebug(TAG, "onBoostHistoryDataDone: result : " + result.success);
            if (result.success && boostHistoryList != null) {
                // This is the same list object that populateHistory trims, so the stored count
                // below is taken after trimming: for example, 60 returned entries give a count of
                // 45.
                boostHistory = boostHistoryList;
                if (boostHistory != null) {
                    Collections.sort(boostHistory, new AddonDateComparator());
                }

                populateHistory(false);
                UserGuide userGuide = new UserGuide(AmApplication.getAppContext());
                userGuide.putInt(UserGuide.boostHistoryCount, boostHistoryList.size());
            }

            AmApplication.getControllerService().getInternalSender().getSessionService().removeAccountListener(historyCallback);
        }
    };

    private Runnable clearPendingAction = new Runnable() {
        @Override
        public void run() {
            pendingAction = "";
        }
    };

    private Runnable dismissAction = new Runnable() {
        @Override
        public void run() {
            if (reminderCallback != null) {
                reminderCallback.onAction();
            }
        }
    };

    /**
     * True only when auto boost is enabled with a positive data quantity; an enabled auto boost
     * with 0 data hides the note and does not count as content.
     */
    private boolean hasAutoBoost() {
      return  ((autoBoost != null && autoBoost.enabled) && (autoBoost.data != null && autoBoost.data.mValue > 0));
    }

    private void populateHistory(boolean delay) {
        boolean showAutoBoost = hasAutoBoost();
        largeCard.disclaimer.setVisibility(showAutoBoost? View.VISIBLE : View.GONE);
        if (showAutoBoost) {
            // The note is built from the auto boost's quantity, unit and adjusted price.
            String spec = DisplayFormatter.formatQuantity(autoBoost.data.mValue, autoBoost.data.mUnit);
            String price = DisplayFormatter.formatPriceAdjusted(autoBoost.price, false);
            String message = context.getString(R.string.boost_auto_disclaimer, spec, price);
            largeCard.disclaimer.setText(message);
            largeCard.disclaimer.setVisibility(View.VISIBLE);
        } else {
            largeCard.disclaimer.setVisibility(View.GONE);
        }

        // Keeps only the newest entries of the history
        if (boostHistory != null && boostHistory.size() > MAX_HISTORY) {
            // Removes entries from the tail of the sorted list: 50 entries lose the last 5.
            while (boostHistory.size() > MAX_HISTORY) {
                boostHistory.remove(boostHistory.size() - 1);
            }
        }

        long shortDelay = (delay? 1000 : 0);
        // A new adapter is built from the current history each time, so rows from an earlier call
        // never linger.
        largeCard.root.postDelayed(new Runnable() {
            @Override
            public void run() {
                BoostHistoryAdapter adapter = new BoostHistoryAdapter(context, boostHistory);
                largeCard.historyList.setAdapter(adapter);
                ViewUtils.fitListViewHeightNoPadding(largeCard.historyList);
                refreshLayout();

                //Added to display tooltip for the small card.
                final View anchor = smallCard.root;
                final UserGuide userGuide = new UserGuide(context);
                // Dismissing the tooltip stores the tooltipBoostMonthly flag in UserGuide; the
                // tooltip is anchored to the small card.
                if (userGuide.shouldShowBoostMonthlyTip()) {
                    anchor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TooltipDismissListener dismissListener = new TooltipDismissListener() {
                                @Override
                                public void onDismiss() {
                                    userGuide.putBoolean(UserGuide.tooltipBoostMonthly, true);
                                }
                            };
                            String headerTitle = context.getString(R.string.tooltip_boost_monthly_title);
                            String message = context.getString(R.string.tooltip_boost_monthly_message);
                            ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(anchor, message, headerTitle, dismissListener);
                        }
                    }, 1000);
                }

                // CirclesZero accounts get a second tooltip, anchored to the boost list, with its
                // own flag set on dismiss.
                if (CredentialsPreferences.getInstance().isCirclesZero()) {
                    final View anchor2 = smallCard.list;
                    final UserGuide userGuide2 = new UserGuide(context);
                    if (userGuide2.shouldShowBoostCirclesZeroTip()) {
                        anchor2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TooltipDismissListener dismissListener = new TooltipDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        userGuide2.putBoolean(UserGuide.tooltipBoostCirclesZero, true);
                                    }
                                };

                                String headerTitle = context.getString(R.string.circleszero_tooltip_boost_title);
                                String message = context.getString(R.string.circleszero_tooltip_boost_message);
                                ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(anchor2, message, headerTitle, dismissListener);
                            }
                        }, 1000);
                    }
                }
            }
        }, shortDelay);
    }

    /**
     * Each listed boost gets a click action that selects it and opens the purchase dialog without
     * a clear-pending action. The reminder tooltip is anchored to the view that the adapter
     * recorded for a boost with free entries.
     */
    private void bindTopupCards() {
        boolean showReminder = shouldShowReminder();
        View redPrice = null;
        int redQuantity = 0;

        if (!GeneralUtils.isListEmpty(topupList)) {
            List<BoostItem> itemList = new ArrayList<>();

            for (final BoostAddonModel a : topupList) {
                itemList.add(new BoostItem(a, new Runnable() {
                    @Override
                    public void run() {
                        if (context != null) {
                            selectedBoost = a;
                            AppDialogs.showBoostPurchaseDialog(context, a, boostAction, null, unlimitedData, dismissAction);
                        }
                    }
                }));
            }

            smallCard.overlay.setVisibility(View.GONE);

            // With three or fewer items, a horizontal manager built with the value 3 is installed;
            // with more, the list keeps the layout manager it already has.
            if (itemList.size() <= 3) {
                RecyclerView.LayoutManager lm = new CustomLinearLayoutManager(context, CustomLinearLayoutManager.HORIZONTAL, false, 3);
                smallCard.list.setLayoutManager(lm);
            }

            BoostItemAdapter adapter = new BoostItemAdapter(itemList, controller.isUpdateDelayed());
            smallCard.list.setAdapter(adapter);

            if (showReminder) {
                redPrice = adapter.freeBoostView;
                redQuantity = adapter.freeBoostCount;
            }
        }

        if (GeneralUtils.isListEmpty(topupList)) {
            smallCard.emptyView.setVisibility(View.VISIBLE);
            smallCard.emptyView.setText(context.getString(R.string.boost_not_available_message));
        } else {
            smallCard.emptyView.setVisibility(View.GONE);
        }

        // The countdown shows when the adapter was just built read-only, so the list and the
        // countdown agree.
        if (controller.isUpdateDelayed()) {
            smallCard.updateWaitLayout.startCountDown(controller.getRemainingDelay(), false);
            smallCard.updateWaitLayout.setVisibility(View.VISIBLE);
        } else {
            smallCard.updateWaitLayout.setVisibility(View.GONE);
        }

        if (redPrice != null) {
            showReminderTooltip(redPrice, redQuantity);
        }
    }

    /**
     * context is captured from the parent in onCreateViewHolder, so it is set before any row is
     * bound. freeBoostView and freeBoostCount keep the last bound row that has free entries: if
     * rows 0 and 2 have 1 and 2 entries, the result is count 2 and row 2's price view.
     */
    static final class BoostItemAdapter extends RecyclerView.Adapter {
        boolean readOnly = false;
        Context context;
        List<BoostItem> items;
        View freeBoostView = null;
        int freeBoostCount = 0;

        public BoostItemAdapter(List<BoostItem> items, boolean readOnly) {
            this.items = items;
            this.readOnly = readOnly;
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            context = parent.getContext();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topup_item_holder, parent, false);
            return new BoostItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BoostItemHolder boostHolder = (BoostItemHolder) holder;
            BoostItem item = items.get(position);
            BoostAddonModel a = null;
            Runnable purchase = null;
            if (item != null) {
                a = item.addon;
                purchase = item.onClick;
            }
            // A null item or add-on leaves the recycled holder as it was.
            if (a != null) {
                boostHolder.root.setVisibility(View.VISIBLE);

                List<String> freeCandidates = a.freeBoostList;
                if (!GeneralUtils.isListEmpty(freeCandidates)) {
                    freeBoostCount = freeCandidates.size();
                    freeBoostView = boostHolder.priceText;
                }

                // A boost is clickable only when it is not disabled and the adapter is not
                // read-only.
                boolean isClickable = !a.isDisabled && !readOnly;
                BoostViewBinder.bindBoostAddon(context, a, boostHolder.buttonContainer,
                        boostHolder.button, boostHolder.subtitle, boostHolder.priceText,
                        boostHolder.overlay,isClickable, purchase);
            }
        }
    }

    static final class BoostItemHolder extends RecyclerView.ViewHolder {
        final View root;
        final View buttonContainer;
        final TextView button;
        final TextView subtitle;
        final TextView priceText;
        final FrameLayout overlay;

        public BoostItemHolder(View root) {
            super(root);
            this.root = root;
            buttonContainer = (LinearLayout) root.findViewById(R.id.boost_data_btn_container);
            button = (TextView) root.findViewById(R.id.boost_data_btn);
            subtitle = (TextView) root.findViewById(R.id.boost_data_btn_subtitle);
            priceText = (TextView) root.findViewById(R.id.boost_price_text);
            overlay = (FrameLayout) root.findViewById(R.id.topup_item_holder_overlay);
        }
    }

    /**
     * The reminder shows until showReminderTooltip's dismiss listener sets the freeBoostTip flag.
     */
    private boolean shouldShowReminder() {
        UserGuide userGuide = new UserGuide(context);
        return !userGuide.isFreeBoostTip();
    }

    /**
     * Shown 1300 ms after posting. A count above 1 selects the plural message, and the count is
     * passed as the format argument.
     */
    private void showReminderTooltip(final View anchor, final int count) {
        if (anchor == null) {
            return;
        }

        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                TooltipDismissListener dismissListener = new TooltipDismissListener() {
                    @Override
                    public void onDismiss() {
                        UserGuide userGuide = new UserGuide(context);
                        userGuide.putBoolean(UserGuide.freeBoostTip, true);
                    }
                };

                int messageId;
                if (count > 1) {
                    messageId = com.alsabex.discover.R.string.free_boosts_reminder_tip_messages;
                } else {
                    messageId = com.alsabex.discover.R.string.free_boost_reminder_tip_message;
                }
                String headerTitle = context.getString(com.alsabex.discover.R.string.free_boost_reminder_tip_title);
                String message = context.getString(messageId, count);
                ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(anchor, message, headerTitle, dismissListener);
            }
        }, 1300);
    }

    final class LargeCardHolder {
        final View root;
        final ListView historyList;
        final TextView disclaimer;

        public LargeCardHolder(View root) {
            this.root = root;

            historyList = (ListView) root.findViewById(R.id.boost_history_list);
            disclaimer = (TextView) root.findViewById(R.id.boost_disclaimer);
        }
    }

    /**
     * Adds one BillSummaryBoostItem per entry; a null or empty history gives an adapter with no
     * items.
     */
    final class BoostHistoryAdapter extends DashboardListAdapter {
        public BoostHistoryAdapter(Context context, List<BoostAddonModel> boostHistory) {
            super(context);

            if (!GeneralUtils.isListEmpty(boostHistory)) {
                for (BoostAddonModel boost : boostHistory) {
                    addItem(new BillSummaryBoostItem(context, boost));
                }
            }
        }
    }

    final class SmallCardHolder {
        final View root;
        final TextView emptyView;
        final RecyclerView list;
        final FrameLayout overlay;
        final CountDownRelativeLayout updateWaitLayout;

        public SmallCardHolder(View root) {
            this.root = root;

            emptyView = (TextView) root.findViewById(R.id.empty_view);
            list = (RecyclerView) root.findViewById(R.id.dashboard_boost_card_list);
            overlay = (FrameLayout) root.findViewById(R.id.dashboard_boost_card_list_overlay);
            updateWaitLayout = (CountDownRelativeLayout) root.findViewById(R.id.update_wait_layout_container);
        }
    }

    /**
     * Pairs a boost with the action to run when it is tapped; BoostItemAdapter passes that action
     * to BoostViewBinder.
     */
    public static final class BoostItem {
        public BoostAddonModel addon;
        public Runnable onClick;

        public BoostItem(BoostAddonModel addon, Runnable onClick) {
            this.addon = addon;
            this.onClick = onClick;
        }
    }

    @Override
    public void clearState() {

    }

    @Override
    public boolean isCollapsible() {
        return false;
    }
}
