/*
 * Shows a notice card with styled text, a chosen background and an optional button that asks
 * SupportManager to open a support article by id. All binding happens in getView from the
 * constructor values, and bindData(model) does nothing. The holder found or created in getView is
 * kept in a field that the button's listener and the article callbacks read later. The button is
 * disabled when tapped, and either callback, loaded or error, enables it again.
 */
package com.alsabex.selfcare.ui.timeline.cardcontainer

import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.selfcare.core.support.SupportCallbacks
import com.alsabex.selfcare.core.support.SupportManager
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.dashboard2.DashboardItem

class BillPageNoticeCardView(private val activity: DashBoardActivity, private val label: Spannable, private val buttonLabel: String, private val noticeId: Long, private val backgroundRes: Int = R.color.notification_promotion_card_color) : DashboardItem() {

    /**
     * Holds the holder of the most recently requested view and is replaced on each getView call.
     */
    private var holder: BillPageNoticeViewHolder? = null

    override fun getView(convertView: View?, inflater: LayoutInflater?, parent: ViewGroup?): View? {

        if (convertView == null) {
            // With a null inflater nothing is inflated, the holder's views are all null, and the
            // method returns null.
            val view = inflater?.inflate(R.layout.bill_page_notice_cardview, parent, false)
            holder = BillPageNoticeViewHolder(view)
            view?.setTag(holder)
        } else {
            holder = convertView.tag as BillPageNoticeViewHolder
        }

        holder?.labelText?.text = this.label
        holder?.containerLayout?.setBackgroundResource(this.backgroundRes)

        // An empty buttonLabel hides the button. The non-empty branch resets visibility to
        // VISIBLE, so a recycled view hidden earlier is shown again.
        if (this.buttonLabel.isNotEmpty()) {
            holder?.buttonText?.visibility = View.VISIBLE
            holder?.buttonText?.text = this.buttonLabel
            holder?.buttonText?.setOnClickListener {
                // Disabling the button before the request stops repeated taps from opening the
                // article again until one of the callbacks runs.
                holder?.buttonText?.isEnabled = false
                SupportManager.getInstance().openArticle(activity, noticeId, object: SupportCallbacks.ArticleViewCallback{
                    override fun onArticleLoaded() {
                        holder?.buttonText?.isEnabled = true
                    }

                    override fun onArticleError() {
                        holder?.buttonText?.isEnabled = true
                    }
                })
            }
        } else {
            holder?.buttonText?.visibility = View.GONE
        }

        return holder?.rootView
    }

    override fun getType(): Int {
        return R.layout.bill_page_notice_cardview
    }

    override fun bindData(model: BaseDataModel?) {
    }

    /**
     * Each lookup is a nullable cast, so a layout missing one of these ids leaves that field null
     * instead of failing here.
     */
    inner class BillPageNoticeViewHolder(val rootView: View?) {
        val containerLayout : ViewGroup? = rootView?.findViewById(R.id.bill_page_notice_cardview_root) as ViewGroup?
        val labelText : TextView? = rootView?.findViewById(R.id.bill_page_notice_cardview_label) as TextView?
        val buttonText : TextView? = rootView?.findViewById(R.id.bill_page_notice_cardview_button) as TextView?
    }
}
