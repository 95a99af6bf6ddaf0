/*
 * Shows a list of bills in a DashboardViews list, first from a serialized list passed in the
 * arguments and later from timeline data delivered to the account listener. The listener is
 * registered in onStart and removed in onStop, so results reach the screen only while it is
 * started. Pay and resend actions from the rows call the account controller and show a progress
 * dialog, which the listener's showData overloads dismiss. A successful timeline result is applied
 * after two posted delays (400 ms, then 200 ms through ShowTimelineRunnable), ending in
 * setBillHistory, which rebuilds the adapter.
 */
package com.alsabex.selfcare.ui.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.api.model.account.BillFileModel
import com.alsabex.api.model.account.BillHistoryModel
import com.alsabex.api.model.account.EmptyModel
import com.alsabex.api.model.account.IdLabelPair
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.model.TimelineDataModel
import com.alsabex.selfcare.ui.dashboard2.DashboardViews
import com.alsabex.selfcare.ui.dialog.CustomDialog
import com.alsabex.selfcare.ui.timeline.BillHistoryItemView
import com.alsabex.selfcare.ui.timeline.actions.BillHistoryAdapter
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.GeneralUtils
import com.alsabex.selfcare.util.ViewUtils
import java.util.Date

class BillHistoryFragment : BaseFragment(), BillHistoryItemView.BillHistoryListener {

    private var itemHolder: DashboardViews? = null

    private var billHistory: List<BillHistoryModel>? = null

    /**
     * Becomes true after the first successful timeline result and is never reset here;
     * showProgress and showError receive it, and handleResult adds the HTTP and error-code
     * messages only once it is true.
     */
    private var loaded = false

    /**
     * Row view whose action clearTimelineListener re-enables when a timeline result or error
     * arrives; PayNowRunnable sets it to null before paying.
     */
    private var timelineListener: BillHistoryItemView? = null

    /**
     * Holds one loading or sending dialog at a time; each show replaces the reference, and
     * hideProgress dismisses it.
     */
    private var progressDialog: ProgressDialog? = null

    private var timelineAdapter: BillHistoryAdapter? = null

    private var timelineData: TimelineDataModel? = null

    /**
     * Passed to showError so the error state's retry re-runs refreshData; in this class
     * refreshData is called only from here.
     */
    private val refreshListener = object : DashboardViews.RetryListener {
        override fun onRetry() {
            refreshData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        itemHolder = DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false))
        itemHolder?.addHeaderFooter(inflater)
        itemHolder?.markListReady()

        // A missing argument leaves billHistory null, so setupList sets no adapter.
        billHistory = arguments?.getSerializable(ARG_BILL_HISTORY_LIST) as List<BillHistoryModel>?
        setupList()

