/*
 * Drives one Android loader, identified by loaderId, through a LoaderManager. start registers it
 * with initial-load parameters, while restart and setQuery reload it with restart parameters built
 * from the current tag and query. The parameters travel in a Bundle under one key and are unpacked
 * in onCreateLoader before the subclass's createLoader builds the loader. A finished load goes
 * first to the onDataLoaded hook and, on success, to the listener. The started and reloadPending
 * flags, shared by the synchronized start, restart and setQuery, hold a reload back until the
 * running load has delivered.
 */
package com.alsabex.database.common.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.alsabex.database.common.data.DataSource;

/**
 * Helper class for loading a DataSource using a Loader. Call start()
 * to start loading data.
 * */
public abstract class LoaderHelper<T extends DataSource> {

    public interface LoaderListener<T extends DataSource> {

        void onReset(int loaderId);

        void onLoaded(int loaderId, T data);

    }

    protected Context context;
    protected LoaderManager loaderManager;
    protected int loaderId;
    protected LoaderListener listener;
    protected String tag, query;
    /**
     * hasError reflects the last finished load. started is true once start or restart has handed
     * work to the loader manager or deferred it. reloadPending marks a reload waiting for the
     * current load to deliver.
     */
    protected boolean hasError, started, reloadPending;

    protected LoaderHelper(
            int loaderId,
            Context context,
            LoaderManager loaderManager, LoaderListener<T> listener) {
        // Uses an empty tag; the query stays null until setQuery is called.
        this(loaderId, "", context, loaderManager, listener);
    }


    private LoaderHelper(
            int loaderId,
            String tag,
            Context context,
            LoaderManager loaderManager,
            LoaderListener<T> listener) {

        this.context = context;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
        this.listener = listener;
        this.tag = tag;

    }

    protected abstract Loader<T> createLoader(LoaderParams params);

    protected void onDataLoaded(T data) {}

    protected void onLoaderReset() {}

    public void onPreLoad() {}

    public void onPreStop() {}

    private final LoaderManager.LoaderCallbacks<T> callbacks = new LoaderManager.LoaderCallbacks<T>() {

        @Override
        public final Loader<T> onCreateLoader(int id, Bundle args) {

            // Read the loader parameters from the arguments
            LoaderParams params = args != null && args.containsKey("extra_loader_params") ?
                    (LoaderParams) args.getParcelable("extra_loader_params") : null;
            return createLoader(params);
        }

        @Override
        public final void onLoadFinished(Loader<T> loader, T data) {

            DataSource castData = (DataSource) data;

            onDataLoaded((T) castData);

            // A failed load clears any pending reload, so a query set during a failing load is not
            // loaded automatically afterwards.
            if (castData.getException() != null) {
                reloadPending = false;
                hasError = true;
                if (listener != null) {
                    return;
                }
            } else {
                hasError = false;
                if (listener != null) listener.onLoaded(loader.getId(), castData);

                // A reload requested during this load runs only after a successful delivery, with
                // the query set last.
                if (reloadPending) {
                    reloadPending = false;
                    restart();
                }
            }
        }

        @Override
        public final void onLoaderReset(Loader<T> loader) {
            if (listener != null) listener.onReset(loader.getId());
            LoaderHelper.this.onLoaderReset();
        }

    };

    public final synchronized void start() {

        onPreLoad();
        Bundle params = new Bundle();

        params.putParcelable("extra_loader_params",
                LoaderParams.forInitialLoad(tag, query));

        loaderManager.initLoader(loaderId, params, callbacks);
        started = true;
    }

    public final synchronized void restart() {

        // onPreLoad runs here only when no load is marked started; the start fallback below calls
        // it as well.
        if (!started) onPreLoad();
        started = false;

        Bundle params;
        Loader dataLoader = loaderManager.getLoader(loaderId);

        if (dataLoader == null) {
            start();
            return;
        }

        if (dataLoader instanceof DataLoader) {
            DataLoader loader = (DataLoader) dataLoader;
            // A started loader that has never delivered is not restarted; it loads again once its
            // first result is delivered.
            if (loader.isStarted() && !loader.changed) {
                reloadPending = true;
                started = true;
                return;
            }
        }

        params = new Bundle();
        params.putParcelable("extra_loader_params",
                LoaderParams.forRestart(tag, query));
        loaderManager.restartLoader(loaderId, params, callbacks);
        started = true;

    }

    public final synchronized void setQuery(final String query) {
        this.query = query;
        restart();
    }

    public final void stop() {
        // destroyLoader removes the loader, so a later restart finds none and falls back to start.
        started = false;
        onPreStop();
        loaderManager.destroyLoader(loaderId);
    }
}
