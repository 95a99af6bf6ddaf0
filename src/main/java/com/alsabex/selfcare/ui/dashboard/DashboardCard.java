package com.alsabex.selfcare.ui.dashboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;

/**
 * A dashboard card: the shared card frame (header with title, value, action and expand buttons,
 * and a content area) around the content layout a subclass names with {@link #getLayoutId()}.
 * Content layouts that hold a {@code small_cardview} and a {@code large_cardview} are shown
 * collapsed or expanded; tapping the header switches between the two.
 */
public abstract class DashboardCard extends DashboardItem {

    /**
     * Told when a card is expanded or collapsed.
     */
    public interface ToggleListener {
        void onToggle(boolean expanded);
    }

    /**
     * The views of the card frame.
     */
    public static class DashboardItemData {
        public final View rootView;
        public final ViewGroup cardView;
        public final View headerView;
        public final ViewGroup contentView;
        public final TextView title;
        public final TextView subtitle;
        public final ImageView icon;
        public final View valueLayout;
        public final TextView valueText;
        public final TextView secondaryValueView;
        public final ImageView expandButton;
        public final ImageView actionIconView;
        public final View supportButton;
        public final View divider;

        /**
         * Looks the frame views up under the given view; a view the layout lacks stays null.
         */
        public DashboardItemData(View view) {
            rootView = view;
            View base = view.findViewById(R.id.card_base_container);
            cardView = base instanceof ViewGroup ? (ViewGroup) base : (view instanceof ViewGroup ? (ViewGroup) view : null);
            headerView = view.findViewById(R.id.card_header_container);
            contentView = (ViewGroup) view.findViewById(R.id.card_data_container);
            title = (TextView) view.findViewById(R.id.card_view_title);
            subtitle = (TextView) view.findViewById(R.id.card_view_subtitle);
            icon = (ImageView) view.findViewById(R.id.card_view_icon);
            valueLayout = view.findViewById(R.id.card_view_value_layout);
            valueText = (TextView) view.findViewById(R.id.card_view_price);
            secondaryValueView = (TextView) view.findViewById(R.id.card_view_secondary_value);
            expandButton = (ImageView) view.findViewById(R.id.card_view_expand);
            actionIconView = (ImageView) view.findViewById(R.id.card_view_action);
            supportButton = view.findViewById(R.id.card_view_support);
            divider = view.findViewById(R.id.card_separator_view);
        }
    }

    /** Length of the expand and collapse animations. */
    private static final long ANIMATION_DURATION = 300L;

    protected Context context;

    /**
     * The frame views; set by {@link #getView(View, LayoutInflater, ViewGroup)}.
     */
    protected DashboardItemData cardHolder;

    /**
     * Whether the large view is shown.
     */
    public boolean expanded;

    private ToggleListener listener;
    private View smallView;
    private View largeView;

    public DashboardCard(Context context) {
        this.context = context;
    }

    /**
     * The content layout shown inside the card frame.
     */
    public abstract int getLayoutId();

    @Override
    public int getType() {
        return getLayoutId();
    }

