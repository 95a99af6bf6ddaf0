package com.alsabex.selfcare.core.controller.internal.callback;

/**
 * <p>
 * A marker interface.
 *
 */
public interface ViewMarker {
}
