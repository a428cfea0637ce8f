/*
 * Serializable workgroup record with an id, a name, the owning workspaceId and a haveMap flag.
 * Gson fills workgroupId from the JSON key "id". Equality and hashing use only workgroupId, so two
 * instances with the same id count as one in sets and as the same key in maps.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WorkgroupEntity implements Serializable {
    @SerializedName("id")
    private int workgroupId;
    private String workgroupName;
    private int workspaceId;
    private boolean haveMap;

    /**
     * This is the only constructor declared, so code that builds an instance directly must supply
     * all four values.
     */
    public WorkgroupEntity(int workgroupId, String workgroupName, int workspaceId, boolean haveMap) {
        this.workgroupId = workgroupId;
        this.workgroupName = workgroupName;
        this.workspaceId = workspaceId;
        this.haveMap = haveMap;
    }

    public int getWorkgroupId() { return workgroupId; }
    public void setWorkgroupId(int workgroupId) { this.workgroupId = workgroupId; }

    public String getWorkgroupName() { return workgroupName; }
    public void setWorkgroupName(String workgroupName) { this.workgroupName = workgroupName; }

    public int getWorkspaceId() { return workspaceId; }
    public void setWorkspaceId(int workspaceId) { this.workspaceId = workspaceId; }

    public boolean isHaveMap() { return haveMap; }
    public void setHaveMap(boolean haveMap) { this.haveMap = haveMap; }

    @Override
    public boolean equals(Object obj) {
        // Reads the other object's id through getWorkgroupId and this object's id from the field;
        // the result is the same as comparing the fields. A null argument fails instanceof and
        // gives false.
        return obj instanceof  WorkgroupEntity
                && ((WorkgroupEntity) obj).getWorkgroupId() == this.workgroupId;
    }

    @Override
    public int hashCode() {
        // Returns workgroupId directly, so it stays consistent with equals. Changing workgroupId
        // while the object sits in a hash set or map leaves it in the wrong bucket.
        return workgroupId;
    }
}
