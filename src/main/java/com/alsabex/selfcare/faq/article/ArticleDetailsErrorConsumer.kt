/*
 * Handles a failed article-details request by printing the stack trace and fading the progress bar
 * out over 400 ms. Nothing else on screen changes here.
 */
package com.alsabex.selfcare.faq.article

import android.widget.ProgressBar
import com.alsabex.discover.R
import io.reactivex.functions.Consumer

class ArticleDetailsErrorConsumer(private val activity: ArticleDetailsActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        val loadingBar = activity.findViewById<ProgressBar>(R.id.activity_article_details_loading_progressbar)
        loadingBar.animate().alpha(0f).setDuration(400).start()
    }
}
