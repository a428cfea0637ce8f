/*
 * Declares the Room operations on places and upload_places. These are a batch insert of places
 * that replaces on conflict, and a single upload-place insert that aborts on conflict and returns
 * the new row id. Two observable reads are filtered by workspace.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.PlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity;

import java.util.List;

@Dao
public interface PlaceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPlaces(List<PlaceEntity> placeEntity);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insertUploadPlace(UploadPlaceEntity uploadPlaceEntity);

    /**
     * Sorts nearest first by latitude difference plus longitude difference. For example, from (10,
     * 20) a place at (10.5, 19) scores 0.5 + 1 = 1.5.
     */
    @Query("SELECT * FROM places WHERE workspaceId = :workspaceId AND active = 1 ORDER BY ABS(:latitude - latitude) + ABS(:longitude - longitude) ASC")
    LiveData<List<PlaceEntity>> getWorkspacePlaces(int workspaceId, double latitude, double longitude);

    @Query("SELECT * FROM upload_places WHERE workspaceId = :workspaceId ORDER BY placeName ASC")
    LiveData<List<UploadPlaceEntity>> getWorkspaceUploadPlaces(int workspaceId);

}
