/*
 * Checks email addresses and fills a profile row's views from its holder. bindProfileItemDefaults
 * forwards to bindProfileItem as verified with no error shown. bindProfileItem sets the label, the
 * verification icon, the edit button state, the field text and enabled state, and the error
 * button. Every view in the holder is optional and is skipped when null.
 */
package com.alsabex.selfcare.util

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.EditText
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.dashboard2.ProfileLayoutHolder

object ProfileUtils {

    @JvmStatic
    fun isValidEmail(email:String?):Boolean {
        // TextUtils.isEmpty is true for null as well as empty, so neither reaches the pattern
        // matcher.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    @JvmStatic
    fun bindProfileItemDefaults(context: Context?, profileItemHolder: ProfileLayoutHolder,
                                labelRes:Int, text: String?, showIcon: Boolean, showEdit: Boolean,
                                editCallBack: (EditText) -> Unit, editable: Boolean = false, errorCallBack: () -> Unit = {}) {
        bindProfileItem(context, profileItemHolder, labelRes, text, showIcon, true,
                false, showEdit, editCallBack, editable, errorCallBack)
    }

    @JvmStatic
    fun bindProfileItem(context: Context?, profileItemHolder: ProfileLayoutHolder,
                        labelRes: Int, text: String?, showIcon: Boolean, verified: Boolean, showError: Boolean,
                        showEdit: Boolean, editCallBack: (EditText) -> Unit, editable: Boolean, errorCallBack: () -> Unit) {
        // A null context leaves the label text null.
        profileItemHolder.label?.text = context?.getString(labelRes)
        profileItemHolder.labelIcon?.visibility = if (showIcon) View.VISIBLE else View.GONE
        profileItemHolder.labelIcon?.setBackgroundResource(
                if (verified) R.drawable.ic_verified else R.drawable.ic_unverified)
        // The order matters. An editable field hides the edit button even when showEdit is set,
        // because the field is already enabled below. When the field is neither editable nor has
        // an edit button, its background is also cleared.
        when {
            editable -> profileItemHolder.editButton?.visibility = View.GONE
            showEdit -> profileItemHolder.editButton?.visibility = View.VISIBLE
            else -> {
                profileItemHolder.editButton?.visibility = View.GONE
                profileItemHolder.editText?.setBackgroundResource(0)
            }
        }
        profileItemHolder.editButton?.setOnClickListener {
            // The callback receives the field itself and is not called when the field is null.
            profileItemHolder.editText?.let(editCallBack)
        }
        profileItemHolder.editText?.setText(text)
        profileItemHolder.editText?.isEnabled = editable
        profileItemHolder.errorButton?.visibility = if (showError) View.VISIBLE else View.GONE
        // The verify text is parsed as HTML, using legacy mode on Android N and later and the
        // deprecated one-argument call before that.
        profileItemHolder.errorButtonText?.text = context?.getString(R.string.ncl_profile_email_verify)?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)!!
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(it)!!
            }
        }
        profileItemHolder.errorButtonText?.setOnClickListener {
            errorCallBack()
        }
    }
}
