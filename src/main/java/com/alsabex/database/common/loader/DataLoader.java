package com.alsabex.database.common.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.alsabex.database.common.data.DataSource;

/**
 * DataLoader is a Loader implementation that uses a LoaderFactory to create
 * a DataSource. This DataLoader should not be subclassed.
 */
public final class DataLoader<T extends DataSource>
    extends AsyncTaskLoader {

    public interface LoadListener {
        void onLoaded();
    }

    /**
     * Shared by every DataLoader; it is told after each load that is not the initial one.
     */
    private static LoadListener listener = null;

    private LoaderFactory<T> factory;
    private LoaderParams params;
    private T data;
    private T oldData;

    /**
     * Set on every delivery and never reset here; LoaderHelper.restart reads it together with the
     * started flag.
     */
    boolean changed;

    public DataLoader(Context context, LoaderFactory factory, LoaderParams params) {
        super(context);
        this.factory = factory;
        this.params = params;
    }

    /**
     * Handles a result that is being dropped; that result is closed.
     */
    @Override
    public final void onCanceled(Object data) {

        super.onCanceled((T) data);
        // close the dropped result
        if (data != null) {
            ((T) data).close();
        }

    }

    @Override
    public final void deliverResult(Object data) {
        setData((T) data);
    }


    private void setData(T data) {

        changed = true;
        // A reset loader keeps nothing: its current data is closed and the new result is not
        // stored or delivered.
        if (isReset()) {
            // The loader was reset, so release the content
            if (this.data != null) {
                this.data.close();
            }
            return;
        }

        oldData = this.data;
        this.data = data;

        // Results are delivered only while the loader is started; otherwise they are just kept.
        if (isStarted()) {
            // deliver result if this loader is "started"
            super.deliverResult(this.data);
        }

        // Close the previous result only when it differs, so redelivering the same object leaves
        // it open.
        if (oldData != null && oldData != this.data) {
            // If the old data wasn't replaced, close it.
            oldData.close();
        }
    }

    // Loads when there is no data yet or the content has changed
    @Override
    public final void onStartLoading() {

        // Redeliver any kept result at once when starting.
        if (data != null) {
            setData(data);
        }

        // Reads and clears the content-changed flag, carrying it into the other flag, and loads
        // again if content changed or nothing is loaded yet.
        boolean variedConfig = takeContentChanged();

        if (variedConfig || data == null) {
            forceLoad();
        }
    }

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }

    @Override
    public final void onReset() {
        super.onReset();

        cancelLoad();
        // Data is closed on reset and dropped so it is never delivered again.
        if (data != null) {
            data.close();
        }
        data = null;
    }

    @Override
    public final Object loadInBackground() {

        T result;

        result = factory.create(getContext(), params);

        // The listener is not told after the initial load, only after restarts.
        if (!params.initial && listener != null) listener.onLoaded();

        return result;
    }

}
