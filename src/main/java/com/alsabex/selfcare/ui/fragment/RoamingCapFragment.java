/*
 * Lists the roaming cap amounts $100, $300 and $600 with a check mark on the current one and lets
 * the user choose another. The largest amount leads to a support email draft; the others lead to a
 * yes/no confirmation and then an update request through the account controller, shown with a
 * progress dialog. planListener, registered only between onStart and onStop, gets the result:
 * success reports the amount to the host activity and goes back, failure rebuilds the list.
 * pendingAmount carries the choice from confirmAmount to these later callbacks.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.callbacks.SimpleCallback;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.prefs.SupportDetails;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.Arrays;
import java.util.List;

public class RoamingCapFragment extends BaseFragment {

    public static final String TAG = "ao";
    private static final String KEY_SELECTED_AMOUNT = "roaming_cap_set_selected_amount";

    /**
     * Set in onAttach; the host activity must implement OnCapSelectedListener, or the cast there
     * throws.
     */
    private OnCapSelectedListener listener;
    private int selectedAmount;
    /**
     * Position of selectedAmount in amounts, which decides the check mark. For example 300 gives
     * 1. It stays 0 without arguments, and is -1 for an amount not in the list, so no row is
     * checked and every row leads to confirmAmount.
     */
    private int selectedIndex;
    private ProgressDialog progressDialog;
    /**
     * Amount chosen in confirmAmount and read later by the dialog texts, the email body and
     * planListener; it keeps the latest choice even when that choice was cancelled.
     */
    private int pendingAmount;
    private DashboardViews holder;
    /**
     * Lets setupList add the footer on its first run only; the list is rebuilt after each cancel
     * or failure, and each addFooterView call would add one more footer.
     */
    private boolean firstLoad = true;

    public static RoamingCapFragment newInstance(int selectedAmount) {
        RoamingCapFragment fragment = new RoamingCapFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_SELECTED_AMOUNT, selectedAmount);
        fragment.setArguments(args);
        return fragment;
    }

    private SimpleCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            Bundle fragmentArgs = getArguments();
            selectedAmount = fragmentArgs.getInt(KEY_SELECTED_AMOUNT);
            selectedIndex = amounts.indexOf(selectedAmount);
        }
        holder = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        holder.listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.divider_color)));
        holder.listView.setDividerHeight(1);
        holder.listView.setBackgroundResource(R.color.white);

        holder.refreshLayout.setEnabled(false);
        setupList();
        return holder.root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (OnCapSelectedListener) activity;
        // SimpleCallback is optional; without it the restricted-user click in setupList does
        // nothing.
        if (activity instanceof SimpleCallback) {
            callback = (SimpleCallback) activity;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.setting_roaming_set_title);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Results are delivered on handler only while the fragment is started; onStop removes the
        // same listener.
        AmApplication.getControllerService().getInternalSender().getSessionService()
                .addAccountListener(planListener, handler);
    }

    @Override
    public void onStop() {
        super.onStop();
        AmApplication.getControllerService().getInternalSender().getSessionService().removeAccountListener(planListener);
    }

    /**
     * Order matters: the last entry is handled by email instead of an update, and it is the amount
     * named and highlighted in the footer.
     */
    List<Integer> amounts = Arrays.asList(100, 300, 600);

    private DashboardViews.RetryListener unusedCallback = new DashboardViews.RetryListener() {
        @Override
        public void onRetry() {
        }
    };
    /**
     * Gets the result of the update started in confirmAmount. On failure the list is rebuilt from
     * the unchanged selectedIndex, so the check mark stays on the old amount.
     */
    private ScreenView planListener =
            new ScreenView.ScreenViewAdapter() {
                @Override
                public void refreshView(InternalOperationResult result) {
                    if (result.success) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (listener != null) {
                            listener.onCapSelected(pendingAmount);
                        }
                        goBack();
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        setupList();
                    }
                }
            };

    /**
     * Does nothing once the activity is gone or finishing, since both dialogs need a live
     * activity. cancelRunnable is the cancel action of both dialogs; it dismisses any progress
     * dialog and rebuilds the list.
     */
    private void confirmAmount(final int index) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        pendingAmount = amounts.get(index);
        final Runnable cancelRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                setupList();
            }
        };
        // With amounts 100, 300 and 600, only index 2 takes this branch.
        if (index == amounts.size() - 1) {
            final Runnable confirmRunnable = new Runnable() {
                @Override
                public void run() {
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            AmApplication.getControllerService().getControllers().getAnalytics()
                                    .hideKeyboard();
                            // The subject carries the normalized phone number; the body variant
                            // depends on whether a full name is stored, and both are formatted
                            // with the amount, such as "$600".
                            String subject = getString(R.string.roaming_cap_email_subject,
                                    new CredentialsPreferences(AmApplication.getInstance()).getNormalizedPhoneNumber());
                            String fullName = new UserPreferences(AmApplication.getInstance()).getFullName();
                            String body;
                            if (TextUtils.isEmpty(fullName)) {
                                body = getString(R.string.roaming_cap_email_body_no_name,
                                        "$" + String.valueOf(pendingAmount));
                            } else {
                                body = getString(R.string.roaming_cap_email_body, fullName,
                                        "$" + String.valueOf(pendingAmount));
                            }
                            GeneralUtils.sendSupportEmail(getActivity(), subject, body);
                        }
                    };
                    // The email is composed only through AppDialogs.showValidation, which is
                    // handed this runnable.
                    AppDialogs.showValidation(runnable);
                }
            };
            DialogHelper.createConfirmDialog(activity, getString(R.string.roaming_cap_amount_update_title),
                    getString(R.string.roaming_cap_amount_update_max_message, "$" + String.valueOf(pendingAmount)),
                    confirmRunnable, cancelRunnable, getString(R.string.send_email), getString(R.string.cancel))
                    .show();
            // Returns so the yes/no dialog below is not shown as well.
            return;
        }
        final Runnable confirmRunnable = new Runnable() {
            @Override
            public void run() {
                final Runnable realUpdate = new Runnable() {
                    @Override
                    public void run() {
                        // Asks the account controller to apply pendingAmount; the progress dialog
                        // shown next stays until planListener or cancelRunnable dismisses it.
                        AmApplication.getControllerService().getControllers().getAccountController()
                                .trackFloat(pendingAmount);
                        progressDialog = DialogHelper.updatingProgress(getActivity());
                        progressDialog.show();
                    }
                };
                // Raising the cap, such as 100 to 300, goes through AppDialogs.showValidation
                // first; keeping or lowering it posts the update straight to handler.
                if (selectedAmount < pendingAmount) {
                    AppDialogs.showValidation(realUpdate);
                } else {
                    handler.post(realUpdate);
                }
            }
        };
        DialogHelper.createConfirmDialog(activity, getString(R.string.roaming_cap_amount_update_title),
                getString(R.string.roaming_cap_amount_update_message, "$" + String.valueOf(pendingAmount)),
                confirmRunnable, cancelRunnable, getString(R.string.yes), getString(R.string.no))
                .show();
    }

    private void goBack() {
        // Runs 300 ms later and checks the activity again at that point, because the fragment may
        // have been detached in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    activity.onBackPressed();
                }
            }
        }, 300);
    }

    /**
     * Shows one amount string per row from list_item_option and a check image on the selected row.
     * getView reads the fragment's selectedIndex through RoamingCapFragment.this, not the
     * adapter's own field of the same name.
     */
    public final class AmountAdapter extends ArrayAdapter<String> {
        private Context context;
        private int layoutId;
        private int valueId;
        private LayoutInflater inflater;
        private int selectedIndex;

        public AmountAdapter(Context context, int selectedIndex) {
            super(context, R.layout.list_item_option, R.id.text_value);
            this.context = context;
            this.valueId = R.id.text_value;
            this.layoutId = R.layout.list_item_option;
            inflater = LayoutInflater.from(context);
            this.selectedIndex = selectedIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(valueId);
            ImageView check = (ImageView) convertView.findViewById(R.id.check);
            final String currentItem = getItem(position);
            textView.setText(currentItem);
            // The check image is skipped when the row layout has none.
            if (check != null) {
                check.setVisibility(position == RoamingCapFragment.this.selectedIndex ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Builds a new adapter from amounts on every call, so calling it again after a cancel or
     * failure resets the rows and the check mark. The click listener is set here as well; the
     * footer is added only once, guarded by firstLoad.
     */
    private void setupList() {
        AmountAdapter adapter = new AmountAdapter(getContext(), selectedIndex);
        for (int i = 0; i < amounts.size(); i++) {
            // Row text is the amount with a dollar sign, so 300 becomes "$300".
            adapter.add("$" + String.valueOf(amounts.get(i)));
        }
        holder.listView.setAdapter(adapter);
        // Replaces the white background set in onCreateView.
        holder.listView.setBackgroundResource(R.color.gray_light);
        holder.listView.setFooterDividersEnabled(false);
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View itemView, final int position, final long id) {
                // While the "is_circles_switch_user" flag is stored as true, no amount can be
                // chosen; the click only notifies the optional SimpleCallback.
                if (UserPreferences.getInstance().getBoolean("is_circles_switch_user", false)) {
                    if (callback != null) {
                        callback.onDone();
                    }
                    return;
                }

                // The footer row sits at position amounts.size(), 3 here, so clicks on it are
                // dropped by this range check.
                if (position >= amounts.size() || position < 0) {
                    return;
                }
                // Tapping the already checked row goes back with no change; any other row goes to
                // confirmation.
                if (selectedIndex != position) {
                    confirmAmount(position);
                } else {
                    goBack();
                }
            }
        });

        if (firstLoad) {
            firstLoad = false;
            String infoMessage;
            SpannableString infoMessageSpannable;
            LayoutInflater layoutInflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footerView = layoutInflater.inflate(R.layout.list_footer_view, null, false);
            final TextView infoTextView = (TextView) footerView.findViewById(R.id.text_label);
            String supportEmail = new SupportDetails(getContext()).getEmail();
            // The message names the largest cap, "$600" with the current list, followed by the
            // support email address.
            int amountIndex = amounts.size() - 1;
            String amount = "$" + String.valueOf(amounts.get(amountIndex));
            infoMessage = String.format(getContext().getResources().getString(
                    R.string.setting_roaming_cap_set_amount_message), amount, supportEmail);

            infoMessageSpannable = new SpannableString(infoMessage);
            // Bounds of the first occurrence of the amount text, which is bolded and colored; the
            // check leaves it plain when end runs past the message length.
            int start = infoMessage.indexOf(amount);
            int end = start + amount.length();
            int typedColor = getResources().getColor(R.color.primary_text_color);

            if (infoMessageSpannable.length() < end || infoMessageSpannable.length() <= start) {
                // not enough space to highlight the amount
            } else {
                infoMessageSpannable.setSpan(new ForegroundColorSpan(typedColor), start, end, 0);
                infoMessageSpannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
            }

            // The same bounds logic is reused for the support email, which becomes a link.
            start = infoMessage.indexOf(supportEmail);
            end = start + supportEmail.length();
            if (infoMessageSpannable.length() < end || infoMessageSpannable.length() <= start) {
                // not enough space to highlight the email
            } else {
                infoMessageSpannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Tapping the email text runs the same flow as choosing the largest
                        // amount, including its confirm dialog.
                        int amountIndex = amounts.size() - 1;
                        confirmAmount(amountIndex);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Draws the link in the primary text color instead of the default link
                        // color.
                        ds.linkColor = getResources().getColor(R.color.primary_text_color);
                    }
                }, start, end, 0);
            }


            infoTextView.setText(infoMessageSpannable);
            // LinkMovementMethod lets the ClickableSpan receive taps.
            infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.listView.addFooterView(footerView);
        }
    }

    /**
     * Implemented by the host activity; receives the new amount once an update succeeds.
     */
    public interface OnCapSelectedListener {
        void onCapSelected(int selectedAmount);
    }

    @Override
    public String getAnalyticsName() {
        return "Settings - Data Roaming Cap";
    }
}
