/*
 * Data holder for a waypoint created offline. It can hold place, workspace and creator ids,
 * several id strings, text, a creation location, an audio file name, and checklist data as a list
 * of CheckitemBodyOffline. There are two constructors. The short one leaves workgroupIds, tagIds
 * and measureIds null. Neither sets idToken, createdAt, audioFile, isChecklist, userTaskId,
 * resources, checkitems, resourceUuids, currentDate or expireDate, so callers fill those through
 * setters. Until then the object fields are null and the int fields are 0.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Offline;

import java.util.ArrayList;

public class OfflineWaypoint {
    private String idToken;
    private String waypointUuid;
    private int placeId;
    private int workspaceId;
    /**
     * The workgroup, tag and measure ids are each held as one String, not as a list, and the code
     * here never parses them.
     */
    private String workgroupIds;
    private String tagIds;
    private String measureIds;
    private int createdBy;
    private String createdAt;
    private String text;
    private String createLocation;
    private String audioFile;
    private int isChecklist;
    /**
     * Boxed, so it stays null until setUserTaskId is called. The int fields read as 0 instead.
     */
    private Integer userTaskId;
    private int resources;
    /**
     * Both lists are stored by reference through their setters and start null, so reading code
     * must handle null as well as an empty list.
     */
    private ArrayList<CheckitemBodyOffline> checkitems;
    private ArrayList<String> resourceUuids;
    private String currentDate;
    private String expireDate;
    /**
     * Explicitly starts at 0, which is also Java's default for an int field. It changes only
     * through setHaveTask.
     */
    private int haveTask = 0;

    /**
     * Leaves the three id-string fields null. Use the nine-argument constructor when they are
     * known.
     */
    public OfflineWaypoint(String waypointUuid, int placeId, int workspaceId,
                           int createdBy, String text, String createLocation) {
        this.waypointUuid = waypointUuid;
        this.placeId = placeId;
        this.workspaceId = workspaceId;
        this.createdBy = createdBy;
        this.text = text;
        this.createLocation = createLocation;
    }
    public OfflineWaypoint(String waypointUuid, int placeId, int workspaceId,
                           String workgroupIds, String tagIds, String measureIds, int createdBy,
                           String text, String createLocation) {
        this.waypointUuid = waypointUuid;
        this.placeId = placeId;
        this.workspaceId = workspaceId;
        this.workgroupIds = workgroupIds;
        this.tagIds = tagIds;
        this.measureIds = measureIds;
        this.createdBy = createdBy;
        this.text = text;
        this.createLocation = createLocation;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getWaypointUuid() {
        return waypointUuid;
    }

    public void setWaypointUuid(String waypointUuid) {
        this.waypointUuid = waypointUuid;
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public int getWorkspaceId() {
        return workspaceId;
    }

    public void setWorkspaceId(int workspaceId) {
        this.workspaceId = workspaceId;
    }

    public String getWorkgroupIds() {
        return workgroupIds;
    }

    public void setWorkgroupIds(String workgroupIds) {
        this.workgroupIds = workgroupIds;
    }

    public String getTagIds() {
        return tagIds;
    }

    public void setTagIds(String tagIds) {
        this.tagIds = tagIds;
    }

    public String getMeasureIds() {
        return measureIds;
    }

    public void setMeasureIds(String measureIds) {
        this.measureIds = measureIds;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getIsChecklist() {
        return isChecklist;
    }

    public void setIsChecklist(int isChecklist) {
        this.isChecklist = isChecklist;
    }

    public int getResources() {
        return resources;
    }

    public void setResources(int resources) {
        this.resources = resources;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCreateLocation() {
        return createLocation;
    }

    public void setCreateLocation(String createLocation) {
        this.createLocation = createLocation;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public ArrayList<CheckitemBodyOffline> getCheckitems() {
        return checkitems;
    }

    public void setCheckitems(ArrayList<CheckitemBodyOffline> checkitems) {
        this.checkitems = checkitems;
    }

    public ArrayList<String> getResourceUuids() {
        return resourceUuids;
    }

    public void setResourceUuids(ArrayList<String> resourceUuids) {
        this.resourceUuids = resourceUuids;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public Integer getUserTaskId() {
        return userTaskId;
    }

    public void setUserTaskId(Integer userTaskId) {
        this.userTaskId = userTaskId;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public int getHaveTask() {
        return haveTask;
    }

    public void setHaveTask(int haveTask) {
        this.haveTask = haveTask;
    }
}
