package com.alsabex.selfcare.faq

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.activity.BaseActivity
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Base of the FAQ list screens (categories, sections, articles): the help list layout holding the
 * screen's adapter, a load of its rows on create and, after a failed load, on a tap on the error
 * layout (the screen's retry listener); the loading bar fades out when a load ends.
 */
abstract class HelpListActivity : BaseActivity() {

    protected abstract val adapter: RecyclerView.Adapter<*>
    protected var request: Disposable? = null

    /** The error layout's listener: it shows the loading bar again and calls requestData(). */
    protected abstract fun retryListener(): View.OnClickListener

    /** Loads the screen's rows. */
    abstract fun requestData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        val list = findViewById<RecyclerView>(R.id.activity_help_recyclerview)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<View>(R.id.network_error_layout).setOnClickListener(retryListener())
        requestData()
    }

    /** Fetches the reply on an io thread (in place of the request before) and shows it on the main thread. */
    protected fun <T> load(reply: Maybe<T>, show: (T) -> Unit) {
        request?.dispose()
        request = reply.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ show(it); loaded() }, ::failed)
    }

    /** A load ended: the loading bar fades out. */
    protected fun loaded() {
        findViewById<ProgressBar>(R.id.activity_help_loading_progressbar).animate().alpha(0f).setDuration(400).start()
    }

    /** A load failed: the loading bar fades out and the error layout shows. */
    protected fun failed(error: Throwable) {
        error.printStackTrace()
        loaded()
        findViewById<View>(R.id.network_error_layout).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }
}
