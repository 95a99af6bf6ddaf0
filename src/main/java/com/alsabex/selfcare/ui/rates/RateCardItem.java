/*
 * Builds a dashboard card for one rate group: a title with an optional dialing prefix, an optional
 * subtitle, an optional headline rate and a vertical list of per-item rates. bindView finds the
 * card's views, attaches a RateListAdapter whose rows are bound through RateViewHolder, and fills
 * the header fields. The headline rate and every row both go through formatRate, which turns a
 * price and unit into display text using the shared context field. The help icon opens a dialog
 * with the group's title and subtitle.
 */
package com.alsabex.selfcare.ui.rates;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.RateItemModel;
import com.alsabex.api.model.account.RateModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dialog.CustomDialog;
import com.alsabex.selfcare.util.DisplayFormatter;

import java.util.List;

public final class RateCardItem extends DashboardCard {
    private RateItemModel rateItem;
    /**
     * Package-visible and reassigned by the list adapter, so formatRate reads whichever context
     * was stored last.
     */
    Context context;
    private RateViewHolder summaryHolder;
    private RateCardViews views;

    private boolean expanded;

    public RateCardItem(Context context, RateItemModel rateItem) {
        super(context);
        this.context = context;
        this.rateItem = rateItem;
        this.expanded = true;
    }

    @Override
    public final int getEditIconRes() {
        return R.drawable.ic_faq;
    }

    @Override
    public final void onEditClicked(boolean isVisible) {
        // The subtitle becomes the dialog body, so the help dialog repeats what the card shows
        // under its title.
        CustomDialog.CustomDialogState dialogState = new CustomDialog.CustomDialogState();
        dialogState.setBody(rateItem.subtitle);
        dialogState.setTitle(rateItem.title);
        dialogState.show(context);
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.rates_cardview;
    }

    @Override
    public final void bindData(BaseDataModel baseModel) {

    }

    @Override
    public final boolean isEditable() {
        return true;
    }

    @Override
    public final boolean isClickable() {
        return false;
    }

    @Override
    public final boolean isCollapsible() {
        return false;
    }

    final class RateViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        final TextView nameText;
        final TextView priceText;

        public RateViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            nameText = (TextView) rootView.findViewById(R.id.rates_listitem_name);
            priceText = (TextView) rootView.findViewById(R.id.rates_litsitem_price);
        }
    }

    /**
     * Keeps the item's list reference rather than building its own list, so the row count follows
     * that list. It is only created when the list is non-null.
     */
    final class RateListAdapter extends RecyclerView.Adapter {
        List<RateModel> rates;

        protected RateListAdapter(RateItemModel item) {
            rates = item.rateModelList;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Replaces the card's context with the RecyclerView's, which formatRate then uses to
            // resolve unit strings.
            context = parent.getContext();
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .rates_listitem, parent, false);
            RateViewHolder holder = new RateViewHolder(rowView);
            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RateViewHolder h = (RateViewHolder) holder;
            h.nameText.setText(rates.get(position).title);
            h.priceText.setText(formatRate(rates.get(position)));
        }

        @Override
        public final int getItemCount() {
            return rates.size();
        }
    }

    /**
     * Produces price and unit text. Example: a formatted price of 1.50 with unit "min" gives 1.50
     * followed by the per-minute string; with unit "MB" it gives "1.50 /MB"; with no unit it gives
     * just "1.50".
     */
    public final String formatRate(RateModel rateModel) {
        String formattedPrice = DisplayFormatter.formatPriceAdjusted(rateModel.price, false);
        String formattedUnit = null;
        if (!TextUtils.isEmpty(rateModel.unit)) {
            // Unit matching is exact and case-sensitive apart from the listed spellings, so "Min"
            // or "Sms" fall through to the slash form.
            if (rateModel.unit.equals("minutes") || rateModel.unit.equals("minute") || rateModel
                    .unit.equals("min")) {
                formattedUnit = context.getString(R.string.quantity_type_per_minutes);
            } else if (rateModel.unit.equals("sms") || rateModel.unit.equals("SMS")) {
                formattedUnit = context.getString(R.string.quantity_type_per_sms);
            } else {
                formattedUnit = "/" + rateModel.unit;
            }
        } else {
            formattedUnit = "";
        }

        // A zero price returns FREE before the unit is applied, so a free per-minute rate shows no
        // unit.
        if (rateModel.price != null && rateModel.price.mValue == 0) {
            formattedPrice = "FREE";
            return formattedPrice;
        }

        // If the formatter itself yields N/A or FREE, the result is empty, which leaves the text
        // view blank rather than showing either word.
        if (formattedPrice.equals("N/A") || formattedPrice.equals("FREE")) {
            return "";
        } else {
            return TextUtils.isEmpty(formattedUnit) ? formattedPrice : formattedPrice + " " + formattedUnit;
        }
    }

    @Override
    public final boolean isPinned() {
        return false;
    }

    final class RateCardViews {
        final RecyclerView recyclerView;
        final TextView titleText;
        final TextView dataRateText;
        final TextView subtitleText;

        public RateCardViews(View rootView) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rates_recycler_view);
            titleText = (TextView) rootView.findViewById(R.id.rates_title);
            dataRateText = (TextView) rootView.findViewById(R.id.rates_data_rate);
            subtitleText = (TextView) rootView.findViewById(R.id.rates_subtitle);
        }
    }

    @Override
    public final void bindView(View rootView) {
        views = new RateCardViews(rootView);
        summaryHolder = new RateViewHolder(rootView);

        // Without a rate list, no adapter or layout manager is set, so the RecyclerView shows
        // nothing.
        if (rateItem.rateModelList != null) {
            RateListAdapter adapter = new RateListAdapter(rateItem);
            views.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            views.recyclerView.setAdapter(adapter);
        }

        // A zero prefix counts as none. Example: title Spain with prefix 34 shows "Spain (+34)".
        if (rateItem.prefix != 0) {
            views.titleText.setText(rateItem.title + " (+" + rateItem.prefix + ")");
        } else {
            views.titleText.setText(rateItem.title);
        }

        if (rateItem.subtitle != null && rateItem.subtitle.length() > 0) {
            views.subtitleText.setVisibility(View.VISIBLE);
            views.subtitleText.setText(rateItem.subtitle);
        } else {
            views.subtitleText.setVisibility(View.GONE);
        }

        // The headline rate row is hidden when the group has no price of its own.
        if (rateItem.price != null) {
            views.dataRateText.setVisibility(View.VISIBLE);
            views.dataRateText.setText(formatRate(rateItem.price));
        } else {
            views.dataRateText.setVisibility(View.GONE);
        }
    }
}
