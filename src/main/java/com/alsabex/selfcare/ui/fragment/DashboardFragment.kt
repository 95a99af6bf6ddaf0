/*
 * Shows the account dashboard as a card list and keeps it current. On view creation it renders the
 * model cached in dashboard.txt. onStart registers five listener entries with the internal
 * services and requests fresh data. Results come back through apiResultListener, whose showData
 * overloads feed showDashboard, which rewrites the cache. showDashboard builds one card container
 * per view, either a DashboardCardController or, when the isCirclesZero() flag is set, a
 * CirclesZeroDashboardCardContainer; onDestroyView drops it. Each refresh re-arms a 10-minute auto
 * refresh. Every registration made in onStart is undone in onStop.
 */
package com.alsabex.selfcare.ui.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.alsabex.api.model.account.AvailableBonusModel
import com.alsabex.api.model.account.BillSummary
import com.alsabex.api.model.account.BonusHistoryModel
import com.alsabex.api.model.account.BonusType
import com.alsabex.api.model.account.BoostAddonModel
import com.alsabex.api.model.account.DataScreenPageModel
import com.alsabex.api.model.account.EmptyModel
import com.alsabex.api.model.account.ReferralDataModel
import com.alsabex.api.model.account.RoamingRatesModel
import com.alsabex.api.model.account.TaggedCount
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.callbacks.ErrorCodeListener
import com.alsabex.selfcare.circleszero.ui.dashboard.CirclesZeroDashboardCardContainer
import com.alsabex.selfcare.circleszero.ui.dashboard.DashboardRefreshListener
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.BoostCardListener
import com.alsabex.selfcare.core.controller.internal.callback.ItemCallback
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.core.controller.internal.callback.TimerCallback
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl
import com.alsabex.selfcare.core.controller.location.LocationFetcher
import com.alsabex.selfcare.core.support.SupportManager
import com.alsabex.selfcare.data.model.BonusScreenDataModel
import com.alsabex.selfcare.data.model.DashboardDataModel
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.data.model.PushMessage
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.prefs.NotificationPreferences
import com.alsabex.selfcare.data.prefs.SpecialEventDetails
import com.alsabex.selfcare.data.prefs.UserGuide
import com.alsabex.selfcare.data.settings.ServerSettings
import com.alsabex.selfcare.logging.AppLogger
import com.alsabex.selfcare.social.ShareOutcomeCallback
import com.alsabex.selfcare.social.ShareTarget
import com.alsabex.selfcare.social.ShareTargetChooser
import com.alsabex.selfcare.ui.app_widget.CirclesWidgetProvider
import com.alsabex.selfcare.ui.dashboard.BaseDashboardCard
import com.alsabex.selfcare.ui.dashboard.BirthdayBonusCardView
import com.alsabex.selfcare.ui.dashboard.DashboardCard
import com.alsabex.selfcare.ui.dashboard.DashboardCardController
import com.alsabex.selfcare.ui.dashboard.paynow.PayRequestListener
import com.alsabex.selfcare.ui.dashboard2.DashboardBottomSheet
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter
import com.alsabex.selfcare.ui.dashboard2.DashboardViews
import com.alsabex.selfcare.ui.dialog.CustomDialog
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog
import com.alsabex.selfcare.ui.bonus.ReferralCodeCard
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener
import com.alsabex.selfcare.ui.tooltip.TooltipManager
import com.alsabex.selfcare.ui.tooltip.TooltipRequest
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.DeviceUtils
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.DisplayFormatter
import com.alsabex.selfcare.util.SerializableStorage
import com.alsabex.selfcare.util.ShareHelper
import com.alsabex.selfcare.util.ViewUtils
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The host activity must implement NavigationListener, MenuFragment.MenuCallbacks and
 * DashboardDataListener, or onAttach throws. The fragment is itself the pull-to-refresh listener,
 * the bottom-sheet listener and the action-dialog callback that it hands to the card containers.
 */
