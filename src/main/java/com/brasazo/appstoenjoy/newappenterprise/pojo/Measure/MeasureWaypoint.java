package com.brasazo.appstoenjoy.newappenterprise.pojo.Measure;

import java.io.Serializable;

/**
 * A stored point of a measure. total may be null (lists skip such points). pos 10 starts a new
 * line or polygon; byHand 1 marks a lone hand-placed point.
 */
public class MeasureWaypoint implements Serializable {

    private int id;
    private String createdAt;
    private Double total;
    private int byHand;
    private int pos;
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Double getTotal() {
        return total;
    }

    public int getByHand() {
        return byHand;
    }

    public int getPos() {
        return pos;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
