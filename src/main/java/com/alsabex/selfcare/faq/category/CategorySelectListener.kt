/*
 * Opens the section screen for a tapped category and passes along the category id and a label
 * taken from the stored credentials.
 */
package com.alsabex.selfcare.faq.category

import android.content.Intent
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.faq.models.Category
import com.alsabex.selfcare.faq.section.SectionActivity

class CategorySelectListener(private val activity: CategoryActivity) : (Category) -> Unit {
    override fun invoke(it: Category) {
        val intent = Intent(activity, SectionActivity::class.java)

        // The section label is the lower-cased user type, left empty for non-Circles users
        var user = ""
        if (!CredentialsPreferences.getInstance().isNonCircles) {
            val userType = CredentialsPreferences.getInstance().userType
            user = userType.toLowerCase()
        }

        // The label extra is sent even when empty, so it is present on every launch from here.
        intent.putExtra("labelName", user)
        intent.putExtra("categoryId", it.id)
        activity.startActivity(intent)
    }
}
