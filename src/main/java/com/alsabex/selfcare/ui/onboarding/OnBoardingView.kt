/*
 * Hosts the onboarding flow as a dashboard item: on first inflation it registers two session
 * callbacks, builds an ordered list of page fragments (three or five, chosen by UserPreferences),
 * and shows them in a pager that only the Next button can advance. requestData starts a settings
 * sync, and the results come back through internalEventCallback, whose three showData overloads
 * push onboarding data into every page, apply customize data to the roaming page, or finish a
 * profile update. mItemHolder and mFragmentList are set only in getView, so getView must run
 * before Next clicks or bindData.
 */
package com.alsabex.selfcare.ui.onboarding

import android.content.Context
import android.app.ProgressDialog
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alsabex.api.model.account.CreditCardType
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.core.controller.ControllerComponent
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.data.model.CustomizeDataModel
import com.alsabex.selfcare.data.model.OnboardingScreenDataModel
import com.alsabex.selfcare.logging.AppLogger
import com.alsabex.selfcare.ui.dashboard2.DashboardItem
import com.alsabex.selfcare.ui.fragment.EarlyUpgradeView
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.ui.widget.LockableViewPager
import com.alsabex.selfcare.ui.widget.PagerController
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.TextFormatter
import java.text.SimpleDateFormat

/**
 * Dashboard item that hosts the onboarding pages.
 */
class OnBoardingView(val mContext: Context, private val mFragmentManager: FragmentManager, internal val mListener: EarlyUpgradeView) : DashboardItem() {


    /**
     * Log tag taken from the simple class name and used by requestData.
     */
    companion object {
        private val TAG = OnBoardingView::class.java.simpleName
    }

    /**
     * Assigned only when getView inflates a new view; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mItemHolder: ItemHolder

    /**
     * Holds the OnboardingRoamingFragment page for non-switch users and stays null for switch
     * users, so the customize-data showData then does nothing.
     */
    internal var billsFragment: Fragment? = null
    /**
     * Pairs of page fragment and page title; list order is page order, and bindData walks it to
     * reach each page.
     */
    private lateinit var mFragmentList: List<Pair<Fragment?, String>>
    private var referralFragment: Fragment? = null
    private var roamingFragment: Fragment? = null
    private var liveChatFragment: Fragment? = null
    private var dashboardFragment: Fragment? = null
    /**
     * Public so callers can set it; the profile-update result dismisses it and clears the
     * reference, so a later result does not dismiss it again.
     */
    var progressDialog: ProgressDialog? = null
    private var isDataLoaded = false

    /**
     * Registered with addDataListener in getView.
     */
    internal val internalEventListener = object : TransportCallback.TransportCallbackAdapter() {
        override fun setParams(params: Map<String, Any>?) {
            // Session parameters trigger a reload of the onboarding data.
            getApplicationController().controllers.accountController.onResume()
        }

        // Every code, whatever its value, is reported as a failure with no operation result.
        override fun setCode(code: Int) {
            mListener.handleFailure(null)
        }
    }

    /**
     * Registered with addAccountListener in getView; each overload handles a different result
     * shape.
     */
    internal val internalEventCallback = object : ScreenView.ScreenViewAdapter() {
        // Submit is disabled before the null check, so even a null result leaves it disabled.
        override fun showData(operationResult: InternalOperationResult?, onboardingScreenDataModel: OnboardingScreenDataModel?) {
            mListener.setSubmitEnabled(false)
            operationResult?.let {
                // On success the loading and disclaimer calls run even when the data model is
                // null; only bindData needs the model.
                if (operationResult.isSuccess) {
                    mListener.setLoading(true)
                    mListener.showDisclaimer()
                    onboardingScreenDataModel?.let {
                        bindData(onboardingScreenDataModel)
                    }
                } else {
                    mListener.handleFailure(operationResult)
                }
            }
        }

        // Handles the profile update sent from onNextClicked; the dialog is cleared whatever the
        // result.
        override fun showData(operationResult: InternalOperationResult?, updateType: String?, fetchStop: Boolean, flag: Boolean, c2cState: Boolean) {
            progressDialog?.dismiss()
            progressDialog = null

            operationResult?.let {
                // Runs on success and on failure alike, so the name input is re-enabled in both
                // cases and updateType is stored as the last nickname.
                setReferralResult(updateType)
                if (operationResult.isSuccess) {
                    trackProfileUpdated()
                } else {
                    mListener.onError(operationResult.status, operationResult.exception)
                }
            }

        }

        // Only the page held in billsFragment gets this data; the as? cast gives null for any
        // other type and the update is skipped.
        override fun showData(operationResult: InternalOperationResult?, customizeDataModel: CustomizeDataModel?) {

            operationResult?.let {
                if (operationResult.isSuccess) {
                    billsFragment?.let {
                        customizeDataModel?.let {
                            (billsFragment as? OnboardingRoamingFragment)?.setCustomizeData(customizeDataModel)
                        }
                    }
                }
            }
        }

    }

