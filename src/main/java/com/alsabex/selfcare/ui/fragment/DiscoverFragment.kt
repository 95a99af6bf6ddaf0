/*
 * Adapts the shared discover fragment to this app with its own tag, title, beta subtitle,
 * analytics name and colors. onCreateView inflates the layout into the inherited viewHolder and
 * calls initViews, which hides the close button and header text and centers the options. It then
 * wraps the root with createContentView and returns that view through a DiscoverItemHolder.
 */
package com.alsabex.selfcare.ui.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alsabex.discover.R

class DiscoverFragment : com.alsabex.selfcare.noncircles.ui.fragment.DiscoverFragment() {

    private lateinit var mItemViewHolder : DiscoverItemHolder
    companion object {
        /**
         * The canonical class name; getFragmentTag and getTagName both return it.
         */
        @JvmField
        val TAG: String = DiscoverFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(args: Bundle?): DiscoverFragment {
            val fragment = DiscoverFragment()
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun getTagName(): String {
            return TAG
        }
    }

    override fun getFragmentTag(): String {
        return DiscoverFragment.TAG
    }

    override fun getTitle(): String {
        return getString(R.string.screen_discover)
    }

    override fun getSubtitle(): String? {
        return getString(R.string.beta)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.ncl_fragment_discover, container, false)
        viewHolder = DiscoverViewHolder(view)
        initViews()

        // The content view from createContentView is force-unwrapped, so a null result throws
        // here.
        val v = createContentView(inflater, viewHolder!!.rootView, container, false, null)
        mItemViewHolder = DiscoverItemHolder(v!!)

        return mItemViewHolder.itemView
    }

    override fun initViews() {
        super.initViews()
        viewHolder!!.closeButtonContainer.visibility = View.GONE
        viewHolder!!.headerText.visibility = View.GONE

        viewHolder!!.optionsContainer.setGravity(Gravity.CENTER)
    }

    /**
     * Sets the light color scheme: white root, gradient header, dark no-results image and black
     * text, and a blue rounded filter button.
     */
    override fun onViewReady() {
        backgroundColor = R.color.black
        viewHolder!!.rootView.setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
        viewHolder!!.headerContainer.background =ContextCompat.getDrawable(context!!, R.drawable.discover_header_gradient)
        viewHolder!!.noResultsImage.setImageResource(R.drawable.ic_discover_no_results_dark)
        viewHolder!!.noResultsTitle.setTextColor(ContextCompat.getColor(context!!, R.color.black))
        viewHolder!!.noResultsSubtitle.setTextColor(ContextCompat.getColor(context!!, R.color.black))
        viewHolder!!.selectFilterButton.setBackgroundResource(R.drawable.selector_button_blue_rounded_thin)
        viewHolder!!.selectFilterButton.setTextColor(ContextCompat.getColor(context!!, R.color.blue))
    }

    override fun getAnalyticsName(): String {
        return "Event Discover"
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only keeps the view that onCreateView returns.
     */
    private class DiscoverItemHolder(val itemView: View)
}
