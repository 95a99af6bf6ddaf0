package com.alsabex.selfcare.ui.widget.tooltip.exception;

/**
 * <p>
 * A Runtime Exception thrown when no title view is found for the Tooltip.
 * </p>
 */
public class NoTitleViewRuntimeException extends RuntimeException {

    /**
     * Carries a fixed message, so callers only need to throw it without building text.
     */
    public NoTitleViewRuntimeException() {
        super("No title View found. Are you sure it exists?");
    }
}
