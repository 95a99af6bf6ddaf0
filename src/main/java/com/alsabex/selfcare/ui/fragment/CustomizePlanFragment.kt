/*
 * Shows the customize-plan screen: a list built by a CustomizeCardContainer from a
 * CustomizeDataModel, with pull-to-refresh, an empty state, error states and a countdown wait
 * layout. While the fragment is started, setListening registers three listeners with the internal
 * sender's session and auth services. loadCustomizeData asks the account controller to refresh,
 * and the result comes back through dataListener.showData, which builds or updates the container
 * after short posted delays. The inherited dataLoaded flag separates the first successful load,
 * which then applies the fragment arguments to pick a tab and maybe open an addon, from later
 * refreshes. Card events from the addon listener toggle a header progress bar and queue tooltips.
 */
package com.alsabex.selfcare.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.alsabex.api.model.account.GeneralAddonModel
import com.alsabex.api.model.account.UsageType
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.BoostCardListener
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.core.controller.internal.callback.TimerCallback
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl
import com.alsabex.selfcare.data.model.CustomizeDataModel
import com.alsabex.selfcare.ui.customization.CurrentPlanAdapter
import com.alsabex.selfcare.ui.customization.CustomizeAddonItem
import com.alsabex.selfcare.ui.customization.CustomizeCardContainer
import com.alsabex.selfcare.ui.dashboard2.BaseDashboardFragment
import com.alsabex.selfcare.ui.dashboard2.DashboardViews
import com.alsabex.selfcare.ui.dialog.UpdateRoamingSettingsDialog
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener
import com.alsabex.selfcare.ui.tooltip.TooltipRequest
import com.alsabex.selfcare.ui.widget.EmptyStateView
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.GeneralUtils
import com.alsabex.selfcare.util.ViewUtils

class CustomizePlanFragment : BaseDashboardFragment(), SwipeRefreshLayout.OnRefreshListener, UpdateRoamingSettingsDialog.Callback2, CommonActionDialog.ActionListener {
    /**
     * Tab index passed to the container when it is first created; handleArguments overwrites it
     * from the "customize_tab_key" argument.
     */
    private var selectedTab: Int = 0
    /**
     * Set in onAttach only when the host activity implements ControllerCallback; otherwise it
     * stays null and null is handed to the container.
     */
    private var callbacks: CustomizeAddonItem.ControllerCallback? = null
    /**
     * Stays null until the first successful showData creates it, so every use either null-checks
     * it or runs after that point.
     */
    private var adapter: CustomizeCardContainer? = null
    /**
     * Assigned only in the posted runnable of a successful showData; onComplete reads it, so that
     * load must have finished first.
     */
    private lateinit var customizeData: CustomizeDataModel

    private val cardListener = object : BoostCardListener.BoostCardListenerAdapter() {
        override fun handleSelect() {
            //show progress
            adapter?.let {
                // Header index 1 is expected to be a CurrentPlanAdapter; if it is missing or of
                // another type, the progress bar is left as it is.
                val progressHolder = it.getHeader(1)
                if (progressHolder != null && progressHolder is CurrentPlanAdapter) {
                    val progressView = progressHolder.holder.headerProgressBar
                    progressView.visibility = View.VISIBLE
                }
            }
        }

        override fun handleToggle() {
            //hide progress
            adapter?.let {
                val progressHolder = it.getHeader(1)
                if (progressHolder != null && progressHolder is CurrentPlanAdapter) {
                    val progressView = progressHolder.holder.headerProgressBar
                    progressView.visibility = View.GONE
                }
            }
        }

        // Shows a tooltip only when the activity is alive, this fragment is resumed and the
        // triggering view lies inside this fragment's view, so events from cards on other screens
        // are ignored.
        override fun handleAction(triggeredView: View, description: String, txId: String, listener: TooltipDismissListener) {
            val activity = activity
            if (activity == null || activity.isFinishing) {
                return
            }
            val rootView = view
            if (!isResumed || !ViewUtils.isDescendantOf(triggeredView, rootView)) {
                return
            }
            //show tooltip
            val tooltip = TooltipRequest(600, txId, description, triggeredView,
                    views.tooltipLayout, listener, activity)
            // The tooltip goes into the shared dialog view's queue, and the queue is started so it
            // is shown in turn with other queued requests.
            val tooltipView2 = applicationController.controllers.dialogView
            tooltipView2.enqueue(tooltip)
            tooltipView2.startQueue()
        }
    }

