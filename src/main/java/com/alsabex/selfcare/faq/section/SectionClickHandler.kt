/*
 * Opens ArticleActivity for a tapped FAQ section, passing the section id and a label taken from
 * the stored user type.
 */
package com.alsabex.selfcare.faq.section

import android.content.Intent
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.faq.article.ArticleActivity
import com.alsabex.selfcare.faq.models.Section
import java.util.Locale

internal class SectionClickHandler constructor(private val activity: SectionActivity) : Function1<Section, Unit> {
    override fun invoke(section: Section) {
        val intent = Intent(activity, ArticleActivity::class.java)
        var result = ""

        // When isNonCircles is set, the label extra stays empty. Otherwise it is the user type in
        // lower case, using the device's default locale.
        if (!CredentialsPreferences.getInstance().isNonCircles) {
            result = CredentialsPreferences.getInstance().userType.lowercase(Locale.getDefault())
        }

        intent.putExtra("labelName", result)
        intent.putExtra("sectionId", section.id)
        activity.startActivity(intent)
    }
}
