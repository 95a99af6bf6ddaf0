/*
 * Stand-in for Bubble-Picker (com.github.igalata:Bubble-Picker, a fork with a colour field), an
 * OpenGL bubble renderer that Maven Central does not serve. Its items are shown as a plain list of
 * check boxes that can be selected.
 */
package com.igalata.bubblepicker.rendering;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.igalata.bubblepicker.adapter.BubblePickerAdapter;
import com.igalata.bubblepicker.model.PickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's items, one check box each with the item's title, colours and typeface; the
 * checked ones are the selected items.
 */
public class BubblePicker extends LinearLayout {

    public BubblePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BubblePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the shown items with the adapter's; none is selected.
     */
    public void setAdapter(BubblePickerAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getTotalCount(); i++) {
            PickerItem item = adapter.getItem(i);
            CheckBox box = new CheckBox(getContext());
            box.setText(item.title);
            box.setTypeface(item.typeface);
            if (item.color != null) {
                box.setBackgroundColor(item.color);
            }
            if (item.textColor != null) {
                box.setTextColor(item.textColor);
            }
            box.setTag(item);
            addView(box);
        }
    }

    /**
     * The items whose boxes are checked, in the adapter's order.
     */
    public List<PickerItem> getSelectedItems() {
        List<PickerItem> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            CheckBox box = (CheckBox) getChildAt(i);
            if (box.isChecked()) {
                selected.add((PickerItem) box.getTag());
            }
        }
        return selected;
    }

    /**
     * Bubble size (1 to 100); the check boxes keep their own size.
     */
    public void setBubbleSize(int size) {
    }

    /**
     * Surface layering of the bubble renderer; the check boxes are ordinary views.
     */
    public void setZOrderOnTop(boolean onTop) {
    }

    /**
     * Resumes the bubble animation; the check boxes have none.
     */
    public void onResume() {
    }

    /**
     * Pauses the bubble animation; the check boxes have none.
     */
    public void onPause() {
    }
}
