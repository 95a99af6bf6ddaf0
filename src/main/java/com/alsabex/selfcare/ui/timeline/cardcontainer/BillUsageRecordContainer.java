/*
 * Holds one header, in slot 1: a BillUsageRecordCard built from the model and addon type passed at
 * construction. updateHeaders creates it if missing before the base manager updates the headers
 * with the new model.
 */
package com.alsabex.selfcare.ui.timeline.cardcontainer;

import android.content.Context;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BillUsageRecordDataModel;
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager;
import com.alsabex.selfcare.ui.timeline.actions.BillUsageRecordCard;

public final class BillUsageRecordContainer extends ListHeaderManager {

    private BillUsageRecordDataModel dataModel;
    private AddonType addonType;

    public BillUsageRecordContainer(Context context, BillUsageRecordDataModel model, AddonType type) {
        super(context);
        dataModel = model;
        addonType = type;
    }

    @Override
    public void initHeaders() {
        // The card is created once; later calls leave the existing card in place.
        if (!hasHeader(1)) {
            addHeader(1,
                    new BillUsageRecordCard(context, dataModel, addonType));
        }
    }

    @Override
    public void updateHeaders(BaseDataModel model) {
        initHeaders();
        super.updateHeaders(model);
    }

}
