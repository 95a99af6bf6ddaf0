/*
 * Between onStart and onStop, statusListener is registered for account answers, and status is
 * requested whenever no form is on screen. Each successful status answer builds a new PortInFlow
 * bound to the current root view through a FlipperHolder. The flow reports user actions to
 * flowListener, which shows a progress dialog and hands each request to the account controller;
 * when refreshView is called, the dialog closes and status is loaded again or the error shown. The
 * save item, option picks and signature results act only while flow.currentView is a PortInForm.
 * Camera and gallery requests use the callback, dialog and imageUri fields of the base class.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.DocsUriModel;
import com.alsabex.api.model.account.PortInState;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.model.PortInStatusModel;
import com.alsabex.selfcare.ui.portin.PortInFlow;
import com.alsabex.selfcare.ui.portin.PortInForm;
import com.alsabex.selfcare.ui.signature.SignatureActivity;
import com.alsabex.selfcare.util.DialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The port-in screen (page 2009): loads the active port-in request, shows it through PortInFlow,
 * and sends the flow's cancel and submit requests. Documents for the form are taken from the
 * camera or the gallery through BaseCaptureDocsFragment; the form's donor network and start date
 * are picked on a PortInOptionFragment, whose choice the host hands back to onOptionSelected.
 */
public class PortInFragment extends BaseCaptureDocsFragment implements PortInOptionFragment.OptionSelectedListener {

    public static final String TAG = PortInFragment.class.getSimpleName();

