/*
 * Shows a row of tabs, each tied to a UsageType, inside a container inflated from a layout, and
 * keeps at most one of them selected. addTab appends a tab and restyles the whole row. A click or
 * setTabSelected goes through selectTab, which restyles every tab as unselected, highlights the
 * chosen one, notifies the listener and records selectedIndex. getTabBackground picks each tab's
 * background from its position and the current tab count, so adding a tab changes the look of the
 * tab that used to be last.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alsabex.api.model.account.UsageType;
import com.alsabex.discover.R;

public class CustomTabLayut extends LinearLayout {

    /**
     * -1 until the first selectTab; it is updated only after the listener has been called.
     */
    public int selectedIndex = -1;
    public LinearLayout tabContainer;

    private Context context;
    private LayoutInflater inflater;
    private OnTabSelectedListener listener;

    public CustomTabLayut(Context context) {
        super(context);
        init(context);
    }

    public CustomTabLayut(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTabLayut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated views are added to this layout, and the returned
        // view is this layout, so findViewById searches the new children.
        View view = inflater.inflate(R.layout.custon_tab_layout, this, true);
        tabContainer = (LinearLayout)view.findViewById(R.id.tab_container);
    }

    /**
     * Every tab is restyled, not just the new one, because the former last tab loses its
     * right-edge background. With 2 tabs, adding a third moves tab 1 to a middle position, so it
     * gets background 0, which clears its background.
     */
    public final View addTab(String str, UsageType param) {
        int childCount = tabContainer.getChildCount();
        Tab tab = new Tab(context, param);
        tab.setTitle(str);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View paramView) {
                CustomTabLayut.this.selectTab((Tab)paramView);
            }
        });
        // The weight sum is set to the new tab count before the tab is added.
        tabContainer.setWeightSum(childCount + 1);
        tab.setPosition(childCount);
        tabContainer.addView(tab, childCount);
        resetTabs();
        // resetTabs has just drawn every tab as unselected, so the current selection is
        // highlighted again here.
        if(selectedIndex >= 0){
            Tab selected = (Tab)tabContainer.getChildAt(selectedIndex);
            selected.setBackgroundResource(getTabBackground(selected, selectedIndex, true));
            selected.setTabTextColor(context.getResources().getColor(R.color.white));
        }
        return tab;
    }

    /**
     * A null tab or the already selected tab is ignored, so the listener fires only on a real
     * change. It fires before selectedIndex is updated, so during the callback selectedIndex still
     * holds the previous position.
     */
    private void selectTab(Tab tab) {
        if(tab != null){
            int position = tab.getPosition();
            if(position != selectedIndex){
                resetTabs();
                UsageType type = tab.getUsageType();
                tab.setBackgroundResource(getTabBackground(tab, position, true));
                tab.setTabTextColor(context.getResources().getColor(R.color.white));
                if(listener != null){
                    listener.onTabSelected(position, type);
                }
                selectedIndex = position;
            }
        }
    }

    private void resetTabs() {
        int childCount = tabContainer.getChildCount();
        for(int i=0 ; i<childCount ; i++){
            Tab child = (Tab)tabContainer.getChildAt(i);
            child.setBackgroundResource(getTabBackground(child, i, false));
            child.setTabTextColor(context.getResources().getColor(R.color.blue));
        }
    }

    /**
     * Start and end tabs get edge drawables, and middle tabs get R.color.blue when selected and 0
     * when not. With 3 tabs and index 1 selected, the result is R.color.blue. Corners are reset
     * first, and applyEdgeCorners runs only for a single tab or the last tab.
     */
    private int getTabBackground(Tab tab, int position, boolean isSelected) {
        int background = 0;
        if(isSelected){
            background = R.color.blue;
        }
        int childCount = tabContainer.getChildCount();
        tab.resetCorners();
        if(position == 0){
            if(childCount == 1){
                background = isSelected ? R.drawable.tab_bg_selected : R.drawable.tab_bg_normal;
                tab.applyEdgeCorners();
            }else{
                background = isSelected ? R.drawable.tab_bg_selected_left : R.drawable.tab_bg_normal_left;
            }
        }else if(position == childCount - 1){
            background = isSelected ? R.drawable.tab_bg_selected_right : R.drawable.tab_bg_normal_right;
            tab.applyEdgeCorners();
        }
        return background;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener paramOnTabSelectedListener) {
        listener = paramOnTabSelectedListener;
    }

    /**
     * An index at or past the tab count falls back to 0, so 5 with 3 tabs selects tab 0. A
     * negative index makes getChildAt return null, which selectTab ignores. An empty container
     * does nothing.
     */
    public void setTabSelected(int index) {
        int childCount = tabContainer.getChildCount();
        if(childCount > 0){
            if(index >= childCount){
                index = 0;
            }
            Tab tab = (Tab)tabContainer.getChildAt(index);
            selectTab(tab);
        }
    }

    /**
     * Receives the position and usage type of the newly selected tab.
     */
    public static abstract interface OnTabSelectedListener {
        public abstract void onTabSelected(int position, UsageType type);
    }
}
