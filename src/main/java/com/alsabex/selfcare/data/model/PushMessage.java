/*
 * Value object for one push message built from payload strings; the constructor turns a NaN value
 * into 0 and parses the unit type string into a UnitType through ModelParser.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.NotificationType;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.util.ModelParser;

public class PushMessage {

    public final String title;

    public final String subtitle;

    public final String text;

    public final double value;

    public final UnitType unitType;

    public final String mimeType;

    public final String imagePreview;

    public final String imageUrl;

    public final String link;

    /**
     * Defaults to -1; nothing in this class assigns it.
     */
    public int rowId = -1;

    public PushMessage(String title, String subtitle, String text,
                       String mimeType, double value, String unitType,
                       String imagePreview, String imageUrl, String link) {
        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.mimeType = mimeType;
        // The push handler's optDouble yields NaN when the payload has no value, so 0 is stored
        // instead.
        this.value = Double.isNaN(value) ? 0 : value;
        this.unitType = ModelParser.parseUnitType(unitType);
        this.imagePreview = imagePreview;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    // Returns true unless the message is a personal info update notification.
    public final boolean isNotPersonalInfoUpdate() {
        return ModelParser.parseNotificationType(mimeType) != NotificationType.personal_info_updated;
    }
}