    private View root;
    private PortInFlow flow;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_port_in, container, false);
        // A new view has no flow bound to it yet; clearing the field makes onStart load the
        // status, so the new root gets its own flow and holder instead of a flow that still points
        // at the discarded view.
        flow = null;
        // Needed for the save menu from getMenuResId to appear at all.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getMenuResId() {
        return R.menu.action_save_menu_dark;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The check item submits only while a form is showing; on any other flow view it falls
        // through to the base handling.
        if (item.getItemId() == R.id.check_text && flow != null && flow.currentView instanceof PortInForm) {
            submit((PortInForm) flow.currentView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirm on the form: with a transfer of ownership the registered owner's name and NRIC go
     * with the request, and an NRIC that PortInForm.isValidNric refuses stops it here.
     */
    private void submit(PortInForm form) {
        // Without a transfer of ownership these stay null, and onSubmit receives null for both.
        String ownerName = null;
        String ownerNric = null;
        if (form.portInState.isDocsSelected) {
            ownerName = form.form.docsSection.fullNameField.getText().toString();
            ownerNric = form.form.docsSection.nricRegisteredField.getText().toString();
            // The NRIC is checked only when documents are selected; an invalid one shows the
            // dialog and nothing is sent.
            if (!PortInForm.isValidNric(ownerNric)) {
                DialogHelper.createMessageDialog(getActivity(), getString(R.string.portin_nric_invalid_title),
                        getString(R.string.portin_nric_invalid)).show();
                return;
            }
        }
        // The documents go as a new list of the map's values, so there is at most one document per
        // key; signing the same slot twice sends only the latest signature.
        flow.formListener.onSubmit(form.countryCodeField.getNumber(), form.selectedNetwork, form.selectedDate,
                new ArrayList<>(form.docsUris.values()), ownerName, ownerNric);
    }

    /** The donor network or start date picked on the PortInOptionFragment; the form's rows show it. */
    @Override
    public void onOptionSelected(int itemType, int selectedPosition) {
        // Picks that arrive after the flow was rebuilt, or while a non-form view is showing, are
        // dropped.
        if (flow == null || !(flow.currentView instanceof PortInForm)) {
            return;
        }
        PortInForm form = (PortInForm) flow.currentView;
        if (itemType == PortInForm.FieldOptions.FIELD_DOCS_TYPE) {
            form.selectedNetwork = selectedPosition;
        } else if (itemType == PortInForm.FieldOptions.FIELD_DONOR_NETWORK) {
            form.selectedDate = selectedPosition;
        }
        // A new adapter is built from portInState and set on the list, so every row is redrawn
        // with the new selection.
        form.fieldAdapter = form.new FormFieldAdapter(getActivity(), form.portInState);
        form.form.fieldList.setAdapter(form.fieldAdapter);
    }

    @Override
    public String getTitle() {
        return getString(R.string.port_number_title);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered with the fragment's handler; the matching removal in onStop keeps answers
        // from reaching a stopped fragment.
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .addAccountListener(statusListener, handler);
        // Back from the camera, gallery or signature pad, the form keeps what was entered.
        if (flow == null || !(flow.currentView instanceof PortInForm)) {
            // Status is loaded on the first start and whenever the flow shows a non-form view.
            loadStatus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .removeAccountListener(statusListener);
        // The dialog is closed here so it does not outlive the visible screen; a pending answer no
        // longer reaches this fragment after the listener is removed.
        dismissProgress();
    }

    /** Asks for the active port-in request; the answer comes to statusListener. */
    private void loadStatus() {
        AmApplication.getControllerService().getControllers().getAccountController().onStop();
    }

    private void showProgress() {
        // Closing any earlier dialog first means two requests in a row leave only one dialog, and
        // the field always refers to the one on screen.
        dismissProgress();
        progressDialog = DialogHelper.updatingProgress(getActivity());
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so a later dismissProgress does nothing.
            progressDialog = null;
        }
    }

    /**
     * The status answer rebuilds the flow from the new state; the end of a cancel or submit
     * request loads the status again, or shows the error.
     */
    private ScreenView statusListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public void showData(InternalOperationResult result, PortInStatusModel model) {
            // All three must hold; an answer without a port-in state shows the error instead of
            // building an empty flow.
            if (result.success && model != null && model.portInState != null) {
                setDataLoaded(true);
                // Each status answer replaces the flow, so whatever was typed into an earlier form
                // is discarded.
                flow = new PortInFlow(getActivity(), model, flowListener);
                flow.holder = flow.new FlipperHolder(root);
                // The holder must be set before start, since it ties the flow to this fragment's
                // root view.
                flow.start();
            } else {
                showError(result);
            }
        }

        @Override
        public void refreshView(InternalOperationResult result) {
            // This ends the progress dialog opened by onNumberChanged or onPortingConfirmed.
            dismissProgress();
            if (result.success) {
                // After a successful request the status is loaded again, so the screen shows the
                // server's new state rather than the local one.
                loadStatus();
            } else {
                showError(result.status, result.exception);
            }
        }
    };

    private PortInFlow.PortInListener flowListener = new PortInFlow.PortInListener() {
        // Navigates to page 1005 without clearing the back stack; a host without MenuCallbacks
        // gets no navigation.
        @Override
        public void onCancelled() {
            // Help on the status card opens customer support.
            if (getActivity() instanceof MenuFragment.MenuCallbacks) {
                ((MenuFragment.MenuCallbacks) getActivity()).navigateTo(1005, false);
            }
        }

        @Override
        public void onDocsSelectionChanged(boolean selected) {
            if (flow != null) {
                flow.portInState.isDocsSelected = selected;
            }
        }

        @Override
        public void onDocumentRequested(CaptureCallback captureCallback) {
            // Kept in the base class so the image picked in the camera or gallery result reaches
            // the flow that asked for it.
            callback = captureCallback;
            showDocumentSourceDialog();
        }

        @Override
        public void onNumberChanged(String portingNumber) {
            // The dialog stays until refreshView is called for this request.
            showProgress();
            AmApplication.getControllerService().getControllers().getAccountController().showPrompt(portingNumber);
        }

        @Override
        public void onPortingConfirmed(String portingNumber, PortInState.DonorNetwork donorNetwork, Date startDate,
                                       List<DocsUriModel> documents, boolean docsSelected, String ownerName, String ownerNric) {
            showProgress();
            // Documents are uploaded only when docs are selected and the list is present, one
            // uploadDocument call per document, before the port-in details are sent.
            if (docsSelected && documents != null) {
                for (DocsUriModel document : documents) {
                    AmApplication.getControllerService().getControllers().getAccountController()
                            .uploadDocument(document.key, document.uri, document.name);
                }
            }
            // A missing donor network sends a null code.
            AmApplication.getControllerService().getControllers().getAccountController().trackEvent(portingNumber,
                    donorNetwork != null ? donorNetwork.code : null, startDate, null, ownerName, null, ownerNric);
        }

        @Override
        public void onStateChanged(PortInState portInState, int viewId) {
            if (flow != null) {
                // The new state is stored on the flow before the option list opens, so the form
                // and the list work from the same state.
                flow.portInState = portInState;
            }
            // The option list goes on top of this screen, which keeps its form.
            getFragmentManager().beginTransaction()
                    .add(R.id.root_container, PortInOptionFragment.newInstance(portInState, viewId), PortInOptionFragment.TAG)
                    .addToBackStack(PortInOptionFragment.TAG)
                    .commitAllowingStateLoss();
        }

        /** A signature slot was tapped: the signature pad answers under its request (8801, 8802). */
        @Override
        public void onStatusUpdated(String uri, int requestId) {
            // The request id is used as the request code, so onActivityResult can tell which slot
            // was signed.
            startActivityForResult(new Intent(getActivity(), SignatureActivity.class), requestId);
        }
    };

    /**
     * The signed pad's image shows in its slot (8801 registered owner, 8802 current owner) and
     * goes with the form's documents.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pad or any other request code is ignored here; gallery and camera results
        // (401, 402) are left to the base class.
        if (resultCode == Activity.RESULT_OK && (requestCode == 8801 || requestCode == 8802)
                && flow != null && flow.currentView instanceof PortInForm) {
            PortInForm form = (PortInForm) flow.currentView;
            // The key names the slot, so a second signature for the same slot replaces the first
            // in docsUris.
            String key = requestCode == 8801 ? "signature_registered_owner" : "signature_current_owner";
            // The pad returns a file uri, so its path can be decoded directly.
            PortInForm.setSignatureBitmap(requestCode == 8801 ? form.form.docsSection.registeredSignature
                    : form.form.docsSection.currentSignature, BitmapFactory.decodeFile(data.getData().getPath()));
            // The document's name is the file name, for example signature_ followed by the save
            // time in milliseconds and .png.
            form.docsUris.put(key, new DocsUriModel(key, data.getData().getLastPathSegment(), data.getData()));
        }
    }

    /** Camera (request 402, into a temp file) or gallery (request 401). */
    private void showDocumentSourceDialog() {
        String[] sources = {getString(R.string.camera), getString(R.string.gallery)};
        // Stored in the base class field rather than a local variable.
        dialog = new AlertDialog.Builder(getActivity())
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The index follows the sources array: 0 is the camera, anything else the
                        // gallery.
                        if (which == 0) {
                            try {
                                // If the temp file cannot be prepared, the error is reported and
                                // the camera is not opened.
                                prepareTempFile();
                            } catch (IOException e) {
                                reportError(e);
                                return;
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT the camera writes the full image to imageUri
                            // instead of returning it in the result data.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, 402);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, 401);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }
}
