package com.alsabex.selfcare.faq.article

import com.alsabex.selfcare.core.support.SupportManager
import com.alsabex.selfcare.faq.models.Article

class ArticleSelectListener(private val activity: ArticleActivity) : (Article) -> Unit {
    /**
     * Passing null as the third argument opens the article with no extra options.
     */
    override fun invoke(it: Article) {
        SupportManager.getInstance().openArticle(activity, it.id, null)
    }
}
