/*
 * Shows an expandable bill card whose value is the total of a list of breakdown lines, with an
 * optional disclaimer and FAQ button. bindView looks up the large and small card views, then
 * populate fills the breakdown list, disclaimer, FAQ button and total from the current
 * BillExpandableDataModel. bindData swaps that model for one taken from a TimelineDataModel by
 * card type and calls populate again. When the title is hidden, the expand button is hidden and
 * the card expands itself after a delay. An optional prorated-bill tooltip can be shown over the
 * list.
 */
package com.alsabex.selfcare.ui.timeline.cardcontainer;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.core.support.SupportCallbacks;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.TimelineDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.List;

public final class BillExpandableCard extends DashboardCard {

    /**
     * Copies each non-hidden item into a BreakdownItemCard row. The copies keep every field except
     * hidden, which is left at its default because hidden items never get a row.
     */
    static final class BreakdownAdapter extends DashboardListAdapter {

        protected BreakdownAdapter(Context ctx, List<BreakdownItem> list) {
            super(ctx);
            for (BreakdownItem i : list) {
                if (!i.hidden) {
                    addItem(new BreakdownItemCard(new BreakdownItem(i.description, i.amount, i.highlighted, i.faqArticleId, i.date)));
                }
            }
        }

    }

    static final class ExpandableViewHolder {
        final ListView  breakdownList;
        final TextView disclaimerView;
        final View root;
        final ImageView faqButton;

        ExpandableViewHolder(View v) {
            root = v;
            breakdownList = (ListView) v.findViewById(R.id.bill_content_expandable_list);
            disclaimerView = (TextView) v.findViewById(R.id.bill_content_expandable_disclaimer);
            faqButton = (ImageView) v.findViewById(R.id.bill_content_expandable_disclaimer_faq);
        }
    }

    static final class SmallCardViewHolder {
        final View root;
        SmallCardViewHolder(View v) {
            root = v;
        }
    }

    protected BillExpandableDataModel dataModel;
    protected SmallCardViewHolder smallHolder;
    protected ExpandableViewHolder largeHolder;
    private boolean titleHidden;
    /**
     * Selects which TimelineDataModel field bindData reads: 8 breakdown, 9 instant charges, 10
     * refund.
     */
    private int cardType;

    /**
     * When set, bindView skips the delayed self-expansion.
     */
    boolean animated;

    /**
     * Set by the presenter on the refund card (type 10).
     */
    boolean isRefund;

    public BillExpandableCard(Context ctx, BillExpandableDataModel model, int cardType,
                              boolean titleHidden) {
        super(ctx);
        this.titleHidden = titleHidden;
        dataModel = model;
        this.cardType = cardType;
    }

    @Override
    public String getTitle() {
        return dataModel.cardTitle;
    }

    @Override
    public String getSubtitle() {
        return dataModel.cardSubtitle;
    }

    @Override
    public void bindItemData(DashboardItemData data) {
        // Card types 9 and 10 show the total in the default typeface at 16sp.
        if (cardType == 9 || cardType == 10) {
            data.valueText.setTypeface(Typeface.DEFAULT);
            data.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // With the header hidden, the expand button is invisible, which keeps its space in the
        // layout.
        if (!isHeaderVisible()) {
            data.expandButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When true, each populate schedules the prorated first-bill tooltip over the breakdown list.
     */
    boolean proratedTipEnabled = false;

    @Override
    public void bindView(View v) {
        largeHolder = new ExpandableViewHolder(v.findViewById(R.id.large_cardview));
        smallHolder = new SmallCardViewHolder(v.findViewById(R.id.small_cardview));
        populate();
        // A card without a title opens itself 1.5 seconds after binding, unless animated is set.
        if (titleHidden) {
            if (!animated) {
                largeHolder.root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BillExpandableCard.this.expandCard(BillExpandableCard.this.smallHolder.root, BillExpandableCard.this.largeHolder.root);
                    }
                }, 1500);
            }
        }
    }

