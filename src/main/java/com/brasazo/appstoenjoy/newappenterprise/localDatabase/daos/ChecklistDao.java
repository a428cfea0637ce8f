/*
 * Contract for checklist storage: batch inserts of checklists and of check items, plus an
 * observable query returning a workspace's not-deleted checklists, each with its items attached.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import androidx.lifecycle.LiveData;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckListEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.ChecklistCheckitems;

import java.util.List;

public interface ChecklistDao {
    void insertChecklist(List<CheckListEntity> items);

    void insertCheckitems(List<CheckItemEntity> items);

    LiveData<List<ChecklistCheckitems>> getChecklists(int workspaceId);

}
