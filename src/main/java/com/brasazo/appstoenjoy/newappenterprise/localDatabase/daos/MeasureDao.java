/*
 * Declares a batch insert of MeasureEntity rows and a lookup of measures for a list of workgroup
 * ids.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.MeasureEntity;

import java.util.List;

public interface MeasureDao {
    void insertMeasures(List<MeasureEntity> measureEntities);

    List<MeasureEntity> getSelectedWorgroupMeasures(List<Integer> workgroupsIds);
}
