/*
 * Each constant names a kind of menu row and holds its layout resource. MenuAdapter uses the
 * ordinal as the list view type and the constant count as the type count, so the order here
 * decides how rows are recycled.
 */
package com.alsabex.selfcare.ui.adapter.menu;

import com.alsabex.discover.R;

public enum MenuEnum {
    USER(R.layout.list_item_left_menu_user),
    EMPTY(R.layout.list_item_left_menu_empty),
    SETTINGS_ITEM_LIGHT(R.layout.list_item_left_menu_item_settings),
    SETTINGS_ITEM(R.layout.list_item_left_menu_item),
    SETTINGS_ITEM_SWITCH_LIGHT(R.layout.list_item_left_menu_item_settings_switch),
    SETTINGS_ITEM_SWITCH(R.layout.list_item_left_menu_item_switch),
    EARLY_UPGRADE_ITEM(R.layout.cc_menu_fragment_circlesswitch_upgrade_item),
    SOCIAL(R.layout.list_item_left_menu_item_settings_social),
    ;

    public final int layoutId;

    MenuEnum(int layoutId) {
        this.layoutId = layoutId;
    }
}
