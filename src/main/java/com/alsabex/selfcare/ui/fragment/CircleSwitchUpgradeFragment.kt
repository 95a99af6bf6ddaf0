/*
 * Runs the early upgrade screen for a number being ported in. From onStart to onStop it listens to
 * the session service, and refresh starts a load. A successful showData stores the port-in status
 * and, for a pending transfer, fills a disclaimer with the number and date in bold. Pressing
 * submit opens a passcode dialog; its runnable calls trackDate with the activation date and
 * disables the button. A later hideDialog re-enables it and either notifies the host activity with
 * the stored status or shows the error, so portInStatus is the state shared by both paths.
 */
package com.alsabex.selfcare.ui.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.circlesswitch.OnEarlyUpgradeSuccessListener
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.model.PortInStatusModel
import com.alsabex.selfcare.ui.dialog.AppDialogs
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.GeneralUtils
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Switch Plans Upgrade
 */
class CircleSwitchUpgradeFragment : BaseFragment(), BaseFragment.BaseFragmentListener {

    /**
     * Assigned only in showData when the result succeeds and data is non-null. While it is null,
     * submit clicks do nothing and a successful hideDialog does not notify the host.
     */
    private var portInStatus: PortInStatusModel? = null

    /**
     * Callback interface.
     */
    lateinit var onSuccess: OnEarlyUpgradeSuccessListener

    override fun onStart() {
        super.onStart()
        // The listener is registered from onStart to onStop, so results delivered while the
        // fragment is stopped do not reach it. refresh runs after registration so that the
        // fragment is already listening when the data request starts.
        applicationController.getInternalSender().getSessionService().addAccountListener(this.internalListener)
        refresh()
    }

    override fun onStop() {
        super.onStop()
        // Matches the addAccountListener call in onStart, so the listener is registered only while
        // the fragment is started.
        applicationController.getInternalSender().getSessionService().removeAccountListener(this.internalListener)
    }

