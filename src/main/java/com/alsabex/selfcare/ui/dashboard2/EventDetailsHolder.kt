/*
 * Looks up the views of an event details layout once, at construction. It exposes the like count,
 * the friends who liked it, and the title, subtitle and details text views for callers to fill.
 */
package com.alsabex.selfcare.ui.dashboard2

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.widget.CustomTextView

class EventDetailsHolder(content: View) {

    private val contentView: View
    private val likesContainer: View;
    val likesCount: TextView
    val likesFriends: TextView

    val title: TextView
    val subtitle: TextView
    val details: TextView

    init {
        this.contentView = content

        // The !! assertions make construction throw if any id is missing from the given view, so
        // the holder must be built from the matching layout.
        likesContainer = contentView.findViewById<LinearLayout>(R.id.ncl_event_details_layout_likes_container)!!
        likesCount = contentView.findViewById<CustomTextView>(R.id.ncl_event_details_layout_likes_count)!!
        likesFriends = contentView.findViewById<CustomTextView>(R.id.ncl_event_details_layout_likes_friends)!!

        title = contentView.findViewById<CustomTextView>(R.id.ncl_event_details_layout_title)!!
        subtitle = contentView.findViewById<CustomTextView>(R.id.ncl_event_details_layout_subtitle)!!
        details = contentView.findViewById<CustomTextView>(R.id.ncl_event_details_layout_details)!!
    }
}
