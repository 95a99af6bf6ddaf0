/*
 * Serializable, immutable set of flags for an upgrade banner and a port-in banner, plus a long
 * tied to the upgrade banner's availability. Fields are public and final, so readers use them
 * directly.
 */
package com.alsabex.api.model.circlesswitch;

import java.io.Serializable;

public class CirclesSwitchModel implements Serializable {

    /**
     * Changing this id breaks reading back instances serialized before the change.
     */
    private static final long serialVersionUID = 1534204800L;

    public final boolean upgradeBannerAvailable;
    /**
     * Unit and base are not fixed here; the constructor stores whatever long it receives.
     */
    public final long upgradeBannerAvailableUntil;
    public final boolean portInBannerAvailable;
    public final boolean portInPending;

    public CirclesSwitchModel(boolean upgradeBannerAvailable, long upgradeBannerAvailableUntil,
                              boolean portInBannerAvailable, boolean portInPending) {
        this.upgradeBannerAvailable = upgradeBannerAvailable;
        this.upgradeBannerAvailableUntil = upgradeBannerAvailableUntil;
        this.portInBannerAvailable = portInBannerAvailable;
        this.portInPending = portInPending;
    }
}
