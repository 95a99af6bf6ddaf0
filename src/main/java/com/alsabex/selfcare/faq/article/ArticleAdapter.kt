/*
 * Shows articles as one-line rows in a RecyclerView and hands the tapped article to a callback
 * from the caller. Assigning a new list redraws every row. Each bind reattaches the click handler,
 * so a recycled row reports the article now at its position rather than an earlier one.
 */
package com.alsabex.selfcare.faq.article

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.faq.models.Article
import com.alsabex.selfcare.ui.widget.CustomTextView
import kotlin.properties.Delegates

class ArticleAdapter(val onClickListener: (Article) -> Unit) : RecyclerView.Adapter<ArticleAdapter.ArticleVH>() {
    /**
     * Every assignment, even of the same list again, triggers a full notifyDataSetChanged rather
     * than item-level updates.
     */
    var list: List<Article> by Delegates.observable<List<Article>>(emptyList()) { _, _, _ -> notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.support_help_listitem, parent, false)
        return ArticleVH(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ArticleVH, position: Int) {
        val section = list[position]
        holder.title?.text = section.name
        holder.itemView.setOnClickListener {
            onClickListener(section)
        }
    }

    inner class ArticleVH(view: View?) : RecyclerView.ViewHolder(view) {
        val title = view?.findViewById<CustomTextView>(R.id.support_help_listitem_label)
    }

}
