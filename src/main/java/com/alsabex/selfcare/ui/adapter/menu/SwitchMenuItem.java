/*
 * A settings row with a switch whose checked and busy state come from a ToggleListener; bindView
 * must run before refresh or updateSubtitle, which use the views it stores. A tap on the switch
 * first asks the adapter's listener through onItemCheck, which may cancel the change. Otherwise
 * the new state goes to the ToggleListener and the row is disabled. 300 ms later, refresh re-reads
 * the state and shows a progress bar while the listener reports busy. The item with id 3012 may
 * also show a tooltip after binding.
 */
package com.alsabex.selfcare.ui.adapter.menu;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.ui.widget.SwitchCompatFix;

public final class SwitchMenuItem extends MenuItem2 {

    /**
     * Views from the most recent bindView, which the click and refresh code read later.
     */
    View row;
    SwitchCompatFix toggle;
    /**
     * An optional listener which gets notified of the state of the switch.
     * Use this to ask the switch item  whether it is locked, etc.
     * <p/>
     * The user interface will automatically be updated after calls to this method.
     */
    public ToggleListener toggleListener;
    private ProgressBar progress;
    private ImageView icon;
    private TextView title;
    private TextView subtitle;
    /**
     * True if tapping the whole row reports an item click.
     * <p/>
     * False if the row gets no click handler of its own.
     */
    boolean clickToggles;
    /**
     * Used only while the switch is off; it replaces uncheckedSubtitleRes when both are set.
     */
    private String uncheckedSubtitleText;

    private int iconRes = 0;
    private boolean light;
    private int titleRes;
    private int checkedSubtitleRes;
    private int uncheckedSubtitleRes;
    /**
     * Returned by isEnabled for the adapter. It also sets the switch opacity on bind: 1 when true,
     * 0.3 when false.
     */
    private boolean enabled = true;


    public SwitchMenuItem(int id, int titleRes, int checkedSubtitleRes, int uncheckedSubtitleRes, boolean clickToggles, ToggleListener toggleListener, boolean enabled) {
        super(id);
        this.titleRes = titleRes;
        this.checkedSubtitleRes = checkedSubtitleRes;
        this.uncheckedSubtitleRes = uncheckedSubtitleRes;
        this.clickToggles = clickToggles;
        this.light = true;
        this.toggleListener = toggleListener;
        this.enabled = enabled;
    }

    public SwitchMenuItem(int id, int titleRes, int checkedSubtitleRes, int uncheckedSubtitleRes, boolean clickToggles, ToggleListener toggleListener) {
        super(id);
        this.titleRes = titleRes;
        this.checkedSubtitleRes = checkedSubtitleRes;
        this.uncheckedSubtitleRes = uncheckedSubtitleRes;
        this.clickToggles = clickToggles;
        this.light = true;
        this.toggleListener = toggleListener;
        this.enabled = true;
    }

    /**
     * A row with the fixed id 3011 and a preset title and checked subtitle. The off-state subtitle
     * is given as text, and the row itself gets no click handler.
     */
    public SwitchMenuItem(String uncheckedSubtitleText, ToggleListener toggleListener) {
        super(3011);
        this.titleRes = R.string.setting_boostcard_display_title;
        this.checkedSubtitleRes = R.string.setting_boostcard_display_disable_subtitle;
        this.uncheckedSubtitleText = uncheckedSubtitleText;
        this.clickToggles = false;
        this.light = true;
        this.toggleListener = toggleListener;
        this.enabled = true;

    }

    @Override
    public final MenuEnum getType() {
        return light
                ? MenuEnum.SETTINGS_ITEM_SWITCH_LIGHT
                : MenuEnum.SETTINGS_ITEM_SWITCH;
    }

    public final boolean isChecked() {
        return toggleListener != null && toggleListener.isChecked();
    }

    private boolean isLocked() {
        // Uses the listener's isEnabled, documented as true while the setting is busy; with no
        // listener, the row is never locked.
        return toggleListener != null && toggleListener.isEnabled();
    }

    @Override
    public final View bindView(View view, LayoutInflater inflater, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(getType().layoutId, parent, false);
        }
        this.row = view;
        // The switch, title, progress bar and icon are used without null checks, so the layout
        // must provide them; the subtitle may be absent.
        this.toggle = (SwitchCompatFix) view.findViewById(R.id.switch_setting);
        this.toggle.setChecked(isChecked());
        this.toggle.setTrackResource(R.drawable.switch_track_selector);
        this.title = (TextView) view.findViewById(R.id.text);
        this.subtitle = (TextView) view.findViewById(R.id.text_subtitle);
        this.progress = (ProgressBar) view.findViewById(R.id.switch_progress);

        icon = (ImageView) view.findViewById(R.id.icon);

        refresh(false);

