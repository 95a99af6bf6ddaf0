/*
 * Builds a dashboard card that shows a group of event items as either a vertical list or a
 * horizontal, page-snapping carousel, chosen from groupLayout. bindView strips the card's margins
 * and background and attaches an adapter at once, then one second later makes the view visible,
 * fills the horizontal header and gives the list its layout manager through setupRecyclerView.
 * Both adapters fill in only items whose type is event, load their image through Picasso and send
 * the item's deeplink to the section's StringResultListener when tapped. The vertical adapter also
 * has a like checkbox, whose toggles update a local count and become like or unlike actions
 * through the account controller.
 */
package com.alsabex.selfcare.noncircles.ui.dashboard

import android.content.Context
import android.content.res.Resources
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alsabex.api.model.account.DataScreenEventModel
import com.alsabex.api.model.account.DataScreenGroupLayout
import com.alsabex.api.model.account.DataScreenModel
import com.alsabex.api.model.account.DataScreenType
import com.alsabex.api.model.newsfeed.ArticleActionType
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.noncircles.ui.activity.NCLDashBoardActivity
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.adapter.list.SpacingItemDecoration
import com.alsabex.selfcare.ui.dashboard.DashboardCard
import com.alsabex.selfcare.ui.dashboard2.EventDetailsHolder
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.ui.widget.TopCropImageView
import com.alsabex.selfcare.util.LikedFriendsText
import com.alsabex.selfcare.util.PicassoHolder
import com.alsabex.selfcare.util.listener.CheckChangeListener
import com.squareup.picasso.Callback

/**
 * The card reads title, buttonText and highlightTitle only in the horizontal layout. The callback
 * receives each tapped item's deeplink, and it is also checked as an NCLDashBoardActivity to open
 * the event listing.
 */