    /**
     * Inflates the card frame with the content layout, binds the content through
     * {@link #bindView(View)} and then the header.
     */
    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.base_card_view, parent, false);
        cardHolder = new DashboardItemData(root);
        View content = inflater.inflate(getLayoutId(), cardHolder.contentView, true);
        smallView = content.findViewById(R.id.small_cardview);
        largeView = content.findViewById(R.id.large_cardview);
        if (cardHolder.headerView != null) {
            cardHolder.headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
        if (cardHolder.actionIconView != null) {
            cardHolder.actionIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditClicked(expanded);
                }
            });
        }
        if (cardHolder.cardView != null) {
            cardHolder.cardView.setClickable(isClickable());
        }
        showState();
        bindView(content);
        updateHeader();
        bindItemData(cardHolder);
        return root;
    }

    /**
     * Binds the inflated content layout; called once for each view the card makes.
     */
    public void bindView(View view) {
    }

    /**
     * Lets a card adjust its frame views once they are bound.
     */
    public void bindItemData(DashboardItemData data) {
    }

    @Override
    public void bindData(BaseDataModel model) {
    }

    public String getTitle() {
        return "";
    }

    public String getSubtitle() {
        return null;
    }

    /**
     * The name the card is reported under in analytics.
     */
    public String getAnalyticsName() {
        return getTitle();
    }

    /**
     * Whether the header (title, value and buttons) is shown.
     */
    public boolean isHeaderVisible() {
        return true;
    }

    /**
     * Whether the header shows the action (edit) icon.
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * The action (edit) icon.
     */
    public int getEditIconRes() {
        return 0;
    }

    /**
     * Called when the action (edit) icon is tapped, with whether the card is expanded.
     */
    public void onEditClicked(boolean expanded) {
    }

    /**
     * Whether the card switches between its small and large view; a card that does not shows
     * both.
     */
    public boolean isCollapsible() {
        return true;
    }

    /**
     * Whether the header's expand button is shown and tapping the header expands the card.
     */
    public boolean isExpandable() {
        return true;
    }

    /**
     * A pinned card stays expanded when the toolbar is tapped.
     */
    public boolean isPinned() {
        return false;
    }

    /**
     * Called before the card is expanded or collapsed from the header, while {@link #expanded}
     * still holds the old state.
     */
    public void trackExpanded() {
    }

    public boolean isDividerVisible() {
        return true;
    }

    /**
     * A full-width card has no card background or margins of its own.
     */
    public boolean isFullWidth() {
        return false;
    }

    /**
     * Whether the card can be removed from the list by the user.
     */
    public boolean isDismissible() {
        return false;
    }

    /**
     * Whether the card reacts to taps on its whole area.
     */
    public boolean isClickable() {
        return false;
    }

    /**
     * A disabled card is shown dimmed.
     */
    public boolean isCardEnabled() {
        return true;
    }

    /**
     * Whether the card has anything to show; a card without content is hidden unless
     * {@link #isAlwaysVisible()}.
     */
    public boolean hasContent() {
        return true;
    }

    public boolean isAlwaysVisible() {
        return false;
    }

    /**
     * Drops any state the card keeps between two data updates (selections, pending actions).
     */
    public void clearState() {
    }

    public final void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the header from the hooks: title, subtitle, action icon, expand button, divider and
     * the card's visibility.
     */
    public final void updateHeader() {
        if (cardHolder == null) {
            return;
        }
        boolean editable = isEditable() && getEditIconRes() != 0;
        if (cardHolder.headerView != null) {
            // A card without a header or title still shows its action (edit) icon there, without a title.
            cardHolder.headerView.setVisibility(isHeaderVisible() && !TextUtils.isEmpty(getTitle()) || editable ? View.VISIBLE : View.GONE);
        }
        if (cardHolder.title != null) {
            cardHolder.title.setText(isHeaderVisible() ? getTitle() : null);
        }
        if (cardHolder.subtitle != null) {
            String subtitle = getSubtitle();
            cardHolder.subtitle.setText(subtitle);
            cardHolder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
        if (cardHolder.actionIconView != null) {
            if (editable) {
                cardHolder.actionIconView.setImageResource(getEditIconRes());
            }
            cardHolder.actionIconView.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
        if (cardHolder.expandButton != null) {
            boolean canToggle = canToggle();
            cardHolder.expandButton.setVisibility(canToggle ? View.VISIBLE : View.GONE);
            cardHolder.expandButton.setImageResource(expanded ? R.drawable.ic_show_less : R.drawable.ic_show_more);
        }
        if (cardHolder.divider != null) {
            cardHolder.divider.setVisibility(isDividerVisible() ? View.VISIBLE : View.GONE);
        }
        if (cardHolder.cardView != null) {
            if (isFullWidth()) {
                cardHolder.cardView.setBackgroundResource(0);
            }
            cardHolder.cardView.setAlpha(isCardEnabled() ? 1f : 0.5f);
        }
        cardHolder.rootView.setVisibility(hasContent() || isAlwaysVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebinds the header and measures the content again after the card's data changed.
     */
    public final void refresh() {
        updateHeader();
        refreshLayout();
    }

    /**
     * Lets the shown content take its full height again, e.g. after a list in it was filled.
     */
    public final void refreshLayout() {
        if (cardHolder == null || cardHolder.contentView == null) {
            return;
        }
        ViewGroup.LayoutParams params = cardHolder.contentView.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            cardHolder.contentView.setLayoutParams(params);
        }
        cardHolder.contentView.requestLayout();
    }

    /**
     * Clears the values shown in the header, so a rebuild starts from an empty header.
     */
    public final void clearItems() {
        if (cardHolder == null) {
            return;
        }
        if (cardHolder.valueText != null) {
            cardHolder.valueText.setText(null);
        }
        if (cardHolder.secondaryValueView != null) {
            cardHolder.secondaryValueView.setText(null);
        }
    }

    /**
     * Grows target from its current height to the height measured wrapping content.
     */
    public final void expandView(View measured, View target) {
        expandWithExtraHeight(measured, target, 0);
    }

    /**
     * Grows target to the measured height plus extraHeight pixels, then leaves it wrapping
     * content.
     */
    public final void expandWithExtraHeight(View measured, final View target, final int extraHeight) {
        int width = View.MeasureSpec.makeMeasureSpec(((View) target.getParent()) != null
                ? ((View) target.getParent()).getWidth() : 0, View.MeasureSpec.AT_MOST);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        target.setLayoutParams(params);
        measured.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(target, target.getHeight(), measured.getMeasuredHeight() + extraHeight, true);
    }

    /**
     * Hides the small view and expands the large one.
     */
    public final void expandCard(View small, View large) {
        expanded = true;
        small.setVisibility(View.GONE);
        large.setVisibility(View.VISIBLE);
        expandView(large, large);
        updateHeader();
        if (listener != null) {
            listener.onToggle(true);
        }
    }

    /**
     * Shows the small view again in place of the large one.
     */
    public final void collapseCard(View small, View large) {
        expanded = false;
        large.setVisibility(View.GONE);
        small.setVisibility(View.VISIBLE);
        updateHeader();
        if (listener != null) {
            listener.onToggle(false);
        }
    }

    /**
     * Collapses an expanded card that is not pinned; called when the toolbar is tapped.
     */
    public final void onToolbarClicked() {
        if (expanded && !isPinned() && canToggle()) {
            collapseCard(smallView, largeView);
        }
    }

    private boolean canToggle() {
        return isCollapsible() && isExpandable() && smallView != null && largeView != null;
    }

    private void toggle() {
        if (!canToggle()) {
            return;
        }
        trackExpanded();
        if (expanded) {
            collapseCard(smallView, largeView);
        } else {
            expandCard(smallView, largeView);
        }
    }

    /**
     * Shows both views of a card that does not collapse, else the view for the current state.
     */
    private void showState() {
        if (smallView == null || largeView == null) {
            return;
        }
        if (!isCollapsible()) {
            expanded = true;
        }
        smallView.setVisibility(expanded && isCollapsible() ? View.GONE : View.VISIBLE);
        largeView.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    private static void animateHeight(final View target, final int from, final int to, final boolean wrapAtEnd) {
        final ViewGroup.LayoutParams params = target.getLayoutParams();
        params.height = from;
        target.setLayoutParams(params);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime >= 1f && wrapAtEnd) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    params.height = (int) (from + (to - from) * interpolatedTime);
                }
                target.setLayoutParams(params);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        target.startAnimation(animation);
    }
}
