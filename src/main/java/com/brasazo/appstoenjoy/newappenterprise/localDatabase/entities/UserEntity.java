/*
 * A user record read from server JSON, with the key id mapped onto userId, plus the identifier,
 * contact and name fields and a list of workgroup ids.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserEntity {
    @SerializedName("id")
    private int userId;
    private String uuid;
    private String email;
    private String userName;
    private String blobName;
    /**
     * Not a column: the server sends the user's workgroup ids with getUserWorkgroups.
     */
    private List<Integer> workgroupIds;

    public UserEntity() { }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getBlobName() { return blobName; }
    public void setBlobName(String blobName) { this.blobName = blobName; }

    public List<Integer> getWorkgroupIds() { return workgroupIds; }
}
