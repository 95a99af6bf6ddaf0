/*
 * Runs the onboarding step that collects a name and email, which can be prefilled by a social
 * sign-in callback, and submits them as a profile update through the account controller. Typing in
 * the email field toggles the next button, and either Next or the keyboard's done action calls
 * submitName. submitName validates the input, merges it into onboardingModel, shows a progress
 * dialog and starts updateProfileV3. Results arrive later through eventListener, which is
 * registered in onStart and removed in onStop. A successful update is tracked, followed by
 * accountController.onHide, and a successful showPrompt ends the step by clearing the navigator's
 * fragments.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.alsabex.api.model.account.ProfilePreference
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalLayerException
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.noncircles.ui.onboarding.NCLOnboardingModel
import com.alsabex.selfcare.ui.SimpleTextWatcher
import com.alsabex.selfcare.ui.widget.CustomEditText
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.ProfileUtils
import com.alsabex.selfcare.util.ViewUtils
import java.util.ArrayList
import java.util.HashMap

class OnboardingNameFragment: OnboardingFragmentBase() {
    private var progressDialog: ProgressDialog? = null
    /**
     * Kept so submitName can tell whether the submitted email is the one the social callback
     * supplied.
     */
    private var socialEmail: String? = null
    override fun onSocialImage(imageUri: Uri?, name: String?, email: String?) {
        this.socialEmail = email

        // Nothing is applied once the activity is gone; otherwise a fresh model replaces any
        // earlier one, with empty strings for a missing name or email.
        if (ActivityUtils.isActivityFinishedOrNull(activity))
            return

        onboardingModel = NCLOnboardingModel(name ?:"", email ?: "", imageUri, "", "")
        getViewHolder().root.findViewById<CustomEditText>(R.id.fragment_ncl_onboarding_name_edit).setText(name)
        getViewHolder().root.findViewById<CustomEditText>(R.id.fragment_ncl_onboarding_name_email_edit).setText(email)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_ncl_onboarding_name, container, false)
        // The ViewHolder must exist before inflateLayout, which receives its root as the view to
        // wrap; the lambda becomes the next-button callback.
        setViewHolder(ViewHolder(view))
        val rootView = inflateLayout(inflater, getViewHolder().root, container) {
            submitName()
        }

        getViewHolder().root.findViewById<LinearLayout>(R.id.fragment_ncl_onboarding_name_facebook_link).setOnClickListener(FacebookClickListener(this))

        // The watcher is attached to the email field, so the next button follows whether the email
        // field has text, not the name field.
        getViewHolder().root.findViewById<CustomEditText>(R.id.fragment_ncl_onboarding_name_email_edit).addTextChangedListener(nameTextWatcher)
        getViewHolder().root.findViewById<CustomEditText>(R.id.fragment_ncl_onboarding_name_email_edit).setOnEditorActionListener(EditorActionListener(this))
        getViewHolder().root.findViewById<CustomEditText>(R.id.fragment_ncl_onboarding_name_edit).requestFocus()

        return rootView
    }

    private fun onFacebookLinkClick(){
        loadFacebookImage()
    }

    private fun submitName(){
        ViewUtils.hideKeyboard(view)
        // With next disabled the method returns silently, after the keyboard is already hidden.
        if(!nextEnabled)
            return

        val nameField = getViewHolder().root.findViewById<CustomEditText>(R.id.fragment_ncl_onboarding_name_edit)
        val name = nameField.text.toString()
        val emailField = getViewHolder().root.findViewById<CustomEditText>(R.id.fragment_ncl_onboarding_name_email_edit)
        val email = emailField.text.toString()

        // An empty name shows the name error even if the email is also bad; for example, name
        // "Ann" with email "x" shows the email error instead.
        if(TextUtils.isEmpty(name) || !ProfileUtils.isValidEmail(email)){
            var title = getString(R.string.name_dialog_error_title)
            var message = getString(R.string.name_dialog_error_message)

            if(!TextUtils.isEmpty(name)) {
                title = getString(R.string.email_dialog_error_title)
                message = getString(R.string.email_dialog_error_message)
            }
            DialogHelper.createSimpleDialog(activity, title, message).show()
            return
        }

        // Updating the existing model keeps its avatar and telco fields; a new model starts with
        // no avatar and empty telco values.
        val model = onboardingModel
        if(model != null){
            model.name = name
            model.email = email
        }
        else{
            onboardingModel = NCLOnboardingModel(name, email, null,"", "")
        }

        // onboardingModel is non-null at this point; the elvis only yields a non-null local.
        val currentModel = onboardingModel ?: return

        progressDialog = DialogHelper.updatingProgress(getAttachedContext())
        progressDialog?.show()
        val preferences = CredentialsPreferences.getInstance()
        var source = ""
        // The source becomes "facebook" only when a social email was received and the submitted
        // email matches it exactly, so editing the prefilled email sends an empty source.
        if(!socialEmail.isNullOrBlank() && currentModel.email == socialEmail) {
            source = "facebook"
            UserPreferences.getInstance().setFacebookLinked()
        }
        // The name fills two parameters, and country code, phone and user type come from the
        // stored credentials. The avatar flag is true exactly when avatarUri is set, and the
        // result comes back through eventListener.
        getApplicationController().controllers.accountController.updateProfileV3(currentModel.name, "", currentModel.name, "", currentModel.email, preferences.getCountryCode(), preferences.getPhoneNumber(), currentModel.telcoName, currentModel.telcoDate, preferences.getUserType(), currentModel.avatarUri, currentModel.avatarUri != null, source)
    }

    private var nameTextWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            val text = charSequence.toString()
            showProgress(!TextUtils.isEmpty(text))
        }
    }

    private class EditorActionListener(private val fragment: OnboardingNameFragment): TextView.OnEditorActionListener {
        override fun onEditorAction(textView: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
            // Only the done action submits and reports the event as consumed; other actions return
            // false so default handling proceeds.
            if (i == EditorInfo.IME_ACTION_DONE) {
                fragment.submitName()
                return true
            }
            return false
        }
    }

    /**
     * Each callback dismisses and drops the progress dialog before branching. Errors are shown
     * only when the context is an Activity that is not finished and the status is non-null, so a
     * null status is dropped silently.
     */
    private val eventListener = object: ScreenView.ScreenViewAdapter() {
        override fun showData(status: InternalOperationResult?, message: String?, firstFlag: Boolean, secondFlag: Boolean, thirdFlag: Boolean) {
            progressDialog?.dismiss()
            dismissProgressDialog()
            if (status != null && status.isSuccess) {
                // After a successful update, the event is tracked and a new progress dialog covers
                // the accountController.onHide call.
                trackProfileUpdated()
                retryProfileUpdate()
            } else if (getAttachedContext() is Activity) {
                if (!ActivityUtils.isActivityFinishedOrNull(getAttachedContext() as Activity) && status != null)
                    showError(status.status, status.exception)
            }
        }

        override fun showData(status: InternalOperationResult?, preference: ProfilePreference?) {
            progressDialog?.dismiss()
            dismissProgressDialog()
            if(status != null && status.isSuccess){
                onProfileDetailsLoaded(preference)
            }
            else if (getAttachedContext() is Activity) {
                if (!ActivityUtils.isActivityFinishedOrNull(getAttachedContext() as Activity) && status != null)
                    showError(status.status, status.exception)
            }

        }

        override fun showPrompt(status: InternalOperationResult?) {
            progressDialog?.dismiss()
            dismissProgressDialog()
            if (status != null && status.isSuccess) {
                // A zero delay still defers navigation until after this callback has returned.
                handler.postDelayed({
                    navigateToDashboard()
                }, 0)
            } else if (getAttachedContext() is Activity) {
                if (!ActivityUtils.isActivityFinishedOrNull(getAttachedContext() as Activity) && status != null)
                    showError(status.status, status.exception)
            }
        }
    }

    private fun navigateToDashboard(){
        if(dashboardListener != null){
            dashboardListener?.clearFragments()
        }
    }

    private fun trackProfileUpdated(){
        getApplicationController().controllers.analytics.trackEvent("updateProfileDetailsOnboarding", "Onboarding", "Profile Details Updated", "", 0)
    }

    /**
     * The dialog created here stays up until one of the eventListener callbacks dismisses it.
     */
    private fun retryProfileUpdate(){
        progressDialog = DialogHelper.updatingProgress(getAttachedContext())
        progressDialog?.show()
        getApplicationController().controllers.accountController.onHide()
    }

    private fun onProfileDetailsLoaded(preference: ProfilePreference?){
        progressDialog = DialogHelper.updatingProgress(getAttachedContext())
        progressDialog?.show()
        if (preference != null) {
            // Each preference id is collected and passed to trackIds; a null preference sends no
            // request.
            val ids = ArrayList<Int>()
            preference.preferences.forEach {
                ids.add(it.id)
            }
            getApplicationController().controllers.accountController.trackIds(ids)
        }
    }

    /**
     * Only clears the reference; callers dismiss the dialog first.
     */
    private fun dismissProgressDialog(){
        progressDialog = null
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with removal in onStop, so this listener is attached only between
        // the two.
        getApplicationController().internalSender.sessionService.addAccountListener(eventListener)
    }

    override fun onStop() {
        super.onStop()
        getApplicationController().internalSender.sessionService.removeAccountListener(eventListener)
    }

    override fun getScreenName(): String {
        return TAG
    }

    override fun getAnalyticsName(): String {
        return "Non Circles - Onboarding Name"
    }

    companion object {
        /**
         * Also returned as the screen name.
         */
        val TAG: String = OnboardingNameFragment::class.java.simpleName
    }

    private class FacebookClickListener(private val fragment: OnboardingNameFragment): View.OnClickListener {
        override fun onClick(view: View?) {
            fragment.onFacebookLinkClick()
        }
    }

    private var viewCache2: HashMap<*, *>? = null
    /**
     * The base onDestroyView also calls this override, so it runs twice per view destruction;
     * clearing a null or empty map has no effect.
     */
    override fun clearViewCache() {
        viewCache2?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
