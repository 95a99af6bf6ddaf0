/*
 * Fills one big event card from its event model after a delay and reveals it. BigEventCard posts
 * this runnable. It makes the card's root visible and gives the container 8dp margins, plus
 * elevation and corner radius when the container is a CardView. It then copies title, date,
 * location, category, like count and liked-by friends into card.mViewHolder, which
 * BigEventCard.bindView must already have set. Root clicks go to BigEventCard.openDeeplink, and
 * like toggles update a local count before BigEventCard.setArticleLiked is called.
 */
package com.alsabex.selfcare.noncircles.ui.dashboard

import android.content.res.Resources
import android.support.v7.widget.CardView
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.alsabex.api.model.account.DataScreenEventModel
import com.alsabex.discover.R
import com.alsabex.selfcare.util.LikedFriendsText
import com.alsabex.selfcare.util.PicassoHolder
import com.alsabex.selfcare.util.listener.CheckChangeListener

internal class BigEventBindRunnable(private val view: View, private val card: BigEventCard) : Runnable {

    override fun run() {
        card.baseItemHolder.rootView.visibility = View.VISIBLE
        val container = card.baseItemHolder.cardView
        val layoutParams = container.layoutParams as FrameLayout.LayoutParams
        // Converts 8dp to pixels with the system density, so a density of 2.0 gives a 16px margin
        // on every side.
        val margin = (8 * Resources.getSystem().displayMetrics.density).toInt()
        layoutParams.setMargins(margin, margin, margin, margin)
        container.layoutParams = layoutParams
        container.setBackgroundResource(0)
        // Only a CardView gets elevation and radius; any other container keeps just the margins
        // and cleared background.
        val cardView = container as? CardView
        if (cardView != null) {
            cardView.setBackgroundResource(0)
            cardView.cardElevation = 8 * Resources.getSystem().displayMetrics.density
            cardView.radius = 8 * Resources.getSystem().displayMetrics.density
        }
        // The safe cast yields null for any other model type, so every field below falls back to
        // empty text, zero likes or unliked.
        val eventModel = card.eventModel?.mDataScreenEventModel as? DataScreenEventModel
        val imageBackground = eventModel?.imageBackground ?: ""
        val deeplink = eventModel?.mDeeplink ?: ""
        val meta = eventModel?.mDataScreenMetaDataModel
        // A var because the toggle listener captures and changes it, so the shown count follows
        // taps without rereading the model.
        var likesCount = meta?.likes ?: 0
        card.mViewHolder.detailsBinder.likesCount.text = likesCount.toString()
        LikedFriendsText.showLikedBy(card.context, card.mViewHolder.detailsBinder.likesFriends, eventModel?.mDataScreenMetaDataModel?.friendLikes)
        card.mViewHolder.detailsBinder.title.text = meta?.title ?: ""
        // Unlike the other fields, the subtitle is left as it was when no date string is present.
        if (meta?.dateString != null) {
            card.mViewHolder.detailsBinder.subtitle.text = meta.dateString
        }
        card.mViewHolder.detailsBinder.details.text = meta?.location
        card.mViewHolder.tag.text = meta?.category
        // With an empty URL no load is started, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(imageBackground)) {
            PicassoHolder.getPicasso().load(if (TextUtils.isEmpty(imageBackground)) null else imageBackground).placeholder(R.drawable.ic_event_placeholder).into(card.mViewHolder.image, null)
        }
        card.mViewHolder.root.setOnClickListener {
            card.getAnalyticsName()
            BigEventCard.openDeeplink(card, deeplink)
        }
        // The listener is removed first so that restoring the saved liked state does not fire
        // onToggled and change the count.
        card.mViewHolder.likeButton.setOnCheckedChangeListener(null)
        card.mViewHolder.likeButton.isChecked = meta?.isLiked ?: false
        // A liked event leaves the button disabled, so it cannot be unliked from this card.
        card.mViewHolder.likeButton.isEnabled = !card.mViewHolder.likeButton.isChecked
        card.mViewHolder.likeButton.setOnCheckedChangeListener(object : CheckChangeListener() {

            override fun onToggled(isChecked: Boolean) {
                if (isChecked) {
                    likesCount++
                    card.mViewHolder.likeButton.isEnabled = false
                } else if (likesCount > 0) {
                    likesCount--
                }
                card.mViewHolder.detailsBinder.likesCount.text = likesCount.toString()
            }

            // The server action is sent from the settled callback rather than on each toggle. A
            // missing model passes a null id.
            override fun onToggleSettled(isChecked: Boolean) {
                BigEventCard.setArticleLiked(eventModel?.id, isChecked)
            }
        })
        view.setBackgroundResource(0)
    }

}
