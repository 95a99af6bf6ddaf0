/*
 * Implements DialogView by reaching straight into the fields of a TooltipManager that shares this
 * object's main-looper Handler. enqueue files each request both in the overall queue and in a
 * per-type group list, and removeGroup drops a whole group from both. startQueue and stopQueue
 * switch the busy flag, which decides whether a delayed show gets scheduled.
 */
package com.alsabex.selfcare.core.controller.internal.dialog.queue;

import android.os.Handler;
import android.os.Looper;

import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.presenter.DialogView;
import com.alsabex.selfcare.ui.tooltip.TooltipManager;
import com.alsabex.selfcare.ui.tooltip.TooltipRequest;

import java.util.ArrayList;
import java.util.List;

public final class DialogQueue implements DialogView {
    private final ControllerComponent controller;
    private TooltipManager queue;
    private Handler handler = new Handler(Looper.getMainLooper());

    public DialogQueue(ControllerComponent controller) {
    this.controller = controller;queue = new TooltipManager(this.handler);
    }

    @Override
    public final void startQueue() {
        TooltipManager queue = this.queue;
        // the first request is shown after a short delay, only when the queue was idle
        if (!queue.busy) {
            queue.handler.postDelayed(queue.showNext, 400L);
        }
        queue.busy = true;
    }

    @Override
    public final void enqueue(final TooltipRequest request) {
        TooltipManager queue = this.queue;
        queue.queue.add(request);
        // The map must already hold a list for request.type; a missing entry makes get return
        // null.
        queue.requestsByType.get(request.type).add(request);
    }

    @Override
    public final void stopQueue() {
        queue.busy = false;
    }

    @Override
    public final void removeGroup(final int id) {
        TooltipManager queue = this.queue;
        List<TooltipRequest> group = queue.requestsByType.get(id);
        // Removal from the overall queue has to come before clear, since clearing first would
        // leave removeAll nothing to match.
        queue.queue.removeAll(group);
        group.clear();
    }

    @Override
    public final boolean hasMessage(final String messageId) {
        TooltipManager queue = this.queue;
        // A copy is iterated, so the live queue has no open iterator during the search.
        for (TooltipRequest request : new ArrayList<TooltipRequest>(queue.queue)) {
            if (request.tag != null && request.tag.equals(messageId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String currentMessage() {
        TooltipManager queue = this.queue;
        if (queue.current != null && queue.current.tag != null) {
            return queue.current.tag;
        }
        return null;
    }

}