class NclGroupEventSection(
        private val context: Context?,
        private val title: String?,
        private val buttonText: String?,
        private val subtitle: String?,
        private val groupLayout: DataScreenGroupLayout,
        private val dataScreenModelList: List<DataScreenModel>,
        private val callback: StringResultListener?,
        private val highlightTitle: Boolean) : DashboardCard(context) {

    companion object {
        @JvmField
        val TAG = NclGroupEventSection::class.java.canonicalName

        /**
         * Passed to the adapters as their image-loaded callback, so Picasso's success and error
         * results are ignored.
         */
        private fun doNothing() {}

        /**
         * Records one analytics event, with a fixed name, category and label, an empty string and
         * value 0, each time the See all button is pressed.
         */
        private fun trackSeeAllClicked() {
            AmApplication.getControllerService().controllers.analytics
                    .trackEvent("discoverSeeAllEventsClicked",
                            "Discover", "Discover See all events button clicked", "", 0)

        }

        /**
         * Only acts when the callback is an NCLDashBoardActivity; for any other listener, or a
         * null one, See all records the analytics event and nothing else.
         */
        private fun openEventListing(section: NclGroupEventSection) {
            val activity = section.callback
            if (activity is NCLDashBoardActivity) {
                activity.createFragmentWithArgs(10005, false, null)
            }
        }

        /**
         * Forwards the tapped item's deeplink, which may be null; with a null callback the tap is
         * dropped.
         */
        private fun onItemClicked(section: NclGroupEventSection, input: String?) {
            section.callback?.onResult(input)
        }

        /**
         * Runs from bindView's delayed runnable, so the adapter is attached a second before any
         * layout manager exists, and the list lays out no items until this runs.
         */
        private fun setupRecyclerView(section: NclGroupEventSection, rootView: View?) {
            if (rootView == null) return
            // Any layout other than vertical is treated as horizontal, matching the layout choice
            // in getLayoutId only for the horizontal and vertical values.
            if (section.groupLayout == DataScreenGroupLayout.vertical) {
                val verticalRecyclerView = rootView.findViewById<RecyclerView>(R.id.ncl_group_event_vertical_layout_recyclerview)
                verticalRecyclerView?.layoutManager = LinearLayoutManager(section.context, LinearLayoutManager.VERTICAL, false)
            } else {
                // The snap helper makes each fling settle on a single item, so the carousel moves
                // one card at a time.
                PagerSnapHelper().attachToRecyclerView(rootView.findViewById(R.id.ncl_group_event_horizontal_layout_recyclerview))
                // Spacing is added only when there are at least two items, so a single event card
                // has no extra gap around it.
                if (section.dataScreenModelList.size > 1) {
                    rootView.findViewById<RecyclerView>(R.id.ncl_group_event_horizontal_layout_recyclerview)
                            ?.addItemDecoration(SpacingItemDecoration())
                }
                val horizontalRecyclerView = rootView.findViewById<RecyclerView>(R.id.ncl_group_event_horizontal_layout_recyclerview)
                horizontalRecyclerView?.layoutManager = LinearLayoutManager(section.context, LinearLayoutManager.HORIZONTAL, false)
            }
        }

        /**
         * Maps the checkbox state to a like or unlike action, for example true gives like, and
         * passes the event id through unchanged, even when it is null.
         */
        private fun likeEvent(id: String?, isLiked: Boolean) {
            val action: ArticleActionType = if (isLiked) ArticleActionType.like else ArticleActionType.unlike
            AmApplication.getControllerService().controllers.accountController
                    .performArticleActionFor(id, action)
        }
    }

    /**
     * Only the horizontal value selects the carousel layout; vertical and every other value
     * inflate the vertical layout.
     */
    override fun getLayoutId(): Int {
        if (groupLayout == DataScreenGroupLayout.horizontal) {
            return R.layout.ncl_group_event_horizontal_layout
        } else {
            return R.layout.ncl_group_event_vertical_layout
        }
    }

    /**
     * Set in bindView and not read again by the code shown.
     */
    private var rootView: View? = null
    /**
     * Only one adapter is created per bind, matching the groupLayout branch; the other stays null.
     */
    private var horizontalAdapter: NclGroupEventSection.HorizontalEventAdapter? = null
    private var verticalAdapter: NclGroupEventSection.VerticalEventAdapter? = null

    /**
     * A null view is ignored. Otherwise the card frame is restyled first, the adapter matching
     * groupLayout is attached next, and header text, visibility and the layout manager follow
     * after the one-second delay.
     */
    override fun bindView(view: View?) {
        if (view == null) return
        rootView = view
        val layout = cardHolder.cardView
        // Eight density-independent pixels in device pixels, for example 16 px at density 2.0.
        // They are set as the left and right margins, while the top and bottom margins become 0.
        val margin = Resources.getSystem().displayMetrics.density * 8f
        val params = layout.layoutParams as FrameLayout.LayoutParams
        params.setMargins(margin.toInt(), 0, margin.toInt(), 0)
        layout.layoutParams = params
        // Resource id 0 clears the card's background, so only the list content shows.
        layout.setBackgroundResource(0)
        if (groupLayout == DataScreenGroupLayout.vertical) {
            // Image-load results go to doNothing, item taps forward the deeplink, and like toggles
            // go to likeEvent.
            verticalAdapter = VerticalEventAdapter(context, dataScreenModelList, { url, _, _ -> onItemClicked(this, url) }, { doNothing() }) { id, isLiked -> likeEvent(id, isLiked) }
            val verticalRecyclerView = view.findViewById<RecyclerView>(R.id.ncl_group_event_vertical_layout_recyclerview)
            verticalRecyclerView?.adapter = verticalAdapter
            // With nested scrolling off, this list does not hand its scroll gestures to an
            // enclosing scrolling parent.
            verticalRecyclerView?.isNestedScrollingEnabled = false
            // The card is made visible only inside this runnable, so it appears about one second
            // after binding, together with its layout manager.
            view.postDelayed({
                view.visibility = View.VISIBLE
                setupRecyclerView(this, view)
            }, 1000L)
        } else {
            // The horizontal adapter has no like callback, so carousel items cannot be liked from
            // here.
            horizontalAdapter = HorizontalEventAdapter(context, dataScreenModelList, { url, _, _ -> onItemClicked(this, url) }, { doNothing() })
            val horizontalRecyclerView = view.findViewById<RecyclerView>(R.id.ncl_group_event_horizontal_layout_recyclerview)
            horizontalRecyclerView?.adapter = horizontalAdapter
            view.postDelayed({
                view.visibility = View.VISIBLE
                if (highlightTitle)
                    // When context is null the fallback color 0 is fully transparent, so the
                    // highlighted title would not show.
                    view.findViewById<CustomTextView>(R.id.ncl_group_event_horizontal_layout_title).setTextColor(context?.resources?.getColor(R.color.primary_header_color) ?: 0)
                // A null title or button text becomes an empty string rather than leaving the
                // layout's own text in place.
                view.findViewById<CustomTextView>(R.id.ncl_group_event_horizontal_layout_title).text = title ?: ""
                view.findViewById<CustomTextView>(R.id.ncl_group_event_horizontal_layout_button).text = buttonText ?: ""
                // The analytics event is recorded before the listing is opened, so it is logged
                // even when openEventListing does nothing.
                view.findViewById<CustomTextView>(R.id.ncl_group_event_horizontal_layout_button).setOnClickListener {
                    trackSeeAllClicked()
                    openEventListing(this)
                }
                setupRecyclerView(this, view)
            }, 1000L)
        }
    }

    /**
     * Always an empty key, whatever the card's content.
     */
    fun getSectionKey() = ""

    override fun isHeaderVisible() = false

    /**
     * Reports content even when dataScreenModelList is empty, so the card is never skipped for
     * lacking items.
     */
    override fun hasContent() = true

    /**
     * Left empty because all content comes from the constructor's list, so later data models do
     * not change the card.
     */
    override fun bindData(baseDataModel: BaseDataModel?) {

    }

    /**
     * Binds carousel items. The callback gets the deeplink, the image URL and an empty string, and
     * the section reads only the deeplink.
     */
    private class HorizontalEventAdapter(private val context: Context?,
                                         private val dataModelList: List<DataScreenModel>,
                                         private val callback: (String?, String?, String) -> Unit,
                                         private val imageLoadedCallback: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.ncl_group_event_item_layout, parent, false)
            return HorizontalEventViewHolder(view)
        }

        override fun getItemCount() = dataModelList.size

        /**
         * When an item's type is null the method returns at once, and any type other than event
         * binds nothing, so such holders are not touched.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val horizontalEventViewHolder = holder as HorizontalEventViewHolder?
            val model = dataModelList[position]
            when (model.mDataScreenType ?: return) {
                DataScreenType.event -> {
                    // If the model is not a DataScreenEventModel, meta is null and every value
                    // falls back: 0 likes, an empty title, a null image and therefore the
                    // placeholder.
                    val meta = model as? DataScreenEventModel
                    val image = meta?.imageBackground
                    val url = meta?.mDeeplink
                    val modelMetaData = meta?.mDataScreenMetaDataModel
                    val likes = modelMetaData?.likes ?: 0
                    val likesFriendsPicsList = modelMetaData?.friendLikes

                    horizontalEventViewHolder?.eventDetails?.likesCount?.text =
                            likes.toString()
                    LikedFriendsText.showLikedBy(context, horizontalEventViewHolder?.eventDetails?.likesFriends, likesFriendsPicsList)
                    horizontalEventViewHolder?.eventDetails?.title?.text = modelMetaData?.title ?: ""
                    // The subtitle is set only when a date string exists; otherwise the view keeps
                    // whatever text it already had.
                    modelMetaData?.dateString?.let {
                        horizontalEventViewHolder?.eventDetails?.subtitle?.text = it
                    }
                    horizontalEventViewHolder?.eventDetails?.details?.text = modelMetaData?.location
                    // An empty image string is turned into null because Picasso rejects an empty
                    // path, while a null path just shows the placeholder.
                    val imageUrl = if (TextUtils.isEmpty(image)) {
                        null
                    } else {
                        image
                    }
                    PicassoHolder.getPicasso().load(imageUrl)
                            .placeholder(R.drawable.ic_event_placeholder)
                            .into(horizontalEventViewHolder?.image, object : Callback {
                                override fun onSuccess() {
                                    imageLoadedCallback()
                                }

                                override fun onError() {
                                    imageLoadedCallback()
                                }
                            })
                    // The listener captures this item's url and image at bind time, so a recycled
                    // holder gets a fresh listener on every bind.
                    horizontalEventViewHolder?.itemView?.setOnClickListener {
                        callback(url, image, "")
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Like the horizontal adapter, but it uses the larger item layout, shows a category tag and
     * adds a like checkbox reported through actionCallback.
     */
    private class VerticalEventAdapter(private val context: Context?,
                                       private val dataModelList: List<DataScreenModel>,
                                       private val callback: (String?, String?, String) -> Unit,
                                       private val imageLoadedCallback: () -> Unit,
                                       private val actionCallback: (String?, Boolean) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.ncl_event_big_layout, parent, false)
            return VerticalEventViewHolder(view)
        }

        override fun getItemCount() = dataModelList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val verticalEventViewHolder = holder as VerticalEventViewHolder?
            val model = dataModelList[position]
            when (model.mDataScreenType ?: return) {
                DataScreenType.event -> {
                    val meta = model as? DataScreenEventModel
                    val image = meta?.imageBackground
                    val url = meta?.mDeeplink
                    val modelMetaData = meta?.mDataScreenMetaDataModel
                    // A var captured by the checkbox listener below, so each bound item keeps its
                    // own running count between toggles.
                    var likes = modelMetaData?.likes ?: 0
                    val likesFriendsPicsList = modelMetaData?.friendLikes

                    verticalEventViewHolder?.eventDetails?.likesCount?.text =
                            likes.toString()
                    LikedFriendsText.showLikedBy(context, verticalEventViewHolder?.eventDetails?.likesFriends, likesFriendsPicsList)
                    verticalEventViewHolder?.eventDetails?.title?.text = modelMetaData?.title ?: ""
                    modelMetaData?.dateString?.let {
                        verticalEventViewHolder?.eventDetails?.subtitle?.text = it
                    }
                    verticalEventViewHolder?.eventDetails?.details?.text = modelMetaData?.location
                    // A null category clears the tag text.
                    verticalEventViewHolder?.category?.text = modelMetaData?.category
                    val imageUrl = if (TextUtils.isEmpty(image)) {
                        null
                    } else {
                        image
                    }
                    PicassoHolder.getPicasso().load(imageUrl)
                            .placeholder(R.drawable.ic_event_placeholder)
                            .into(verticalEventViewHolder?.image, object : Callback {
                                override fun onSuccess() {
                                    imageLoadedCallback()
                                }

                                override fun onError() {
                                    imageLoadedCallback()
                                }
                            })
                    verticalEventViewHolder?.itemView?.setOnClickListener {
                        callback(url, image, "")
                    }
                    // The previous listener is removed before the checked state is set, so a
                    // recycled holder's old listener does not see this change; the new model's like
                    // state is applied without sending a like action.
                    verticalEventViewHolder?.likeButton?.setOnCheckedChangeListener(null)
                    // A missing metadata model or like flag shows the item as not liked.
                    verticalEventViewHolder?.likeButton?.isChecked = modelMetaData?.isLiked ?: false
                    // The shown count changes in onToggled, while the like or unlike action with
                    // the event id is sent only from onToggleSettled.
                    verticalEventViewHolder?.likeButton?.setOnCheckedChangeListener(object : CheckChangeListener() {
                        override fun onToggleSettled(isLiked: Boolean) {
                            actionCallback(meta?.id, isLiked)
                        }

                        override fun onToggled(isLiked: Boolean) {
                            // Starting from 3 likes, checking shows 4 and unchecking returns to 3.
                            // Unchecking at 0 stays at 0, so the count never goes negative.
                            if (isLiked) {
                                likes += 1
                            } else if (likes > 0) {
                                likes -= 1
                            }
                            verticalEventViewHolder?.eventDetails?.likesCount?.text = likes.toString()
                        }
                    })
                }
                else -> {
                }
            }
        }
    }

    /**
     * Looks up the big event layout's views once per holder. The image cast throws if that view is
     * not a TopCropImageView.
     */
    private class VerticalEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.ncl_event_big_layout_image) as TopCropImageView
        val category = itemView.findViewById<TextView>(R.id.ncl_event_big_layout_tag)
        val likeButton = itemView.findViewById<AppCompatCheckBox>(R.id.ncl_event_big_layout_like_button)
        val eventDetails = EventDetailsHolder(itemView.findViewById(R.id.ncl_event_big_layout_details))
    }

    /**
     * Holds only the image and the details block, because the carousel item has no tag or like
     * button.
     */
    private class HorizontalEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.ncl_group_event_item_layout_image) as TopCropImageView
        val eventDetails = EventDetailsHolder(itemView.findViewById(R.id.ncl_group_event_item_layout_details))
    }
}
