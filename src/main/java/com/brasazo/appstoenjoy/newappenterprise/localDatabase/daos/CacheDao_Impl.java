/*
 * Implements CacheDao over the shared RoomDatabase for the cache_resources table. The constructor
 * prepares one insertion adapter and one reusable delete statement. Each write method runs in its
 * own transaction. getCacheResource compiles a fresh query per call and maps at most one row into
 * a CacheResourcesEntity. All three methods block and refuse to run inside a suspending
 * transaction.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CacheResourcesEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDao_Impl implements CacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CacheResourcesEntity> __insertionAdapterOfCacheResourcesEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCacheResource;

  public CacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCacheResourcesEntity = new EntityInsertionAdapter<CacheResourcesEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a cacheId of 0 into NULL, so SQLite assigns a new key. Any other id
        // replaces the row already holding that key, because of OR REPLACE.
        return "INSERT OR REPLACE INTO `cache_resources` (`cacheId`,`waypointUuid`,`resourceUuid`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheResourcesEntity value) {
        // Indexes follow the column list in createQuery: 1 cacheId, 2 waypointUuid, 3
        // resourceUuid. A null string is bound as SQL NULL.
        stmt.bindLong(1, value.getCacheId());
        if (value.getWaypointUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWaypointUuid());
        }
        if (value.getResourceUuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResourceUuid());
        }
      }
    };
    // The compiled statement is reused across calls, so every acquire must be paired with a
    // release.
    this.__preparedStmtOfDeleteCacheResource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cache_resources WHERE cacheId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertCacheResource(CacheResourcesEntity cacheResourcesEntity) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only if setTransactionSuccessful is reached. An exception skips that
    // call, and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCacheResourcesEntity.insert(cacheResourcesEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCacheResource(int cacheId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCacheResource.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, cacheId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Sits after endTransaction in the finally block, so the statement goes back even when the
      // delete throws.
      __preparedStmtOfDeleteCacheResource.release(_stmt);
    }
  }

  @Override
  public CacheResourcesEntity getCacheResource(String waypointUuid, String resourceUuid) {
    final String _sql = "SELECT * FROM cache_resources WHERE waypointUuid = ? AND resourceUuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // In SQL, "waypointUuid = NULL" never matches, so a null uuid for either argument always
    // yields no row and a null result.
    if (waypointUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, waypointUuid);
    }
    _argIndex = 2;
    if (resourceUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resourceUuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCacheId = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheId");
      final int _cursorIndexOfWaypointUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "waypointUuid");
      final int _cursorIndexOfResourceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceUuid");
      final CacheResourcesEntity _result;
      // Only the first matching row is read. Further rows with both uuids are ignored, and no
      // match returns null.
      if(_cursor.moveToFirst()) {
        _result = new CacheResourcesEntity();
        final int _tmpCacheId;
        _tmpCacheId = _cursor.getInt(_cursorIndexOfCacheId);
        _result.setCacheId(_tmpCacheId);
        final String _tmpWaypointUuid;
        _tmpWaypointUuid = _cursor.getString(_cursorIndexOfWaypointUuid);
        _result.setWaypointUuid(_tmpWaypointUuid);
        final String _tmpResourceUuid;
        _tmpResourceUuid = _cursor.getString(_cursorIndexOfResourceUuid);
        _result.setResourceUuid(_tmpResourceUuid);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Closes the cursor and returns the pooled query whether mapping succeeded or threw.
      _statement.release();
    }
  }
}