        // Without clickToggles the row gets no click handler here, so only the switch reacts to
        // taps.
        if (clickToggles) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (!clickToggles) {
                        toggle.performClick();
                    } else {
                        if (listener != null) {
                            listener.onItemClick(id, null);
                        }
                    }
                }
            });
        }
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final SwitchMenuItem item = SwitchMenuItem.this;

                // A false answer cancels the change. The switch is reset on the next frame because
                // the click has already flipped it.
                if (listener != null
                        && !listener.onItemCheck(id, toggle.isChecked())) {

                    // The toggle change was cancelled
                    // fix it after the OS messes with it in this click
                    toggle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Restores the state held by the ToggleListener, which was never told
                            // of the cancelled change.
                            toggle.setChecked(SwitchMenuItem.this.isChecked());
                        }
                    }, 0);
                    return;
                }

                // Reached when onItemCheck agrees or no listener is set. The click has already
                // flipped the switch, so its state is the new value. Row and switch stay disabled
                // until the delayed refresh, which blocks repeat taps in the meantime.
                boolean checked = item.toggle.isChecked();
                if (item.toggleListener != null) {
                    item.toggleListener.setChecked(checked);
                }
                item.updateSubtitle();
                item.row.setEnabled(false);
                item.toggle.setEnabled(false);

                // Example: an off switch is tapped and the change is allowed, so setChecked(true)
                // reaches the ToggleListener and the checked subtitle shows. After 300 ms, refresh
                // re-enables the row. If the listener now reports busy, the row instead stays
                // disabled at 0.2 opacity with the progress bar visible.
                toggle.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        refresh(false);
                    }
                }, 300L);
            }
        });
        //set switch opacity
        toggle.setAlpha(enabled ? 1f : 0.3f);

        if (id == 3012) {
            // The tip check runs at bind time. Only when it passes is the tooltip scheduled 500 ms
            // later, anchored to this row, and dismissing it records the tip as shown.
            UserGuide userGuide = new UserGuide(AmApplication.getAppContext());
            if (userGuide.shouldShowAutoboostTip()) {
                final UserGuide finalUserGuide = userGuide;
                final View anchor = view;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TooltipDismissListener listener = new TooltipDismissListener() {
                            @Override
                            public void onDismiss() {
                                finalUserGuide.markAutoboostTipShown();
                            }
                        };

                        ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener()
                                .handleAction(anchor,
                                        AmApplication.getAppContext().getString(R.string.tooltip_autoboost_settings_message),
                                        AmApplication.getAppContext().getString(R.string.tooltip_autoboost_settings_title),
                                        listener);
                    }
                }, 500L);
            }
        }

        return view;
    }

    /**
     * Re-syncs the whole row from the ToggleListener, passing animate to the switch's thumb
     * update; bindView calls it with false.
     */
    public final void refresh(boolean animate) {
        toggle.setCheckedWithThumb(isChecked(), animate);
        title.setText(titleRes);
        updateSubtitle();
        updateEnabledState();


        if (iconRes == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageResource(iconRes);
        }
    }

    private void updateEnabledState() {
        // A locked row is disabled, dimmed to 0.2 and shows the progress bar; an unlocked row is
        // enabled at full opacity.
        row.setEnabled(!isLocked());
        toggle.setEnabled(!isLocked());
        toggle.setAlpha(isLocked() ? 0.2f : 1.0f);
        progress.setVisibility(isLocked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the switch widget's own state rather than the ToggleListener. Example with the 3011
     * constructor: checked shows the preset disable subtitle; unchecked shows the given text, or
     * hides the subtitle if that text is empty.
     */
    final void updateSubtitle() {
        if (subtitle == null) {
            return;
        }
        //show the subtitle only if a value was specified
        if (toggle.isChecked()) {
            subtitle.setVisibility(checkedSubtitleRes > 0 ? View.VISIBLE : View.GONE);
            //update the subtitle
            if (checkedSubtitleRes > 0) {
                subtitle.setText(checkedSubtitleRes);
            }
        } else {
            subtitle.setVisibility(uncheckedSubtitleRes > 0 || !TextUtils.isEmpty(uncheckedSubtitleText) ? View.VISIBLE : View.GONE);
            //update the subtitle
            if (uncheckedSubtitleRes > 0) {
                subtitle.setText(uncheckedSubtitleRes);
            }

            if (!TextUtils.isEmpty(this.uncheckedSubtitleText)){
                subtitle.setText(this.uncheckedSubtitleText);
            }
        }

    }

    @Override
    public final boolean isEnabled() {
        // Feeds the adapter's isEnabled(position); false makes the list treat the row as not
        // tappable.
        return enabled;
    }

    /**
     * Only stores and logs the flag; the switch opacity changes on the next bindView.
     */
    public final void setEnabled(boolean enable) {
        AppLogger.logDebug("Switch", "Iten id: " + this.id + " enable : " + enable);
        this.enabled = enable;
    }
}
