package com.alsabex.selfcare.faq.article

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.alsabex.discover.R
import com.alsabex.selfcare.faq.ApiProvider
import com.alsabex.selfcare.ui.activity.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * FAQ screen listing the articles of the section given by the "sectionId" extra, filtered by the
 * "labelName" extra when it is not blank. A tap opens the article; after a failed load a tap on
 * the error layout loads again.
 */
class ArticleActivity : BaseActivity() {

    private val adapter = ArticleAdapter(ArticleSelectListener(this))
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        val list = findViewById<RecyclerView>(R.id.activity_help_recyclerview)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<View>(R.id.network_error_layout).setOnClickListener(ArticleRetryListener(this))
        requestData()
    }

    fun requestData() {
        val queryMap = mutableMapOf<String, String>()
        val labelName = intent.getStringExtra("labelName")
        if (!labelName.isNullOrBlank()) {
            queryMap["label_names"] = labelName
        }
        request?.dispose()
        request = ApiProvider.zendeskApi.getArticlesBySection(intent.getLongExtra("sectionId", -1), queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    adapter.list = response.articles
                    findViewById<ProgressBar>(R.id.activity_help_loading_progressbar).animate().alpha(0f).setDuration(400).start()
                }, { error ->
                    error.printStackTrace()
                    findViewById<ProgressBar>(R.id.activity_help_loading_progressbar).animate().alpha(0f).setDuration(400).start()
                    findViewById<View>(R.id.network_error_layout).visibility = View.VISIBLE
                })
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }
}
