/*
 * Binds one notification card. bind maps the parsed notification type to a card colour, border
 * colour, icon and action-button visibility, then fills in the title, date, coloured description,
 * unread marker and an optional image preview. initHolder must run before bind, because it creates
 * the ViewHolder, takes the context and listener from NotificationArg, and wires the action
 * button. The holder keeps the last bound notification, so both click handlers report the entity
 * currently shown.
 */
package com.alsabex.selfcare.ui.adapter.notification.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.api.model.account.NotificationType;
import com.alsabex.api.model.account.SpanStyle;
import com.alsabex.api.util.ModelParser;
import com.alsabex.database.common.entity.Identifiable;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.notification.NotificationEntity;
import com.alsabex.selfcare.ui.adapter.binder.BinderArg;
import com.alsabex.selfcare.ui.adapter.binder.ItemBinder;
import com.alsabex.selfcare.ui.adapter.binder.notification.NotificationArg;
import com.alsabex.selfcare.ui.adapter.list.NotificationListAdapter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.PicassoHolder;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class NotificationCardHolder extends ItemBinder {
    /**
     * Taken from NotificationArg in initHolder; every callback checks it for null.
     */
    NotificationListAdapter.NotificationActionListener listener;
    /**
     * Replaced on each bind and read when a click fires, so clicks report the row's current
     * entity.
     */
    NotificationEntity notification;
    /**
     * This and the fields below through hasImage, except holder and context, are recomputed at the
     * start of every bind and only read later in the same bind.
     */
    private int iconRes;
    private boolean actionVisible;
    private int cardColorRes;
    private int borderColorRes;
    /**
     * The record inside the entity that every displayed field comes from.
     */
    private ContactRecord data;
    /**
     * Null until initHolder runs; bind dereferences it without a check.
     */
    private ViewHolder holder;
    private Context context;
    private boolean hasImage;

    /**
     * 0.8dp in pixels, computed once per holder with the application context.
     */
    private final int strokeWidth = ViewUtils.dpToPx(AmApplication.getAppContext(), 0.8f);

    @Override
    public void bind(int position, Identifiable model) {
        notification = (NotificationEntity) model;
        data = notification.notification;

        NotificationType type = ModelParser.parseNotificationType(data.status);
        // a type that could not be parsed gets the generic card
        switch (type != null ? type : NotificationType.text) {
            // Every branch sets hasImage the same way, from a non-empty url. The branches differ
            // only in colours, icon and action visibility.
            case plan_data_changed:
            case plan_sms_changed:
            case plan_calls_changed:
            case plus_added:
            case plus_removed:
                cardColorRes = R.color.notification_plan_card_color;
                borderColorRes = R.color.notification_plan_card_border_color;
                iconRes = R.drawable.ic_notification_plan;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                break;

            case bonus_data:
                cardColorRes = R.color.notification_bonus_card_color;
                borderColorRes = R.color.notification_bonus_card_border_color;
                iconRes = R.drawable.ic_notification_bonus;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                break;

            // Uses the same look as bonus_data.
            case plus_free_added:
                cardColorRes = R.color.notification_bonus_card_color;
                borderColorRes = R.color.notification_bonus_card_border_color;
                iconRes = R.drawable.ic_notification_bonus;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                break;

            case boost_added:
                cardColorRes = R.color.notification_boost_card_color;
                borderColorRes = R.color.notification_boost_added_border_color;
                iconRes = R.drawable.ic_notification_plan;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                break;

            case personal_info_updated:
                cardColorRes = R.color.notification_plan_card_color;
                borderColorRes = R.color.notification_plan_card_border_color;
                iconRes = R.drawable.ic_notification_user;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                break;

            // The only type given the error colours and icon.
            case auto_payment:
                cardColorRes = R.color.notification_error_card_color;
                borderColorRes = R.color.notification_error_card_border_color;
                iconRes = R.drawable.ic_notification_error;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                break;

            case promotion:
                cardColorRes = R.color.notification_promotion_card_color;
                borderColorRes = R.color.notification_promotion_card_border_color;
                iconRes = R.drawable.ic_notification_promotion;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                break;

            // The only type whose action button is shown.
            case data_warning:
                cardColorRes = R.color.notification_warning_card_color;
                borderColorRes = R.color.notification_warning_card_border_color;
                iconRes = R.drawable.ic_notification_warning;
                actionVisible = true;
                hasImage = !TextUtils.isEmpty(data.url);
                break;

            case cap_roaming_data:
            case roam_warning:
                cardColorRes = R.color.notification_warning_card_color;
                borderColorRes = R.color.notification_warning_card_border_color;
                iconRes = R.drawable.ic_notification_warning;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                break;

            case plus_free_expire:
                cardColorRes = R.color.notification_warning_card_color;
                borderColorRes = R.color.notification_warning_card_border_color;
                iconRes = R.drawable.ic_notification_warning;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                break;

            // Here and in default, the border turns blue when an image is present and keeps the
            // plan border otherwise.
            case text:
                cardColorRes = R.color.notification_plan_card_color;
                iconRes = R.drawable.ic_notification_generic;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                borderColorRes = hasImage ? R.color.blue : R.color.notification_plan_card_border_color;
                break;

            // Reached by enum values not listed above, which get the same generic card as text.
            default:
                cardColorRes = R.color.notification_plan_card_color;
                iconRes = R.drawable.ic_notification_generic;
                actionVisible = false;
                hasImage = !TextUtils.isEmpty(data.url);
                borderColorRes = hasImage ? R.color.blue : R.color.notification_plan_card_border_color;
                break;
        }

        // The details layout's background must be a GradientDrawable or this cast throws. Colour
        // and stroke are set on that same drawable object.
        GradientDrawable background = (GradientDrawable) holder.detailsLayout.getBackground();
        background.setColor(context.getResources().getColor(cardColorRes));
        background.setStroke(strokeWidth, context.getResources().getColor(borderColorRes));
        holder.detailsLayout.setBackground(background);

        holder.titleView.setText(data.reference);
        holder.actionView.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
        // The status icon marks unopened notifications.
        holder.statusIcon.setVisibility(data.isOpen ? View.GONE : View.VISIBLE);
        holder.iconView.setImageResource(iconRes);
        holder.dateView.setText(buildDateString(data.createdDate));
        holder.descriptionView.setText(buildDescription());

        // A row is clickable only when it has an image or a footer. Otherwise the listener is
        // cleared, so a recycled row keeps no handler from its previous notification.
        holder.root.setOnClickListener((!hasImage && TextUtils.isEmpty(data.footer)) ? null : clickListener);

        // The container shows for an image or a footer, but the image view shows only when there
        // is an image.
        holder.imagePreviewContainer.setVisibility(hasImage || !TextUtils.isEmpty(data.footer) ? View.VISIBLE : View.GONE);
        holder.imagePreview.setVisibility(hasImage ? View.VISIBLE : View.GONE);

        if (hasImage) {
            String url = data.url;
            // hasImage already means the url is non-empty, so it is loaded as is. The type's icon
            // shows as a placeholder until the image arrives.
            PicassoHolder.getPicasso().load(TextUtils.isEmpty(url) ? null : url).placeholder(iconRes).into(holder.imagePreview, null);
        }

        // isOpen is only read here, so every bind of an unopened entry reports it again, including
        // rebinds while scrolling.
        if (!data.isOpen && listener != null) {
            listener.onItemViewed(notification);
        }
    }

    /**
     * One instance per holder, attached in bind; it reads the notification field at click time
     * rather than at bind time.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(notification);
            }
        }
    };

    @Override
    public void initHolder(View row, BinderArg argument) {
        // The factory's argument must be a NotificationArg, or this cast throws.
        NotificationArg arg = (NotificationArg) argument;
        holder = new ViewHolder(row);
        context = row.getContext();
        this.listener = arg.listener;
        // Wired once per holder. Visibility is what bind changes per notification.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(notification);
                }
            }
        });
    }

    /**
     * Colors and bolds the ranges named by "color" attachments. Entries with an empty type or
     * colour are skipped.
     */
    private SpannableString buildDescription() {
        String category = data.category;
        // The base text; attachment start and end are indexes into this string.
        SpannableString span = new SpannableString(category);

        List<SpanStyle> attachments = data.attachments;
        if (!GeneralUtils.isListEmpty(attachments)) {
            for (SpanStyle style : attachments) {
                String name = style.type;
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(style.color)) {
                    continue;
                }

                // Matched without case, so "COLOR" also applies. A start of 0 and an end of 5
                // would colour and bold the first five characters.
                if (name.equalsIgnoreCase("color")) {
                    int start = style.start;
                    int end = style.end;
                    // A malformed color string or an out-of-range start or end throws; the error
                    // is logged and that attachment is dropped while the rest still apply.
                    try {
                        int color = Color.parseColor(style.color);
                        // Flag 0 leaves the span behaviour at its defaults; the text is not edited
                        // afterwards.
                        span.setSpan(new ForegroundColorSpan(color), start, end, 0);
                        span.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return span;
    }

    private String buildDateString(Date date) {
        long now = System.currentTimeMillis();

        // A missing date leaves the date view empty.
        if (date == null) {
            return "";
        }

        long entryTime = date.getTime();
        // Anything newer than one minute ago, including future times, shows the "now" string.
        if (entryTime > now - DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.notification_time_now);
        }

        if (DateUtils.isToday(entryTime)) {
            // Earlier today shows a relative span at minute granularity with abbreviated units.
            return DateUtils.getRelativeTimeSpanString(entryTime, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString();
        } else {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(entryTime);

            Calendar c2 = Calendar.getInstance();
            // Steps a calendar back one day and compares both day-of-year and year. On 1 January
            // this matches an entry from 31 December of the year before.
            c2.add(Calendar.DAY_OF_YEAR, -1);
            boolean isYesterday = (c2.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) && (c2.get(Calendar.YEAR) == time.get(Calendar.YEAR));
            if (isYesterday) {
                return context.getString(R.string.yesterday);
            } else {
                // Older entries show only day and month.
                return GeneralUtils.formatDayMonth(date);
            }
        }
    }

    /**
     * Looks up the row's views by id once, when initHolder creates it, so bind never searches the
     * view tree.
     */
    final class ViewHolder {
        final View root;
        final TextView titleView;
        final TextView dateView;
        final TextView descriptionView;
        final ImageView iconView;
        final TextView actionView;
        final View detailsLayout;
        final View imagePreviewContainer;
        final ImageView imagePreview;
        final ImageView statusIcon;

        public ViewHolder(View view) {
            root = view;
            titleView = (TextView) view.findViewById(R.id.notification_title);
            dateView = (TextView) view.findViewById(R.id.notification_date);
            descriptionView = (TextView) view.findViewById(R.id.notification_description);
            iconView = (ImageView) view.findViewById(R.id.notification_icon);
            actionView = (TextView) view.findViewById(R.id.notification_action);
            detailsLayout = view.findViewById(R.id.notification_details_layout);
            imagePreviewContainer = view.findViewById(R.id.image_preview_container);
            imagePreview = (ImageView) view.findViewById(R.id.image_preview);
            statusIcon = (ImageView) view.findViewById(R.id.notification_status);
        }
    }

}
