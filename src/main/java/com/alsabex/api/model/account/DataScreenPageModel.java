package com.alsabex.api.model.account;

import java.util.Date;
import java.util.List;

/**
 * One page of a feed screen: page number, items per page, time to live, time stamp and items.
 */
public final class DataScreenPageModel {

    public final int page;
    public final int itemsPerPage;
    public final int ttlInMs;
    public final Date timestamp;
    public final List<DataScreenModel> mDataScreenModelList;

    public DataScreenPageModel(
            int page,
            int itemsPerPage,
            int ttlInMs,
            Date timestamp,
            List<DataScreenModel> mDataScreenModelList) {
        this.page = page;
        this.itemsPerPage = itemsPerPage;
        this.ttlInMs = ttlInMs;
        this.timestamp = timestamp;
        this.mDataScreenModelList = mDataScreenModelList;
    }
}