class DashboardFragment : DashboardBottomSheet(), SwipeRefreshLayout.OnRefreshListener, DashboardBottomSheet.BottomSheetListener, CommonActionDialog.ActionCallback, CommonActionDialog.ActionListener {
    /**
     * Set in onAttach and required there. showDashboard dereferences it with !! for each model it
     * renders, including the one read from the cache.
     */
    private var dashboardDataListener: DashboardDataListener? = null
    private var navigationListener: NavigationListener? = null
    /**
     * Created when the user confirms a pay-now request. apiResultListener.refreshView dismisses it
     * and nulls it when the payment result arrives.
     */
    private var progressDialog: ProgressDialog? = null
    private var titleListener: DashboardTitleListener? = null
    /**
     * Builds the pay-now confirmation dialog from the bill summary. The body shows the formatted
     * credit-cap payment amount and the stored credit card number. The result returns through
     * refreshView.
     */
    private val payNowListener = object : PayRequestListener {
        override fun onPayRequested(summary: BillSummary) {
            val context = getActivity()
            // Returns before getContext()!! below when the activity is null or finishing, so no
            // dialog opens on a closing screen.
            if (context == null || context.isFinishing) {
                return
            }
            val customDialogState = CustomDialog.CustomDialogState()
            customDialogState.dialogTitle = (getContext()!!.getString(R.string.paynow_dashboard_current_dialog_title))
            val capAmount = summary.creditCap.paymentAmount.value
            val creditCapQuantity = DisplayFormatter.formatPriceAdjusted(summary.creditCap.paymentAmount, false)
            customDialogState.backgroundColorRes = R.color.ncl_toolbar_bg_color
            customDialogState.textColorRes = R.color.ncl_textColorPrimary
            customDialogState.closeIconRes = R.drawable.ic_close_dark
            customDialogState.centerText = true
            customDialogState.dialogBody = (getContext()!!.getString(R.string.pay_now_confirmation_message, creditCapQuantity, UserPreferences.getInstance().creditCardNumber))
            customDialogState.title = getContext()!!.getString(R.string.pay_now_confirmation_button_title)
            customDialogState.buttonsEnabled = true
            // The account controller call runs first and the progress dialog second. If the
            // activity has gone by then, the call is still made but no progress dialog is stored,
            // so refreshView has nothing to dismiss.
            customDialogState.setPrimaryAction(Runnable {
                AmApplication.getControllerService().getControllers().getAccountController().onDetach()
                val activity = getActivity()
                if (activity != null && !activity.isFinishing) {
                    progressDialog = DialogHelper.sendingProgress(activity)
                    progressDialog!!.show()
                }
            })
            customDialogState.show(getContext())
        }
    }
    /**
     * Required in onAttach. It is used to close the host menu in refreshDashboard and for
     * navigateTo, which is called with !!.
     */
    private var hostCallbacks: MenuFragment.MenuCallbacks? = null
    /**
     * Optional. It stays null when the host does not implement ErrorCodeListener, and it is passed
     * unchanged to DashboardCardController.
     */
    private var activityCallbacks: ErrorCodeListener? = null
    /**
     * Exists only between the first render in showDashboard and onDestroyView. Callbacks can
     * arrive before the first render or after the view is gone, so each use checks for null.
     */
    private var cardsAdapter: DashboardCardController? = null
    /**
     * Epoch milliseconds of the last bonus history load, set in showHistory. A value of 0 means no
     * load has happened yet, and refresh then skips its hourly reload check.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Kept so that a page model arriving before the cards exist is still applied: showDashboard
     * passes it to the container it creates when hasDataScreenModel is true.
     */
    private var dataScreenModel: DataScreenDashBoardModel? = null
    private var hasDataScreenModel = false
    /**
     * Posted only on the first render while the companion's firstLoad is true, 1000 ms after
     * showDashboard.
     */
    private var bonusRunnable = Runnable {
        AmApplication.getControllerService().getControllers().getAccountController().onOpen()
    }
    /**
     * Starts the dialog view's queue. It is posted 2000 ms after a card container is created,
     * which lets the tooltips enqueued during setup be shown.
     */
    private var chatRunnable = Runnable { AmApplication.getControllerService().getControllers().getDialogView().startQueue() }
    /**
     * Handles a birthday bonus card selection. It opens a share-target chooser seeded with the
     * Facebook and Twitter package names, then shares a bonus message through whichever target is
     * picked.
     */
    private var birthdayBonusListener: BirthdayBonusCardView.BonusListener = object : BirthdayBonusCardView.BonusListener {
        override fun onBonusSelected(model: AvailableBonusModel?) {
            val activity = getActivity()
            if (model == null || activity == null || activity.isFinishing) {
                return
            }
            val shareTargetChooser = ShareTargetChooser(activity)
            val facebook = "com.facebook.katana"
            val twitter = "com.twitter.android"
            val whatsapp = "com.whatsapp"
            val list = ArrayList<String>()
            list.add(facebook)
            list.add(twitter)
            shareTargetChooser.show(list, object : DialogHelper.SelectionListener {
                override fun onSelected(any: Any?) {
                    if (any == null || activity == null || activity.isFinishing) {
                        return
                    }
                    val url = getString(R.string.circles_webpage_url)
                    val shareTarget = any as ShareTarget
                    val packageName = shareTarget.packageName
                    val dataModel = model.dataModel
                    // Falls back to the default bonus text when the bonus carries no data model.
                    // Otherwise it shows the formatted mValue and mUnit.
                    var sharingData = getString(R.string.bonus_data_default)
                    if (dataModel != null) {
                        sharingData = DisplayFormatter.formatQuantity(dataModel.mValue.toDouble(), dataModel.mUnit)
                    }
                    // Facebook and Twitter are matched on the exact package name. Any other target
                    // gets a plain-text SEND intent, and endsWith on the WhatsApp package only
                    // picks the analytics label.
                    if (packageName.equals(facebook)) {
                        // The "pressed" event is logged before sharing. The "done" event is logged
                        // only when the callback reports shared as true, so a cancelled share logs
                        // only "pressed".
                        birthdayBonusShared("Facebook share pressed")
                        val facebookBannerUrl = ServerSettings(activity).socialImageUrl
                        val title = getString(R.string.birthday_bonus_share_facebook_title)
                        val message = getString(R.string.birthday_bonus_share_facebook_message, sharingData)
                        val shareOutcomeCallback = object : ShareOutcomeCallback {
                            override fun onShared(shared: Boolean) {
                                if (shared)
                                    birthdayBonusShared("Facebook share done")
                            }
                        }
                        share(this@DashboardFragment, title, url, message, facebookBannerUrl, shareOutcomeCallback)
                    } else if (packageName.equals(twitter)) {
                        birthdayBonusShared("Twitter share pressed")
                        val shareOutcomeCallback = object : ShareOutcomeCallback {
                            override fun onShared(shared: Boolean) {
                                if (shared)
                                    birthdayBonusShared("Twitter share done")
                            }
                        }
                        val facebookBannerUrl = ServerSettings(activity).socialImageUrl
                        val message = getString(R.string.birthday_bonus_share_twitter_message, sharingData)
                        // Title and URL are empty strings here, so the tweet text is carried by
                        // the message alone.
                        shareSecondary(this@DashboardFragment, "", "", message, facebookBannerUrl, shareOutcomeCallback)
                    } else {
                        val shareTitle = if (packageName.endsWith(whatsapp)) "WhatsApp share pressed" else "SMS share pressed"
                        birthdayBonusShared(shareTitle)
                        val message = getString(R.string.birthday_bonus_share_normal_message, sharingData, url)
                        // The intent names the chosen package and activity, so it goes straight to
                        // that app without a second system chooser.
                        val intent = Intent("android.intent.action.SEND")
                        intent.setClassName(shareTarget.packageName, shareTarget.activityName)
                        intent.type = "text/plain"
                        intent.putExtra("android.intent.extra.TEXT", message)
                        activity.startActivity(intent)
                    }
                }
            })
        }
    }
    /**
     * Registered on both the session service and the cache service. Each pushed message becomes a
     * TooltipRequest with a DataHandler on the shared dialog queue. reset redraws the toolbar so
     * the navigation badge follows the new state.
     */
    private var dataPlanListener: ItemCallback = object : ItemCallback.ItemCallbackAdapter() {
        override fun onItems(list: List<PushMessage>) {
            val dialogView = AmApplication.getControllerService().getControllers().getDialogView()
            for (message in list) {
                dialogView.enqueue(TooltipRequest(200, message, TooltipManager.DataHandler(), getActivity()))
            }
        }

        // Single items are ignored. Only batches delivered through onItems are queued.
        override fun onItem(item: PushMessage) {}

        override fun reset() {
            updateToolbar()
        }
    }
    /**
     * Both callbacks reset the boost card. The ?. call does nothing while no
     * DashboardCardController exists.
     */
    private var refreshListener = object : TimerCallback.TimerCallbackAdapter() {
        override fun reset() {
            cardsAdapter?.resetBoostCard()
        }

        override fun onDelay(delay: Long) {
            cardsAdapter?.resetBoostCard()
        }
    }
    /**
     * Asks the dashboard view controller to reload. scheduleAutoRefresh posts it and onDestroy
     * removes it.
     */
    private var autoRefreshRunnable = Runnable { AmApplication.getControllerService().getControllers().getDashboardView().refresh() }
    /**
     * Used by the referral code card. Code changes go to the optional titleListener and are
     * dropped when the host does not implement DashboardTitleListener.
     */
    private var shareListener = object : ReferralCodeCard.ShareListener {
        override fun onShareDetails(shareDetails: ReferralDataModel.ShareDetails) {
            ShareHelper.shareReferral(getActivity(), this@DashboardFragment, shareDetails)
        }

        override fun onCodeChanged(str: String) {
            if (titleListener != null) {
                titleListener!!.onTitleChanged(str)
            }
        }
    }
    private var circlesZeroContainer: CirclesZeroDashboardCardContainer? = null
    private var circlesZeroListener: DashboardRefreshListener? = null
    /**
     * Taken from the "action" argument, and empty when absent. It is passed to both card
     * containers, and showDashboard skips the launch-count increment for the three boost actions.
     */
    private var action = ""
    /**
     * Registered with the auth service as an addon listener. This class also reaches these
     * handlers through the ListenerHubImpl singleton's getAddonListener(). Each card-level handler
     * looks up the header keyed 12 and acts only when it is a BaseDashboardCard.
     */
    private var dashboardEventListener = object : BoostCardListener.BoostCardListenerAdapter() {

        // isAuto is not used. Boost state is cleared and the cards are redrawn either way.
        override fun handleSelect(isAuto: Boolean) {
            if (cardsAdapter != null) {
                cardsAdapter!!.clearBoostState()
                cardsAdapter!!.notifyCardsChanged()
            }
        }

        // Boost state is cleared only for fresh data, but the cards are redrawn in both cases.
        override fun handleAction(freshData: Boolean) {
            if (cardsAdapter != null) {
                if (freshData) {
                    cardsAdapter!!.clearBoostState()
                }
                cardsAdapter!!.notifyCardsChanged()
            }
        }

        // A null message leaves the card's data unchanged, but onDismissed still runs. onDismissed
        // resets the boost through the hub and reloads the dashboard.
        override fun handleAction(model: PushMessage?) {
            if (cardsAdapter != null) {
                val card = cardsAdapter!!.getHeader(12)
                if (card is BaseDashboardCard) {
                    if (model != null) {
                        card.boostHolder.data = model
                    }
                }
            }
            onDismissed()
        }

        // Stores a non-null addon on the card. The reload happens only when refresh is true, and
        // it passes false so the swipe spinner is not shown.
        override fun handleAction(addon: BoostAddonModel?, refresh: Boolean) {
            if (cardsAdapter != null) {
                val card = cardsAdapter?.getHeader(12)
                if (card is BaseDashboardCard) {
                    if (addon != null) {
                        card.boostHolder.data = addon
                    }
                }
            }
            if (refresh) {
                refresh(false)
            }
        }

        override fun handleAction() {
            if (cardsAdapter != null) {
                val card = cardsAdapter!!.getHeader(12)
                if (card is BaseDashboardCard) {
                    card.resetBoost()
                }
            }
        }

        // showData calls this through the hub, with false after a failed load and with true after
        // a successful load once data has been shown.
        override fun handleToggle(enabled: Boolean) {
            if (cardsAdapter != null) {
                val card = cardsAdapter!!.getHeader(12)
                if (card is BaseDashboardCard) {
                    card.setBoostEnabled(enabled)
                }
            }
        }

        // refresh(false) runs only when the flag is set. The toolbar is redrawn in every case so
        // the badges stay current.
        override fun handleRefresh(refreshDashboard: Boolean) {
            if (refreshDashboard) {
                refresh(false)
            }
            updateToolbar()
        }

        // Same body as handleRefresh: reload only on request, toolbar redraw always.
        override fun handleReset(refreshDashboard: Boolean) {
            if (refreshDashboard) {
                refresh(false)
            }
            updateToolbar()
        }

        // Queues a tooltip anchored to a view only when the activity and fragment are active, no
        // fragment is on the back stack, and the view lies inside this fragment's view. A key that
        // is already queued, or that is the current message, is skipped. For example, a second
        // call with the key of the tooltip on screen adds nothing.
        override fun handleAction(view: View, message: String, key: String?, ds: TooltipDismissListener) {
            if (!ActivityUtils.isActivityAndFragmentActive(getActivity(), this@DashboardFragment)) {
                return
            }
            val manager = getActivity()!!.supportFragmentManager
            val dashboardView = getView()
            if (manager.backStackEntryCount == 0 && ViewUtils.isDescendantOf(view, dashboardView)) {
                val dialogView = AmApplication.getControllerService().getControllers().getDialogView()
                val existingKey = dialogView.currentMessage()
                if (!dialogView.hasMessage(key) && (existingKey == null || !existingKey.equals(key))) {
                    val request = TooltipRequest(600, key, message, view, views.getTooltipLayout(), ds, getActivity())
                    request.tag = key
                    dialogView.enqueue(request)
                }
            }
        }
    }
    /**
     * Registered in onStart as the session service's account listener. Each overload handles one
     * result type, and several of them do nothing while no card container exists.
     */
    private var apiResultListener = object : ScreenView.ScreenViewAdapter() {
        // Handles the pay-now result. Analytics is told first, even when the activity is gone.
        // Then the progress dialog is closed, and either a success dialog is shown with a bill
        // summary reload, or an exception dialog is shown.
        override fun refreshView(result: InternalOperationResult, model: EmptyModel?) {
            AmApplication.getControllerService().getControllers().getAnalytics().onFinish()
            val activity = getActivity()
            if (activity != null && !activity.isFinishing) {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
                if (result.success) {
                    val builder = DialogHelper.createSimpleDialog(activity, getString(R.string.pay_now_confirmation_title), getString(R.string.pay_now_success_message))
                    builder.show()
                    AmApplication.getControllerService().getControllers().getAccountController().loadBillSummary()
                } else {
                    DialogHelper.createExceptionDialog(activity, result.exception).show()
                }

            }
        }

        // On success, summary is dereferenced with !!. The summary only reaches the
        // DashboardCardController, so it is dropped while that controller does not exist.
        override fun showData(result: InternalOperationResult, summary: BillSummary?) {
            if (result.success && cardsAdapter != null) {
                Log.d(TAG, summary!!.amount.toString())
                cardsAdapter!!.billSummary = summary
                cardsAdapter!!.notifyCardsChanged()
            }
        }

        override fun showData(result: InternalOperationResult?, model: RoamingRatesModel?) {
            if (result != null && result.success && model != null) {
                if (cardsAdapter != null) {
                    cardsAdapter!!.setRoamingRates(model)
                }
            }
        }

        // A successful result refreshes whichever card container exists, through refreshCards.
        override fun hideDialog(result: InternalOperationResult?) {
            if (result != null && result.success) {
                refreshCards()
            }
        }

        // On success, taggedCounts is dereferenced with !!. Each entry becomes a user-guide
        // tooltip on the shared queue.
        override fun showEmpty(result: InternalOperationResult, taggedCounts: List<TaggedCount>?) {
            val dialogView = AmApplication.getControllerService().getControllers().getDialogView()
            if (result.success) {
                for (key in taggedCounts!!) {
                    dialogView.enqueue(TooltipRequest(300, key, TooltipManager.UserGuideHandler(), getActivity()))
                }
            }
        }

        // Handles the main dashboard load. On failure, the error view is shown with a retry
        // listener, and the HTTP and error dialogs appear only if data was shown before. The
        // fallback values are 0 and -1 when there is no exception. On success, a stored service
        // instance number that differs from the loaded one forces a logout. For example, stored
        // "A" and loaded "B" lead to the session-expired dialog and a restart at the splash
        // screen. An empty stored number skips this check.
        override fun showData(result: InternalOperationResult, dashboardDataModel: DashboardDataModel?) {
            // Stops the pull-to-refresh spinner whether the load succeeded or failed.
            views.refreshLayout.isRefreshing = false
            if (!result.success) {
                views.showError(refreshCompleteListener, isDataLoaded, result)
                ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleToggle(false)
                if (isDataLoaded) {
                    showHttpError(views.refreshLayout, if (result.exception != null) result.exception.httpCode else 0)
                    showError(if (result.exception != null) result.exception.errorCode else -1, result.exception)
                }
                return
            }
            val e164 = UserPreferences.getInstance().getServiceInstanceNumber()
            if (ActivityUtils.isActivityAndFragmentActive(getActivity(), this@DashboardFragment) && !e164.isEmpty() && !e164.equals(dashboardDataModel!!.mProfileModel.serviceInstanceNumber)) {
                UserPreferences.logout()
                DialogHelper.createSessionExpiredDialog(getActivity(), Runnable {
                    if (!ActivityUtils.isActivityFinishedOrNull(getActivity())) {
                        UserPreferences.restartToSplash(getActivity())
                    }
                }).show()
                return
            }
            views.hideAllStates()
            if (isDataLoaded) {
                // Boost is re-enabled only after a first render. The failure branch above disables
                // it.
                ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleToggle(true)
            }
            // Rendering is delayed by 200 ms, and skipped when the view is gone by then (the next
            // view renders its own load). The live chat tip waits a further 1000 ms and rechecks
            // that the fragment is still active before showing.
            handler.postDelayed(Runnable {
                if (getView() == null) return@Runnable
                showDashboard(dashboardDataModel!!)
                if (ActivityUtils.isActivityAndFragmentActive(getActivity(), this@DashboardFragment)) {
                    val userGuide = UserGuide(AmApplication.getAppContext())
                    val mainView = getView()
                    if (mainView != null) {
                        val chatView = mainView.findViewById<View>(R.id.customer_support)
                        if (userGuide.shouldShowLiveChatTip() && chatView != null) {
                            chatView.postDelayed(Runnable {
                                if (ActivityUtils.isActivityAndFragmentActive(getActivity(), this@DashboardFragment)) {
                                    val onDismissListener = object : TooltipDismissListener {
                                        override fun onDismiss() {
                                            userGuide.putBoolean(UserGuide.tooltipLiveChat, true)
                                        }
                                    }
                                    val title = getString(R.string.tooltip_live_chat_title)
                                    val message = getString(R.string.tooltip_live_chat_message)
                                    ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(chatView, message, title, onDismissListener)
                                }
                            }, 1000)
                        }
                    }
                }
            }, 200)
        }

        // Passes the bonus history list into showHistory. A successful result with a null model
        // throws at the !!.
        override fun showData(result: InternalOperationResult, model: BonusScreenDataModel?) {
            if (result.success) {
                showHistory(result, model!!.bonusHistoryList)
            }
        }

        // Counts bonus entries added since the user last viewed each history, keeping referral and
        // non-referral entries apart. On the first run both stored timestamps are 0: they are set
        // to now and the counts stay unchanged. Only dates strictly after the stored time count.
        // For example, two non-referral entries and one referral entry newer than their timestamps
        // give counts of 2 and 1.
        override fun showHistory(result: InternalOperationResult, bonusHistoryList: List<BonusHistoryModel>) {
            if (result.success) {
                val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                val currentTime = utc.timeInMillis
                val lastViewedTime = NotificationPreferences.getInstance().getBonusHistoryLastViewed()
                val lastViewedReffer = NotificationPreferences.getInstance().getBonusHistoryReferralsLastViewed()
                // Set in both branches. refresh compares against it for its hourly reload.
                // timeInMillis counts from the epoch, so this UTC calendar and the default one in
                // refresh give comparable values.
                lastRefreshTime = currentTime
                if (lastViewedTime == 0L && lastViewedReffer == 0L) {
                    NotificationPreferences.getInstance().setBonusHistoryLastViewed(currentTime)
                    NotificationPreferences.getInstance().setBonusHistoryReferralsLastViewed(currentTime)
                } else {
                    val lastViewedDate = Date(lastViewedTime)
                    val referralLastViewed = Date(lastViewedReffer)
                    var unreadCount = 0
                    var referralCount = 0

                    for (model in bonusHistoryList) {
                        if (BonusType.referral != model.bonusType && model.bonusAddedDate.compareTo(lastViewedDate) > 0) {
                            ++unreadCount
                        }
                        if (BonusType.referral == model.bonusType && model.bonusAddedDate.compareTo(referralLastViewed) > 0) {
                            ++referralCount
                        }
                    }
                    NotificationPreferences.getInstance().setBonusHistoryReferralsUnreadCount(referralCount)
                    NotificationPreferences.getInstance().setBonusHistoryUnreadCount(unreadCount)
                }
                // Redraws the toolbar so the navigation icon reflects the new unread totals.
                refreshDashboard()
            }
        }

        // The page model is always stored, and the Boolean result of show6 decides whether it is
        // used. It goes to whichever container matches the isCirclesZero() flag. If that container
        // does not exist yet, showDashboard applies the stored model when it creates one.
        override fun showData(result: InternalOperationResult?, pageModel: DataScreenPageModel?) {
            if (result != null && result.success && pageModel != null) {
                val name = getString(R.string.screen_discover)
                val beta = getString(R.string.beta)
                dataScreenModel = DataScreenDashBoardModel(pageModel)
                hasDataScreenModel = show6(dataScreenModel!!, this@DashboardFragment, name, beta)
                if (hasDataScreenModel) {
                    if (CredentialsPreferences.getInstance().isCirclesZero()) {
                        circlesZeroContainer?.onDataScreenReceived(dataScreenModel!!)
                    } else if (cardsAdapter != null) {
                        cardsAdapter!!.onDataScreenLoaded(dataScreenModel!!)
                    }
                }
            }
        }
    }
    /**
     * Attached to the error view. A retry reloads the dashboard without the spinner and also
     * refreshes usage.
     */
    private var refreshCompleteListener = object : DashboardViews.RetryListener {
        override fun onRetry() {
            refresh(false)
            refreshBalance()
        }
    }

