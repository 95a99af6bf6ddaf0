/*
 * A text row for the settings menu that shows a title, an optional subtitle, an icon, a badge, and
 * either a counter or a secondary icon. Callers set the public badge and counter fields and
 * secondaryId before the list binds the row. bindView reads them on every call, sets the
 * visibility of each part, and installs click handlers that report through the listener the
 * adapter assigned. The item with id 2009 also schedules a tooltip check half a second after
 * binding.
 */
package com.alsabex.selfcare.ui.adapter.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.util.ViewUtils;
import com.alsabex.discover.R;

public class SettingsMenuItem extends MenuItem2 {

    private ImageView icon;
    private TextView title;
    private TextView subtitle;
    private TextView counter;
    private ImageView badge;
    /**
     * Read on each bindView, so a change shows the next time the row is bound.
     */
    public boolean showBadge;
    public String counterText;
    public int counterValue;

    private String titleText;
    private String subtitleText;
    /**
     * A value above 0 shows the secondary icon in place of the counter, and that value is reported
     * as the id when the icon is tapped.
     */
    int secondaryId;

    private int titleRes;
    private int subtitleRes;
    private ImageView secondIcon;

    private int iconRes = 0;
    /**
     * Chooses between the light and regular settings layouts in getType. Only the icon constructor
     * lets the caller choose it; the others set it to true.
     */
    private boolean light;

    public SettingsMenuItem(int id, int titleRes, int subtitleRes) {
        super(id);
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.light = true;
    }

    public SettingsMenuItem(int id, int iconRes, int titleRes, boolean light) {
        super(id);
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.light = light;
    }

    /**
     * A text-only row with the fixed id 9002 and no subtitle.
     */
    public SettingsMenuItem(String titleText) {
        super(9002);
        this.titleText = titleText;
        this.light = true;
    }

    public SettingsMenuItem(int id, String titleText, String subtitleText) {
        super(id);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.light = true;
    }

    @Override
    public final MenuEnum getType() {
        return light
                ? MenuEnum.SETTINGS_ITEM_LIGHT
                : MenuEnum.SETTINGS_ITEM;
    }

    @Override
    public View bindView(View view, LayoutInflater inflater, ViewGroup parent) {
        // Inflates only when no recycled view is given. The lookups below run every time because a
        // recycled row may have been bound by another item of the same view type.
        if (view == null) {
            view = inflater.inflate(getType().layoutId, parent, false);
        }
        // Icon, title, subtitle and badge are used without null checks, so the layout must contain
        // them; the counter and second icon may be absent.
        icon = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.text);

        subtitle = (TextView) view.findViewById(com.alsabex.discover.R.id.text_subtitle);
        counter = (TextView) view.findViewById(com.alsabex.discover.R.id.counter);
        secondIcon = (ImageView) view.findViewById(com.alsabex.discover.R.id.second_icon);
        badge = (ImageView) view.findViewById(com.alsabex.discover.R.id.list_item_left_menu_item_settings_notification_badge);

        // A positive titleRes wins over titleText; with titleRes 0 and no text, the title shows
        // empty.
        final String titleString = titleRes > 0 ?
                title.getContext().getString(titleRes)
                : titleText;
        title.setText(titleString);
        if (showBadge) {
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }

        // The icon is hidden when there is no resource, and shown again when a resource is set.
        if (iconRes == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }

        //hide subtitle?
        if (subtitleRes == 0 && TextUtils.isEmpty(subtitleText)) {
            subtitle.setVisibility(View.GONE);
        } else {
            // A subtitle resource takes precedence over subtitleText when both are set.
            if (subtitleRes > 0) {
                subtitle.setText(subtitleRes);
            } else if (!TextUtils.isEmpty(subtitleText)) {
                subtitle.setText(subtitleText);
            }
            subtitle.setVisibility(View.VISIBLE);
        }

        //second/third icon?
        if (secondaryId > 0) {
            //we have a second/third icon and it takes over the counter
            if (counter != null) {
                counter.setVisibility(View.GONE);
            }
            if (secondIcon != null) {
                secondIcon.setVisibility(View.VISIBLE);
                // The secondary icon reports secondaryId with null extras. It reads the listener
                // at tap time, because the adapter assigns the listener after the item is
                // constructed.
                secondIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(secondaryId, null);
                        }
                    }
                });
            }
        } else {
            //no second/third icon, so try to show counter
            if (counter != null) {

                // Example: counterValue 3 shows "3" in a red circle 26 dp tall with 4 dp side
                // padding. counterValue 0 with counterText "New" shows a red rectangle 22 dp tall
                // with 6 dp padding. counterValue 0 with no text hides the counter.
                if (counterValue <= 0) {
                    counter.setVisibility(TextUtils.isEmpty(counterText) ? View.GONE : View.VISIBLE);
                    counter.setText(!TextUtils.isEmpty(counterText) ? counterText : "");
                    if (!TextUtils.isEmpty(counterText)) {

                        //get dimen in dp and convert to pixels
                        counter.setBackgroundResource(com.alsabex.discover.R.drawable.rectangle_shape_red);

                        int sidePaddingInPixels = ViewUtils.dpToPx(counter.getContext(), 6f);
                        counter.setPadding(sidePaddingInPixels, counter.getPaddingTop(), sidePaddingInPixels, counter.getPaddingBottom());

                        ViewGroup.LayoutParams param = counter.getLayoutParams();
                        param.height = ViewUtils.dpToPx(counter.getContext(), 22f);
                        counter.setLayoutParams(param);

                    }

                } else {

                    int sidePaddingInPixels = ViewUtils.dpToPx(counter.getContext(), 4f);
                    counter.setPadding(sidePaddingInPixels, counter.getPaddingTop(), sidePaddingInPixels, counter.getPaddingBottom());

                    counter.setBackgroundResource(com.alsabex.discover.R.drawable.circle_shape_red);

                    ViewGroup.LayoutParams param = counter.getLayoutParams();
                    param.height = ViewUtils.dpToPx(counter.getContext(), 26f);
                    counter.setLayoutParams(param);
                    counter.setVisibility(counterValue > 0 ? View.VISIBLE : View.GONE);
                    counter.setText(counterValue > 0 ? String.valueOf(counterValue) : "");
                }
            }

            if (secondIcon != null) {
                secondIcon.setVisibility(View.GONE);
            }
        }

        // Row taps always send a non-null Bundle; for id 5001 it carries IS_FROM_SETTINGS set to
        // true.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    if (5001 == id) {
                        bundle.putBoolean("IS_FROM_SETTINGS", true);
                    }
                    listener.onItemClick(id, bundle);
                }
            }
        });

        if (id == 2009) {
            final View anchor = view;
            // The reminder check runs inside the delayed task, and each bind schedules a new one.
            // When UserGuide allows the porting reminder, the addon listener shows a tooltip
            // anchored to this row, passing the message string before the title string. Dismissing
            // the tooltip records the reminder as shown.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final UserGuide userGuide = new UserGuide(AmApplication.getAppContext());
                    if (userGuide.shouldShowPortingAppReminder()) {
                        TooltipDismissListener listener = new TooltipDismissListener() {
                            @Override
                            public void onDismiss() {
                                userGuide.markPortingAppReminderShown();
                            }
                        };

                        ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleAction(anchor,
                                AmApplication.getAppContext()
                                        .getString(com.alsabex.discover.R.string.tooltip_reminder_porting_message),
                                AmApplication.getAppContext()
                                        .getString(com.alsabex.discover.R.string.tooltip_reminder_porting_title),
                                listener);
                    }
                }
            }, 500L);
        }

        return view;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
