/*
 * Declares Room writes for tags, one for a list and one for a single tag, both replacing a
 * conflicting row. It also declares an observable read of a workspace's non-deleted custom tags,
 * sorted by name.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.TagEntity;

import java.util.List;

@Dao
public interface TagDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTags(List<TagEntity> tagEntityList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTag(TagEntity tagEntity);

    @Query("SELECT * FROM tags WHERE workspaceId = :workspaceId AND deleted = 0 AND customTag = 1 ORDER BY tagName ASC")
    LiveData<List<TagEntity>> getWorkspaceTags(int workspaceId);


}
