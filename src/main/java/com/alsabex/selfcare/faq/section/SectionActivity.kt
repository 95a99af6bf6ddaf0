package com.alsabex.selfcare.faq.section

import android.view.View
import com.alsabex.selfcare.faq.ApiProvider
import com.alsabex.selfcare.faq.HelpListActivity

/**
 * FAQ screen listing the sections of the category given by the "categoryId" extra. A tap opens the
 * section's articles; after a failed load a tap on the error layout loads again.
 */
class SectionActivity : HelpListActivity() {

    override val adapter = SectionAdapter(SectionClickHandler(this))

    override fun retryListener(): View.OnClickListener = RetryClickListener(this)

    override fun requestData() {
        load(ApiProvider.zendeskApi.getSectionsByCategory(intent.getLongExtra("categoryId", -1))) { response ->
            adapter.list = response.sections
        }
    }
}
