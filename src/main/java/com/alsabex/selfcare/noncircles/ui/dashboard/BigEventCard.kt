/*
 * Shows a single large event on the dashboard. bindView keeps the inflated view and builds a
 * BigEventViewHolder. Then both bindView and bindData hide the card and post a
 * BigEventBindRunnable one second later, which fills the holder and shows the card again. Clicks
 * pass the event's deeplink to the StringResultListener given at construction. Like toggles reach
 * the account controller as like or unlike article actions. rootView and mViewHolder are lateinit,
 * so bindView with a non-null view has to run before bindData.
 */
package com.alsabex.selfcare.noncircles.ui.dashboard

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alsabex.api.model.newsfeed.ArticleActionType
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.data.model.DataScreenDashBoardCardModel
import com.alsabex.selfcare.data.model.DataScreenDashBoardEventModel
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.dashboard.DashboardCard
import com.alsabex.selfcare.ui.dashboard2.EventDetailsHolder
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.ui.widget.TopCropImageView

class BigEventCard(val context: Context?, internal val eventModel: DataScreenDashBoardEventModel?, private val callback: StringResultListener?) : DashboardCard(context) {

    /**
     * Set only in bindView when the view is non-null; the runnable reads it, so it must be
     * attached before the reveal fires.
     */
    internal lateinit var mViewHolder: BigEventViewHolder
    /**
     * Last non-null view given to bindView; bindData reposts the delayed bind against it.
     */
    lateinit var rootView: View

    // Gives BigEventBindRunnable access to the holder declared in DashboardCard
    internal val baseItemHolder
        get() = cardHolder

    /**
     * Layout whose ids BigEventViewHolder looks up.
     */
    override fun getLayoutId() = R.layout.ncl_event_big_layout

    /**
     * Only a DataScreenDashBoardCardModel triggers a rebind; rootView must already be initialised
     * by bindView or this throws.
     */
    override fun bindData(baseDataModel: BaseDataModel?) {
        if (baseDataModel is DataScreenDashBoardCardModel) {
            scheduleReveal(rootView)
        }
    }

    /**
     * A null view creates no holder, and scheduleReveal ignores null too, so nothing is bound in
     * that case.
     */
    override fun bindView(view: View?) {
        if (view != null) {
            rootView = view
            mViewHolder = BigEventViewHolder(view)
        }
        scheduleReveal(view)
    }

    /**
     * The card root is hidden until the runnable fills it, after 1000 ms. Each call posts its own
     * runnable, so two binds within that second both run.
     */
    private fun scheduleReveal(view: View?) {
        if (view != null) {
            cardHolder.rootView.visibility = View.GONE
            view.postDelayed(BigEventBindRunnable(view, this), 1000)
        }
    }

    /**
     * An empty analytics name; the click handler's call to it has no effect on the result.
     */
    override fun getAnalyticsName() = ""
    override fun isDismissible() = false
    override fun isClickable() = true

    /**
     * Views are looked up once by id. The generic types mean each id must be that widget type in
     * the layout, or the lookup throws a ClassCastException.
     */
    internal class BigEventViewHolder internal constructor(internal val root: View) {
        internal val image: ImageView = root.findViewById<TopCropImageView>(R.id.ncl_event_big_layout_image)
        internal val tag: TextView = root.findViewById<CustomTextView>(R.id.ncl_event_big_layout_tag)
        internal val likeButton: AppCompatCheckBox = root.findViewById(R.id.ncl_event_big_layout_like_button)
        /**
         * Only used to build EventDetailsHolder, which holds the title, subtitle, location and
         * like views the runnable fills.
         */
        private val details: View = root.findViewById(R.id.ncl_event_big_layout_details)
        internal val detailsBinder: EventDetailsHolder = EventDetailsHolder(details)
    }

    companion object {
        /**
         * Fully qualified class name, exposed as a static field for Java callers.
         */
        @JvmField
        val TAG = BigEventCard::class.java.canonicalName

        /**
         * Does nothing when no callback was given; the target is an empty string when the model
         * had no deeplink.
         */
        internal fun openDeeplink(card: BigEventCard, target: String) {
            val callback = card.callback
            callback?.onResult(target)
        }

        /**
         * The id is passed on as is, even when null.
         */
        internal fun setArticleLiked(articleId: String?, articleLiked: Boolean) {
            AmApplication.getControllerService().controllers.accountController.performArticleActionFor(articleId, if (articleLiked) ArticleActionType.like else ArticleActionType.unlike)
        }
    }
}
