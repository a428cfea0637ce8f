package com.brasazo.appstoenjoy.newappenterprise.pojo.Measure;

/**
 * New total of the stored point id, one entry of MeasureUploadBody.measures.
 */
public class MeasureWaypointBody {

    private int id;
    private Double total;

    public MeasureWaypointBody(int id, Double total) {
        this.id = id;
        this.total = total;
    }
}
