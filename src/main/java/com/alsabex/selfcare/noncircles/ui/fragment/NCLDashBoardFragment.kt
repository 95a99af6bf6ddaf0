/*
 * Shows the non-subscriber home feed in a list with pull to refresh, and an error state with a
 * retry. onStart registers feedListener with the session service and then asks the account
 * controller to load, and onStop unregisters it. Each successful result builds a new
 * DashBoardCardBuilder bound to the list and to the host listener. A failed result, or one without
 * a model, shows the error state, and its retry loads again.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.noncircles.ui.container.DashBoardCardBuilder
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.dashboard2.BaseDashboardFragment
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter
import com.alsabex.selfcare.ui.dashboard2.DashboardViews

/**
 * Home of the non-subscriber mode (screen 10004): the home feed as group, event and card headers
 * built by DashBoardCardBuilder. A tapped card hands its deep link to the host activity.
 */
class NCLDashBoardFragment : BaseDashboardFragment() {

    /**
     * Null when the activity is not a StringResultListener (the safe cast in onAttach).
     */
    private var host: StringResultListener? = null
    /**
     * Null until the first successful result. After that it holds the builder of the last feed
     * shown, so the next result can remove its headers.
     */
    private var cardBuilder: DashBoardCardBuilder? = null

    private val retryListener = object : DashboardViews.RetryListener {
        // The error state's retry button runs the same load as pull to refresh and onStart.
        override fun onRetry() {
            loadFeed()
        }
    }

    private val feedListener = object : ScreenView.ScreenViewAdapter() {
        override fun showData(result: InternalOperationResult?, model: DataScreenDashBoardModel?) {
            // Stops the pull-to-refresh spinner on success and failure alike.
            views.refreshLayout.isRefreshing = false
            if (result?.isSuccess == true && model != null) {
                // From here on, dataLoaded tells showProgress and showError that content has
                // already been shown once.
                dataLoaded = true
                views.hideAllStates()
                // A new builder replaces the old one's headers with the cards of this feed.
                cardBuilder?.removeAllHeaders()
                // Needs the fragment to be attached and its activity to be a StringResultListener,
                // because both `!!` throw otherwise.
                cardBuilder = DashBoardCardBuilder(context!!, model, host!!)
                cardBuilder?.setListView(views.listView)
                views.listView.adapter = object : DashboardListAdapter(context) {}
            } else {
                // A successful result with a null model also lands here.
                views.showError(retryListener, dataLoaded, result)
            }
        }
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // With `as?`, an activity that doesn't implement StringResultListener leaves host null
        // rather than throwing.
        host = context as? StringResultListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_base_layout, container, false)
        views = DashboardViews(root)
        views.toolbar.visibility = View.GONE
        views.toolbarShadow.visibility = View.GONE
        // A pull reruns loadFeed, which turns the progress on again and asks for a new load.
        views.refreshLayout.setOnRefreshListener { loadFeed() }
        return root
    }

    override fun onStart() {
        super.onStart()
        // Registered before loadFeed, so the answer to this load finds the listener in place;
        // results go through handler.
        applicationController.internalSender.sessionService.addAccountListener(feedListener, handler)
        loadFeed()
    }

    override fun onStop() {
        super.onStop()
        // Removed in onStop, so results that arrive while the fragment is stopped don't touch its
        // views.
        applicationController.internalSender.sessionService.removeAccountListener(feedListener)
    }

    private fun loadFeed() {
        views.showProgress(dataLoaded)
        applicationController.controllers.accountController.onLoad()
    }

    companion object {
        @JvmField
        val TAG: String = NCLDashBoardFragment::class.java.simpleName

        /**
         * Only stores args; this fragment itself reads none of them.
         */
        fun newInstance(args: Bundle?): NCLDashBoardFragment {
            val fragment = NCLDashBoardFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
