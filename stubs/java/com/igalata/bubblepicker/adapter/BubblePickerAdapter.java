/*
 * Stand-in for Bubble-Picker (com.github.igalata:Bubble-Picker, a fork with a colour field), an
 * OpenGL bubble renderer that Maven Central does not serve. Its items are shown as a plain list of
 * check boxes that can be selected.
 */
package com.igalata.bubblepicker.adapter;

import com.igalata.bubblepicker.model.PickerItem;

/**
 * Supplies the picker's bubbles.
 */
public interface BubblePickerAdapter {

    int getTotalCount();

    PickerItem getItem(int position);
}
