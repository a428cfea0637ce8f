/*
 * Read-only carrier of a workgroup's id, name and workspace, a haveMap flag, and its maps already
 * typed as WorkgroupMapEntity rows for the local database.
 */
package com.brasazo.appstoenjoy.newappenterprise.pojo.Offline;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupMapEntity;

import java.util.List;

/**
 * One workgroup as the offline data sync sends it, with its maps.
 */
public class WorkgroupData {
    private int id;
    private String workgroupName;
    private int workspaceId;
    private boolean haveMap;
    private List<WorkgroupMapEntity> maps;

    public int getId() {
        return id;
    }

    public String getWorkgroupName() {
        return workgroupName;
    }

    public int getWorkspaceId() {
        return workspaceId;
    }

    public boolean getHaveMap() {
        return haveMap;
    }

    public List<WorkgroupMapEntity> getMaps() {
        return maps;
    }
}
