/*
 * Base for the collapsible bill summary cards. getView inflates a shared frame and, on first
 * inflation, inflates the subclass layout from getType into the content container and passes it to
 * initContentView. The holder is cached in the view's tag. The header shows getTitle and getPrice.
 * Expandable cards are reset to collapsed on every getView and toggle when the header is tapped;
 * 20 ms after each tap, expandListener receives isExpandable(). Subclasses supply the title,
 * price, layout id and body binding.
 */
package com.alsabex.selfcare.ui.timeline.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;

public abstract class BillSummaryCard extends DashboardItem {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Set directly by subclasses; when it is null, header taps only toggle the card and notify no
     * one.
     */
    ExpandListener expandListener;
    /**
     * Set in getView. bindHeader and setExpanded dereference it, so getView must run before
     * bindData.
     */
    ViewHolder holder;
    private boolean expandable;

    final class ViewHolder {
        final FrameLayout contentContainer;
        final ImageView actionView;
        final View separatorView;
        final View headerContainer;
        final TextView titleView;
        final TextView priceView;
        final View rootView;

        public ViewHolder(View convertView) {
            this.rootView = convertView;
            this.contentContainer = (FrameLayout) convertView.findViewById(R.id.card_data_container);
            this.priceView = (TextView) convertView.findViewById(R.id.card_view_price);
            this.titleView = (TextView) convertView.findViewById(R.id.card_view_title);
            this.headerContainer = convertView.findViewById(R.id.card_header_container);
            this.actionView = (ImageView) convertView.findViewById(R.id.card_view_action);
            this.separatorView = convertView.findViewById(R.id.card_separator_view);
        }
    }

    public interface ExpandListener {
        void onExpandChanged(boolean expanded);
    }

    public abstract String getPrice();

    public abstract String getTitle();

    public abstract void initContentView(View view);

    public BillSummaryCard(Context context, boolean expandable) {
        this.context = context;
        this.expandable = expandable;
    }

    @Override
    public void bindData(BaseDataModel data) {
        bindHeader();
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        this.inflater = inflater;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bill_summary_card_view, parent, false);
            this.holder = new ViewHolder(convertView);
            int type = getType();
            // The card body is inflated into the container unless it is already there
            View content = this.holder.contentContainer;
            // The layout id from getType is also used as a view id, to test whether the body
            // already sits in the container.
            if (this.holder.contentContainer.findViewById(type) == null) {
                // With attachToRoot true, inflate returns the container itself, not the body's
                // root, so initContentView always receives the container and looks up its views
                // inside it.
                content = inflater.inflate(type, this.holder.contentContainer, true);
            }
            initContentView(content);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag();
        }
        bindHeader();
        if (!this.expandable) {
            this.holder.actionView.setVisibility(View.GONE);
        } else {
            // Every getView call collapses an expandable card, so a recycled or re-bound card
            // never keeps its expanded state.
            setExpanded(false);
            this.holder.headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // An INVISIBLE container matches neither branch and stays as it is.
                    if (BillSummaryCard.this.holder.contentContainer.getVisibility() == View.GONE) {
                        BillSummaryCard.this.setExpanded(true);
                    } else if (BillSummaryCard.this.holder.contentContainer.getVisibility() == View.VISIBLE) {
                        BillSummaryCard.this.setExpanded(false);
                    }
                    // The listener is told 20 ms after the toggle and receives isExpandable(),
                    // which is false by default and true for BillSummaryPayAsUseCard, not the new
                    // expanded state.
                    v.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (BillSummaryCard.this.expandListener != null) {
                                BillSummaryCard.this.expandListener.onExpandChanged(BillSummaryCard.this.isExpandable());
                            }
                        }
                    }, 20L);
                }
            });
        }
        return convertView;
    }

    private void bindHeader() {
        this.holder.titleView.setText(getTitle());
        this.holder.priceView.setText(getPrice());
        // Any card whose title contains the total-bill string gets a dark blue price; other cards
        // keep the layout's color, since nothing resets it.
        if (getTitle().contains(this.context.getString(R.string.bill_summary_total))) {
            this.holder.priceView.setTextColor(this.context.getResources().getColor(R.color.blue_dark));
        }
    }

    /**
     * Expanding shows the body and separator and sets the show-less icon; collapsing hides both
     * and sets the show-more icon.
     */
    final void setExpanded(boolean expanded) {
        if (expanded) {
            this.holder.contentContainer.setVisibility(View.VISIBLE);
            this.holder.actionView.setImageResource(R.drawable.ic_show_less);
            this.holder.separatorView.setVisibility(View.VISIBLE);
            return;
        }
        this.holder.contentContainer.setVisibility(View.GONE);
        this.holder.actionView.setImageResource(R.drawable.ic_show_more);
        this.holder.separatorView.setVisibility(View.GONE);
    }

    /**
     * Returns false by default; this value is what expandListener receives after a header tap.
     */
    protected boolean isExpandable() {
        return false;
    }
}