    /**
     * Session status timer: onDelay shows the countdown and rebuilds the container headers, and
     * reset hides the countdown and rebuilds them again.
     */
    private val balanceListener = object : TimerCallback.TimerCallbackAdapter() {
        override fun onDelay(delay: Long) {
            showBalance(delay)
            adapter?.initHeaders()
        }

        override fun reset() {
            showBalance(0)
            adapter?.initHeaders()
        }

    }

    /**
     * A positive delay starts the countdown and shows the wait layout; zero or a negative value
     * hides it, which is how reset clears it.
     */
    private fun showBalance(delay: Long) {
        if (delay > 0) {
            views.updateWaitLayout.startCountDown(delay, true)
            views.updateWaitLayout.visibility = View.VISIBLE
        } else {
            views.updateWaitLayout.visibility = View.GONE
        }
    }

    /**
     * Retry from the error view reloads without the pull-to-refresh spinner.
     */
    private val reloadListener = object : DashboardViews.RetryListener {
        override fun onRetry() {
            loadCustomizeData(false)
        }
    }

    /**
     * onUsageChanged picks the empty-state text by usage type (data or addons) and keeps the
     * previous text for any other type, then shows the empty state; onAddonsChanged hides it.
     */
    private val usageListener = object : CustomizeCardContainer.UsageListener {
        override fun onUsageChanged(usageType: UsageType) {
            // The cast works because onCreateView stores the EmptyStateView as this layout's tag.
            val emptyView = views.emptyLayout.tag as EmptyStateView
            if (usageType == UsageType.data) {
                emptyView.setPrimaryText(R.string.customize_base_not_available)
            } else if (usageType === UsageType.addons) {
                emptyView.setPrimaryText(R.string.addon_no_data_msg)
            }
            views.showEmpty(true)
        }

        override fun onAddonsChanged(usageType: UsageType) {
            views.showEmpty(false)
        }
    }

