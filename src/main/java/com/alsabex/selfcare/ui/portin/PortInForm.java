/*
 * Shows the port-in form as a dashboard item: a ListView of field items plus a documents section
 * with front and back ID pickers and two signature views. getView inflates the layout and
 * setupForm wires the list only when portInState.status is "NOT_FOUND". The two radio listeners
 * write the user's choice into the shared PortInState. The documents choice also shows or hides
 * the documents section with a fade and a scroll animation. DocumentView callbacks add or remove
 * entries in docsUris. FormFieldAdapter creates the field items and stores them on this form, so
 * setupForm's later uses of countryCodeField depend on the adapter being built first.
 */
package com.alsabex.selfcare.ui.portin;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsabex.api.model.account.DocsUriModel;
import com.alsabex.api.model.account.PortInState;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.fragment.BaseCaptureDocsFragment;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.HashMap;
import java.util.List;

public final class PortInForm extends DashboardItem {
    /**
     * Keyed by document key ("id_front" or "id_back"); each picker keeps at most one entry, added
     * when a file is ready and removed on error.
     */
    public HashMap<String, DocsUriModel> docsUris;
    /**
     * -1 means no date is chosen; formatStartDate then shows the hint text.
     */
    public int selectedDate;
    /**
     * -1 means no network is chosen; it is passed as-is to PortInState.getDonorNetworkText
     * together with the hint.
     */
    public int selectedNetwork;
    public PortInState portInState;
    public PortInListener listener;
    public Context context;
    public FormHolder form;
    public PortInNumberItem countryCodeField;
    public RadioSelectItem numberTypeField;
    public RadioSelectItem docsTypeField;
    public FormFieldAdapter fieldAdapter;
    SelectInputItem donorNetworkField;
    SelectInputItem startDateField;
    private boolean formEnabled;
    private CredentialsPreferences docsStore;

