/*
 * A blank row for the menu list with the fixed id 1008. It inflates the EMPTY layout only when no
 * recycled view is passed in, and it reports itself disabled so the list ignores taps on it.
 */
package com.alsabex.selfcare.ui.adapter.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyMenuItem extends MenuItem2 {

    public EmptyMenuItem() {
        super(1008);
    }

    @Override
    public final MenuEnum getType() {
        return MenuEnum.EMPTY;
    }

    @Override
    public final View bindView(View view, LayoutInflater inflater, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(MenuEnum.EMPTY.layoutId, parent, false);
        }
        return view;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }
}
