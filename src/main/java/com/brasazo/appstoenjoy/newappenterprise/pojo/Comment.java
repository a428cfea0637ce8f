package com.brasazo.appstoenjoy.newappenterprise.pojo;

/**
 * Sent as the body of a new comment (with idToken) and read back in comment lists (with id and
 * userName). audioFile is " " for a plain text comment.
 */
public class Comment {

    private int id;
    private String idToken;
    private int waypointId;
    private String comment;
    private int createdBy;
    private String audioFile;
    private String createdAt;
    private String userName;

    public Comment(String idToken, int waypointId, String comment, int createdBy, String audioFile, String createdAt) {
        this.idToken = idToken;
        this.waypointId = waypointId;
        this.comment = comment;
        this.createdBy = createdBy;
        this.audioFile = audioFile;
        this.createdAt = createdAt;
    }

    public Comment(int id, int waypointId, String comment, int createdBy, String audioFile, String createdAt, String userName) {
        this(null, waypointId, comment, createdBy, audioFile, createdAt);
        this.id = id;
        this.userName = userName;
    }

    public int getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUserName() {
        return userName;
    }
}
