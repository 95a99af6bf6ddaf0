package com.alsabex.api.model.account;

import java.io.Serializable;

/**
 * Description of a feed event: its content, details and deep link.
 */
public final class DataScreenMetaDataDescriptionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String content;
    public final String details;
    public final String deeplink;

    public DataScreenMetaDataDescriptionModel(String content, String details, String deeplink) {
        this.content = content;
        this.details = details;
        this.deeplink = deeplink;
    }
}
