/*
 * Immutable holder for one promo location, built from an entry of a location list reply and
 * printable through toString.
 */
package com.alsabex.api.http.api.promolocation;

public final class PromoLocationModel {
    public final long id;
    public final String label;
    public final double latitude;
    public final double longitude;
    public final double radius;


    public PromoLocationModel (long id, String label, double latitude, double longitude) {
        this.id = id;
        this.label = label;
        this.latitude = latitude;
        this.longitude = longitude;
        // The constructor takes no radius, so every instance has radius 100.0.
        this.radius = 100;
    }

    @Override
    public final String toString() {
        return "PromoLocationModel{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                '}';
    }
}
