/*
 * Pairs a user id with a workgroup id. Two instances are equal only when both ids match, and
 * hashCode combines the same two fields so that it agrees with equals.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

public class UserWorkgroupsEntity {
    private int userId;
    private int workgroupId;

    public UserWorkgroupsEntity(int userId, int workgroupId) {
        this.userId = userId;
        this.workgroupId = workgroupId;
    }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }

    public int getWorkgroupId() { return workgroupId; }
    public void setWorkgroupId(int workgroupId) { this.workgroupId = workgroupId; }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UserWorkgroupsEntity
                && ((UserWorkgroupsEntity) obj).userId == this.userId
                && ((UserWorkgroupsEntity) obj).workgroupId == this.workgroupId;
    }

    @Override
    public int hashCode() {
        // For example, userId 2 and workgroupId 5 give 31*2+5 = 67. Swapping them gives 31*5+2 =
        // 157, so the order of the pair matters.
        return 31 * userId + workgroupId;
    }
}
