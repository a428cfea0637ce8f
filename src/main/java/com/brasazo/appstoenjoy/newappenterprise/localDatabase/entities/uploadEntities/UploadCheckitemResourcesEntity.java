/*
 * Holds one resource row tied to a checkitem record: an integer resourceId, the
 * waypointCheckitemId it belongs to, a UUID string, a URL string and an uploaded flag. Each field
 * has one getter and one setter, and the class has no logic of its own. UploadCheckitemData groups
 * a list of these with one UploadCheckitemsEntity.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities;

public class UploadCheckitemResourcesEntity {

    /**
     * Neither constructor sets this key, so it stays 0 until setResourceId is called.
     */
    private int resourceId;

    /**
     * This is the only field this class shares with UploadCheckitemsEntity.
     */
    private int waypointCheckitemId;

    private String resourceUuid;
    private String resourceUrl;
    private boolean uploaded;

    public UploadCheckitemResourcesEntity() {

    }

    /**
     * Takes every field except resourceId. Passing resourceUuid and resourceUrl in swapped order
     * still compiles, because both are String.
     */
    public UploadCheckitemResourcesEntity(int waypointCheckitemId, String resourceUuid, String resourceUrl, boolean uploaded) {
        this.waypointCheckitemId = waypointCheckitemId;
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

    public int getWaypointCheckitemId() {
        return waypointCheckitemId;
    }

    public void setWaypointCheckitemId(int waypointCheckitemId) {
        this.waypointCheckitemId = waypointCheckitemId;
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
