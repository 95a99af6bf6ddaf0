/*
 * Shows the summary of one past bill, rebuilt from the bill id, date, price and paid price passed
 * in the arguments. onStart registers billSummaryCallback and loads, and onStop removes the
 * callback. loadBillSummary sends the bill's date to the account controller with setEndDate. A
 * successful BillSummaryDataModel gets the argument-built BillHistoryModel attached to its plan
 * details and is drawn by an ActionCardContainer, which is built on the first result and updated
 * afterwards. dataLoaded decides whether a failure replaces the screen or is also reported over a
 * summary already shown.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.PlanDetails;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.model.BillSummaryDataModel;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.timeline.cardcontainer.ActionCardContainer;

import java.util.Date;

public class PastBillSummaryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "g";

    /**
     * Built in onCreate from the arguments; loadBillSummary reads its date, so the fragment needs
     * arguments before it starts.
     */
    private BillHistoryModel billHistory;
    /**
     * Becomes true on the first successful result and stays true.
     */
    private boolean dataLoaded;
    private DashboardViews viewHolder;
    /**
     * A retry reloads without turning on the pull-to-refresh spinner.
     */
    private DashboardViews.RetryListener reloadListener = new DashboardViews.RetryListener() {
        @Override
        public final void onRetry() {
            loadBillSummary(false);
        }
    };
    /**
     * Created on the first successful result and reused for later ones.
     */
    private ActionCardContainer cardAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bill whose summary is shown is built from the arguments; it stays null without them.
        billHistory = null;
        Bundle args = getArguments();
        if (args != null) {
            Object dateSelected = args.get("bill_date");
            String billId = args.getString("bill_id");
            // A missing string key gives null and a missing double gives 0.0, so an absent price
            // becomes a zero amount with a null prefix and currency.
            String pricePrefix = args.getString("price_prefix");
            String priceCurrency = args.getString("price_postfix");
            double pricePrice = args.getDouble("price_value");
            PriceModel priceModel = new PriceModel(pricePrefix, pricePrice, priceCurrency, 0.0);

            boolean isBillView = args.getBoolean("bill_view");
            String paidPricePrefix = args.getString("paid_price_prefix");
            String paidPriceCurrency = args.getString("paid_price_postfix");
            double paidPricePrice = args.getDouble("paid_price_value");

            PriceModel paidPriceModel = new PriceModel(paidPricePrefix, paidPricePrice, paidPriceCurrency, 0.0);
            // Only the price, date, id, paid price and bill-view flag are known here, and the
            // other fields are null or false; the date is cast from the arguments, so a missing
            // date gives null.
            billHistory = new BillHistoryModel(priceModel, (Date) dateSelected, billId, paidPriceModel, isBillView,
                    null, null, null, null, null, false, null, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_layout, container, false);
        viewHolder = new DashboardViews(view);
        viewHolder.refreshLayout.setOnRefreshListener(this);
        viewHolder.addHeaderFooter(inflater);
        viewHolder.markListReady();
        return viewHolder.root;
    }

    class SummaryAdapter extends DashboardListAdapter {

        protected SummaryAdapter(Context context) {
            super(context);
        }
    }

    @Override
    public final void onRefresh() {
        loadBillSummary(true);
    }

    @Override
    public final String getTitle() {
        // The title comes from the application context, so it does not need an attached activity.
        String title = AmApplication.getInstance().getString(R.string.screen_bill_summary);
        return title;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is added with the fragment's handler here and removed in onStop.
        ServiceAccess access = AmApplication.getInstance().getControllerService().getInternalSender();
        access.getSessionService().addAccountListener(billSummaryCallback, handler);
        loadBillSummary(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceAccess access = AmApplication.getInstance().getControllerService().getInternalSender();
        access.getSessionService().removeAccountListener(billSummaryCallback);
    }

    public final void loadBillSummary(boolean forceRefresh) {
        // Progress is shown with dataLoaded, so the view knows whether a summary is already on
        // screen.
        viewHolder.showProgress(dataLoaded);
        resetState();
        // The spinner stays on only for a user pull; start and retry pass false.
        setRefreshing(forceRefresh);
        // The request carries only the bill's date.
        AmApplication.getInstance().getControllerService()
                .getControllers()
                .getAccountController()
                .setEndDate(billHistory.mDate);
    }

    private void setRefreshing(final boolean refreshing) {
        viewHolder.refreshLayout.setRefreshing(refreshing);
    }

    private ScreenView billSummaryCallback =
            new ScreenView.ScreenViewAdapter() {
                @Override
                public void showData(InternalOperationResult result, BillSummaryDataModel
                        billSummaryDataModel) {
                    if (result.success) {

                        // The plan details get this screen's BillHistoryModel before drawing, so
                        // the cards see the bill passed in the arguments; null plan details are
                        // skipped.
                        PlanDetails planDetails = billSummaryDataModel.mBillDetailsModel;
                        if (planDetails != null) {
                            planDetails.billHistory = billHistory;
                        }

                        AppLogger.logDebug(TAG, "onBillSummaryDataReceived billSummaryDataModel " + billSummaryDataModel);
                        // Set before the activity check, together with the cleared loading states,
                        // so a finishing activity still ends the spinner.
                        dataLoaded = true;
                        viewHolder.hideAllStates();
                        setRefreshing(false);
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // Later results update the headers with the whole summary model, while the
                        // first result builds the container from its plan details alone.
                        if (cardAdapter != null) {
                            cardAdapter.updateHeaders(billSummaryDataModel);
                        } else {
                            cardAdapter = new ActionCardContainer(activity, billSummaryDataModel.mBillDetailsModel);
                            cardAdapter.setListView(viewHolder.listView);
                            viewHolder.listView.setAdapter(new SummaryAdapter(activity));
                        }
                    } else {
                        // The error is shown with a retry hook; a summary already shown also gets
                        // the fragment's showError with the status and exception.
                        viewHolder.showError(reloadListener, dataLoaded, result);
                        setRefreshing(false);
                        if (dataLoaded) {
                            showError(result.status, result.exception);
                        }
                    }
                }
            };

    @Override
    public final String getAnalyticsName() {
        return "Past Bill Summary";
    }
}
