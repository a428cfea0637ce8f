/*
 * Declares the offline store for pending waypoints. Four batch inserts fill the waypoints and
 * their resources, check items and tasks. Two deletes clear either one workspace's pending set for
 * a user or a single waypoint. Two reads count that set or page through it.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointCheckitemsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointTaskEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.WaypointData;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.CountOffline;

import java.util.List;

/**
 * Offline copy of the tasks assigned to a user: the pending waypoints of a workspace with their
 * resources, check items and tasks.
 */
public interface WaypointDao {
    void insertWaypoints(List<WaypointEntity> waypointEntityList);

    void insertWaypointResources(List<WaypointResourcesEntity> waypointResourcesEntityList);

    void insertWaypointCheckitems(List<WaypointCheckitemsEntity> waypointCheckitemsEntityList);

    void insertWaypointTasks(List<WaypointTaskEntity> waypointTaskEntityList);

    void deleteAllPendingTasks(int workspaceId, int userId);

    void deleteWaypointById(int waypointId);

    /**
     * Returns the count wrapped in a CountOffline object rather than as a bare int.
     */
    CountOffline getPedingTaskNumber(int workspaceId, int userId);

    /**
     * Pages with limit and offset: a limit of 20 with an offset of 40 asks for the third page of
     * twenty.
     */
    List<WaypointData> getPendingTaskWaypoints(int limit, int offset, int workspaceId, int userId);
}
