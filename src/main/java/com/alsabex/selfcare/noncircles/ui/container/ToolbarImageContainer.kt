/*
 * Sets up a horizontal image strip on a given RecyclerView that snaps page by page. The
 * constructor creates an adapter over an empty list and installs it with a horizontal linear
 * layout. It attaches a PagerSnapHelper so that a fling settles on a single image, and adds
 * spacing between items. The adapter loads each URL through Picasso into a top-cropped image view.
 */
package com.alsabex.selfcare.noncircles.ui.container

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.adapter.list.SpacingItemDecoration
import com.alsabex.selfcare.ui.widget.TopCropImageView
import com.alsabex.selfcare.util.PicassoHolder

class ToolbarImageContainer {

    private val context: Context?
    var adapter: ToolbarImageAdapter? = null
        private set

    constructor(context: Context?, mRecyclerView: RecyclerView) {
        this.context = context

        // The adapter starts with an empty list, so getItemCount returns 0 and no images show.
        adapter = ToolbarImageAdapter(ArrayList<String>())
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        PagerSnapHelper().attachToRecyclerView(mRecyclerView)

        mRecyclerView.addItemDecoration(SpacingItemDecoration(32f, 0f, 0f, 0f, false))
    }

    class ToolbarImageAdapter(val dataModelList: List<String>) : RecyclerView.Adapter<ToolbarImageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ToolbarImageViewHolder {
            val inflater = LayoutInflater.from(parent?.context)
            return ToolbarImageViewHolder(inflater.inflate(R.layout.ncl_feed_toolbar_image_item_layout, parent, false))
        }

        override fun onBindViewHolder(holder: ToolbarImageViewHolder?, position: Int) {
            val imageUrl = dataModelList[position]
            // An empty URL is passed as null, which Picasso treats as no image, so the gradient
            // placeholder is shown.
            PicassoHolder.getPicasso().load(if (TextUtils.isEmpty(imageUrl)) null else imageUrl).placeholder(R.drawable.discover_bg_gradient).into(holder?.image, null)
        }

        override fun getItemCount(): Int {
            return dataModelList.size
        }
    }

    class ToolbarImageViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        val image: TopCropImageView

        init {
            // Each item layout must contain this id, and the view under it must be a
            // TopCropImageView.
            image = root.findViewById(R.id.ncl_fragment_discover_details_image)
        }
    }
}
