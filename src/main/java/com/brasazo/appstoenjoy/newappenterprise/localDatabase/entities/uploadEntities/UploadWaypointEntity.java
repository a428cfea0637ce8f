/*
 * Holds one waypoint record: its waypointId key, uuid, placeId, workspaceId, creator and creation
 * time, text and createLocation. It also has flags for offline places, response tasks and
 * checklists, plus userTaskId, expireDate and three id lists each kept as a single string. The two
 * constructors fill different subsets of fields, and every field they skip keeps its default until
 * a setter runs. UploadWaypointData pairs one of these with its resources and checkitems, and
 * UploadTaskWaypointData reaches it through responseWaypoint.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities;

import java.util.Date;

public class UploadWaypointEntity {

    /**
     * Neither constructor sets the key, so it reads 0 until setWaypointId is called.
     */
    private int waypointId;

    private int placeId;

    private String uuid;
    private int workspaceId;
    private int createdBy;
    /**
     * createdAt and expireDate are passed by reference through their getters and setters, so
     * changing a returned Date changes the stored value too.
     */
    private Date createdAt;
    private String text;
    private String createLocation;
    /**
     * The boolean fields keep the is prefix in their names, while their accessors are
     * isResponseTask/setResponseTask and isChecklist/setChecklist.
     */
    private boolean isResponseTask;
    private boolean offlinePlace;


    /**
     * GET and SET Waypoint is checklist task
     */
    private boolean isChecklist;
    /**
     * Only the fifteen-argument constructor or setUserTaskId sets this, and likewise for
     * expireDate; otherwise they stay 0 and null.
     */
    private int userTaskId;
    private Date expireDate;

    /**
     * GET and SET Workgroup ids
     */
    private String workgroupIds;

    /**
     * GET and SET tags ids
     */
    private String tagIds;

    /**
     * GET and SET measures ids
     */
    private String measureIds;

    public UploadWaypointEntity() {

    }

    /**
     * The parameter order differs from the field order, and several parameters share a type:
     * placeId, workspaceId, createdBy and userTaskId are int, and workgroupIds, tagIds,
     * measureIds, text and createLocation are String. A swapped argument therefore compiles and
     * lands in the wrong field.
     */
    public UploadWaypointEntity(String uuid, int placeId, boolean offlinePlace, int workspaceId, String workgroupIds ,String tagIds, String measureIds,
                                int createdBy, Date createdAt, boolean isChecklist, String text, String createLocation, int userTaskId, Date expireDate, boolean isResponseTask) {
        this.uuid = uuid;
        this.placeId = placeId;
        this.offlinePlace = offlinePlace;
        this.workspaceId = workspaceId;
        this.workgroupIds = workgroupIds;
        this.tagIds = tagIds;
        this.measureIds = measureIds;
        this.createdBy = createdBy;
        this.createdAt = createdAt;
        this.isChecklist = isChecklist;
        this.text = text;
        this.createLocation = createLocation;
        this.userTaskId = userTaskId;
        this.expireDate = expireDate;
        this.isResponseTask = isResponseTask;
    }

    /**
     * Creates a waypoint without workgroup, tag, measure and checklist data.
     */
    public UploadWaypointEntity(String uuid, int placeId, int workspaceId, int createdBy, Date createdAt, String text, String createLocation, boolean isResponseTask) {
        this.uuid = uuid;
        this.placeId = placeId;
        this.workspaceId = workspaceId;
        this.createdBy = createdBy;
        this.createdAt = createdAt;
        this.text = text;
        this.createLocation = createLocation;
        this.isResponseTask = isResponseTask;
    }

    /**
     * Getters and setters
     */

    public int getWaypointId() {
        return waypointId;
    }

    public void setWaypointId(int waypointId) {
        this.waypointId = waypointId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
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

    public boolean isOfflinePlace() {
        return offlinePlace;
    }

    public void setOfflinePlace(boolean offlinePlace) {
        this.offlinePlace = offlinePlace;
    }

    public boolean isChecklist() {
        return isChecklist;
    }

    /**
     * Writes the isChecklist field; because the parameter name has no prefix, no this qualifier is
     * needed.
     */
    public void setChecklist(boolean checklist) {
        isChecklist = checklist;
    }

    public int getUserTaskId() {
        return userTaskId;
    }

    public void setUserTaskId(int userTaskId) {
        this.userTaskId = userTaskId;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public boolean isResponseTask() {
        return isResponseTask;
    }

    public void setResponseTask(boolean responseTask) {
        isResponseTask = responseTask;
    }
}
