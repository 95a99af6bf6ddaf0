package com.alsabex.selfcare.ui.adapter.binder;

import android.view.View;

/**
 * A binder that first looks up its row's views and listeners once (initHolder), then binds a model
 * on every bind.
 */
public abstract class ItemBinder extends Binder {

    public abstract void initHolder(View row, BinderArg argument);
}
