/*
 * One recorded position: latitude, longitude, altitude and a createdAt string, all serializable.
 * The values are stored as primitive doubles while the constructor, getters and setters use
 * Double. Because of that, getters never return null, and a null passed to the constructor or a
 * setter throws NullPointerException on unboxing.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Measure;

import java.io.Serializable;

public class MeasureCoordinate implements Serializable {

    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Kept as a string; nothing here parses or checks its format.
     */
    private String createdAt;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * All three Double arguments must be non-null, because each is unboxed into a primitive field.
     */
    public MeasureCoordinate(Double latitude, Double longitude, Double altitude, String createdAt) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.createdAt = createdAt;
    }



}
