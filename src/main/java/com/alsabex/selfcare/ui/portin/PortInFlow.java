/*
 * Builds the single dashboard card for a port-in request and forwards its user events to the
 * screen's PortInListener. The constructor takes the PortInState out of the status model. start()
 * picks a PortInForm or a PortInStatusItem, inflates it and appends it to the ViewFlipper kept in
 * holder. Two inner adapters, statusListener and formListener, turn card callbacks into
 * PortInListener calls, and each does nothing when that listener is null. On form submission the
 * chosen list indexes are resolved against portInState, and the result is written back into that
 * shared state after the listener has been told.
 */
package com.alsabex.selfcare.ui.portin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import com.alsabex.api.model.account.DocsUriModel;
import com.alsabex.api.model.account.PortInState;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.PortInStatusModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.fragment.BaseCaptureDocsFragment;

import java.util.Date;
import java.util.List;

/**
 * Puts the port-in status card (or, with no request yet, the request form) in a ViewFlipper and
 * relays item callbacks to one PortInListener.
 */
public final class PortInFlow {
    /**
     * The constructor does not set this; it must be assigned before start() or showView(), since
     * both read holder.flipper.
     */
    public FlipperHolder holder;
    public LayoutInflater inflater;
    /**
     * May be null; every relay checks it first and drops the event when it is missing.
     */
    PortInListener listener;
    public Context context;
    /**
     * The card built in start() receives this same object, so values written back in onSubmit are
     * held in the state that card was given.
     */
    public PortInState portInState;

    public DashboardItem currentView;
    /**
     * Maps status-card events onto the outer listener: a help request becomes onCancelled(), and a
     * cancel request becomes onNumberChanged() with the porting number.
     */
    private PortInStatusItem.StatusListener statusListener = new PortInStatusItem.StatusListener() {
        @Override
        public void onHelpRequested() {
            if (PortInFlow.this.listener != null) {
                PortInFlow.this.listener.onCancelled();
            }
        }

        @Override
        public void onCancelRequested(String portingNumber) {
            if (PortInFlow.this.listener != null) {
                PortInFlow.this.listener.onNumberChanged(portingNumber);
            }
        }
    };
    /**
     * Maps form events onto the outer listener one to one: field selection to onStateChanged,
     * document click to onDocumentRequested, learn-more to onDocsSelectionChanged and document
     * pick to onStatusUpdated.
     */
    public PortInForm.PortInListener formListener = new PortInForm.PortInListener() {
        @Override
        public void onFieldSelected(PortInState state, int viewId) {
            if (PortInFlow.this.listener != null) {
                PortInFlow.this.listener.onStateChanged(state, viewId);
            }
        }

        @Override
        public void onDocumentFieldClicked(BaseCaptureDocsFragment.CaptureCallback callback) {
            if (PortInFlow.this.listener != null) {
                PortInFlow.this.listener.onDocumentRequested(callback);
            }
        }

        @Override
        public void onLearnMoreClicked(boolean confirmed) {
            if (PortInFlow.this.listener != null) {
                PortInFlow.this.listener.onDocsSelectionChanged(confirmed);
            }
        }

        @Override
        public void onDocumentPicked(String uri, int requestId) {
            if (PortInFlow.this.listener != null) {
                PortInFlow.this.listener.onStatusUpdated(uri, requestId);
            }
        }

        @Override
        public void onSubmit(String number, int donorNetworkIndex, int startDatesIndex, List<DocsUriModel> uriList, String fileOneCategory, String fileTwoCategory) {
            if (PortInFlow.this.listener != null) {
                PortInState.DonorNetwork selectedNetwork = null;
                Date selectedStartDate = null;
                // An index of -1 means nothing was chosen and leaves the value null; otherwise it
                // indexes donorNetworkList, so index 2 picks its third entry.
                if (donorNetworkIndex != -1) {
                    selectedNetwork = PortInFlow.this.portInState.donorNetworkList.get(donorNetworkIndex);
                }
                if (startDatesIndex != -1) {
                    selectedStartDate = PortInFlow.this.portInState.startDates.get(startDatesIndex);
                }
                // isDocsSelected comes from the shared state, not from the form's arguments.
                PortInFlow.this.listener.onPortingConfirmed(number, selectedNetwork, selectedStartDate, uriList, PortInFlow.this.portInState.isDocsSelected, fileOneCategory, fileTwoCategory);
                // The state is updated only after the listener call and only when a listener
                // exists, so with a null listener a submission changes nothing.
                PortInFlow.this.portInState.portingNumber = number;
                PortInFlow.this.portInState.currentDonorNetwork = selectedNetwork;
                PortInFlow.this.portInState.startDate = selectedStartDate;
            }
        }
    };

    public interface PortInListener {
        void onCancelled();

        void onDocsSelectionChanged(boolean selected);

        void onDocumentRequested(BaseCaptureDocsFragment.CaptureCallback captureCallback);

        void onNumberChanged(String portingNumber);

        void onPortingConfirmed(String portingNumber, PortInState.DonorNetwork donorNetwork, Date startDate, List<DocsUriModel> documents, boolean docsSelected, String fileOneCategory, String fileTwoCategory);

        void onStateChanged(PortInState portInState, int viewId);

        void onStatusUpdated(String uri, int requestId);
    }

    /**
     * The root view must contain R.id.view_flipper; if it does not, findViewById leaves flipper
     * null.
     */
    public final class FlipperHolder {
        final ViewFlipper flipper;
        final View root;

        public FlipperHolder(View view) {
            this.root = view;
            this.flipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        }
    }

    /**
     * portInStatusModel must be non-null; only its portInState is kept.
     */
    public PortInFlow(Context context, PortInStatusModel portInStatusModel, PortInListener listener) {
        this.context = context;
        this.portInState = portInStatusModel.portInState;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Asks the item for a fresh view, with no convertView and no parent, and appends it as the
     * flipper's last child.
     */
    public final void showView(DashboardItem item, LayoutInflater inflater) {
        this.holder.flipper.addView(item.getView(null, inflater, null));
    }

    public final void start() {
        // With no request yet (NOT_FOUND) the request form is shown instead of the status card.
        this.currentView = "NOT_FOUND".equals(this.portInState.status)
                ? new PortInForm(this.context, this.portInState, this.formListener)
                : new PortInStatusItem(this.context, this.portInState, this.statusListener);
        showView(this.currentView, this.inflater);
        // With a single child there is nothing to flip to. Once a second view has been added,
        // showNext() moves one step, so a flipper still on its previous last child ends up showing
        // the new card.
        if (this.holder.flipper.getChildCount() > 1) {
            this.holder.flipper.showNext();
        }
    }
}
