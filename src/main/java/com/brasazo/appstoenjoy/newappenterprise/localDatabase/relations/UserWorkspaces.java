/*
 * Groups one UserEntity with a list of WorkspaceEntity objects in public fields, both null until
 * something assigns them.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkspaceEntity;

import java.util.List;

public class UserWorkspaces {

    public UserEntity user;

    public List<WorkspaceEntity> workspaces;
}
