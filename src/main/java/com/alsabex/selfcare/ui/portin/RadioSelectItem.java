/*
 * Dashboard row with a title and two labelled radio buttons that reports which option the user
 * picks. getView() inflates the row once, caches the holder, binds the three texts and attaches a
 * checked-change handler to each button. isAnySelected() and isOption2Selected() read the buttons
 * directly, so getView() must have run before either is called.
 */
package com.alsabex.selfcare.ui.portin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;

public final class RadioSelectItem extends DashboardItem {
    private Context context;
    private RadioSelectHolder holder;
    /**
     * May be null, and then selection changes are not reported.
     */
    SelectionListener listener;
    private String option1Text;
    private String option2Text;
    private String title;

    final class RadioSelectHolder {
        final RadioButton firstRadio;
        final RadioButton secondRadio;
        final View root;
        final TextView titleView;

        public RadioSelectHolder(View view) {
            this.root = view;
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.firstRadio = (RadioButton) view.findViewById(R.id.radio_button1);
            this.secondRadio = (RadioButton) view.findViewById(R.id.radio_button2);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean isFirstOption);
    }

    public RadioSelectItem(Context context, String title, String optionOne, String optionTwo, SelectionListener listener) {
        this.context = context;
        this.title = title;
        this.option1Text = optionOne;
        this.option2Text = optionTwo;
        this.listener = listener;
    }

    @Override
    public final View getView(View convertView, LayoutInflater layoutInflater, ViewGroup parent) {
        // A null convertView inflates the row only while no holder exists; a recycled view yields
        // its holder from the tag set here.
        if (convertView == null) {
            if (this.holder == null) {
                convertView = layoutInflater.inflate(R.layout.port_in_radio_select_input, parent, false);
                this.holder = new RadioSelectHolder(convertView);
                convertView.setTag(this.holder);
            }
        } else {
            this.holder = (RadioSelectHolder) convertView.getTag();
        }
        this.holder.titleView.setText(this.title);
        this.holder.firstRadio.setText(this.option1Text);
        this.holder.secondRadio.setText(this.option2Text);
        // Only a button that becomes checked reports: the first sends true, the second sends
        // false, and unchecking events are ignored. Each newly checked button therefore gives
        // exactly one callback.
        this.holder.firstRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (RadioSelectItem.this.listener != null && isChecked) {
                    RadioSelectItem.this.listener.onSelectionChanged(true);
                }
            }
        });
        this.holder.secondRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (RadioSelectItem.this.listener != null && isChecked) {
                    RadioSelectItem.this.listener.onSelectionChanged(false);
                }
            }
        });
        return this.holder.root;
    }

    /**
     * False until a button is checked, unless the layout checks one by default.
     */
    public boolean isAnySelected() {
        return this.holder.firstRadio.isChecked() || this.holder.secondRadio.isChecked();
    }

    /**
     * Does not show whether the first option is checked; pair it with isAnySelected() to tell
     * "none" apart from "first".
     */
    public boolean isOption2Selected() {
        return this.holder.secondRadio.isChecked();
    }

    @Override
    public int getType() {
        return R.layout.port_in_radio_select_input;
    }

    @Override
    public void bindData(BaseDataModel item) {
    }
}
