/*
 * Queue of tooltip requests with start, stop, group removal and message lookup, backed by
 * MainThreadDialogQueue over DialogQueue.
 */
package com.alsabex.selfcare.core.controller.internal.presenter;

import com.alsabex.selfcare.ui.tooltip.TooltipRequest;

public interface DialogView {
    void startQueue();

    void enqueue(TooltipRequest request);

    void removeGroup(int groupId);

    boolean hasMessage(String message);

    void stopQueue();

    String currentMessage();
}
