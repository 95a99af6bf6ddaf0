/*
 * Builds a scrollable discover feed from a dashboard model: an outer vertical RecyclerView lists
 * the screen's data models, and each row hosts an inner RecyclerView that shows the row's group
 * items. DiscoverFeedView picks the model list, wires FeedAdapter into the supplied RecyclerView,
 * and turns taps and like toggles into analytics events, tile-listener results and
 * account-controller calls. FeedAdapter sets each row's orientation, snapping, sizing and header
 * from the group's type, layout and style, then hands the items to a fresh GroupListAdapter.
 * GroupListAdapter inflates one layout holding every card variant and, per item, shows the variant
 * that the item's type and the group's style call for while hiding the others. All inner lists
 * share one RecycledViewPool, so item views move between rows.
 */
package com.alsabex.selfcare.noncircles.ui.container

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alsabex.api.model.account.DataScreenCardModel
import com.alsabex.api.model.account.DataScreenEventModel
import com.alsabex.api.model.account.DataScreenGroupLayout
import com.alsabex.api.model.account.DataScreenGroupModel
import com.alsabex.api.model.account.DataScreenModel
import com.alsabex.api.model.account.DataScreenStyle
import com.alsabex.api.model.account.DataScreenType
import com.alsabex.api.model.newsfeed.ArticleActionType
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.adapter.list.SpacingItemDecoration
import com.alsabex.selfcare.ui.dashboard2.EventDetailsHolder
import com.alsabex.selfcare.ui.fragment.ShareFragment
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.ui.widget.TopCropImageView
import com.alsabex.selfcare.util.DisplayFormatter
import com.alsabex.selfcare.util.LikedFriendsText
import com.alsabex.selfcare.util.PicassoHolder
import com.alsabex.selfcare.util.ShareHelper
import com.alsabex.selfcare.util.ViewUtils
import com.alsabex.selfcare.util.listener.CheckChangeListener
import com.squareup.picasso.Callback

/**
 * All setup happens in the constructor, with no separate start call, and a null model list leaves
 * the RecyclerView untouched. textSize is applied in sp to group titles. titleColor and
 * subtitleColor are color resource ids that are resolved with ContextCompat at bind time, not
 * color values.
 */
