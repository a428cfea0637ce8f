/*
 * Holds an id, a userId and six boolean switches: newPost, newCost, newProduction, newComment,
 * assignedTask and completedTask. Every field is primitive, so a new instance has ids of 0 and
 * every switch false, and none of them can be null. Each switch has an is-prefixed getter and a
 * set-prefixed setter, the JavaBeans naming for boolean properties.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo;

public class UserNotifications {

    private int id;

    private int userId;

    private boolean newPost;

    private boolean newCost;

    private boolean newProduction;

    private boolean newComment;

    /**
     * assignedTask and completedTask are set independently; nothing here stops both from being
     * true at once.
     */
    private boolean assignedTask;

    private boolean completedTask;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isNewPost() {
        return newPost;
    }

    public void setNewPost(boolean newPost) {
        this.newPost = newPost;
    }

    public boolean isNewCost() {
        return newCost;
    }

    public void setNewCost(boolean newCost) {
        this.newCost = newCost;
    }

    public boolean isNewProduction() {
        return newProduction;
    }

    public void setNewProduction(boolean newProduction) {
        this.newProduction = newProduction;
    }

    public boolean isNewComment() {
        return newComment;
    }

    public void setNewComment(boolean newComment) {
        this.newComment = newComment;
    }

    public boolean isAssignedTask() {
        return assignedTask;
    }

    public void setAssignedTask(boolean assignedTask) {
        this.assignedTask = assignedTask;
    }

    public boolean isCompletedTask() {
        return completedTask;
    }

    public void setCompletedTask(boolean completedTask) {
        this.completedTask = completedTask;
    }
}