    /**
     * The host context must implement OnEarlyUpgradeSuccessListener. Otherwise the cast throws and
     * attaching fails; a null context fails the cast as well.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        onSuccess = context as OnEarlyUpgradeSuccessListener
    }

    override fun onCreateView(inflater: LayoutInflater,
                              parent: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.cc_earlyupgrade_fragment, parent, false)

        // Initialise submit button
        val positiveButton = view.findViewById<CustomTextView>(R.id.cc_earlyupgrade_fragment_positive_button)
        // The listener only acts once portInStatus has been loaded by showData.
        positiveButton.setOnClickListener(PositiveClickListener(this))

        return createContentView(inflater, view, parent, true, this)
    }

    override fun getTitle(): String {
        return getString(R.string.early_upgrade_fragment_title)
    }

    /**
     * ObservableProperty calls afterChange after every assignment, even when the value is
     * unchanged. Setting true twice therefore replays the enable animation.
     */
    private class SubmitButtonObserver(initialValue: Boolean,
                                      private val fragment: CircleSwitchUpgradeFragment
    ) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>,
                                 oldValue: Boolean,
                                 newValue: Boolean) {
            // If the fragment has no view, nothing is updated, and that includes
            // submitButtonEnabled.
            fragment.getView()?.run {
                if (newValue) {
                    // True enables the button, hides its progress bar and fades it to full opacity
                    // over 200 ms. False shows the progress bar, disables the button and fades it
                    // to 0.4 alpha.
                    findViewById<CustomTextView>(R.id.cc_earlyupgrade_fragment_positive_button)?.isEnabled = true
                    findViewById<ProgressBar>(R.id.cc_earlyupgrade_fragment_positive_button_progress_bar)?.visibility = View.GONE
                    findViewById<CustomTextView>(R.id.cc_earlyupgrade_fragment_positive_button)?.animate()?.alpha(1.0f)?.setDuration(200);
                } else {
                    findViewById<ProgressBar>(R.id.cc_earlyupgrade_fragment_positive_button_progress_bar).visibility = View.VISIBLE
                    findViewById<CustomTextView>(R.id.cc_earlyupgrade_fragment_positive_button).isEnabled = false
                    findViewById<CustomTextView>(R.id.cc_earlyupgrade_fragment_positive_button).animate().alpha(0.4f).setDuration(200)
                }
                // This stores the inverse of the delegate value. For example,
                // isSubmitButtonEnabled = false sets submitButtonEnabled to true, so
                // isSubmitEnabled() reports true while a request is pending.
                fragment.submitButtonEnabled = !newValue
            }
        }
    }

    // Set while the submit button is disabled and its progress bar is shown.
    private var submitButtonEnabled = false

    /**
     * Toggles the submit button and shows a progress bar
     * on it while it is disabled.
     */
    var isSubmitButtonEnabled: Boolean by SubmitButtonObserver(true, this)

    /**
     * TAG is the class's simple name, taken from the companion object.
     */
    override fun getFragmentTag(): String {
        return TAG
    }

    private class PositiveClickListener(
            private val fragment: CircleSwitchUpgradeFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Inside run, this is the stored PortInStatusModel, and the runnable receives it. The
            // runnable is executed by the passcode validation dialog.
            fragment.portInStatus?.run {
                AppDialogs.showPasscodeValidation(
                        ActivationRequestRunnable(this, fragment)
                )
            }
        }
    }

    private class ActivationRequestRunnable(
            private val portInStatus: PortInStatusModel,
            private val fragment: CircleSwitchUpgradeFragment
    ) : Runnable {
        override fun run() {
            // With no availableActivationDate, nothing is tracked and the button stays enabled.
            // showData only reveals the screen when the date is present.
            portInStatus.portInState.availableActivationDate?.run date@{
                with(fragment.applicationController.controllers) {
                    // this@date is the non-null activation date from the enclosing run block.
                    accountController.trackDate(this@date)
                    AmApplication.getControllerService().controllers
                            .getAnalytics().trackEvent("circlesSwitchEarlyUpgradeRequested",
                                    "Circles Switch", "Early Upgrade Submit", "", 0);
                }
                // This puts the button into its loading state; hideDialog later turns it back on.
                fragment.isSubmitButtonEnabled = false
            }
        }
    }

    private val internalListener: ScreenView = object : ScreenView.ScreenViewAdapter() {
        override fun hideDialog(result: InternalOperationResult?) {
            // The button is re-enabled before the result is checked, so every hideDialog call ends
            // the loading state, including one with a null result.
            this@CircleSwitchUpgradeFragment.isSubmitButtonEnabled = true
            when {
                result == null -> {
                }
                result.isSuccess -> {
                    this@CircleSwitchUpgradeFragment.portInStatus?.run {
                        // The host receives the status stored by the last showData, not data
                        // carried in this result.
                        this@CircleSwitchUpgradeFragment.onSuccess.onPortInStatus(this)
                    }
                }
                else -> {
                    this@CircleSwitchUpgradeFragment.showError(result.status, result.exception)
                }
            }
        }
        // A null result is ignored entirely. A successful result with null data does nothing
        // beyond returning.
        override fun showData(result: InternalOperationResult?, data: PortInStatusModel?) {
            result?.run {
                if (result.isSuccess) {
                    data?.run {
                        this@CircleSwitchUpgradeFragment.portInStatus = this

                        // The screen is shown only when the status is one of the four listed
                        // strings and both the donor network and the activation date are set. Any
                        // other case opens the exception dialog, although portInStatus has already
                        // been stored.
                        if (listOf(
                                        "IN_PROGRESS",
                                        "WAITING",
                                        "WAITING_APPROVE",
                                        "WAITING_RETRY"
                        ).contains(
                                this.portInState.status
                                        ) &&
                                this.portInState.currentDonorNetwork != null &&
                                this.portInState.availableActivationDate != null) {
                            // The main container becomes visible only on this path.
                            this@CircleSwitchUpgradeFragment.view?.run {
                                findViewById<ScrollView>(R.id.cc_earlyupgrade_fragment_main_container)?.run {
                                    visibility = View.VISIBLE
                                }
                            }

                            // Get current carrier name and porting number
                            val currentCarrierName = portInState.currentDonorNetwork.name
                            // For example, a countryCode of 65 and a portingNumber of 91234567
                            // give "+65 91234567".
                            val carrierNumber = "+" + portInState.countryCode + " " + portInState.portingNumber
                            val formattedDate = GeneralUtils.formatDayMonthYear(portInState.availableActivationDate)

                            // String template that differs slightly when present the date.
                            val dateString = when {
                                // An empty or null formatted date leaves the date part of the
                                // disclaimer as an empty string.
                                formattedDate.isNullOrEmpty() -> ""
                                else -> this@CircleSwitchUpgradeFragment.getString(R.string.early_upgrade_disclaimer_date, formattedDate)
                            }

                            // Disclaimer with the carrier name, the porting number and the date part.
                            val disclaimerString = this@CircleSwitchUpgradeFragment.getString(R.string.early_upgrade_disclaimer,
                                    currentCarrierName, carrierNumber, dateString)

                            // Make mobile number and date bold
                            val carrierNumberStart = disclaimerString.indexOf(carrierNumber, 0)
                            // The span end is exclusive. A number starting at index 20 with the
                            // 12-character "+65 91234567" gives an end of 32.
                            val carrierNumberEnd = carrierNumberStart + carrierNumber.length
                            val disclaimerSpannable = SpannableString(disclaimerString)
                            disclaimerSpannable.setSpan(StyleSpan(Typeface.BOLD), carrierNumberStart, carrierNumberEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            if (!formattedDate.isNullOrEmpty()) {
                                // Only the first occurrence of the formatted date in the
                                // disclaimer is bolded, and only when a date string was produced.
                                val dateStart = disclaimerString.indexOf(formattedDate!!, 0)
                                val dateEnd = dateStart + formattedDate.length;
                                disclaimerSpannable.setSpan(StyleSpan(Typeface.BOLD), dateStart, dateEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }

                            this@CircleSwitchUpgradeFragment.view?.run {
                                findViewById<CustomTextView>(R.id.cc_earlyupgrade_fragment_plan_disclaimer)?.run {
                                    text = disclaimerSpannable
                                }
                            }

                            // The content is shown only after the disclaimer text has been set.
                            this@CircleSwitchUpgradeFragment.showContent()

                            // Log event
                            AmApplication.getControllerService().controllers
                                    .getAnalytics().trackEvent(
                                    "circlesSwitchUpgradeSubmitSuccess",
                                    "Circles Switch", "Upgrade Submit Success", "", 0);
                        } else {
                            // The exception dialog is built against the fragment's current
                            // activity.
                            DialogHelper.createExceptionDialog(this@CircleSwitchUpgradeFragment.activity, null).show()
                        }
                    }
                } else {
                    // A failed result is handed to showError and also logged as a submit
                    // failure. A null result is ignored.
                    this@CircleSwitchUpgradeFragment.showError(result)

                    // Log event
                    AmApplication.getControllerService().controllers
                            .getAnalytics().trackEvent(
                            "circlesSwitchUpgradeSubmitFailure",
                            "Circles Switch", "Upgrade Submit Failure", "", 0);
                }
            }
        }
    }

    /**
     * This returns the inverted flag described at the observer, which is true while the button is
     * disabled.
     */
    fun isSubmitEnabled(): Boolean {
        return submitButtonEnabled
    }

    /**
     * onStart calls this right after the listener is registered.
     */
    override fun refresh() {
        with(applicationController.controllers) {
            // A status refresh is the account controller's port-in status load.
            accountController.onStop()
        }
    }

    /**
     * This only delegates to the base class; the view listener needs no teardown here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Fragment tag.
         */
        @JvmField
        val TAG: String = CircleSwitchUpgradeFragment::class.java.simpleName

        /**
         * Returns a new instance of this class.
         *
         * @return Instance of this class.
         */
        fun newInstance(arguments: Bundle?): CircleSwitchUpgradeFragment {
            // The arguments are attached as given, and null is allowed.
            val fragment = CircleSwitchUpgradeFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun getAnalyticsName(): String {
        return "Circles Switch Early Upgrade"
    }
}
