/*
 * Bundles six values that one constructor sets together, in field order: a string idToken, a
 * waypointId, a text, a list of tag ids, a userTaskId and a taskDate string. The setters can
 * replace any of them afterwards.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

import java.util.ArrayList;

public class UpdateWaypointBody {

    private String idToken;
    /**
     * waypointId and userTaskId are boxed Integer values, so they may be null, and unboxing a null
     * into an int throws NullPointerException.
     */
    private Integer waypointId;

    private String text;
    /**
     * The list is stored and returned by reference, not copied, so later changes made by the
     * caller show through getTagIds.
     */
    private ArrayList<Integer> tagIds;

    private Integer userTaskId;

    private String taskDate;

    public UpdateWaypointBody(String idToken, Integer waypointId, String text, ArrayList<Integer> tagIds, Integer userTaskId, String taskDate) {
        this.idToken = idToken;
        this.waypointId = waypointId;
        this.text = text;
        this.tagIds = tagIds;
        this.userTaskId = userTaskId;
        this.taskDate = taskDate;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public Integer getWaypointId() {
        return waypointId;
    }

    public void setWaypointId(Integer waypointId) {
        this.waypointId = waypointId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<Integer> getTagIds() {
        return tagIds;
    }

    public void setTagIds(ArrayList<Integer> tagIds) {
        this.tagIds = tagIds;
    }

    public Integer getUserTaskId() {
        return userTaskId;
    }

    public void setUserTaskId(Integer userTaskId) {
        this.userTaskId = userTaskId;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public void setTaskDate(String taskDate) {
        this.taskDate = taskDate;
    }
}
