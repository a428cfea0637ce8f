/*
 * Declares Room operations on the upload_* tables: tasks, waypoints, places, and resource and
 * checkitem rows. Inserts of single waypoints and checkitems use ABORT and return the new row id,
 * while tasks and resource lists use REPLACE. Resource rows can be flagged through the uloaded
 * column or deleted by id. Waypoints can be pointed at another place with
 * updateUploadWaypointPlaces.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadTaskEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadWaypointEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadTaskWaypointData;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadWaypointData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Dao
public interface UploadWaypointDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUploadTask(UploadTaskEntity uploadTaskEntity);

    @Query("DELETE FROM upload_task WHERE taskId = :taskId ")
    void deleteUploadTask(int taskId);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insertUploadWaypoint(UploadWaypointEntity uploadWaypointEntity);

    @Query("DELETE FROM upload_tasks_waypoints WHERE waypointId = :waypointId")
    void deleteUploadWaypoint(int waypointId);

    /**
     * Deletes every upload place whose id is in the list. An empty list matches no row and deletes
     * nothing.
     */
    @Query("DELETE FROM upload_places WHERE placeId IN (:uploadPlaceIdList)")
    void deletePlaces(ArrayList<Integer> uploadPlaceIdList);

    /**
     * Clears upload_places only; the other upload tables are left untouched.
     */
    @Query("DELETE FROM upload_places")
    void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUploadWaypointResources(List<UploadResourcesEntity> uploadResourcesEntityList);

    @Query("DELETE FROM upload_waypoint_resources WHERE waypointResourceId = :waypointResourceId")
    void deleteWaypointResource(int waypointResourceId);

    @Query("UPDATE upload_waypoint_resources SET uloaded = 1 WHERE waypointResourceId = :waypointResourceId")
    void updateWaypointResource(int waypointResourceId);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insertUploadCheckitem(UploadCheckitemsEntity uploadCheckitemsEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUploadCheckitemResources(List<UploadCheckitemResourcesEntity> checkitemResourcesEntityList);

    @Query("DELETE FROM upload_checkitem_resources WHERE checkitemResourceId = :checkitemResourceId")
    void deleteCheckitemResource(int checkitemResourceId);

    @Query("UPDATE upload_checkitem_resources SET uloaded = 1 WHERE checkitemResourceId = :checkitemResourceId")
    void updateCheckitemResource(int checkitemResourceId);

    @Query("SELECT * FROM upload_places")
    List<UploadPlaceEntity> getAllUploadPlaces();

    @Transaction
    @Query("SELECT * FROM upload_tasks_waypoints")
    List<UploadTaskWaypointData> getAllUploadTasks();

    @Transaction
    @Query("SELECT * FROM upload_tasks_waypoints")
    List<UploadWaypointData> getAllUploadWaypoints();

    @Query("UPDATE upload_tasks_waypoints SET placeId = :placeId WHERE waypointId = :uloadWaypointId")
    void updateUploadWaypointPlaces(int uloadWaypointId, int placeId);

    /**
     * BETWEEN includes both ends, so waypoints planned exactly at startWeekDate or endWeekDate are
     * counted. Results are sorted earliest first.
     */
    @Query("SELECT * FROM upload_tasks_waypoints WHERE createUserId = :userId AND workspaceId = :workspaceId " +
            "AND deleted = :deleted AND planDate BETWEEN :startWeekDate AND :endWeekDate ORDER by planDate ASC")
    LiveData<List<UploadWaypointEntity>> checkSpaceUserWaypointLimit(int workspaceId, int userId, boolean deleted, Date startWeekDate, Date endWeekDate);

}
