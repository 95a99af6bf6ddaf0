/*
 * Shows a dashboard card with a countdown text and a one-slice graph for the time window of a
 * subscribed addon. buildTimeline reads the billing cycle's current date and the start and expiry
 * dates of a sub-addon from the dashboard model, and returns a BillDates only when all three are
 * present. bindView creates the view holder and starts the countdown with an expand animation.
 * bindData rebuilds the timeline and repeats the animation only when the content view has no
 * positive height. startCountdown runs a CountDownTimer that updates the day, hour and minute
 * texts and the graph each second, and onDetach cancels it; bindView must run before any of these,
 * since they all use holder.
 */
package com.alsabex.selfcare.ui.dashboard.roaming;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsabex.api.model.account.BillDates;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.widget.CustomDataGraph;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PassportCard extends DashboardCard {

    /**
     * At most one timer is kept: startCountdown and onDetach cancel this one and clear it before
     * anything replaces it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Null when the model lacks any of the three dates; then startCountdown starts no timer and
     * draws no graph.
     */
    private BillDates addonTimeline;
    /**
     * Set only in bindView, so every method that touches views needs bindView to have run first.
     */
    PassportCardHolder holder;

    public PassportCard(final Context context, final DashboardDataModel model) {
        super(context);
        addonTimeline = buildTimeline(model);
    }

    // build timeline that considers the state of WhatsappAddon
    private static BillDates buildTimeline(final DashboardDataModel model) {
        // All three start as null, so any date that is not found leaves the result null.
        Date currentDate = null;
        Date startDate = null;
        Date endDate = null;

        // current date of the billing cycle
        if (model != null) {
            // The chain is read without null checks, so mPlanModel and mBillingCycle must be
            // present whenever model is not null.
            currentDate = model.mPlanModel.mBillingCycle.mCurrentDate;
        } else {
            return null;
        }

        // get addon start-end dates from the subscribed addons
        final List<GeneralAddonModel> allAddons = model.mPlanModel.mSubscribeAddons
                .mGeneralAddonList;

        if (!GeneralUtils.isListEmpty(allAddons)) {
            // The outer loop does not stop at a match, so if several main addons match, the last
            // one that has sub-addons sets the dates.
            for (GeneralAddonModel mainAddon : allAddons) {
                // mId must be non-null here, since equalsIgnoreCase is called on it; the compared
                // name comes from ServerSettings on every pass.
                if (mainAddon.mId.equalsIgnoreCase(ServerSettings.getInstance().getWhatsappName())) {
                    final List<GeneralAddonModel> subAddonList = mainAddon.mSubAddonList;

                    if (!GeneralUtils.isListEmpty(subAddonList)) {
                        // The break means only the first sub-addon's start and expiry dates are
                        // used.
                        for (GeneralAddonModel subAddon : subAddonList) {
                            startDate = subAddon.startDate;
                            endDate = subAddon.expiryDate;
                            break;
                        }
                    }
                }
            }
        }

        BillDates dates = null;

        // Only the case with all three dates yields a BillDates; any gap returns null and hides
        // the countdown.
        if (currentDate != null && startDate != null && endDate != null) {
            dates = new BillDates(currentDate, startDate, endDate);
        }

        return dates;
    }

    @Override
    public void bindData(final BaseDataModel dataModel) {
        boolean firstTime = false;

        if (dataModel != null) {
            final DashboardDataModel dashboardDataModel =
                    (DashboardDataModel) dataModel;
            addonTimeline = buildTimeline(dashboardDataModel);

            // Layout params report MATCH_PARENT and WRAP_CONTENT as negative values, so this test
            // is true both for a card collapsed to 0 by resetLayoutHeights and for one still using
            // those size constants.
            if (addonTimeline != null && cardHolder.contentView.getLayoutParams().height <= 0) {
                firstTime = true;
            }
        }

        // Runs even when dataModel is null; then there is no animation and the previous timeline
        // is counted down again from the start.
        startCountdown(firstTime);
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.dashboard_roaming_whatsapp_passport_card_layout_title);
    }

    @Override
    public void bindView(final View view) {
        holder = new PassportCardHolder(view);
        startCountdown(true);
    }

    /**
     * Collapses both the card content and the card root to zero height. startCountdown uses this
     * as the starting point of the expand animation, and onFinish uses it to hide the card when
     * the countdown ends.
     */
    void resetLayoutHeights() {
        ViewGroup.LayoutParams params = cardHolder.contentView.getLayoutParams();
        params.height = 0;
        cardHolder.contentView.setLayoutParams(params);

        params = holder.rootView.getLayoutParams();
        params.height = 0;
        holder.rootView.setLayoutParams(params);
    }

    private void startCountdown(final boolean firstTime) {
        if (firstTime) {
            resetLayoutHeights();
            // Expands 1500 ms later; the content view grows by the card_title_height dimension on
            // top of its own content, while the root expands alone.
            holder.rootView.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            final int titleHeight = context.getResources()
                                    .getDimensionPixelSize(R.dimen.card_title_height);
                            expandWithExtraHeight(cardHolder.contentView, cardHolder.contentView, titleHeight);
                            expandView(holder.rootView, holder.rootView);
                        }
                    },
                    1500);
        }

        holder.disableOverlay.setVisibility(View.GONE);

        // Cancel any running timer first, so repeated binds never leave two timers updating the
        // same views, nor one counting down a timeline that is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Example with the BillDates fields in milliseconds, endDate 0, startDate 3,600,000 and
        // renewalDate 86,400,000: the timer runs 82,800,000 ms (23 h), total is 86,400,000 and
        // current is 3,600,000, so the graph starts at one twenty-fourth.
        if (addonTimeline != null) {
            final long endDate = addonTimeline.endDate.getTime();
            final long startDate = addonTimeline.startDate.getTime();
            final long renewalDate = addonTimeline.renewalDate.getTime();

            final long renewalDateMillis = renewalDate - startDate;
            setRemainingTime(renewalDateMillis);

            final long total = renewalDate - endDate;
            final long current = startDate - endDate;

            drawGraph(current, total);

            // Ticks every 1000 ms; on each tick, total minus the remaining time equals startDate
            // minus endDate plus the time elapsed, so the graph continues from the value drawn at
            // the start.
            countDownTimer = new CountDownTimer(renewalDateMillis, 1000) {
                public void onTick(final long millisUntilFinished) {
                    setRemainingTime(millisUntilFinished);
                    final long current = total - millisUntilFinished;
                    drawGraph(current, total);
                }

                // The card stays collapsed after the countdown ends; no new timer is started here.
                public void onFinish() {
                    resetLayoutHeights();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * The long counts from startCountdown widen to float here; the graph receives one purple slice
     * filled current out of total.
     */
    void drawGraph(final float remainingFill, final float totalFill) {
        final CustomDataGraph.DataPoint slice = new CustomDataGraph.DataPoint(remainingFill, totalFill,
                R.color.purple, R.color.purple_light);
        final CustomDataGraph.SliceBuilder builder = new CustomDataGraph.SliceBuilder();
        builder.addPoint(slice);

        holder.graph.setData(builder);
    }

    /**
     * Seconds are dropped by integer division. Example: 93,780,000 ms is 1563 minutes, so 1 day,
     * (1563 % 1440) / 60 = 2 hours and 123 % 60 = 3 minutes.
     */
    void setRemainingTime(final long millis) {
        final long minutes = millis / 1000 / 60;

        final int days = (int) (minutes / (24 * 60));
        final int hours = (int) ((minutes % (24 * 60)) / 60);
        final int mins = (int) ((((minutes % (24 * 60)) % 60)));

        // show all texts first, then hide the ones that are not needed
        holder.daysText.setVisibility(View.VISIBLE);
        holder.hoursText.setVisibility(View.VISIBLE);
        holder.minutesText.setVisibility(View.VISIBLE);

        // Taken together, these checks hide the days text whenever days is 0 and also hide the
        // hours text when hours is 0, so zero time shows only the minutes text as 0. When days is
        // above 0, all three texts stay visible even if hours or minutes are 0.
        if (days == 0 && (hours != 0 || mins != 0)) {
            holder.daysText.setVisibility(View.GONE);
        }

        if (days == 0 && hours == 0 && mins != 0) {
            holder.daysText.setVisibility(View.GONE);
            holder.hoursText.setVisibility(View.GONE);
        }

        if (days == 0 && hours == 0 && mins == 0) {
            holder.daysText.setVisibility(View.GONE);
            holder.hoursText.setVisibility(View.GONE);
        }

        // add bold and larger style to the number parts
        String daysText =
                context.getResources().getQuantityString(
                        R.plurals.dashboard_roaming_whatsapp_passport_card_layout_days, days, days);
        // The number inside each plural string is made bold and 1.4 times larger; the same
        // two-span pattern is repeated for hours and minutes.
        List<Pair<Object, String>> spans = new ArrayList<>();
        spans.add(new Pair<Object, String>(new StyleSpan(Typeface.BOLD), String.valueOf(days)));
        spans.add(new Pair<Object, String>(new RelativeSizeSpan(1.4f), String.valueOf(days)));
        SpannableString spannableString = buildSpannedText(daysText, spans);
        holder.daysText.setText(spannableString);

        String hoursText =
                context.getResources().getQuantityString(
                        R.plurals.dashboard_roaming_whatsapp_passport_card_layout_hours, hours,
                        hours);
        spans = new ArrayList<>();
        spans.add(new Pair<Object, String>(new StyleSpan(Typeface.BOLD), String.valueOf(hours)));
        spans.add(new Pair<Object, String>(new RelativeSizeSpan(1.4f), String.valueOf(hours)));
        spannableString = buildSpannedText(hoursText, spans);
        holder.hoursText.setText(spannableString);

        String minutesText =
                context.getResources().getQuantityString(
                        R.plurals.dashboard_roaming_whatsapp_passport_card_layout_minutes, mins,
                        mins);
        spans = new ArrayList<>();
        spans.add(new Pair<Object, String>(new StyleSpan(Typeface.BOLD), String.valueOf(mins)));
        spans.add(new Pair<Object, String>(new RelativeSizeSpan(1.4f), String.valueOf(mins)));
        spannableString = buildSpannedText(minutesText, spans);
        holder.minutesText.setText(spannableString);
    }

    /**
     * Each span is applied to the first place where its text appears in the source. That text must
     * appear, because indexOf returns -1 otherwise and setSpan rejects a negative start.
     */
    private static SpannableString buildSpannedText(final String sourceString,
                                                    final List<Pair<Object, String>> spanPairList) {
        final SpannableString spannableString = new SpannableString(sourceString);

        for (Pair<Object, String> spanPair : spanPairList) {
            final int start = sourceString.indexOf(spanPair.second);
            final int end = start + spanPair.second.length();
            spannableString.setSpan(spanPair.first, start, end, 0);
        }
        return spannableString;
    }

    /**
     * Stops the ticks so the timer no longer updates views after the card is detached; bindView or
     * bindData starts a new one.
     */
    @Override
    public void onDetach() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dashboard_roaming_whatsapp_passport_card_layout;
    }

    @Override
    public boolean isDividerVisible() {
        return false;
    }

    /**
     * {@link PassportCard} view holder.
     */
    final static class PassportCardHolder {

        public final View rootView;
        public final TextView daysText;
        public final TextView hoursText;
        public final TextView minutesText;
        public final CustomDataGraph graph;
        public final FrameLayout disableOverlay;

        /**
         * Each view is looked up by id inside the card's layout and cast to its widget type, so
         * the layout must hold views of these types.
         */
        PassportCardHolder(final View view) {
            rootView = view;
            daysText = (TextView) view
                    .findViewById(R.id.dashboard_roaming_whatsapp_passport_card_layout_days);
            hoursText = (TextView) view
                    .findViewById(R.id.dashboard_roaming_whatsapp_passport_card_layout_hours);
            minutesText = (TextView) view
                    .findViewById(R.id.dashboard_roaming_whatsapp_passport_card_layout_minutes);
            graph = (CustomDataGraph) view
                    .findViewById(R.id.dashboard_roaming_whatsapp_passport_card_layout_graph);
            disableOverlay = (FrameLayout) view
                    .findViewById(
                            R.id.dashboard_roaming_whatsapp_passport_card_layout_disable_overlay);
        }
    }
}
