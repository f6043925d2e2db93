/*
 * Latitude and longitude pair with an optional radius, which stays 0 when the two-argument
 * constructor is used.
 */
package com.obvara.android.munizapp.model;

public class GeoLocation extends BaseModel {

    private static final long serialVersionUID = -5555769010710745660L;

    private double lat;
    private double lon;
    private double radius;

    public GeoLocation(double latitude, double longitude) {
        this.lat = latitude;
        this.lon = longitude;
    }

    /**
     * Radius has no setter, so it is only set here.
     */
    public GeoLocation(double latitude, double longitude, double radiusM) {
        this.lat = latitude;
        this.lon = longitude;
        this.radius = radiusM;
    }

    public double getLatitude() {
        return lat;
    }

    public void setLatitude(double lat) {
        this.lat = lat;
    }

    public double getLongitude() {
        return lon;
    }

    public void setLongitude(double lon) {
        this.lon = lon;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * Leaves out the radius, for example (1.5, 2.0) prints as "Latitude: 1.5, longitude: 2.0".
     */
    @Override
    public String toString() {
        return "Latitude: " + lat + ", longitude: " + lon;
    }
}
