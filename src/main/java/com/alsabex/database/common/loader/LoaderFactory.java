/*
 * Builds the data source that a loader returns, from a context and load parameters.
 */
package com.alsabex.database.common.loader;

import android.content.Context;

import com.alsabex.database.common.data.DataSource;

public interface LoaderFactory<T extends DataSource> {

    T create(Context context, LoaderParams params);

}
