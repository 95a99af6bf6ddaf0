/*
 * Shows the account's bill history as a list of timeline cards and runs the bill actions offered
 * there: paying now, requesting a bill file and resending a bill. onStart registers
 * controllerListener and cardClickListener and starts a reload. The account controller's answers
 * arrive in the overloaded showData methods, which build or refresh the TimelineCardPresenter,
 * open the decoded PDF or show result dialogs. Each action handler in timelineListener opens
 * progressDialog, and the matching showData closes it. onStop removes the listeners, and
 * onCreateView drops the presenter so that the next result rebuilds it for the new list.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.BillFileModel;
import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.EmptyModel;
import com.alsabex.api.model.account.IdLabelPair;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.internal.listeners.ListenerHub;
import com.alsabex.selfcare.core.controller.internal.callback.BoostCardListener;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.core.controller.internal.presenter.DialogView;
import com.alsabex.selfcare.data.model.TimelineDataModel;
import com.alsabex.selfcare.ui.activity.BillPDFViewActivity;
import com.alsabex.selfcare.ui.dashboard2.BaseDashboardFragment;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.dialog.CustomDialog;
import com.alsabex.selfcare.ui.timeline.BillHistoryItemView;
import com.alsabex.selfcare.ui.timeline.actions.BillHistoryCard;
import com.alsabex.selfcare.ui.timeline.cardcontainer.TimelineCardPresenter;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.ui.tooltip.TooltipRequest;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Fragment that displays the bill history
 */
