/*
 * Puts a fetched article's HTML body into the details web view, then fades the progress bar out
 * over 400 ms, matching the fade on the error path.
 */
package com.alsabex.selfcare.faq.article

import android.widget.ProgressBar
import android.webkit.WebView
import com.alsabex.discover.R
import com.alsabex.selfcare.faq.models.GetArticleResponse
import io.reactivex.functions.Consumer

class ArticleDetailsResponseConsumer(private val activity: ArticleDetailsActivity) : Consumer<GetArticleResponse> {
    override fun accept(t: GetArticleResponse) {
        val webView = activity.findViewById<WebView>(R.id.activity_article_details_webview)
        // The body is loaded as an inline UTF-8 HTML string with no base URL, not fetched from a
        // URL.
        webView.loadDataWithBaseURL(null, t.article.body, "text/html", "UTF-8", null)

        val loadingBar = activity.findViewById<ProgressBar>(R.id.activity_article_details_loading_progressbar)
        loadingBar.animate().alpha(0f).setDuration(400).start()
    }
}
