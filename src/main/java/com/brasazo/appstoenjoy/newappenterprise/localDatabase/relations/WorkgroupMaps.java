/*
 * Groups one WorkgroupEntity with a list of WorkgroupMapEntity objects in public fields that stay
 * null until assigned.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupMapEntity;

import java.util.List;

public class WorkgroupMaps {

    public WorkgroupEntity workgroup;

    public List<WorkgroupMapEntity> maps;
}