    /**
     * Setup runs only when convertView is null; a reused view is returned as is, without
     * registering listeners again or rebuilding the pager. inflater must be non-null on that path.
     */
    override fun getView(convertView: View?, inflater: LayoutInflater?, parent: ViewGroup?): View {
        var returnView = convertView
        if (returnView == null) {
            getApplicationController().internalSender.sessionService.addDataListener(internalEventListener)
            getApplicationController().internalSender.sessionService.addAccountListener(internalEventCallback)
            returnView = inflater!!.inflate(R.layout.fragment_onboarding, parent, false)
            mItemHolder = ItemHolder(returnView)
            mItemHolder.nextButton.setOnClickListener(NextClickListener())
            referralFragment = OnboardingWelcomeFragment()
            roamingFragment = ReferralFragment()
            dashboardFragment = LiveChatFragment()

            // Switch users get three pages and others five; with three pages, Next on position 2
            // leaves the flow.
            if (UserPreferences.getInstance().isCirclesSwitchUser) {
                mFragmentList = listOf(
                        referralFragment to mContext.getString(R.string.onboarding_referral_code),
                        roamingFragment to mContext.getString(R.string.onboarding_livechat),
                        dashboardFragment to mContext.getString(R.string.onboarding_dashboard))
            } else {
                // Created only on this path, so for switch users billsFragment and
                // liveChatFragment stay null.
                billsFragment = OnboardingRoamingFragment()
                liveChatFragment = OnboardingBillsFragment()
                mFragmentList = listOf(
                        referralFragment to mContext.getString(R.string.onboarding_referral_code),
                        roamingFragment to mContext.getString(R.string.onboarding_roaming),
                        billsFragment to mContext.getString(R.string.onboarding_bills),
                        liveChatFragment to mContext.getString(R.string.onboarding_livechat),
                        dashboardFragment to mContext.getString(R.string.onboarding_dashboard))
            }


            // Swiping is locked, so the page changes only when onNextClicked sets currentItem; the
            // listener then moves the dots.
            mItemHolder.lockableViewPager.adapter = OnBoardingPagerAdapter(mFragmentManager, mFragmentList)
            mItemHolder.lockableViewPager.currentItem = 0
            mItemHolder.lockableViewPager.setSwipeLocked(true)
            mItemHolder.lockableViewPager.setOnPageChangeListener(PageChangeListener())

            // The dot count follows the adapter count, 3 or 5.
            mItemHolder.pagerController.setPagerCount(mItemHolder.lockableViewPager.adapter!!.count)
            mItemHolder.pagerController.selectedDotColor = ContextCompat.getColor(mContext, R.color.colorPrimary)
            mItemHolder.pagerController.unSelectedDotColor = ContextCompat.getColor(mContext, R.color.colorControlHighlight)
            mItemHolder.pagerController.dotRadius = 4
            mItemHolder.pagerController.dotSpacing = 10

            // Runs last, after both listeners are registered and mFragmentList is set, because a
            // result reaching bindData reads that list.
            requestData()
        }
        return returnView!!
    }

