/*
 * Maps data-screen layout strings to their enum values, ignoring case and falling back to a fixed
 * default for null, empty or unrecognized input.
 */
package com.alsabex.api.util;

import android.text.TextUtils;

import com.alsabex.api.model.account.DataScreenGroupLayout;
import com.alsabex.api.model.account.DataScreenStyle;
import com.alsabex.api.model.account.DataScreenType;

public final class ScreenEnumParser {

    /**
     * parseDataScreenType
     *
     */
    public static DataScreenType parseDataScreenType(String string) {

        // Null, empty and unknown strings give group, as does "group" itself; "card" and "event"
        // give their own values.
        DataScreenType screenType = DataScreenType.group;

        if (TextUtils.isEmpty(string)) {
            return screenType;
        }

        // Whitespace still counts, so " card" matches nothing and stays group.
        if (string.equalsIgnoreCase("card")) {
            screenType = DataScreenType.card;
        } else if (string.equalsIgnoreCase("event")) {
            screenType = DataScreenType.event;
        } else if (string.equalsIgnoreCase("group")) {
            screenType = DataScreenType.group;
        }

        return screenType;
    }


    /**
     * parseDataScreenStyle
     *
     */
    public static DataScreenStyle parseDataScreenStyle(String string) {

        // Defaults to none; only "big", "small" and "fullscreen" select another style.
        DataScreenStyle screenStyle = DataScreenStyle.none;

        if (TextUtils.isEmpty(string)) {
            return screenStyle;
        }

        if (string.equalsIgnoreCase("big")) {
            screenStyle = DataScreenStyle.big;
        } else if (string.equalsIgnoreCase("small")) {
            screenStyle = DataScreenStyle.small;
        } else if (string.equalsIgnoreCase("fullscreen")) {
            screenStyle = DataScreenStyle.fullscreen;
        }

        return screenStyle;
    }

    /**
     * parseDataScreenGroupLayout
     *
     */
    public static DataScreenGroupLayout parseDataScreenGroupLayout(String string) {

        // Defaults to vertical, so only "horizontal" in any letter case changes the result.
        DataScreenGroupLayout screenGroupLayout = DataScreenGroupLayout.vertical;

        if (TextUtils.isEmpty(string)) {
            return screenGroupLayout;
        }

        if (string.equalsIgnoreCase("vertical")) {
            screenGroupLayout = DataScreenGroupLayout.vertical;
        } else if (string.equalsIgnoreCase("horizontal")) {
            screenGroupLayout = DataScreenGroupLayout.horizontal;
        }

        return screenGroupLayout;
    }
}
