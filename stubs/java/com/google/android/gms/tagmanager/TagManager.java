/*
 * Stand-in for Google Tag Manager (com.google.android.gms:play-services-tagmanager-v4-impl), which
 * Maven Central does not serve. Nothing is downloaded: a container load completes at once with an
 * empty container, and data-layer events stay on the device.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

/**
 * Entry point: the app's data layer and container loading.
 */
public final class TagManager {

    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer(this);
    boolean verboseLogging;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    /**
     * When on, every data-layer push is written to the log.
     */
    public void setVerboseLoggingEnabled(boolean enable) {
        verboseLogging = enable;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    /**
     * Loads the container; the result is a successfully loaded empty container, handed to the
     * result callback through the main looper.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
            int defaultContainerResourceId) {
        return PendingResults.immediatePendingResult(
                (ContainerHolder) new LoadedContainer(new Container(containerId)));
    }

    /**
     * The holder of a loaded container.
     */
    private static final class LoadedContainer implements ContainerHolder {

        private final Container container;

        LoadedContainer(Container container) {
            this.container = container;
        }

        @Override
        public Container getContainer() {
            return container;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }
}
