/*
 * Runs the bonus screen: bonus history and totals, a promo code card, a referral code card with
 * sharing, and a poll card, all drawn over the list by a BonusScreenController. onStart registers
 * dataCallback for account results and itemActionListener for add-on actions, then loadBonusData
 * asks the account controller for fresh data; onStop removes both listeners. dataCallback handles
 * four result kinds: screen data, the promotion reply to a submitted code, a code and message
 * reply, and a poll. These handlers share screenData, pollCard and bonusAdapter, and most drawing
 * is posted 400 ms later on the fragment's handler. Viewing times and unread counts are written to
 * NotificationPreferences on pause and when the view is destroyed.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BonusType;
import com.alsabex.api.model.account.CodeMessagePair;
import com.alsabex.api.model.account.PollCardModel;
import com.alsabex.api.model.account.PromotionInfo;
import com.alsabex.api.model.account.ReferralDataModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.internal.presenter.DialogView;
import com.alsabex.selfcare.core.controller.internal.callback.BoostCardListener;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.prefs.NotificationPreferences;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.data.model.BonusScreenDataModel;
import com.alsabex.selfcare.data.model.PushMessage;
import com.alsabex.selfcare.ui.bonus.BonusScreenController;
import com.alsabex.selfcare.ui.bonus.PromoCardView;
import com.alsabex.selfcare.ui.bonus.ReferralCodeCard;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.dialog.DialogTags;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.ui.tooltip.TooltipRequest;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.ShareHelper;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BonusCodeFragment extends ShareFragment implements SwipeRefreshLayout.OnRefreshListener, CommonActionDialog
        .ActionListener {

    /**
     * The host activity must implement this, because onAttach casts it; it is told when the
     * referral card's code changes.
     */
    public interface PromoCodeListener {
        void onCodeSelected(String code);
    }

    public interface BonusHistoryListener {
        void onBonusHistoryLoaded(List<BonusHistoryModel> bonusHistories);
    }

    public static final String TAG = "i";

    private static final boolean DEBUG_MODE = ServerConfig.loggingEnabled;

    private DashboardViews viewHolder;
    /**
     * Read by DelayedRefresh in the same package; it is null until the first screen data is drawn
     * and again after onDestroyView.
     */
    BonusScreenController bonusAdapter;
    private boolean dataLoaded;
    /**
     * The promo code from the arguments; it is kept until a non-empty one replaces it and is
     * handed to the controller when the controller is first built.
     */
    private String promoCodeInput;
    private MenuFragment.MenuCallbacks navigationCallbacks;
    private PromoCodeListener promoListener;
    /**
     * The latest successful screen data, stored at once while the cards are drawn 400 ms later;
     * hasNewReferralBonus and refreshSection read it.
     */
    private BonusScreenDataModel screenData;
    /**
     * The latest poll received; it is attached to each new screen data model before drawing, so a
     * poll that comes before the screen data is kept.
     */
    private PollCardModel pollCard;
    /**
     * Every caller of loadBonusData, this retry included, passes dataLoaded.
     */
    private DashboardViews.RetryListener reloadListener = new DashboardViews.RetryListener() {
        @Override
        public final void onRetry() {
            loadBonusData(dataLoaded);
        }
    };

    /**
     * Empty input is ignored; otherwise the code goes to the account controller's showWarning, and
     * the PromotionInfo overload of dataCallback handles the reply.
     */
    private PromoCardView.PromoCodeListener promoCodeSubmitListener = new PromoCardView.PromoCodeListener() {
        @Override
        public final void onPromoCodeApplied(String promoCode) {
            if (!TextUtils.isEmpty(promoCode)) {
                promoLoading = true;
                AmApplication.getInstance().getControllerService().getControllers().getAccountController()
                        .showWarning(promoCode);
            }
        }
    };

    private ReferralCodeCard.ShareListener shareListener = new ReferralCodeCard.ShareListener() {

        @Override
        public void onShareDetails(ReferralDataModel.ShareDetails shareDetails) {
            ShareHelper.INSTANCE.shareReferral(getActivity(), BonusCodeFragment.this, shareDetails);
        }

        @Override
        public void onCodeChanged(String promoCode) {
            // The host activity hears of the new code; promoListener is set in onAttach.
            if (promoListener != null) {
                promoListener.onCodeSelected(promoCode);
            }
        }
    };

    /**
     * A marker with no methods of its own, passed to the controller when it is built.
     */
    private DialogTags.DialogMarker dialogListener = new DialogTags.DialogMarker() {};
    private DialogView dialogQueue;
    /** True from a promo code's submit until its PromotionInfo reply. */
    private boolean promoLoading;

    /**
     * Rebinds the header at index 2 with the stored screenData; it is called from onResume and
     * does nothing before the first draw.
     */
    public final void refreshSection() {
        if (bonusAdapter != null) {
            DashboardItem item = bonusAdapter.getHeader(2);
            item.bindData(screenData);
        }
    }

    private void loadBonusData(boolean forceRefresh) {
        // The flag goes to showProgress, and since callers pass dataLoaded, the view learns
        // whether bonus data is already shown.
        viewHolder.showProgress(forceRefresh);
        // The current poll (AccountView.onDestroy) is asked first so the screen data finds it.
        AmApplication.getInstance().getControllerService().getControllers().getAccountController().onDestroy();
        AmApplication.getInstance().getControllerService().getControllers().getAccountController().onOpen();
    }

    public final void onPageHidden() {
        // Without a controller or a promo card there is no input to close; otherwise the keyboard
        // is hidden from the code field.
        if (bonusAdapter != null) {
            PromoCardView header = bonusAdapter.getFilterHeader();
            if (header != null) {
                ViewUtils.hideKeyboard(header.views.codeInput);
            }
        }
    }

    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.screen_bonus_code);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both listeners are added here and removed in onStop, so their lifetime matches the
        // started state.
        ServiceAccess serviceAccess = AmApplication.getInstance().getControllerService().getInternalSender();
        serviceAccess.getSessionService().addAccountListener(dataCallback, handler);
        serviceAccess.getAuthService().addAddonListener(itemActionListener);
        // The account controller gets onPause first; loadBonusData then calls its onDestroy and
        // onOpen in that order.
        AmApplication.getInstance().getControllerService().getControllers().getAccountController().onPause();
        loadBonusData(dataLoaded);
    }

    @Override
    public void onStop() {
        super.onStop();
        onPageHidden();
        ServiceAccess serviceAccess = AmApplication.getInstance().getControllerService().getInternalSender();
        serviceAccess.getSessionService().removeAccountListener(dataCallback);
        serviceAccess.getAuthService().removeAddonListener(itemActionListener);
    }

    @Override
    public final void onArgumentsChanged() {
        super.onArgumentsChanged();
        // New arguments for a live fragment can carry a promo code, and restorePromoCode pushes it
        // into the cards if they exist.
        restorePromoCode(getArgs());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no controller yet, the code from the arguments is only stored and reaches the cards
        // when they are first built.
        restorePromoCode(getArguments());
        View view = inflater.inflate(R.layout.fragment_base_layout, container, false);
        viewHolder = new DashboardViews(view);
        viewHolder.hideAllStates();
        initShareProviders();
        viewHolder.addHeaderFooter(inflater);
        viewHolder.listView.entryAnimationPending = true;
        viewHolder.refreshLayout.setOnRefreshListener(this);
        dialogQueue = AmApplication.getInstance().getControllerService().getControllers().getDialogView();
        return viewHolder.root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement both interfaces, or these casts throw
        // ClassCastException when the fragment attaches.
        navigationCallbacks = (MenuFragment.MenuCallbacks) activity;
        promoListener = (PromoCodeListener) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveLastViewedTime();
        // The cards belong to this view's list: a new view gets a new controller.
        bonusAdapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveLastViewedTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSection();
    }

    private void saveLastViewedTime() {
        // getTimeInMillis is epoch milliseconds whatever the zone, so the UTC calendar only gives
        // the current instant.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long currentTime = calendar.getTimeInMillis();
        // Only a new referral bonus moves the referral last-viewed time and zeroes the referral
        // unread count.
        if (hasNewReferralBonus()) {
            NotificationPreferences.getInstance().setBonusHistoryReferralsLastViewed(currentTime);
            NotificationPreferences.getInstance().setBonusHistoryReferralsUnreadCount(0);
        }
        NotificationPreferences.getInstance().setBonusHistoryLastViewed(currentTime);

        // The overall unread count becomes what is left of the referral unread count; for example,
        // 3 unread referrals with no new referral bonus gives 3, while a new one zeroes it first
        // and gives 0.
        int referralCount = NotificationPreferences.getInstance().getBonusHistoryReferralsUnreadCount();
        NotificationPreferences.getInstance().setBonusHistoryUnreadCount(referralCount);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bonusAdapter != null) {
            PromoCardView promoCard = bonusAdapter.getFilterHeader();
            if (promoCard != null) {
                ViewUtils.hideKeyboard(promoCard.views.codeInput);
                PromoCardView.PromoViews cardViews = promoCard.views;
                cardViews.codeInput.removeTextChangedListener(cardViews.textWatcher);
            }
        }

        // A pending promo submit no longer counts once the fragment is destroyed.
        promoLoading = false;
    }

    /**
     * True only when the list holds exactly one referral bonus and it was added after the stored
     * referral last-viewed time; for example, two referral entries give false even if both are
     * newer, and missing screen data gives false.
     */
    private boolean hasNewReferralBonus() {
        boolean hasNewBonus = false;
        int referralCount = 0;
        Date cachedBonusDate = new Date(NotificationPreferences.getInstance().getBonusHistoryReferralsLastViewed());
        if (screenData != null) {
            for (BonusHistoryModel bonusHistory : this.screenData.bonusHistoryList) {
                if (bonusHistory.bonusType.equals(BonusType.referral)) {
                    referralCount++;
                    if (bonusHistory.bonusAddedDate.compareTo(cachedBonusDate) > 0) {
                        hasNewBonus = true;
                    }
                }
            }
        }

        return (referralCount == 1 && hasNewBonus == true) ? true : false;
    }

    /**
     * Null arguments and null or empty codes leave the stored code unchanged.
     */
    private void restorePromoCode(Bundle args) {
        if (args != null) {
            String codeInput = args.getString("promo_code_input");
            if (!TextUtils.isEmpty(codeInput)) {
                promoCodeInput = codeInput;
                if (bonusAdapter != null) {
                    // With cards already built, the code goes into the promo filter and the items
                    // are refreshed at once.
                    bonusAdapter.updateFilter(codeInput);
                    bonusAdapter.refreshItems();
                }
            }
        }
    }

    @Override
    public final void onRefresh() {
        loadBonusData(dataLoaded);
    }

    /**
     * A push message reloads the screen; a tooltip request is queued only when it passes the
     * checks below.
     */
    private BoostCardListener itemActionListener = new BoostCardListener.BoostCardListenerAdapter() {
        @Override
        public void handleAction(PushMessage messageAction) {
            loadBonusData(dataLoaded);
        }

        @Override
        public void handleAction(int priority, View anchor, String key, String value, TooltipDismissListener
                tooltipListener) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            View fragmentView = getView();
            // Tooltips are shown only while resumed and only for anchors inside this fragment's
            // view; requests for other views are dropped here.
            if (isResumed() && ViewUtils.isDescendantOf(anchor, fragmentView)) {
                TooltipRequest request = new TooltipRequest(priority, value, key, anchor, viewHolder
                        .getTooltipLayout(), tooltipListener, getActivity());
                // The request joins the shared dialog queue, which is then started.
                dialogQueue.enqueue(request);
                dialogQueue.startQueue();
            }
        }
    };

    @Override
    public final void onDismissed() {
        // A dismissed action dialog triggers a reload.
        loadBonusData(dataLoaded);
    }


    @Override
    public final String getAnalyticsName() {
        return "Bonus";
    }

    private ScreenView dataCallback = new ScreenView.ScreenViewAdapter() {

        @Override
        public void showData(InternalOperationResult result, final BonusScreenDataModel
                bonusScreenDataModel) {
            // The spinner stops on both success and failure.
            viewHolder.refreshLayout.setRefreshing(false);
            if (result.success) {
                viewHolder.hideAllStates();
                // Stored at once so refreshSection and the viewing-time checks see the new data
                // before the delayed drawing runs.
                screenData = bonusScreenDataModel;
                // Drawing waits 400 ms, and the checks inside run at that time, so a view
                // destroyed in the meantime is left alone.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the activity check, so later loads and errors treat data as
                        // shown even if drawing is skipped.
                        dataLoaded = true;
                        // Attaches the latest poll, which is null if none has arrived yet.
                        bonusScreenDataModel.pollModel = pollCard;
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || getView() == null) {
                            return;
                        }

                        // When a controller already exists, only its headers get the new model.
                        if (bonusAdapter != null) {
                            bonusAdapter.updateHeaders(bonusScreenDataModel);
                        } else {
                            // User has launched bonus screen
                            new UserGuide(AmApplication.getInstance()).incrementBonusLaunchCount();
                            bonusAdapter = new BonusScreenController(activity, bonusScreenDataModel,
                                    promoCodeSubmitListener, shareListener, BonusCodeFragment.this,
                                    navigationCallbacks, promoCodeInput, dialogListener);
                            bonusAdapter.setListView(viewHolder.listView);
                            viewHolder.listView.setAdapter(new BonusAdapter(activity));

                            // With a saved promo code, refresh the items again after one second.
                            if (!TextUtils.isEmpty(promoCodeInput)) {
                                handler.postDelayed(new DelayedRefresh(BonusCodeFragment.this), 1000);
                            }
                        }
                    }
                }, 400);
            } else {
                // The error is shown with a retry hook, and dataLoaded tells the view whether data
                // was shown before.
                viewHolder.showError(reloadListener, dataLoaded, result);
            }
        }

        @Override
        public void showData(InternalOperationResult result, final PromotionInfo promotion) {
            promoLoading = false;
            if (result.success) {
                // An enabled promotion shows its guide after 400 ms, even if the card views below
                // are missing.
                // It also reloads the screen, whose total and history now hold its bonus.
                if (promotion.enabled) {
                    handler.postDelayed(new DelayedGuideDisplay(
                            BonusCodeFragment.this, promotion), 400);
                    loadBonusData(dataLoaded);
                }

                if (bonusAdapter != null) {
                    // An enabled promotion clears the code field and closes the keyboard, a
                    // disabled one marks the card's error, and in both cases the card goes back to
                    // editing.
                    boolean enabled = promotion.enabled;
                    PromoCardView promoCard = bonusAdapter.getFilterHeader();
                    if (promoCard != null) {
                        if (enabled) {
                            PromoCardView.onCodeAccepted();
                            ViewUtils.hideKeyboard(promoCard.views.codeInput);
                            promoCard.views.codeInput.setText("");
                        } else {
                            promoCard.views.showError();
                        }
                        promoCard.views.showEditing();
                    }
                }
            } else {
                // A failure without an exception gives -1; only error code 71 marks the card's
                // error, and any other failure just returns the card to editing.
                int errorCode = (result.exception != null) ? result.exception.errorCode : -1;
                boolean errored = (errorCode == 71);

                if (bonusAdapter != null) {
                    PromoCardView promoCard = bonusAdapter.getFilterHeader();
                    if (promoCard != null) {
                        if (errored) {
                            promoCard.views.showError();
                        }
                        promoCard.views.showEditing();
                    }
                }

                // The exception dialog is shown for every failure while the activity is alive.
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    DialogHelper.createExceptionDialog(activity, result.exception).show();
                }
            }
        }

        @Override
        public void showData(InternalOperationResult result, CodeMessagePair messagePair) {
            // Failures are ignored; success reloads the screen and calls handleRefresh with true
            // on the add-on listener.
            if (result.success) {
                loadBonusData(dataLoaded);
                AmApplication.getInstance().getControllerService().getInternalSender().getAuthService().getAddonListener().handleRefresh(true);
            }
        }

        @Override
        public final void showData(InternalOperationResult result, final PollCardModel pollModel) {
            // A failed or null poll leaves the previous pollCard in place.
            if (result.success && pollModel != null) {
                // Stored at once so screen data drawn later picks it up.
                pollCard = pollModel;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinds header 4 only when the screen is already drawn; otherwise the
                        // stored pollCard is attached on the next draw.
                        if (screenData != null && bonusAdapter != null) {
                            screenData.pollModel = pollModel;
                            DashboardItem pollItem = bonusAdapter.getHeader(4);
                            if (pollItem != null) {
                                pollItem.bindData(screenData);
                            }
                        }
                    }
                }, 400);
            }
        }
    };

    /**
     * A plain DashboardListAdapter, set on the list once the controller exists.
     */
    public final class BonusAdapter extends DashboardListAdapter {

        protected BonusAdapter(Context context) {
            super(context);
        }
    }
}
