/*
 * Shows a modal prompt about account access, built from an optional AccountAccessibilityModel,
 * with a button that starts the card update flow. show() inflates the layout and fills the view
 * holder, either from the model's details or from string resources when no model is given. It then
 * loads the image through Picasso and builds, sizes and shows a Dialog. The button's
 * AddCardClickListener calls back into the owning dialog, which hands cardUpdateCallback to a
 * CardUpdateLauncher. That callback closes the stored Dialog on success or posts a message dialog
 * on failure, so show() must run before any click.
 */
package com.alsabex.selfcare.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.alsabex.api.model.account.AccountAccessibilityDetails
import com.alsabex.api.model.account.AccountAccessibilityModel
import com.alsabex.discover.R
import com.alsabex.discover.R.id as ViewIds
import com.alsabex.selfcare.ui.activity.CreditCardUpdateActivity
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.DisplayFormatter
import com.alsabex.selfcare.util.PicassoHolder

class AccountAccessibilityDialog : FullImageDialog() {
    /**
     * Set in show() and read by launchCardUpdate and the failure callback, so neither works before
     * show() has run.
     */
    private lateinit var context: Context
    private var dialog: Dialog? = null

    private var accessibilityModel: AccountAccessibilityModel? = null
    private var details: AccountAccessibilityDetails? = null

    /**
     * Bound to the main looper, so the delayed failure message dialog is created on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var contentView: View
    private lateinit var itemHolder: AccountAccessibilityViewHolder

    fun show(context: Context, accountAccessibilityModel: AccountAccessibilityModel) {
        this.context = context
        this.accessibilityModel = accountAccessibilityModel

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = inflater.inflate(R.layout.dialog_account_accessibility, null)
        itemHolder = AccountAccessibilityViewHolder(contentView)

        // These defaults stay empty when a model is present but its details are null, and an empty
        // image URL then falls back to the bundled drawable.
        var buttonText = ""
        var strResId: String = ""
        var msgResId: String = ""
        var imgResUrl: String = ""
        // when set, the close button is hidden and the dialog can't be cancelled
        var dlgCancellable: Boolean = true

        // With a model, the texts and image come from its details and isRestricted sets the lock;
        // without one, the resource strings are used and dlgCancellable keeps true, so the dialog
        // is locked.
        if (accessibilityModel != null) {
            accessibilityModel?.let {
                dlgCancellable = it.isRestricted
                details = it.details

                details?.let { it ->
                    buttonText = it.dialogButton
                    strResId = it.dialogTitle
                    msgResId = it.dialogSubtitle
                    imgResUrl = it.dialogImageUrl
                    val deeplink: String = it.dialogDeeplink
                }
            }
        } else {
            buttonText = DisplayFormatter.getStringResource(R.string.account_accessibility_addcard)
            strResId = DisplayFormatter.getStringResource(R.string.account_accessibility_header)
            msgResId = DisplayFormatter.getStringResource(R.string.account_accessibility_message)

        }
        itemHolder.dialogButton.text = buttonText
        itemHolder.headerView.text = strResId
        itemHolder.messageView.text = msgResId
        if (dlgCancellable) {
            itemHolder.closeButton.visibility = View.GONE
        } else {
            itemHolder.closeButton.visibility = View.VISIBLE
        }
        // For example, an imgResUrl of "" shows ic_onboarding_creditcard directly, while a
        // non-empty URL shows that drawable as a placeholder until Picasso finishes.
        if (TextUtils.isEmpty(imgResUrl)) {
            itemHolder.imageView.setImageResource(R.drawable.ic_onboarding_creditcard)
        } else {
            PicassoHolder.getPicasso().load(imgResUrl).placeholder(R.drawable.ic_onboarding_creditcard).into(itemHolder.imageView, null)
        }
        itemHolder.dialogButton.setOnClickListener(AddCardClickListener(this))
        dialog = Dialog(context, android.R.style.Theme_Holo_Light_Dialog)
        // A window feature has to be requested before content is added, so this comes ahead of
        // sizeDialog and show().
        dialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(!dlgCancellable)
        itemHolder.closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog?.dismiss()
            }
        })

        sizeDialog(context, dialog, contentView)
        dialog?.show()
    }

    /**
     * Looks up the five views of dialog_account_accessibility once; each cast throws at
     * construction if an id is missing or has another view type.
     */
    class AccountAccessibilityViewHolder {

        private var root: View
        val dialogButton: TextView
        val messageView: TextView
        val headerView: TextView
        val closeButton: ImageView
        val imageView: ImageView

        constructor(parent: View) {
            this.root = parent
            dialogButton = root.findViewById(ViewIds.account_accessibility_button) as TextView
            messageView = root.findViewById(ViewIds.account_accessibility_message) as TextView
            headerView = root.findViewById(ViewIds.account_accessibility_header) as TextView
            closeButton = root.findViewById(ViewIds.close_button) as ImageView
            imageView = root.findViewById(ViewIds.account_accessibility_image) as ImageView
        }
    }

    /**
     * Takes the dialog explicitly so the nested listener can reach its context and callback; the
     * callback is set on the launcher before it is shown.
     */
    private fun launchCardUpdate(dialog: AccountAccessibilityDialog) {
        val launcher = CreditCardUpdateActivity.CardUpdateLauncher();
        launcher.listener = dialog.cardUpdateCallback;
        launcher.show(dialog.context)
    }

    class AddCardClickListener : View.OnClickListener {
        private var owner: AccountAccessibilityDialog? = null
        constructor(owner: AccountAccessibilityDialog) : super () {
            this.owner = owner
        }
        override fun onClick(view: View?) {
            owner!!.launchCardUpdate(owner!!)
        }
    }

    /**
     * onSuccess closes only the Dialog stored by show(). onFailure posts a message dialog 300 ms
     * later using the context from show(), and makes it non-cancellable after it is shown.
     */
    private var cardUpdateCallback: CreditCardUpdateActivity.CardUpdateCallback = object : CreditCardUpdateActivity.CardUpdateCallback {

        override fun onSuccess() {
            dialog?.dismiss()
        }

        override fun onFailure(title: String?, message: String?) {
            handler.postDelayed({
                val dialog = DialogHelper.createMessageDialog(context, title, message)
                dialog.show()
                dialog.setCancelable(false)
            }, 300)
        }
    }
}
