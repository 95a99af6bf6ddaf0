/*
 * Hosts the credit card update flow as one activity whose screens are fragments stacked in a
 * single root container. CardUpdateLauncher.show stores itself in a static instance, puts the card
 * id and amount into the intent when a card id is set, and starts the activity. onCreate reads
 * that instance back and turns the extras into arguments for the first warning fragment.
 * navigateTo moves between screens, and onUpdateSucceeded and onUpdateFailed pass results back
 * through the listener of the launcher that was shown last.
 */
package com.alsabex.selfcare.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.ui.fragment.CreditCardWarningFragment
import com.alsabex.selfcare.ui.fragment.MenuFragment
import com.alsabex.selfcare.ui.fragment.UpdateCreditCardFragment
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.CreditCardUtils
import com.alsabex.selfcare.util.ViewUtils

/**
 * [CreditCardUpdateActivity] is the entry class of the credit card update feature. This
 * class holds all the operations to be performed in order to start the Credit Card Update
 * feature.
 *
 * It is started through [CardUpdateLauncher].
 *
 * Belongs to UI layer of the application.
 */

class CreditCardUpdateActivity : BaseActivity(), UpdateCreditCardFragment.ResultListener, MenuFragment.MenuCallbacks {

    /**
     * Taken from the launcher's static instance; null when the activity is started without
     * CardUpdateLauncher.show.
     */
    private var dialog: CardUpdateLauncher? = null

    /**
     * commitFragment checks for this code; any other value adds the fragment with no custom
     * animations.
     */
    private val slideAnim = 2

    companion object CardUpdateCompanion {
        /**
         * Name of this screen, passed on to the first fragment.
         */
        @JvmField
        val TAG: String = CreditCardUpdateActivity::class.java.simpleName

        /**
         * Intent extra key for the amount.
         */
        @JvmStatic
        var amountExtra = "amount"
            /**
             * Only the companion can change the keys, so the launcher writes and onCreate reads
             * the same names.
             */
            private set

        /**
         * Intent extra key for the card id.
         */
        @JvmStatic
        var idExtra = "id"
            private set
    }

