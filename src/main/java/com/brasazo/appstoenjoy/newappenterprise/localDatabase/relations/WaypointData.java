/*
 * Gathers one WaypointEntity with its place and user and with lists of resources, tasks and
 * checkitems. The six fields are public and the class has no constructor or logic, so each stays
 * null until assigned. A null list and an empty list are therefore different states for readers.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.PlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointCheckitemsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointTaskEntity;

import java.util.List;

public class WaypointData {

    public WaypointEntity waypoint;

    public List<WaypointResourcesEntity> resources;

    public PlaceEntity place;

    public UserEntity user;

    public List<WaypointTaskEntity> tasks;

    public List<WaypointCheckitemsEntity> checkitems;

}
