package com.alsabex.selfcare.core.controller.appstate;

/**
 * An implementation should keep tracks of app foreground state.
 */
public interface AppStateTracker {

    /**
     * True if app is in foreground.
     */
    boolean isForeground();

    /**
     * Set the foreground state to the specified value.
     */
    void setForegroundFlag(final boolean foregroundFlag);

    /**
     * Set the visible flag.
     */
    void setVisibleFlag(final boolean visibleFlag);
}
