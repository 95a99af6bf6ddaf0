/*
 * Base form card for one report question. bindView wraps the inflated layout in a ViewHolder and
 * calls updateViews. That sets the question and hint, toggles the description, time, edit and
 * multi-line sections by open flags that subclasses override, fills up to three radio buttons from
 * options, and mirrors the checked option. A user's choice resets the options' selected flags and
 * reports the chosen title through onItemDoneCallback. Subclasses override buildResult to read
 * their own section and fall back to this version.
 */
package com.alsabex.selfcare.ui.reportdata.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.dashboard.DashboardCard
import com.alsabex.selfcare.ui.widget.CustomEditText
import com.alsabex.selfcare.ui.widget.CustomTextView

open class ReportDataItemView(
    // A field of its own, so that the subclasses read it rather than DashboardCard's.
    @JvmField
    protected val context: Context?,
    private val inflater: LayoutInflater?,
    protected val reportDataModelType: ReportDataModelType,
    private val title: String?,
    private val options: List<ReportDataFormItem>?,
    private val onItemDoneCallback: (String?) -> Unit,
    private val hint: String? = null
) : DashboardCard(context) {

    /**
     * Null until bindView runs; every access uses safe calls, so methods called earlier change
     * nothing on screen.
     */
    var viewHolder: ViewHolder? = null

    val value: String
        get() = ""

    override fun getLayoutId(): Int = R.layout.cc_report_data_base_view

    override fun isCardEnabled(): Boolean = true

    open val isDescriptionVisible: Boolean
        get() = false

    open val isTimeRangeVisible: Boolean
        get() = false

    open val isEditTextVisible: Boolean
        get() = false

    open val isMultiTextVisible: Boolean
        get() = false

    open fun buildResult(): ReportDataComplaints {
        // Takes the subtitle of the first option whose isChecked is true, or an empty string when
        // that subtitle is null or options is null.
        val currentValue = if (options != null) {
            options.filter { it.isChecked() }[0].getSubtitle() ?: ""
        } else {
            ""
        }
        return ReportDataComplaints(reportDataModelType, currentValue)
    }

    override fun bindView(view: View?) {
        viewHolder = ViewHolder(view)
        updateViews()
    }

    /**
     * Reset and update all views
     */
    open fun updateViews() {
        viewHolder?.let { viewHolder ->
            if (title != null) {
                viewHolder.question?.text = title
            }
            // Recomputed from the flags on every call, so a flag that changes takes effect on the
            // next updateViews.
            viewHolder.text?.visibility = (if (isDescriptionVisible) View.VISIBLE else View.GONE)
            viewHolder.timeLayout?.visibility = (if (isTimeRangeVisible) View.VISIBLE else View.GONE)
            viewHolder.editText?.visibility = (if (isEditTextVisible) View.VISIBLE else View.GONE)
            viewHolder.multiText?.visibility = (if (isMultiTextVisible) View.VISIBLE else View.GONE)

            when {
                hint != null -> {
                    viewHolder.description?.visibility = View.VISIBLE
                    viewHolder.description?.text = hint
                }
                else -> viewHolder.description?.visibility = View.GONE
            }

            // Update buttons
            viewHolder.optionGroup?.apply {
                // Detached first, so the check() call below does not fire the listener and report
                // a choice the user did not make.
                setOnCheckedChangeListener(null)
                (0 until childCount).forEach {
                    val button = getChildAt(it) as? RadioButton
                    when {
                        // Buttons past the option count become INVISIBLE rather than GONE, so they
                        // keep their space; with null options all of them do.
                        it < (options?.size ?: 0) -> {
                            button?.visibility = View.VISIBLE
                            val option = options?.get(it)

                            if (option != null) {
                                button?.text = option.getTitle()
                                button?.setOnClickListener(OptionClickListener(option))
                            }
                        }
                        else -> button?.visibility = View.INVISIBLE
                    }
                }
            }

            if (options == null) {
                viewHolder.optionGroup?.visibility = View.GONE
                // With no options the card reports null at once, and the return skips the
                // checked-state and listener setup; because let is inline, it leaves updateViews
                // itself.
                onItemDoneCallback(null)
                return
            } else {
                viewHolder.optionGroup?.visibility = View.VISIBLE
            }
            // Maps the first checked option to its button id: a checked second option gives
            // option2. No checked option, or one past the third, gives -1, and check(-1) clears
            // the group.
            val optionIndex = options.indexOfFirst { it.isChecked() }
            val checkedId = when (optionIndex) {
                0 -> R.id.cc_report_data_base_view_option1
                1 -> R.id.cc_report_data_base_view_option2
                2 -> R.id.cc_report_data_base_view_option3
                else -> -1
            }
            viewHolder.optionGroup?.apply {
                check(checkedId)
                setOnCheckedChangeListener { _, checkedId ->
                    val index = when (checkedId) {
                        R.id.cc_report_data_base_view_option1 -> 0
                        R.id.cc_report_data_base_view_option2 -> 1
                        R.id.cc_report_data_base_view_option3 -> 2
                        else -> -1
                    }
                    // Every option is cleared before one is selected, so only the chosen one stays
                    // selected; the size check skips a button that has no option behind it.
                    if (index >= 0) {
                        options.forEach {
                            it.setSelected(false)
                        }
                        if (index < options.size) {
                            options[index].setSelected(true)
                            onItemDoneCallback(options[index].getTitle())
                        }
                    }
                }
            }
        }
    }

    fun hasError() = false

    override fun bindData(model: BaseDataModel?) {
        //do nothing
    }

    fun setButtonText(buttonText: String) {
        // Changes only the first button's label; the next updateViews overwrites it with the first
        // option's title when one exists.
        val button = viewHolder?.optionGroup?.getChildAt(0) as? RadioButton
        button?.text = buttonText
    }

    /**
     * Looks up each section by id on every bindView; an id missing from the layout, or a null root
     * view, leaves that field null.
     */
    class ViewHolder(private val rootView: View?) {
        val question: TextView? = rootView?.findViewById<CustomTextView>(R.id.cc_report_data_base_view_question)
        val description: TextView? = rootView?.findViewById<CustomTextView>(R.id.cc_report_data_base_view_description)
        val optionGroup: RadioGroup? = rootView?.findViewById<RadioGroup>(R.id.cc_report_data_base_view_options)
        val text: TextView? = rootView?.findViewById<CustomTextView>(R.id.cc_report_data_base_view_text)
        val editText: EditText? = rootView?.findViewById<CustomEditText>(R.id.cc_report_data_base_view_edittext)
        val timeLayout: View? = rootView?.findViewById<LinearLayout>(R.id.cc_report_data_base_view_time)
        val timeFrom: EditText? = rootView?.findViewById<CustomEditText>(R.id.cc_report_data_base_view_time_from)
        val timeTo: EditText? = rootView?.findViewById<CustomEditText>(R.id.cc_report_data_base_view_time_to)
        val multiText: EditText? = rootView?.findViewById<CustomEditText>(R.id.cc_report_data_base_view_multitext)
    }
}
