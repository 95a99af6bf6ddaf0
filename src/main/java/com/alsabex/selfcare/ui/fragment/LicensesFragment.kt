/*
 * Shows the app's third-party software licenses as one block of text. The license list is fixed
 * when the fragment is constructed. onCreateView then loads each license's full text through the
 * current context and joins the texts into a single text view.
 */
package com.alsabex.selfcare.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.discover.R.id as ViewIds
import com.alsabex.selfcare.licenses.License
import com.alsabex.selfcare.licenses.SoftwareLicense
import com.alsabex.selfcare.ui.widget.CustomTextView

class LicensesFragment : BaseFragment() {
    private val licenses: List<SoftwareLicense>

    init {
        // A single entry, which supplies its own license text through loadFullText.
        this.licenses = listOf(SoftwareLicense(License.APACHE_LICENSE_V2_0, "Picasso", "https://github.com/square/picasso"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_about_softwarelicense, container, false)
        val licensesText = StringBuilder()

        // Each license's text is followed by a blank line. When the fragment has no context,
        // nothing is appended and the view shows empty text.
        for (licence in licenses) {
            context?.let {
                licensesText.append(licence.loadFullText(it))
                licensesText.append("\n\n")
            }
        }

        // The layout's text view must be a CustomTextView, or this cast throws.
        val tvLicense = rootView.findViewById<View>(ViewIds.fragment_about_softwarelicense_text) as CustomTextView
        tvLicense.text = licensesText.toString()

        return rootView
    }

    override fun getTitle(): String {
        // Reads the string through the application context, so the title does not depend on the
        // fragment being attached.
        return AmApplication.getAppContext().getString(R.string.screen_about_software_licenses)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getScreenName(): String {
        return "About - Software License"
    }
}
