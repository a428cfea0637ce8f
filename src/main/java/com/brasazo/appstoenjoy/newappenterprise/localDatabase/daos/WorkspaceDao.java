/*
 * Declares workspace storage: a bulk insert of WorkspaceEntity rows and a LiveData query of
 * Workspace results selected by a uuid string.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import androidx.lifecycle.LiveData;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkspaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.Workspace;

import java.util.List;

public interface WorkspaceDao {
    void insertWorkspaces(List<WorkspaceEntity> workspaceEntities);

    LiveData<List<Workspace>> getWorkspaces(String uuid);
}
