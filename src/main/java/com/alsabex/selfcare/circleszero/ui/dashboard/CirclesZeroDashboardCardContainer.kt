/*
 * Builds the dashboard cards shown as list headers from a DashboardDataModel and user preferences,
 * keying each card by its CardIds ordinal. updateHeaders swaps in a new model and reruns
 * initHeaders, which adds or removes each card under its own condition. refresh reruns initHeaders
 * later, on the list view's queue. onDataScreenReceived switches on a footer, which updateFooter
 * rebuilds after every pass.
 */
package com.alsabex.selfcare.circleszero.ui.dashboard

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.alsabex.api.model.circleszero.CirclesZeroModel
import com.alsabex.api.model.account.UserProfileModel
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.callbacks.ErrorCodeListener
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.data.model.DashboardDataModel
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.ui.bonus.ReferralCodeCard
import com.alsabex.selfcare.ui.dashboard.GameBannerCard
import com.alsabex.selfcare.ui.dashboard.RoamingIddCard
import com.alsabex.selfcare.ui.dashboard.SpecialEventCard
import com.alsabex.selfcare.ui.dashboard.boost.BoostCard
import com.alsabex.selfcare.ui.dashboard.planinfo.PlanInfoCard
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog
import com.alsabex.selfcare.ui.profile.CreditCardCard
import com.google.gson.Gson

