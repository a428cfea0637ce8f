package com.brasazo.appstoenjoy.newappenterprise.pojo.Offline;

/**
 * A queued file waiting for the blob upload: its row id, blob name and local path, and whether the
 * row belongs to a check item answer (true) or to the waypoint itself (false).
 */
public class OfflineResource {
    private int resourceId;
    private String resourceUuid;
    private String resourceUrl;
    private boolean checklistResource;

    public OfflineResource(int resourceId, String resourceUuid, String resourceUrl, boolean checklistResource) {
        this.resourceId = resourceId;
        this.resourceUuid = resourceUuid;
        this.resourceUrl = resourceUrl;
        this.checklistResource = checklistResource;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getResourceUuid() {
        return resourceUuid;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public boolean isChecklistResource() {
        return checklistResource;
    }
}
