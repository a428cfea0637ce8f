/*
 * Contract for cached resource records: insert one, delete one by cacheId, and find one by its
 * waypoint and resource UUIDs.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CacheResourcesEntity;

public interface CacheDao {
    void insertCacheResource(CacheResourcesEntity cacheResourcesEntity);

    void deleteCacheResource(int cacheId);

    CacheResourcesEntity getCacheResource(String waypointUuid, String resourceUuid);
}
