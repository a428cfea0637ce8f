/*
 * Task attached to a waypoint. It holds the task id, waypoint and user task ids, expiry and
 * completion dates as strings, a completed flag and a response waypoint id. Every field except
 * taskId is boxed, so it can be null to mean absent. taskId is a primitive int, so it defaults to
 * 0.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

public class WaypointTaskEntity {
    private int taskId;
    private Integer waypointId;
    private Integer userTaskId;
    private String expireDate;
    private String completedDate;
    private Boolean completed;
    private Integer responseWaypoint;

    public WaypointTaskEntity() { }

    /**
     * completedDate and responseWaypoint are not taken here and stay null after this constructor.
     */
    public WaypointTaskEntity(int taskId, Integer waypointId, Integer userTaskId, String expireDate, Boolean completed) {
        this.taskId = taskId;
        this.waypointId = waypointId;
        this.userTaskId = userTaskId;
        this.expireDate = expireDate;
        this.completed = completed;
    }

    /**
     * getTaskId boxes the int, so it never returns null. setTaskId unboxes its Integer argument,
     * so passing null throws NullPointerException.
     */
    public Integer getTaskId() { return taskId; }
    public void setTaskId(Integer id) { this.taskId = id; }

    public Integer getWaypointId() { return waypointId; }
    public void setWaypointId(Integer waypointId) { this.waypointId = waypointId; }

    public Integer getUserTaskId() { return userTaskId; }
    public void setUserTaskId(Integer userTaskId) { this.userTaskId = userTaskId; }

    public String getExpireDate() { return expireDate; }
    public void setExpireDate(String expireDate) { this.expireDate = expireDate; }

    public String getCompletedDate() { return completedDate; }
    public void setCompletedDate(String completedDate) { this.completedDate = completedDate; }

    /**
     * completed is a Boolean, so it can be null. Code that unboxes it into a boolean must check
     * for null first.
     */
    public Boolean getCompleted() { return completed; }
    public void setCompleted(Boolean completed) { this.completed = completed; }

    public Integer getResponseWaypoint() { return responseWaypoint; }
    public void setResponseWaypoint(Integer responseWaypoint) { this.responseWaypoint = responseWaypoint; }
}
