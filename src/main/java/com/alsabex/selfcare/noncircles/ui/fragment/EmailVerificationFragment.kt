/*
 * Lets the user change their profile e-mail and submits the new address as a profile update. The
 * current address comes from the fragment arguments and is shown in a profile item. The verify
 * button is enabled only while the typed text is non-empty and differs from that address. The
 * button or the keyboard's Done action calls verifyEmail, which rejects invalid addresses and may
 * first require an identity check. It then shows a progress dialog, registers an account listener
 * and asks the account controller to update the profile. The listener's callback dismisses the
 * progress, shows a confirmation or an error, and unregisters itself.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.prefs.SecurityDetails
import com.alsabex.selfcare.ui.SimpleTextWatcher
import com.alsabex.selfcare.ui.dashboard2.ProfileLayoutHolder
import com.alsabex.selfcare.ui.dialog.AppDialogs
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.ProfileUtils

class EmailVerificationFragment : BaseFragment() {
    /**
     * Assigned in onCreateView, so any use before the view is created throws because the property
     * is still uninitialized.
     */
    protected lateinit var viewHolder: EmailVerificationFragment.ViewHolder
    private lateinit var emailItemHolder: ProfileLayoutHolder
    private lateinit var context: Context
    /**
     * Set only from the arguments bundle, so the fragment needs arguments holding the address
     * under emailVerificationKey; both the binding and the text watcher read it.
     */
    private lateinit var profileEmail: String
    /**
     * Non-null only between sendEmail and the account callback, which dismisses it and clears it.
     */
    private var progressDialog: ProgressDialog? = null

    private val emailTextWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        public override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The verify button is enabled only for a non-empty email that differs from the current one
            val changed: Boolean = if (!TextUtils.isEmpty(s.toString())) (s.toString().trim() != profileEmail.trim()) else false
            this@EmailVerificationFragment.setVerifyEnabled(changed)
        }
    }

    private val controllerCallback: ScreenView.ScreenViewAdapter =
        object : ScreenView.ScreenViewAdapter() {
            // Runs when an account result arrives after sendEmail has registered this listener; a
            // null result shows no dialog but still unregisters.
            override fun showData(result: InternalOperationResult?, optionsMenuName: String?, enableOptionsMenu: Boolean,
                    showBackButton: Boolean, hideActionBar: Boolean) {
                val activity = this@EmailVerificationFragment.activity
                // Dialogs are only touched while the hosting activity exists and is not finishing.
                if (activity != null && !activity.isFinishing) {
                    if (progressDialog != null) {
                        progressDialog?.dismiss()
                        progressDialog = null
                    }
                    if (result != null && result.isSuccess) {
                        this@EmailVerificationFragment.showConfirmation()
                    } else if (result != null) {
                        this@EmailVerificationFragment.showError(result.status, result.exception)
                    }
                    // Removing the listener after each result ties one request to one handled
                    // callback; the next sendEmail registers it again.
                    this@EmailVerificationFragment.unregisterListener()
                }
            }
        }

    public override fun getScreenName(): String {
        return TAG
    }

    public override fun getTitle(): String {
        return this.getString(R.string.ncl_screen_email_verification)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context == null) {
            return
        }
        // Kept for the profile binding in onCreateView and for the confirmation dialog.
        this.context = context
    }

    public override fun onCreateView(inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.ncl_fragment_email_verification, container, false)
        this.viewHolder = EmailVerificationFragment.ViewHolder(v)
        val bundle = this.arguments
        if (bundle != null) {
            this.profileEmail = bundle.getString(emailVerificationKey)
        }
        this.emailItemHolder = ProfileLayoutHolder(this.viewHolder.emailContainer)
        ProfileUtils.bindProfileItemDefaults(this.context, this.emailItemHolder, R.string.ncl_email_verification_label, this.profileEmail,
            false, true, {}, true, {})
        this.emailItemHolder.editText!!.addTextChangedListener(this.emailTextWatcher)
        this.emailItemHolder.editText!!.setOnEditorActionListener(VerifyEditorActionListener(this))
        this.emailItemHolder.editText!!.requestFocus()
        this.setVerifyEnabled(false)
        this.viewHolder.verifyButton.setOnClickListener(VerifyClickListener(this))
        return this.createContentView(inflater, this.viewHolder.rootView, container, false, null)
    }

    private fun setVerifyEnabled(enabled: Boolean) {
        this.viewHolder.verifyButton.setEnabled(enabled)
    }

    /**
     * Internal so the click and editor-action listener classes can call it.
     */
    internal fun verifyEmail() {
        val email = this.emailItemHolder.editText!!.text.toString()
        // An invalid address only shows a message dialog and sends no request.
        if (!ProfileUtils.isValidEmail(email)) {
            val title = this.getString(R.string.email_dialog_error_title)
            val message = this.getString(R.string.email_dialog_error_message)
            DialogHelper.createMessageDialog(this.activity, title, message).show()
            return
        }
        // With the e-mail protection on, the change waits for the identity check.
        if (SecurityDetails(this.activity).emailUpdateToggle.isChecked) {
            AppDialogs.showValidation(Runnable { this.sendEmail(email) })
        } else {
            this.sendEmail(email)
        }
    }

    /**
     * The listener is registered before updateProfile is called, so a result that arrives right
     * away is still delivered to controllerCallback.
     */
    private fun sendEmail(email: String) {
        this.progressDialog = DialogHelper.updatingProgress(this.activity)
        this.progressDialog?.show()
        // The fragment's handler is passed along with the callback.
        this.applicationController.internalSender.sessionService.addAccountListener(this.controllerCallback, this.handler)
        this.applicationController.controllers.accountController.updateProfile(email, true, "", false, null, false)
    }

    private fun showConfirmation() {
        // The OK action is a PostBackRunnable, which leaves the screen after the user confirms.
        DialogHelper.createConfirmDialog(this.context, "", this.getString(R.string.ncl_email_verification_confirmation),
            PostBackRunnable(this), null, this.getString(R.string.ok), "").show()
    }

    private fun unregisterListener() {
        this.applicationController.internalSender.sessionService.removeAccountListener(this.controllerCallback)
    }

    public override fun getAnalyticsName(): String = "Non Circles - Email Verification"

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Looks up the e-mail container and the verify button once, from the inflated layout.
     */
    protected class ViewHolder(rootView: View) {
        val rootView: View
        public val emailContainer: View
        public val verifyButton: CustomTextView

        init {
            this.rootView = rootView
            this.emailContainer = rootView.findViewById(R.id.ncl_fragment_email_verification_container)
            this.verifyButton = rootView.findViewById(R.id.ncl_fragment_email_verification_button)
        }
    }

    companion object {
        /**
         * The bundle should carry the current address under emailVerificationKey, since
         * onCreateView reads it from there.
         */
        public fun newInstance(bundle: Bundle?): EmailVerificationFragment {
            val emailVerificationFragment = EmailVerificationFragment()
            emailVerificationFragment.setArguments(bundle)
            return emailVerificationFragment
        }

        @JvmField
        val TAG: String = EmailVerificationFragment::class.java.getSimpleName()
        /**
         * Argument key for the current e-mail address.
         */
        public var emailVerificationKey: String = "ncl_email_verification_key"
    }
}
