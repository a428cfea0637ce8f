/*
 * A stored place with its name, optional coordinates, optional workspace and an active flag; Gson
 * fills it, using the key id for placeId.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

/**
 * latitude, longitude and workspaceId are boxed because their columns allow NULL.
 */
public class PlaceEntity {
    @SerializedName("id")
    private int placeId;
    private String placeName;
    /**
     * A place without coordinates keeps latitude and longitude null, so readers must check them
     * before unboxing into double.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Unboxing a null workspaceId into an int throws NullPointerException.
     */
    private Integer workspaceId;
    private boolean active;

    public PlaceEntity() { }

    public int getPlaceId() { return placeId; }
    public void setPlaceId(int placeId) { this.placeId = placeId; }

    public String getPlaceName() { return placeName; }
    public void setPlaceName(String placeName) { this.placeName = placeName; }

    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }

    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }

    public Integer getWorkspaceId() { return workspaceId; }
    public void setWorkspaceId(Integer workspaceId) { this.workspaceId = workspaceId; }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
