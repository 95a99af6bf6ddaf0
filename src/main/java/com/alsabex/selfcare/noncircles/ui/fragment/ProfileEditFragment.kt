/*
 * Shows and edits the user's profile: display name, email with its verification state, phone
 * number and avatar, a link to Facebook, and a list of settings rows that open other screens
 * through the host navigator. onCreateView reads a serialized UserProfileModel from the arguments
 * and binds the fields at once. onViewCreated registers an account listener and asks the account
 * controller for the profile, and the listener's callbacks rebind the fields as data comes back.
 * Name saves and picked or social images all go through submitProfile, which keeps one progress
 * dialog open that the listener callbacks dismiss. The listener is removed in onDestroyView, so
 * its callbacks reach this fragment only while the view exists.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import com.alsabex.api.model.account.EmailVerification
import com.alsabex.api.model.account.UserProfileModel
import com.alsabex.discover.R
import com.alsabex.selfcare.config.BuildFlags
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.model.ProfileDataModel
import com.alsabex.selfcare.noncircles.ui.NCLFragmentNavigator
import com.alsabex.selfcare.ui.SimpleTextWatcher
import com.alsabex.selfcare.ui.dashboard2.ProfileLayoutHolder
import com.alsabex.selfcare.ui.fragment.ImageCaptureFragment
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.GeneralUtils
import com.alsabex.selfcare.util.PicassoHolder
import com.alsabex.selfcare.util.ProfileUtils
import com.squareup.picasso.Callback

class ProfileEditFragment : ImageCaptureFragment() {

    companion object {
        @JvmField
        val TAG: String = ProfileEditFragment::class.java.simpleName

        /**
         * Key for the profile model in the arguments; onCreateView reads it with getSerializable
         * and a safe cast, so a missing or wrongly typed value leaves profileModel null.
         */
        private val PROFILE_MODEL_KEY = "ncl_profile_model_key"

        fun getProfileModelKey(): String {
            return PROFILE_MODEL_KEY
        }

        /**
         * The bundle becomes the arguments as given; fields are prefilled only if it holds a
         * UserProfileModel under getProfileModelKey().
         */
        fun newInstance(bundle: Bundle?): ProfileEditFragment {
            val createFragment = ProfileEditFragment()
            createFragment.arguments = bundle
            return createFragment
        }
    }

    /**
     * Hides Fragment's own context getter; it is set in onAttach only when a non-null context
     * arrives, and onCreateView and the binders read it, so they must not run before attachment.
     */
    private lateinit var context: Context
    private lateinit var viewHolder: ProfileEditHolder
    private lateinit var itemHolder: ItemHolder
    private lateinit var nameHolder: ProfileLayoutHolder
    private lateinit var emailHolder: ProfileLayoutHolder
    private lateinit var numberHolder: ProfileLayoutHolder
    private var menuItem: MenuItem? = null
    private var listener: NCLFragmentNavigator? = null

    /**
     * True from a pick until the next submitProfile, telling updateProfileV3 whether avatarUri is
     * a new image.
     */
    private var hasAvatar: Boolean = false
    private var avatarUri: Uri? = null
    private var avatarPath: String? = null
    private var progressDialog: ProgressDialog? = null
    private var profileModel: UserProfileModel? = null

    /**
     * Last known name and email; showProgress overwrites them from profileModel when one is
     * present, and nameWatcher compares edits against name.
     */
    private var name: String? = ""
    private var email: String? = ""

    override fun getScreenName(): String {
        return TAG
    }

    override fun getTitle(): String {
        return getString(R.string.ncl_screen_profile)
    }

    override fun getAnalyticsName(): String {
        return "Non Circles - User Profile"
    }

    override fun getMenuResId(): Int {
        return R.menu.action_save_menu_dark
    }

    /**
     * The listener is set only when the host is an NCLFragmentNavigator (NCLDashBoardActivity,
     * DashBoardActivity); with any other host the navigation calls do nothing.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            this.context = context
            if (context is NCLFragmentNavigator) {
                listener = context
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.ncl_fragment_profile_edit, viewGroup, false)
        viewHolder = ProfileEditHolder(view)
        nameHolder = ProfileLayoutHolder(viewHolder.nameContainer)
        emailHolder = ProfileLayoutHolder(viewHolder.emailContainer)
        numberHolder = ProfileLayoutHolder(viewHolder.phoneContainer)

        val arguments = arguments
        if (arguments != null) {
            profileModel = arguments.getSerializable(getProfileModelKey()) as? UserProfileModel
        }

        viewHolder.view.findViewById<LinearLayout>(R.id.ncl_fragment_profile_edit_facebook_link).setOnClickListener(FacebookLinkClickListener(this))
        viewHolder.view.findViewById<CustomTextView>(R.id.ncl_fragment_profile_edit_avatar_change).setOnClickListener(AvatarClickListener(this))

        val settings = ArrayList<ProfileSetting>()
        settings.add(ProfileSetting(R.drawable.ic_profile_about, context.getString(R.string.menu_about)) { openNameEditor() })
        settings.add(ProfileSetting(R.drawable.ic_profile_logout, context.getString(R.string.setting_logout)) { openEmailEditor() })
        // The third row exists only when BuildFlags.verboseLogging is set, so the list has two or
        // three rows.
        if (BuildFlags.verboseLogging) {
            settings.add(ProfileSetting(R.drawable.ic_settings, context.getString(R.string.ncl_debug_settings_contact)) { openNumberEditor() })
        }
        val settingsList = viewHolder.view.findViewById<RecyclerView>(R.id.ncl_fragment_profile_settings_list)
        settingsList.adapter = SettingsAdapter(settings)
        settingsList.layoutManager = LinearLayoutManager(context)

        // First bind uses the arguments' model and passes true so the avatar is loaded now;
        // rebinds from the listener pass false and keep the shown image.
        showProgress(true)

        // createContentView wraps the inflated layout, and that wrapper, not viewHolder.view, is
        // returned; itemHolder keeps it for the delayed re-enable of the save item.
        val baseView = createContentView(inflater, viewHolder.view, viewGroup, false, null)
        itemHolder = ItemHolder(baseView)
        return itemHolder.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered with the fragment's handler and paired with the removal in onDestroyView.
        applicationController.internalSender.sessionService.addAccountListener(internalEventListener, handler)
        // The fetched profile comes back through the listener's showData(result, model), which
        // rebinds the fields.
        requestProfileRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        applicationController.internalSender.sessionService.removeAccountListener(internalEventListener)
    }

    /**
     * Rebinds every field rather than only showing progress: name and email come from profileModel
     * when set, otherwise the stored values are kept; the phone comes from CredentialsPreferences.
     */
    private fun showProgress(refreshPhoto: Boolean) {
        if (profileModel != null) {
            name = profileModel!!.getFullName()
            // A missing email object or value becomes "", so this path never leaves email null.
            email = profileModel!!.getEmail()?.value ?: ""
        }

        val credentialsPrefs = CredentialsPreferences(appContext)
        ProfileUtils.bindProfileItemDefaults(context,
                nameHolder,
                R.string.ncl_profile_name_label,
                name, false, true, { nameEditText ->
            nameEditText.isEnabled = true
            nameEditText.requestFocus()
            nameEditText.setSelection(nameEditText.text.length)
        }, false, {})
        nameHolder.editText!!.addTextChangedListener(nameWatcher)
        // IME Done saves the name just as the menu check item does; other actions return false and
        // are left to the keyboard.
        nameHolder.editText!!.setOnEditorActionListener { text, actionId, event ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveName()
                true
            } else {
                false
            }
        }

        // Verified only when the status equals verification_done; a null model or email counts as
        // unverified, and the binder gets both isVerified and its negation.
        val isVerified = profileModel?.getEmail()?.status == EmailVerification.verification_done
        ProfileUtils.bindProfileItem(context,
                emailHolder,
                R.string.ncl_profile_email_label,
                email,
                true,
                isVerified, !isVerified, true,
                { emailEditText ->
                    val email = emailEditText.text.toString()
                    val bundle = Bundle()
                    bundle.putString(EmailVerificationFragment.emailVerificationKey, email)
                    // Opens the verification screen with the text currently typed in the email
                    // field, not the stored email.
                    listener?.createFragmentWithArgs(10006, false, bundle)
                }, false) {
            // Shows the progress dialog and asks the account controller for an email verification.
            requestProfileUpdate()
        }

        ProfileUtils.bindProfileItemDefaults(context,
                numberHolder,
                R.string.ncl_profile_phone_label,
                credentialsPrefs.getFormattedPhoneNumber(), true, false, {

        }, false, {})

        if (refreshPhoto) {
            GeneralUtils.loadAvatar(viewHolder.avatarView)
        }

        // The Facebook link row is hidden once the account is linked; onSocialImage marks it
        // linked and then rebinds, which hides the row.
        val linked = UserPreferences.getInstance().isFacebookLinked()
        viewHolder.view.findViewById<LinearLayout>(R.id.ncl_fragment_profile_edit_facebook_link).visibility = if (linked) View.GONE else View.VISIBLE
        viewHolder.view.findViewById<CustomTextView>(R.id.ncl_fragment_profile_edit_avatar_change).visibility = View.VISIBLE
    }

    /**
     * menuItem is null until onCreateOptionsMenu runs, so calls made before that change nothing.
     */
    private fun setSaveVisible(visible: Boolean) {
        menuItem?.isVisible = visible
    }

    /**
     * Each callback returns early when the activity is gone or finishing, and otherwise dismisses
     * and clears the progress dialog before acting.
     */
    private val internalEventListener = object : ScreenView.ScreenViewAdapter() {
        override fun showData(result: InternalOperationResult?, model: ProfileDataModel?) {
            val activity = activity
            if (activity == null || activity.isFinishing) {
                return
            }

            progressDialog?.let { it.dismiss() }
            progressDialog = null

            // A null model clears profileModel; showProgress then keeps the previous name and
            // email, since it only overwrites them when a model is present.
            profileModel = model?.userProfileModel
            showProgress(false)
        }

        // Only a successful result acts: the save item is hidden and both account and profile are
        // fetched again. A failed or null result only closes the dialog, and the response text and
        // flags are not read.
        override fun showData(result: InternalOperationResult?, response: String?, firstFlag: Boolean, secondFlag: Boolean, thirdFlag: Boolean) {
            val activity = activity
            if (activity == null || activity.isFinishing) {
                return
            }

            progressDialog?.let { it.dismiss() }
            progressDialog = null

            if (result != null) {
                if (result.isSuccess()) {
                    setSaveVisible(false)
                    requestAccountUpdate()
                    requestProfileRefresh()
                }
            }
        }

        override fun showRetry(result: InternalOperationResult?) {
            val activity = activity
            if (activity == null || activity.isFinishing) {
                return
            }

            progressDialog?.let { it.dismiss() }
            progressDialog = null

            // A successful result here opens the email verification dialog; any other result goes
            // to showError.
            if (result != null) {
                if (result.isSuccess()) {
                    showEmailVerificationDialog()
                } else {
                    showError(result.status, result.exception)
                }
            }
        }
    }

    /**
     * Name and email replace the stored ones even when null. A non-null uri goes through
     * onImagePicked first, which already submits, so with a picture two updates are sent: the
     * untagged one carries the avatar, and the "facebook" one that follows has hasAvatar false.
     */
    override fun onSocialImage(uri: Uri?, name: String?, email: String?) {
        if (ActivityUtils.isActivityFinishedOrNull(activity)) {
            return
        }
        this.name = name
        this.email = email
        uri?.let {
            onImagePicked(it, it.path)
        }
        submitProfile(this.name, this.email, true)
        val userPreferences = UserPreferences.getInstance()
        userPreferences.setFacebookLinked()
        // Reloads the avatar through GeneralUtils only when a picture came with the social data.
        showProgress(uri != null)
    }

    override fun onImagePicked(uri: Uri?, path: String?) {
        if (ActivityUtils.isActivityFinishedOrNull(activity)) {
            return
        }

        // The superclass handles the pick first; a non-null uri then clears removeRequested, so
        // AvatarClickListener offers removal again. A null uri still sets hasAvatar and submits,
        // with avatarUri null and the default drawable shown.
        super.onImagePicked(uri, path)

        if (uri != null) {
            removeRequested = false
        }

        avatarPath = path
        avatarUri = uri
        hasAvatar = true
        loadAvatar(uri)
        submitProfile(name, email)
    }

    /**
     * Null shows the default drawable; otherwise Picasso loads the uri with the selfie placeholder
     * and a circle transform.
     */
    private fun loadAvatar(uri: Uri?) {
        if (uri == null) {
            viewHolder.avatarView.setImageResource(R.drawable.ic_profile_avatar_default1)
        } else {
            val builder = PicassoHolder.getPicasso().load(uri)
                    .placeholder(R.drawable.ic_profile_avatar_selfie)
            builder.transform(PicassoHolder.circleTransformation)
                    .into(viewHolder.avatarView, AvatarLoadCallback())
        }
    }

    /**
     * Dismisses any open progress dialog before showing a new one, so repeated submits never stack
     * dialogs. A null email is sent as an empty string, and the last argument is "facebook" only
     * when called from onSocialImage. A picked photo goes with the first submit after the pick only.
     */
    private fun submitProfile(name: String?, email: String? = null, facebook: Boolean = false) {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
        progressDialog = DialogHelper.updatingProgress(activity)
        progressDialog?.show()
        val emailValue = email
                ?: ""
        applicationController.controllers.accountController.updateProfileV3(name, "", "", "", emailValue, "", "",
                "", "", "", avatarUri, hasAvatar, if (facebook) "facebook" else "")
        hasAvatar = false
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // check_text is the save action; it starts hidden and nameWatcher shows it once the name
        // really changes.
        menuItem = menu?.findItem(R.id.check_text)
        setSaveVisible(false)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == R.id.check_text) {
            saveName()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private val nameWatcher = object : SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Visible only when the text is non-empty and its trimmed form differs from the
            // trimmed stored name: with name "abc", typing "abc " keeps it hidden and "abcd" shows
            // it.
            setSaveVisible(!TextUtils.isEmpty(s.toString()) && s.toString().trim() != name?.trim())
        }
    }

    /**
     * An empty field only shows an error dialog; text of only spaces passes this check. Otherwise
     * the field is disabled until the name row's edit action enables it again, and the typed text
     * becomes name before it is submitted.
     */
    private fun saveName() {
        if (TextUtils.isEmpty(nameHolder.editText!!.text.toString())) {
            val title = getString(R.string.name_dialog_error_title)
            val message = getString(R.string.name_dialog_error_message)
            DialogHelper.createSimpleDialog(activity, title, message).show()
            return
        }

        nameHolder.editText!!.isEnabled = false
        name = nameHolder.editText!!.text.toString()
        submitProfile(name)
        disableSaveTemporarily()
    }

    /**
     * Disables the save item for 600 ms so repeated taps cannot send several submits; the
     * re-enable is posted on the root view.
     */
    private fun disableSaveTemporarily() {
        if (menuItem != null) {
            menuItem?.isEnabled = false
            itemHolder.view.postDelayed({ menuItem?.isEnabled = true }, 600)
        }
    }

    /**
     * Each opener calls the navigator, and does nothing when the host is not an
     * NCLFragmentNavigator.
     */
    private fun openNameEditor() {
        listener?.createFragment(3002, false)
    }

    private fun openEmailEditor() {
        listener?.createFragment(3001, false)
    }

    private fun openNumberEditor() {
        listener?.createFragment(9100, false)
    }

    /**
     * Same dismiss-then-show order as submitProfile, so only one progress dialog is ever open.
     */
    private fun requestProfileUpdate() {
        progressDialog?.let {
            it.dismiss()
            progressDialog = null
        }
        progressDialog = DialogHelper.updatingProgress(activity)
        progressDialog?.show()
        applicationController.controllers.accountController.requestEmailVerification()
    }

    private fun requestAccountUpdate() {
        applicationController.controllers.accountController.fetchAccount()
    }

    private fun requestProfileRefresh() {
        applicationController.controllers.accountController.fetchProfile()
    }

    /**
     * The dialog's confirm action is BackPressRunnable, which leaves the screen shortly after.
     */
    private fun showEmailVerificationDialog() {
        val resendString = getString(R.string.ncl_email_verification_confirmation)
        val confirmString = getString(R.string.ok)
        DialogHelper.createConfirmDialog(context, "", resendString, BackPressRunnable(this), null, confirmString, "").show()
    }

    /**
     * Both load outcomes are ignored.
     */
    private class AvatarLoadCallback : Callback {
        override fun onError() {
        }

        override fun onSuccess() {
        }
    }

    private class FacebookLinkClickListener(private val fragment: ProfileEditFragment) : View.OnClickListener {

        override fun onClick(v: View) {
            fragment.loadFacebookImage()
        }

    }

    private class AvatarClickListener(private val fragment: ProfileEditFragment) : View.OnClickListener {

        override fun onClick(v: View) {
            val path = UserPreferences.getInstance().getAvatarLocalPath()
            // Removal is offered only when a local avatar path is stored and no removal is already
            // pending.
            fragment.showImageOptions(!path.isNullOrEmpty() && !fragment.removeRequested)
        }

    }

    private class BackPressRunnable(private val fragment: ProfileEditFragment) : Runnable {

        override fun run() {
            // Runs on the fragment's handler after 300 ms and checks the activity again then,
            // since it may finish during the delay.
            fragment.handler.postDelayed({
                if (!ActivityUtils.isActivityFinishedOrNull(fragment.activity)) {
                    fragment.activity?.onBackPressed()
                }
            }, 300)
        }

    }

    /**
     * Looks up the avatar and the three field containers once; onCreateView wraps each container
     * in a ProfileLayoutHolder.
     */
    class ProfileEditHolder(val view: View) {
        val avatarView: ImageView = view.findViewById(R.id.ncl_fragment_profile_edit_avatar)
        val nameContainer: View = view.findViewById(R.id.ncl_fragment_profile_edit_display_name_container)
        val emailContainer: View = view.findViewById(R.id.ncl_fragment_profile_edit_email_container)
        val phoneContainer: View = view.findViewById(R.id.ncl_fragment_profile_edit_phone_number_container)
    }

    class SettingsAdapter(private val settings: List<ProfileSetting>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The holder is cast as nullable, so a null holder binds nothing; each bind sets a fresh
         * click listener for that row's setting.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val settingHolder = holder as SettingViewHolder?
            val setting = settings[position]

            if (settingHolder != null) {
                settingHolder.icon.setBackgroundResource(setting.settingIconId)
                settingHolder.title.setText(setting.settingName)
                settingHolder.container.setOnClickListener(SettingClickListener(setting))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.ncl_fragment_profile_setting_item, parent, false)
            return SettingViewHolder(view)
        }

        override fun getItemCount(): Int {
            return settings.size
        }

        /**
         * Runs the row's callback, which for these rows opens another screen through the
         * navigator.
         */
        class SettingClickListener(private val setting: ProfileSetting) : View.OnClickListener {

            override fun onClick(v: View) {
                setting.callback.invoke()
            }

        }
    }

    /**
     * Looks up the row's container, icon and title once at creation, so binds do no further view
     * lookups.
     */
    class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout
        val icon: ImageView
        val title: CustomTextView

        init {
            container = itemView.findViewById(R.id.ncl_fragment_profile_setting_item_container)
            icon = itemView.findViewById(R.id.ncl_fragment_profile_setting_item_icon)
            title = itemView.findViewById(R.id.ncl_fragment_profile_setting_item_title)
        }
    }

    /**
     * One settings row: icon drawable, label text and the action run on click.
     */
    data class ProfileSetting(val settingIconId: Int, val settingName: String, val callback: () -> Unit)

    /**
     * Holds only the wrapped root view returned by onCreateView.
     */
    class ItemHolder(val view: View) {

    }

}
