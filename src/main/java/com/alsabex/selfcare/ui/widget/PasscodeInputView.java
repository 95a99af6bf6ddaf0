/*
 * Builds a row of single-character EditTexts from a layout and moves focus through them as
 * characters are typed or deleted. Once the last digit field gets text, it reports the joined
 * digits. init inflates the layout and reads the count attribute, then PasscodeFields creates the
 * fields and attaches a DigitWatcher to each digit field. The watchers and requestFocusIndex move
 * focus forward on input and back on an emptied field or delete, enabling the new field and
 * disabling the old one. The shared suppressWatcher flag lets clearInput and the delete-key
 * handler empty fields without triggering those moves, and listener receives onFirstDigit and
 * onPasscodeComplete.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alsabex.discover.R;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.SimpleTextWatcher;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PasscodeInputView extends LinearLayout {

    private static final String TAG = "PasscodeInputView";

    /**
     * onPasscodeComplete receives the result of getInputPasscodeValue when the last digit field
     * becomes non-empty; onFirstDigit fires whenever the first digit field changes to non-empty
     * text, unless it is also the last field.
     */
    public interface PasscodeInputListener {
        void onPasscodeComplete(String passcode);

        void onFirstDigit();
    }

    private LayoutInflater inflater;

    private PasscodeFields fields;
    private PasscodeInputListener listener;

    /**
     * Set while the code empties fields itself, so afterTextChanged skips moving focus; it must be
     * reset to false afterwards or typing stops advancing focus.
     */
    private boolean suppressWatcher = false;
    /**
     * Stays true unless a non-zero count attribute is given or setCount is called; true builds the
     * fixed nine-field layout, false builds count digit fields.
     */
    private boolean nricLayout = true;
    private int count = 0;

    public PasscodeInputView(Context context) {
        super(context);
        init(null);
    }

    public PasscodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PasscodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Returns the same list object held by the current PasscodeFields; setCount replaces that
     * object, so a list fetched earlier no longer matches the shown fields.
     */
    public List<EditText> getEditTextItems() {
        return fields.items;
    }

    /**
     * Letter fields at positions 0 and 8 of the nine-field layout; null in count mode, since
     * nricPair is only assigned in the nine-field branch.
     */
    public Pair<EditText, EditText> getNricFirstAndLast() {
        return fields.nricPair;
    }

    /**
     * The inflater is assigned before PasscodeFields is built because PasscodeFields inflates
     * every field through it. Without attributes, or with a count attribute of 0, nricLayout stays
     * true and the nine-field layout is built.
     */
    private void init(AttributeSet attrs) {
        Context context = getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.passcode_input_layout, this, true);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasscodeInputView);
            // Reads index 0 of the PasscodeInputView styleable array; an absent value gives 0.
            count = typedArray.getInt(0, 0);
            if (count != 0) {
                nricLayout = false;
            }
            typedArray.recycle();
        }

        fields = new PasscodeFields(rootView, count, nricLayout);
    }

    /**
     * Rebuilds the fields in count mode; PasscodeFields empties the container first, so the old
     * fields and their watchers are dropped. count must be at least 1, because PasscodeFields
     * reads items.get(0).
     */
    public void setCount(int count) {
        this.count = count;
        nricLayout = false;
        fields = new PasscodeFields(this, this.count, nricLayout);
        invalidate();
    }

    public void setPasscodeInputListener(PasscodeInputListener listener) {
        this.listener = listener;
    }

    /**
     * Empties the fields from last to first with suppressWatcher set, so no watcher moves focus;
     * the loop leaves last pointing at index 0, which is enabled and focused, and the keyboard is
     * shown one second later. Emptying the last field reports no completion, since that needs
     * non-empty text.
     */
    public final void clearInput() {
        EditText last = fields.items.get(0);
        suppressWatcher = true;
        for (int i = fields.items.size() - 1; i >= 0; i--) {
            last = fields.items.get(i);
            last.setText("");
        }
        suppressWatcher = false;
        final EditText focused = last;
        last.setEnabled(true);
        last.requestFocus();
        last.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.showKeyboard(focused);
            }
        }, 1000);
    }

    /**
     * Concatenates the digit fields in order, so the two letter fields of the nine-field layout
     * are left out; empty fields add nothing, so the result can be shorter than the field count.
     */
    public String getInputPasscodeValue() {
        String passcode = "";
        List<EditText> items = fields.items;
        for (int i = 0; i < items.size(); i++) {
            EditText item = items.get(i);
            passcode += item.getText().toString();
        }
        return passcode;
    }

    /**
     * Creates the field views inside the passcode_input_layout_parent container and records the
     * digit fields in items, in the order they appear.
     */
    public final class PasscodeFields {

        final List<EditText> items;
        Pair<EditText, EditText> nricPair;

        // view that holds the container of the input fields
        private final View root;

        public PasscodeFields(View v, int count, boolean nricLayout) {
            root = v;
            this.items = new ArrayList<>();
            LinearLayout parent = root.findViewById(R.id.passcode_input_layout_parent);
            parent.removeAllViews();

            if (nricLayout) {
                // first and last fields take letters; only the digits in between form the passcode
                EditText first = null, last = null;
                // Nine fields: positions 0 and 8 take text and are kept only in nricPair,
                // positions 1 to 7 are digit fields, so the watcher index i - 1 runs 0 to 6 and
                // matches each field's place in items.
                for (int i = 0; i < 9; i++) {
                    EditText textEdit = (EditText) inflater.inflate(R.layout.passcode_input_item, parent, false);
                    float margin = getResources().getDimension(R.dimen.passcode_input_text_nric_side_margin);
                    ((LinearLayout.LayoutParams) textEdit.getLayoutParams()).setMargins(Math.round(margin), 0, Math.round(margin), 0);
                    textEdit.setId(View.generateViewId());
                    // Every field starts disabled; after the loop only the first digit field is
                    // enabled, and the letter fields at 0 and 8 remain disabled here.
                    textEdit.setEnabled(false);
                    if (i == 0 || i == 8) {

                        textEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                        if (i == 0) {
                            first = textEdit;
                        } else {
                            last = textEdit;
                        }
                    } else {
                        textEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // The field is added before its DigitWatcher is built, because the
                        // watcher's constructor reads items.get(index); the count branch keeps the
                        // same order.
                        items.add(textEdit);
                        textEdit.addTextChangedListener(new DigitWatcher(items, i - 1));
                    }
                    // Reassigned on every pass; the pair holding both letter fields is the one set
                    // at i == 8.
                    nricPair = new Pair<>(first, last);
                    parent.addView(textEdit);
                }
            } else {
                for (int i = 0; i < count; i++) {
                    EditText textEdit = (EditText) inflater.inflate(R.layout.passcode_input_item, parent, false);
                    float margin = getResources().getDimension(R.dimen.passcode_input_text_lbs_pincode_side_margin);
                    ((LinearLayout.LayoutParams) textEdit.getLayoutParams()).setMargins(Math.round(margin), 0, Math.round(margin), 0);

                    textEdit.setEnabled(false);

                    textEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    items.add(textEdit);
                    textEdit.addTextChangedListener(new DigitWatcher(items, i));

                    textEdit.setId(View.generateViewId());
                    parent.addView(textEdit);
                }
            }
            // In the nine-field layout this is the digit field at position 1, not the letter field
            // at position 0.
            EditText first = items.get(0);
            first.setEnabled(true);
            first.requestFocus();
        }
    }


    /**
     * Watches one digit field by its index in items: it moves focus after the text changes,
     * reports completion from the last field, and handles the delete key on a field that is
     * already empty.
     */
    final class DigitWatcher extends SimpleTextWatcher {

        private List<EditText> items;
        private int index;

        private DigitWatcher(List<EditText> items, int index) {
            this.index = index;
            this.items = items;
            final EditText current = items.get(index);
            // Delete on an empty field causes no text change, so this listener handles it on
            // ACTION_DOWN: it clears the previous field with the watcher suppressed, then moves
            // focus there. Example: field 3 empty, delete pressed, field 2 is emptied and enabled,
            // field 3 disabled; at index 0 the previous index is -1 and nothing changes. Returning
            // false leaves the key to the field's normal handling.
            current.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DEL)) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            AppLogger.logDebug(TAG, "KEYCODE_DEL pressed");
                            if (TextUtils.isEmpty(current.getText().toString())) {
                                int size = items.size();
                                int nextIndex = DigitWatcher.this.index - 1;
                                if (nextIndex >= 0 && nextIndex < size) {
                                    EditText next = items.get(nextIndex);
                                    suppressWatcher = true;
                                    next.setText("");
                                    suppressWatcher = false;
                                }
                                requestFocusIndex(DigitWatcher.this.index, nextIndex, fields.items);
                            }
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The last field only reports: when it gets text and a listener is set, it is disabled
            // and the joined passcode is sent; it never moves focus, even when emptied.
            if (items.size() - 1 == index) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if (listener != null) {
                        fields.items.get(fields.items.size() - 1).setEnabled(false);
                        listener.onPasscodeComplete(getInputPasscodeValue());
                    }
                }
                return;
            }
            // This runs before the suppressWatcher test, so a suppressed write of text into the
            // first field would still call onFirstDigit.
            if (index == 0 && !TextUtils.isEmpty(s.toString())) {
                if (listener != null) {
                    listener.onFirstDigit();
                }
            }
            if (suppressWatcher) {
                AppLogger.logDebug(TAG, "afterTextChanged ignored");
                return;
            }
            AppLogger.logDebug(TAG, "afterTextChanged called");
            boolean editedWithNoChars = TextUtils.isEmpty(s.toString());
            // Text moves focus to the next field and an empty field to the previous one; for
            // example, index 2 given "5" gives 3, and emptied gives 1.
            int nextIndex = editedWithNoChars ? index - 1 : index + 1;

            requestFocusIndex(index, nextIndex, fields.items);
        }
    }

    /**
     * Enables and focuses the field at nextIndex, then disables the current one; an out-of-range
     * nextIndex, such as -1 from the first field or size from the last, changes nothing.
     */
    private static void requestFocusIndex(int currentIndex, int nextIndex, List<EditText> et) {
        AppLogger.logDebug(TAG, "requestFocusIndex called");
        int size = et.size();
        if (nextIndex >= 0 && nextIndex < size) {
            EditText curEt = et.get(currentIndex);
            EditText nextEt = et.get(nextIndex);
            nextEt.setEnabled(true);
            nextEt.requestFocus();
            curEt.setEnabled(false);
        }
    }
}
