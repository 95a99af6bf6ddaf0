/*
 * Renders one support option as a dashboard card and reports taps as an ActionType. Each instance
 * holds its own title, icon, description and optional colour overrides. getView inflates or reuses
 * a base card, whose holder hides the card header and fills the data area with the support
 * description layout. It then binds the content and calls configureView to apply the colour
 * overrides. Taps on the card or on its description reach the ActionListener with the item's fixed
 * actionType; with no listener they are dropped.
 */
package com.alsabex.selfcare.ui.support;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;

public final class SupportItemView extends DashboardItem {
    private final Context context;

    final LayoutInflater inflater;

    private final String subtitle;

    private final int titleResId;

    private final int iconResId;

    /**
     * May be null, in which case taps do nothing.
     */
    ActionListener listener;

    final ActionType actionType;

    /**
     * Read from the title view on every getView call and used when no title colour override is
     * set.
     */
    private int defaultTextColor;

    private int themeBackgroundColor;

    /**
     * Optional overrides, set to -1 by the constructors; configureView shows how each value is
     * applied.
     */
    private int titleColor;
    private int backgroundColor;
    private int descriptionColor;
    private SpannableString description;

    /**
     * One listener is shared by the root view and the description view, so both report the same
     * action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (listener != null) {
                listener.onActionSelected(actionType);
            }
        }
    };

    public interface ActionListener {
        void onActionSelected(ActionType action);
    }

    public enum ActionType {
        ACTION_LIVE_CHAT,
        ACTION_WHATSAPP,
        ACTION_FAQ,
        ACTION_EMAIL,
        ACTION_TICKETS,
        ACTION_NETWORK,
        ACTION_VOICEMAIL,
        ACTION_REPORT_DATA
    }

    private SupportItemViewHolder viewHolder;

    /**
     * Icon and title are bound only when their resource ids are non-zero, so passing 0 leaves
     * whatever the reused view already shows.
     */
    public SupportItemView(Context context,
                           LayoutInflater inflater,
                           int titleResId,
                           SpannableString description,
                           int iconResId,
                           ActionListener listener,
                           ActionType actionType) {
        this.context = context;
        this.inflater = inflater;
        this.titleResId = titleResId;
        this.description = description;
        this.subtitle = null;
        this.iconResId = iconResId;
        this.listener = listener;
        this.actionType = actionType;
        this.titleColor = -1;
        this.backgroundColor = -1;
        this.descriptionColor = -1;
    }

    /**
     * The subtitle is wrapped in a SpannableString and passed on as the description; it does not
     * fill the subtitle field.
     */
    public SupportItemView(Context context,
                           LayoutInflater inflater,
                           int titleResId,
                           String subtitle,
                           int iconResId,
                           ActionListener listener,
                           ActionType actionType) {
        this(context, inflater, titleResId, new SpannableString(subtitle), iconResId, listener, actionType);
    }

    /**
     * Fixes the WhatsApp title and icon; the description is copied into a new SpannableString.
     */
    public SupportItemView(Context context,
                           LayoutInflater inflater,
                           SpannableString description,
                           ActionListener listener,
                           ActionType actionType) {
            this(context, inflater, R.string.support_whatsapp_title, new SpannableString(description), R.drawable.ic_whatsapp,
                          listener,
                          actionType);
    }
    @Override
    public final View getView(View convertView, LayoutInflater vi, ViewGroup parent) {
        // A reused view keeps its holder in the tag, so the card layout is inflated only when
        // convertView is null.
        View view = convertView;
        if (view == null) {
            view = vi.inflate(R.layout.base_card_view, parent, false);
            viewHolder = new SupportItemViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SupportItemViewHolder) view.getTag();
        }
        if (iconResId != 0) {
            viewHolder.iconView.setImageResource(iconResId);
        }
        if (titleResId != 0) {
            viewHolder.titleView.setText(context.getString(titleResId));
        }
        viewHolder.descriptionView.setText(description);
        viewHolder.descriptionView.setOnClickListener(clickListener);
        viewHolder.rootView.setOnClickListener(clickListener);
        // Read after the holder is looked up, because configureView below uses both
        // defaultTextColor and the current holder.
        defaultTextColor = viewHolder.titleView.getTextColors().getDefaultColor();

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);
        themeBackgroundColor = typedValue.data;
        // Passes the instance's own fields back in, so the colour rules run again on every bind.
        configureView(description, listener, titleColor, backgroundColor, descriptionColor);
        return view;
    }

    // Colour values are resource ids; values <= 0 keep the defaults.
    private void configureView(SpannableString description, ActionListener listener, int titleColor, int backgroundColor, int descriptionColor) {
        this.description = description;
        this.listener = listener;
        this.titleColor = titleColor;
        this.backgroundColor = backgroundColor;
        this.descriptionColor = descriptionColor;
        // Empty text is skipped here, although getView has already set the description just before
        // this call.
        if (!TextUtils.isEmpty(this.description)) {
            viewHolder.descriptionView.setText(this.description);
        }
        int titleTextColor = defaultTextColor;
        // A positive value is resolved as a colour resource; -1 or 0 restores the title colour
        // read in getView.
        if (this.titleColor > 0) {
            titleTextColor = context.getResources().getColor(this.titleColor);
        }
        viewHolder.titleView.setTextColor(titleTextColor);

        // Unlike the title colour, a non-positive value is passed straight to setBackgroundColor
        // as an ARGB int, so the default -1 becomes 0xFFFFFFFF, opaque white.
        int bgColor = this.backgroundColor;
        if (this.backgroundColor > 0) {
            bgColor = context.getResources().getColor(this.backgroundColor);
        }
        viewHolder.descriptionContainer.setBackgroundColor(bgColor);

        // With no override, the description keeps whatever text colour the view already has.
        if (this.descriptionColor > 0) {
            viewHolder.descriptionView.setTextColor(context.getResources().getColor(this.descriptionColor));
        }
    }

    @Override
    public final void bindData(BaseDataModel baseDataModel) {

    }

    /**
     * Built once per inflated card. It hides the header and inflates the support description
     * layout into the data container, attached to it, using the item's own inflater rather than
     * the one passed to getView.
     */
    final class SupportItemViewHolder {
        final View rootView;

        final View headerContainer;

        final FrameLayout dataContainer;

        final TextView titleView;

        final TextView descriptionView;

        final ImageView iconView;

        final View descriptionContainer;

        public SupportItemViewHolder(View rootView) {
            this.rootView = rootView;
            headerContainer = rootView.findViewById(R.id.card_header_container);
            headerContainer.setVisibility(View.GONE);
            dataContainer = (FrameLayout) rootView.findViewById(R.id.card_data_container);
            View view = inflater.inflate(R.layout.support_description_view, dataContainer, true);
            descriptionContainer = view.findViewById(R.id.support_description_view);
            iconView = (ImageView) descriptionContainer.findViewById(R.id.support_description_view_icon);
            titleView = (TextView) descriptionContainer.findViewById(R.id.support_description_view_title);
            descriptionView = (TextView) descriptionContainer.findViewById(R.id.support_description_view_description);
        }
    }

    /**
     * Returns the same layout id that getView inflates.
     */
    @Override
    public final int getType() {
        return R.layout.base_card_view;
    }
}
