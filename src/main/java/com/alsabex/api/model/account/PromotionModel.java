/*
 * Immutable, serializable promotion text: two public display lines and a private title and
 * description.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class PromotionModel implements Serializable {
    private static final long serialVersionUID = 1534204800l;

    public final String mLine1;
    public final String mLine2;
    /**
     * mTitle and mDescription have no accessor here, so outside code cannot read them directly.
     */
    private final String mTitle;
    private final String mDescription;

    public PromotionModel(final String line1,
                          final String line2,
                          final String title,
                          final String description) {
        mLine1 = line1;
        mLine2 = line2;
        mTitle = title;
        mDescription = description;
    }
}
