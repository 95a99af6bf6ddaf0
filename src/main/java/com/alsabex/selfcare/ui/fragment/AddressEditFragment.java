/*
 * Edits the billing address of the profile passed as an argument. Saving first goes through the
 * validation dialog when address protection is on. save() builds an AddressModel, shows a progress
 * dialog and sends the address through the account controller. The result arrives at saveListener,
 * which is registered only between onStart and onStop. A non-null progressDialog marks a pending
 * save of this page: on success the account is reloaded and the page is left, and on failure an
 * error dialog shows.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alsabex.api.model.account.AddressModel;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.prefs.SecurityDetails;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.util.DialogHelper;

/**
 * The billing address edit page (page 2005): shows the profile's address in editable fields and
 * saves it; a saved address refreshes the profile and leaves the page.
 */
public class AddressEditFragment extends BaseFragment {

    public static final String TAG = AddressEditFragment.class.getSimpleName();

    /** The argument holding the UserProfileModel whose address fills the fields. */
    public static final String KEY_PROFILE = "user_profile";

    private EditText blockField;
    private EditText streetField;
    private EditText floorField;
    private EditText unitField;
    private EditText postalCodeField;
    private ProgressDialog progressDialog;

    /** The page for the given arguments; without a profile under KEY_PROFILE the fields start empty. */
    public static AddressEditFragment newInstance(Bundle args) {
        AddressEditFragment fragment = new AddressEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_address_edit, container, false);
        blockField = (EditText) root.findViewById(R.id.address_block);
        streetField = (EditText) root.findViewById(R.id.address_street);
        floorField = (EditText) root.findViewById(R.id.address_floor);
        unitField = (EditText) root.findViewById(R.id.address_unit);
        postalCodeField = (EditText) root.findViewById(R.id.address_postal_code);
        // Without arguments or a KEY_PROFILE entry, profile is null and the fields stay empty.
        UserProfileModel profile = getArguments() != null
                ? (UserProfileModel) getArguments().getSerializable(KEY_PROFILE) : null;
        // Fills the fields only on first creation. After recreation the EditTexts restore the
        // typed text themselves, and refilling them would overwrite it with the profile's values.
        if (savedInstanceState == null && profile != null && profile.mAddress != null) {
            AddressModel address = profile.mAddress;
            blockField.setText(address.blockTowerNumber);
            streetField.setText(address.streetBuildingName);
            floorField.setText(address.floorNumber);
            unitField.setText(address.unitNumber);
            postalCodeField.setText(address.postalCode);
        }
        root.findViewById(R.id.address_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the address protection on, the save waits for the identity check.
                if (new SecurityDetails(AmApplication.getAppContext()).addressUpdateToggle.isChecked()) {
                    // save is handed to the validation dialog as its callback, so nothing is sent
                    // until that dialog runs it.
                    AppDialogs.showValidation(new Runnable() {
                        @Override
                        public void run() {
                            save();
                        }
                    });
                } else {
                    save();
                }
            }
        });
        return root;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.screen_update_billing_address);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered with the fragment's main-thread handler, so refreshView runs on the main
        // thread. It is paired with the removal in onStop.
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .addAccountListener(saveListener, handler);
    }

    @Override
    public void onStop() {
        super.onStop();
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .removeAccountListener(saveListener);
        // Once the listener is removed, a result that arrives while the page is stopped does not
        // reach it. Clearing the progress dialog also means a later result is not taken as this
        // page's save.
        dismissProgress();
    }

    private void save() {
        // The arguments go in the order street, unit, floor, block, postal code, which differs
        // from the order of the fields above.
        AddressModel address = new AddressModel(streetField.getText().toString(), unitField.getText().toString(),
                floorField.getText().toString(), blockField.getText().toString(), postalCodeField.getText().toString());
        // Setting progressDialog here is what marks a save in flight for saveListener.
        progressDialog = DialogHelper.updatingProgress(getActivity());
        progressDialog.show();
        AmApplication.getControllerService().getControllers().getAccountController().trackAddress(address);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** The end of the save request. */
    private ScreenView saveListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public void refreshView(InternalOperationResult result) {
            // The listener hears every account result, so without a pending save the result is
            // ignored.
            if (progressDialog == null) {
                // Not a save of this page.
                return;
            }
            dismissProgress();
            // On success the account is reloaded and the page is left through the activity's back
            // handling, unless the activity is gone or finishing.
            if (result.success) {
                AmApplication.getControllerService().getControllers().getAccountController().refreshAccount();
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.onBackPressed();
                }
            } else {
                // Shows the server's texts when the exception carries them, otherwise the local
                // text for the status code.
                showError(result.status, result.exception);
            }
        }
    };
}
