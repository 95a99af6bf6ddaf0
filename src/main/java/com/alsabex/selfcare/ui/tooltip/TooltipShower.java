package com.alsabex.selfcare.ui.tooltip;

/**
 * Handle what needs to be shown for each individual tooltip request type.
 */
public interface TooltipShower {
    /**
     * The followup runnable lets the queue move on to the next request.
     */
    void show(final TooltipRequest request, final Runnable followup);
}
