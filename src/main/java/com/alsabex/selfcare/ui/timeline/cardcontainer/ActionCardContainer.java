/*
 * Keeps the bill summary header cards for an account in fixed slots 1 to 5: total, base, boost,
 * plus and pay-as-use. initHeaders only creates cards for empty slots, so repeated calls keep the
 * existing cards. updateHeaders runs it before handing the model to the base manager. Expand
 * changes from the pay-as-use card reach scrollToContent through the listener field.
 */
package com.alsabex.selfcare.ui.timeline.cardcontainer;

import android.content.Context;

import com.alsabex.api.model.account.PlanDetails;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager;
import com.alsabex.selfcare.ui.timeline.actions.BillSummaryBaseCard;
import com.alsabex.selfcare.ui.timeline.actions.BillSummaryBoostCard;
import com.alsabex.selfcare.ui.timeline.actions.BillSummaryCard;
import com.alsabex.selfcare.ui.timeline.actions.BillSummaryPayAsUseCard;
import com.alsabex.selfcare.ui.timeline.actions.BillSummaryPlusCard;
import com.alsabex.selfcare.ui.timeline.actions.BillSummaryTotalCard;
import com.alsabex.selfcare.util.GeneralUtils;

public final class ActionCardContainer extends ListHeaderManager {

    private PlanDetails account;

    @Override
    public void initHeaders() {
        if (!hasHeader(1)) {
            addHeader(1,
                    new BillSummaryTotalCard(context, account));
        }
        if (!hasHeader(2)) {
            addHeader(2,
                    new BillSummaryBaseCard(context, account));
        }

        // Slot 3 exists only while the account has a non-empty extra item list. A null extraItems
        // counts as none, and the slot is removed once the list is empty.
        boolean hasBoost = account.extraItems != null ? !GeneralUtils.isListEmpty(account.extraItems.items) : false;
        if (hasBoost) {
            if (!hasHeader(3)) {
                addHeader(3,
                        new BillSummaryBoostCard(context, account));
            }
        } else {
            removeHeader(3);
        }

        if (!hasHeader(4)) {
            addHeader(4,
                    new BillSummaryPlusCard(context, account));
        }

        if (!hasHeader(5)) {
            addHeader(5,
                    new BillSummaryPayAsUseCard(context, account, listener));
        }
    }

    /**
     * Passes expand changes of a summary card on to the container.
     */
    private BillSummaryCard.ExpandListener listener = new BillSummaryCard.ExpandListener() {
        @Override
        public void onExpandChanged(boolean expanded) {
            scrollToContent(expanded);
        }
    };

    public ActionCardContainer(Context context, PlanDetails acc) {
        super(context);
        account = acc;
    }

    @Override
    public void updateHeaders(BaseDataModel model) {
        // Brings the slots in line with the account before the base class updates the headers with
        // the new model.
        initHeaders();
        super.updateHeaders(model);
    }

}
