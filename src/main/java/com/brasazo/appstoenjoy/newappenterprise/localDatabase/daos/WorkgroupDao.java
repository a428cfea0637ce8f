package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import androidx.lifecycle.LiveData;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupMapEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.WorkgroupMaps;

import java.util.List;

/**
 * Stores workgroups and their maps, and lists the workgroups of a workspace that the user belongs
 * to, with or without their maps.
 */
public interface WorkgroupDao {
    void insertWorkgroups(List<WorkgroupEntity> workgroups);

    void insertMaps(List<WorkgroupMapEntity> maps);

    LiveData<List<WorkgroupMaps>> getWorkspaceWorkgroups(int workspaceId, int userId);

    LiveData<List<WorkgroupEntity>> getWorkspaceWorkgroupsWithoutMap(int workspaceId, int userId);
}
