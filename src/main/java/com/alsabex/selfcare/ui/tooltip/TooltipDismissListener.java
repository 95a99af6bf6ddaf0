package com.alsabex.selfcare.ui.tooltip;

/**
 * Called when a tooltip is closed.
 */
public interface TooltipDismissListener {
    /**
     * Fired after the tooltip's close button is tapped.
     */
    void onDismiss();
}
