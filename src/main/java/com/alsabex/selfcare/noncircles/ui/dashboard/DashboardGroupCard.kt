/*
 * Shows a horizontal RecyclerView of card and event tiles under a title and "more" header, inside
 * a dashboard card. bindView stores the root view, hides it, and attaches a DataAdapter. Item
 * clicks from the adapter log a "viewed" event and pass the deeplink to the listener. Each
 * finished image load reveals the header. One second later the root is shown, margins, texts and
 * colours are applied, and the subclass hook onViewBound runs last. Touches on the list go through
 * handleTouch, which records a swipe through trackSwipe when the finger lifts.
 */
package com.alsabex.selfcare.noncircles.ui.dashboard

import android.content.Context
import android.content.res.Resources
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alsabex.api.model.account.DataScreenCardModel
import com.alsabex.api.model.account.DataScreenEventModel
import com.alsabex.api.model.account.DataScreenGroupLayout
import com.alsabex.api.model.account.DataScreenModel
import com.alsabex.api.model.account.DataScreenType
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.dashboard.DashboardCard
import com.alsabex.selfcare.ui.dashboard2.EventDetailsHolder
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.ui.widget.TopCropImageView
import com.alsabex.selfcare.util.LikedFriendsText
import com.alsabex.selfcare.util.PicassoHolder
import com.alsabex.selfcare.util.ViewUtils
import com.squareup.picasso.Callback

/**
 * Base class for a dashboard card that displays multiple card events in a horizontal list. Subclasses
 * can adjust the views once they are bound
 */
