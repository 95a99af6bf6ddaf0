/*
 * Relays DialogView calls to a wrapped implementation. The four queue-changing calls are posted
 * through the inherited post method. hasMessage and currentMessage call the target directly on the
 * caller's thread and return its answer.
 */
package com.alsabex.selfcare.core.controller.internal.dialog.queue;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.HandlerController;
import com.alsabex.selfcare.core.controller.internal.presenter.DialogView;
import com.alsabex.selfcare.ui.tooltip.TooltipRequest;

public final class MainThreadDialogQueue extends HandlerController implements DialogView {

    /**
     * Each posted Runnable reads this when it runs, and the two direct queries read it at once.
     */
    DialogView dialogView;

    public MainThreadDialogQueue(Handler handler, DialogView dialogView) {
        super(dialogView, handler);
        this.dialogView = dialogView;
    }

    @Override
    public final void startQueue() {
        post(new Runnable() {
            @Override
            public final void run() {
                dialogView.startQueue();
            }
        });
    }

    @Override
    public final void enqueue(final TooltipRequest request) {
        post(new Runnable() {
            @Override
            public final void run() {
                dialogView.enqueue(request);
            }
        });
    }

    @Override
    public final void stopQueue() {
        post(new Runnable() {
            @Override
            public final void run() {
                dialogView.stopQueue();
            }
        });
    }

    @Override
    public final void removeGroup(final int id) {
        post(new Runnable() {
            @Override
            public final void run() {
                dialogView.removeGroup(id);
            }
        });
    }

    /**
     * Because this query is not posted, it can run before an enqueue or removeGroup posted just
     * earlier, and so report the state from before those calls.
     */
    @Override
    public final boolean hasMessage(final String messageId) {
        return dialogView.hasMessage(messageId);
    }

    @Override
    public final String currentMessage() {
        return dialogView.currentMessage();
    }

}
