/*
 * Builds the basic troubleshooting card, a question above a RecyclerView of checkable options.
 * getView inflates or reuses the card layout and caches its child views in an ItemHolder kept in
 * the view tag. The option list and its TroubleshootAdapter are built once, while adapter is still
 * null, and later calls hand the same adapter to the list view. The first option is added only
 * when the remaining data is below a threshold and the plan is not unlimited; it shows the
 * remaining amount in bold red and carries boost buttons that report to TroubleshootCallback.
 * Tapping a row or its checkbox flips the selection stored in that option's model.
 */
package com.alsabex.selfcare.ui.reportdata.form

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alsabex.api.model.account.UnitType
import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.dashboard2.DashboardItem
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.DisplayFormatter

class ReportDataBasicTroubleshootView(
    private val context: Context?,
    private val mInflater: LayoutInflater,
    val reportDataModelType: ReportDataModelType,
    private val question: String?,
    private val callback: TroubleshootCallback?,
    private val dataSize: Int,
    private val unlimited: Boolean,
    private val enabled: Boolean
) : DashboardItem() {

  /**
   * Refreshed on every getView call from either a fresh inflate or the reused view's tag.
   */
  private var itemHolder: ItemHolder? = null
  /**
   * Stays null until the first getView that finds a holder; its non-null state keeps items from
   * being filled twice.
   */
  private var adapter: TroubleshootAdapter? = null
  /**
   * Shared with the adapter, so selection changes made through the list are visible here.
   */
  var items = ArrayList<ReportDataBasicTroubleshootModel>()

  override fun getView(view: View?, inflater: LayoutInflater?, parent: ViewGroup?): View? {
    var openedView = view
    // A null view means nothing can be reused, so the holder is created and stored in the tag for
    // later calls.
    if (view == null) {
      openedView = inflater?.inflate(R.layout.cc_report_data_troubleshoot_view, parent, false)
      itemHolder = ItemHolder(openedView)
      openedView?.tag = itemHolder
    } else {
      itemHolder = view.tag as ItemHolder
    }

    itemHolder?.let {
      // A null question leaves the view's existing text untouched.
      question?.let { question -> it.questionView?.text = question }
      // A new vertical layout manager is set on every call, including reused views.
      it.listView?.layoutManager = LinearLayoutManager(context, LinearLayout.VERTICAL, false)

      if (null == adapter) {
        val type = ReportDataModelType.REPORT_DATA_TROUBLESHOOT
        // dataSize is formatted as kilobytes and compared against 100 * 1024 = 102,400; for
        // example 50,000 with unlimited false adds this option, while 102,400 or more skips it and
        // leaves four options.
        if(dataSize < 100 * 1024 && !unlimited){
          val dataSizeDisplayed =
              String.format("%s %s", DisplayFormatter.formatQuantity(dataSize.toDouble(),
                  UnitType.kilobyte), context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_left))
          // Chooses the on or off label from enabled, filled into the option text after the
          // displayed size.
          var switchEnabledString = if (enabled) context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_on) else
            context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_off)
          val option1 = context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_option1, dataSizeDisplayed, switchEnabledString)
          val shortOption1 = context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_short_option1)

          // Remaining data amount is shown in bold red
          val spannableString = SpannableString(option1)
          option1?.let {
            // The spans cover exactly the displayed size text, found by searching for it inside
            // option1.
            val boldIndex = option1.indexOf(dataSizeDisplayed)
            val endBoldIndex = boldIndex + dataSizeDisplayed.length
            spannableString.setSpan(StyleSpan(Typeface.BOLD), boldIndex, endBoldIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val color = context?.resources?.getColor(R.color.red)
            spannableString.setSpan(ForegroundColorSpan(color!!), boldIndex , endBoldIndex , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          }

          // Only this option gets the styled text, the boost buttons and the callback.
          items.add(ReportDataBasicTroubleshootModel(type, option1, shortOption1, spannableDescription = spannableString, showBoostButtons = true, callback = callback))
        }


        // The remaining four options are always added, in this order, with plain text and no
        // callback.
        items.add(ReportDataBasicTroubleshootModel(type, context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_option2),
            context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_short_option2)))

        items.add(ReportDataBasicTroubleshootModel(type, context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_option3),
            context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_short_option3)))

        items.add(ReportDataBasicTroubleshootModel(type, context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_option4),
            context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_short_option4)))

        items.add(ReportDataBasicTroubleshootModel(type, context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_option5),
            context?.resources?.getString(R.string.report_data_fragment_basic_troubleshooting_short_option5)))
        adapter = TroubleshootAdapter(items)
      }
      // Reassigned on every call so a reused list view still shows this card's single adapter.
      it.listView?.adapter = adapter
    }

    return openedView
  }

  /**
   * Empty: all content comes from the constructor arguments inside getView.
   */
  override fun bindData(model: BaseDataModel?) {}

  override fun getType(): Int {
    // The layout id doubles as this item's view type.
    return R.layout.cc_report_data_troubleshoot_view
  }

  /**
   * Looks up the question and list views once per inflated card.
   */
  class ItemHolder(view: View?) {
    val questionView: TextView? = view?.findViewById(R.id.cc_report_data_troubleshoot_view_question) as CustomTextView?
    val listView = view?.findViewById(R.id.cc_report_data_troubleshoot_view_list) as RecyclerView?
  }

  /**
   * Implemented by the caller and handed to the first option, whose boost buttons invoke these
   * methods.
   */
  interface TroubleshootCallback {
    fun onBoostClicked()
    fun onAutoBoostClicked()
  }

  class TroubleshootAdapter(private val reportDataBasicTroubleshootList: List<ReportDataBasicTroubleshootModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
      val itemViewHolder = holder as ItemViewHolder?
      val item = reportDataBasicTroubleshootList[position]
      // Styled text wins over the plain description when both exist.
      if (item.spannableDescription != null) {
        itemViewHolder?.labelView?.text = item.spannableDescription
      } else {
        itemViewHolder?.labelView?.text = item.description
      }
      // A row tap flips the model first and then mirrors it on the checkbox; setChecked also fires
      // the checked-change listener below, which writes the same value back.
      itemViewHolder?.listItemView?.setOnClickListener(View.OnClickListener {
        item.setSelected(!item.isChecked())
        itemViewHolder.optionCheckBox?.setChecked(item.isChecked())
      })
      // Replaced on each bind, so a recycled checkbox writes only to the item now bound.
      itemViewHolder?.optionCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
        item.setSelected(isChecked)
      }

      // Only items flagged showBoostButtons make the buttons visible and wire them to the item's
      // callback.
      if (item.showBoostButtons) {
        itemViewHolder?.buttonsLayout?.visibility = RelativeLayout.VISIBLE
        itemViewHolder?.boostButton?.setOnClickListener {
          item.callback?.onBoostClicked()
        }
        itemViewHolder?.autoBoostButton?.setOnClickListener {
          item.callback?.onAutoBoostClicked()
        }
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
      // Inflated without attaching, because the RecyclerView adds the row itself.
      val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.cc_report_data_troubleshoot_view_listitem, parent, false)
      return ItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
      return reportDataBasicTroubleshootList.size
    }
  }

  /**
   * Finds each row's views once when the holder is created, so binding does no lookups.
   */
  class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val listItemView = itemView.findViewById(R.id.cc_report_data_troubleshoot_view_listitem_view) as RelativeLayout?
    val optionCheckBox = itemView.findViewById(R.id.cc_report_data_troubleshoot_view_listitem_option) as CheckBox?
    val labelView = itemView.findViewById(R.id.cc_report_data_troubleshoot_view_listitem_label) as CustomTextView?
    val buttonsLayout = itemView.findViewById(R.id.cc_report_data_troubleshoot_view_listitem_buttons) as RelativeLayout?
    val boostButton = itemView.findViewById(R.id.cc_report_data_troubleshoot_view_listitem_boost) as CustomTextView?
    val autoBoostButton = itemView.findViewById(R.id.cc_report_data_troubleshoot_view_listitem_autoboost) as CustomTextView?
  }
}
