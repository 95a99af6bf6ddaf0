package com.alsabex.selfcare.ui.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView.ScreenViewAdapter
import com.alsabex.selfcare.data.model.ProfileDataModel
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.ui.activity.CreditCardUpdateActivity
import com.alsabex.selfcare.ui.activity.CreditCardUpdateActivity.CardUpdateCallback
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.ui.fragment.BaseFragment.BaseFragmentListener
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.DialogHelper

class CreditCardFragment : BaseFragment(), BaseFragmentListener {

    private lateinit var itemHolder: CreditCardViewHolder
    private lateinit var mContext: Context

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let { mContext = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_onboarding_creditcard, container, false)

        itemHolder = CreditCardViewHolder(view)

        itemHolder.addCardButton.setOnClickListener { openAddCard() }
        itemHolder.skipButton.setOnClickListener { finishOnboarding() }

        // createView wraps the inflated layout; the returned view is that wrapper, not
        // itemHolder.root.
        return createContentView(inflater, itemHolder.root, container, true, this)
    }

    override fun getScreenName(): String {
        return "circleszero_onboarding_add_card"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mItemHolder.toolbar.visibility = View.GONE

        // Reset on every view creation so refresh fetches again instead of reusing an earlier
        // result.
        isDataLoaded = false

        showLoading()

        // Registered here and removed in onDestroyView, so profile results are only handled while
        // this view exists; moving either side alone leaks or drops the listener.
        AmApplication.getControllerService().internalSender.sessionService.addAccountListener(screenListener)

        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        AmApplication.getControllerService().internalSender.sessionService.removeAccountListener(screenListener)
    }

    // CALLBACKS
    private fun openAddCard() {
        CreditCardUpdateActivity.CardUpdateLauncher().apply {
            listener = callback
        }.show(mContext)
    }

    private val callback = object : CardUpdateCallback {
        override fun onSuccess() {
            // Finishing is posted rather than run inline, giving the card update screen 100 ms to
            // close first.
            handler.postDelayed({ finishOnboarding() }, 100)
        }

        override fun onFailure(title: String?, message: String?) {
            // The dialog is shown after 300 ms, once control is back on this screen; it cannot be
            // cancelled, so the user must press a dialog button.
            handler.postDelayed({
                val dialog = DialogHelper.createMessageDialog(mContext, title, message)
                dialog.show()
                dialog.setCancelable(false)
            }, 300)
        }
    }

    private val screenListener: ScreenViewAdapter = object : ScreenViewAdapter() {

        // Only a successful, non-null result checks the stored card; a null or failed result goes
        // to showError.
        override fun showData(result: InternalOperationResult?, data: ProfileDataModel?) {
            if (result != null && result.isSuccess) {
                checkProfileAndProceed()
            } else {
                showError(result)
            }
        }
    }
    /****************************** Helpers ********************************* */

    private fun checkProfileAndProceed() {
        // A user who already has a card skips this step; finishing is posted with zero delay so it
        // runs after the current callback returns.
        if (UserPreferences.getInstance().hasCreditCard()) {
            handler.postDelayed({ finishOnboarding() }, 0)
        } else {
            showContent()
        }
    }

    /**
     * Does nothing when the host context is not an OnboardingNavigator; skipping and adding a card
     * both end through onSkip.
     */
    private fun finishOnboarding() {
        (mContext as? OnboardingNavigator)?.onSkip()
    }

    override fun refresh() {
        AmApplication.getControllerService().controllers.accountController.refreshAccount()
    }

    private class CreditCardViewHolder(val root: View) {

        val addCardButton: TextView = root.findViewById<CustomTextView>(R.id.onboarding_creditcard_addcard_button)
        val skipButton: TextView = root.findViewById<CustomTextView>(R.id.onboarding_creditcard_skip_button)
    }

    companion object {

        val TAG = CreditCardFragment::class.java.simpleName

        fun newInstance(): CreditCardFragment {
            return CreditCardFragment()
        }
    }
}
