/*
 * Shows a discover screen with two filter sections, one for categories and one for dates. Each
 * section has a selected option, a horizontal selector of the other options and a result list
 * below. On start the fragment registers eventListener with the session service and calls the
 * account controller's onShow. A NewsFeedGroup passed to the listener builds both option lists
 * from the sections whose titles match the filter keys. For each section the selected option is
 * then sent as a one-entry map, and a data-screen result, routed by the key in the returned map,
 * fills that section's list through a DiscoverFeedView.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alsabex.api.model.account.DataScreenPageModel
import com.alsabex.api.model.account.DataScreenStyle
import com.alsabex.api.model.newsfeed.NewsFeedGroup
import com.alsabex.api.model.newsfeed.NewsFeedSection
import com.alsabex.api.model.newsfeed.NewsFeedTag
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.noncircles.ui.container.DiscoverFeedView
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.ui.dashboard2.DashboardViews
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.DiscoverFilterKeys

import java.util.ArrayList
import java.util.HashMap

class DiscoverCategoriesFragment: BaseFragment() {


    /**
     * Set in onAttach and used as the context for both selector layout managers and for every
     * DiscoverFeedView.
     */
    var attachedContext: Context? = null

    /**
     * Latest DiscoverFeedView built for the dates list. It is replaced on each successful dates
     * result, and becomes null when that result has no model or an empty model list.
     */
    private var datesContainer: DiscoverFeedView? = null

    /**
     * Same as datesContainer, for the categories list.
     */
    private var categoriesContainer: DiscoverFeedView? = null

    /**
     * Assigned in onCreateView. The click listeners and both FilterSectionHolders are built from
     * it, so it must be set before any result is handled.
     */
    protected lateinit var mViewHolder: CategoriesViewHolder

    /**
     * Last successful NewsFeedGroup, stored inside the delayed block of the feed callback before
     * the option lists are rebuilt from it.
     */
    var feedResponse: NewsFeedGroup? = null

    /**
     * Holders for the two filter sections. The feed callback fills their texts and selectors, and
     * the data-screen callback fills their lists.
     */
    private lateinit var mCategoriesItemHolder: FilterSectionHolder
    private lateinit var mCategoryDatesItemHolder: FilterSectionHolder

    /**
     * Rebuilt on each feed result. The tap callbacks reach the adapter through these fields, so
     * they update whichever adapter is current.
     */
    private var categoriesAdapter: CategoryOptionAdapter? = null
    private var datesAdapter: CategoryOptionAdapter? = null

    /**
     * Set in onAttach only when the context is one of the two dashboard activities. The liked and
     * see-all buttons act only when it is an NCLDashBoardActivity.
     */
    private var host: StringResultListener? = null
    /**
     * A color resource id, not a resolved color. It is passed as both the title and subtitle color
     * to DiscoverFeedView.
     */
    private var backgroundColor: Int = R.color.white

    /**
     * Selected options are matched by NewsFeedTag.count, not by position. Both start at 1 and keep
     * their value across feed results, so a reload keeps the current choice.
     */
    private var selectedCategoryId: Int = 1
    private var selectedDateId: Int = 1

    /**
     * Options shown in each selector: the loaded options minus the selected one. Each list is
     * replaced by a new one on every feed result and on every tap.
     */
    private var categoryOptions: MutableList<NewsFeedTag> = ArrayList()
    private var dateOptions: MutableList<NewsFeedTag> = ArrayList()

    /**
     * Every option with count above 0 from the matching section. They are kept so a tap can
     * refilter the selector without a new feed request.
     */
    private var allCategoryOptions: ArrayList<NewsFeedTag> = ArrayList()
    private var allDateOptions: ArrayList<NewsFeedTag> = ArrayList()


    companion object {
        // Returned by getFragmentTag and built from the class's canonical name.
        @JvmField
        val TAG: String = DiscoverCategoriesFragment::class.java.canonicalName

        // The given bundle, which may be null, becomes the fragment arguments.
        fun newInstance(bundle: Bundle?): DiscoverCategoriesFragment {
            val fragment = DiscoverCategoriesFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Given to mItemHolder.showError, so the retry action calls loadData and starts the feed
     * request again.
     */
    private val refreshCallback = object : DashboardViews.RetryListener {
        override fun onRetry() {
            loadData()
        }
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    /**
     * Inflates the base layout only to build mItemHolder with its toolbar and shadow hidden. The
     * categories layout is what is returned as the fragment's view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val rView = inflater.inflate(R.layout.fragment_base_layout, container,false)
        rView.apply {
            mItemHolder = DashboardViews(this)
        }.also {
            mItemHolder.toolbar.visibility = View.GONE
            mItemHolder.toolbarShadow.visibility = View.GONE
        }

        // This layout's root becomes mViewHolder.content, the view returned below.
        val viewParent = inflater.inflate(R.layout.ncl_fragment_discover_categories, container,false)

        mViewHolder = CategoriesViewHolder(viewParent)

        mViewHolder.closeButton.setOnClickListener {
            // Both navigation actions are skipped once the activity is finished or null.
            if(!ActivityUtils.isActivityFinishedOrNull(activity)) activity?.onBackPressed()
        }

        mViewHolder.likedButton.setOnClickListener {
            // openScreen is reached only when host is an NCLDashBoardActivity; any other host
            // ignores the tap.
            if(!ActivityUtils.isActivityFinishedOrNull(activity)) (host as? NCLDashBoardActivity)?.openScreen(10012,false, null)
        }

        mViewHolder.seeAllButton.setOnClickListener {
            if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                (host as? NCLDashBoardActivity)?.openScreen(10010,false, null)
            }
        }

        // Both section layouts use the same child ids, so one FilterSectionHolder class serves
        // categories and dates.
        mViewHolder.categoriesHolder.apply {
            mCategoriesItemHolder = FilterSectionHolder(this)
        }

        mViewHolder.datesHolder.apply {
            mCategoryDatesItemHolder = FilterSectionHolder(this)
        }

        return mViewHolder.content
    }

    override fun onStart() {
        super.onStart()
        // The listener is added before loadData calls onShow, and it is removed again in onStop.
        applicationController.internalSender.sessionService.addAccountListener(eventListener, handler)
        loadData()
    }

    override fun onStop() {
        super.onStop()
        applicationController.internalSender.sessionService.removeAccountListener(eventListener)
    }

    /**
     * Either dashboard activity becomes host. Any other context leaves host unchanged, which is
     * null on first attach.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        attachedContext = context
        if (context is NCLDashBoardActivity) host = context as StringResultListener
        if (context is DashBoardActivity) host = context as StringResultListener
    }

    private fun loadData() {
        // showProgress is told whether data was already loaded, and any pull-to-refresh spinner is
        // stopped before the filter request.
        mItemHolder.showProgress(dataLoaded)
        mItemHolder.refreshLayout.isRefreshing = false
        // No result is read here; the screen fills only when one of eventListener's showData
        // methods is called.
        applicationController.controllers.accountController.onShow()
    }

    // Shows the loading view and requests the data screen for the selected filter option
    private fun requestDataScreen(key: String, optionId: Int, loadingView: View, listView: RecyclerView) {
        // The loader replaces the list until the data screen listener delivers a result for this key.
        loadingView.visibility = View.VISIBLE
        listView.visibility = View.GONE
        // The map has one entry from the section key to the option id as text. For example,
        // tapping count 3 in categories sends the categories key with "3". The cloneMap checked in
        // discover_DataScreenByPrefKey picks the section by that key.
        val params = HashMap<String, String>()
        params[key] = optionId.toString()
        applicationController.controllers.accountController.trackMap(params)
    }

    private fun handleRequestError(status: InternalOperationResult?) {
        // Runs only after a first successful load and with a non-null status. An HTTP error is
        // shown when there is an exception, and showError gets that exception's error code, or -1
        // when there is none.
        if (dataLoaded && status != null) {
            if (status.exception != null) showHttpError(mItemHolder.refreshLayout, status.exception.httpCode)
            val errorCode = if (status.exception != null) status.exception.errorCode else -1
            showError(errorCode, status.exception)
        }
    }


    /**
     * Receives two kinds of result: the NewsFeedGroup that defines the options, and the
     * DataScreenPageModel for one section's list. On success it hides all states and does its work
     * 200 ms later on handler. On failure it shows the error state with the retry callback.
     */
    private val eventListener = object : ScreenView.ScreenViewAdapter() {
        override fun showData(status: InternalOperationResult?, response: NewsFeedGroup?) {
            super.showData(status, response)
            mItemHolder.refreshLayout.isRefreshing = false
            if (status?.isSuccess == true) {
                mItemHolder.hideAllStates()
                handler.postDelayed({
                    dataLoaded = true
                    feedResponse = response

                // The delayed block checks the activity again before touching views, since the
                // activity may finish during the delay.
                if(!ActivityUtils.isActivityFinishedOrNull(activity) && feedResponse != null) {

                    val sections = feedResponse?.sections
                    // The lists are rebuilt from scratch on each result. Sections with other
                    // titles are ignored, and a missing section leaves its lists empty.
                    allCategoryOptions.clear()
                    allDateOptions.clear()
                    categoryOptions = ArrayList()
                    dateOptions = ArrayList()
                    if (sections != null) {
                        for (group: NewsFeedSection in sections) {
                            val itemName = group.title
                            // Section titles are matched to the filter keys ignoring case.
                            if (itemName.equals(DiscoverFilterKeys.categoriesKey(), true)) {
                                allCategoryOptions.addAll(group.items.filter { it.count > 0 })
                                // Example: counts 0, 1, 2, 3 with selectedCategoryId 1 give
                                // allCategoryOptions [1, 2, 3] and categoryOptions [2, 3].
                                categoryOptions.addAll(allCategoryOptions.filter { it.count != selectedCategoryId })
                            } else if (itemName.equals(DiscoverFilterKeys.datesKey(), true)) {
                                allDateOptions.addAll(group.items.filter { it.count > 0 })
                                dateOptions.addAll(allDateOptions.filter { it.count != selectedDateId })
                            }
                        }
                    }

                    mCategoriesItemHolder.prefixText.text = context?.getString(R.string.ncl_discover_categories_text_prefix)
                    mCategoriesItemHolder.suffixText.text = ""
                    // This is non-empty only if some option other than the selected one exists.
                    // With only the selected option, or none, the label is hidden and no adapter
                    // or list request is made.
                    if(categoryOptions.size > 0) {
                        // first needs a loaded option whose count equals selectedCategoryId; with
                        // none, it throws NoSuchElementException.
                        mCategoriesItemHolder.selectedText.text = allCategoryOptions.first { it.count == selectedCategoryId }.label
                        mCategoriesItemHolder.selectedText.visibility = View.VISIBLE

                        val loadingView = mCategoriesItemHolder.loadingView
                        val listView = mCategoriesItemHolder.listView
                        // Requests the list for the current selection on every feed result, so the
                        // list matches the kept choice after a reload.
                        requestDataScreen(DiscoverFilterKeys.categoriesKey(), selectedCategoryId, loadingView, listView)

                        // A tap moves the label to the tapped option and refilters from
                        // allCategoryOptions, so the previously selected option reappears in the
                        // selector. It then requests the tapped option's list into the loader and
                        // list captured above.
                        categoriesAdapter =
                            CategoryOptionAdapter(items = categoryOptions, onItemCallback = { option ->
                                mCategoriesItemHolder.selectedText.text = option.label
                                selectedCategoryId = option.count
                                categoryOptions.clear()
                                categoryOptions = allCategoryOptions.filter { it.count != selectedCategoryId }.toMutableList()
                                categoriesAdapter?.updateItems(categoryOptions)
                                requestDataScreen(DiscoverFilterKeys.categoriesKey(), option.count, loadingView, listView)
                            } )
                        mCategoriesItemHolder.selectorList.adapter = categoriesAdapter
                        // A new horizontal layout manager is set on every feed result, together
                        // with the new adapter.
                        mCategoriesItemHolder.selectorList.layoutManager = LinearLayoutManager(attachedContext,LinearLayoutManager.HORIZONTAL,false)
                    }else{
                        mCategoriesItemHolder.selectedText.visibility = View.GONE
                    }

                    mCategoryDatesItemHolder.prefixText.text = context?.getString(R.string.ncl_discover_dates_text_prefix)
                    mCategoryDatesItemHolder.suffixText.text = context?.getString(R.string.ncl_discover_dates_text_suffix)
                    // Same steps as for categories, using the dates key, selectedDateId and the
                    // dates prefix and suffix texts.
                    if(dateOptions.size > 0) {
                        mCategoryDatesItemHolder.selectedText.text = allDateOptions.first { it.count == selectedDateId }.label
                        mCategoryDatesItemHolder.selectedText.visibility = View.VISIBLE

                        val loadingView = mCategoryDatesItemHolder.loadingView
                        val listView = mCategoryDatesItemHolder.listView
                        requestDataScreen(DiscoverFilterKeys.datesKey(), selectedDateId, loadingView, listView)

                        datesAdapter =
                            CategoryOptionAdapter(items = dateOptions, onItemCallback = { option ->
                                mCategoryDatesItemHolder.selectedText.text = option.label
                                selectedDateId = option.count
                                dateOptions.clear()
                                dateOptions = allDateOptions.filter { it.count != selectedDateId }.toMutableList()
                                datesAdapter?.updateItems(dateOptions)
                                requestDataScreen(DiscoverFilterKeys.datesKey(), option.count, loadingView, listView)
                            } )
                        mCategoryDatesItemHolder.selectorList.adapter = datesAdapter
                        mCategoryDatesItemHolder.selectorList.layoutManager = LinearLayoutManager(attachedContext,LinearLayoutManager.HORIZONTAL,false)
                    }else{
                        mCategoryDatesItemHolder.selectedText.visibility = View.GONE
                    }
                }

                },200)
                return
            }
            // Failure path: the error state with retry is shown first, then the extra error
            // display if data has already loaded.
            mItemHolder.showError(refreshCallback, dataLoaded, status)
            handleRequestError(status)
        }

        // Result of a requestDataScreen call. The section it belongs to is chosen from cloneMap
        // after the same 200 ms delay.
        override fun showData(status: InternalOperationResult?, cloneMap: HashMap<String, String>?, model: DataScreenPageModel?) {
            mItemHolder.refreshLayout.isRefreshing = false
            if(status?.isSuccess == true) {
                mItemHolder.hideAllStates()
                handler.postDelayed({
                    discover_DataScreenByPrefKey(cloneMap,model)
                },200)
                return
            }
            mItemHolder.showError(refreshCallback, dataLoaded, status)
            handleRequestError(status)
        }
    }

    /**
     * Routes a data-screen result by the key in cloneMap. A null map, or a map with neither key,
     * changes nothing.
     */
    private fun discover_DataScreenByPrefKey(cloneMap: HashMap<String, String>?, model: DataScreenPageModel?) {

        if(cloneMap != null) {

            if (cloneMap.containsKey(DiscoverFilterKeys.categoriesKey())) {
                categoriesContainer =
                    createContainer(model,
                        mCategoriesItemHolder.listView,
                        mCategoriesItemHolder.loadingView)
                // A map holding both keys fills only the categories list.
                return
            }
            if (cloneMap.containsKey(DiscoverFilterKeys.datesKey())) {
                datesContainer =
                    createContainer(model,
                        mCategoryDatesItemHolder.listView,
                        mCategoryDatesItemHolder.loadingView)
            }
        }
    }

    /**
     * Fills one section's list. With a non-empty model list it builds the DiscoverFeedView, shows
     * the list and hides the loader. With an empty list it leaves the loader showing, and with a
     * null model it changes no views. It returns null in every case except the first.
     */
    private fun createContainer(dataScreenPageModel: DataScreenPageModel?, newsFeedView: RecyclerView, loadingView: View): DiscoverFeedView? {
        if(dataScreenPageModel != null) {
            if (dataScreenPageModel?.mDataScreenModelList != null
                && (dataScreenPageModel?.mDataScreenModelList?.size)!! > 0
            ) {
                // Only the first entry's style is changed, and the change is made on the received
                // model before it is wrapped.
                dataScreenPageModel.mDataScreenModelList[0].mDataScreenStyle = DataScreenStyle.none
                val data = DataScreenDashBoardModel(
                    dataScreenPageModel, null, null)

                val container = DiscoverFeedView(attachedContext,data,newsFeedView,
                    host, titleColor = backgroundColor, subtitleColor = backgroundColor)
                ViewCompat.setNestedScrollingEnabled(newsFeedView, false)
                newsFeedView.visibility = View.VISIBLE
                loadingView.visibility = View.GONE
                return container
            }else{
                newsFeedView.visibility = View.GONE
                loadingView.visibility = View.VISIBLE
            }
        }
        return null
    }

    /**
     * Holds the categories layout root and its close, see-all and liked buttons, plus the two
     * section containers.
     */
    protected class CategoriesViewHolder(view: View){
        val content: View = view
        val closeButton: View = content.findViewById(R.id.ncl_fragment_discover_categories_close_button)
        val seeAllButton: TextView = content.findViewById(R.id.ncl_fragment_discover_categories_see_all_button)
        val likedButton: View = content.findViewById(R.id.ncl_fragment_discover_categories_liked_button)
        val categoriesHolder = content.findViewById<View>(R.id.ncl_categorylist_categories)
        val datesHolder = content.findViewById<View>(R.id.ncl_categorylist_dates)
    }

    /**
     * Views of one filter section: the prefix, selected-label and suffix texts, the option
     * selector, and the result list with its loader.
     */
    internal class FilterSectionHolder(view: View) {
        private val root: View = view
        val prefixText: TextView = view.findViewById(R.id.ncl_categorylist_holder_text_prefix)
        val selectedText: TextView = view.findViewById(R.id.ncl_categorylist_holder_text_selected)
        val suffixText: TextView = view.findViewById(R.id.ncl_categorylist_holder_text_suffix)
        val selectorList: RecyclerView = view.findViewById(R.id.ncl_categorylist_holder_selector_recyclerview)
        val listView: RecyclerView = view.findViewById(R.id.ncl_categorylist_holder_recyclerview)
        val loadingView: View = view.findViewById(R.id.ncl_categorylist_holder_loading)
    }

    internal class CategoryOptionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val root: View = itemView
        /**
         * The label is nullable, so a row without that id shows no text and takes no taps.
         */
        val label: CustomTextView? = root.findViewById(R.id.ncl_category_listitem_selector_label)
    }

    /**
     * Backs one selector. The list it holds is swapped as a whole through updateItems rather than
     * edited item by item.
     */
    internal class CategoryOptionAdapter(
        private var items: MutableList<NewsFeedTag>,
        val onItemCallback: (NewsFeedTag) -> Unit
        ): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.ncl_category_listitem_selector, parent, false)
            return CategoryOptionViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The click listener is set again on each bind, so a recycled row reports the option now
         * bound to it.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder = holder as CategoryOptionViewHolder?
            val item = items[position]
            viewHolder?.label?.text = item.label
            viewHolder?.label?.setOnClickListener {
                onItemCallback(item)
            }
        }

        /**
         * A null list becomes an empty one, and notifyDataSetChanged redraws the whole selector.
         */
        fun updateItems(items: MutableList<NewsFeedTag>?) {
            this.items = items ?: ArrayList()
            notifyDataSetChanged()
        }

    }

    /**
     * Fixed name reported for this screen.
     */
    override fun getScreenName(): String {
        return "Discover Categories"
    }

}
