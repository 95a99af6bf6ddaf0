package com.alsabex.selfcare.ui.adapter.binder;

import com.alsabex.database.common.entity.Identifiable;

/**
 * Binds one model to the row view that holds this binder as its tag; the list adapters call it for
 * every row they show.
 */
public abstract class Binder {

    public abstract void bind(int position, Identifiable model);

    /**
     * Binding with the neighbouring models (null at the ends of the list). Binders that do not
     * look at the neighbours bind the model alone.
     */
    public void bind(int position, Identifiable model, Identifiable previous, Identifiable next) {
        bind(position, model);
    }
}
