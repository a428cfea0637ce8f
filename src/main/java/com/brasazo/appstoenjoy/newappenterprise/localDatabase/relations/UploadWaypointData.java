/*
 * Groups one UploadWaypointEntity with its resource list and a list of UploadCheckitemData, each
 * of which carries its own resources, forming a three-level tree. The fields are public and null
 * until assigned.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadWaypointEntity;

import java.util.List;

public class UploadWaypointData {
    public UploadWaypointEntity waypoint;

    public List<UploadResourcesEntity> waypointResources;

    public List<UploadCheckitemData> checkitems;
}
