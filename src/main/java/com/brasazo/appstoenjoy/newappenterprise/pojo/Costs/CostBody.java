/*
 * Groups a list of CostValueBody entries with an idToken, an optional measureId and a creator id
 * into one serializable object. The two constructors differ only in whether createdBy is given.
 * When it is left out, createdBy holds 0 rather than null because it is a primitive int.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Costs;

import java.io.Serializable;
import java.util.ArrayList;

public class CostBody implements Serializable {
    private String idToken;
    private ArrayList<CostValueBody> costs;
    /**
     * Integer rather than int, so it can be null, unlike createdBy.
     */
    private Integer measureId;
    private int createdBy;

    /**
     * createdBy is not assigned here and reads back as 0.
     */
    public CostBody(String idToken, ArrayList<CostValueBody> costs, Integer measureId) {
        this.idToken = idToken;
        this.costs = costs;
        this.measureId = measureId;
    }

    public CostBody(String idToken, ArrayList<CostValueBody> costs, Integer measureId, int createdBy) {
        this.idToken = idToken;
        this.measureId = measureId;
        this.costs = costs;
        this.createdBy = createdBy;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public ArrayList<CostValueBody> getCosts() {
        return costs;
    }

    public void setCosts(ArrayList<CostValueBody> costs) {
        this.costs = costs;
    }

    public Integer getMeasureId() {
        return measureId;
    }

    public void setMeasureId(Integer measureId) {
        this.measureId = measureId;
    }

}
