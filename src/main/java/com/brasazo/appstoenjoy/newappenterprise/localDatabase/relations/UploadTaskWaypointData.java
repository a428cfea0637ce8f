/*
 * Pairs an UploadTaskEntity with an UploadWaypointData through public fields that are null until
 * assigned.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadTaskEntity;

public class UploadTaskWaypointData {

    public UploadTaskEntity task;

    public UploadWaypointData responseWaypoint;


}
