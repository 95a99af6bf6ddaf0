/*
 * Shows the call or text usage records of one bill, picked by bill date, usage category and add-on
 * type from the fragment arguments. A load starts in onStart, on pull-to-refresh and on retry
 * through loadUsageRecords, which passes those three values to the account controller's
 * trackUsageCategory. A BillUsageRecordDataModel is handled by usageRecordsCallback, which is
 * added with the fragment's handler in onCreateView and removed in onDestroyView. The first
 * successful result builds a BillUsageRecordContainer and the list adapter, and later ones only
 * update its headers. dataLoaded decides whether a failure replaces the screen or is also reported
 * over records already shown.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.UsageCategoryType;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.model.BillUsageRecordDataModel;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.timeline.cardcontainer.BillUsageRecordContainer;

import java.util.Date;

public class BillUsageRecordsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "h";

    private Date billDate;
    private AddonType addonType;
    private UsageCategoryType usageCategory;
    /**
     * Set by the first successful result and never cleared in this class; later progress and error
     * states use it to tell whether records are already on screen.
     */
    private boolean dataLoaded;
    private DashboardViews viewHolder;
    /**
     * Card container for the current view; it is null until the first successful result and again
     * after onDestroyView, so the next result after a new view builds a fresh one.
     */
    private BillUsageRecordContainer cardAdapter;
    /**
     * A retry from the error state reloads without turning on the pull-to-refresh spinner.
     */
    private DashboardViews.RetryListener reloadListener = new DashboardViews.RetryListener() {
        @Override
        public final void onRetry() {
            loadUsageRecords(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each value is cast from the arguments as it is; a missing key or a missing bundle leaves
        // the field null, and null matches none of the enum checks in getTitle or
        // getAnalyticsName.
        Bundle args = getArguments();
        if (args != null) {
            billDate = (Date)args.get("bill_date");
            usageCategory = (UsageCategoryType) args.get("usage_Category_type");
            addonType = (AddonType) args.get("add_on_type");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_layout, container, false);
        viewHolder = new DashboardViews(view);
        viewHolder.refreshLayout.setOnRefreshListener(this);
        viewHolder.addHeaderFooter(inflater);
        viewHolder.markListReady();
        // The listener's lifetime follows the view: it is added here with the fragment's handler
        // and removed in onDestroyView.
        ServiceAccess access = AmApplication.getInstance().getControllerService().getInternalSender();
        access.getSessionService().addAccountListener(usageRecordsCallback, handler);

        return viewHolder.root;
    }

    @Override
    public final void onRefresh() {
        // A user pull keeps the refresh spinner on until a result comes in.
        loadUsageRecords(true);
    }

    @Override
    public final String getAnalyticsName() {
        // This is the default when no category and type pair matches, including null fields; for
        // example, base with an add-on type other than calls or sms keeps this value.
        String returnValue = "Roaming Text Records";

        if(usageCategory == UsageCategoryType.base) {
            if (addonType == AddonType.calls) {
                returnValue = "Base Local Talk Records";
            } else if(addonType == AddonType.sms) {
                returnValue = "Base Local Text Records";
            }
        }
        else if(usageCategory == UsageCategoryType.local) {
            if (addonType == AddonType.calls) {
                returnValue = "Pay-as-use Local Talk Records";
            } else if(addonType == AddonType.sms) {
                returnValue = "Pay-as-use Local Text Records";
            }
        }
        else if(usageCategory == UsageCategoryType.idd) {
            if (addonType == AddonType.calls) {
                returnValue = "Global Talk Records";
            } else if (addonType == AddonType.sms) {
                returnValue = "Global Text Records";
            }
        }
        else if(usageCategory == UsageCategoryType.roaming) {
            if (addonType == AddonType.calls) {
                returnValue = "Roaming Talk Records";
            } else if (addonType == AddonType.sms) {
                returnValue = "Roaming Text Records";
            }
        }


        return returnValue;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadUsageRecords(false);
    }

    @Override
    public final String getTitle() {

        // The title is the category text, a space, then the type text; base has no category text,
        // so base with calls gives a leading space before the calls text, and with neither value
        // set the title is a single space.
        StringBuffer stringBuffer = new StringBuffer();
        if(usageCategory == UsageCategoryType.local) {
            stringBuffer.append(getString(R.string.bill_summary_payasuse_local));
        } else if(usageCategory == UsageCategoryType.roaming) {
            stringBuffer.append(getString(R.string.bill_summary_payasuse_roaming));
        } else if(usageCategory == UsageCategoryType.idd) {
            stringBuffer.append(getString(R.string.bill_summary_payasuse_idd));
        }

        stringBuffer.append(" ");

        if(addonType == AddonType.calls) {
            stringBuffer.append(getString(R.string.bill_summary_payasuse_calls));
        } else if(addonType == AddonType.sms) {
            stringBuffer.append(getString(R.string.bill_summary_payasuse_sms));
        }

        return stringBuffer.toString();
    }

    private void loadUsageRecords(boolean forceRefresh) {
        // Progress is shown with dataLoaded, so the view knows whether records are already on
        // screen.
        viewHolder.showProgress(dataLoaded);
        resetState();
        setRefreshing(forceRefresh);
        // The bill date, category and type go to the controller as they are, including nulls from
        // missing arguments.
        AmApplication.getInstance().getControllerService()
                .getControllers()
                .getAccountController()
                .trackUsageCategory(usageCategory, addonType, billDate);
    }

    private void setRefreshing(final boolean refreshing) {
        viewHolder.refreshLayout.setRefreshing(refreshing);
    }

    private ScreenView usageRecordsCallback =
            new ScreenView.ScreenViewAdapter() {
                @Override
                public void showData(InternalOperationResult result, BillUsageRecordDataModel
                        billUsageRecordDataModel) {

                    AppLogger.logDebug(TAG, "onBillUsageRecordsDataDone");
                    if (result.success) {
                        AppLogger.logDebug(TAG, "onBillUsageRecordsDataDone usageRecordHistoryList " + billUsageRecordDataModel);
                        // This is set before the activity check, so even a result that arrives
                        // while the activity finishes makes a later failure also call showError.
                        dataLoaded = true;
                        viewHolder.hideAllStates();
                        setRefreshing(false);
                        Activity activity = getActivity();
                        // Returning here skips building cards for a gone or finishing activity;
                        // the loading states were already cleared above.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        // Only the first result creates the container and sets the list adapter;
                        // later results refresh its headers in place.
                        if (cardAdapter != null) {
                            cardAdapter.updateHeaders(billUsageRecordDataModel);
                        } else {
                            cardAdapter = new BillUsageRecordContainer(activity, billUsageRecordDataModel, addonType);
                            cardAdapter.setListView(viewHolder.listView);
                            viewHolder.listView.setAdapter(new UsageAdapter(activity));
                        }
                    } else {
                        // The view shows the error with a retry hook; when records were loaded
                        // before, the fragment's showError also reports the status and exception.
                        viewHolder.showError(reloadListener, dataLoaded, result);
                        setRefreshing(false);
                        if (dataLoaded) {
                            showError(result.status, result.exception);
                        }
                    }
                }
            };

    @Override
    public void onDestroyView() {
        ServiceAccess access = AmApplication.getInstance().getControllerService().getInternalSender();
        access.getSessionService().removeAccountListener(usageRecordsCallback);
        // Dropping the container makes the next view build its own one, bound to its own list.
        cardAdapter = null;
        super.onDestroyView();
    }

    /**
     * A plain DashboardListAdapter, set on the list once the container exists.
     */
    class UsageAdapter extends DashboardListAdapter {

        protected UsageAdapter(Context context) {
            super(context);
        }
    }
}
