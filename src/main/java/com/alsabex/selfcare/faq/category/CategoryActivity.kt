package com.alsabex.selfcare.faq.category

import com.alsabex.selfcare.faq.FAQProvider
import com.alsabex.selfcare.faq.HelpListActivity

/**
 * First FAQ screen: the help-centre categories that hold articles for this user. A tap opens the
 * category's sections; after a failed load a tap on the error layout loads again.
 */
class CategoryActivity : HelpListActivity() {

    override val adapter = CategoryAdapter(CategorySelectListener(this))

    override fun retryListener() = CategoryRetryListener(this)

    override fun requestData() {
        request?.dispose()
        request = FAQProvider.fetchData({ categories ->
            adapter.list = categories
            loaded()
        }, ::failed)
    }
}
