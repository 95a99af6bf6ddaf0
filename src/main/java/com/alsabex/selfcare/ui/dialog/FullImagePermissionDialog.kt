/*
 * Builds and shows a permission prompt whose title, image, message and button labels come from
 * properties set before showDialog is called. showDialog inflates the layout, applies each
 * non-blank value over the layout's own content, wires both buttons, and shows the dialog only if
 * the title and message are both non-blank. The enable button runs enableAction and then
 * dismisses. The later button cancels, which fires the cancel listener and so runs cancelAction; a
 * back-press cancel does the same.
 */
package com.alsabex.selfcare.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.ui.widget.CustomTextView

class FullImagePermissionDialog : FullImageDialog() {

    /**
     * The title and message must both be non-blank, or showDialog builds the dialog without
     * showing it.
     */
    var title: String? = null
    var image: Drawable? = null
    var message: String? = null
    var enableButtonText: String? = null
    var laterButtonText: String? = null
    /**
     * Replaced on every showDialog call; the button handlers act on whichever dialog is current
     * when clicked.
     */
    private var dialog: Dialog? = null

    fun showDialog(context: Context, enableAction: Runnable, cancelAction: Runnable?) {
        dialog = Dialog(context, android.R.style.Theme_Holo_Light_Dialog)
        // requestFeature has to be called before any content is set on the window, so it runs
        // first.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.full_image_permission_dialog_layout, null)

        val enableButton = view.findViewById<CustomTextView>(R.id.enable_permission_button)
        val laterButton = view.findViewById<CustomTextView>(R.id.later_permission_button)

        if (!title.isNullOrBlank()) {
            val titleView = view.findViewById<CustomTextView>(R.id.permission_header)
            titleView.text = title
        }

        // A null image leaves the layout's default image in place.
        image?.let {
            view.findViewById<ImageView>(R.id.permission_image_view).setImageDrawable(image)
        }

        if (!message.isNullOrBlank()) {
            val messageView = view.findViewById<CustomTextView>(R.id.permission_text_view)
            messageView.text = message
        }

        if (!enableButtonText.isNullOrBlank()) {
            enableButton.text = enableButtonText
        }

        if (!laterButtonText.isNullOrBlank()) {
            laterButton.text = laterButtonText
        }

        enableButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                AmApplication.getInstance().applicationController.controllers.analytics.trackEvent("locationPermissionDialogViewed", "Location", "Location Enable Now", "", 0)
                enableAction.run()
                // dismiss, unlike cancel, does not fire the cancel listener, so cancelAction does
                // not run after the enable button.
                dialog?.dismiss()
            }
        })

        laterButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                AmApplication.getInstance().applicationController.controllers.analytics.trackEvent("locationPermissionDialogViewed", "Location", "Location Enable Later", "", 0)
                dialog?.cancel()
            }
        })
        sizeDialog(context, dialog, view)
        // Registered before show; it fires for the later button and for a back-press cancel.
        dialog?.setOnCancelListener { _ -> cancelAction?.run() }
        if (!title.isNullOrBlank() && !message.isNullOrBlank()) {
            dialog?.show()
        }
    }

    enum class PermissionType {
        LOCATION
    }

    // Runs the callback if set, otherwise opens the system location settings
    class LocationSettingsRunnable(private val context: Context) : Runnable {
        private val requestCode = 501
        private val callback: Runnable? = null

        override fun run() {
            if (callback != null) {
                callback.run()
            } else if (context is Activity) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // With requestCode 501 this check always picks startActivityForResult, so the
                // Activity receives the result under code 501; a context that is not an Activity
                // opens nothing.
                if (requestCode > 0) {
                    context.startActivityForResult(intent, requestCode)
                } else {
                    context.startActivity(intent)
                }
            }
        }
    }
}
