/*
 * Stand-in for Bubble-Picker (com.github.igalata:Bubble-Picker, a fork with a colour field), an
 * OpenGL bubble renderer that Maven Central does not serve. Its items are shown as a plain list of
 * check boxes that can be selected.
 */
package com.igalata.bubblepicker.model;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * One bubble: its title, look, and the caller's own data.
 */
public final class PickerItem {

    public String title;
    public Integer color;
    public float overlayAlpha = 0.5f;
    public Typeface typeface = Typeface.DEFAULT;
    public Integer textColor;
    public Drawable backgroundImage;
    public Object customData;
    public String colorHex;
}