abstract class DashboardGroupCard(context: Context?,
                                  title: String?,
                                  moreLabel: String?,
                                  moreDeeplink: String?,
                                  groupLayout: DataScreenGroupLayout,
                                  dataScreenModels: List<DataScreenModel>,
                                  listener: StringResultListener?,
                                  fullWidthCards: Boolean = false,
                                  whiteText: Boolean = false) : DashboardCard(context) {

  /**
   * Looks up the child views of ncl_group_item_layout once per inflated item; detailsHolder wraps
   * the details container so the event branch can fill its likes, title, subtitle and location.
   */
  protected class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val cardView: CardView = itemView.findViewById<CardView>(R.id.ncl_group_item_card_container)
    val imageView: ImageView = itemView.findViewById<TopCropImageView>(R.id.ncl_group_item_layout_image)
    val titleView: TextView = itemView.findViewById<CustomTextView>(R.id.ncl_group_item_card_bottom_text)
    val calendarContainer: View = itemView.findViewById<RelativeLayout>(R.id.ncl_group_item_layout_calendar_container)
    val calendarText: TextView = itemView.findViewById<CustomTextView>(R.id.ncl_group_item_layout_calendar_text)
    val detailsContainer: View = itemView.findViewById<RelativeLayout>(R.id.ncl_group_item_layout_details_container)
    val detailsHolder: EventDetailsHolder = EventDetailsHolder(detailsContainer)

  }

  /**
   * Binds each model by its DataScreenType. compactCards picks a narrow calendar-plus-title tile
   * over the full details tile, and tintWhite whites the compact title. itemClickCallback receives
   * the deeplink, the page title and the background image URL.
   */
  protected class DataAdapter(
    private val context: Context?,
    private val dataModels: List<DataScreenModel>,
    private val pageTitle: String?,
    private val itemClickCallback:(deeplink: String?, pageTitle: String?, imageUrl: String?) -> Unit,
    private val imageLoadedCallback: () -> Unit,
    private val compactCards: Boolean,
    private val tintWhite: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
      // attachToRoot is false because the RecyclerView attaches the item view itself.
      val layoutInflater = LayoutInflater.from(parent?.context).inflate(R.layout.ncl_group_item_layout, parent, false)

      return ItemViewHolder(layoutInflater)
    }

    override fun getItemCount(): Int {
      return dataModels.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
      val itemHolder = holder as ItemViewHolder?

      dataModels[position].apply {

        // Types other than card and event bind nothing, so a recycled holder keeps whatever it
        // showed last.
        when (mDataScreenType) {
          DataScreenType.card -> {
            val card = this as? DataScreenCardModel
            val background = card?.imageBackground
            // Despite its name, title holds the thumbnail URL that is loaded into the image.
            val title = card?.imageThumb
            val deeplink = card?.mDeeplink
            // Card items with no thumbnail get neither an image load nor a click listener. A
            // recycled holder is reset to the placeholder with its old listeners cleared.
            if (!TextUtils.isEmpty(title)) {

              // Success and error both call imageLoadedCallback, so the header is revealed however
              // the load ends.
              PicassoHolder.getPicasso()
                .load(title)
                .placeholder(R.drawable.ic_event_placeholder)
                .into(itemHolder?.imageView, object : Callback {
                  override fun onSuccess() {
                    imageLoadedCallback()
                  }

                  override fun onError() {
                    imageLoadedCallback()
                  }
                })

              // For card items the click listener sits on the image view rather than the card, and
              // it passes imageBackground as the image URL.
              itemHolder?.imageView?.setOnClickListener {
                itemClickCallback(deeplink, pageTitle, background)
              }
            } else {
              // Cancelling first stops an in-flight load from an earlier binding of this recycled
              // view from replacing the placeholder.
              itemHolder?.imageView?.let { PicassoHolder.getPicasso().cancelRequest(it) }
              itemHolder?.imageView?.setImageResource(R.drawable.ic_event_placeholder)
              itemHolder?.imageView?.setOnClickListener(null)
              itemHolder?.cardView?.setOnClickListener(null)
              itemHolder?.detailsContainer?.visibility = View.GONE
            }
          }
          DataScreenType.event -> {

            val event = this as? DataScreenEventModel
            val background = event?.imageBackground
            val deeplink = event?.mDeeplink
            val meta = event?.mDataScreenMetaDataModel
            // show different details depending on card size to handle restricted size cards
            if (compactCards) {
              // reduce the card width
              val layoutParams = itemHolder?.itemView?.layoutParams as RecyclerView.LayoutParams
              // Compact tiles are narrowed to 120 dp, converted to pixels by ViewUtils.dpToPx.
              layoutParams.width = ViewUtils.dpToPx(context, 120f)
              itemHolder.itemView.layoutParams = layoutParams

              // A missing date becomes an empty calendar label; a present one is upper-cased.
              val calText = meta?.dateString?.toUpperCase() ?: ""

              // show a compact element with only the cal date and the title
              itemHolder.calendarText.text = calText
              itemHolder.calendarContainer.visibility = View.VISIBLE
              if (tintWhite) {
                // The colour is only set when tintWhite is true and is not reset otherwise.
                itemHolder.titleView.setTextColor(context?.resources?.getColor(R.color.white) ?: 0)
              }
              itemHolder.titleView.text = meta?.title ?: ""
              itemHolder.titleView.visibility = View.VISIBLE
              itemHolder?.detailsContainer?.visibility = View.GONE
            } else {
              itemHolder?.calendarContainer?.visibility = View.GONE
              itemHolder?.titleView?.visibility = View.GONE
              itemHolder?.detailsContainer?.visibility = View.VISIBLE
              // Missing likes show as "0".
              itemHolder?.detailsHolder?.likesCount?.text = (meta?.likes ?: 0).toString()
              // show the friends who liked it
              LikedFriendsText.showLikedBy(context, itemHolder?.detailsHolder?.likesFriends, event?.mDataScreenMetaDataModel?.friendLikes)
              itemHolder?.detailsHolder?.title?.text = meta?.title ?: ""
              // The subtitle is only written when a date exists, so otherwise a recycled holder
              // keeps its previous subtitle.
              meta?.dateString?.apply {
                itemHolder?.detailsHolder?.subtitle?.text = this
              }
              itemHolder?.detailsHolder?.details?.text = meta?.location
            }

            // An empty background URL is turned into null. Picasso makes no request for a null
            // path and just shows the placeholder.
            PicassoHolder.getPicasso()
              .load(if (background.isNullOrEmpty()) null else background)
              .placeholder(R.drawable.ic_event_placeholder)
              .into(itemHolder?.imageView, object : Callback {
                override fun onSuccess() {
                  imageLoadedCallback()
                }

                override fun onError() {
                  imageLoadedCallback()
                }
              })
            // Event tiles listen on the whole card, unlike card tiles, which listen on the image
            // only.
            itemHolder?.cardView?.setOnClickListener {
              // callback to parent for click events
              itemClickCallback(deeplink, pageTitle, background)
            }
          }
          else -> {
          }
        }
      }

    }
  }

  companion object {
    @JvmField
    val TAG = DashboardGroupCard::class.java.simpleName

    /**
     * Maps the page title to an analytics event by a case-insensitive substring match. "weekend"
     * is checked before "trending", so a title containing both counts as weekend. swipe is true
     * from touch handling and false from item taps. For example, "Trending Now" with swipe false
     * sends discoverTrendingEventsViewed. Any other title leaves both names empty, and nothing is
     * sent.
     */
    fun trackSwipe(pageTitle: String?, swipe: Boolean) {
      val eventName: String
      val eventLabel: String
      if (pageTitle?.contains("weekend", true) == true) {
        if (swipe) {
          eventName = "swipeTilesWeekendEvents"
          eventLabel = "Swipe Tiles Weekend Events"
        } else {
          eventName = "dashboardWeekendEventsViewed"
          eventLabel = "Dashboard Weekend Events Viewed"
        }
      } else if (pageTitle?.contains("trending", true) == true) {
        if (swipe) {
          eventName = "swipeTilesTrendingEvents"
          eventLabel = "Swipe Tiles Trending Events"
        } else {
          eventName = "discoverTrendingEventsViewed"
          eventLabel = "Discover Trending Events Viewed"
        }
      } else {
        eventLabel = ""
        eventName = ""
      }
      if (eventName.isNotEmpty()) {
        // Sent under the "Discover" category with an empty fourth argument and value 0.
        AmApplication.getControllerService()
          .controllers
          .analytics
          .trackEvent(eventName, "Discover", eventLabel, "", 0)
      }
    }
  }

  /**
   * Assigned at the start of bindView; updateHeaderVisibility reads it, so that call must come
   * after bindView.
   */
  protected lateinit var rootView: View

  private var adapter: DataAdapter? = null

  /**
   * Set true on ACTION_DOWN and false on any other action by handleTouch.
   */
  private var touching = false

  private val cardContext = context

  private val usePrimaryHeaderColor = false

  private val title = title

  private val listener = listener

  private val moreLabel = moreLabel

  private val moreDeeplink = moreDeeplink

  protected val groupLayout = groupLayout

  protected val dataScreenModels = dataScreenModels

  private val whiteText = whiteText

  private val fullWidthCards = fullWidthCards

  /**
   * Called with the root view at the end of the delayed setup, after the base styling, so changes
   * made here override it.
   */
  abstract fun onViewBound(view: View?)

  override fun getLayoutId(): Int {
    return R.layout.ncl_group_horizontal_layout
  }

  override fun getAnalyticsName(): String {
    return ""
  }

  /**
   * Left empty; content comes from the models given to the constructor.
   */
  override fun bindData(model: BaseDataModel?) {
  }

  override fun isDismissible(): Boolean {
    return false
  }

  fun isSwipeable(): Boolean {
    return true
  }

  /**
   * Showing reveals the title, and the "more" link only when moreLabel is non-empty. Hiding
   * removes both.
   */
  private fun updateHeaderVisibility(show: Boolean) {
    if (show) {
      rootView.findViewById<CustomTextView>(R.id.ncl_group_horizontal_title).visibility = View.VISIBLE
      if (!TextUtils.isEmpty(moreLabel)) {
        rootView.findViewById<CustomTextView>(R.id.ncl_group_horizontal_more).visibility = View.VISIBLE
      } else {
        rootView.findViewById<CustomTextView>(R.id.ncl_group_horizontal_more).visibility = View.GONE
      }
    } else {
      rootView.findViewById<CustomTextView>(R.id.ncl_group_horizontal_title).visibility = View.GONE
      rootView.findViewById<CustomTextView>(R.id.ncl_group_horizontal_more).visibility = View.GONE
    }
  }

  /**
   * Setup the views with the data models received
   */
  override fun bindView(view: View?) {
    // Stored for updateHeaderVisibility, which runs later from image callbacks.
    view?.apply {
      this@DashboardGroupCard.rootView = this
    }
    view?.apply {
      // hide until the delayed setup below has run
      visibility = View.GONE
      // setup the recycler view
      adapter = DataAdapter(cardContext, dataScreenModels, title, { deeplink, pageTitle, _ ->
        trackSwipe(pageTitle, false)
        // Item taps log the "viewed" analytics event, then forward the deeplink; the image URL
        // argument is ignored.
        listener?.onResult(deeplink)

      }, {
        // Every finished tile image calls this, so the header appears once the first image
        // completes. Later calls reapply the same state.
        refreshHeader()
      }, fullWidthCards, whiteText)

      // Nested scrolling is disabled, so the horizontal list does not take part in the parent's
      // nested scrolling.
      findViewById<RecyclerView>(R.id.ncl_group_horizontal_recyclerview)?.isNestedScrollingEnabled = false
      findViewById<RecyclerView>(R.id.ncl_group_horizontal_recyclerview)?.adapter = adapter
      // Returning false leaves the event unconsumed, so the RecyclerView still scrolls normally.
      findViewById<RecyclerView>(R.id.ncl_group_horizontal_recyclerview)?.setOnTouchListener { _, event ->
        handleTouch(title, event)
        false
      }
      // The header stays hidden until the first image load finishes.
      updateHeaderVisibility(false)
      // Runs after 1000 ms on the view's message queue. Until then the whole card stays GONE.
      postDelayed({
        // now show the view
        visibility = View.VISIBLE
        // adjust margins and backgrounds
        cardHolder.cardView.apply {
          val lp = layoutParams as FrameLayout.LayoutParams
          // Uses 8 dp from the system density; at density 2.0 this gives 16 px margins on the left
          // and right.
          val margin = (Resources.getSystem().displayMetrics.density * 8f).toInt()
          lp.setMargins(margin, 0, margin, 0)
          layoutParams = lp
          // Removes the card background so the tiles sit directly on the dashboard.
          setBackgroundResource(0)
        }
        if (usePrimaryHeaderColor) {
          findViewById<CustomTextView>(R.id.ncl_group_horizontal_title).setTextColor(cardContext?.resources?.getColor(R.color.primary_header_color) ?: 0)
          findViewById<CustomTextView>(R.id.ncl_group_horizontal_title).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        findViewById<CustomTextView>(R.id.ncl_group_horizontal_title).text = title ?: ""
        findViewById<CustomTextView>(R.id.ncl_group_horizontal_more).text = moreLabel ?: ""
        // The "more" link forwards moreDeeplink to the same listener as item taps.
        findViewById<CustomTextView>(R.id.ncl_group_horizontal_more).setOnClickListener {
          listener?.onResult(moreDeeplink)
        }
        if (whiteText) {
          findViewById<CustomTextView>(R.id.ncl_group_horizontal_title).setTextColor(cardContext?.resources?.getColor(R.color.white) ?: 0)
          findViewById<CustomTextView>(R.id.ncl_group_horizontal_more).setTextColor(cardContext?.resources?.getColor(R.color.white) ?: 0)
        }
        // Clears the root's background as well as the card's.
        setBackgroundResource(0)

        // override any view styles as a final step if required
        onViewBound(this)
      }, 1000L)
    }
  }

  /**
   * Invoked from the adapter's image callbacks to reveal the header.
   */
  private fun refreshHeader() {
    updateHeaderVisibility(true)
  }

  /**
   * Only ACTION_UP records a swipe, so MOVE and CANCEL do not. Any lift of the finger on the list
   * counts, including one that ends a plain tap.
   */
  private fun handleTouch(pageTitle: String?, event: MotionEvent?) {
    event?.let {
      if (it.action == MotionEvent.ACTION_DOWN) {
        touching = true
      } else {
        touching = false
        if (it.action == MotionEvent.ACTION_UP) {
          trackSwipe(pageTitle, true)
        }
      }
    }
  }
}