    /**
     * Reads the title from application resources, so it works when no context is attached.
     */
    override fun getScreenTitle(): String {
        SpecialEventDetails(AmApplication.getInstance())
        return AmApplication.getInstance().getString(R.string.screen_dash_board)
    }

    /**
     * The menu is inflated onto the toolbar in onCreateView. Its customer_support item is handled
     * in onOptionsItemSelected.
     */
    override fun getMenuResId(): Int {
        SupportManager.getInstance()
        return R.menu.menu_dash_board
    }

    /**
     * Renders the last saved dashboard before the network reload that onStart starts. This lets
     * the cards appear at once on a cold open.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asked before onStart's reload, so the guide screens are queued when the cards start the queue.
        AmApplication.getControllerService().getControllers().getAccountController().showToast()
        // The existence check uses the files directory and the same name that showDashboard saves
        // under.
        val file = AmApplication.getAppContext().getFilesDir().getAbsolutePath() + "/dashboard.txt"
        val f = File(file)
        if (f.exists()) {
            try {
                val model = SerializableStorage.loadObject<java.io.Serializable>(AmApplication.getAppContext(), "dashboard.txt")
                if (model == null) {
                    return
                }
                // A cached object that is not a DashboardDataModel throws here, and the catch
                // below swallows it. Its rating question was offered when it was loaded, so only a
                // fresh load opens the rating prompt.
                (model as DashboardDataModel).mAppAnalyticsModel = null
                showDashboard(model)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            AppLogger.logError(TAG, "Cache file not found")
        }
    }


    /**
     * Closes the host menu and redraws the toolbar. showHistory calls it after the unread counts
     * change.
     */
    fun refreshDashboard() {
        if (hostCallbacks != null) {
            hostCallbacks!!.closeMenu()
        }
        updateToolbar()
    }

