/*
 * Shows categories as one-line rows in a RecyclerView, using the same row layout as the article
 * list, and passes the tapped category to a callback from the caller. Each bind reattaches the
 * click handler, so a recycled row reports the category now at its position.
 */
package com.alsabex.selfcare.faq.category

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.faq.models.Category
import com.alsabex.selfcare.ui.widget.CustomTextView
import kotlin.properties.Delegates

class CategoryAdapter(val onClickListener: (Category) -> Unit) : RecyclerView.Adapter<CategoryAdapter.HelpVH>() {
    /**
     * Any assignment, including the same list again, triggers a full notifyDataSetChanged with no
     * item-level diffing.
     */
    var list: List<Category> by Delegates.observable<List<Category>>(emptyList()) { _, _, _ -> notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.support_help_listitem, parent, false)
        return HelpVH(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: HelpVH, position: Int) {
        val category = list[position]
        holder.title?.text = category.name
        holder.itemView.setOnClickListener {
            onClickListener(category)
        }
    }

    inner class HelpVH(view: View?) : RecyclerView.ViewHolder(view) {
        val title = view?.findViewById<CustomTextView>(R.id.support_help_listitem_label)
    }
}
