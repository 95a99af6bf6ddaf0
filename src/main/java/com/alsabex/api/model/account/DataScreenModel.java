package com.alsabex.api.model.account;

/**
 * Base of every item on a feed page (group, card or event): its type, display style and deep
 * link, set by the subclass constructors.
 */
public abstract class DataScreenModel {
    public DataScreenType mDataScreenType;
    public DataScreenStyle mDataScreenStyle;
    public String mDeeplink;
}
