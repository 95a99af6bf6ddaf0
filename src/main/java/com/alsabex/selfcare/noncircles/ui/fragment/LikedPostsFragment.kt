/*
 * Shows the user's liked posts in a list built from the shared discover layout. onCreateView
 * relabels the header and hides the filter controls. onStart registers eventListener with the
 * session service and then calls showLikeProgress, which shows a spinner and calls
 * trackArticleAction with the like type. onStop removes the listener again. When refreshView
 * receives a successful result, showPosts runs 200 ms later on the fragment's handler and either
 * fills the list through a DiscoverFeedView or shows the no-results view. Failures go to showError
 * through handleInternalError.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alsabex.api.model.account.DataScreenPageModel
import com.alsabex.api.model.newsfeed.ArticleActionType
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalLayerException
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.noncircles.ui.container.DiscoverFeedView
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.dashboard2.BaseDashboardFragment
import com.alsabex.selfcare.util.ActivityUtils

class LikedPostsFragment : BaseDashboardFragment() {

    private lateinit var viewHolder: ViewHolder
    /**
     * Set in onAttach and used by refreshView's activity check and by showPosts as the feed view's
     * context.
     */
    private var context: Context? = null
    private var container: DiscoverFeedView? = null
    private var dashboardActivity:StringResultListener?=null
    /**
     * This color resource id is passed as both colour arguments of every DiscoverFeedView built
     * here.
     */
    private var backgroundColor = R.color.white

    /**
     * Gives the anonymous eventListener access to the views.
     */
    protected fun getViewHolder(): ViewHolder {
        return viewHolder
    }

    override fun getFragmentTag(): String {
        return TAG
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ncl_fragment_discover, container, false)
        viewHolder = ViewHolder(view)
        viewHolder.closeButton.setOnClickListener(BackClickListener())
        viewHolder.headerText.text = getString(R.string.ncl_likedposts_header_text)
        // The options container, filter button and no-results subtitle belong to the shared layout
        // and have no role on this screen.
        viewHolder.optionsContainer.visibility=View.GONE
        viewHolder.selectFilterButton.visibility = View.GONE
        viewHolder.noResultsSubtitle.visibility = View.GONE
        return viewHolder.root
    }

    override fun onStart() {
        super.onStart()
        // The listener is added before the request in showLikeProgress is made, so the response
        // reaches a registered listener on the same handler.
        applicationController.internalSender.sessionService.addAccountListener(this.eventListener, this.handler)
        showLikeProgress()
    }

    override fun onStop() {
        super.onStop()
        // A response that arrives after onStop is not delivered. The next onStart issues a fresh
        // request.
        applicationController.internalSender.sessionService.removeAccountListener(this.eventListener)

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.context=context
        if(context is NCLDashBoardActivity)
            dashboardActivity=context
        if(context is DashBoardActivity)
            dashboardActivity=context
    }

    private val eventListener = object : ScreenView.ScreenViewAdapter() {

        override fun refreshView(result: InternalOperationResult?, model: DataScreenPageModel?) {
            // The spinner is hidden on both success and failure.
            getViewHolder().progressLayout.visibility = View.GONE
            if(result!=null && result.isSuccess){
                handler.postDelayed({
                    // Do something after 200ms
                    showPosts(model)
                },200)

            }else{
                // An error is shown only while the stored context is an activity that is still
                // running. A null result hides the spinner and changes nothing else.
                if(context is Activity && !ActivityUtils.isActivityFinishedOrNull(context as Activity?)){
                    if (result != null) {
                        handleInternalError(this@LikedPostsFragment, result.status, result.exception)
                    }
                }
                return

            }

        }

    }

    fun showLikeProgress(){
        viewHolder.progressLayout.visibility=View.VISIBLE
        val uxLayer=applicationController.controllers.accountController
        uxLayer.trackArticleAction(ArticleActionType.like)
    }

    override fun getTitle(): String? {
        return "Liked Posts"
    }

    /**
     * A null page changes nothing. Otherwise a new DiscoverFeedView is built on each call, and the
     * list and the no-results view are shown exclusively of each other.
     */
    protected fun showPosts(result: DataScreenPageModel?) {
        if(result!=null){
            if(result.mDataScreenModelList!=null && result.mDataScreenModelList.size >0){
                val model= DataScreenDashBoardModel(result,null,null)
                if(container!=null){
                    container=DiscoverFeedView(context,model, viewHolder.recyclerView,dashboardActivity,false,0,backgroundColor,backgroundColor)
                }else{
                    container=DiscoverFeedView(context,model, viewHolder.recyclerView,dashboardActivity,false,0,backgroundColor,backgroundColor)

                }
                viewHolder.recyclerView.visibility=View.VISIBLE
                viewHolder.noResultsLayout.visibility = View.GONE

            }else{
                viewHolder.recyclerView.visibility=View.GONE
                viewHolder.noResultsLayout.visibility = View.VISIBLE
            }

        }
    }

    /**
     * The fields are non-null, so every id looked up here must exist in the inflated layout.
     */
    protected class ViewHolder
    constructor(view: View) {

        val root: View

        val closeButton: View
        val progressLayout:View
        val recyclerView: RecyclerView
        val noResultsLayout: View
        val selectFilterButton: TextView
        val headerText: TextView
        val optionsContainer: LinearLayout
        val noResultsSubtitle: TextView

        init {
            this.root = view
            this.closeButton = view.findViewById(R.id.ncl_fragment_discover_close_button)
            this.progressLayout = view.findViewById(R.id.ncl_fragment_discover_progress_layout)
            this.recyclerView = view.findViewById(R.id.ncl_fragment_discover_recyclerview)
            this.noResultsLayout = view.findViewById(R.id.ncl_fragment_discover_noresults)
            this.selectFilterButton = view.findViewById(R.id.ncl_fragment_discover_select_filter_button)
            this.headerText = view.findViewById(R.id.ncl_fragment_discover_header_text)
            this.optionsContainer = view.findViewById(R.id.ncl_fragment_discover_options_container)
            this.noResultsSubtitle = view.findViewById(R.id.ncl_fragment_discover_noresults_subtitle)

        }
    }
    /**
     * Closes the screen through the activity's back handling, and does nothing once the activity
     * is finishing or gone.
     */
    private inner class BackClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (ActivityUtils.isActivityFinishedOrNull(activity)) {
                return
            }
            val activity = activity
            if(activity!=null)
                activity.onBackPressed()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {

        @JvmField
        val TAG = LikedPostsFragment::class.java.canonicalName

        fun newInstance(bundle: Bundle?): LikedPostsFragment {
            val fragment = LikedPostsFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Routes the status code and exception into the fragment's showError.
         */
        fun handleInternalError(fragment: LikedPostsFragment, i: Int, internalLayerException: InternalLayerException?) {
            fragment.showError(i,internalLayerException)
        }
    }
}
