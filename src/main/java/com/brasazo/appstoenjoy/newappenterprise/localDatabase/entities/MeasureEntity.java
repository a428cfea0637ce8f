/*
 * Serializable measure record with an id, a name, a workgroup id and a delete flag. Gson fills
 * measureId from the JSON key "id". Equality and hashing use only measureId.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MeasureEntity implements Serializable {

    @SerializedName("id")
    private int measureId;
    private String measureName;
    private int workgroupId;
    private boolean deleteMeasure;

    public int getMeasureId() { return measureId; }
    public void setMeasureId(int measureId) { this.measureId = measureId; }

    public String getMeasureName() { return measureName; }
    public void setMeasureName(String measureName) { this.measureName = measureName; }

    public int getWorkgroupId() { return workgroupId; }
    public void setWorkgroupId(int workgroupId) { this.workgroupId = workgroupId; }

    public boolean isDeleteMeasure() {
        return deleteMeasure;
    }

    public void setDeleteMeasure(boolean deleteMeasure) {
        this.deleteMeasure = deleteMeasure;
    }

    /**
     * Instances with the same measureId are equal even when the name, workgroup or delete flag
     * differ, so a set keeps only one of them. A null argument fails instanceof and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof MeasureEntity
                && ((MeasureEntity) obj).measureId == this.measureId;
    }

    /**
     * Returns measureId itself, so equal ids give equal hashes, as equals requires.
     */
    @Override
    public int hashCode() {
        return measureId;
    }
}