    private void populate() {
        // A new adapter on every populate, so the rows reflect the current model's list.
        largeHolder.breakdownList.setAdapter(new BreakdownAdapter(context, dataModel.breakdownItemList));
        // An empty or null disclaimer hides the text view entirely.
        if (!TextUtils.isEmpty(dataModel.disclaimer)) {
            largeHolder.disclaimerView.setVisibility(View.VISIBLE);
            largeHolder.disclaimerView.setText(dataModel.disclaimer);
        } else {
            largeHolder.disclaimerView.setVisibility(View.GONE);
        }

        // Article ids of 0 or below hide the button and drop its listener.
        if (dataModel.disclaimerFaqArticleId > 0) {
            largeHolder.faqButton.setVisibility(View.VISIBLE);
            largeHolder.faqButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button stays disabled until the article loads or fails, so repeated taps
                    // cannot open it again meanwhile.
                    largeHolder.faqButton.setEnabled(false);
                    SupportManager.getInstance().openArticle(context, dataModel.disclaimerFaqArticleId,
                            new SupportCallbacks.ArticleViewCallback() {
                                @Override
                                public void onArticleLoaded() {
                                    largeHolder.faqButton.setEnabled(true);
                                }

                                @Override
                                public void onArticleError() {
                                    largeHolder.faqButton.setEnabled(true);
                                }
                            }
                    );
                }
            });

        } else {
            largeHolder.faqButton.setVisibility(View.GONE);
            largeHolder.faqButton.setOnClickListener(null);

        }
        // Only the primary value shows. It holds the formatted sum of the breakdown amounts, with
        // an asterisk when there is a disclaimer.
        cardHolder.valueLayout.setVisibility(View.VISIBLE);
        cardHolder.secondaryValueView.setVisibility(View.GONE);
        cardHolder.valueText.setVisibility(View.VISIBLE);
        cardHolder.valueText.setText(dataModel.getFormattedTotal());

        // Sized after the adapter is set, so the list's height covers its new rows before the
        // layout refresh.
        ViewUtils.fitListViewHeight(largeHolder.breakdownList);
        refreshLayout();
        if (proratedTipEnabled) {
            showProratedTip(largeHolder.breakdownList);
        }
    }

    private void showProratedTip(final View anchorView) {
        // Skipped when the card view is absent. Otherwise the tooltip appears 1.5 seconds later
        // through the addon listener, and dismissing it stores false under the prorated tooltip
        // key of UserGuide.
        if (cardHolder.cardView != null) {
            cardHolder.cardView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TooltipDismissListener listener = new TooltipDismissListener() {
                        @Override
                        public void onDismiss() {
                            UserGuide userGuide = new UserGuide(context);
                            userGuide.putBoolean(UserGuide.firstbillProratedToolTip, false);
                        }
                    };
                    String title = context.getString(R.string.bill_page_first_bill_prorated_tip_title);
                    String message = context.getString(R.string.bill_page_first_bill_prorated_tip_message);
                    ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener()
                            .handleAction(anchorView, message, title, listener);
                }
            }, 1500);
        }
    }

    @Override
    public boolean isHeaderVisible() {
        return !titleHidden;
    }

    @Override
    public void bindData(BaseDataModel model) {

        // Other card types, and models that are not TimelineDataModel, keep the current model,
        // which is then repopulated.
        if (model instanceof TimelineDataModel &&
                8 == cardType) {
            dataModel = ((TimelineDataModel) model).mBillBreakdownDataModel;
        }

        if (model instanceof TimelineDataModel &&
                9 == cardType) {
            dataModel = ((TimelineDataModel) model).mBillInstantChargesDataModel;
        }

        if (model instanceof TimelineDataModel &&
                10 == cardType) {
            dataModel = ((TimelineDataModel) model).mBillRefundDataModel;
        }

        populate();
    }

    @Override
    public int getLayoutId() { return R.layout.bill_content_expandable; }
}
