/*
 * Groups an idToken, an optional measureId and a list of MeasureWaypointBody entries for one
 * upload. The constructor sets all three fields at once. Unlike the neighbouring body classes, it
 * does not implement Serializable.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Measure;

import java.util.ArrayList;

public class MeasureUploadBody {
    private String idToken;
    private Integer measureId;
    /**
     * Stored by reference, so edits to the caller's list after construction change what this
     * object holds.
     */
    private ArrayList<MeasureWaypointBody> measures;

    public MeasureUploadBody(String idToken, Integer measureId, ArrayList<MeasureWaypointBody> measures) {
        this.idToken = idToken;
        this.measureId = measureId;
        this.measures = measures;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public Integer getMeasureId() {
        return measureId;
    }

    public void setMeasureId(Integer measureId) {
        this.measureId = measureId;
    }

    public ArrayList<MeasureWaypointBody> getMeasures() {
        return measures;
    }

    public void setMeasures(ArrayList<MeasureWaypointBody> measures) {
        this.measures = measures;
    }

}
