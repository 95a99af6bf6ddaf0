package com.alsabex.selfcare.faq.category

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.alsabex.discover.R
import com.alsabex.selfcare.faq.FAQProvider
import com.alsabex.selfcare.ui.activity.BaseActivity
import io.reactivex.disposables.Disposable

/**
 * First FAQ screen: the help-centre categories that hold articles for this user. A tap opens the
 * category's sections; after a failed load a tap on the error layout loads again.
 */
class CategoryActivity : BaseActivity() {

    private val adapter = CategoryAdapter(CategorySelectListener(this))
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        val list = findViewById<RecyclerView>(R.id.activity_help_recyclerview)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<View>(R.id.network_error_layout).setOnClickListener(CategoryRetryListener(this))
        requestData()
    }

    fun requestData() {
        request?.dispose()
        request = FAQProvider.fetchData({ categories ->
            adapter.list = categories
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
