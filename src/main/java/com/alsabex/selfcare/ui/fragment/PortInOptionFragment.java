/*
 * Shows a single-choice list of options for one port-in form field and hands the chosen index back
 * to the host activity. newInstance packs the PortInState and the form item constant into the
 * arguments, and onCreateView reads them before filling the list. The form item decides both the
 * list contents and the screen title. A tap calls the host's OptionSelectedListener with the form
 * item and the position, then closes the screen with a delayed back press. The host activity must
 * implement OptionSelectedListener.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.alsabex.api.model.account.PortInState;
import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.portin.PortInForm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PortInOptionFragment extends BaseFragment {
    /**
     * Returned by getFragmentTag.
     */
    public static final String TAG = "ad";
    private DashboardViews layout;
    private PortInState portInState;
    /**
     * Form field constant from PortInForm.FieldOptions; it selects the list contents and the
     * screen title.
     */
    private int formItem;
    private OptionSelectedListener listener;

    public static PortInOptionFragment newInstance(PortInState portInState, int formItem){
        PortInOptionFragment portInOptionFragment = new PortInOptionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("port_in_model_key", portInState);
        bundle.putInt("port_in_form_item", formItem);
        portInOptionFragment.setArguments(bundle);

        return portInOptionFragment;
    }

    /**
     * Formats the date with the pattern "dd MMMM - EEEE": a two-digit day, the full month name and
     * the full weekday name, in the default time zone and locale. A null date, or any exception
     * during formatting, yields "".
     */
    private static String formatDate(Date date) {
        if(date == null){
            return "";
        }
        String displayDate = "";
        try {
            TimeZone orgTimeZone = TimeZone.getDefault();
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMMM - EEEE");
            displayDateFormat.setTimeZone(orgTimeZone);
            displayDate = displayDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            //ignore
        }

        return displayDate;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without arguments, portInState stays null and formItem keeps its default of 0.
        if(getArguments() != null){
            portInState = (PortInState) getArguments().getSerializable("port_in_model_key");
            formItem = getArguments().getInt("port_in_form_item");
        }

        View fragmentView = inflater.inflate(R.layout.fragment_base_layout, container, false);
        layout = new DashboardViews(fragmentView);
        layout.listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.divider_color)));
        layout.listView.setDividerHeight(1);
        layout.listView.setBackgroundResource(R.color.white);
        // Pull-to-refresh is disabled because this list is built once from the arguments.
        layout.refreshLayout.setEnabled(false);
        populateOptions();

        return layout.root;
    }

    /**
     * Rows are added in source order, so a clicked position is the same index into
     * donorNetworkList or startDates. Any other formItem leaves the list empty.
     */
    private void populateOptions() {
        ArrayAdapter<String> optionsAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item_option, R.id.text_value);

        if(formItem == PortInForm.FieldOptions.FIELD_DOCS_TYPE){
            for(int i = 0; i < portInState.donorNetworkList.size(); i++){
                optionsAdapter.add(portInState.donorNetworkList.get(i).name);
            }
        } else if(formItem == PortInForm.FieldOptions.FIELD_DONOR_NETWORK){
            for(int i = 0, n = portInState.startDates.size(); i < n; i++){
                Date date = portInState.startDates.get(i);
                optionsAdapter.add(formatDate(date));
            }
        }

        layout.listView.setAdapter(optionsAdapter);

        // On List Item click.
        layout.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The listener is notified before the delayed close, so the host has the selection
                // by the time it handles the back press.
                listener.onOptionSelected(formItem, position);

                // Close the Fragment with a 300 ms delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the 300 ms delay the fragment may already be detached; a null or
                        // finishing host skips the back press.
                        Activity host = getActivity();

                        if (host != null) {
                            if (!host.isFinishing()) {
                                host.onBackPressed();
                            }
                        }
                    }
                }, 300);
            }
        });
    }

    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final String getScreenTitle() {
        String screenTitle = "";
        if(formItem == PortInForm.FieldOptions.FIELD_DOCS_TYPE) {
            screenTitle = getResources().getString(R.string.porting_number_donor_telco_text);
        } else if (formItem == PortInForm.FieldOptions.FIELD_DONOR_NETWORK){
            screenTitle = getResources().getString(R.string.porting_number_date_text);
        }

        return screenTitle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // OptionSelectedListener.
        listener = (OptionSelectedListener) activity;
    }

    public interface OptionSelectedListener{
        void onOptionSelected(int itemType, int selectedPosition);
    }
}