    private val dataListener = object : ScreenView.ScreenViewAdapter() {
        override fun showData(result: InternalOperationResult, customizeData: CustomizeDataModel?) {
            if (result.success) {
                // On the first load, showing the data is postponed by delayTimer.remainingDelay,
                // measured from the start time set in loadCustomizeData; once data has loaded, it
                // is shown at once.
                var delay = delayTimer.remainingDelay
                if (dataLoaded) {
                    delay = 0
                }
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        onDataShown(views.refreshLayout, true)
                        // dataLoaded still holds its old value here because it is set only below,
                        // so only the first success schedules handleArguments, and later successes
                        // tell the addon listener to refresh.
                        if (dataLoaded) {
                            ListenerHubImpl.SingletonHolder.getInstance().authService.addonListener.handleRefresh(true)
                        } else {
                            handler.postDelayed(object : Runnable {
                                override fun run() {
                                    val arguments = arguments
                                    val activity = activity
                                    if (activity == null || activity.isFinishing) {
                                        return
                                    }
                                    // Runs 1000 ms after the states are hidden, after the 200 ms
                                    // runnable below has created the container; if the container
                                    // is still null, handleArguments just returns.
                                    handleArguments(arguments)
                                }
                            }, 1000)
                        }
                        dataLoaded = true
                        views.hideAllStates()
                        setRefreshing(false)
                        // The container is created or updated 200 ms after the states are hidden,
                        // and the activity check skips this if the screen has gone away.
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                val activity = activity
                                if (activity == null || activity.isFinishing) {
                                    return
                                }
                                // A successful result is expected to carry data; a null here
                                // throws.
                                this@CustomizePlanFragment.customizeData = customizeData!!
                                // An existing container only updates its headers, which keeps its
                                // tab and list; the first time, it is built with selectedTab and
                                // callbacks and bound to the list view.
                                if (adapter != null) {
                                    adapter!!.updateHeaders(customizeData!!)
                                } else {
                                    adapter = CustomizeCardContainer(activity,
                                            customizeData,
                                            this@CustomizePlanFragment,
                                            usageListener,
                                            callbacks,
                                            selectedTab,
                                            this@CustomizePlanFragment)
                                    adapter!!.setListView(views.listView)
                                }
                            }
                        }, 200)
                    }
                }, delay)
            } else {
                // On failure after an earlier load, an HTTP error is shown (code 0 when there is
                // no exception) and the addon listener is told to refresh; the error view is shown
                // in both cases, and showError uses -1 when the code is unknown.
                if (dataLoaded) {
                    showHttpError(views.refreshLayout, result.exception?.httpCode ?: 0)
                    ListenerHubImpl.SingletonHolder.getInstance().authService.addonListener.handleRefresh(true)
                }
                views.showError(reloadListener, dataLoaded, result)
                setRefreshing(false)
                if (dataLoaded) {
                    showError(result.exception?.errorCode ?: -1, result.exception)
                }
            }
        }

    }

    /**
     * Pull-to-refresh logs an analytics event and reloads with the spinner kept on.
     */
    override fun onRefresh() {
        AmApplication.getControllerService().controllers.analytics
                .trackEvent("customizationManualRefresh", "Customization", "Manual Refresh", "", 0)
        loadCustomizeData(true)
    }

    /**
     * Listeners stay registered only while both the activity and this fragment are active.
     */
    override fun onArgumentsChanged() {
        super.onArgumentsChanged()
        setListening(ActivityUtils.isActivityAndFragmentActive(activity, this))
    }

    /**
     * After the dialog is dismissed, the addon listener's state is reset before the data is
     * reloaded.
     */
    override fun onDismissed() {
        ListenerHubImpl.SingletonHolder.getInstance().authService.addonListener.handleReset(true)
        loadCustomizeData(false)
    }

    override fun onAttach(context: Activity) {
        super.onAttach(context)
        if (context is CustomizeAddonItem.ControllerCallback) {
            callbacks = context
        }
    }

    /**
     * Builds the dashboard views and adds an empty-state view pinned to the bottom with a 60 dp
     * margin; the view is also stored as the layout's tag for usageListener.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        views = DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false))
        views.refreshLayout.setOnRefreshListener(this)
        views.addHeaderFooter(inflater)
        val emptyStateView = EmptyStateView(activity, R.drawable.ic_empty_addons, R.string.addon_no_data_msg)
        emptyStateView.setPrimaryTextSize(16)
        emptyStateView.setImageHeight(ViewUtils.dpToPx(context, 100f))
        val params = views.emptyLayout.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.setMargins(0, 0, 0, ViewUtils.dpToPx(context, 60f))
        views.emptyLayout.addView(emptyStateView)
        views.emptyLayout.tag = emptyStateView
        views.emptyLayout.layoutParams = params
        views.markListReady()
        return views.root
    }

    override fun getTitle(): String {
        return AmApplication.getInstance().getString(R.string.screen_customize_plan)
    }

    override fun getFragmentTag(): String {
        return "CustomizePlanFragment"
    }

    override fun getAnalyticsName(): String {
        return "Customize"
    }

    /**
     * Registering before loading means the account refresh result reaches dataListener; onStop
     * removes the listeners again.
     */
    override fun onStart() {
        super.onStart()
        setListening(true)
        loadCustomizeData(false)
    }

    override fun onStop() {
        super.onStop()
        setListening(false)
    }

    /**
     * Needs the container to exist and reads the tab from "customize_tab_key", where -1 means
     * none. If an addonId is given, it searches 800 ms later: a matching top-level addon gets a
     * subscribe click, a matching sub-addon gets an item click on its parent item, and no match
     * shows a "not available" dialog. Example: if the id matches the second sub-addon of the third
     * item, onItemClick(that sub-addon) runs on the third item.
     */
    fun handleArguments(args: Bundle?) {
        if (adapter == null || args == null) {
            return
        }
        val position = args.getInt("customize_tab_key", -1)
        if (position == -1) {
            return
        }
        selectedTab = position
        adapter!!.hideHeader(position)
        val addonId = args.getString("addonId")
        if (TextUtils.isEmpty(addonId)) {
            return
        }
        handler.postDelayed(object : Runnable {
            override fun run() {
                val activity = activity
                if (activity == null || activity.isFinishing) {
                    return
                }
                var found_addon: Boolean = false
                var found_sub_addon: Boolean = false
                var model: GeneralAddonModel? = null
                if (adapter!!.planData != null && !TextUtils.isEmpty(addonId)) {
                    val listAdapter = adapter!!.adapter
                    var addonTaped: CustomizeAddonItem? = null
                    for (i in 0 until listAdapter.addonItems.size) {
                        val adapterItem = listAdapter.addonItems.get(i)
                        // Entries that are not addon items are skipped; addonTaped holds the last
                        // addon item checked, which is the matching one when the loop breaks.
                        if (adapterItem !is CustomizeAddonItem) {
                            continue
                        }
                        addonTaped = adapterItem
                        val addon = addonTaped.addonModel
                        if (addonId == addon.mId) {
                            found_addon = true
                            break
                        }
                        val subAddonList = addon.mSubAddonList
                        if (!GeneralUtils.isListEmpty(subAddonList)) {
                            for (j in 0 until addon.mSubAddonList.size) {
                                val subAddon = subAddonList.get(j)
                                if (addonId == subAddon.mId) {
                                    found_sub_addon = true
                                    model = subAddon
                                    break
                                }
                            }
                        }
                        // Leaves the outer loop as soon as a sub-addon matches, so addonTaped
                        // keeps pointing at its parent.
                        if (found_sub_addon) {
                            break
                        }
                    }
                    if (found_addon) {
                        addonTaped!!.onSubscribeClick()
                    } else if (found_sub_addon && model != null) {
                        addonTaped!!.onItemClick(model)
                    } else {
                        //Addon not found
                        val title_msg = listAdapter.context.getString(R.string.addon_not_available_title)
                        val body_msg = listAdapter.context.getString(R.string.addon_not_available_message)
                        DialogHelper.createSimpleDialog(listAdapter.context, title_msg, body_msg).show()
                    }
                }
            }
        }, 800)

    }

    /**
     * Adds or removes all three listeners together, then syncs the wait layout with the session
     * view's remaining delay in both cases.
     */
    private fun setListening(listening: Boolean) {
        val sh = AmApplication.getControllerService().internalSender
        if (listening) {
            sh.sessionService.addStatusListener(balanceListener)
            sh.sessionService.addAccountListener(dataListener)
            sh.authService.addAddonListener(cardListener)
        } else {
            sh.sessionService.removeStatusListener(balanceListener)
            sh.sessionService.removeAccountListener(dataListener)
            sh.authService.removeAddonListener(cardListener)
        }
        showBalance(AmApplication.getControllerService().controllers.sessionView.remainingDelay)
    }

    /**
     * Shows progress, sets the spinner and stamps the delay timer's start before the account
     * refresh; the result arrives only through dataListener, so listening must be on.
     */
    private fun loadCustomizeData(refresh: Boolean) {
        views.showProgress(dataLoaded)
        setRefreshing(refresh)
        delayTimer.startTime = System.currentTimeMillis()
        AmApplication.getControllerService().controllers.accountController.refresh()
        resetState()
    }

    private fun setRefreshing(refresh: Boolean) {
        views.refreshLayout.isRefreshing = refresh
    }

    /**
     * Opens the roaming settings dialog with the current customize data.
     */
    override fun onComplete() {
        val data = UpdateRoamingSettingsDialog.RoamingDialogData()
        data.setTitle(getString(R.string.whatsapp_update_roaming_title))
        data.data = customizeData
        data.show(appContext)
    }

}