        return itemHolder?.root
    }

    override fun onStart() {
        super.onStart()
        registerEventListener(true)
    }

    override fun onStop() {
        super.onStop()
        registerEventListener(false)
    }

    private fun hideRefresh() {
        itemHolder?.refreshLayout?.isRefreshing = false
    }

    private fun setupList() {

        // Pull-to-refresh is switched off, so the retry listener is the way a refresh starts.
        itemHolder?.refreshLayout?.isEnabled = false
        itemHolder?.listView?.requestEntryAnimation()

        if (billHistory != null) {
            // A new adapter is built on every call, so each setBillHistory replaces all rows;
            // nothing is built while the activity is gone or finishing.
            if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                timelineAdapter = BillHistoryAdapter(activity, billHistory, this, 0)
                itemHolder?.listView?.adapter = timelineAdapter
                itemHolder?.listView?.divider = ColorDrawable(ContextCompat.getColor(context!!, R.color.gray))
                itemHolder?.listView?.dividerHeight = 2
            }
        }
        ViewUtils.fitListViewHeightNoPadding(itemHolder?.listView)
    }

    override fun getTitle(): String {
        return getString(R.string.bill_history_fragment_title)
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun getAnalyticsName(): String {
        return "Bill History"
    }

    private fun registerEventListener(register: Boolean) {

        val sessionService = applicationController.internalSender.sessionService

        // Calls come in pairs from onStart and onStop, keeping one registration of listener while
        // the fragment is started.
        if (register)
            sessionService.addAccountListener(listener, handler)
        else
            sessionService.removeAccountListener(listener)
    }

    /**
     * Asks for confirmation first; only the primary action reaches showPayingDialogDate, while the
     * secondary action does nothing and the dialog can also be dismissed.
     */
    override fun onBillActionClicked(id: String?, dueDate: Date?) {

        with(activity) {
            if (this != null && !isFinishing) {

                val dialogState = CustomDialog.CustomDialogState()
                dialogState.dialogTitle = context?.getString(R.string.resnd_bill_dialog_title)
                dialogState.dialogBody = context?.getString(R.string.resnd_bill_dialog_message)
                dialogState.dismissible = true
                dialogState.withPrimaryTextColor()
                dialogState.withCloseIcon()

                dialogState.title = context?.getString(R.string.yes)
                dialogState.body = context?.getString(R.string.no)
                dialogState.disableButtons()

                dialogState.setPrimaryAction(Runnable {
                    showPayingDialogDate(id, dueDate)
                })

                dialogState.setSecondaryAction(NoOpRunnable())

                dialogState.show(context)
            }
        }
    }

    /**
     * Null models are ignored; otherwise the confirmation gets a PayNowRunnable that calls
     * showPayingDialogAmount with the bill's id and pay-now price.
     */
    override fun onBillSelected(model: BillHistoryModel?) {

        if (model != null)
            GeneralUtils.showPayNowConfirmation(activity as Activity?, model, PayNowRunnable(model, this))

    }

    /**
     * Re-enables the stored row's action and forgets the row, releasing it once a result or error
     * arrives; with no stored row nothing happens.
     */
    private fun clearTimelineListener() {
        timelineListener?.let {
            timelineListener?.setActionEnabled(true)
            timelineListener = null
        }
    }

    /**
     * Calls showTitle with the bill id and shows a loading dialog; the BillFileModel result
     * dismisses it and opens the file on success.
     */
    override fun onPdfRequested(id: String?) {

        val quinaryLayer = applicationController.controllers.accountController
        quinaryLayer.showTitle(id)

        with(activity) {
            if (this != null && !isFinishing) {
                progressDialog = DialogHelper.loadingProgress(this)
                progressDialog?.show()
            }
        }
    }

    internal fun setBillHistory(newBillHistory: List<BillHistoryModel>?) {
        this.billHistory = newBillHistory
        setupList()
    }

    /**
     * Shows progress (passing loaded), stops the refresh spinner, then calls stopTracking and
     * resetState in that order.
     */
    private fun refreshData() {
        itemHolder?.showProgress(loaded)
        hideRefresh()
        val quinaryLayer = applicationController.controllers.accountController
        quinaryLayer.stopTracking()
        resetState()
    }

    /**
     * Called from PayNowRunnable; after setAmount a sending dialog is shown, which a later
     * showData call on listener dismisses.
     */
    internal fun showPayingDialogAmount(id: String, amount: Double) {
        val quinaryLayer = applicationController.controllers.accountController
        quinaryLayer.setAmount(id, amount)
        with(activity) {
            if (this != null && !isFinishing) {
                progressDialog = DialogHelper.sendingProgress(this)
                progressDialog?.show()
            }
        }
    }

    private fun showPayingDialogDate(id: String?, dueDate: Date?) {
        val quinaryLayer = applicationController.controllers.accountController
        quinaryLayer.trackAmount(id, dueDate)
        with(activity) {
            if (this != null && !isFinishing) {
                progressDialog = DialogHelper.sendingProgress(this)
                progressDialog?.show()
            }
        }
    }

    /**
     * Receives account results while registered; each showData overload handles one model type.
     */
    private val listener = object : ScreenView.ScreenViewAdapter() {

        override fun showData(executionResult: InternalOperationResult?, model: TimelineDataModel?) {

            // A null result counts as a failure and goes to handleResult.
            if (executionResult != null && executionResult.isSuccess) {

                markLoaded()
                setTimelineData(model)
                // The lambda reads the timelineData field when it runs, so a newer result stored
                // within the 400 ms is the one shown.
                handler.postDelayed({
                    showTimelineDelayed(timelineData)
                }, 400)
            } else {
                handleResult(executionResult)

            }

        }

        // The empty and id/label results only close the dialog shown by the pay or resend actions;
        // the bill file is then opened as the timeline opens it.
        override fun showData(executionResult: InternalOperationResult?, model: EmptyModel?) {
            hideProgress()
        }

        override fun showData(executionResult: InternalOperationResult?, model: BillFileModel?) {
            hideProgress()
            // Reads the fragment's activity once so the null check and the call use the same
            // value.
            val activity = activity
            if (executionResult != null && executionResult.isSuccess && activity != null) {
                BillsTimelineFragment.openBillFile(activity, model)
            }
        }


        override fun showData(qualification: InternalOperationResult?, data: IdLabelPair?) {
            super.showData(qualification, data)
            hideProgress()
        }
    }

    private fun markLoaded() {
        loaded = true
    }

    private fun setTimelineData(model: TimelineDataModel?) {
        timelineData = model
    }

    internal fun setTimelineListener(timelineListener: BillHistoryItemView?) {
        this.timelineListener = timelineListener
    }

    /**
     * Releases the row, reports the shown data for the refresh layout, clears all list states and
     * the spinner, then applies the list 200 ms later.
     */
    private fun showTimelineDelayed(model: TimelineDataModel?) {


        clearTimelineListener()
        itemHolder?.let {
            onDataShown(it.refreshLayout, true)
        }


        loaded = true
        itemHolder?.hideAllStates()
        hideRefresh()

        handler.postDelayed(ShowTimelineRunnable(this, model), 200)
    }

    /**
     * The error state with the retry listener is always shown; the extra messages need an earlier
     * success. A missing exception gives httpCode 0 and errorCode -1, so a null result yields
     * showHttpError(layout, 0) and showError(-1, null).
     */
    private fun handleResult(executionResult: InternalOperationResult?) {
        clearTimelineListener()


        itemHolder?.showError(refreshListener, loaded, executionResult)
        hideRefresh()


        if (loaded) {
            itemHolder?.let {
                val httpCode = executionResult?.exception?.httpCode ?: 0
                showHttpError(it.refreshLayout, httpCode)
            }
            var errorCode = -1
            executionResult?.exception?.let {
                errorCode = it.errorCode
            }
            showError(errorCode, executionResult?.exception)
        }

    }

    /**
     * Only a showing dialog is dismissed and cleared; one that is no longer showing keeps its
     * reference.
     */
    private fun hideProgress() {

        progressDialog?.let {
            if (progressDialog!!.isShowing) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmField
        val TAG: String = BillHistoryFragment::class.java.simpleName

        @JvmField
        var ARG_BILL_HISTORY_LIST = "bill_history_list"

        /**
         * Null args leave the fragment without arguments, so onCreateView finds no list.
         */
        @JvmStatic
        fun newInstance(args: Bundle?): BillHistoryFragment {
            val fragment = BillHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