    /**
     * The layout id doubles as this item's view type.
     */
    override fun getType(): Int {
        return R.layout.fragment_onboarding
    }

    /**
     * Left empty; onboarding data reaches the private bindData overload that takes
     * OnboardingScreenDataModel.
     */
    override fun bindData(data: BaseDataModel?) {

    }

    /**
     * Resets the listener's state and asks for a sync of a one-element settings set; results
     * arrive through the registered callbacks.
     */
    fun requestData() {
        AppLogger.logDebug(TAG, "requestData")
        mListener.onRetry()
        mListener.setLoading(false)
        val resources = getApplicationController().controllers
        val addonId = setOf("settings_roaming_addon_id")
        resources.registrationController.doSyncSelectedSettings(addonId)
    }

    private fun onNextClicked() {
        var position = mItemHolder.lockableViewPager.currentItem
        // With five pages, position 4 is last. If mContext is not an OnboardingNavigator, the cast
        // gives null and the click does nothing.
        if (position == mItemHolder.lockableViewPager.adapter!!.count - 1) {
            // last page: leave the onboarding flow
            (mContext as? OnboardingNavigator)?.onSkip()
            return
        }
        // If the welcome page's name differs from the stored nickname, or its avatar changed, the
        // input is disabled while the update is sent, and Next sends no other one until
        // setReferralResult re-enables it when the result arrives (a second update would rewrite
        // the photo file that the first is uploading).
        val currentFragment = (mItemHolder.lockableViewPager.adapter as OnBoardingPagerAdapter).getItem(mItemHolder.lockableViewPager.currentItem)
        if (currentFragment is OnboardingWelcomeFragment) {
            // Skipped when the activity or fragment is not active, because the page's views are
            // read below.
            if (ActivityUtils.isActivityAndFragmentActive(currentFragment.activity, currentFragment)) {
                val name = currentFragment.itemHolder.nameInput.text.toString().trim()
                // Recomputed on every Next: with nickName "Ann" and input " Ann ", the trimmed
                // text matches and nameEdited is false.
                currentFragment.nameEdited = currentFragment.nickName != name
                if (currentFragment.itemHolder.nameInput.isEnabled && (currentFragment.nameEdited || currentFragment.avatarUpdated)) {
                    currentFragment.itemHolder.nameInput.isEnabled = false
                    currentFragment.listener?.onCardAdded(name, currentFragment.nameEdited, currentFragment.avatarUri, currentFragment.avatarUpdated)
                }
            }
        }

        // Pre-increment makes position the new index, so from page 0 the label shows page 1's
        // title. The page advances even while an update is pending.
        mItemHolder.lockableViewPager.currentItem = ++position
        val title = (mItemHolder.lockableViewPager.adapter)!!.getPageTitle(position)
        mItemHolder.nextActionText.text = title
    }