    /**
     * Records the post-paid flag in the shared state; every switch to pre-paid opens a new warning
     * dialog.
     */
    RadioSelectItem.SelectionListener numberTypeListener = new RadioSelectItem.SelectionListener() {
        @Override
        public void onSelectionChanged(boolean isPostPaid) {
            portInState.isPostPaid = isPostPaid;
            if (!isPostPaid) {
                Context dialogContext = context;
                DialogHelper.createMessageDialog(dialogContext,
                        dialogContext.getString(R.string.portin_number_type_prepaid_warning_title),
                        dialogContext.getString(R.string.portin_number_type_prepaid_warning_message)).show();
            }
            form.root.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 50L);
        }
    };

    /**
     * The first option is labelled with the "yes" string. Choosing it sets isDocsSelected to false
     * and hides the documents section. The second option shows the section and switches the
     * learn-more button to the ownership-transfer text.
     */
    RadioSelectItem.SelectionListener docsTypeListener = new RadioSelectItem.SelectionListener() {
        @Override
        public void onSelectionChanged(final boolean firstOption) {
            int buttonText = firstOption ? R.string.porting_number_learn_more_button
                    : R.string.porting_number_learn_about_transfer_of_ownership_button;
            final boolean showOwnershipTransfer = !firstOption;
            form.learnMoreButton.setText(buttonText);
            // Replaces the listener set in setupForm, so after any choice the button reports
            // !firstOption to onLearnMoreClicked.
            form.learnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLearnMoreClicked(showOwnershipTransfer);
                }
            });
            portInState.isDocsSelected = !firstOption;
            if (!firstOption) {
                // Inside this branch firstOption is false, so the alpha starts at 0 and fades to 1
                // over 600 ms.
                form.docsSection.root.setAlpha(firstOption ? 1.0F : 0.0F);
                form.docsSection.root.animate().setDuration(600L).alpha(1.0F);
            }
            form.docsSection.setVisible(firstOption ? View.GONE : View.VISIBLE);
            form.root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean expanded = !firstOption;
                    int offset = ViewUtils.dpToPx(context, 120.0F);
                    // Scrolls the ScrollView to 120 dp (converted to pixels) when the section
                    // opens, and to the negative of that when it closes. With one target value,
                    // ObjectAnimator animates from the current scrollY.
                    int scrollY = !expanded ? -offset : offset;
                    // scroll the form so the documents section comes into or out of view
                    ObjectAnimator animator = ObjectAnimator.ofInt(form.scroll, "scrollY", new int[]{scrollY});
                    animator.setDuration(600L);
                    animator.start();
                }
            }, 50L);
        }
    };

    /**
     * Starts with no network, no date and no picked documents. form and the field items are only
     * created later, by getView and FormFieldAdapter.
     */
    public PortInForm(Context context, PortInState portInState, PortInListener listener) {
        this.selectedNetwork = -1;
        this.selectedDate = -1;
        this.context = context;
        this.portInState = portInState;
        this.listener = listener;
        this.selectedDate = -1;
        this.selectedNetwork = -1;
        this.formEnabled = false;
        this.docsUris = new HashMap<>();
        this.docsStore = new CredentialsPreferences(AmApplication.getAppContext());
    }

    @Override
    public View getView(View view, LayoutInflater inflater, ViewGroup parent) {
        // A recycled view is returned unchanged; form still points at the holder of the most
        // recently inflated view.
        if (view == null) {
            view = inflater.inflate(R.layout.port_in_form, parent, false);
            // The form is built for every newly inflated view.
            form = new FormHolder(view);
            setupForm();
        }

        return view;
    }

    public final void setupForm() {
        // Only the "NOT_FOUND" status builds the field list; status must be non-null, because
        // equals is called on it.
        if (portInState.status.equals("NOT_FOUND")) {
            form.fieldList.setVisibility(View.VISIBLE);
            fieldAdapter = new FormFieldAdapter(context, portInState);
            form.fieldList.setAdapter(fieldAdapter);
            ViewUtils.fitListViewHeightNoPadding(form.fieldList);
            form.fieldList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Every row click first focuses the number field and hides the keyboard. Row 0
                    // then shows the keyboard again. Row index 2 reports FIELD_DOCS_TYPE and index
                    // 3 reports FIELD_DONOR_NETWORK; other rows only move focus.
                    focusNameField();
                    if (position == 0) {
                        focusNricField();
                    } else if (position == FieldOptions.FIELD_DOCS_TYPE) {
                        if (listener != null) {
                            listener.onFieldSelected(portInState, FieldOptions.FIELD_DOCS_TYPE);
                        }
                    } else if (position == FieldOptions.FIELD_DONOR_NETWORK) {
                        listener.onFieldSelected(portInState, FieldOptions.FIELD_DONOR_NETWORK);
                    }
                }
            });
            // Initial handler reports false; docsTypeListener replaces it once a documents choice
            // is made.
            form.learnMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLearnMoreClicked(false);
                    }
                }
            });
            // Opens the keyboard on the number field as soon as the form is set up.
            focusNricField();
            // countryCodeField is non-null here only because the FormFieldAdapter constructor
            // above created it.
            EditText edit = countryCodeField.holder.numberField;
            if (edit != null) {
                edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
        }

    }

    /**
     * Focuses the country-code item's number field and hides the keyboard.
     */
    public void focusNameField() {
        EditText editText = countryCodeField.holder.numberField;
        if (editText != null) {
            editText.requestFocus();
            ViewUtils.hideKeyboard(editText);
        }
    }

    /**
     * Same field as focusNameField, but shows the keyboard instead of hiding it.
     */
    public void focusNricField() {
        EditText text = countryCodeField.holder.numberField;
        if (text != null) {
            text.requestFocus();
            ViewUtils.showKeyboard(text);
        }
    }

    /**
     * Shows the captured bitmap and removes the "sign here" prompt from the given signature view.
     */
    public static void setSignatureBitmap(SignatureView view, Bitmap bitmap) {
        view.signatureImage.setImageBitmap(bitmap);
        view.signHereText.setVisibility(View.GONE);
    }

    /**
     * Checks only emptiness and a length of exactly 9 characters: "S1234567A" passes, while
     * "12345678" and null fail.
     */
    public static boolean isValidNric(String text) {
        return !TextUtils.isEmpty(text) && text.length() == 9;
    }

    @Override
    public int getType() {
        return R.layout.port_in_form;
    }

    @Override
    public void bindData(BaseDataModel dataModel) {

    }

    /**
     * Looks up the form's views once per inflation; the documents section starts hidden until the
     * second documents option is chosen.
     */
    public final class FormHolder {
        final View root;
        final LinearLayout formContainer;
        final ScrollView scroll;
        public final ListView fieldList;
        final TextView learnMoreButton;
        public final DocumentFormHolder docsSection;

        public FormHolder(View view) {
            root = view;
            formContainer = root.findViewById(R.id.form_container);
            scroll = root.findViewById(R.id.input_container);
            fieldList = root.findViewById(R.id.form_fields);
            learnMoreButton = root.findViewById(R.id.learn_more_button);
            // Created here, so DocumentViews and SignatureViews are built together with the form.
            docsSection = new DocumentFormHolder(root.findViewById(R.id.docs_view_container));
            docsSection.setVisible(View.GONE);
        }
    }

    /**
     * Adds five items in this order: number (index 0), number type (1), donor network (2), start
     * date (3) and documents type (4). Each item is created only if the form does not already hold
     * one, so a rebuilt adapter reuses the items and their input. Only the network and date values
     * are refreshed, from selectedNetwork and selectedDate.
     */
    public final class FormFieldAdapter extends DashboardListAdapter {
        private PortInState state;

        public FormFieldAdapter(Context context, PortInState portInState) {
            super(context);
            state = portInState;
            final Resources res = context.getResources();
            if (PortInForm.this.countryCodeField == null) {
                // Country code "44" is shown as "+44".
                PortInForm.this.countryCodeField = new PortInNumberItem(context, "+" + portInState.countryCode);
            }
            if (numberTypeField == null) {
                numberTypeField = new RadioSelectItem(context, PortInForm.this.context.getString(R.string.portin_number_type), PortInForm.this.context.getString(R.string.portin_post_paid), PortInForm.this.context.getString(R.string.portin_pre_paid), numberTypeListener);
            }
            if (donorNetworkField == null) {
                donorNetworkField = new SelectInputItem(context, res.getString(R.string.porting_number_donor_telco_text), PortInState.getDonorNetworkText(portInState.donorNetworkList, PortInForm.this.selectedNetwork, PortInForm.this.context.getResources().getString(R.string.porting_number_choose_network_hint)));
            } else {
                donorNetworkField.setValue(PortInState.getDonorNetworkText(portInState.donorNetworkList, PortInForm.this.selectedNetwork, PortInForm.this.context.getResources().getString(R.string.porting_number_choose_network_hint)));
            }
            if (PortInForm.this.startDateField == null) {
                PortInForm.this.startDateField = new SelectInputItem(context, res.getString(R.string.porting_number_date_text), formatStartDate(PortInForm.this.selectedDate));
            } else {
                PortInForm.this.startDateField.setValue(formatStartDate(PortInForm.this.selectedDate));
            }
            if (docsTypeField == null) {
                docsTypeField = new RadioSelectItem(context, PortInForm.this.context.getString(R.string.portin_docs_type), PortInForm.this.context.getString(R.string.yes), PortInForm.this.context.getString(R.string.no), docsTypeListener);
            }
            addItem(PortInForm.this.countryCodeField);
            addItem(numberTypeField);
            addItem(PortInForm.this.donorNetworkField);
            addItem(PortInForm.this.startDateField);
            addItem(PortInForm.this.docsTypeField);
        }

        /**
         * Returns the hint when no date is chosen (pos -1) or no dates exist; otherwise formats
         * startDates[pos], e.g. pos 1 gives the second date.
         */
        private String formatStartDate(int pos) {
            if (state.startDates.size() > 0 && pos >= 0) {
                return GeneralUtils.formatLongDate(state.startDates.get(pos));
            }

            return PortInForm.this.context.getResources().getString(R.string.porting_number_choose_start_date_hint);
        }
    }

    /**
     * Host callbacks. Field clicks, learn-more clicks and document clicks come from this class;
     * the listener is also passed to each SignatureView.
     */
    public interface PortInListener {
        void onFieldSelected(PortInState state, int field);

        void onDocumentPicked(String title, int requestCode);

        void onSubmit(String number, int network, int startDate, List<DocsUriModel> documents, String ownerName, String ownerNric);

        void onDocumentFieldClicked(BaseCaptureDocsFragment.CaptureCallback callback);

        void onLearnMoreClicked(boolean showOwnershipTransfer);
    }

    /**
     * One document picker row. On click it hands itself to the host as the CaptureCallback, so the
     * capture result comes back to onError or onFileReady for this docKey.
     */
    public final class DocumentView implements BaseCaptureDocsFragment.CaptureCallback {
        final View root;
        final boolean required;
        final String label;
        final String docKey;
        final CheckBox checkbox;
        final TextView titleView;
        final TextView actionView;

        public DocumentView(View view, String docKey, String label) {
            root = view;
            this.label = label;
            this.docKey = docKey;
            required = true;
            checkbox = root.findViewById(R.id.status_checkbox);
            titleView = root.findViewById(R.id.title);
            actionView = root.findViewById(R.id.action);
            titleView.setText(this.label);
            titleView.setTextColor(context.getResources().getColor(R.color.blue));
            actionView.setVisibility(View.GONE);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDocumentFieldClicked(DocumentView.this);
                    }

                }
            });
        }

        @Override
        public void onError(Exception exception) {
            // Shows the error, unchecks the row and removes any earlier file for this key, so a
            // failed capture leaves no document recorded.
            Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
            titleView.setTextColor(context.getResources().getColor(R.color.blue));
            titleView.setVisibility(this.required ? View.VISIBLE : View.GONE);
            actionView.setVisibility(View.GONE);
            checkbox.setChecked(false);
            actionView.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
            docsUris.remove(docKey);
        }

        @Override
        public void onFileReady(Uri uri, BaseCaptureDocsFragment.FileInfo info) {
            int padding;
            titleView.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
            if (this.required) {
                // 6 dp of left padding separates the action text from the visible title.
                padding = ViewUtils.dpToPx(context, 6);
                titleView.setVisibility(View.VISIBLE);
                actionView.setPadding(padding, actionView.getPaddingTop(), actionView.getPaddingRight(), actionView.getPaddingBottom());
            } else {
                titleView.setVisibility(View.GONE);
                padding = 0;
                actionView.setPadding(padding, actionView.getPaddingTop(), actionView.getPaddingRight(), actionView.getPaddingBottom());
            }

            actionView.setVisibility(View.VISIBLE);
            checkbox.setChecked(true);
            actionView.setTextColor(context.getResources().getColor(R.color.blue));
            // put replaces an earlier file for the same key, so picking again keeps only the
            // latest file.
            docsUris.put(docKey, new DocsUriModel(docKey, info.name, uri));
        }
    }

    public final class DocumentFormHolder {
        final View root;
        public final EditText fullNameField;
        public final EditText nricRegisteredField;
        public final EditText nricUserField;
        final DocumentView frontDoc;
        final DocumentView backDoc;
        public final SignatureView registeredSignature;
        public final SignatureView currentSignature;

        /**
         * Each SignatureView gets its own request code and the form's listener, which is already
         * set because the PortInForm constructor ran before getView.
         */
        public DocumentFormHolder(View view) {
            root = view;
            fullNameField = root.findViewById(R.id.port_in_document_layout_full_name_registered_owner_field);
            nricRegisteredField = root.findViewById(R.id.port_in_document_layout_nric_registered_owner_field);
            nricUserField = root.findViewById(R.id.port_in_document_layout_nric_user_field);
            frontDoc = new DocumentView(view.findViewById(R.id.doc_view_front), "id_front", context.getString(R.string.port_docs_front_title));
            backDoc = new DocumentView(view.findViewById(R.id.doc_view_back), "id_back", context.getString(R.string.port_docs_back_title));
            registeredSignature = new SignatureView(context, root.findViewById(R.id.signature_view_registered_owner), context.getString(R.string.portin_docs_signature_registered), 8801, listener);
            currentSignature = new SignatureView(context, root.findViewById(R.id.signature_view_current_owner), context.getString(R.string.portin_docs_signature_current), 8802, listener);
        }

        public void setVisible(int visible) {
            root.setVisibility(visible);
        }
    }

    /**
     * Field identifiers passed to onFieldSelected; the click handler compares list row positions
     * against them.
     */
    public static final class FieldOptions {
        public static int FIELD_NUMBER_TYPE = 1;
        public static int FIELD_DOCS_TYPE = 2;
        public static int FIELD_DONOR_NETWORK = 3;
        public static int FIELD_START_DATE = 4;
        public static int FIELD_NONE = 0;
    }
}
