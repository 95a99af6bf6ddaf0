/*
 * Shows a full-screen overlay that lists a page of discover feed items passed in through the
 * fragment arguments. onCreateView reads a DataScreenPageModel stored under overlayKey and appends
 * one blank fullscreen event to its first group, at most once per arguments bundle. It then hands
 * the page to a DiscoverFeedView bound to the overlay's RecyclerView. onAttach must run before
 * this to capture the host as a StringResultListener, which the feed view receives and which the
 * "discover more" callback uses to navigate. The close button and the feed both report through the
 * companion's trackEvent, which logs under the "Discover" category.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alsabex.api.model.account.DataScreenEventModel
import com.alsabex.api.model.account.DataScreenGroupModel
import com.alsabex.api.model.account.DataScreenPageModel
import com.alsabex.api.model.account.DataScreenStyle
import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.noncircles.ui.NCLFragmentNavigator
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.noncircles.ui.container.DiscoverFeedView
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.ui.fragment.MenuFragment
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.AmApplication

class DiscoverOverlayFragment : BaseFragment() {

    private lateinit var viewHolder: OverlayViewHolder
    private var container: DiscoverFeedView? = null
    private var dashboardActivity: StringResultListener?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ncl_fragment_discover_overlay, container, false)
        viewHolder = OverlayViewHolder(view)
        viewHolder.closeButton!!.setOnClickListener(OverlayCloseListener())
        val bundle= arguments
        if(bundle!=null){
            // The page model must be stored under overlayKey, which getOverlayKey() exposes to
            // whoever builds the arguments bundle.
            val artistLists=bundle.getSerializable(overlayKey) as DataScreenPageModel
            if(artistLists!=null){
                if(artistLists.mDataScreenModelList!=null && artistLists.mDataScreenModelList.size >0){
                    // Nested scrolling is turned off on the list so that it does not take part in
                    // nested scrolling with its parent.
                    ViewCompat.setNestedScrollingEnabled(viewHolder.recyclerView!!, false)
                    val style = DataScreenStyle.fullscreen
                    // The flag lives in the same arguments bundle, which stays with the fragment,
                    // so a recreated view does not append a second blank item. The first element
                    // of the list must be a DataScreenGroupModel, or the cast below throws a
                    // ClassCastException.
                    if(!bundle.getBoolean(articleAddedKey)){
                        // The blank event carries only the fullscreen style and becomes the last
                        // item of the first group.
                        val article = DataScreenEventModel("", style,"","", null)
                        (artistLists.mDataScreenModelList[0] as DataScreenGroupModel).mDataScreenModelList.add(article)
                        bundle.putBoolean(articleAddedKey, true)
                    }
                    val model= DataScreenDashBoardModel(artistLists,null,null)
                    // The feed view is built only once per created view, but the visibility
                    // and tracking below run on every view creation.
                    if(this.container==null){
                        // The trailing callback sends the user to the categories screen through whichever
                        // navigation interface the host activity implements, and logs the tap only
                        // when a host is found.
                        this.container=DiscoverFeedView(activity,model, viewHolder.recyclerView,dashboardActivity,false,0,0,0) { val activity = getDashboardActivity(this@DiscoverOverlayFragment)
                            if (activity != null) {
                                if (activity is MenuFragment.MenuCallbacks) {
                                    // A host that implements both interfaces is handled as
                                    // MenuFragment.MenuCallbacks, because that check comes first.
                                    activity.navigateTo(10013, true)
                                } else if (activity is NCLFragmentNavigator) {
                                    activity.createFragment(10005, true)
                                }
                                trackEvent("discoverOverlayDiscoverMoreTapped","Discover Overlay Discover More Tapped")
                            }
                        }
                    }
                    trackEvent("discoverOverlayViewed","Discover Overlay Viewed")
                    viewHolder.recyclerView!!.visibility=View.VISIBLE
                }else{
                    // A null or empty list hides the list, and no "viewed" event is logged.
                    viewHolder.recyclerView!!.visibility=View.GONE
                }
            }

        }
        return viewHolder.root
    }

    /**
     * Only the two dashboard activity types are kept. Any other host leaves dashboardActivity
     * null, so the feed view gets no listener and the discover-more tap neither navigates nor
     * logs.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if(context is NCLDashBoardActivity)
            dashboardActivity=context
        if(context is DashBoardActivity)
            dashboardActivity=context
    }

    /**
     * Looks up the close button, the title and the list by id once per inflated view. The fields
     * are nullable because findViewById returns null when the id is missing.
     */
    protected class OverlayViewHolder
    constructor(view: View) {

        val root: View
        val recyclerView: RecyclerView?

        val closeButton: LinearLayout?
        private val headerTitle: CustomTextView?

        init {
            this.root = view
            this.closeButton = view.findViewById(R.id.ncl_fragment_discover_overlay_close_button)
            this.headerTitle = view.findViewById(R.id.ncl_fragment_discover_overlay_header_title)
            this.recyclerView = view.findViewById(R.id.ncl_fragment_discover_overlay_holder_recyclerview)

        }
    }
    /**
     * The close event is logged before the activity check, so it is sent even when the activity is
     * already finishing. After that, the overlay is dismissed through the activity's back
     * handling.
     */
    private inner class OverlayCloseListener : View.OnClickListener {
        override fun onClick(view: View) {
            trackEvent("discoverOverlayClosed","Discover Overlay Closed")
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
        // Clearing the feed view lets the next onCreateView build a new one bound to the new
        // RecyclerView, since that method only creates it when container is null.
        container = null
    }
    companion object {
        private var overlayKey ="ncl_overlay_key"
        private val articleAddedKey ="ncl_overlay_article_added"
        val TAG = DiscoverOverlayFragment::class.java.canonicalName

        /**
         * With a null bundle, onCreateView skips all setup and returns the inflated layout
         * unchanged.
         */
        fun newInstance(bundle: Bundle?): DiscoverOverlayFragment {
            val fragment = DiscoverOverlayFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun getOverlayKey():String{
            return overlayKey
        }

        /**
         * Gives the discover-more lambda in onCreateView access to the private host field.
         */
        fun getDashboardActivity(i: DiscoverOverlayFragment): StringResultListener? {
            return i.dashboardActivity
        }

        private fun sendAnalytics(action: String, label: String) {
            val applicationController = AmApplication.getControllerService()
            val analytics=applicationController.controllers.analytics
            // Every event shares the "Discover" category, and the last two arguments are fixed at
            // "" and 0.
            analytics.trackEvent(action,"Discover",label,"",0)
        }

        fun trackEvent(action:String,label:String){
            sendAnalytics(action,label)
        }


    }
    override fun getTitle(): String? {
        return "Discover Overlay"
    }
}