    /**
     * Works out the month name and card text once, then hands each page the parts it needs by its
     * type.
     */
    private fun bindData(data: OnboardingScreenDataModel) {
        val userProfile = data.userProfileModel
        val referralDataModel = data.referralDataModel
        val roamingDataModel = data.customizeDataModel
        // Full month name in the default locale; a cycle ending in March gives "March".
        val formatter = SimpleDateFormat("MMMM")
        val billCycle = data.userPlanModel.billingCycle
        val nextBillMonth = formatter.format(billCycle.endDate)
        val creditCardInfo = data.userProfileModel.creditCardInfo
        var creditCardType = ""
        var creditCardNumber = ""
        // With no card both strings stay empty and cardInfoString becomes a single space.
        if (creditCardInfo != null) {
            var creditCardNumberResourceId = R.string.profile_credit_card_prefix
            var creditCardTypeResId: Int = 0
            when (creditCardInfo.cardType) {
                CreditCardType.VISA -> creditCardTypeResId = R.string.credit_card_visa
                CreditCardType.MASTERCARD -> creditCardTypeResId = R.string.credit_card_mastercard
                // American Express uses its own number prefix resource as well as its own type
                // name.
                CreditCardType.AMERICAN_EXPRESS -> {
                    creditCardNumberResourceId = R.string.profile_credit_card_prefix_amex
                    creditCardTypeResId = R.string.credit_card_amex
                }
                else -> {}
            }
            // A type id of 0 means an unrecognised card type: the type text is empty but the
            // number is still formatted with the default prefix.
            creditCardType = if (creditCardTypeResId > 0) AmApplication.getAppContext().getString(creditCardTypeResId) else ""
            // The prefix resource is filled with the last four digits, then formatted for the card
            // type.
            creditCardNumber = TextFormatter.formatCardNumber(AmApplication.getAppContext().getString(creditCardNumberResourceId, creditCardInfo.last4Digits), creditCardInfo.cardType)
        }
        // Stored even when empty, so a card number saved earlier is overwritten when the profile
        // has no card.
        UserPreferences.getInstance().setFormattedCreditCardNumber(creditCardNumber)
        val cardInfoString = String.format("%s %s", creditCardType, creditCardNumber)
        // The when has no else branch, so null entries and pages of other types, such as
        // LiveChatFragment, get nothing.
        for (fragmentItem in mFragmentList) {
            val fragment = fragmentItem.first
            when (fragment) {
                is OnboardingWelcomeFragment -> {
                    // A null nickname becomes "", which is also the value onNextClicked compares
                    // the input against.
                    val nickname = userProfile.nickName ?: ""
                    fragment.nickName = nickname
                    fragment.showNickName(nickname)
                }
                is ReferralFragment -> {
                    fragment.referralData = referralDataModel
                    fragment.populateReferralCode()
                }
                is OnboardingRoamingFragment -> fragment.setCustomizeData(roamingDataModel)
                is OnboardingBillsFragment -> {
                    // The page's amount field receives the month name, not a sum.
                    fragment.amount = nextBillMonth
                    fragment.cardText = cardInfoString
                }
            }
        }

    }

    /**
     * Ends an update started by onNextClicked: the input is re-enabled and both change flags are
     * cleared, so the next Next compares afresh. A null status is stored as "".
     */
    fun setReferralResult(referralStatus: String?) {
        // getView always makes referralFragment an OnboardingWelcomeFragment, so this cast fails
        // only before getView has run.
        val referral = (referralFragment as? OnboardingWelcomeFragment)

        referral?.let {
            referral.itemHolder.nameInput.isEnabled = true
            referral.lastNickName = if (referralStatus == null) "" else referralStatus
            referral.nameEdited = false
            referral.avatarUpdated = false
        }

    }

    /**
     * Looked up from AmApplication on each call, not cached.
     */
    private fun getApplicationController(): ControllerComponent {
        return AmApplication.getControllerService()
    }

    /**
     * Called only for a successful profile update.
     */
    private fun trackProfileUpdated() {

        getApplicationController()
                .controllers
                .analytics
                .trackEvent("updateProfileDetailsOnboarding", "Onboarding", "Profile Details Updated", "", 0)
    }

    /**
     * Only selection matters here: it keeps the dot indicator on the current page.
     */
    private inner class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            mItemHolder.pagerController.currentPage = position
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private inner class NextClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            onNextClicked()
        }
    }

    /**
     * Returns the same fragment instances held in mFragmentList, so the pages the pager shows are
     * the ones bindData fills.
     */
    private class OnBoardingPagerAdapter(fm: FragmentManager, private val list: List<Pair<Fragment?, String>>) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment? {
            return list[position].first
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return list[position].second
        }
    }

    /**
     * Looks up the four views once from the inflated onboarding layout.
     */
    class ItemHolder internal constructor(private val root: View) {
        internal val nextButton: View = root.findViewById<LinearLayout>(R.id.onboarding_next_button)
        val nextActionText: TextView = root.findViewById<CustomTextView>(R.id.onboarding_next_action)
        val lockableViewPager: LockableViewPager = root.findViewById(R.id.onboarding_viewpager)
        internal val pagerController: PagerController = root.findViewById(R.id.onboarding_pager_controller)

    }


}
