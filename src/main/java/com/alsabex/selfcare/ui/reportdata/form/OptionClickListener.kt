/*
 * Click listener for an option radio button that runs the option's action, if it has one.
 */
package com.alsabex.selfcare.ui.reportdata.form

import android.view.View

internal class OptionClickListener(private val option: ReportDataFormItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        option.getAction()?.invoke()
    }

}
