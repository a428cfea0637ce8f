/*
 * Plain holder that pairs a waypoint UUID with a resource UUID, plus an integer cacheId; all of
 * its state comes from the constructors or setters, and it has no logic of its own.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

public class CacheResourcesEntity {
    private int cacheId;
    private String waypointUuid;
    private String resourceUuid;

    public CacheResourcesEntity() { }

    /**
     * cacheId is not set here, so it stays 0 until setCacheId is called.
     */
    public CacheResourcesEntity(String waypointUuid, String resourceUuid) {
        this.waypointUuid = waypointUuid;
        this.resourceUuid = resourceUuid;
    }

    public int getCacheId() { return cacheId; }
    public void setCacheId(int cacheId) { this.cacheId = cacheId; }

    public String getWaypointUuid() { return waypointUuid; }
    public void setWaypointUuid(String waypointUuid) { this.waypointUuid = waypointUuid; }

    public String getResourceUuid() { return resourceUuid; }
    public void setResourceUuid(String resourceUuid) { this.resourceUuid = resourceUuid; }
}
