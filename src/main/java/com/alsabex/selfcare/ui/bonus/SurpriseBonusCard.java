/*
 * Lists the user's surprise bonuses in a dashboard card that cannot be edited. The constructor
 * takes the first list from the screen model, and bindData replaces it from a later
 * BonusScreenDataModel. bindView and bindData both call refreshList, which needs the holder from
 * bindView, builds a fresh adapter of SurpriseBonusItem rows and sizes the ListView to fit them.
 */
package com.alsabex.selfcare.ui.bonus;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.alsabex.api.model.account.AvailableBonusModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BonusScreenDataModel;
import com.alsabex.selfcare.ui.dashboard.DashboardCard;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public final class SurpriseBonusCard extends DashboardCard {

    private List<AvailableBonusModel> bonuses;
    private CommonActionDialog.ActionListener actionListener;

    private ViewHolder holder;

    /**
     * The model is dereferenced here, so it must not be null; its list may be.
     */
    public SurpriseBonusCard(Context context, BonusScreenDataModel model, CommonActionDialog.ActionListener listener) {
        super(context);
        bonuses = model.surpriseBonusList;
        actionListener = listener;
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.surprise_bonus_card_title);
    }

    @Override
    public final void bindView(View v) {
        holder = new ViewHolder(v);
        refreshList();
    }

    @Override
    public final void bindData(BaseDataModel data) {
        if (data == null || !(data instanceof BonusScreenDataModel)) {
            return;
        }
        BonusScreenDataModel model = (BonusScreenDataModel) data;
        bonuses = model.surpriseBonusList;
        refreshList();
    }

    /**
     * The height is fitted after the adapter is set, so it matches the new rows.
     */
    private void refreshList() {
        BonusItemAdapter adapter = new BonusItemAdapter(context, bonuses, actionListener);
        holder.list.setAdapter(adapter);
        ViewUtils.fitListViewHeightNoPadding(holder.list);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.surprise_bonus_card_layout;
    }

    @Override
    public final boolean isEditable() {
        return false;
    }

    final static class ViewHolder {

        final View root;
        final ListView list;

        public ViewHolder(View root) {
            this.root = root;
            list = root.findViewById(R.id.surprise_bonus_list);
        }
    }

    /**
     * Collections.sort reorders the caller's list in place by AvailableBonusModel's natural order;
     * a null or empty list gives an adapter with no items.
     */
    final static class BonusItemAdapter extends DashboardListAdapter {

        public BonusItemAdapter(Context context, List<AvailableBonusModel> bonuses, CommonActionDialog.ActionListener actionListener) {
            super(context);

            if (!GeneralUtils.isListEmpty(bonuses)) {
                Collections.sort(bonuses);
                for (AvailableBonusModel bonus : bonuses) {
                    addItem(new SurpriseBonusItem(context, bonus, actionListener));
                }
            }
        }
    }
}
