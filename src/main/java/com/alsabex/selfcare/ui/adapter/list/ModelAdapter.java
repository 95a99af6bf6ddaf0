/*
 * Adds only a model type bounded by Identifiable on top of InflatingAdapter, passing the context
 * straight up.
 */
package com.alsabex.selfcare.ui.adapter.list;

import android.content.Context;

import com.alsabex.database.common.entity.Identifiable;

public abstract class ModelAdapter<T extends Identifiable> extends InflatingAdapter {

    public ModelAdapter(Context context) {
        super(context);
    }

}
