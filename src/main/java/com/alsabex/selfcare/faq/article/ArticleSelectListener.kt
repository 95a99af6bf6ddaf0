package com.alsabex.selfcare.faq.article

import android.content.Intent
import com.alsabex.selfcare.faq.models.Article

class ArticleSelectListener(private val activity: ArticleActivity) : (Article) -> Unit {
    /**
     * Opens the article's body from the help centre, as AppDialogs does for an article link.
     */
    override fun invoke(it: Article) {
        activity.startActivity(Intent(activity, ArticleDetailsActivity::class.java).putExtra("articleId", it.id))
    }
}
