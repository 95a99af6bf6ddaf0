/*
 * Keeps the special-event theme in the "spacial_event_details" store: header colours, icon and
 * title, preview and full image addresses, an enable flag, and file paths for the header icon and
 * preview image. Storing a new preview address raises a changed flag when it replaces a different,
 * non-empty one. This class never clears that flag on its own; it stays set until
 * setPreviewUrlChanged(false) is called.
 */
package com.alsabex.selfcare.data.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.alsabex.database.common.prefs.LocalPreferences;

public final class SpecialEventDetails extends LocalPreferences {

    public static String themeHeaderIconFilePath = "theme_header_icon_file_path";
    private static String themeHeaderPrimaryColor = "theme_header_primary_color";
    private static String themeHeaderSecondaryColor = "theme_header_secondary_color";
    private static String themeHeaderIcon = "theme_header_icon";
    private static String themeHeaderTitle = "theme_header_title";
    private static String themeImagePreview = "theme_image_preview";
    private static String themeImageFull = "theme_image_full";
    private static String themeEnable = "theme_enable";
    public static String previewImageFilePath = "preview_image_file_path";
    private static String previewUrlChanged = "preview_url_changed";
    public static String bonusBannerEnable = "bonus_banner_enable";

    public SpecialEventDetails(Context context) {
        super(context, "spacial_event_details");
    }

    public final String getThemeHeaderPrimaryColor() {
        return getString(themeHeaderPrimaryColor);
    }

    /**
     * The parameter hides the static key of the same name, so the key is reached as
     * this.themeHeaderPrimaryColor; the other setters use the same pattern.
     */
    public final void setThemeHeaderPrimaryColor(String themeHeaderPrimaryColor) {
        putString(this.themeHeaderPrimaryColor, themeHeaderPrimaryColor);
    }

    public final void setThemeHeaderSecondaryColor(String themeHeaderSecondaryColor) {
        putString(this.themeHeaderSecondaryColor, themeHeaderSecondaryColor);
    }

    public final String getThemeHeaderIcon() {
        return getString(themeHeaderIcon);
    }

    public final void setThemeHeaderIcon(String themeHeaderIcon) {
        putString(this.themeHeaderIcon, themeHeaderIcon);
    }

    /**
     * Both file-path keys are public and only read here; no setter in this class writes them.
     */
    public final String getThemeHeaderIconFilePath() {
        return getString(themeHeaderIconFilePath);
    }

    public final void setThemeHeaderTitle(String themeHeaderTitle) {
        putString(this.themeHeaderTitle, themeHeaderTitle);
    }

    public final String getThemeImagePreview() {
        return getString(themeImagePreview);
    }

    public final void setThemeImagePreview(String themeImagePreview) {
        // Example: stored "a" and new "b" sets the flag; an empty or null stored value, or a new
        // value equal to the stored one, leaves it as it was. A null new value against a non-empty
        // stored one also sets it, since equals(null) is false.
        String oldPreviewUrl = getString(this.themeImagePreview);
        if (!TextUtils.isEmpty(oldPreviewUrl) && !oldPreviewUrl.equals(themeImagePreview)) {
            setPreviewUrlChanged(true);
        }
        putString(this.themeImagePreview, themeImagePreview);
    }

    public final String getThemeImageFull() {
        return getString(themeImageFull);
    }

    public final void setThemeImageFull(String themeImageFull) {
        putString(this.themeImageFull, themeImageFull);
    }

    public final void setThemeEnable(boolean enable) {
        putBoolean(this.themeEnable, enable);
    }

    public final String getPreviewImageFilePath() {
        return getString(previewImageFilePath);
    }

    public final boolean isPreviewUrlChanged() {
        return getBoolean(previewUrlChanged);
    }

    public final void setPreviewUrlChanged(boolean previewUrlChanged) {
        putBoolean(this.previewUrlChanged, previewUrlChanged);
    }
}
