/*
 * Shows a filter screen built from news feed sections, lets the user pick options in each section,
 * and hands the picks back to the host dashboard activity as comma-separated summaries. Loading
 * starts in onViewCreated. The result reaches eventListener, which is registered only between
 * onStart and onStop, and a successful result builds FilterAdapter 200 ms later. FilterAdapter
 * gives each section a nested option adapter chosen by the section's title. The
 * FilterOptionsSelection lists it builds are the same objects those adapters change on tap, so
 * collectSelections reads the taps from them. selectedOptions is seeded from the arguments, read
 * while binding, and rewritten on Apply.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.alsabex.api.model.newsfeed.NewsFeedGroup
import com.alsabex.api.model.newsfeed.NewsFeedSection
import com.alsabex.api.model.newsfeed.NewsFeedTag
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView.ScreenViewAdapter
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.ui.dashboard2.BaseDashboardFragment
import com.alsabex.selfcare.ui.dashboard2.DashboardViews
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.PicassoHolder
import com.alsabex.selfcare.util.TrackingKeys
import java.util.ArrayList
import java.util.HashMap

class NCLFilterFragment:BaseDashboardFragment(){

    /**
     * Set in onCreateView and used by loadFilters and the delayed success block, so both must run
     * after onCreateView.
     */
    private lateinit var mViewHolder: NCLFilterFragment.FilterViewHolder

    var filterAdapter: FilterAdapter?=null

    var filterResponse: NewsFeedGroup?=null

    private var activityCallback: StringResultListener?=null
    private var context: Context?=null
    /**
     * Maps a section title to the counts of its selected tags. restoreFilters seeds it,
     * FilterAdapter reads it when binding, collectSelections rewrites it and clearSelections
     * empties it.
     */
    private val selectedOptions = HashMap<String, MutableList<Int>>()
    /**
     * Maps a section title to its selected counts joined by commas. collectSelections adds an
     * entry only when a section's picks are non-empty and do not include 0, and these entries are
     * what Apply sends.
     */
    private val filterSummaries = HashMap<String, String>()

    /**
     * Read from the arguments under filterKey, in the same title-to-comma-list form that
     * filterSummaries uses.
     */
    var initialFilters = HashMap<String, String>()


    companion object {

        @JvmStatic
        val filterKey = "ncl_filter_key"
        val TAG: String = NCLFilterFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(bundle: Bundle?): NCLFilterFragment {
            val fragment = NCLFilterFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Retrying from the error state runs the same load as the first attempt.
     */
    private val retryListener = object : DashboardViews.RetryListener {
        override fun onRetry() {
            loadFilters()
        }
    }

    private val eventListener = object : ScreenViewAdapter() {
        // On failure the retry state is always shown, while handleFilterError adds messages only
        // once data has loaded before. On success the view setup is posted 200 ms later and needs
        // a non-null group whose sections are non-null, because of the !! below.
        override fun showData(c: InternalOperationResult?, g: NewsFeedGroup?) {
            super.showData(c, g)
            mItemHolder.refreshLayout.isRefreshing = false
            if (c?.isSuccess == true) {
                mItemHolder.hideAllStates()
                handler.postDelayed({
                    dataLoaded = true
                    filterResponse = g
                    mViewHolder.progressView.visibility = View.GONE
                    mViewHolder.resetButton.setOnClickListener(ClearClickListener(this@NCLFilterFragment))
                    // A new adapter starts with empty optionSelections, so only picks already
                    // stored in selectedOptions carry over to it.
                    filterAdapter = FilterAdapter(filterResponse?.sections!!)
                    mViewHolder.filterListView.adapter = filterAdapter
                    mViewHolder.filterListView.layoutManager = LinearLayoutManager(getContext())
                    mViewHolder.applyButton.setOnClickListener(ApplyClickListener(this@NCLFilterFragment))
                }, 200)
            } else {
                mItemHolder.showError(retryListener, dataLoaded, c)
                handleFilterError(c)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        context = getContext()
        val root = inflater.inflate(R.layout.fragment_base_layout, parent, false)
        // The base layout only backs mItemHolder's progress, error and refresh views; the view
        // returned to the system is mViewHolder.view.
        mItemHolder = DashboardViews(root)
        mItemHolder.toolbar.visibility = View.GONE
        mItemHolder.toolbarShadow.visibility = View.GONE
        val rootView = inflater.inflate(R.layout.ncl_event_filter_layout, parent, false)
        mViewHolder = FilterViewHolder(rootView)
        mViewHolder.closeButton.setOnClickListener(LaunchClickListener(this@NCLFilterFragment))

        if (arguments != null){
            // A missing value, or one that is not a HashMap, gives an empty map.
            initialFilters =  arguments?.getSerializable(filterKey) as? HashMap<String, String> ?: HashMap<String, String>()
            // Restoring before the load means the first bind of each section already sees the
            // stored picks.
            restoreFilters(initialFilters)
        }


        return mViewHolder.view
    }

    override fun onStart() {
        super.onStart()
        // Events are delivered through handler; removing the listener in onStop keeps it from
        // outliving the visible fragment.
        applicationController.internalSender.sessionService.addAccountListener(eventListener, handler)
    }

    override fun onStop() {
        super.onStop()
        applicationController.internalSender.sessionService.removeAccountListener(eventListener)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // For any other host activityCallback stays null, and then the safe casts in Close and
        // Apply do nothing.
        if (context as? NCLDashBoardActivity != null) activityCallback = context as StringResultListener
        if (context as? DashBoardActivity != null) activityCallback = context as StringResultListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started here rather than in onCreateView so that the view holders already exist.
        loadFilters()
    }

    /**
     * Each value is a comma list of ints, e.g. "3,7" gives [3, 7] and "" gives []. A piece that is
     * not an int makes toInt throw NumberFormatException.
     */
    private fun restoreFilters(options:HashMap<String, String>?){
        if (options!=null){
            for (entry in options.entries){
                val options = ArrayList<Int>()
                val filterValues = entry.value
                filterValues
                        .split(",")
                        .forEach {
                            if (!it.isNullOrEmpty()){
                                options.add(it.toInt())
                            }
                        }
                selectedOptions[entry.key] = options
            }
        }
    }

    /**
     * Nothing is returned here; a loaded group is received only through eventListener.showData.
     */
    fun loadFilters() {
        mViewHolder.progressView.visibility = View.VISIBLE
        mItemHolder.showProgress(dataLoaded)
        mItemHolder.refreshLayout.isRefreshing = false
        applicationController.controllers.accountController.onShow()
    }

    private fun handleFilterError(c: InternalOperationResult?) {
        // Errors before the first successful load are left to mItemHolder.showError alone. Without
        // an exception the error code falls back to -1.
        if (dataLoaded && c != null) {
            if (c.exception != null) showHttpError(mItemHolder.refreshLayout, c.exception.httpCode)
            showError(c.exception?.errorCode ?: -1, c.exception)
        }
    }

    override fun getTitle(): String {
        return "Non Circles - Filter"
    }


    class FilterViewHolder(val view: View) {
        val closeButton = view.findViewById<LinearLayout>(R.id.ncl_filter_close)
        val resetButton = view.findViewById<CustomTextView>(R.id.ncl_filter_reset)
        val filterListView = view.findViewById<RecyclerView>(R.id.ncl_filter_listview)
        val applyButton = view.findViewById<CustomTextView>(R.id.filter_apply)
        val progressView: View = view.findViewById<FrameLayout>(R.id.ncl_filter_progress)
    }

    class CategoryViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
        val titleView = itemView.findViewById<CustomTextView>(R.id.filter_all_title)
        val optionsList = itemView.findViewById<RecyclerView>(R.id.filter_all_listview)
    }
    /**
     * Binds one row per section. Each bind rebuilds that section's selection list from
     * selectedOptions and gives the row a new nested adapter over that list.
     */
    inner class FilterAdapter(filterDataList: List<NewsFeedSection>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items: List<NewsFeedSection> = filterDataList
        /**
         * Grows on every bind, rebinds included, so the same holder can appear more than once.
         */
        val allHolders = ArrayList<CategoryViewHolder>()
        /**
         * Adapter position to the list last built for that section. The same list is passed to the
         * nested adapter, so taps change these objects in place.
         */
        val optionSelections = HashMap<Int, List<FilterOptionsSelection>>()
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            holder as CategoryViewHolder?
            val item = items[position]
            if (holder != null) {
                allHolders.add(holder)
            }
            holder?.titleView?.text = item.subtitle

            // When a list is stored for this title, the 0 added below goes into that stored list
            // itself.
            var options = selectedOptions[item.title]
            if (options==null){
                options = mutableListOf<Int>()
            }
            // an empty selection falls back to option 0 ("all")
            if (options.size == 0){
                options.add(0)
            }
            val ids = ArrayList<FilterOptionsSelection>()
            item.items.forEach{
                // Tags are matched by count, e.g. stored [3, 7] with tag counts 0, 3, 5, 7 selects
                // the second and fourth tags. With nothing stored, only a tag whose count is 0 is
                // selected.
                ids.add(FilterOptionsSelection(it, options.contains(it.count)))
            }
            optionSelections[position] = ids

            // The category check comes first, so a title holding both keys gets the horizontal
            // category list.
            when {
                item.title.contains(TrackingKeys.categoryKey) -> {
                    holder?.optionsList?.adapter = CategoryOptionsAdapter(ids)
                    holder?.optionsList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                }
                item.title.contains(TrackingKeys.dateKey) -> {
                    holder?.optionsList?.adapter = AllOptionsAdapter(ids, false)
                    holder?.optionsList?.layoutManager = GridLayoutManager(context, 3)
                }
                else -> {
                    holder?.optionsList?.adapter = AllOptionsAdapter(ids, true)
                    holder?.optionsList?.layoutManager = GridLayoutManager(context, 3)
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return CategoryViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.ncl_event_filter_listitem, parent, false))
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }


    class CategoryOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.filter_category_image)
        val categoryOptionImageText = itemView.findViewById<CustomTextView>(R.id.filter_category_image_text)
        val titleView = itemView.findViewById<CustomTextView>(R.id.filter_category_title)
        /**
         * Captured from the freshly inflated layout before any bind changes it, so a recycled
         * holder can be put back when it moves away from position 0.
         */
        val defaultImage = imageView.drawable
        val defaultBackground = categoryOptionImageText.background
        val defaultImageText = categoryOptionImageText.text
        val defaultTitle = titleView.text
    }
    class CategoryOptionsAdapter(optionDataList: List<FilterOptionsSelection>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val options = optionDataList
        val allHolders = ArrayList<CategoryOptionViewHolder>()
        /**
         * Example with [All, A, B] and A selected: tapping B deselects All and selects B, leaving
         * A and B. Tapping All clears everything and then selects All.
         */
        class CategoryClickListener(private val outer: CategoryOptionsAdapter, private val position: Int):View.OnClickListener{
            override fun onClick(v: View?) {
                if (position == 0){
                    outer.options.forEach { it.isSelected = false }
                }
                else{
                    outer.options[0].isSelected = false
                }
                // The toggle reads from the model state, and rebinding brings the views in step.
                val selected = !(outer.options[position].isSelected)
                outer.options[position].isSelected = selected
                outer.notifyDataSetChanged()
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return CategoryOptionViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.ncl_event_filter_listitem_category_selector, parent, false))
        }

        override fun getItemCount(): Int {
            return options.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            holder as CategoryOptionViewHolder?
            val option = options[position]
            if (!option.filterOption.value.isNullOrEmpty()){
                // An image is loaded only when the option has a value. Otherwise any pending load
                // is cancelled and the view shows its initial image.
                PicassoHolder.getPicasso().load(option.filterOption.value).into(holder?.imageView, null)
            } else {
                holder?.imageView?.let { PicassoHolder.getPicasso().cancelRequest(it) }
                holder?.imageView?.setImageDrawable(holder?.defaultImage)
            }
            if (holder != null) {
                allHolders.add(holder)
            }
            // Position 0 is drawn as the catch-all entry, with its label inside the image text.
            // Other positions restore the captured defaults, since the holder may last have shown
            // position 0.
            if (position == 0) {
                holder?.categoryOptionImageText?.setBackgroundResource(R.drawable.checkbox_category_all_selector)
                holder?.categoryOptionImageText?.text = option.filterOption.label
                holder?.titleView?.text = holder?.defaultTitle
            }
            else{
               holder?.titleView?.text = option.filterOption.label
               holder?.categoryOptionImageText?.background = holder?.defaultBackground
               holder?.categoryOptionImageText?.text = holder?.defaultImageText
            }
            // The view's selected state always mirrors the model, which is why a click only needs
            // to update options and notify.
            holder?.categoryOptionImageText?.isSelected = options[position].isSelected

            // A new listener on every bind captures the position it was bound for.
            holder?.categoryOptionImageText?.setOnClickListener(CategoryClickListener(this, position))

        }
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val optionLabel = itemView.findViewById<CustomTextView>(R.id.filter_option_label)
    }
    /**
     * When singleSelect is true, tapping a non-zero option only clears option 0, so several picks
     * can stand. When it is false, every tap clears all options first, so one pick remains.
     */
    class AllOptionsAdapter(optionDataList: List<FilterOptionsSelection>, val singleSelect:Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val options = optionDataList
        val allHolders = ArrayList<OptionViewHolder>()

        /**
         * Example with [All, A, B], A selected and B tapped: singleSelect true gives A and B,
         * while false gives only B.
         */
        class OptionClickListener(private val outer: AllOptionsAdapter, private val position: Int):View.OnClickListener{
            override fun onClick(v: View?) {
                when{
                    position == 0 ->{
                        outer.options.forEach { it.isSelected = false }
                        outer.allHolders.forEach { it.optionLabel.isSelected = false}
                    }
                    outer.singleSelect -> {
                        outer.allHolders[0].optionLabel.isSelected = false
                        outer.options[0].isSelected = false
                    }
                    else -> {
                        outer.options.forEach { it.isSelected = false }
                        outer.allHolders.forEach { it.optionLabel.isSelected = false}
                    }

                }
                // The toggle reads the label, so allHolders[position] must be this position's
                // holder; index n is the n-th holder bound. In the clearing branches the label was
                // just unset, so the tap always selects.
                val selected = !(outer.allHolders[position].optionLabel.isSelected)
                outer.options[position].isSelected = selected
                outer.allHolders[position].optionLabel.isSelected = selected
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return OptionViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.ncl_event_filter_listitem_selector, parent, false))
        }

        override fun getItemCount(): Int {
            return options.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            holder as OptionViewHolder?
            val option = options[position]
            if (holder != null) {
                allHolders.add(holder)
            }
            holder?.optionLabel?.text = option.filterOption.label
            holder?.optionLabel?.isSelected = options[position].isSelected
            holder?.optionLabel?.setOnClickListener(OptionClickListener(this, position))
        }

        /**
         * Returns the counts of the selected options in list order.
         */
        fun getSelectedIds():MutableList<Int>{
            val ids = ArrayList<Int>()
            options.filter { it.isSelected }.forEach{
                ids.add(it.filterOption.count)
            }
            return ids
        }

    }

    /**
     * After clearing, each section rebinds with nothing stored and shows only its count-0 tag
     * selected. filterSummaries is left as it is.
     */
    private fun clearSelections(){
        selectedOptions.clear()
        filterAdapter?.optionSelections?.clear()
        filterAdapter?.notifyDataSetChanged()
    }

    /**
     * counter follows the index in items, which matches the position keys of optionSelections. All
     * three branches store the counts of the selected options in the same way.
     */
    private fun collectSelections(){
        if (filterAdapter!=null){
           var counter =0
            filterAdapter?.items?.forEach {
                val itemName = it.title
                if (itemName.contains(TrackingKeys.categoryKey)){
                    // The options last bound for items[counter] are read by position. A section
                    // that was never bound keeps its stored selection.
                    val option = filterAdapter?.optionSelections?.get(counter)
                    if (option != null) {
                        val selectedOptions = option.filter { it.isSelected }.map { it.filterOption.count }.toMutableList()
                        this.selectedOptions[itemName] = selectedOptions
                    }
                }
                else{
                     if (itemName.contains(TrackingKeys.dateKey)){
                         val option = filterAdapter?.optionSelections?.get(counter)
                         if (option != null) this.selectedOptions[itemName] = option.filter { it.isSelected }.map { it.filterOption.count }.toMutableList()
                     }
                    else{
                         val option = filterAdapter?.optionSelections?.get(counter)
                         if (option != null) this.selectedOptions[itemName] = option.filter { it.isSelected }.map { it.filterOption.count }.toMutableList()
                     }

                }
                counter++
            }
        }

        selectedOptions.forEach{
            val title = it.key
            val value  = it.value
            // Example: [3, 7] gives "3,7", while [0] or [] adds no entry. With no limit passed,
            // joinToString never applies the truncated text.
            if (value.isNotEmpty() && !value.contains(0)){
                val summary = value.joinToString(prefix = "",
                        postfix = "",
                        separator = ",",
                        truncated = "...")
                filterSummaries[title] = summary
            }
        }

    }


    /**
     * isSelected is mutable because the nested adapters flip it and collectSelections reads it
     * from the same instance.
     */
    data class FilterOptionsSelection(val filterOption:NewsFeedTag, var isSelected:Boolean)


    class LaunchClickListener(private val fragment: NCLFilterFragment): View.OnClickListener {
        override fun onClick(v: View?) {
            // Close does nothing while the activity is finishing, and it only navigates from
            // NCLDashBoardActivity, taking the filter off first as Apply does.
            if (!ActivityUtils.isActivityFinishedOrNull(fragment.activity)) {
                (fragment.activityCallback as? NCLDashBoardActivity)?.supportFragmentManager?.popBackStack()
                (fragment.activityCallback as? NCLDashBoardActivity)?.navigateTo(10010, false, null)
            }
        }
    }

    /**
     * Clearing changes only this screen's state; nothing reaches the host until Apply.
     */
    class ClearClickListener(private val fragment: NCLFilterFragment): View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.clearSelections()
        }
    }

    /**
     * collectSelections runs before the bundle is filled because it builds filterSummaries. A
     * DashBoardActivity host gets the bundle without the back stack being popped.
     */
    class ApplyClickListener(private val fragment: NCLFilterFragment): View.OnClickListener {
        override fun onClick(v: View?) {
            val bundle =  Bundle()
            fragment.collectSelections()
            // Summaries go under the events list's key, not this fragment's filterKey.
            bundle.putSerializable(DiscoverFragment.FILTER_KEY, fragment.filterSummaries)
            (fragment.activityCallback as? NCLDashBoardActivity)?.supportFragmentManager?.popBackStack()
            (fragment.activityCallback as? NCLDashBoardActivity)?.navigateTo(10010, false, bundle)
            (fragment.activityCallback as? DashBoardActivity)?.navigateTo(10008, false, bundle)
        }
    }


}
