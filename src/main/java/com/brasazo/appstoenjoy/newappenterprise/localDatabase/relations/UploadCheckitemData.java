/*
 * Groups one UploadCheckitemsEntity with its list of UploadCheckitemResourcesEntity through public
 * fields, both null until assigned. UploadWaypointData holds a list of these groups.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemsEntity;

import java.util.List;

public class UploadCheckitemData {

    public UploadCheckitemsEntity checkItem;

    public List<UploadCheckitemResourcesEntity> checkitemResources;
}
