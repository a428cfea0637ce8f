/*
 * Map record for a workgroup. It holds workspace and workgroup ids, two corner points each given
 * as a latitude and longitude pair labelled top and bottom, and a resourceUuid. Gson fills
 * workgroupMapId from the JSON key "id". There is no explicit constructor, so every field starts
 * at 0, 0.0 or null until setters or deserialization fill it.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

public class WorkgroupMapEntity {
    @SerializedName("id")
    private int workgroupMapId;
    private int workspaceId;
    private int workgroupId;
    /**
     * The four coordinates are primitive doubles, so an unfilled record reports corners at 0.0,
     * 0.0 instead of an absent value. No check here keeps top and bottom in any order.
     */
    private double latitudeTop;
    private double longitudeTop;
    private double latitudeBottom;
    private double longitudeBottom;
    /**
     * resourceUuid is a plain string with no link to other entities in this class.
     */
    private String resourceUuid;

    public int getWorkgroupMapId() { return workgroupMapId; }
    public void setWorkgroupMapId(int workgroupMapId) { this.workgroupMapId = workgroupMapId; }

    public int getWorkspaceId() { return workspaceId; }
    public void setWorkspaceId(int workspaceId) { this.workspaceId = workspaceId; }

    public int getWorkgroupId() { return workgroupId; }
    public void setWorkgroupId(int workgroupId) { this.workgroupId = workgroupId; }

    public double getLatitudeTop() { return latitudeTop; }
    public void setLatitudeTop(double latitudeTop) { this.latitudeTop = latitudeTop; }

    public double getLongitudeTop() { return longitudeTop; }
    public void setLongitudeTop(double longitudeTop) { this.longitudeTop = longitudeTop; }

    public double getLatitudeBottom() { return latitudeBottom; }
    public void setLatitudeBottom(double latitudeBottom) { this.latitudeBottom = latitudeBottom; }

    public double getLongitudeBottom() { return longitudeBottom; }
    public void setLongitudeBottom(double longitudeBottom) { this.longitudeBottom = longitudeBottom; }

    public String getResourceUuid() { return resourceUuid; }
    public void setResourceUuid(String resourceUuid) { this.resourceUuid = resourceUuid; }
}
