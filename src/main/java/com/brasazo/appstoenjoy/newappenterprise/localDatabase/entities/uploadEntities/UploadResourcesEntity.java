/*
 * Holds one resource row attached to a waypoint: an integer resourceId, the waypointId, a UUID
 * string, a URL string and an uploaded flag. It matches UploadCheckitemResourcesEntity field for
 * field, except that it links by waypointId instead of waypointCheckitemId. UploadWaypointData
 * keeps a list of these next to its waypoint.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities;

public class UploadResourcesEntity {

    /**
     * Both constructors leave this at 0; only setResourceId changes it.
     */
    private int resourceId;

    private int waypointId;

    private String resourceUuid;
    private String resourceUrl;
    private boolean uploaded;

    public UploadResourcesEntity() {

    }

    /**
     * resourceUuid and resourceUrl are both String, so passing them in the wrong order compiles
     * without error.
     */
    public UploadResourcesEntity(int waypointId, String resourceUuid, String resourceUrl, boolean uploaded) {
        this.waypointId = waypointId;
        this.resourceUuid = resourceUuid;
        this.resourceUrl = resourceUrl;
        this.uploaded = uploaded;
    }

    /**
     * Getters and setters
     */

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getWaypointId() {
        return waypointId;
    }

    public void setWaypointId(int waypointId) {
        this.waypointId = waypointId;
    }

    public String getResourceUuid() {
        return resourceUuid;
    }

    public void setResourceUuid(String resourceUuid) {
        this.resourceUuid = resourceUuid;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