class DiscoverFeedView(private val context: Context?,
                       private var dashboardModel: DataScreenDashBoardModel?,
                       private var recyclerView: RecyclerView?,
                       private var tileClickListener: StringResultListener?,
                       private val useDashboardPage: Boolean = false,
                       private val textSize: Int = 14,
                       private val titleColor: Int = R.color.white,
                       private val subtitleColor: Int = R.color.white,
                       private val placeholderCallback: () -> Unit = {}) {

    private val fragment: ShareFragment? = null
    // Null exactly when dataModels is null; in that case no adapter or layout manager is set on
    // recyclerView.
    private val feedAdapter: FeedAdapter?
    private val screenWidth = ViewUtils.getScreenWidth(context)
    // Inner items of none and fullscreen rows get this width; for a 1080 px wide screen it is 1080
    // * 90 / 100 = 972 px. Integer arithmetic truncates, so 1079 px gives 971.
    private val imageWidth = screenWidth * 90 / 100

    // The dashboard page reads mDataScreenPageModel and the feed reads mFeedDataScreenPageModel; a
    // null anywhere along either chain gives null and so no adapter.
    private val dataModels = when (useDashboardPage) {
        true -> dashboardModel?.mDataScreenPageModel?.mDataScreenModelList
        false -> dashboardModel?.mFeedDataScreenPageModel?.mDataScreenModelList

    }

    init {
        if (dataModels != null) {
            // Group titles are enabled only outside the dashboard page, because the fourth
            // argument is !useDashboardPage. The image-loaded callback is a no-op here. The like
            // callback maps the flag to ArticleActionType.like or unlike and sends it for the
            // article id through the account controller.
            feedAdapter = FeedAdapter(context, fragment, dataModels, !useDashboardPage, textSize, titleColor, subtitleColor,
                    { linkUrl: String?, trackingName: String? ->
                        val event: String
                        val tag: String
                        // The tracking name is the group title when a row supplies one, and the
                        // match ignores case with "weekend" checked first. "Trending this Weekend"
                        // logs the weekend event, "TRENDING" logs the trending one, and anything
                        // else, including null, logs nothing.
                        if (trackingName?.contains("weekend", true) == true) {
                            event = "discoverWeekendEventsViewed"
                            tag = "Discover Weekend Events Viewed"
                        } else if (trackingName?.contains("trending", true) == true) {
                            event = "discoverTrendingEventsViewed"
                            tag = "Discover Trending Events Viewed"
                        } else {
                            event = ""
                            tag = ""
                        }
                        if (event.isNotEmpty()) {
                            AmApplication.getControllerService().controllers
                                    .analytics.trackEvent(event, "Discover", tag, "", 0)
                        }
                        // Runs after the optional analytics call and on every tap, so tiles in
                        // untracked groups still open their link; a null linkUrl is passed through
                        // as is.
                        tileClickListener?.onResult(linkUrl)
                    },
                    {},
                    { articleId: String, isLike: Boolean ->
                        AmApplication.getControllerService().controllers
                                .accountController.performArticleActionFor(articleId, if (isLike) ArticleActionType.like else ArticleActionType.unlike)
                    },
                    imageWidth, placeholderCallback)

            // The outer list is vertical with default LinearLayoutManager settings; each row sets
            // its own inner layout manager during bind.
            recyclerView?.layoutManager = LinearLayoutManager(context)
            recyclerView?.adapter = feedAdapter


        } else {
            feedAdapter = null
        }
    }

    // Outer adapter with one row per top-level data model. Each row reads its group, chooses
    // orientation and snapping, sizes the card, fills the header and builds a GroupListAdapter for
    // the group's items. The callbacks are passed unchanged to every GroupListAdapter it creates.
    // fixedWidth is a var that binding can overwrite.
    private class FeedAdapter(private val context: Context?,
                              private val fragment: ShareFragment?,
                              private val dataModels: List<DataScreenModel>,
                              private val titleEnabled: Boolean,
                              private val titleTextSize: Int,
                              private val titleColor: Int,
                              private val subtitleColor: Int,
                              private val onGroupTapped: (String?, String?) -> Unit,
                              private val onImageLoaded: () -> Unit,
                              private val onLikeChanged: (String, Boolean) -> Unit,
                              private var fixedWidth: Int,
                              private val onPlaceholderTapped: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Handed to every inner RecyclerView in onCreateViewHolder. Sharing works because every
         * inner list inflates the same item layout, so a GroupListHolder released by one row can
         * be reused by another.
         */
        private val viewPool = RecyclerView.RecycledViewPool()
        /**
         * True from ACTION_DOWN on a horizontal row until the next non-down event on that row.
         */
        private var isTouching: Boolean = false

        /**
         * The holder is always a FeedItemHolder, since onCreateViewHolder creates nothing else.
         * Orientation starts as vertical and so does the layout; the group's layout can change
         * both first, and the group's style can then change them again.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewHolder = holder as FeedItemHolder?

            val dataModel = dataModels[position]
            val dataStyle = dataModel.mDataScreenStyle
            // Safe cast: non-group models yield null, which leaves groupItems null, so their rows
            // get no inner adapter and no header.
            val dataGroup = dataModel as? DataScreenGroupModel
            val groupItems = dataGroup?.mDataScreenModelList
            var orientation = LinearLayoutManager.VERTICAL
            val feedItemModel: FeedItemModel?
            var dataLayout = DataScreenGroupLayout.vertical
            when (dataModel.mDataScreenType) {
                DataScreenType.group -> {
                    // Only groups get a header model; for every other type it stays null and the
                    // header block below is skipped.
                    feedItemModel = FeedItemModel(dataGroup?.title, dataGroup?.subTitle, dataGroup?.mDeeplink)
                    dataLayout = dataGroup?.layout ?: dataLayout
                    // Only an explicit horizontal layout switches the orientation; a null layout
                    // keeps it vertical.
                    orientation = if (dataLayout == DataScreenGroupLayout.horizontal) LinearLayoutManager.HORIZONTAL else orientation
                }
                else -> {
                    feedItemModel = null
                }
            }
            // Style is applied after type, so it overrides it. For example, a group with a
            // vertical layout and style none ends up horizontal with a horizontal layout, and its
            // items then bind as big event cards at the fixed width.
            when (dataStyle) {
                DataScreenStyle.none -> {
                    // PagerSnapHelper makes a fling settle on one item at a time, so each none or
                    // fullscreen item stops like a page.
                    PagerSnapHelper().attachToRecyclerView(viewHolder?.recyclerView)
                    orientation = LinearLayoutManager.HORIZONTAL
                    dataLayout = DataScreenGroupLayout.horizontal
                }
                DataScreenStyle.fullscreen -> {
                    PagerSnapHelper().attachToRecyclerView(viewHolder?.recyclerView)
                }
                else -> {
                    // only none and fullscreen items keep the fixed item width
                    fixedWidth = 0
                }
            }

            // Only big style with a horizontal layout counts. Style none forces the layout to
            // horizontal, but its style is not big, so it takes the else branch below.
            val isHorizontalDisplay = dataLayout == DataScreenGroupLayout.horizontal && dataStyle == DataScreenStyle.big
            // Zero for non-groups and for groups with a null item list.
            val itemCount = groupItems?.size ?: 0

            if (isHorizontalDisplay) {
                var cardMetaDataModel = viewHolder?.cardView?.layoutParams
                // Requires a non-null context; a null context throws here. The card height and the
                // inner list height come from dimension resources, converted to pixels and
                // truncated.
                cardMetaDataModel?.height = context!!.resources.getDimension(R.dimen.event_card_total_height).toInt()
                viewHolder?.cardView?.layoutParams = cardMetaDataModel
                viewHolder?.cardView?.setBackgroundResource(0)

                // The cast needs listContainer's layout params to be FrameLayout.LayoutParams, so
                // its parent must be a FrameLayout. The margins are raw pixels, not dp.
                val flp = viewHolder?.listContainer?.layoutParams as FrameLayout.LayoutParams
                flp.setMargins(16, 0, 16, 0)
                viewHolder?.listContainer?.layoutParams = flp

                cardMetaDataModel = viewHolder?.recyclerView?.layoutParams
                cardMetaDataModel?.height = context!!.resources.getDimension(R.dimen.event_card_list_height).toInt()
                // Radius and elevation are zeroed so the card draws flat, matching the background
                // cleared above.
                viewHolder?.cardView?.radius = 0F
                viewHolder?.cardView?.cardElevation = 0F
                viewHolder?.recyclerView?.layoutParams = cardMetaDataModel

                // The helper is attached again here, so a big horizontal row can have it attached
                // twice. SpacingItemDecoration is added on every bind, so a recycled row collects
                // one more decoration each time it is bound.
                PagerSnapHelper().attachToRecyclerView(viewHolder?.recyclerView)
                // A row with a single item gets no spacing decoration.
                if (itemCount > 1) {
                    viewHolder?.recyclerView?.addItemDecoration(SpacingItemDecoration())
                }
            } else {
                // Rows that are not big horizontal never show the "more" button; the subtitle view
                // acts as the link instead.
                viewHolder?.cardView?.setBackgroundResource(0)
                viewHolder?.listContainer?.setBackgroundResource(0)
                viewHolder?.moreButton?.visibility = View.GONE
            }

            var groupTitle = ""
            // The header is filled only when the group has at least one item; for empty or null
            // lists the title container, title and subtitle views are not touched.
            if (groupItems != null && groupItems.isNotEmpty()) {
                var hasTitle = false
                if (feedItemModel != null) {
                    // context must be non-null here too. Colors and text size are applied again on
                    // each bind because holders are recycled between rows.
                    viewHolder?.titleView?.setTextColor(ContextCompat.getColor(context!!, titleColor))
                    viewHolder?.subtitleView?.setTextColor(ContextCompat.getColor(context!!, subtitleColor))
                    viewHolder?.titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize.toFloat())
                    if (!TextUtils.isEmpty(feedItemModel.title)) {
                        viewHolder?.titleView?.text = feedItemModel.title
                        // On the dashboard page titleEnabled is false, so the title text is set
                        // but its container is hidden below.
                        hasTitle = titleEnabled
                    }

                    if (!TextUtils.isEmpty(feedItemModel.subTitle)) {
                        // In big horizontal rows the subtitle becomes the text of the "more"
                        // button, which logs the see-all event before opening the deeplink. In
                        // other rows the subtitle view itself is the link and logs nothing extra.
                        if (isHorizontalDisplay) {
                            viewHolder?.moreButton?.text = feedItemModel.subTitle
                            viewHolder?.moreButton?.setOnClickListener {
                                trackSeeAllClicked()
                                // The group title goes to the outer tap handler as the tracking
                                // name, so the see-all of a "Weekend" group also logs the weekend
                                // viewed event.
                                onGroupTapped(feedItemModel.deeplink, feedItemModel.title)
                            }
                        } else {
                            viewHolder?.subtitleView?.text = feedItemModel.subTitle
                            viewHolder?.subtitleView?.visibility = View.VISIBLE
                            viewHolder?.subtitleView?.setOnClickListener {
                                onGroupTapped(feedItemModel.deeplink, feedItemModel.title)
                            }
                        }
                    } else {
                        // An empty or null subtitle hides the subtitle view.
                        viewHolder?.subtitleView?.visibility = View.GONE
                    }
                }
                viewHolder?.titleContainer?.visibility = if (hasTitle) View.VISIBLE else View.GONE
                // Empty or null titles become "", so groupTitle is never null. It serves as the
                // tracking name for swipes and as the title passed to small items.
                groupTitle = if (TextUtils.isEmpty(feedItemModel?.title)) "" else feedItemModel?.title ?: ""
            }

            // A new layout manager and a new adapter are created on every bind, so a recycled row
            // fully takes on the new group's orientation and items.
            viewHolder?.recyclerView?.layoutManager = LinearLayoutManager(context, orientation, false)
            if (groupItems != null && viewHolder != null) {
                // fixedWidth is read now, after the style switch above may have set it to zero.
                viewHolder.recyclerView?.adapter = GroupListAdapter(context, fragment, groupItems, dataStyle, dataLayout, groupTitle, subtitleColor,
                        onGroupTapped, onImageLoaded, onLikeChanged, fixedWidth, onPlaceholderTapped)
            }
            // track horizontal scrolling of tiles/cards
            if (orientation == LinearLayoutManager.HORIZONTAL && viewHolder != null) {
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls;
                // the listener only observes the gesture.
                viewHolder.recyclerView?.setOnTouchListener { _, p1 ->
                    trackTileSwipe(groupTitle, p1)
                    false
                }
            }

        }

        /**
         * One row per top-level model, including non-group models that render without items.
         */
        override fun getItemCount(): Int {
            return dataModels.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.ncl_feed_item_layout, parent, false)
            val holder = FeedItemHolder(view)
            // Without the shared pool, each row would keep its own cache and inflate new item
            // views.
            holder.recyclerView.setRecycledViewPool(viewPool)
            return holder
        }

        /**
         * Only ACTION_UP logs, and only when the group title contains weekend or trending,
         * ignoring case and checking weekend first. A swipe is one DOWN and one UP, so it logs
         * once. MOVE and CANCEL only clear isTouching, and a null event does nothing.
         */
        private fun trackTileSwipe(trackingName: String, motionEvent: MotionEvent?) {
            if (motionEvent != null) {
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    isTouching = true
                } else {
                    isTouching = false
                    if (motionEvent.action == MotionEvent.ACTION_UP) {
                        val event: String
                        val tag: String
                        if (trackingName.contains("weekend", true)) {
                            event = "swipeTilesWeekendEvents"
                            tag = "Swipe Tiles Weekend Events"
                        } else if (trackingName.contains("trending", true)) {
                            event = "swipeTilesTrendingEvents"
                            tag = "Swipe Tiles Trending Events"
                        } else {
                            event = ""
                            tag = ""
                        }
                        if (event.isNotEmpty()) {
                            AmApplication.getControllerService().controllers
                                    .analytics.trackEvent(event, "Discover", tag, "", 0)
                        }
                    }
                }
            }
        }

        /**
         * Called only from the "more" button of big horizontal rows, before the group's deeplink
         * is opened.
         */
        private fun trackSeeAllClicked() {
            AmApplication.getControllerService().controllers
                    .analytics.trackEvent("discoverSeeAllEventsClicked", "Discover", "Discover See all events button clicked", "", 0)
        }

    }

    // Every lookup is typed non-null, so an inflated layout missing one of these ids fails when
    // the holder is built rather than at bind.
    private class FeedItemHolder(root: View) : RecyclerView.ViewHolder(root) {
        val recyclerView: RecyclerView = root.findViewById<RecyclerView>(R.id.ncl_feed_item_layout_recyclerview)
        val titleContainer: View = root.findViewById<LinearLayout>(R.id.ncl_feed_item_layout_title_container)
        val titleView: TextView = root.findViewById<CustomTextView>(R.id.ncl_feed_item_layout_title)
        val subtitleView: TextView = root.findViewById<CustomTextView>(R.id.ncl_feed_item_layout_subtitle)
        val cardView: CardView = root.findViewById<CardView>(R.id.ncl_feed_item_layout_cardview)
        val listContainer: View = root.findViewById<RelativeLayout>(R.id.ncl_feed_item_layout_list_container)
        val moreButton: TextView = root.findViewById<TextView>(R.id.ncl_feed_item_layout_button)
    }

    // Wraps the "discover more" text shown for fullscreen events that have no metadata.
    private class PlaceholderHolder(private val root: View) {
        val discoverMoreText: TextView = root.findViewById<CustomTextView>(R.id.ncl_placeholder_layout_discovermore)
    }

    // Binds the fullscreen event view; detailsHolder wraps a details sub-view of the same
    // EventDetailsHolder kind that the big variants use.
    private class FullscreenEventHolder(private val root: View) {
        val image: ImageView = root.findViewById<TopCropImageView>(R.id.ncl_event_fullscreen_layout_image)
        private val details: View = root.findViewById<View>(R.id.ncl_event_fullscreen_layout_details)
        val detailsHolder = EventDetailsHolder(details)
        val likeButton: AppCompatCheckBox = root.findViewById<AppCompatCheckBox>(R.id.ncl_event_fullscreen_layout_like_button)

        val contentDescription: TextView = root.findViewById<CustomTextView>(R.id.ncl_event_fullscreen_layout_content_description)
        val contentDate: TextView = root.findViewById<CustomTextView>(R.id.ncl_event_fullscreen_layout_content_date)
        val contentTime: TextView = root.findViewById<CustomTextView>(R.id.ncl_event_fullscreen_layout_content_time)
        val locationContainer: View = root.findViewById<LinearLayout>(R.id.ncl_fragment_discover_details_content_location_container)
        val location: TextView = root.findViewById<CustomTextView>(R.id.ncl_fragment_discover_details_content_location)
        val actionDescriptionContainer: View = root.findViewById<LinearLayout>(R.id.ncl_fragment_discover_details_content_action_description_container)
        val actionDescription: TextView = root.findViewById<CustomTextView>(R.id.ncl_fragment_discover_details_content_action_description)
    }

    // root is public so bindEventCard can attach the tap listener to the whole card.
    private class BigEventHolder(val root: View) {
        private val cardView: CardView = root.findViewById<CardView>(R.id.ncl_event_big_layout_cardview)
        val image: ImageView = root.findViewById<TopCropImageView>(R.id.ncl_event_big_layout_image)

        val tag: TextView = root.findViewById<CustomTextView>(R.id.ncl_event_big_layout_tag)
        private val details: View = root.findViewById<View>(R.id.ncl_event_big_layout_details)
        val detailsHolder = EventDetailsHolder(details)
        val inviteButton: ImageButton = root.findViewById<ImageButton>(R.id.ncl_event_big_layout_invite_button)
        val likeButton: AppCompatCheckBox = root.findViewById<AppCompatCheckBox>(R.id.ncl_event_big_layout_like_button)
    }

    // Used for big events in horizontal groups; unlike BigEventHolder it has no invite or like
    // button.
    private class BigGroupHolder(val root: View) {
        val tag: TextView = root.findViewById<CustomTextView>(R.id.ncl_event_big_group_tag)
        val image: ImageView = root.findViewById<ImageView>(R.id.ncl_event_big_group_layoutimage)

        private val details: View = root.findViewById<View>(R.id.ncl_event_big_group_layoutdetails)
        val detailsHolder = EventDetailsHolder(details)
    }

    private class SmallEventHolder(private val root: View) {
        val cardContainer: CardView = root.findViewById<CardView>(R.id.ncl_event_small_layout_card_container)
        val image: ImageView = root.findViewById<TopCropImageView>(R.id.ncl_event_small_layout_image)
        val calendarText: TextView = root.findViewById<CustomTextView>(R.id.ncl_event_small_layout_calendar_text)
        val bottomText: TextView = root.findViewById<CustomTextView>(R.id.ncl_event_small_layout_card_bottom_text)
    }


    // Cards only show an image; the tap listener goes on root.
    private class CardHolder(val root: View) {
        val image: ImageView = root.findViewById<ImageView>(R.id.ncl_card_basic_layout_image)
    }

    // Holds every item variant; binding shows the one that fits the item
    private class GroupListHolder(root: View) : RecyclerView.ViewHolder(root) {
        /**
         * Kept so binding can change the item's layout params and visibility directly.
         */
        val rootView = root

        val fullscreenView: View = root.findViewById<View>(R.id.ncl_feed_grouplist_item_layout_event_fullscreen)
        val fullscreenHolder = FullscreenEventHolder(fullscreenView)

        val placeholderView: View = root.findViewById<View>(R.id.ncl_feed_item_layout_event_placeholder)
        val placeholderHolder = PlaceholderHolder(placeholderView)

        val bigView: View = root.findViewById<View>(R.id.ncl_feed_grouplist_item_layout_event_big)
        val bigHolder = BigEventHolder(bigView)

        val bigHorizontalView: View = root.findViewById<View>(R.id.ncl_feed_grouplist_item_layout_event_big_horizontal)
        val bigGroupHolder = BigGroupHolder(bigHorizontalView)

        val smallView: View = root.findViewById<View>(R.id.ncl_feed_grouplist_item_layout_event_small)
        val smallHolder = SmallEventHolder(smallView)

        val cardView: View = root.findViewById<View>(R.id.ncl_feed_grouplist_item_layout_card)
        val cardHolder = CardHolder(cardView)
    }

    // Header data for a group row: title, subtitle and deeplink, each possibly null.
    data class FeedItemModel(
            val title: String?,
            val subTitle: String?,
            val deeplink: String?)


    // Inner adapter for one group. Every item inflates the same layout. Binding picks a variant
    // from the item's type and the group's style and layout, sets the item width, loads the image
    // with Picasso, and wires taps, shares and likes to the callbacks. Style and layout are fixed
    // per adapter, so all items in a group come from the same variant family.
    private class GroupListAdapter(private val context: Context?,
                                   private val fragment: ShareFragment?,
                                   private val dataModels: List<DataScreenModel>,
                                   private val dataScreenStyle: DataScreenStyle,
                                   private val dataScreenLayout: DataScreenGroupLayout,
                                   private val title: String?,
                                   private val subtitleColor: Int,
                                   private val onEventTapped: (String?, String?) -> Unit,
                                   private val onImageLoaded: () -> Unit,
                                   private val onLikeChanged: (String, Boolean) -> Unit,
                                   private val fixedWidth: Int,
                                   private val onPlaceholderTapped: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The holder must be non-null, because the layout-params casts in the event and card
         * branches fail on null. In the event branch, each style sets the item width first and
         * then shows its variant.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            // Bind event, card or placeholder type
            val viewHolder = holder as GroupListHolder?

            val dataModel = dataModels[position]
            when (dataModel.mDataScreenType) {
                DataScreenType.event -> {
                    val rvLp = viewHolder?.rootView?.layoutParams as RecyclerView.LayoutParams
                    val groupItem = dataModel as DataScreenEventModel
                    when (dataScreenStyle) {
                        DataScreenStyle.big -> {
                            // Big items fill the row width; reassigning the params makes the view
                            // apply them.
                            rvLp.width = ViewGroup.LayoutParams.MATCH_PARENT
                            viewHolder!!.rootView.layoutParams = rvLp
                            if (dataScreenLayout == DataScreenGroupLayout.horizontal) {
                                viewHolder?.bigHorizontalView?.visibility = View.VISIBLE
                                val bigGroupHolder = viewHolder?.bigGroupHolder
                                // Empty or null image URLs become a null path, so Picasso shows
                                // only the placeholder drawable; the same pattern repeats for
                                // every variant.
                                val imageUrl = groupItem.imageBackground
                                val deeplink = groupItem.mDeeplink
                                val metaData = groupItem.mDataScreenMetaDataModel
                                // Missing metadata shows a like count of 0 and an empty title.
                                val likes = metaData?.likes ?: 0
                                bigGroupHolder?.detailsHolder?.likesCount?.text = likes.toString()
                                LikedFriendsText.showLikedBy(context, bigGroupHolder?.detailsHolder?.likesFriends, metaData?.friendLikes)
                                bigGroupHolder?.detailsHolder?.title?.text = metaData?.title ?: ""
                                metaData?.dateString?.let {
                                    bigGroupHolder?.detailsHolder?.subtitle?.text = it
                                }
                                bigGroupHolder?.detailsHolder?.details?.text = metaData?.location
                                bigGroupHolder?.tag?.visibility = View.VISIBLE
                                bigGroupHolder?.tag?.text = metaData?.category
                                // Both success and error call onImageLoaded, so the caller hears
                                // once per load whether or not the image arrived.
                                PicassoHolder.getPicasso().load(if (imageUrl.isNullOrEmpty()) null else imageUrl)
                                        .placeholder(R.drawable.ic_event_placeholder).into(bigGroupHolder?.image,
                                                object : Callback {
                                                    override fun onSuccess() {
                                                        onImageLoaded()
                                                    }

                                                    override fun onError() {
                                                        onImageLoaded()
                                                    }
                                                })

                                bigGroupHolder?.root?.setOnClickListener {
                                    // Big and card taps pass "" as the tracking name, so they open
                                    // the link without any analytics; only small items pass the
                                    // group title.
                                    onEventTapped(deeplink, "")
                                }
                            } else {
                                // Big events in vertical groups use the full card with invite and
                                // like buttons.
                                viewHolder?.bigView?.visibility = View.VISIBLE
                                bindEventCard(groupItem, viewHolder?.bigHolder)


                            }

                            viewHolder?.smallView?.visibility = View.GONE
                            viewHolder?.fullscreenView?.visibility = View.GONE
                        }
                        DataScreenStyle.small -> {
                            // Small events and small cards are fixed at 120 dp, converted to
                            // pixels for the current density.
                            rvLp.width = ViewUtils.dpToPx(context, 120F)
                            viewHolder?.smallView?.visibility = View.VISIBLE
                            viewHolder?.bigHorizontalView?.visibility = View.GONE
                            viewHolder?.bigView?.visibility = View.GONE
                            viewHolder?.fullscreenView?.visibility = View.GONE
                            val smallHolder = viewHolder?.smallHolder
                            val imageUrl = groupItem.imageBackground
                            val deeplink = groupItem.mDeeplink
                            val metaData = groupItem.mDataScreenMetaDataModel
                            PicassoHolder.getPicasso().load(if (imageUrl.isNullOrEmpty()) null else imageUrl)
                                    .placeholder(R.drawable.ic_event_placeholder).into(smallHolder?.image, object : Callback {
                                        override fun onSuccess() {
                                            onImageLoaded()
                                        }

                                        override fun onError() {
                                            onImageLoaded()
                                        }
                                    })

                            // Because the group title is passed, tapping a small item in a
                            // "Weekend" or "Trending" group logs the matching viewed event before
                            // the link opens.
                            smallHolder?.cardContainer?.setOnClickListener { onEventTapped(deeplink, title) }
                            smallHolder?.calendarText?.text = metaData?.dateString ?: ""
                            smallHolder?.bottomText?.setTextColor(ContextCompat.getColor(context!!, subtitleColor))
                            smallHolder?.bottomText?.text = metaData?.title ?: ""
                            smallHolder?.bottomText?.visibility = View.VISIBLE
                        }

                        DataScreenStyle.none -> { // horizontal event
                            // A fixedWidth above zero sets an exact width, for example 972 px on a
                            // 1080 px screen; zero falls back to wrapping the content.
                            rvLp.width = if (fixedWidth > 0) fixedWidth else ViewGroup.LayoutParams.WRAP_CONTENT
                            viewHolder?.bigView?.visibility = View.VISIBLE
                            viewHolder?.bigHorizontalView?.visibility = View.GONE
                            viewHolder?.smallView?.visibility = View.GONE
                            viewHolder?.fullscreenView?.visibility = View.GONE
                            bindEventCard(groupItem, viewHolder?.bigHolder)

                        }
                        DataScreenStyle.fullscreen -> {
                            rvLp.width = if (fixedWidth > 0) fixedWidth else ViewGroup.LayoutParams.WRAP_CONTENT
                            // Without metadata the item shows the placeholder, whose "discover
                            // more" text calls onPlaceholderTapped.
                            if (groupItem.mDataScreenMetaDataModel != null) {
                                viewHolder?.placeholderView?.visibility = View.GONE
                                viewHolder?.fullscreenView?.visibility = View.VISIBLE
                                val fullscreenHolder = viewHolder?.fullscreenHolder
                                val imageUrl = groupItem.imageBackground
                                val metaData = groupItem.mDataScreenMetaDataModel
                                // The subtitle and details lines of the shared details view are
                                // hidden here; the fullscreen layout shows date, time and location
                                // in their own fields below.
                                fullscreenHolder?.detailsHolder?.subtitle?.visibility = View.GONE
                                fullscreenHolder?.detailsHolder?.details?.visibility = View.GONE
                                // Mutable and captured by the like listener, so the displayed
                                // count follows the toggle without touching the model: 5 likes
                                // becomes 6 when checked and goes back to 5 when unchecked.
                                var likes = metaData?.likes ?: 0
                                fullscreenHolder?.detailsHolder?.likesCount?.text = likes.toString()
                                LikedFriendsText.showLikedBy(context, fullscreenHolder?.detailsHolder?.likesFriends,
                                        groupItem.mDataScreenMetaDataModel?.friendLikes)
                                fullscreenHolder?.detailsHolder?.title?.text = metaData?.title ?: ""
                                metaData?.dateString?.let {
                                    fullscreenHolder?.detailsHolder?.subtitle?.text = it
                                }
                                fullscreenHolder?.detailsHolder?.details?.text = metaData?.location
                                PicassoHolder.getPicasso().load(if (TextUtils.isEmpty(imageUrl)) null else imageUrl)
                                        .placeholder(R.drawable.ic_event_placeholder).into(fullscreenHolder?.image, object : Callback {
                                            override fun onSuccess() {
                                                onImageLoaded()
                                            }

                                            override fun onError() {
                                                onImageLoaded()
                                            }
                                        })
                                // The listener left from an earlier bind is cleared before the
                                // checked state is set, so it does not see this change.
                                fullscreenHolder?.likeButton?.setOnCheckedChangeListener(null)
                                fullscreenHolder?.likeButton?.isChecked = metaData?.isLiked ?: false
                                if (fullscreenHolder != null) {
                                    // onToggled only updates the visible count, which never goes
                                    // below 0. The account call happens in onToggleSettled,
                                    // through onLikeChanged with the event id.
                                    fullscreenHolder.likeButton.setOnCheckedChangeListener(object : CheckChangeListener() {
                                        override fun onToggled(isChecked: Boolean) {
                                            if (isChecked) {
                                                likes++
                                            } else if (likes > 0) {
                                                likes--
                                            }
                                            fullscreenHolder.detailsHolder.likesCount.text = likes.toString()
                                        }

                                        override fun onToggleSettled(isChecked: Boolean) {
                                            onLikeChanged(groupItem.id, isChecked)
                                        }
                                    })
                                }
                                // A missing description shows an empty string rather than hiding
                                // the view.
                                fullscreenHolder?.contentDescription?.text = metaData?.mDataScreenMetaDataDescriptionModel?.content ?: ""

                                val dateString = metaData?.dateString
                                if (dateString != null) {
                                    fullscreenHolder?.contentDate?.text = dateString
                                } else {
                                    fullscreenHolder?.contentDate?.visibility = View.GONE
                                }

                                val time = metaData?.time
                                if (time != null) {
                                    // The time field shows the time object's display text.
                                    fullscreenHolder?.contentTime?.text = time.display
                                } else {
                                    fullscreenHolder?.contentTime?.visibility = View.GONE
                                }

                                val location = metaData?.location
                                if (location != null) {
                                    fullscreenHolder?.location?.text = location
                                } else {
                                    fullscreenHolder?.locationContainer?.visibility = View.GONE
                                }

                                // show the price only for paid events
                                val purchase = metaData?.mDataScreenMetaDataPurchaseModel
                                if (purchase?.price != null && purchase.price.value > 0.0) {
                                    // A price value of 0.0, or no price at all, hides the action
                                    // container; otherwise the purchase title and the formatted
                                    // price are joined with one space.
                                    fullscreenHolder?.actionDescription?.text = purchase.title + " " + DisplayFormatter.formatPrice(purchase.price)
                                } else {
                                    fullscreenHolder?.actionDescriptionContainer?.visibility = View.GONE
                                }

                                // Hidden after filling, so only the fullscreen variant remains
                                // visible.
                                viewHolder?.bigView?.visibility = View.GONE
                                viewHolder?.bigHorizontalView?.visibility = View.GONE
                                viewHolder?.smallView?.visibility = View.GONE

                            } else {
                                viewHolder?.placeholderView?.visibility = View.VISIBLE
                                viewHolder?.fullscreenView?.visibility = View.GONE
                                viewHolder?.placeholderHolder?.discoverMoreText?.setOnClickListener {
                                    onPlaceholderTapped.invoke()
                                }
                            }
                        }
                    }
                }

                // Cards ignore the group's layout. Only small style changes their width; every
                // other style fills the row.
                DataScreenType.card -> {
                    val groupItem = dataModel as DataScreenCardModel
                    val rvLp = viewHolder?.rootView?.layoutParams as RecyclerView.LayoutParams
                    when (dataScreenStyle) {
                        DataScreenStyle.small -> {
                            rvLp.width = ViewUtils.dpToPx(context, 120F)
                        }
                        else -> {
                            rvLp.width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                    viewHolder!!.rootView.layoutParams = rvLp
                    viewHolder?.cardView?.visibility = View.VISIBLE
                    viewHolder?.cardHolder?.root?.setBackgroundResource(0)
                    val cardHolder = viewHolder?.cardHolder
                    // let only scopes the card fields; a card has no metadata, title or like state
                    // to bind.
                    groupItem.let {
                        val imageUrl = it.imageBackground
                        val deeplink = it.mDeeplink
                        PicassoHolder.getPicasso().load(if (imageUrl.isNullOrEmpty()) null else imageUrl)
                                .placeholder(R.drawable.ic_event_placeholder).into(cardHolder?.image, object : Callback {
                                    override fun onSuccess() {
                                        onImageLoaded()
                                    }

                                    override fun onError() {
                                        onImageLoaded()
                                    }
                                })
                        cardHolder?.root?.setOnClickListener { onEventTapped(deeplink, "") }
                    }
                }

                else -> {
                    // Items of unknown type hide the whole item view while still taking a slot in
                    // the adapter count.
                    viewHolder?.rootView?.visibility = View.GONE
                }
            }

        }

        /**
         * Fills a BigEventHolder for big vertical events and none-style events: likes count,
         * friend likes, title, date, location, category, image, tap, invite and like. A null
         * holder makes every step a no-op.
         */
        private fun bindEventCard(eventCardModel: DataScreenEventModel, bigHolder: BigEventHolder?) {
            val imageUrl = eventCardModel.imageBackground
            val deeplink = eventCardModel.mDeeplink
            val metaData = eventCardModel.mDataScreenMetaDataModel
            // Captured the same way as the fullscreen counter: 0 checked gives 1, and unchecking
            // at 0 stays at 0.
            var likes = metaData?.likes ?: 0
            bigHolder?.detailsHolder?.likesCount?.text = likes.toString()
            LikedFriendsText.showLikedBy(context, bigHolder?.detailsHolder?.likesFriends,
                    eventCardModel.mDataScreenMetaDataModel?.friendLikes)
            bigHolder?.detailsHolder?.title?.text = metaData?.title ?: ""
            metaData?.dateString?.let {
                bigHolder?.detailsHolder?.subtitle?.text = it
            }
            bigHolder?.detailsHolder?.details?.text = metaData?.location
            bigHolder?.tag?.text = metaData?.category
            PicassoHolder.getPicasso().load(if (imageUrl.isNullOrEmpty()) null else imageUrl)
                    .placeholder(R.drawable.ic_event_placeholder).into(bigHolder?.image, object : Callback {
                        override fun onSuccess() {
                            onImageLoaded()
                        }

                        override fun onError() {
                            onImageLoaded()
                        }
                    })
            bigHolder?.root?.setOnClickListener { onEventTapped(deeplink, "") }
            bigHolder?.inviteButton?.setOnClickListener {
                // The invite shares the event title and date with an empty extra text.
                shareEvent(metaData?.title, metaData?.dateString, "")
            }
            // Same order as the fullscreen variant: clear the listener, restore isLiked, then
            // attach the new listener.
            bigHolder?.likeButton?.setOnCheckedChangeListener(null)
            bigHolder?.likeButton?.isChecked = metaData?.isLiked ?: false
            if (bigHolder != null) {
                bigHolder.likeButton.setOnCheckedChangeListener(object : CheckChangeListener() {
                    override fun onToggled(isChecked: Boolean) {
                        if (isChecked) {
                            likes++
                        } else if (likes > 0) {
                            likes--
                        }
                        bigHolder.detailsHolder.likesCount.text = likes.toString()
                    }

                    override fun onToggleSettled(isChecked: Boolean) {
                        onLikeChanged(eventCardModel.id, isChecked)
                    }
                })
            }
        }

        /**
         * Sharing needs an Activity; any other context, including null, makes the invite button do
         * nothing.
         */
        private fun shareEvent(eventTitle: String?, dateString: String?, extra: String) {
            if (context is Activity) {
                ShareHelper.shareArticle(context, context.getString(R.string.invite_chooser_text), eventTitle, dateString, extra)
            }
        }

        override fun getItemCount(): Int {
            return dataModels.size
        }

        /**
         * One layout serves every variant, so viewType is ignored; the type- and style-based
         * choice happens at bind time.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.ncl_feed_grouplist_item_layout, parent, false)
            return GroupListHolder(view)
        }

    }

}
