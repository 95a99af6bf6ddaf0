/*
 * Keeps references to a profile row's label, label icon, edit button, edit field and error button
 * with its text. These are found once from the given view, so callers need not repeat the lookups.
 */
package com.alsabex.selfcare.ui.dashboard2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.widget.CustomEditText
import com.alsabex.selfcare.ui.widget.CustomTextView

class ProfileLayoutHolder(view: View) {

    private val rootView: View
    val label: CustomTextView?
    val labelIcon: ImageView?

    val editButton: ImageView?
    val editText: CustomEditText?

    val errorButton: LinearLayout?
    val errorButtonText: CustomTextView?

    init {
        rootView = view
        // Lookups are not asserted, so any id absent from the layout leaves that property null,
        // and callers must check each one before use.
        label = rootView.findViewById(R.id.profile_layout_label)
        labelIcon = rootView.findViewById(R.id.profile_layout_label_icon)
        editButton = rootView.findViewById(R.id.profile_layout_edit_button)
        editText = rootView.findViewById(R.id.profile_layout_edit_text)
        errorButton = rootView.findViewById(R.id.profile_layout_error_button)
        errorButtonText = rootView.findViewById(R.id.profile_layout_error_button_text)
    }


}
