/*
 * Holds one task record with taskId, waypointId, completedDate and responseWaypointId, filled by
 * the four-argument constructor or by setters. UploadTaskWaypointData pairs one of these with the
 * UploadWaypointData in its responseWaypoint field.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities;

import java.util.Date;

/**
 * RESPONSE TASK DATA
 */
public class UploadTaskEntity {

    private int taskId;

    private int waypointId;

    /**
     * The getter and setter hand over the same Date object, so changing a returned Date, for
     * example with setTime, also changes this record.
     */
    private Date completedDate;
    private int responseWaypointId;

    public UploadTaskEntity() {

    }

    /**
     * Three int arguments are matched by position, so an order mistake compiles. The no-argument
     * constructor instead leaves every id at 0 and completedDate null.
     */
    public UploadTaskEntity(int taskId, int waypointId, Date completedDate, int responseWaypointId) {
        this.taskId = taskId;
        this.waypointId = waypointId;
        this.completedDate = completedDate;
        this.responseWaypointId = responseWaypointId;
    }

    /**
     * Getters and setters
     */

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getWaypointId() {
        return waypointId;
    }

    public void setWaypointId(int waypointId) {
        this.waypointId = waypointId;
    }

    public Date getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(Date completedDate) {
        this.completedDate = completedDate;
    }

    public int getResponseWaypointId() {
        return responseWaypointId;
    }

    public void setResponseWaypointId(int responseWaypointId) {
        this.responseWaypointId = responseWaypointId;
    }
}
