/*
 * Fetches the article named by the "articleId" extra on an io thread and passes the reply or error
 * to the two consumers on the main thread; onDestroy disposes the request so neither runs
 * afterwards.
 */
package com.alsabex.selfcare.faq.article

import android.os.Bundle
import com.alsabex.discover.R
import com.alsabex.selfcare.faq.ApiProvider
import com.alsabex.selfcare.ui.activity.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * FAQ screen showing the body of the article given by the "articleId" extra in a web view.
 */
class ArticleDetailsActivity : BaseActivity() {

    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_details)
        requestData()
    }

    fun requestData() {
        // Drops an earlier request so only the latest reply reaches the consumers.
        request?.dispose()
        // Without the extra the id sent is -1.
        request = ApiProvider.zendeskApi.getArticleById(intent.getLongExtra("articleId", -1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ArticleDetailsResponseConsumer(this), ArticleDetailsErrorConsumer(this))
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }
}
