/*
 * Shows a plan upgrade screen. It asks the account controller for upgrade details and fills the
 * views from the returned plan or from built-in strings. On a button press it starts the upgrade,
 * or navigates elsewhere when no card is on file. Results reach the fragment only through
 * eventListener, which is added to the session service in onCreateView and removed in
 * onDestroyView. showData binds a returned plan model, while hideDialog clears the upgrading flag
 * and then either switches the stored account type or restores the content view.
 */
package com.alsabex.selfcare.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alsabex.api.model.account.CirclesZeroPlanUpgradeModel
import com.alsabex.api.util.FragmentStateChecker
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.prefs.UserGuide
import com.alsabex.selfcare.data.settings.SystemSettings
import com.alsabex.selfcare.util.PicassoHolder
import com.squareup.picasso.Callback

class CirclesZeroUpgradeFragment : BaseFragment(), BaseFragment.BaseFragmentListener {

    /**
     * Null until showData delivers a model on success; while it is null, bindViews uses resource
     * strings and the local banner drawable instead.
     */
    private var plan: CirclesZeroPlanUpgradeModel? = null
    /**
     * True from startUpgrade until hideDialog runs; while it is set, onBackPressed consumes the
     * back press.
     */
    private var upgrading: Boolean = false
    private lateinit var itemHolder: ItemHolder
    private lateinit var upgradeView: View
    /**
     * Set in onAttach; switchToCirclesOne navigates only when it is non-null.
     */
    private var menuController: MenuFragment.MenuCallbacks? = null
    private var userKey = UserPreferences.getInstance().creditCardType


