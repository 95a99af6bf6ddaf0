/*
 * Dashboard row for typing the number to port, shown next to a fixed country code. getView()
 * inflates the row once and caches its holder, then binds the country code and two handlers. The
 * Done key hides the keyboard, and a tap anywhere on the row focuses the number field and opens
 * the keyboard. getNumber() reads the typed text, so getView() must have run first.
 */
package com.alsabex.selfcare.ui.portin;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.ViewUtils;

public final class PortInNumberItem extends DashboardItem {
    private Context context;
    private String countryCode;
    public PortInNumberHolder holder;

    public PortInNumberItem(Context context, String countryCode) {
        this.context = context;
        this.countryCode = countryCode;
    }

    @Override
    public final View getView(View convertView, LayoutInflater layoutInflater, ViewGroup parent) {
        // With no convertView, the row is inflated only the first time; later calls with null
        // reuse the cached holder's root. A recycled convertView supplies its holder through the
        // tag set here.
        if (convertView == null) {
            if (this.holder == null) {
                convertView = layoutInflater.inflate(R.layout.port_in_number_field, parent, false);
                this.holder = new PortInNumberHolder(convertView);
                convertView.setTag(this.holder);
            }
        } else {
            this.holder = (PortInNumberHolder) convertView.getTag();
        }
        // The listeners are attached again on every call, replacing any earlier ones.
        this.holder.countryCodeField.setText(this.countryCode);
        this.holder.numberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is EditorInfo.IME_ACTION_DONE. Returning false lets the default editor action
                // still run.
                if (actionId == 6) {
                    ViewUtils.hideKeyboard(v);
                }
                return false;
            }
        });
        this.holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortInNumberItem.this.holder.numberField.requestFocus();
                ViewUtils.showKeyboard(PortInNumberItem.this.holder.numberField);
            }
        });
        return this.holder.root;
    }

    /**
     * Throws NullPointerException if getView() has never run, because holder is still null.
     */
    public String getNumber() {
        return this.holder.numberField.getText().toString();
    }

    @Override
    public int getType() {
        return R.layout.port_in_number_field;
    }

    @Override
    public void bindData(BaseDataModel item) {
    }

    final class PortInNumberHolder {
        final TextView countryCodeField;
        final EditText numberField;
        final View root;

        public PortInNumberHolder(View view) {
            this.root = view;
            this.numberField = (EditText) view.findViewById(R.id.porting_number);
            this.countryCodeField = (TextView) view.findViewById(R.id.country_code);
        }
    }
}
