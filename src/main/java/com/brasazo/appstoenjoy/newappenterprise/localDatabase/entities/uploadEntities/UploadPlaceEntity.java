package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities;

/**
 * A place made offline. placeId stays 0 until the row is stored, then holds a local id that is
 * replaced by the server's once the place is uploaded.
 */
public class UploadPlaceEntity {
    private int placeId;
    private String placeName;
    private Double longitude;
    private Double latitude;
    private int workspaceId;

    public UploadPlaceEntity() { }

    public UploadPlaceEntity(String placeName, Double longitude, Double latitude, int workspaceId) {
        this.placeName = placeName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.workspaceId = workspaceId;
    }

    public int getPlaceId() { return placeId; }
    public void setPlaceId(int placeId) { this.placeId = placeId; }

    public String getPlaceName() { return placeName; }
    public void setPlaceName(String placeName) { this.placeName = placeName; }

    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }

    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }

    public int getWorkspaceId() { return workspaceId; }
    public void setWorkspaceId(int workspaceId) { this.workspaceId = workspaceId; }
}
