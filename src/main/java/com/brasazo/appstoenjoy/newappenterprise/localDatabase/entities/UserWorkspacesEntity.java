/*
 * Links one user to one workspace with an authorized flag; all three values are set in the
 * constructor and only read afterwards, since there are no setters.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities;

public class UserWorkspacesEntity {
    private int userId;
    private int workspaceId;
    private boolean authorized;

    public UserWorkspacesEntity(int userId, int workspaceId, boolean authorized) {
        this.userId = userId;
        this.workspaceId = workspaceId;
        this.authorized = authorized;
    }

    public int getUserId() { return userId; }

    public int getWorkspaceId() { return workspaceId; }

    public boolean isAuthorized() { return authorized; }
}
