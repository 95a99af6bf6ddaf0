/*
 * Renders the port-in status card from a PortInState and reports the card's cancel and help taps
 * to a StatusListener. getView() picks the texts by state.status. The waiting statuses show the
 * received-request message with number, donor network and schedule, IN_PROGRESS shows the started
 * message with its start date, and any other status keeps what the layout holds. Wording changes
 * when the user-preferences flag is_circles_switch_user is set, which puts the plan name into
 * several texts. highlightNumber() styles the porting number inside the first description.
 */
package com.alsabex.selfcare.ui.portin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.PortInState;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.custom.CustomTypefaceSpan;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

public final class PortInStatusItem extends DashboardItem {
    private Context context;
    private PortInStatusHolder holder;
    PortInState portInState;
    private CredentialsPreferences preferenceStore;
    StatusListener listener;

    public final class PortInStatusHolder {
        final TextView cancelButton;
        final TextView cancelDisclaimer;
        final TextView descriptionOne;
        final TextView descriptionTwo;
        final TextView helpButton;
        final TextView helpLabel;
        final ImageView icon;
        final View root;
        final TextView statusText;

        public PortInStatusHolder(View view) {
            this.root = view;
            this.statusText = (TextView) view.findViewById(R.id.status_text);
            this.icon = (ImageView) view.findViewById(R.id.image_view);
            this.descriptionOne = (TextView) view.findViewById(R.id.description_one);
            this.descriptionTwo = (TextView) view.findViewById(R.id.description_two);
            this.helpButton = (TextView) view.findViewById(R.id.help_button);
            this.helpLabel = (TextView) view.findViewById(R.id.help_label);
            this.cancelButton = (TextView) view.findViewById(R.id.cancel_button);
            this.cancelDisclaimer = (TextView) view.findViewById(R.id.porting_number_cancel_circles_switch_disclaimer_text);
        }
    }

    public interface StatusListener {
        void onCancelRequested(String portingNumber);

        void onHelpRequested();
    }

    public PortInStatusItem(Context context, PortInState portInState, StatusListener listener) {
        this.context = context;
        this.portInState = portInState;
        this.listener = listener;
        // The phone number shown in the second description is read from this store on each
        // getView() call.
        this.preferenceStore = new CredentialsPreferences(AmApplication.getAppContext());
    }

