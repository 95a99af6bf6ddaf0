/*
 * Immutable holder for one nearby branch, with name, coordinates and distance copied in unchanged
 * from the parsed reply and shown by toString.
 */
package com.alsabex.api.http.api.promolocation;

public final class PromoLocationNearbyBranchesModel {
    public final String name;
    public final double latitude;
    public final double longitude;
    public final double distance;


    public PromoLocationNearbyBranchesModel(String name, double latitude, double longitude, double distance) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    @Override
    public final String toString() {
        // Only the name is wrapped in single quotes, e.g.
        // PromoLocationNearbyBranchesModel{name='A', latitude=1.0, longitude=2.0, distance=3.5}.
        return "PromoLocationNearbyBranchesModel{" +
                "name='" + name + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distance=" + distance +
                '}';
    }
}
