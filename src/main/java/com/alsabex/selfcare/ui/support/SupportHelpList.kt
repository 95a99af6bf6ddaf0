/*
 * Shows help-center search articles as a vertical RecyclerView list with dividers inside a
 * dashboard item, or an empty view when the results are empty. The holder is created once and kept
 * in the view's tag, and each getView builds a fresh adapter from the stored list. setArticles
 * stores the list, hands it to the current adapter and switches between the list and the empty
 * view. Tapping a row reports that article's id to the callback.
 */
package com.alsabex.selfcare.ui.support

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.DividerItemDecoration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.logging.AppLogger
import com.alsabex.selfcare.ui.dashboard2.DashboardItem
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.zendesk.sdk.model.helpcenter.SearchArticle

class SupportHelpList(private val mContext: Context, private val mCallback: ArticleClickListener) : DashboardItem() {
    /**
     * Null until the first getView, so setArticles before that only stores the list.
     */
    private var listHolder: ItemHolder? = null
    private var adapter : HelpListAdapter? = null
    private var articles : List<SearchArticle> = ArrayList()

    override fun getView(view: View?, inflater: LayoutInflater?, parent: ViewGroup?): View? {
        var result = view
        if (result == null) {
            result = inflater?.inflate(R.layout.support_help_list, parent, false)
            listHolder = ItemHolder(result)
            result?.tag = listHolder
        } else {
            listHolder = result?.tag as ItemHolder
        }

        val h = listHolder
        if (h != null) {
            h.list?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            // A new adapter is built on every getView, starting from the last articles set.
            adapter = HelpListAdapter(articles, mCallback)
            h.list?.adapter = adapter
            h.list?.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        }

        return result
    }

    override fun getType(): Int {
        return R.layout.support_help_list
    }

    override fun bindData(data: BaseDataModel) {

    }

    fun setArticles(articles: List<SearchArticle>?) {
        // Kept for the next getView; the adapter is updated once getView has created it.
        this.articles = articles ?: ArrayList()
        adapter?.setArticles(articles)
        val h = listHolder
        if (h != null) {
            // Example: an empty list shows the empty view; null also empties the adapter but keeps
            // the list visible.
            if (articles != null && articles.isEmpty()) {
                h.list?.visibility = View.GONE
                h.emptyView?.visibility = View.VISIBLE
            } else {
                h.list?.visibility = View.VISIBLE
                h.emptyView?.visibility = View.GONE
            }
        }
    }

    private class ItemHolder(view: View?) {
        val list = view?.findViewById<RecyclerView>(R.id.support_help_list_view)
        val emptyView: View? = view?.findViewById<RelativeLayout>(R.id.support_help_list_empty)
    }

    /**
     * Starts from the list given by getView, and setArticles replaces it later.
     */
    internal class HelpListAdapter(searchArticles:List<SearchArticle>, private val callback: ArticleClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var articles : List<SearchArticle> = searchArticles

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val h = holder as HelpItemHolder?
            val data = articles

            // Only the title of each SearchArticle's article is shown.
            h?.label?.let {
                val article = data[position].article
                it.text = article.title
            }

            h?.view?.setOnClickListener {
                AppLogger.logDebug("SupportFragment", "adapter onHelpItemClick")
                val article = data[position].article
                callback.onArticleClick(article.id)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            // Each row is inflated from support_help_listitem without attaching it, as
            // RecyclerView requires.
            val inflater = LayoutInflater.from(parent?.context)
            val view = inflater.inflate(R.layout.support_help_listitem, parent, false)
            return HelpItemHolder(view)
        }

        override fun getItemCount(): Int {
            return articles.size
        }

        /**
         * Null becomes an empty list, and notifyDataSetChanged then rebinds every visible row.
         */
        fun setArticles(searchArticles: List<SearchArticle>?) {
            if (searchArticles != null) {
                articles = searchArticles
            } else {
                articles = ArrayList()
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Finds the label once per row, so binding does no lookup.
     */
    internal class HelpItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View = itemView
        val label: TextView = itemView.findViewById<CustomTextView>(R.id.support_help_listitem_label)
    }

    interface ArticleClickListener {
        fun onArticleClick(articleId:Long)
    }
}