    @Override
    public final View getView(View convertView, LayoutInflater layoutInflater, ViewGroup parent) {
        // A new or recycled card is filled with this item's status on every call.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.port_in_status, parent, false);
        }
        // The holder is rebuilt from convertView each time instead of being read from a tag, since
        // no tag is set here.
        this.holder = new PortInStatusHolder(convertView);
        Resources resources = this.context.getResources();
        // Cancel controls start hidden so a recycled card does not keep them from an earlier
        // state; only the WAITING and WAITING_APPROVE path shows them again.
        this.holder.cancelButton.setVisibility(View.GONE);
        this.holder.cancelDisclaimer.setVisibility(View.GONE);
        // status must be non-null, because equals() is called on it directly.
        boolean isWaitingRetry = this.portInState.status.equals("WAITING_RETRY");
        String planName = UserPreferences.getInstance().getPlanName();
        if (this.portInState.status.equals("WAITING") || this.portInState.status.equals("WAITING_APPROVE") || isWaitingRetry) {
            boolean isCirclesSwitch = UserPreferences.getInstance().getBoolean("is_circles_switch_user", false);
            String phoneNumber = this.preferenceStore.getPhoneNumber();
            if (isCirclesSwitch) {
                this.holder.statusText.setText(resources.getString(R.string.porting_number_received_request_circles_switch, new Object[]{planName}));
            } else {
                this.holder.statusText.setText(resources.getString(R.string.porting_number_received_request));
            }
            // Example: countryCode 65 and portingNumber 91234567 give "+65 91234567", the exact
            // text searched for and highlighted below.
            String fullPortingNumber = "+" + this.portInState.countryCode + " " + this.portInState.portingNumber;
            // Stays empty when no donor network is set, which selects the no-donor wording below.
            String operator = "";
            if (this.portInState.currentDonorNetwork != null) {
                operator = this.portInState.currentDonorNetwork.name;
            }
            String schedule = "";
            // A defined date is used only when the request is scheduled and has a date. Otherwise
            // circles-switch users get the vague wording and everyone else an empty schedule.
            if (this.portInState.isScheduled && this.portInState.startDate != null) {
                schedule = resources.getString(R.string.porting_number_waiting_description_one_defined, new Object[]{GeneralUtils.formatDayMonthYear(this.portInState.startDate)});
            } else if (isCirclesSwitch) {
                schedule = resources.getString(R.string.porting_number_waiting_description_one_vague);
            }
            // portingNumber must be non-null; an empty number hides the first description
            // entirely.
            if (this.portInState.portingNumber.isEmpty()) {
                this.holder.descriptionOne.setVisibility(View.GONE);
            } else {
                String firstDescription;
                if (operator.isEmpty()) {
                    firstDescription = String.format(resources.getString(R.string.porting_number_waiting_description_one_no_donor), new Object[]{fullPortingNumber, schedule});
                } else {
                    firstDescription = String.format(resources.getString(R.string.porting_number_waiting_description_one), new Object[]{fullPortingNumber, operator, schedule});
                }
                SpannableString spannable = new SpannableString(firstDescription);
                // The span covers the first occurrence of the full number. If "+65 91234567" (12
                // characters) starts at index 12, the span runs from 12 to 24.
                int start = firstDescription.indexOf(fullPortingNumber);
                TextView textView = this.holder.descriptionOne;
                textView.setText(highlightNumber(spannable, start, fullPortingNumber.length() + start));
                this.holder.descriptionOne.setVisibility(View.VISIBLE);
            }
            // The first argument is the plan name for circles-switch users and a generic
            // current-plan text for everyone else; the second is the stored phone number.
            String secondDescription = String.format(resources.getString(R.string.porting_number_waiting_description_two), new Object[]{isCirclesSwitch ? planName : resources.getString(R.string.porting_number_waiting_description_two_current), phoneNumber});
            this.holder.descriptionTwo.setText(secondDescription);
            // WAITING_RETRY shares the waiting texts but never offers cancellation.
            if (!isWaitingRetry) {
                this.holder.cancelButton.setVisibility(View.VISIBLE);
                if (isCirclesSwitch) {
                    this.holder.cancelDisclaimer.setText(this.context.getString(R.string.porting_number_cancel_request_circles_switch_disclaimer, new Object[]{planName}));
                    this.holder.cancelDisclaimer.setVisibility(View.VISIBLE);
                }
                // The number is read from portInState when the button is clicked, not when the
                // card is bound.
                this.holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PortInStatusItem.this.listener != null) {
                            PortInStatusItem.this.listener.onCancelRequested(PortInStatusItem.this.portInState.portingNumber);
                        }
                    }
                });
            }
        } else if (this.portInState.status.equals("IN_PROGRESS")) {
            this.holder.statusText.setText(resources.getString(R.string.porting_number_initiated));
            String portingNumber = "+" + this.portInState.countryCode + " " + this.portInState.portingNumber;
            // This path uses the long date format, while the waiting path uses day-month-year.
            String formattedDate = GeneralUtils.formatLongDate(this.portInState.startDate);
            String firstDescription = String.format(resources.getString(R.string.porting_number_started_description_one), new Object[]{portingNumber, formattedDate});
            SpannableString spannable = new SpannableString(firstDescription);
            int start = firstDescription.indexOf(portingNumber);
            int end = portingNumber.length() + start;
            TextView textView = this.holder.descriptionOne;
            textView.setText(highlightNumber(spannable, start, end));
            this.holder.descriptionTwo.setText(resources.getString(R.string.porting_number_started_description_two));
        }
        // Help is wired for every status, and the button and the label both raise the same
        // onHelpRequested().
        this.holder.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PortInStatusItem.this.listener != null) {
                    PortInStatusItem.this.listener.onHelpRequested();
                }
            }
        });
        this.holder.helpLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PortInStatusItem.this.listener != null) {
                    PortInStatusItem.this.listener.onHelpRequested();
                }
            }
        });
        return convertView;
    }

    // Colours, enlarges and sets the semibold font on the given range.
    private SpannableString highlightNumber(SpannableString text, int start, int end) {
        int colorBlue = ContextCompat.getColor(this.context, R.color.blue);
        // Spans are applied only when end fits within the text and start lies before the text's
        // end; otherwise the text is returned unstyled.
        if (text.length() >= end && text.length() > start) {
            text.setSpan(new ForegroundColorSpan(colorBlue), start, end, 0);
            // 18 dp is converted to pixels because the int AbsoluteSizeSpan constructor takes a
            // pixel size.
            text.setSpan(new AbsoluteSizeSpan(ViewUtils.dpToPx(this.context, 18.0f)), start, end, 0);
            // The font path is "fonts/" plus the name in R.string.font_name_semibold. If loading
            // it throws, the error is printed and the colour and size spans stay in place.
            try {
                text.setSpan(new CustomTypefaceSpan(Typeface.createFromAsset(this.context.getAssets(), "fonts/" + this.context.getString(R.string.font_name_semibold))), start, end, 0);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    @Override
    public final int getType() {
        return R.layout.port_in_status;
    }

    @Override
    public final void bindData(BaseDataModel item) {
    }
}
