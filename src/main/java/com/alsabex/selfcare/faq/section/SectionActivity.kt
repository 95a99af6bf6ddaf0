package com.alsabex.selfcare.faq.section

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
 * FAQ screen listing the sections of the category given by the "categoryId" extra. A tap opens the
 * section's articles; after a failed load a tap on the error layout loads again.
 */
class SectionActivity : BaseActivity() {

    private val adapter = SectionAdapter(SectionClickHandler(this))
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        val list = findViewById<RecyclerView>(R.id.activity_help_recyclerview)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<View>(R.id.network_error_layout).setOnClickListener(RetryClickListener(this))
        requestData()
    }

    fun requestData() {
        request?.dispose()
        request = ApiProvider.zendeskApi.getSectionsByCategory(intent.getLongExtra("categoryId", -1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    adapter.list = response.sections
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