    /**
     * The called when the activity starts.
     * @param savedInstanceState this holds the saved data
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_singlepane_empty)

        // This is read once per onCreate, so a later show changes the static instance but not this
        // field until the activity is created again.
        dialog = CardUpdateLauncher.instance

        // This runs only on first creation, because after recreation the fragment manager restores
        // the stack itself and adding here would put a second copy on top.
        if (savedInstanceState == null) {
            val args = Bundle()
            // Arguments are filled only when an id was passed; the launcher adds the amount only
            // with the id, so a missing amount reads as 0.0.
            if (intent.hasExtra(idExtra)) {
                val amount = intent.getDoubleExtra(amountExtra, 0.0)
                val cardId = intent.getStringExtra(idExtra)
                args.putDouble("amount_key", amount)
                args.putString("id_key", cardId)
                args.putString("screen_key", TAG)
            }
            // Without extras the warning fragment gets an empty bundle.
            val fragment = CreditCardWarningFragment.newInstance(false, args)
            showFragment(fragment, fragment.screenName, slideAnim, false)
        }
    }

    private fun showFragment(fragment: Fragment, tag: String, animType: Int, clearBackStack: Boolean) {
        // If a fragment under the same tag is found with a true visible hint, nothing is added, so
        // asking again for a shown screen leaves the stack as it is.
        if (!isFragmentVisible(tag)) {
            if (clearBackStack) {
                // popBackStack is asynchronous, so each call only queues one pop; calling it count
                // times queues a pop for every entry present now.
                popAllFragments()
            }
            commitFragment(fragment, tag, animType)
        }
    }

    private fun isFragmentVisible(tag: String): Boolean {
        var bRet = false
        val iFragment = getSupportFragmentManager().findFragmentByTag(tag)
        if (iFragment != null) {

            bRet = iFragment.getUserVisibleHint()
        }
        return bRet
    }

    private fun popAllFragments() {
        val count = getSupportFragmentManager().getBackStackEntryCount()
        for (i in 0..count - 1) {
            try {
                getSupportFragmentManager().popBackStack()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun commitFragment(fragmentToCommit: Fragment, tag: String, animType: Int) {
        // No transaction starts once ActivityUtils.isActivityFinishedOrNull reports true.
        if (!ActivityUtils.isActivityFinishedOrNull(this)) {
            val transaction = getSupportFragmentManager().beginTransaction()


            // Only slideAnim sets enter, exit and pop-exit animations; pop-enter is 0, meaning
            // none.
            if (animType == slideAnim) {
                transaction.setCustomAnimations(R.anim.gla_slide_in_left_to_right_delay_150,
                        R.anim.gla_slide_out_left_to_right_delay_150, 0, R.anim.gla_slide_out_left_to_right_delay_150)

            }
            // Each fragment is added over the root container and put on the back stack under its tag.
            transaction.add(R.id.root_container, fragmentToCommit, tag)
            // popAllFragments counts and pops the entry added here.
            transaction.addToBackStack(tag)
            transaction.commit()
            ViewUtils.holdSyncGate(300)
        }
    }

    override fun onBackPressed() {
        try {
            // Visible fragments are gathered first, and the first BaseFragment whose onBackPressed
            // returns true consumes the press. HashSet order is not defined, so when several are
            // visible the one asked first is not fixed.
            val allFragments = HashSet<Fragment?>()
            if (getSupportFragmentManager().getFragments() != null) {
                for (fragment in getSupportFragmentManager().getFragments()) {

                    if (fragment != null && fragment.isVisible()) {

                        allFragments.add(fragment)
                    }
                }
            }
            for (fragment in allFragments) {
                if (fragment is BaseFragment && (fragment as BaseFragment).onBackPressed()) {
                    return
                }
            }
            // When no fragment consumes the press, the activity finishes instead of popping a
            // screen, so back closes the whole flow.
            ViewUtils.holdSyncGate(500)
            finish()
        } catch (e: Exception) {
            // Any exception here is printed and the activity stays open.
            e.printStackTrace()
        }

    }

    override fun navigateTo(screenId: Int, popAllBackStack: Boolean): BaseFragment? {
        return navigateTo(screenId, popAllBackStack, null)
    }

    override fun navigateTo(screenId: Int, popAllBackStack: Boolean, args: Bundle?): BaseFragment? {

        // Ids 2003 and 2004 map to the update and warning fragments; any other id shows nothing
        // and returns null.
        when (screenId) {
            2003 -> {
                val fragment = UpdateCreditCardFragment.newInstance(args)
                showFragment(fragment, fragment.screenName, slideAnim, popAllBackStack)
                return fragment
            }
            2004 -> {
                val fragment = CreditCardWarningFragment.newInstance(false, args)
                showFragment(fragment, fragment.screenName, slideAnim, popAllBackStack)
                return fragment
            }
        }

        return null
    }

    override fun onUpdateSucceeded(maskedNumber: String?, creditCardId: String?) {
        CreditCardUtils.formatCreditCardNumber(maskedNumber, creditCardId)
        // Results reach the caller only when the activity was started through
        // CardUpdateLauncher.show with a listener set; otherwise they are dropped.
        if (dialog != null && dialog!!.listener != null) {
            dialog!!.listener!!.onSuccess()
        }
    }

    override fun onUpdateFailed(errorCode: String?, errorMessage: String?) {
        if (dialog != null && dialog!!.listener != null) {
            dialog!!.listener!!.onFailure(errorCode, errorMessage)
        }
    }

    override fun onResult(result: String?) {

    }

    fun onUpdateCancelled() {

    }

    /** This screen has no side menu. */
    override fun closeMenu() {
    }

    /**
     * Launches [CreditCardUpdateActivity] and holds the listener for its result.
     */
    class CardUpdateLauncher : BaseDialogLauncher() {

        var listener: CardUpdateCallback? = null

        /**
         * When this is null, show puts neither the id nor the amount extra.
         */
        var cardId: String? = null

        var amount: Double = 0.0

        override fun show(context: Context) {
            // The activity finds this launcher's listener through the static instance, which holds
            // the last launcher shown.
            instance = this

            val intent = Intent(context, CreditCardUpdateActivity::class.java)
            if (cardId != null) {
                intent.putExtra(CreditCardUpdateActivity.idExtra, cardId)
                intent.putExtra(CreditCardUpdateActivity.amountExtra, amount)
            }
            context.startActivity(intent)
        }

        companion object CardLauncherCompanion {

            @JvmStatic
            var instance: CardUpdateLauncher? = null
                get() = field
                private set
        }

    }

    interface CardUpdateCallback {
        fun onSuccess()

        fun onFailure(errorCode: String?, errorMessage: String?)
    }

}
