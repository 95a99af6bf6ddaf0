package com.alsabex.selfcare.ui.widget;

import android.view.View;
import android.widget.TextView;

import com.alsabex.discover.R;

/**
 * Holds the texts of one mini usage total: the usage type with its description, the amount left
 * and the total, found in the given container.
 */
public final class MiniDataTotalView {

    public final TextView dataTypeText;

    public final TextView dataTypeDescriptionText;

    public final CustomGroupTextView leftDataText;

    public final CustomGroupTextView totalDataText;

    public MiniDataTotalView(View container) {
        dataTypeText = (TextView) container.findViewById(R.id.mini_data_total_type);
        dataTypeDescriptionText = (TextView) container.findViewById(R.id.mini_data_total_type_description);
        leftDataText = (CustomGroupTextView) container.findViewById(R.id.mini_data_total_left);
        totalDataText = (CustomGroupTextView) container.findViewById(R.id.mini_data_total_total);
    }
}
