/*
 * Serializable, immutable roaming offer description built the same way as CirclesZeroModel: an
 * availability flag plus title, subtitle, button and deeplink strings. Arguments are stored
 * unchanged with no null checks, and final getters expose the flag, title, subtitle and button.
 */
package com.alsabex.api.model.circleszero;

import java.io.Serializable;

public class RoamingIDDModel implements Serializable {

    /**
     * Changing this id makes instances serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1534204800L;

    private final boolean roamingIDDAvailable;
    private final String roamingIDDTitle;
    private final String roamingIDDSubtitle;
    private final String roamingIDDButton;
    private final String roamingIDDDeeplink;

    public RoamingIDDModel(boolean roamingIDDAvailable, String roamingIDDTitle,
                           String roamingIDDSubtitle, String roamingIDDButton,
                           String roamingIDDDeeplink) {
        this.roamingIDDAvailable = roamingIDDAvailable;
        this.roamingIDDTitle = roamingIDDTitle;
        this.roamingIDDSubtitle = roamingIDDSubtitle;
        this.roamingIDDButton = roamingIDDButton;
        this.roamingIDDDeeplink = roamingIDDDeeplink;
    }

    /**
     * Final, like the other getters, so subclasses cannot override what they report.
     */
    public final boolean isRoamingIDDAvailable() {
        return roamingIDDAvailable;
    }

    public final String getRoamingIDDTitle() {
        return roamingIDDTitle;
    }

    public final String getRoamingIDDSubtitle() {
        return roamingIDDSubtitle;
    }

    public final String getRoamingIDDButton() {
        return roamingIDDButton;
    }

}
