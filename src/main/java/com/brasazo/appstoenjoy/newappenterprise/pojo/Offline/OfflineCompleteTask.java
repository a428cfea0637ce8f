/*
 * Groups the data for completing a task offline: a token string, a task id, a waypoint task id,
 * two date strings and the OfflineWaypoint that answers the task. The constructor fills all six
 * fields, and each field has a plain getter and setter.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Offline;

public class OfflineCompleteTask {
    private String idToken;
    private int waypointTaskId;
    private String completeDate;
    private String currentDate;
    /**
     * Held by reference, so edits made to the waypoint after construction are seen through this
     * object.
     */
    private OfflineWaypoint responseWaypoint;
    private int taskId;

    /**
     * The order here differs from the field order: taskId comes before waypointTaskId. Both are
     * ints, so passing them the other way round still compiles and silently stores swapped ids.
     */
    public OfflineCompleteTask(String idToken, int taskId, int waypointTaskId,
                               String completeDate, String currentDate, OfflineWaypoint responseWaypoint) {
        this.idToken = idToken;
        this.waypointTaskId = waypointTaskId;
        this.completeDate = completeDate;
        this.currentDate = currentDate;
        this.responseWaypoint = responseWaypoint;
        this.taskId = taskId;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public int getWaypointTaskId() {
        return waypointTaskId;
    }

    public void setWaypointTaskId(int waypointTaskId) {
        this.waypointTaskId = waypointTaskId;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public OfflineWaypoint getResponseWaypoint() {
        return responseWaypoint;
    }

    public void setResponseWaypoint(OfflineWaypoint responseWaypoint) {
        this.responseWaypoint = responseWaypoint;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