    /**
     * views is assigned here, and onStart's refresh uses it after this runs. The toolbar menu is
     * inflated before updateToolbar sets its click routing.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        views = DashboardViews(inflater.inflate(R.layout.fragment_base_layout, parent, false))
        getToolbar()?.inflateMenu(getMenuResId())
        updateToolbar()
        views.refreshLayout.setOnRefreshListener(this)
        views.addHeaderFooter(inflater)
        views.markListReady()

        val bundle = arguments
        // action keeps its empty default when there are no arguments or no "action" string.
        if (bundle != null && bundle.getString("action") != null) {
            action = bundle.getString("action")
        }
        setupBehavior()
        if (clearToolTips) {
            // Set on logout: tooltips queued for the previous user are not shown to the next one.
            clearToolTips = false
            AmApplication.getControllerService().getControllers().getDialogView().stopQueue()
        }
        return views.root
    }

    /**
     * Each required interface is checked in turn. The ClassCastException message names the missing
     * interface.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is NavigationListener) {
            navigationListener = activity
        } else {
            throw ClassCastException(activity.toString() + " must implement " + NavigationListener::class.java.simpleName)
        }
        if (activity is MenuFragment.MenuCallbacks) {
            hostCallbacks = activity
        } else {
            throw ClassCastException(activity.toString() + " must implement " + MenuFragment.MenuCallbacks::class.java.simpleName)
        }
        if (activity is DashboardDataListener) {
            dashboardDataListener = activity
        } else {
            throw ClassCastException(activity.toString() + " must implement " + DashboardDataListener::class.java.simpleName)
        }
        // ErrorCodeListener, DashboardTitleListener and DashboardRefreshListener are optional.
        // Their fields stay null when the host lacks them; the Circles Zero cards need the first
        // and the last.
        if (activity is ErrorCodeListener) {
            activityCallbacks = activity
        }
        if (activity is DashboardTitleListener) {
            titleListener = activity
        }
        if (activity is DashboardRefreshListener) {
            circlesZeroListener = activity
        }

    }


    /**
     * Reached both as a menu callback and through the toolbar's menu listener set in
     * updateToolbar. Only customer_support is consumed here, and every other item goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.customer_support -> {
                hostCallbacks!!.navigateTo(1005, true)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Removing the pending auto refresh stops the 10-minute cycle that refresh keeps re-arming.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(autoRefreshRunnable)
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    /**
     * Sets titles and wires clicks. A toolbar tap is forwarded to every header card of whichever
     * container exists, and menu taps are routed to onOptionsItemSelected. Exceptions,
     * NoClassDefFoundError and NoSuchMethodError are printed and swallowed, so a failure partway
     * leaves the listeners set before it in place.
     */
    override fun updateToolbar() {
        try {
            val toolbar = getToolbar()
            if (toolbar == null) {
                return
            }
            setTitles(getScreenTitle(), getSubtitle())
            toolbar.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (cardsAdapter != null) {
                        for (item in cardsAdapter!!.headers.values) {
                            (item as DashboardCard).onToolbarClicked()
                        }
                    }

                    if (circlesZeroContainer != null) {
                        for (item in circlesZeroContainer!!.headers.values) {
                            (item as DashboardCard).onToolbarClicked()
                        }
                    }

                }
            })
            toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    return onOptionsItemSelected(item)
                }
            })
            val messageCount = AmApplication.getControllerService().getControllers().getSubscriptionListView().getCount()
            val userGuide = UserGuide(AmApplication.getInstance())
            val roamingAddonBadgeShow = userGuide.isRoamingAddonBadgeShow
            val billPageRevampBadgeShow = userGuide.isBillPageRevampBadgeShow
            val customizeUpgradeBadgeShow = userGuide.isCustomizeUpgradeBadgeShow
            var navigationIcon = R.drawable.ic_action_menu_black
            // The badge icon is shown when any source is pending. For example, with no messages
            // and all flags false, one unread bonus plus zero unread referrals gives 1 > 0 and
            // selects ic_action_menu_notif_black.
            if (messageCount > 0 || roamingAddonBadgeShow || NotificationPreferences.getInstance().getBonusHistoryUnreadCount() + NotificationPreferences.getInstance().getBonusHistoryReferralsUnreadCount() > 0 || billPageRevampBadgeShow || customizeUpgradeBadgeShow) {
                navigationIcon = R.drawable.ic_action_menu_notif_black
            }
            toolbar.setNavigationIcon(navigationIcon)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (navigationListener != null) {
                        navigationListener!!.onNavigate()
                    }
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
        }

    }

    /**
     * Registers five listener entries, with dataPlanListener added on both the session and cache
     * services, and onStop removes the same five. Each start then reloads the dashboard without
     * the spinner, refreshes usage and resets the boost card.
     */
    override fun onStart() {
        super.onStart()
        val services = AmApplication.getControllerService().getInternalSender()
        services.getSessionService().addAccountListener(apiResultListener)
        services.getSessionService().addSettingsListener(dataPlanListener)
        services.getSessionService().addStatusListener(refreshListener)
        services.getCacheService().addSettingsListener(dataPlanListener)
        services.getAuthService().addAddonListener(dashboardEventListener)
        refresh(false)
        refreshBalance()
        if (cardsAdapter != null) {
            cardsAdapter!!.resetBoostCard()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cards are bound to this view's list; a screen shown over the dashboard destroys the
        // view, and the next view builds them again on its own list.
        cardsAdapter = null
        circlesZeroContainer = null
    }

    /**
     * Results that arrive while the fragment is stopped reach none of these listeners. The reload
     * in the next onStart brings the screen up to date.
     */
    override fun onStop() {
        super.onStop()
        val services = AmApplication.getControllerService().getInternalSender()
        services.getSessionService().removeAccountListener(apiResultListener)
        services.getSessionService().removeSettingsListener(dataPlanListener)
        services.getSessionService().removeStatusListener(refreshListener)
        services.getCacheService().removeSettingsListener(dataPlanListener)
        services.getAuthService().removeAddonListener(dashboardEventListener)
    }

    /**
     * Renders a model. The model is saved as the next cache first, and firstTime is read before
     * isDataLoaded is set. On API 23 and above, location permissions are checked before roaming
     * rates are fetched. The first render of a view builds the container. Later renders only
     * update headers.
     */
    private fun showDashboard(model: DashboardDataModel) {
        SerializableStorage.saveObject(AmApplication.getAppContext(), model, "dashboard.txt")
        super.onDataShown(views.refreshLayout, true)
        val activity = getActivity()
        val firstTime = !isDataLoaded
        if (activity != null && DeviceUtils.isMarshmallowOrAbove()) {
            // checkSelfPermission returns 0 for a granted permission. Both coarse and fine
            // location must be granted, or the permission request flow starts instead.
            if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != 0 || ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                requestLocationPermission(activity)
            } else if (!activity.isFinishing() && isAdded) {
                fetchRoamingRates(activity, firstTime)
            }
        }

        // The bill summary is loaded 1500 ms later. The activity and isAdded are checked again
        // when the callback runs, because the screen may have closed meanwhile.
        handler.postDelayed(Runnable {
            if (activity != null && !activity.isFinishing() && isAdded()) {
                AmApplication.getControllerService().getControllers().getAccountController().loadBillSummary()
            }
        }, 1500)
        // Set before the activity check below, so a later failed load still shows its HTTP error
        // dialogs.
        isDataLoaded = true
        if (activity == null || activity.isFinishing()) {
            return
        }
        dashboardDataListener!!.onDataLoaded(model)
        // An existing container only gets its headers updated. If both are null, the else branch
        // builds a container for this view.
        if (CredentialsPreferences.getInstance().isCirclesZero() && circlesZeroContainer != null) {
            circlesZeroContainer!!.updateHeaders(model)
        } else if (cardsAdapter != null) {
            cardsAdapter!!.updateHeaders(model)
        } else {
            val userGuide = UserGuide(getContext())
            // Boost shortcuts skip this step
            if (!action.equals("com.alsabex.discover.intent.action.BOOST_1")
                    && !action.equals("com.alsabex.discover.intent.action.BOOST_2")
                    && !action.equals("com.alsabex.discover.intent.action.BOOST_3")) {
                userGuide.incrementLaunchCount()
            }
            // Stores port_in and the roaming cap setting. This happens only when a container is
            // built, not on header updates.
            val context = UserPreferences(AmApplication.getAppContext())
            context.putBoolean("port_in", model.mProfileModel.showPortIn)
            val capSetting = model.mProfileModel.roamingCapAmount
            if (capSetting != null) {
                context.roamingCapSetSetting.setValue(capSetting.mValue.toInt())
            }
            if (CredentialsPreferences.getInstance().isCirclesZero()) {
                circlesZeroContainer = CirclesZeroDashboardCardContainer(activity, model, this, action, activityCallbacks!!, shareListener, circlesZeroListener!!)
                circlesZeroContainer!!.setListView(views.listView)

                if (hasDataScreenModel && dataScreenModel != null) {
                    circlesZeroContainer!!.onDataScreenReceived(dataScreenModel!!)
                }
            } else {
                // The fragment itself is passed twice, as two of the controller's callback
                // parameters.
                cardsAdapter = DashboardCardController(activity, model, this, hostCallbacks, birthdayBonusListener, action, payNowListener, activityCallbacks, this)
                cardsAdapter!!.setListView(views.listView)
                if (hasDataScreenModel && dataScreenModel != null) {
                    cardsAdapter!!.onDataScreenLoaded(dataScreenModel!!)
                }
            }
            // The list adapter is set after the container has bound itself to the same list view.
            views.listView.setAdapter(CardAdapter(activity))
            handler.postDelayed(chatRunnable, 2000)
        }
        // firstLoad is a companion field, so bonusRunnable is posted once per process, not once
        // per fragment.
        if (firstLoad) {
            firstLoad = false
            handler.postDelayed(bonusRunnable, 1000)
        }
    }

    /**
     * When neither permission calls for a rationale, the request goes out directly with request
     * code 0. Otherwise the rationale dialog is shown, and its Yes button makes the same request.
     */
    private fun requestLocationPermission(activity: Activity) {
        val showCoarseRationale = shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")
        val showFineRationale = shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")
        if (!showCoarseRationale && !showFineRationale) {
            requestPermissions(LOCATION_PERMISSIONS, 0)
        } else {
            showPermissionRationale(activity)
        }
    }

    /**
     * Request code 0 matches the code used by requestLocationPermission and by the rationale
     * dialog. Roaming rates are fetched only when every permission was granted, and other codes go
     * to super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 0) {
            if (DeviceUtils.areAllPermissionsGranted(grantResults)) {
                val activity = getActivity()
                val firstTime = !isDataLoaded
                if (activity != null && !activity.isFinishing() && isAdded) {
                    fetchRoamingRates(activity, firstTime)
                }
            } else {
                Log.i(TAG, "Contacts permissions were NOT granted. Do nothing")
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Cancelable rationale dialog. No or cancel dismisses it without requesting, so no roaming
     * rates are fetched for this render.
     */
    private fun showPermissionRationale(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(true)
        builder.setTitle(R.string.gps_dashboard_rationale_title)
        builder.setMessage(R.string.gps_dashboard_rationale_body)
        builder.setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                requestPermissions(LOCATION_PERMISSIONS, 0)
            }
        })
        builder.setNegativeButton(android.R.string.no, object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                di.dismiss()
            }
        })
        builder.create().show()
    }


    /**
     * Without a location, or when the country code is empty or "SG" in any case, the roaming rates
     * on the card controller are cleared. Otherwise the place goes to the account controller, and
     * the rates return through showData(RoamingRatesModel). For example, "MY" is sent only on an
     * initial load or when isNewLocation is true.
     */
    private fun fetchRoamingRates(context: Context, initialLoad: Boolean) {
        LocationFetcher().fetch(context) { location ->
            if (location == null || TextUtils.isEmpty(location.countryCode) || location.countryCode.equals("SG", ignoreCase = true) || TextUtils.isEmpty(location.countryCode)) {
                if (cardsAdapter != null) {
                    cardsAdapter!!.setRoamingRates(null)
                }
            } else if (initialLoad || location.isNewLocation) {
                AmApplication.getControllerService().getControllers().getAccountController().setPlace(location.countryCode, location.region, location.coordinates.latitude, location.coordinates.longitude)
            }
        }
    }

    /**
     * Called when the bottom sheet closes. It resets the boost through the hub and reloads without
     * the spinner.
     */
    override fun onDismissed() {
        ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction()
        refresh(false)
    }

    /**
     * Shows the progress state and sets the spinner from the argument. It then stamps
     * RefreshTracker, starts tracking, reloads the bonus history when it is stale, notifies the
     * home-screen widget, and re-arms the auto refresh. For example, a history loaded at 10:00 and
     * refreshed at 11:01 is 61 minutes old, which exceeds 3600000 ms and triggers onPause.
     */
    fun refresh(refreshing: Boolean) {
        views.showProgress(isDataLoaded)
        views.refreshLayout.setRefreshing(refreshing)
        RefreshTracker.lastRequestTime = System.currentTimeMillis()
        AmApplication.getControllerService().getControllers().getAccountController().startTracking()
        // Reload the bonus history once it is more than an hour old
        if (lastRefreshTime != 0L) {
            val utc = Calendar.getInstance()
            val currentTime = utc.getTimeInMillis()
            if (currentTime - lastRefreshTime > 3600000L) {
                AmApplication.getControllerService().getControllers().getAccountController().onPause()
            }
        }
        if (ActivityUtils.isActivityAndFragmentActive(getActivity(), this)) {
            // setClass makes the broadcast explicit, so only CirclesWidgetProvider receives it.
            getActivity()!!.sendBroadcast(Intent("com.alsabex.discover.intent.action.UPDATE_FROM_DASHBOARD").setClass(getActivity()!!, CirclesWidgetProvider::class.java))
        }
        scheduleAutoRefresh()
    }

    /**
     * The next auto refresh runs 10 minutes after the last refresh (the period of the app's other
     * background refresh); a pending one is replaced.
     */
    private fun scheduleAutoRefresh() {
        handler.removeCallbacks(autoRefreshRunnable)
        handler.postDelayed(autoRefreshRunnable, 600000L)
    }

    /**
     * Pull-to-refresh entry point. It logs a manual-refresh analytics event and keeps the spinner
     * on until showData clears it.
     */
    override fun onRefresh() {
        AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("dashboardManualRefresh", "Dashboard", "Manual Refresh", "", 0)
        refresh(true)
        refreshBalance()
    }

    /**
     * Refreshes whichever container exists. Both are null before the first render and after
     * onDestroyView.
     */
    fun refreshCards() {
        if (cardsAdapter != null) {
            cardsAdapter!!.scheduleRefresh()
        }
        if (circlesZeroContainer != null) {
            circlesZeroContainer!!.refresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shares the fixed referral message. Only the third ShareDetails argument is filled, and the
     * other two are empty strings.
     */
    override fun onAction() {
        val context = getContext()
        val sharingMessage = context!!.getString(R.string.dialog_dff_message_share_details)

        run {
            val shareDetails = ReferralDataModel.ShareDetails("", "", sharingMessage)
            ShareHelper.shareReferral(getActivity(), this, shareDetails)
        }
    }

    /**
     * A null model is ignored. Otherwise the model, title and badge go in a Bundle under the
     * WallBottomSheetFragment keys and are passed to navigateTo(2036, false).
     */
    override fun onAction(model: DataScreenDashBoardModel?, title: String?, badge: String?) {
        if (model != null) {
            val bundle = Bundle()
            bundle.putSerializable(WallBottomSheetFragment.MODEL_KEY, model)
            bundle.putString(WallBottomSheetFragment.TITLE_KEY, title)
            bundle.putString(WallBottomSheetFragment.TITLE_BADGE_KEY, badge)
            hostCallbacks!!.navigateTo(2036, false, bundle)
        }
    }

    override fun getAnalyticsName() = "Dashboard"

    /**
     * Required in onAttach. It is called when the toolbar's navigation icon is tapped.
     */
    interface NavigationListener {
        fun onNavigate()
    }

    /**
     * Optional. It receives referral code changes from shareListener.
     */
    interface DashboardTitleListener {
        fun onTitleChanged(title: String)
    }

    /**
     * Required in onAttach. It receives each model that showDashboard renders, including the
     * cached one.
     */
    interface DashboardDataListener {
        fun onDataLoaded(model: DashboardDataModel)
    }

    /**
     * Adds nothing to DashboardListAdapter. showDashboard sets it on the list view when it builds
     * a container.
     */
    inner class CardAdapter(context: Context) : DashboardListAdapter(context)

    companion object {

        /**
         * Both permissions are checked together and requested together under request code 0.
         */
        private val LOCATION_PERMISSIONS = arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
        private val TAG = DashboardFragment::class.java.name
        /**
         * Stays true until the first showDashboard in the process, which clears it and posts
         * bonusRunnable.
         */
        var firstLoad = true

        /** Set on logout (UserPreferences); the next dashboard drops the queued tooltips. */
        @JvmField
        var clearToolTips = false

        /**
         * The bundle may carry an "action" string, which onCreateView reads into action.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle?): DashboardFragment {
            val dashboard = DashboardFragment()
            dashboard.arguments = bundle
            return dashboard
        }

        /**
         * Asks the account controller to reload usage. onStart, onRefresh and the error retry call
         * it next to refresh.
         */
        @JvmStatic
        fun refreshBalance() {
            AmApplication.getControllerService().getControllers().getAccountController().refreshUsage()
        }

        /**
         * Logs a birthday bonus share event, with the item text as the event label.
         */
        private fun birthdayBonusShared(item: String) {
            AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("birthdayBonusShared", "Birthday Bonus", "Birthday Bonus Shared", item, 0)
        }
    }
}