public class BillsTimelineFragment extends BaseDashboardFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Returned by getFragmentTag().
     */
    public static final String TAG = "at";

    /**
     * Created on the first successful result after a view is built; null means the next result
     * must build the presenter and its adapter.
     */
    TimelineCardPresenter cardContainer;

    /**
     * Progress shown by a bill action; each showData result handler dismisses it and sets it back
     * to null.
     */
    private ProgressDialog progressDialog;

    private BillHistoryItemView timelineCallback;

    // Call back to be used on list view on retry
    private DashboardViews.RetryListener refreshCallback = new DashboardViews.RetryListener() {
        @Override
        public final void onRetry() {

            // A retry from the error view reloads without the pull-to-refresh spinner.
            reloadTimeline(false);

        }
    };

    // Create listener to open Tooltip
    private BoostCardListener cardClickListener = new BoostCardListener.BoostCardListenerAdapter() {

        @Override
        public final void handleAction(View clickedView, String msg, String htmlMsg, final TooltipDismissListener tooltipRemovedListener) {

            Activity activity = getActivity();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            View root = getView();

            // Only clicks on views inside this fragment's own tree, while it is resumed, open a
            // tooltip; other clicks reported to this listener are ignored.
            if (isResumed() && ViewUtils.isDescendantOf(clickedView, root)) {

                TooltipRequest request = new TooltipRequest(600, htmlMsg, msg,
                        clickedView, views.getTooltipLayout(), tooltipRemovedListener, getActivity());

                // The request is queued on the application's dialog view, and the queue is then
                // started so that it gets shown.
                DialogView dlgView = AmApplication.getControllerService().getControllers().getDialogView();
                dlgView.enqueue(request);
                dlgView.startQueue();

            }
        }
    };


    // Handles the actions triggered from the bill history items
    BillHistoryItemView.BillHistoryListener timelineListener = new BillHistoryItemView.BillHistoryListener() {


        @Override
        public final void onBillSelected(final BillHistoryModel historyEntry) {

            // The payment runs only after the user confirms. The controller receives the bill id
            // and its pay-now amount, and the pay-now messages are shown by the showData overload
            // that takes an EmptyModel.
            GeneralUtils.showPayNowConfirmation(getActivity(), historyEntry, new Runnable() {

                @Override
                public void run() {

                    // No item is remembered for a payment, so a later result re-enables none
                    timelineCallback = null;

                    AmApplication.getControllerService().getControllers().getAccountController().setAmount(historyEntry.mId, historyEntry.mPayNowPrice.mValue);

                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {

                        //Show progress dialog
                        progressDialog = DialogHelper.sendingProgress(activity);
                        progressDialog.show();

                    }

                }
            });

        }

        @Override
        public final void onPdfRequested(final String billId) {

            // A loading dialog follows the controller request, and the showData overload that
            // takes a BillFileModel closes it.
            AmApplication.getControllerService().getControllers().getAccountController().showTitle(billId);

            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {

                //Show progress dialog
                progressDialog = DialogHelper.loadingProgress(activity);
                progressDialog.show();

            }

        }

        @Override
        public final void onBillActionClicked(final String billId, final Date timelineStartDate) {

            Activity activity = getActivity();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Builds a yes/no confirmation: "yes" sends trackAmount with the bill id and the
            // timeline start date, while "no" sends nothing.
            CustomDialog.CustomDialogState state = new CustomDialog.CustomDialogState();

            state.dialogTitle = getContext().getString(R.string.resnd_bill_dialog_title);
            state.dialogBody = getContext().getString(R.string.resnd_bill_dialog_message);
            state.backgroundColorRes = (R.color.ncl_toolbar_bg_color);
            state.textColorRes = R.color.ncl_textColorPrimary;
            state.closeIconRes = R.drawable.ic_close_dark;
            state.title = getContext().getString(R.string.yes);
            state.body = getContext().getString(R.string.no);
            state.buttonsEnabled = false;

            state.setPrimaryAction(new Runnable() {
                @Override
                public final void run() {

                    AmApplication.getControllerService().getControllers().getAccountController().trackAmount(billId, timelineStartDate);

                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {

                        //Show progress dialog
                        progressDialog = DialogHelper.sendingProgress(activity);
                        progressDialog.show();

                    }

                }
            });

            state.secondaryAction = new Runnable() {
                @Override
                public final void run() {

                }
            };

            state.show(getContext());


        }



    };

    // Listener notified of the results of the bill controller calls
    private ScreenView controllerListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public final void showData(InternalOperationResult result, final TimelineDataModel timeline) {

            // On success the list update is delayed only for the first load. For example, with
            // dataLoaded false and a remaining delay of 500 ms, the update runs after 500 ms and
            // the list is built 200 ms later; with dataLoaded true it is posted at once.
            if (result.success) {

                long delay = delayTimer.getRemainingDelay();

                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {

                        setCardLoading(true);

                        onDataShown(views.refreshLayout, true);

                        // From now on, later results post without delay, and failures also raise
                        // the HTTP and error messages in the else branch.
                        dataLoaded = true;
                        views.hideAllStates();
                        setRefreshing(false);
                        // A further 200 ms passes before the list is built, so the activity is
                        // checked again in case it finished meanwhile.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {

                                FragmentActivity activity = getActivity();
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }

                                // The presenter and adapter are created once a list. Later results
                                // just push the new timeline into the existing presenter.
                                if (cardContainer != null) {

                                    cardContainer.updateHeaders(timeline);

                                    return;
                                }

                                cardContainer = new TimelineCardPresenter(activity, timeline, timelineListener);
                                cardContainer.setListView(views.listView);

                                // A fresh adapter is set on the list only when a new presenter is
                                // created.
                                final TimelineAdapter adapter = new TimelineAdapter(activity);

                                views.listView.setAdapter(adapter);
                            }
                        }, 200);
                    }
                }, dataLoaded ? 0 : delay);

            } else {

                // A failure shows the error state with a retry callback. The extra HTTP and
                // error-code messages appear only once data has been loaded, using 0 and -1 when
                // the result has no exception.
                setCardLoading(true);

                views.showError(refreshCallback, dataLoaded, result);

                setRefreshing(false);
                if (dataLoaded) {
                    showHttpError(views.refreshLayout, (result.exception != null) ? result.exception.httpCode : 0);
                    showError((result != null && result.exception != null ?
                            result.exception.errorCode : -1), result.exception);
                }
            }
        }

        // Handles the resend result. A success whose number is nonzero still shows the failure
        // message; for example, number 3 gives resend_bill_failed_message. The analytics event is
        // tracked in every case, even when the activity is gone.
        @Override
        public void showData(InternalOperationResult operationResult, IdLabelPair idLabelPair) {

            // Close the progress bar
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
                progressDialog = null;

            }

            Activity activity = getActivity();

            if (activity != null && !activity.isFinishing()) {

                if (operationResult.success) {

                    int messageId = R.string.resend_bill_success_message;

                    if (idLabelPair.number != 0) {

                        messageId = R.string.resend_bill_failed_message;

                    }


                    DialogHelper.createSimpleDialog(activity, getString(R.string.resnd_bill_dialog_title), getString(messageId)).show();

                } else {

                    DialogHelper.createExceptionDialog(activity, operationResult.exception).show();

                }

            }

            AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("billResentToEmail", "Bills", "Bill Resent To Email", "", 0);

        }

        // Handles the payment result: on success the card state is passed false, a confirmation is
        // shown and the timeline is reloaded.
        @Override
        public void showData(InternalOperationResult operationResult, EmptyModel emptyModel) {

            // Close the progress bar
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
                progressDialog = null;

            }

            Activity activity = getActivity();

            if (activity == null || activity.isFinishing()) {return;}

            if (operationResult.success) {

                setCardLoading(false);

                DialogHelper.createSimpleDialog(activity, getString(R.string.pay_now_confirmation_title), getString(R.string.pay_now_success_message)).show();

                // Reload the timeline
                reloadTimeline(false);

            } else {

                DialogHelper.createExceptionDialog(activity, operationResult.exception).show();

            }

        }

        // A successful file result is written to storage and opened through openBillFile.
        @Override
        public void showData(InternalOperationResult operationResult, BillFileModel fileModel) {


            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
                progressDialog = null;

            }

            final FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (operationResult.success) {

                openBillFile(activity, fileModel);

            } else {

                DialogHelper.createExceptionDialog(activity, operationResult.exception).show();

            }

        }

    };

    /**
     * Opens a bill file (BillDownload's result) in BillPDFViewActivity: the content is decoded and
     * written to app storage first. Also used by the bill history.
     */
    public static void openBillFile(Activity activity, BillFileModel fileModel) {
        // A null model does nothing; an empty format is treated as base64, and any other format is
        // skipped without a message.
        if (fileModel == null) {
            return;
        }

        String fileFormat = fileModel.fileFormat;
        String fileContent = fileModel.file;

        if (TextUtils.isEmpty(fileFormat)) {
            fileFormat = "base64";
        }

        if (fileFormat.equalsIgnoreCase("base64")) {

            FileOutputStream fos = null;

            try {

                File dir = activity.getFilesDir();
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // Each bill is written to the same bill_file.pdf in app-internal storage, so the
                // previous file is deleted and replaced each time.
                File file = new File(dir, "bill_file.pdf");

                if (file.exists()) {
                    file.delete();
                }

                // Flag 0 is Base64.DEFAULT; content that can't be decoded throws
                // IllegalArgumentException and lands in the catch, which shows the open-file error
                // dialog.
                byte[] decoded = Base64.decode(fileContent, 0);


                fos = new FileOutputStream(file);
                fos.write(decoded);
                fos.flush();


                Uri uri = Uri.fromFile(file);
                Intent newIntent = new Intent(activity, BillPDFViewActivity.class);

                // The viewer receives the file Uri as a string under the extra key it defines
                // itself.
                newIntent.putExtra(BillPDFViewActivity.getFileUriExtraKey(), uri.toString());
                activity.startActivity(newIntent);

            } catch (Exception e) {
                e.printStackTrace();

                DialogHelper.createResourceDialog(activity, R.string.bill_pdf_open_file_error_header,
                        R.string.bill_pdf_open_protected_file_error).show();

            } finally {

                // The stream is closed on each path, including after a failed write.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Called by pull to refresh library
     */
    @Override
    public final void onRefresh() {

        // A user pull passes true, so the refresh spinner stays visible while loading.
        reloadTimeline(true);

    }

    @Override
    public void onStop() {

        super.onStop();

        registerListeners(false);

    }

    /* Inflates the base layout and wires up pull to refresh */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The refresh layout reports pulls to onRefresh, which this class implements.
        views = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        views.refreshLayout.setOnRefreshListener(this);
        views.addHeaderFooter(inflater);
        views.markListReady();
        // The list built on return gets its own presenter and adapter with the next result.
        cardContainer = null;

        return views.root;

    }

    @Override
    public final String getTitle() {

        return AmApplication.getInstance().getString(R.string.screen_uses_timeline);
    }

    @Override
    public final String getAnalyticsName() {

        return "Bills";

    }


    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onStart() {

        super.onStart();
        // The listeners are added before the reload starts, so that its result is not missed.
        registerListeners(true);
        reloadTimeline(false);
    }

    /**
     * Listeners are added in onStart and removed in onStop, so results and card clicks reach
     * this screen while it shows, also under a dialog.
     */
    private void registerListeners(boolean registerFlag) {

        // Account results are added together with the fragment's handler, and card clicks come
        // through the auth service's addon listeners; the false branch removes exactly the same
        // two listeners.
        ListenerHub listenerHub = AmApplication.getControllerService().getInternalSender().getSessionService();
        ServiceAccess serviceAccess = AmApplication.getControllerService().getInternalSender();

        if (registerFlag) {
            listenerHub.addAccountListener(controllerListener, handler);
            serviceAccess.getAuthService().addAddonListener(cardClickListener, handler);
        } else {

            listenerHub.removeAccountListener(controllerListener);
            serviceAccess.getAuthService().removeAddonListener(cardClickListener);
        }


    }


    /**
     * Adds nothing to DashboardListAdapter; it only binds the list's adapter to the current
     * activity.
     */
    final class TimelineAdapter extends DashboardListAdapter {

        protected TimelineAdapter(Context context) {

            super(context);

        }

    }


    public final void reloadTimeline(boolean forceRefresh) {

        // Progress is shown according to whether data has already loaded, and the spinner follows
        // forceRefresh.
        views.showProgress(dataLoaded);
        setRefreshing(forceRefresh);

        // Remember when loading started
        delayTimer.startTime = System.currentTimeMillis();

        AmApplication.getControllerService().getControllers().getAccountController().stopTracking();

        resetState();

    }

    private void setRefreshing(boolean refreshing) {

        views.refreshLayout.setRefreshing(refreshing);

    }

    /**
     * Acts only when a presenter exists and a card is remembered; passing true also forgets the
     * card, so a later call does nothing until another card is stored.
     */
    private void setCardLoading(boolean loading) {

        if (cardContainer != null && timelineCallback != null) {

            BillHistoryCard.setLoading(loading, timelineCallback);

            if (loading) {

                timelineCallback = null;

            }

        }
    }


    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

}
