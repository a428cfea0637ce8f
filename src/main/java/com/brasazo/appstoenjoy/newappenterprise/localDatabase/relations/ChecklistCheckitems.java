/*
 * Groups one CheckListEntity with a list of CheckItemEntity objects in two public fields. The
 * class has no constructor or logic, so both fields stay null until something assigns them.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckListEntity;

import java.util.List;

public class ChecklistCheckitems {

    public CheckListEntity checklist;

    public List<CheckItemEntity> checkitems;
}
