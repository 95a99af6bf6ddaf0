/*
 * Loads one article by id and shows it, with a like button and a list of similar events. onStart
 * registers articleListener and asks the account controller to navigate to the id from the
 * arguments; onStop unregisters the listener. A successful result fills the details holder and,
 * when similar items arrive with it, a DiscoverFeedView on the RecyclerView. A failed result goes
 * to showError. Tapping like flips the local state at once and sends a like or unlike action for
 * the same id.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alsabex.api.model.account.DataScreenPageModel
import com.alsabex.api.model.newsfeed.ArticleActionType
import com.alsabex.api.model.newsfeed.NewsFeedArticle
import com.alsabex.discover.R
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel
import com.alsabex.selfcare.noncircles.ui.container.DiscoverFeedView
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.dashboard2.EventDetailsHolder
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.util.DisplayFormatter
import com.alsabex.selfcare.util.LikedFriendsText

/**
 * Details of one event article (screen 10009), given by the "feed_article_id" argument: title,
 * category, day, date and time, place, price and description, likes (and the friends who liked it)
 * with a like toggle, and the similar events the server sends with it.
 */
class NclDiscoverDetailsFragment : BaseFragment() {

    private var host: StringResultListener? = null
    /**
     * The last article shown. It stays null until a successful result arrives.
     */
    private var article: NewsFeedArticle? = null
    /**
     * Mirrors the like button's selected state. showArticle sets it from the article's metadata,
     * and toggleLike flips it.
     */
    private var liked = false
    /**
     * This and the two views below are set in onCreateView. showArticle and toggleLike use them,
     * so the view must exist before a result or a tap.
     */
    private lateinit var details: EventDetailsHolder
    private lateinit var likeButton: TextView
    private lateinit var similarList: RecyclerView
    /**
     * Rebuilt on each result that carries similar items. It is kept after the list is hidden.
     */
    private var similarFeed: DiscoverFeedView? = null

    private val articleListener = object : ScreenView.ScreenViewAdapter() {
        override fun showData(result: InternalOperationResult?, model: NewsFeedArticle?, similar: DataScreenPageModel?) {
            if (result?.isSuccess == true && model != null) {
                showArticle(model, similar)
            } else if (result != null) {
                showError(result.status, result.exception)
            }
        }
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        host = context as? StringResultListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.ncl_fragment_discover_details, container, false)
        details = EventDetailsHolder(view.findViewById(R.id.ncl_discover_details_event))
        likeButton = view.findViewById(R.id.ncl_discover_details_like)
        similarList = view.findViewById(R.id.ncl_discover_details_similar)
        view.findViewById<View>(R.id.ncl_discover_details_close).setOnClickListener { activity?.onBackPressed() }
        likeButton.setOnClickListener { toggleLike() }
        return view
    }

    override fun onStart() {
        super.onStart()
        applicationController.internalSender.sessionService.addAccountListener(articleListener, handler)
        // The id comes from the arguments on every start, so the article is requested again after
        // each stop and start.
        val articleId = arguments?.getString("feed_article_id")
        // A missing or empty id sends no request, and the screen then stays unfilled.
        if (!articleId.isNullOrEmpty()) {
            applicationController.controllers.accountController.navigateTo(articleId)
        }
    }

    override fun onStop() {
        super.onStop()
        applicationController.internalSender.sessionService.removeAccountListener(articleListener)
    }

    private fun showArticle(model: NewsFeedArticle, similar: DataScreenPageModel?) {
        article = model
        // Missing metadata counts as not liked.
        liked = model.metadata?.isLiked ?: false
        // The parsed article keeps the event's title in "id" and its day in "headline".
        details.title.text = model.id
        details.subtitle.text = model.summary
        // Below them, a line each: day, date and time ("author", "thumbnail"), place ("banner"),
        // purchase and price ("action"), and the description's content and details ("link").
        val place = model.banner
        // Within a line, null and empty parts are dropped and the rest are joined with ", ". Empty
        // lines are then dropped and the rest joined with newlines. For example, headline
        // "Saturday", no author and thumbnail display "8 pm" give "Saturday, 8 pm". A place with
        // only addressLine1 and zipCode gives "addressLine1, zipCode" on the next line.
        details.details.text = listOf(
                listOf(model.headline, model.author?.display, model.thumbnail?.display),
                listOf(place?.addressLine1, place?.addressLine2, place?.addressLine3, place?.zipCode),
                listOf(model.action?.let { "${it.title}: ${DisplayFormatter.formatPriceRaw(it.price)}" }),
                listOf(model.link?.name),
                listOf(model.link?.type)
        ).map { line -> line.filterNot { it.isNullOrEmpty() }.joinToString(", ") }.filter { it.isNotEmpty() }.joinToString("\n")
        // Missing metadata shows 0 likes.
        details.likesCount.text = (model.metadata?.likes ?: 0).toString()
        LikedFriendsText.showLikedBy(context, details.likesFriends, model.metadata?.friendLikes)
        likeButton.isSelected = liked
        // The similar list shows only when the server's page model has at least one item. With
        // null or empty, the RecyclerView is hidden.
        if (similar?.mDataScreenModelList?.isNotEmpty() == true) {
            // The page is wrapped in a DataScreenDashBoardModel with its other two parts null.
            // Taps go to host, which may be null.
            similarFeed = DiscoverFeedView(context, DataScreenDashBoardModel(similar, null, null), similarList, host)
            similarList.visibility = View.VISIBLE
        } else {
            similarList.visibility = View.GONE
        }
    }

    private fun toggleLike() {
        // Uses the id from the arguments, not the article field, so it works even before a result
        // arrives. Without an id, a tap does nothing.
        val id = arguments?.getString("feed_article_id") ?: return
        // The state and the button flip before the request is sent. A later showArticle resets
        // them from the server's metadata.
        liked = !liked
        likeButton.isSelected = liked
        // Sends the new state. For example, liked going from false to true sends like, and a
        // second tap sends unlike.
        applicationController.controllers.accountController.performArticleActionFor(id, if (liked) ArticleActionType.like else ArticleActionType.unlike)
    }

    companion object {
        @JvmField
        val TAG: String = NclDiscoverDetailsFragment::class.java.simpleName

        /**
         * The args should carry the article id under "feed_article_id", which onStart and
         * toggleLike read.
         */
        fun newInstance(args: Bundle?): NclDiscoverDetailsFragment {
            val fragment = NclDiscoverDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
