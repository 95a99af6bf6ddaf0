/*
 * Runs the onboarding welcome screen, where the user enters a nickname and can pick an avatar
 * image through the inherited image capture flow. onCreateView inflates the layout, picks the
 * header and message texts by plan state, and then calls showNickName to fill in cached values.
 * Tapping the avatar area opens the image options, and a picked image comes back through
 * onImagePicked, which sets avatarUpdated and draws the image with Picasso. The flags nameEdited,
 * avatarUpdated and the inherited removeRequested decide whether showNickName overwrites the name
 * field and the avatar.
 */
package com.alsabex.selfcare.ui.onboarding

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.ui.fragment.ImageCaptureFragment
import com.alsabex.selfcare.ui.widget.CustomEditText
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.GeneralUtils
import com.alsabex.selfcare.util.PicassoHolder
import com.squareup.picasso.Callback

class OnboardingWelcomeFragment : ImageCaptureFragment() {
    /**
     * Assigned only in onCreateView; reading it earlier, including from onSaveInstanceState before
     * a view exists, throws UninitializedPropertyAccessException.
     */
    internal lateinit var itemHolder: ViewHolder

    internal var listener: OnboardingNavigator? = null
    internal var avatarUri: Uri? = null
    internal var nameEdited = false
    /**
     * Once true, showNickName no longer touches the avatar, so a picked image is not replaced by
     * the stored one.
     */
    internal var avatarUpdated = false
    private var context: Context? = null
    private var avatarName: String? = null

    private val nickNameKey = "nick_name"

    internal var nickName = ""
    internal var lastNickName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getScreenName(): String {
            return TAG
        }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null) {
            this.context = context
            // The listener stays null unless the host activity implements OnboardingNavigator.
            if (context is OnboardingNavigator) {
                listener = context
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.fragment_onboarding_welcome, container, false)
        itemHolder = ViewHolder(v)

        // keeping keyboard hidden, panning the window when it opens
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // setting texts
        val userPreferences = UserPreferences.getInstance()

        if (userPreferences.isPlanUpgraded) {
            itemHolder.header.text = getString(R.string.upgrade_circles_zero_welcome_onboarding_header)
            itemHolder.message.text = getString(R.string.upgrade_circles_zero_welcome_onboarding_message)
        } else {
            itemHolder.header.text = getString(R.string.onboarding_welcome_header)
            itemHolder.message.text = getString(R.string.onboarding_welcome_message)
        }

        // avatar capture
        itemHolder.avatarLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val userPreferences = UserPreferences.getInstance()
                val path = userPreferences.avatarLocalPath
                // The stored avatar counts only if its local path is non-empty and no removal is
                // pending, so an empty path leads to the options for a missing avatar.
                val avatarExists = !path.isNullOrEmpty() && !removeRequested
                showImageOptions(avatarExists)
            }
        })

        if (savedInstanceState != null) {
            // Restores the trimmed nickname written in onSaveInstanceState, so "  Sam " comes back
            // as "Sam".
            nickName = savedInstanceState.getString(nickNameKey)
        }

        showNickName(nickName)
        return itemHolder.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(nickNameKey, itemHolder.nameInput.text.toString().trim())
    }

    fun showNickName(nickName: String) {
        // Returns silently when the activity or fragment is not active, leaving the views
        // unchanged.
        if (!ActivityUtils.isActivityAndFragmentActive(activity, this)) return

        // Sets cached values
        if (!nameEdited) {
            itemHolder.nameInput.setText(nickName)
        }

        if (!avatarUpdated) {
            val userPreferences = UserPreferences.getInstance()
            val avatarPath = userPreferences.avatarExternalId
            // Shows the stored avatar unless a removal is pending or it no longer matches
            if (!removeRequested) {
                // With lastNickName empty, or equal to the stored external id, the stored avatar
                // is used. If the id is empty, the prompt text stays visible. If the id is null,
                // nothing is drawn, but the method still returns before reaching loadAvatar.
                if (lastNickName.isEmpty() || avatarPath == lastNickName) {
                    if (avatarPath != null) {
                        GeneralUtils.loadAvatar(itemHolder.avatarImage)
                        itemHolder.avatarText.visibility = if (avatarPath.isEmpty()) View.VISIBLE else View.GONE
                    }
                    return
                }
            }
            // Reached when a removal is pending or the ids differ; with no picked URI this shows
            // the default drawable.
            loadAvatar(avatarUri)
        }
    }

    override fun onImagePicked(uri: Uri?, fileName: String?) {
        // Checked before the superclass call, so a result that arrives after the activity finished
        // is dropped entirely.
        if (ActivityUtils.isActivityFinishedOrNull(activity)) return
        super.onImagePicked(uri, fileName)
        if (uri != null) {
            // A null URI leaves any pending removal in place, while a real pick cancels it.
            removeRequested = false
        }
        avatarName = fileName
        avatarUri = uri
        avatarUpdated = true
        loadAvatar(uri)
    }

    override fun onImageError(e: Exception?) {
        super.onImageError(e)
    }

    /**
     * A null URI shows the default selfie drawable with the prompt text. Otherwise Picasso loads a
     * circle-cropped image and hides the text only on success, so a failed load keeps the text's
     * previous visibility.
     */
    private fun loadAvatar(uri: Uri?) {
        if (uri == null) {
            itemHolder.avatarImage.setImageResource(R.drawable.ic_profile_avatar_selfie)
            itemHolder.avatarText.visibility = View.VISIBLE
        } else {
            PicassoHolder.getPicasso()
                    .load(uri)
                    .placeholder(R.drawable.ic_profile_avatar_selfie)
                    .transform(PicassoHolder.circleTransformation)
                    .into(itemHolder.avatarImage, object : Callback {
                        override fun onSuccess() {
                            itemHolder.avatarText.visibility = View.GONE
                        }

                        override fun onError() {
                        }
                    })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTitle(): String {
            return ""
        }

    /**
     * The ids must exist in the inflated layout; a null lookup fails the non-null property
     * assignment at construction.
     */
    class ViewHolder(view: View) {
        val root: View = view
        val header: TextView = view.findViewById<CustomTextView>(R.id.onboarding_welcome_header)
        val message: TextView = view.findViewById<CustomTextView>(R.id.onboarding_welcome_message)
        val avatarLayout: View = view.findViewById<RelativeLayout>(R.id.onboarding_avatar_layout)
        val avatarText: TextView = view.findViewById<CustomTextView>(R.id.onboarding_avatar_text)
        val avatarImage: ImageView = view.findViewById<ImageView>(R.id.onboarding_avatar)
        val nameInput: EditText = view.findViewById<CustomEditText>(R.id.onboarding_welcome_name)
    }

    companion object {
        private val TAG = OnboardingWelcomeFragment::class.java.simpleName
    }
}
