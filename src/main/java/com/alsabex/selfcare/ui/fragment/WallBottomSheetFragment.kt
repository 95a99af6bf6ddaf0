/*
 * Shows a dashboard feed inside a bottom sheet dialog. newInstance stores the caller's Bundle as
 * arguments. onCreateView reads the feed model, title and title badge from it under the
 * companion's keys, and hands the model and the sheet's RecyclerView to a DiscoverFeedView.
 * onAttach runs before onCreateView and keeps the host activity as the screen container, which
 * DiscoverFeedView receives as its result listener. A touch on the header closes the sheet through
 * the activity's back handling.
 */
package com.alsabex.selfcare.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.noncircles.ui.container.DiscoverFeedView
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.fragment.MenuFragment.MenuCallbacks as ScreenContainer
import com.alsabex.selfcare.ui.widget.CustomTextView

//Class for the wall bottom sheet UI
class WallBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView, and every view lookup in this fragment goes through it.
     */
    private lateinit var mItemHolder: ItemHolder
    private var model: DataScreenDashBoardModel? = null
    private var container: ScreenContainer? = null
    /**
     * Assigned only when the arguments carry a model, so otherwise it stays uninitialized.
     */
    private lateinit var noncirclesContainer: DiscoverFeedView

    //Method for setting up the wall bottom sheet UI
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_wall_bottomsheet_dialog, container, false)
        mItemHolder = ItemHolder(rootView)
        activity.let {
            // Reacts on ACTION_DOWN, before the finger lifts, and returns false so the touch is
            // not consumed.
            mItemHolder.headerView.setOnTouchListener { v, event -> if (event != null && event.action == MotionEvent.ACTION_DOWN) activity?.onBackPressed(); false }
        }

        arguments?.run {
            // The as? cast yields null for a missing value or one of another type, and in that
            // case no feed view is built.
            model = getSerializable(MODEL_KEY) as? DataScreenDashBoardModel
            model?.apply {
                // Nested scrolling is turned off on the RecyclerView inside the sheet before the
                // feed view receives it.
                ViewCompat.setNestedScrollingEnabled(mItemHolder.recyclerView, false)
                // The container is passed as a nullable StringResultListener, so null goes through
                // when onAttach matched neither dashboard activity.
                noncirclesContainer = DiscoverFeedView(activity as Context, this, mItemHolder.recyclerView, this@WallBottomSheetFragment.container as StringResultListener?, true, 18)
            }
            val title = getString(TITLE_KEY)
            val titleBadge = getString(TITLE_BADGE_KEY)
            // The title and the badge are each shown only when present and non-empty. A null or
            // empty value hides the view with GONE, so it takes no space.
            if (title != null && title.isNotEmpty()) {
                mItemHolder.viewTitle.text = title
                mItemHolder.viewTitle.visibility = View.VISIBLE
            } else
                mItemHolder.viewTitle.visibility = View.GONE
            if (titleBadge != null && titleBadge.isNotEmpty()) {
                mItemHolder.viewTitleBadge.text = titleBadge
                mItemHolder.viewTitleBadge.visibility = View.VISIBLE
            } else
                mItemHolder.viewTitleBadge.visibility = View.GONE
        }

        return mItemHolder.rootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Any host other than these two activities leaves container null.
        if (context is DashBoardActivity) this.container = context as ScreenContainer
        else if (context is NCLDashBoardActivity) this.container = context as ScreenContainer
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //Class for the UI items on the wall bottom sheet
    private class ItemHolder(val rootView: View) {
        val viewTitle: CustomTextView = rootView.findViewById(R.id.fragment_wall_bottomsheet_title)
        val viewTitleBadge: CustomTextView = rootView.findViewById(R.id.fragment_wall_bottomsheet_title_badge)
        val headerView: LinearLayout = rootView.findViewById(R.id.fragment_wall_bottomsheet_header)
        val recyclerView: RecyclerView = rootView.findViewById(R.id.fragment_wall_bottomsheet_dialog_recyclerview)
    }

    companion object {
        @JvmField
        val TAG: String = WallBottomSheetFragment::class.java.simpleName
        /**
         * The keys callers use when filling the Bundle passed to newInstance.
         */
        var MODEL_KEY = "dashboard_screen_model_key"
        var TITLE_KEY = "dashboard_screen_title_key"
        var TITLE_BADGE_KEY = "dashboard_screen_title_badge_key"

        //Method that will create a new wall bottom sheet fragment instance
        @JvmStatic
        fun newInstance(args: Bundle?): WallBottomSheetFragment {
            // Arguments are set before the fragment is shown, so onCreateView can read them.
            val fragment = WallBottomSheetFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
