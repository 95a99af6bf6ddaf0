/*
 * Shows a discover feed screen inside a dashboard activity, with filter, settings and close
 * buttons that send the host to other screens by numeric screen code. Launch arguments seed a map
 * from category to a comma-separated id string. In onStart the fragment registers an account
 * listener, and updateFilterState shows progress, picks the filter icon and passes the map to
 * trackMap. The listener's showData hides progress and, after 200 ms, binds the page model into a
 * DiscoverFeedView or shows the no-results view. On a first bind, an onboarding overlay fades in
 * and is dismissed in two taps.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alsabex.api.model.account.DataScreenPageModel
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.ServiceAccess
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.data.prefs.UserGuide
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.noncircles.ui.container.DiscoverFeedView
import android.animation.AnimatorListenerAdapter
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.dashboard2.BaseDashboardFragment
import com.alsabex.selfcare.util.ActivityUtils

/**
 * Discover/Explore
 */
open class DiscoverFragment : BaseDashboardFragment() {

    /**
     * initViews reads these argument keys, and newInstance attaches the given Bundle unchanged,
     * including a null one.
     */
    companion object Factory {

        @JvmField
        val CANONICAL_NAME: String = DiscoverFragment::class.java.canonicalName
        /**
         * Key for a serializable HashMap<String, String> that holds the initial filters.
         */
        var FILTER_KEY = "ncl_discover_filter_key"
        /**
         * The category and filter id under these two keys are merged into the filters only when
         * both are non-empty.
         */
        var CATEGORY_KEY = "feed_filter_category"
        var FILTERID_KEY = "feed_filter_id"

        @JvmStatic
        fun newInstance(args: Bundle?): DiscoverFragment {
            val fragment = DiscoverFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getFragmentTag(): String {
        return CANONICAL_NAME
    }

    override fun getTitle() : String {
        return "Event Discover"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.ncl_fragment_discover, container, false)
        // viewHolder must be assigned before initViews runs, because initViews sets listeners on
        // the holder's views and a lateinit read before that would throw.
        viewHolder = DiscoverViewHolder(rootView)
        initViews()
        return viewHolder.rootView
    }

    /**
     * Example: FILTER_KEY holds {"music":"1,2"}, category is "sport" and filterid is "7", giving
     * {"music":"1,2","sport":"7"}. If the category key already exists, put replaces its value.
     */
    open fun initViews() {

        if (this.arguments != null) {
            // The as? cast yields null when the value is missing or is not a HashMap. The generic
            // types are unchecked.
            filters = this.arguments?.getSerializable(FILTER_KEY) as? HashMap<String, String>
            var category = this.arguments?.getString(CATEGORY_KEY) ?: ""
            var filterid = this.arguments?.getString(FILTERID_KEY) ?: ""
            // A missing key reads as "", which skips the merge.
            if (category.length > 0 && filterid.length > 0) {
                if (filters == null) {
                    filters = HashMap<String, String>()
                }
                filters?.put(category, filterid)
            }
        }

        viewHolder.closeButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Only an NCLDashBoardActivity host reacts, opening screen 10004 with no extras.
                if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                    (dashboardActivity as? NCLDashBoardActivity)?.let {
                        it.openScreen(10004, false, null)
                    }
                }
            }
        })

        // Marks the badge shown, then opens the filter screen. The two as? checks are independent,
        // so each matching host type gets its call.
        viewHolder.filterButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // marking filterbadge as seen
                UserGuide.getInstance().markNontelcoDiscoverFilterBadgeShown()
                var extras = Bundle()
                // A null or empty map is left out of extras, so the filter screen receives no
                // filterKey entry.
                if ((filters?.size ?: 0) > 0) {
                    extras.putSerializable(NCLFilterFragment.filterKey, filters)
                }

                (dashboardActivity as? NCLDashBoardActivity)?.let {
                    it.openScreen(10008, true, extras)
                }
                (dashboardActivity as? DashBoardActivity)?.let {
                    it.navigateTo(10010, true, extras)
                }
            }
        })

        // Same steps as the filter button handler. A change to one should be made to both.
        viewHolder.selectFilterButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // marking filterbadge as seen
                UserGuide.getInstance().markNontelcoDiscoverFilterBadgeShown()
                var extras = Bundle()
                if ((filters?.size ?: 0) > 0) {
                    extras.putSerializable(NCLFilterFragment.filterKey, filters)
                }
                (dashboardActivity as? NCLDashBoardActivity)?.let {
                    it.openScreen(10008, true, extras)
                }
                (dashboardActivity as? DashBoardActivity)?.let {
                    it.navigateTo(10010, true, extras)
                }
            }
        })

        // Both host types get screen code 10011. The DashBoardActivity path passes no extras.
        viewHolder.settingsButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                (dashboardActivity as? NCLDashBoardActivity)?.let {
                    it.openScreen(10011, false, null)
                }
                (dashboardActivity as? DashBoardActivity)?.let {
                    it.navigateTo(10011, false)
                }
            }
        })
    }


    /**
     * Indicate the view is ready to be processed after the rendering is triggered.
     */
    open fun onViewReady() {
    }

    /**
     * The listener is added before updateFilterState runs, so the fragment is registered when
     * trackMap is called. onStop removes it again.
     */
    override fun onStart() {
        super.onStart()

        val applicationController = applicationController
        val sceneController: ServiceAccess = applicationController.internalSender
        sceneController.getSessionService().addAccountListener(internalEventListener, handler)
        updateFilterState()

    }

    override fun onStop() {
        super.onStop()
        val applicationController = applicationController
        val sceneController: ServiceAccess = applicationController.internalSender
        sceneController.getSessionService().removeAccountListener(internalEventListener)

    }

    /**
     * onViewReady is an empty hook here for subclasses.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
    }

    /**
     * A color resource id, not a color value. bindPageModel passes it as both titleColor and
     * subtitleColor.
     */
    protected var backgroundColor: Int = R.color.white

    @JvmField
    protected var context: Context? = null
    /**
     * Set in onAttach only for the two dashboard host types. When it is null, every navigation
     * call above does nothing.
     */
    private var dashboardActivity: StringResultListener? = null
    /**
     * Maps a category to a comma-separated id string. Null means no filters.
     */
    private var filters: java.util.HashMap<String, String>? = null
    /**
     * Replaced with a new view on every successful bind.
     */
    private var feedContainer: DiscoverFeedView? = null

    /**
     * Assigned in onCreateView, so updateFilterState and the listener must not run before it.
     */
    protected lateinit var viewHolder: DiscoverViewHolder


    /**
     * Looks up each view once. The explicit as casts throw ClassCastException if the layout uses a
     * different view type.
     */
    class DiscoverViewHolder(view: View) {

        val rootView = view

        val closeButtonContainer: View = view.findViewById(R.id.ncl_fragment_discover_close_button_container)
        val closeButton = view.findViewById<View>(R.id.ncl_fragment_discover_close_button) as LinearLayout
        val filterButton = view.findViewById<View>(R.id.ncl_fragment_discover_filter_button) as RelativeLayout
        val filterIcon = view.findViewById<View>(R.id.ncl_fragment_discover_filter_icon) as ImageView
        val settingsButton = view.findViewById<View>(R.id.ncl_fragment_discover_settings_button) as RelativeLayout
        val progressLayout = view.findViewById<View>(R.id.ncl_fragment_discover_progress_layout)
        val recyclerView = view.findViewById<RecyclerView>(R.id.ncl_fragment_discover_recyclerview)
        val noResultsLayout = view.findViewById<View>(R.id.ncl_fragment_discover_noresults)
        val selectFilterButton = view.findViewById<TextView>(R.id.ncl_fragment_discover_select_filter_button)
        val headerContainer = view.findViewById<LinearLayout>(R.id.ncl_fragment_discover_header_container)
        val headerText = view.findViewById<TextView>(R.id.ncl_fragment_discover_header_text)
        val optionsContainer = view.findViewById<LinearLayout>(R.id.ncl_fragment_discover_options_container)
        val noResultsImage = view.findViewById<ImageView>(R.id.ncl_fragment_discover_noresults_image)
        val noResultsTitle = view.findViewById<TextView>(R.id.ncl_fragment_discover_noresults_title)
        val noResultsSubtitle = view.findViewById<TextView>(R.id.ncl_fragment_discover_noresults_subtitle)

        // Onboarding
        val onboardingOverlay = view.findViewById<ViewGroup>(R.id.ncl_fragment_discover_onboarding_overlay)
        /**
         * Onboarding shows the filter hint first and the like hint second.
         */
        val onboardingFilter = view.findViewById<RelativeLayout>(R.id.ncl_fragment_discover_onboarding_filter)
        val onboardingLike = view.findViewById<RelativeLayout>(R.id.ncl_fragment_discover_onboarding_like)

    }

    /**
     * filterCount is the total number of comma-separated parts across all values. Example:
     * {"sport":"1,2","music":"5"} gives 2+1=3, so the icon is active. An empty value still splits
     * into one part and counts as 1.
     */
    fun updateFilterState() {
        // Shown here and hidden by the listener's showData.
        viewHolder.progressLayout.visibility = View.VISIBLE
        var filterCount = 0
        filters?.let {
            var entries = it.entries
            for (entry in entries) {
                var value = entry.value
                var splitArray = value.split(",")
                filterCount += splitArray.size

            }
        }

        if (filterCount > 0) {
            viewHolder.filterIcon.setImageResource(R.drawable.ic_filter_active)
        } else if (UserGuide.getInstance().shouldShowNontelcoDiscoverFilterBadge()) {
            viewHolder.filterIcon.setImageResource(R.drawable.ic_filter_newbadge)
        } else {
            viewHolder.filterIcon.setImageResource(R.drawable.ic_filter_default)
        }

        val applicationController = applicationController
        val discoverLayer = applicationController.controllers.accountController
        // Passes the map as is, including null.
        discoverLayer.trackMap(filters)
    }

    /**
     * A null pageModel leaves every view unchanged. A null or empty model list shows the
     * no-results layout.
     */
    protected fun bindPageModel(pageModel: DataScreenPageModel?) {
        if (pageModel != null) {
            if (pageModel.mDataScreenModelList != null && pageModel.mDataScreenModelList.size > 0) {
                val dashboardModel = DataScreenDashBoardModel(pageModel, null, null)

                // Both branches build a new DiscoverFeedView bound to the recycler view, replacing
                // any earlier one.
                if (feedContainer != null) {
                    feedContainer = DiscoverFeedView(context, dashboardModel, viewHolder.recyclerView, dashboardActivity, titleColor = backgroundColor, subtitleColor = backgroundColor)
                } else {
                    feedContainer = DiscoverFeedView(context, dashboardModel, viewHolder.recyclerView, dashboardActivity, titleColor = backgroundColor, subtitleColor = backgroundColor)
                }

                viewHolder.recyclerView.visibility = View.VISIBLE
                viewHolder.noResultsLayout.visibility = View.GONE

                // The overlay fades in on every successful bind until showOnboarding marks the
                // onboarding shown.
                if (UserGuide.getInstance().shouldShowNontelcoOnboardingDiscover()) {
                    // Alpha is animated to 0 before the view becomes visible, then animated to 1
                    // over 1000 ms. showOnboarding is posted once that fade ends.
                    viewHolder.onboardingOverlay.animate().alpha(0f)
                    viewHolder.onboardingOverlay.visibility = View.VISIBLE
                    viewHolder.onboardingOverlay.animate().alpha(1f).setDuration(1000)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator?) {
                                    viewHolder.onboardingOverlay.postDelayed(object : Runnable {
                                        override fun run() {
                                            showOnboarding()
                                        }
                                    }, 0)
                                }
                            })
                }

            } else {
                viewHolder.recyclerView.visibility = View.GONE
                viewHolder.noResultsLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Progress is hidden in every case. On success, binding waits 200 ms on the base handler.
     */
    private val internalEventListener: ScreenView = object : ScreenView.ScreenViewAdapter() {

        override fun showData(operationResult: InternalOperationResult?, dataChanged: HashMap<String, String>?, pageModel: DataScreenPageModel?) {
            viewHolder.progressLayout.visibility = View.GONE
            if (operationResult != null && operationResult.isSuccess) {
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        bindPageModel(pageModel)
                    }
                }, 200)
            } else {
                // An error is shown only for a non-null result while the Activity context is not
                // finished. A null result just hides progress.
                if (context is Activity) {
                    if (!ActivityUtils.isActivityFinishedOrNull(context as Activity) && operationResult != null) {
                        showError(operationResult.status, operationResult.exception)
                    }
                }
            }
        }
    }

    /**
     * Runs before onCreateView, so context and dashboardActivity are set before initViews wires
     * the buttons.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.context = context
        // A host of both types is assigned twice to the same object.
        if (context is NCLDashBoardActivity) {
            dashboardActivity = context as StringResultListener
        }
        if (context is DashBoardActivity) {
            dashboardActivity = context as StringResultListener
        }
    }

    // On boarding
    private fun showOnboarding() {
        // The first overlay tap swaps the filter hint for the like hint. The second tap, seen
        // through the like hint's visibility, marks onboarding shown and hides the overlay.
        viewHolder.onboardingFilter.visibility = View.VISIBLE
        viewHolder.onboardingOverlay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (viewHolder.onboardingLike.visibility == View.VISIBLE) {
                    UserGuide.getInstance().markNontelcoOnboardingDiscoverShown()
                    viewHolder.onboardingOverlay.visibility = View.GONE
                } else {
                    viewHolder.onboardingFilter.visibility = View.GONE
                    viewHolder.onboardingLike.visibility = View.VISIBLE
                }
            }
        })
    }
}
