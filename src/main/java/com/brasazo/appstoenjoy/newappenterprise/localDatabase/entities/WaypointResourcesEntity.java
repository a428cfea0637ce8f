/*
 * Links a resource UUID to a waypoint through its numeric waypointId. Its own resourceId is filled
 * by Gson from the JSON key "id". There are only getters and setters.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

public class WaypointResourcesEntity {
    @SerializedName("id")
    private int resourceId;
    private int waypointId;
    private String resourceUuid;

    public WaypointResourcesEntity() { }

    /**
     * The order is resourceId, then waypointId, then resourceUuid. Both ids are ints, so swapping
     * them compiles without error.
     */
    public WaypointResourcesEntity(int resourceId, int waypointId, String resourceUuid) {
        this.resourceId = resourceId;
        this.waypointId = waypointId;
        this.resourceUuid = resourceUuid;
    }

    public int getWaypointId() { return waypointId; }
    public void setWaypointId(int waypointId) { this.waypointId = waypointId; }

    public int getResourceId() { return resourceId; }
    public void setResourceId(int resourceId) { this.resourceId = resourceId; }

    public String getResourceUuid() { return resourceUuid; }
    public void setResourceUuid(String resourceUuid) { this.resourceUuid = resourceUuid; }
}
