package com.alsabex.selfcare.faq.article

import com.alsabex.selfcare.faq.ApiProvider
import com.alsabex.selfcare.faq.HelpListActivity

/**
 * FAQ screen listing the articles of the section given by the "sectionId" extra, filtered by the
 * "labelName" extra when it is not blank. A tap opens the article; after a failed load a tap on
 * the error layout loads again.
 */
class ArticleActivity : HelpListActivity() {

    override val adapter = ArticleAdapter(ArticleSelectListener(this))

    override fun retryListener() = ArticleRetryListener(this)

    override fun requestData() {
        val queryMap = mutableMapOf<String, String>()
        val labelName = intent.getStringExtra("labelName")
        if (!labelName.isNullOrBlank()) {
            queryMap["label_names"] = labelName
        }
        load(ApiProvider.zendeskApi.getArticlesBySection(intent.getLongExtra("sectionId", -1), queryMap)) { response ->
            adapter.list = response.articles
        }
    }
}
