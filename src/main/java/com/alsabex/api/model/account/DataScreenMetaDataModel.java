/*
 * Metadata for a data screen item. It holds a like count and liked state, category, title,
 * location, a date string and a time range, plus description and purchase models and the
 * ContactFriend entries who liked it.
 */
package com.alsabex.api.model.account;

import com.alsabex.api.http.ContactFriend;

import java.io.Serializable;
import java.util.List;

public class DataScreenMetaDataModel implements Serializable {
    public final int likes;
    public final String category;
    public final String title;
    public final String location;
    public final String dateString;
    public final DataScreenDateTimeRangeModel time;
    public final DataScreenMetaDataDescriptionModel mDataScreenMetaDataDescriptionModel;
    public final DataScreenMetaDataPurchaseModel mDataScreenMetaDataPurchaseModel;
    public final boolean isLiked;
    /**
     * The only non-final field, so the friend likes list can be replaced after construction; it is
     * stored as passed.
     */
    public List<ContactFriend> friendLikes;

    /**
     * Parameter order differs from field order: isLiked and friendLikes come before the time range
     * and the two nested models.
     */
    public DataScreenMetaDataModel(int likes, String category, String title, String location, String dateString, boolean isLiked, List<ContactFriend> friendLikes, DataScreenDateTimeRangeModel time, DataScreenMetaDataDescriptionModel mDataScreenMetaDataDescriptionModel, DataScreenMetaDataPurchaseModel mDataScreenMetaDataPurchaseModel) {
        this.likes = likes;
        this.category = category;
        this.title = title;
        this.location = location;
        this.dateString = dateString;
        this.isLiked = isLiked;
        this.friendLikes = friendLikes;
        this.time = time;
        this.mDataScreenMetaDataDescriptionModel = mDataScreenMetaDataDescriptionModel;
        this.mDataScreenMetaDataPurchaseModel = mDataScreenMetaDataPurchaseModel;
    }
}
