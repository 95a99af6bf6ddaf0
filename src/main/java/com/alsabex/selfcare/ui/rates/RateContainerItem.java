package com.alsabex.selfcare.ui.rates;

import android.content.Context;

import com.alsabex.api.model.account.RateContainerModel;
import com.alsabex.api.model.account.RateItemModel;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager;
import com.alsabex.selfcare.util.GeneralUtils;

/**
 * Adds one rate card header per rate item of the container.
 */
public final class RateContainerItem
        extends ListHeaderManager {
    private RateContainerModel rateContainer;
    /**
     * Static, so the index keeps growing across all instances and every added header gets a new
     * key.
     */
    private static int nextIndex = 1;
    /** Key of the first header this item added, and how many it added. */
    private int firstIndex;
    private int headerCount;

    public RateContainerItem(Context context, RateContainerModel rateContainer) {
        super(context);
        this.rateContainer = rateContainer;
    }

    @Override
    public final void initHeaders() {
        // Headers are built only when the container holds at least one rate item; otherwise the
        // headers added earlier are removed.
        boolean showItem = rateContainer != null && !GeneralUtils.isListEmpty(rateContainer.rateItemModelList);
        if (showItem) {
            // Skips rebuilding when the headers of this item are already in place.
            if (headerCount == 0 || !hasHeader(firstIndex)) {
                firstIndex = nextIndex;
                headerCount = 0;
                for (RateItemModel rateItemModel : rateContainer.rateItemModelList) {
                    RateCardItem rateCard = new RateCardItem(context,
                            rateItemModel);
                    addHeader(nextIndex, rateCard);
                    nextIndex += 1;
                    headerCount += 1;
                }
            }

        } else {
            for (int i = 0; i < headerCount; i++) {
                removeHeader(firstIndex + i);
            }
            headerCount = 0;
        }
    }

    @Override
    public final void updateHeaders(BaseDataModel baseDataModel) {
        // Headers are refreshed before the base class updates them with the new model.
        initHeaders();
        super.updateHeaders(baseDataModel);
    }
}