    /**
     * The callbacks touch itemHolder, so they depend on the view existing, which holds between
     * registration in onCreateView and removal in onDestroyView.
     */
    private val eventListener = object : ScreenView.ScreenViewAdapter() {

        override fun showData(internalOperationResult: InternalOperationResult?, model: CirclesZeroPlanUpgradeModel?) {
            // A null result is ignored entirely, and a success with a null model neither binds the
            // views nor logs an event.
            if (internalOperationResult != null) {
                if (internalOperationResult.isSuccess) {
                    if (model != null) {
                        setPlan(model)
                        bindViews()
                        // Called directly as well as from the banner callback, so content appears
                        // without waiting for the network image to finish.
                        showContent()
                        AmApplication.getControllerService().controllers.analytics.trackEvent(
                                "circlesZeroPlanUpgradeSubmitSuccess", "Circles Zero", "Plan Upgrade Submit Success", "", 0)
                    }
                } else {
                    showError(internalOperationResult)
                    AmApplication.getControllerService().controllers.analytics.trackEvent(
                            "circlesZeroPlanUpgradeSubmitFailure", "Circles Zero", "Plan Upgrade Submit Failure", "", 0)
                }
            }

        }

        override fun hideDialog(internalOperationResult: InternalOperationResult?) {
            // Cleared before the result is checked, so back navigation is unblocked even when the
            // result is null.
            resetUpgrading()

            if (internalOperationResult != null) {
                if (internalOperationResult.isSuccess) {
                    switchToCirclesOne()
                } else {
                    // Reverses the layout swap made in startUpgrade, so the user is back on the
                    // content view and can press the button again.
                    itemHolder.upgradingLayout.setVisibility(View.GONE)
                    itemHolder.contentView.setVisibility(View.VISIBLE)
                    showError(
                            internalOperationResult.status, internalOperationResult.exception)
                }
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The hosting activity must implement MenuFragment.MenuCallbacks; otherwise this cast throws
        // on attach.
        menuController = context as MenuFragment.MenuCallbacks
    }

    /**
     * The listener is registered with the view, before refresh, so the load result it triggers is
     * not missed; it is removed in onDestroyView, so results arriving while stopped still apply.
     */
    override fun onStart() {
        super.onStart()
        refresh()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        applicationController.internalSender.sessionService.removeAccountListener(this.eventListener)
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        upgradeView = inflater.inflate(R.layout.cc_circleszero_upgrade, container, false)
        itemHolder = ItemHolder(upgradeView)
        // Card status is checked at press time, not at bind time, so a card added after the screen
        // was bound still leads to startUpgrade.
        itemHolder.button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (UserPreferences.getInstance().hasCreditCard()) {
                    startUpgrade()
                } else {
                    (getActivity() as MenuFragment.MenuCallbacks).navigateTo(2004, false, null)
                }
            }
        })
        // Registered here rather than in onStart, so it stays active across stop and start and is
        // paired with the removal in onDestroyView.
        applicationController.internalSender.sessionService.addAccountListener(this.eventListener)
        return createContentView(inflater, upgradeView, container, true, this)

    }

    override fun getTitle(): String {
        return getString(R.string.circleszero_upgrade_title)
    }

    override fun onBackPressed(): Boolean {
        // Returning true keeps the user on the progress layout until hideDialog clears the flag.
        if (upgrading) {
            return true
        }
        return super.onBackPressed()
    }

    override fun refresh() {
        // This call returns nothing to bind; the screen is filled only when eventListener.showData
        // receives a result.
        applicationController.controllers.accountController.showNotice(null)
    }

    override fun getScreenName(): String {
        return "circleszero_upgrade"
    }

    private fun setPlan(plan: CirclesZeroPlanUpgradeModel) {
        this.plan = plan
    }

    /**
     * The upgrading flag is set before the request is sent, so a fast response cannot be
     * overwritten by a late "in progress" value.
     */
    private fun startUpgrade() {
        this.upgrading = true
        itemHolder.upgradingLayout.setVisibility(View.VISIBLE)
        itemHolder.contentView.setVisibility(View.GONE)


        // hideDialog is what clears upgrading and undoes the layout swap above, so until it runs
        // the screen stays on the progress layout.
        applicationController.controllers.accountController.trackDate(null)
        AmApplication.getControllerService().controllers.analytics.trackEvent(
                "circlesZeroPlanUpgradeRequested", "Circles Zero", "Plan Upgrade Submit", "", 0)
    }

    private fun bindViews() {
        // Each branch below assigns every local that reaches the views, so the empty defaults
        // never survive to the screen.
        var bannerImageUrl = ""
        var title = ""
        var subTitle = ""
        var buttonTitle = ""
        var noCardErrorHeader = ""
        var noCardErrorMessage = ""

        userKey = UserPreferences.getInstance().creditCardType
        // Read fresh on every bind, so the button text and the error box follow the current card
        // status.
        val hasCreditCard = UserPreferences.getInstance().hasCreditCard()


        if (plan != null) {
            bannerImageUrl = plan!!.bannerImageUrl
            title = plan!!.title
            subTitle = plan!!.subTitle
            buttonTitle = plan!!.buttonTitle
            noCardErrorHeader = plan!!.noCardErrorHeader
            noCardErrorMessage = plan!!.noCardErrorMessage

            // The placeholder is the same drawable the no-plan branch uses; BannerLoadCallback
            // calls showContent on both success and failure, so a failed load still reaches
            // showContent.
            PicassoHolder.getPicasso().load(bannerImageUrl).placeholder(R.drawable.ic_circles_zero_upgrade_banner_bg).into(itemHolder.banner, BannerLoadCallback(this))
        } else {
            itemHolder.banner.setImageResource(R.drawable.ic_circles_zero_upgrade_banner_bg)
            title = getString(R.string.base_plan_bonus_list_title)
            subTitle = getString(R.string.base_plan_bonus_list)
            // With no plan, the text depends only on card status: without a card the button reads
            // add_card_now and both error strings are set; with a card it reads confirm_upgrade
            // and both error strings are empty.
            buttonTitle = if (!hasCreditCard) getString(R.string.add_card_now) else getString(R.string.confirm_upgrade)
            noCardErrorHeader = if (!hasCreditCard) getString(R.string.must_add_credit_card_before_upgrade_header) else ""
            noCardErrorMessage = if (!hasCreditCard) getString(R.string.must_add_credit_card_before_upgrade) else ""

        }

        // Worked cases: no card and an empty message give false, so the box stays hidden. No card
        // and a non-empty message show the box. Having a card always hides it.
        val showCardMissing = !hasCreditCard && !TextUtils.isEmpty(noCardErrorMessage)

        itemHolder.header.setText(title)
        itemHolder.message.setText(subTitle)
        itemHolder.button.setText(buttonTitle)

        itemHolder.cardMissingContainer.setVisibility(if (showCardMissing) View.VISIBLE else View.GONE)
        // The texts are set even when the box is hidden, so these views always hold the strings
        // from the latest bind.
        itemHolder.cardMissingHeader.setText(noCardErrorHeader)
        itemHolder.cardMissingText.setText(noCardErrorMessage)
    }

    private fun switchToCirclesOne() {
        // Returns early when the fragment is no longer active, so no stored state changes and no
        // navigation happens.
        if (!FragmentStateChecker.isFragmentActive(getActivity(), this)) {
            return
        }

        val credentialsPreferences = CredentialsPreferences.getInstance()
        val systemSettings = SystemSettings(getAppContext())

        // The stored-state writes all run before navigation, so the next screen reads the new user
        // type and flags.
        credentialsPreferences.setUserType("CirclesOne")
        credentialsPreferences.setFirstRegister(true)
        val userPreferences = UserPreferences.getInstance()
        userPreferences.setPlanUpgraded()
        systemSettings.setCustomizeShown(true)
        systemSettings.setBillsShown(true)

        // Reset the user guide but keep the permission request values
        val userGuide = UserGuide.getInstance()
        val lastDate = userGuide.getPermissionRequestLastDate()
        val dateShown = userGuide.getPermissionRequestDateShown()
        userGuide.reset()
        userGuide.setPermissionRequestLastDate(lastDate)
        userGuide.setPermissionRequestDateShown(dateShown)

        if (null != menuController) {
            menuController!!.navigateTo(2030, true)
        }
    }

    private fun resetUpgrading() {
        this.upgrading = false
    }

    /**
     * Both outcomes call showContent, so the screen is revealed whether or not the banner URL
     * loads.
     */
    private class BannerLoadCallback(private val fragment: CirclesZeroUpgradeFragment) : Callback {

        override fun onSuccess() {
            this.fragment.showContent()
        }

        override fun onError() {
            this.fragment.showContent()
        }
    }

    /**
     * Looks up each child view once from the inflated layout. contentView and upgradingLayout are
     * toggled as a pair, with one set to GONE while the other is VISIBLE.
     */
    private class ItemHolder internal constructor(view: View) {
        val banner: ImageView
        val header: TextView
        val message: TextView
        val cardMissingContainer: View
        val cardMissingHeader: TextView
        val cardMissingText: TextView
        val button: TextView
        val contentView: View
        val upgradingLayout: View


        init {
            this.banner = view.findViewById(R.id.cc_circleszero_upgrade_banner) as ImageView
            this.header = view.findViewById(R.id.cc_circleszero_upgrade_header) as TextView
            this.message = view.findViewById(R.id.cc_circleszero_upgrade_message) as TextView
            this.cardMissingContainer = view.findViewById(R.id.cc_circleszero_upgrade_card_missing_container)
            this.cardMissingHeader = view.findViewById(R.id.cc_circleszero_upgrade_card_missing_header) as TextView
            this.cardMissingText = view.findViewById(R.id.cc_circleszero_upgrade_card_missing) as TextView
            this.button = view.findViewById(R.id.cc_circleszero_upgrade_button) as TextView
            this.contentView = view.findViewById(R.id.cc_circleszero_upgrade_content)
            this.upgradingLayout = view.findViewById(R.id.cc_circleszero_upgrade_upgrading_layout)
        }
    }

    companion object {
        @JvmField
        val TAG: String = CirclesZeroUpgradeFragment::class.java.simpleName

        /**
         * The args bundle, which may be null, is attached unchanged; the fragment itself never
         * reads its arguments back.
         */
        fun newInstance(args: Bundle?): CirclesZeroUpgradeFragment {
            val fragment = CirclesZeroUpgradeFragment()
            fragment.setArguments(args)

            return fragment
        }
    }
}