class CirclesZeroDashboardCardContainer internal constructor(private val context: Context?, dashboardModel: DashboardDataModel?,
                                                             private var actionListener: CommonActionDialog.ActionListener?,
                                                             private var subtitle: String?,
                                                             internal var onCirclesPlanInfoListener: ErrorCodeListener,
                                                             private var referralListener: ReferralCodeCard.ShareListener,
                                                             private var onRoamingIDDInfoListener: DashboardRefreshListener) : ListHeaderManager(context) {

    private var showFooter: Boolean = false
    private var footerView: View? = null
    private val referralCallback = referralListener
    /**
     * When the game image fails to load, its card removes itself; a later initHeaders with a game
     * banner model adds it again.
     */
    private val gameCallback: SpecialEventCard.OnImageFailedListener = object : SpecialEventCard.OnImageFailedListener {
        override fun onImageFailed() {
            removeHeader(CardIds.GAME.ordinal)
        }
    }

    private var dashboardModel = dashboardModel
    private var circlesZeroModel :CirclesZeroModel? = null
    private var userProfile :UserProfileModel? = null


    /**
     * Each call works out every card's presence from the current dashboardModel. The termination,
     * banner, boost and base cards are added only when missing, so an existing one is kept rather
     * than rebuilt from a newer model. The other cards go through addHeader on every call. context
     * must be non-null whenever a card is added, as each constructor call asserts it.
     */
    override fun initHeaders() {
        val userPreferences = UserPreferences.getInstance()
        userProfile = dashboardModel?.profileModel

        circlesZeroModel = dashboardModel?.profileModel?.circlesZeroModel
        // Written to preferences on every call, even when the model is null.
        userPreferences.setCirclesZeroDetails(Gson().toJson(circlesZeroModel))

        val planTerminationDate = UserPreferences.getInstance().planTerminationDate
        // Example: with a stored termination date, the termination card shows and the banner is
        // removed, whatever the model says.
        if (planTerminationDate != null){
            if (!hasHeader(CardIds.PLAN_TERMINATION.ordinal)){
                addHeader(CardIds.PLAN_TERMINATION.ordinal, PlanInfoCard(context!!, onCirclesPlanInfoListener), true)
            }
        } else{
            removeHeader(CardIds.PLAN_TERMINATION.ordinal)
        }

        // A missing model counts as the banner being available, so the banner shows by default.
        // The banner card shows the termination first, so with a termination date its slot would
        // repeat the termination card, which stands alone then.
        if (planTerminationDate == null && (circlesZeroModel?.isBannerAvailable ?: true)) {
            if (!hasHeader(CardIds.BANNER.ordinal)) {
                addHeader(CardIds.BANNER.ordinal, PlanInfoCard(context!!, onCirclesPlanInfoListener), true)
            }
        } else {
            removeHeader(CardIds.BANNER.ordinal)
        }

        if (!hasHeader(CardIds.BOOST.ordinal)) {
            val sessionView = AmApplication.getControllerService()
                    .controllers
                    .sessionView
            addHeader(CardIds.BOOST.ordinal, BoostCard(context!!, dashboardModel, actionListener, sessionView,
                    subtitle, false, null), true)
        }

        if (!hasHeader(CardIds.BASE.ordinal)) {
            addHeader(CardIds.BASE.ordinal, ZeroBasePlanCard(context!!, dashboardModel), true)
        }

        // The credit card card reports code 2004 through onCirclesPlanInfoListener when its
        // runnable runs.
        if (!UserPreferences.getInstance().hasCreditCard()) {
            addHeader(CardIds.CREDITCARD.ordinal, CreditCardCard(context!!, userProfile, Runnable { onCirclesPlanInfoListener.onErrorCode(2004) }), true)
        } else {
            removeHeader(CardIds.CREDITCARD.ordinal)
        }

        // Shown only for a non-empty referral code; a null at any step of the chain counts as
        // empty.
        if (!TextUtils.isEmpty(dashboardModel?.mReferralCardModel?.referralDataModel?.referralCode)) {
            addHeader(CardIds.REFERRAL.ordinal, ReferralCodeCard(context!!, dashboardModel?.mReferralCardModel, referralCallback), true)
        } else {
            removeHeader(CardIds.REFERRAL.ordinal)
        }

        // A null roaming model counts as unavailable, so the card is removed.
        if (dashboardModel?.profileModel?.roamingIDDModel?.isRoamingIDDAvailable ?: false) {
            addHeader(CardIds.ROAMING_IDD.ordinal, RoamingIddCard(context!!, dashboardModel?.profileModel?.roamingIDDModel, onRoamingIDDInfoListener), true)
        } else {
            removeHeader(CardIds.ROAMING_IDD.ordinal)
        }

        val gameBannerModel = dashboardModel?.profileModel?.gameBannerModel

        if (gameBannerModel != null) {
            addHeader(CardIds.GAME.ordinal, GameBannerCard(context!!, gameBannerModel, gameCallback))
        } else {
            removeHeader(CardIds.GAME.ordinal)
        }

        // Rebuilt on every pass; it appears only once showFooter has been set.
        updateFooter()

    }

    /**
     * Ordinals serve as header ids, so reordering these entries changes the id each card is stored
     * under.
     */
    internal enum class CardIds {GAME, PLAN_TERMINATION, BANNER, BOOST, BASE, CREDITCARD, REFERRAL, ROAMING_IDD}

    private fun updateFooter() {

        // The old footer comes off first, so repeated calls leave at most one footer in the list.
        if (footerView != null) {
            listView.removeFooterView(footerView)
        }
        if (showFooter) {

            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


            footerView = inflater.inflate(R.layout.fragment_list_header_footer, null, false)
            footerView?.setMinimumHeight(context!!.resources.getDimension(R.dimen.bottom_sheet_height).toInt())
            listView.addFooterView(footerView)

        }
    }

    public override fun updateHeaders(model: BaseDataModel?) {
        // A model of any other type becomes null, which removes the referral, roaming and game
        // cards and shows the default banner when no termination date is stored.
        dashboardModel = model as? DashboardDataModel
        initHeaders()
        super.updateHeaders(model)
    }

    /**
     * Defers initHeaders to the list view's message queue and reuses the model already held;
     * nothing is rebuilt before this returns.
     */
    fun refresh() {
        listView.post {
            initHeaders()
        }
    }

    fun onDataScreenReceived(dataScreenDashBoardModel: DataScreenDashBoardModel?) {
        // The footer turns on only when a dashboard model is held and the data screen carries a
        // page model; nothing here turns it off again.
        if (dashboardModel != null && dataScreenDashBoardModel != null) {
            if (dataScreenDashBoardModel.mDataScreenPageModel != null) {
                showFooter = true
                updateFooter()

            }
        }
    }


}
