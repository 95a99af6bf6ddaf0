/*
 * Immutable postal address record whose public final fields are read directly. The five-argument
 * constructor delegates to the full one, so either path assigns every field exactly once.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class AddressModel implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    public final String streetBuildingName;
    public final String unitNumber;
    public final String floorNumber;
    public final String blockTowerNumber;
    public final String cityName;
    public final String countryName;
    public final String postalCode;
    public final boolean canEdit;
    public final boolean visible;

    /**
     * Shorthand for an address without city and country, which both become null. canEdit and
     * visible both become false, so such an address reports as neither editable nor visible.
     */
    public AddressModel(String streetBuildingName, String unitNumber, String floorNumber, String blockTowerNumber, String postalCode) {
        this(streetBuildingName, unitNumber, floorNumber, blockTowerNumber, null, null, postalCode, false, false);
    }

    public AddressModel(String streetBuildingName, String unitNumber, String floorNumber, String blockTowerNumber, String cityName, String countryName, String postalCode, boolean canEdit, boolean visible) {
        this.streetBuildingName = streetBuildingName;
        this.unitNumber = unitNumber;
        this.floorNumber = floorNumber;
        this.blockTowerNumber = blockTowerNumber;
        this.cityName = cityName;
        this.countryName = countryName;
        this.postalCode = postalCode;
        this.canEdit = canEdit;
        this.visible = visible;
    }
}
