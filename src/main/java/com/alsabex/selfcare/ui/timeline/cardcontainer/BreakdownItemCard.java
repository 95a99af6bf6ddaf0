/*
 * Renders one bill breakdown line as a list row: description, price, optional date and optional
 * FAQ button, with red text for highlighted items. getView inflates or reuses the row layout,
 * keeps its view holder in the view tag and rebinds from the BreakdownItem given at construction.
 * bindData ignores its model, so that item is the only source of content. bindItem sets every
 * visual property on both branches, so a recycled row never keeps state from another item.
 */
package com.alsabex.selfcare.ui.timeline.cardcontainer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

public final class BreakdownItemCard extends DashboardItem {

    static final class BreakdownItemViewHolder {
        final ImageView faqButton;
        final TextView amountView;
        final TextView descriptionView;
        final TextView dateView;
        final View root;

        public BreakdownItemViewHolder(View v) {
            root = v;
            descriptionView = (TextView) v.findViewById(R.id.bill_content_expandable_listitem_description);
            amountView = (TextView) v.findViewById(R.id.bill_content_expandable_listitem_amount);
            faqButton = (ImageView) v.findViewById(R.id.bill_content_expandable_listitem_faqbutton);
            dateView = (TextView) v.findViewById(R.id.bill_content_expandable_listitem_date);
        }

    }

    /**
     * Points at the holder of the row most recently returned by getView.
     */
    protected BreakdownItemViewHolder holder;
    final BreakdownItem item;

    public BreakdownItemCard(BreakdownItem item) {
        this.item = item;
    }

    /**
     * Does nothing; the row's content comes only from the item passed to the constructor.
     */
    @Override
    public void bindData(BaseDataModel model) {
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // A null convertView is always inflated and bound, since a previously returned view may
        // have been recycled for another card.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bill_content_expandable_listitem, parent, false);
            holder = new BreakdownItemViewHolder(convertView);
            convertView.setTag(holder);
            bindItem();
        } else {
            holder = (BreakdownItemViewHolder) convertView.getTag();
            bindItem();
        }
        // The same view as convertView, taken from the holder so both branches return the bound
        // row.
        return holder.root;
    }

    private void bindItem() {
        holder.descriptionView.setText(item.description);
        // A null amount clears the amount text.
        if (item.amount != null) {
            holder.amountView.setText(DisplayFormatter.formatPriceAdjusted(item.amount, true));
        } else {
            holder.amountView.setText(null);
        }
        // Any non-zero id, including a negative one, shows the button. Tapping opens the article
        // with no callback, and the button is never disabled.
        if (item.faqArticleId != 0) {
            holder.faqButton.setVisibility(View.VISIBLE);
            holder.faqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SupportManager.getInstance().openArticle(holder.root.getContext(), item.faqArticleId, null);
                }
            });
        } else {
            //invisible so it still occupies its space
            holder.faqButton.setVisibility(View.INVISIBLE);
            holder.faqButton.setOnClickListener(null);
        }

        // Both texts are recoloured either way, so a reused row that showed a highlighted item
        // returns to the secondary colour.
        if (item.highlighted) {
            holder.descriptionView.setTextColor(ContextCompat.getColor(holder.root.getContext(), R.color.red));
            holder.amountView.setTextColor(ContextCompat.getColor(holder.root.getContext(), R.color.red));
        } else {
            holder.descriptionView.setTextColor(ContextCompat.getColor(holder.root.getContext(), R.color.secondary_text_color));
            holder.amountView.setTextColor(ContextCompat.getColor(holder.root.getContext(), R.color.secondary_text_color));
        }
        // A date falling on today shows the today string, and any other date shows the
        // day-and-month form from GeneralUtils. A null date hides the view.
        if (item.date != null) {
            Context c = holder.dateView.getContext();

            final String date;
            if (DateUtils.isToday(item.date.getTime())) {
                date = c.getString(R.string.today);
            } else {
                date = GeneralUtils.formatDayMonth(item.date);
            }

            holder.dateView.setText(date);
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the row layout id as this item's type value.
     */
    @Override
    public int getType() {
        return R.layout.bill_content_expandable_listitem;
    }

}
