/*
 * Shows a spinner of seven server choices plus a checkbox and text field for a custom subdomain,
 * and writes the choice to SystemSettings, ServerSettings and ServerConfig. Building is deferred
 * to the first onLayout, which inflates the layout, fills the adapter and attaches the listeners.
 * The spinner choice is stored as a ServerType ordinal and applied only while the checkbox is
 * unchecked; while it is checked, the subdomain text is applied on each edit. getSelectedServer
 * reads the stored ordinal back, and the adapter calls it for every row to place the tick.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.data.settings.SystemSettings;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class ServerOptionView extends LinearLayout {
    private static final String TAG = "ServerOptionView";

    private LayoutInflater inflater;

    private boolean initialized;

    /**
     * Pairs a spinner label with the ServerType it selects.
     */
    public static final class ServerOption {

        public final String label;
        public ServerType server;

        public ServerOption(String label, ServerType server) {
            this.label = label;
            this.server = server;
        }
    }

    public ServerOptionView(Context context) {
        super(context);
    }

    public ServerOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServerOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ServerOptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads the stored ordinal, defaulting to 0, and maps it back to a ServerType; 0 is the
     * ordinal of STAGING, so a missing value and any unknown value both give STAGING.
     */
    public static ServerType getSelectedServer() {
        SystemSettings systemSettings = new SystemSettings(AmApplication.getAppContext());
        int selectedServer = systemSettings.getInt(SystemSettings.selectedServerKey, 0);
        if (selectedServer == ServerType.PRODUCTION.ordinal()) {
            return ServerType.PRODUCTION;
        } else if (selectedServer == ServerType.STAGING.ordinal()) {
            return ServerType.STAGING;
        } else if (selectedServer == ServerType.DEV1.ordinal()) {
            return ServerType.DEV1;
        } else if (selectedServer == ServerType.DEV2.ordinal()) {
            return ServerType.DEV2;
        } else if (selectedServer == ServerType.DEV3.ordinal()) {
            return ServerType.DEV3;
        } else if (selectedServer == ServerType.DEV4.ordinal()) {
            return ServerType.DEV4;
        } else if (selectedServer == ServerType.DEV5.ordinal()) {
            return ServerType.DEV5;
        } else {
            return ServerType.STAGING;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The constructors do no setup, so the children exist only after the first layout; the
        // flag keeps inflation and listener setup to that single pass.
        if (!initialized) {
            final Context context = getContext();
            initialized = true;
            AppLogger.logDebug(TAG, "initialize called");
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.server_option_layout, this, true);
            final Spinner selector = rootView.findViewById(R.id.server_option_selector);
            final CheckBox subdomainCheckbox = rootView.findViewById(R.id.server_option_layout_subdomain_checkbox);
            final EditText subdomainField = rootView.findViewById(R.id.server_option_layout_subdomain_field);
            final List<ServerOption> serverOptions = new ArrayList<>();
            // List order differs from enum order: Production is position 0 but ordinal 1, so
            // spinner positions and stored ordinals must be converted through serverOptions or
            // findServerIndex.
            serverOptions.add(new ServerOption("Production", ServerType.PRODUCTION));
            serverOptions.add(new ServerOption("Staging", ServerType.STAGING));
            serverOptions.add(new ServerOption("Dev1", ServerType.DEV1));
            serverOptions.add(new ServerOption("Dev2", ServerType.DEV2));
            serverOptions.add(new ServerOption("Dev3", ServerType.DEV3));
            serverOptions.add(new ServerOption("Dev4", ServerType.DEV4));
            serverOptions.add(new ServerOption("Dev5", ServerType.DEV5));

            final ServerOptionAdapter adapter = new ServerOptionAdapter(context, inflater, serverOptions);
            selector.setAdapter(adapter);

            final SystemSettings systemSettings = new SystemSettings(context);
            selector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Ignored while the custom subdomain is checked; otherwise the chosen server's
                    // ordinal is stored and ServerConfig.selectServer is called, and
                    // notifyDataSetChanged lets the rows redraw so the tick follows the stored
                    // server.
                    if (!subdomainCheckbox.isChecked()) {
                        adapter.notifyDataSetChanged();
                        ServerType serverType = serverOptions.get(position).server;
                        systemSettings.setSelectedServer(serverType.ordinal());
                        selector.setSelection(position);
                        ServerConfig.selectServer();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // ignore
                }
            });
            // Each edit is applied at once while the checkbox is checked, so ServerConfig and
            // ServerSettings follow every keystroke; edits made while unchecked are applied only
            // when the box is next checked.
            subdomainField.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (subdomainCheckbox.isChecked()) {
                        String subdomain = s.toString();
                        ServerConfig.useCustomServer(subdomain);
                        ServerSettings.getInstance().setSubdomain(subdomain);
                    }
                }
            });
            subdomainCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking applies whatever subdomain text is already there; unchecking
                    // reapplies the spinner's current position the same way onItemSelected does,
                    // since selections made while checked were not stored.
                    if (isChecked) {
                        String subdomain = subdomainField.getText().toString();
                        ServerConfig.useCustomServer(subdomain);
                        ServerSettings.getInstance().setSubdomain(subdomain);
                    } else {
                        int selectedIndex = selector.getSelectedItemPosition();
                        adapter.notifyDataSetChanged();
                        ServerType serverType = serverOptions.get(selectedIndex).server;
                        systemSettings.setSelectedServer(serverType.ordinal());
                        selector.setSelection(selectedIndex);
                        ServerConfig.selectServer();
                    }
                }
            });

            // Runs after the listeners are attached, so the resulting selection can reach
            // onItemSelected and store the same server again.
            selector.setSelection(findServerIndex(serverOptions, getSelectedServer()));
        }
    }

    /**
     * Returns the position of the first option with that ServerType, or 0 (Production) when none
     * matches; for example, STAGING gives 1.
     */
    private static int findServerIndex(List<ServerOption> options, ServerType serverType) {
        for (int i = 0; i < options.size(); i++) {
            ServerOption serverOption = options.get(i);
            if (serverOption.server == serverType) {
                return i;
            }
        }
        return 0;
    }


    /**
     * These ordinals are what SystemSettings stores, so reordering or inserting constants changes
     * which server an already saved value means.
     */
    public enum ServerType {
        STAGING,
        PRODUCTION,
        DEV1,
        DEV2,
        DEV3,
        DEV4,
        DEV5
    }

    /**
     * Binds ServerOption rows for the spinner; every item id is 0.
     */
    static final class ServerOptionAdapter extends BaseAdapter {

        private Context context;
        private List<ServerOption> items;
        private LayoutInflater inflater;

        public ServerOptionAdapter(Context context, LayoutInflater inflater, List<ServerOption> items) {
            this.context = context;
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServerOptionRow row;
            if (convertView == null) {
                row = new ServerOptionRow(inflater.inflate(R.layout.server_option_list_item, parent, false));
                row.root.setTag(row);
            } else {
                row = (ServerOptionRow) convertView.getTag();
            }
            ServerOption serverOption = items.get(position);
            row.name.setText(serverOption.label);
            boolean selected = serverOption.server == ServerOptionView.getSelectedServer();
            Drawable tickDrawable = selected ?
                    context.getResources().getDrawable(R.drawable.ic_green_tick) : null;
            row.tick.setImageDrawable(tickDrawable);

            return row.root;
        }

        /**
         * Holds a row's child views so findViewById runs once per inflated row.
         */
        final class ServerOptionRow {
            final View root;
            final TextView name;
            final ImageView tick;

            public ServerOptionRow(View root) {
                this.root = root;
                name = root.findViewById(R.id.server_option_name);
                tick = root.findViewById(R.id.server_selected_image);
            }
        }
    }
}
