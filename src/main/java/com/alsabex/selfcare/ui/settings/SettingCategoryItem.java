/*
 * Shows a settings category as a titled block whose rows come from a MenuAdapter drawn in a nested
 * ListView. getView inflates a row or reuses one through the view holder tag, then bindAdapter
 * sets the title, attaches the adapter and fits the list height. For the roaming category it also
 * asks the addon listener to show a tooltip on the title half a second later, until the user
 * dismisses it.
 */
package com.alsabex.selfcare.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.ui.adapter.menu.MenuAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.util.ViewUtils;

public final class SettingCategoryItem extends DashboardItem {

    /**
     * Compared with the roaming category string to decide on the tooltip; zero or a negative value
     * gives an empty title.
     */
    public final int titleResId;
    public CategoryViewHolder holder;
    Context context;

    private MenuAdapter menuAdapter;

    public SettingCategoryItem(Context context, int titleId, MenuAdapter menuAdapter) {
        this.context = context;
        this.titleResId = titleId;
        this.menuAdapter = menuAdapter;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        View rowView;
        // View holder pattern: a new view stores its holder in the tag and a recycled view returns
        // it, so holder always matches the row being drawn.
        if(convertView == null) {
            rowView = inflater.inflate(R.layout.setting_category_layout, parent, false);
            holder = new CategoryViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (CategoryViewHolder)rowView.getTag();
        }

        // Runs after holder is set, so the null guard in bindAdapter passes.
        bindAdapter(menuAdapter);
        if (titleResId == R.string.settings_category_roaming_idd) {
            final TextView titleView = holder.titleView;
            final UserGuide userGuide = new UserGuide(AmApplication.getAppContext());
            if (userGuide.shouldShowRoamingSettingsTip()) {
                // The tooltip is shown 500 ms later, anchored on the title view. The shown flag is
                // marked only on dismiss, so each getView before that schedules another request.
                titleView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TooltipDismissListener dismissListener = new TooltipDismissListener() {

                            @Override
                            public void onDismiss() {
                                userGuide.markRoamingSettingsTipShown();
                            }
                        };
                        String title = context.getString(R.string.tooltip_roaming_settings_title);
                        String message = context.getString(R.string.tooltip_roaming_settings_message);
                        ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(titleView, message, title, dismissListener);
                    }
                }, 500);
            }
        }
        return rowView;
    }

    @Override
    public int getType() {
        return R.layout.setting_category_layout;
    }

    @Override
    public void bindData(BaseDataModel dataModel) {
    }

    public final class CategoryViewHolder{
        final View root;
        public final ListView listView;
        final TextView titleView;

        public CategoryViewHolder(View root) {
            this.root = root;
            listView = (ListView)root.findViewById(R.id.home_container);
            titleView = (TextView)root.findViewById(R.id.title);
        }
    }

    /**
     * Can run before any view exists; it then only stores the adapter, which the next getView
     * applies.
     */
    public void bindAdapter(MenuAdapter menuAdapter){
        this.menuAdapter = menuAdapter;
        if(holder == null){
            return;
        }
        if(titleResId >0) {
            holder.titleView.setText(titleResId);
        }else {
            holder.titleView.setText("");
        }
        // The adapter is notified and attached before the height is fitted, so the helper works on
        // the list with its current rows.
        this.menuAdapter.notifyDataSetChanged();
        holder.listView.setAdapter(this.menuAdapter);
        ViewUtils.fitListViewHeightNoPadding(holder.listView);
    }
}
