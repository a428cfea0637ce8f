/*
 * Implements WorkgroupDao on a Room database. Two insert methods write workgroups and
 * workgroup_maps rows in one transaction each, using INSERT OR REPLACE. Two query methods return
 * LiveData that reruns its query whenever the tables it lists change. getWorkspaceWorkgroups reads
 * the user's workgroups and collects their workgroupId values into a LongSparseArray of empty
 * lists. It then has the private relation fetcher fill those lists from workgroup_maps, in batches
 * under the bind parameter limit, inside the same transaction, and pairs each workgroup with its
 * list. getWorkspaceWorkgroupsWithoutMap runs the same SQL but maps rows straight to
 * WorkgroupEntity.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupMapEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.WorkgroupMaps;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkgroupDao_Impl implements WorkgroupDao {
  // Database shared by every method here; all transactions, queries and invalidation tracking go
  // through it.
  private final RoomDatabase __db;

  // Writes WorkgroupEntity rows with INSERT OR REPLACE, so a row that conflicts with an existing
  // key replaces it instead of failing the batch.
  private final EntityInsertionAdapter<WorkgroupEntity> __insertionAdapterOfWorkgroupEntity;

  // Same replace-on-conflict insert for WorkgroupMapEntity rows into workgroup_maps.
  private final EntityInsertionAdapter<WorkgroupMapEntity> __insertionAdapterOfWorkgroupMapEntity;

  public WorkgroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkgroupEntity = new EntityInsertionAdapter<WorkgroupEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `workgroups` (`workgroupId`,`workgroupName`,`workspaceId`,`haveMap`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkgroupEntity value) {
        // Placeholder indexes 1 to 4 follow the column order in createQuery; changing one requires
        // changing the other.
        stmt.bindLong(1, value.getWorkgroupId());
        // A null name is bound explicitly as SQL NULL rather than being passed to bindString.
        if (value.getWorkgroupName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkgroupName());
        }
        stmt.bindLong(3, value.getWorkspaceId());
        final int _tmp;
        // SQLite has no boolean type, so haveMap is stored as 1 for true and 0 for false.
        _tmp = value.isHaveMap() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__insertionAdapterOfWorkgroupMapEntity = new EntityInsertionAdapter<WorkgroupMapEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `workgroup_maps` (`workgroupMapId`,`workspaceId`,`workgroupId`,`latitudeTop`,`longitudeTop`,`latitudeBottom`,`longitudeBottom`,`resourceUuid`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkgroupMapEntity value) {
        // Indexes 1 to 8 match the column list in createQuery; the four corner coordinates are
        // stored as REAL values through bindDouble.
        stmt.bindLong(1, value.getWorkgroupMapId());
        stmt.bindLong(2, value.getWorkspaceId());
        stmt.bindLong(3, value.getWorkgroupId());
        stmt.bindDouble(4, value.getLatitudeTop());
        stmt.bindDouble(5, value.getLongitudeTop());
        stmt.bindDouble(6, value.getLatitudeBottom());
        stmt.bindDouble(7, value.getLongitudeBottom());
        // A null resourceUuid is stored as SQL NULL.
        if (value.getResourceUuid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getResourceUuid());
        }
      }
    };
  }

  @Override
  public void insertWorkgroups(final List<WorkgroupEntity> workgroups) {
    // Room check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction: if any row throws, endTransaction runs without
    // setTransactionSuccessful and every row of the batch is rolled back. An empty list commits
    // nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWorkgroupEntity.insert(workgroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMaps(final List<WorkgroupMapEntity> maps) {
    // Same all-or-nothing transaction pattern as insertWorkgroups, applied to map rows.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWorkgroupMapEntity.insert(maps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<WorkgroupMaps>> getWorkspaceWorkgroups(final int workspaceId, final int userId) {
    // Selects only workgroups in the given workspace that the user is linked to through
    // user_workgroups, sorted by name. The two placeholders are bound below as workspaceId, then
    // userId.
    final String _sql = "SELECT * FROM workgroups WHERE workspaceId = ? AND workgroupId IN (SELECT workgroupId FROM user_workgroups WHERE userId = ?) ORDER BY workgroupName ASC";
    // Pooled statement with 2 argument slots. It is kept for the LiveData's lifetime because each
    // rerun reuses it, and it is released in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workspaceId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    // call() reruns whenever workgroup_maps, workgroups or user_workgroups change. workgroup_maps
    // is listed because the relation fetch reads it, although this SQL does not. The true flag
    // marks the query as run in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"workgroup_maps","workgroups","user_workgroups"}, true, new Callable<List<WorkgroupMaps>>() {
      @Override
      public List<WorkgroupMaps> call() throws Exception {
        // Both the workgroup read and the maps read run in this one transaction, so they see the
        // same database state.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfWorkgroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "workgroupId");
            final int _cursorIndexOfWorkgroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "workgroupName");
            final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
            final int _cursorIndexOfHaveMap = CursorUtil.getColumnIndexOrThrow(_cursor, "haveMap");
            // Keyed by workgroupId. Each value is the list the relation fetch fills with that
            // workgroup's maps.
            final LongSparseArray<ArrayList<WorkgroupMapEntity>> _collectionworkgroupMaps = new LongSparseArray<ArrayList<WorkgroupMapEntity>>();
            // First pass: registers one empty list per distinct non-null workgroupId. A repeated
            // id, for example two rows with id 7, reuses the same list.
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfWorkgroupId)) {
                final long _key;
                _key = _cursor.getLong(_cursorIndexOfWorkgroupId);
                ArrayList<WorkgroupMapEntity> _tmpMapsCollection = _collectionworkgroupMaps.get(_key);
                if (_tmpMapsCollection == null) {
                  _tmpMapsCollection = new ArrayList<WorkgroupMapEntity>();
                  _collectionworkgroupMaps.put(_key, _tmpMapsCollection);
                }
              }
            }
            // Rewinds to before the first row so the second pass visits every row again; without
            // it the second loop would see no rows.
            _cursor.moveToPosition(-1);
            // Fills the lists in place from workgroup_maps. It must run after the key map is
            // complete and before the lists are attached to the results.
            __fetchRelationshipworkgroupMapsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWorkgroupMapEntity(_collectionworkgroupMaps);
            // Pre-sized to the row count, because each row yields exactly one WorkgroupMaps.
            final List<WorkgroupMaps> _result = new ArrayList<WorkgroupMaps>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final WorkgroupMaps _item;
              final WorkgroupEntity _tmpWorkgroup;
              // A WorkgroupEntity is built unless all four columns are null. In that case
              // workgroup is null, but the row still gets a maps list.
              if (! (_cursor.isNull(_cursorIndexOfWorkgroupId) && _cursor.isNull(_cursorIndexOfWorkgroupName) && _cursor.isNull(_cursorIndexOfWorkspaceId) && _cursor.isNull(_cursorIndexOfHaveMap))) {
                final int _tmpWorkgroupId;
                _tmpWorkgroupId = _cursor.getInt(_cursorIndexOfWorkgroupId);
                final String _tmpWorkgroupName;
                _tmpWorkgroupName = _cursor.getString(_cursorIndexOfWorkgroupName);
                final int _tmpWorkspaceId;
                _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
                final boolean _tmpHaveMap;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHaveMap);
                // Any non-zero stored value reads as true: 1 or 2 give true, and 0 gives false.
                _tmpHaveMap = _tmp != 0;
                _tmpWorkgroup = new WorkgroupEntity(_tmpWorkgroupId,_tmpWorkgroupName,_tmpWorkspaceId,_tmpHaveMap);
              }  else  {
                _tmpWorkgroup = null;
              }
              // Looks up the list filled for this workgroupId. A null id, or an id missing from
              // the map, gets a fresh empty list, so maps is never null.
              ArrayList<WorkgroupMapEntity> _tmpMapsCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfWorkgroupId)) {
                final long _key_1;
                _key_1 = _cursor.getLong(_cursorIndexOfWorkgroupId);
                _tmpMapsCollection_1 = _collectionworkgroupMaps.get(_key_1);
              }
              if (_tmpMapsCollection_1 == null) {
                _tmpMapsCollection_1 = new ArrayList<WorkgroupMapEntity>();
              }
              // Each item holds the same list instance the relation fetch filled, not a copy made
              // here.
              _item = new WorkgroupMaps();
              _item.workgroup=_tmpWorkgroup;
              _item.maps=_tmpMapsCollection_1;
              _result.add(_item);
            }
            // Marks the read transaction successful; the finally blocks then close the cursor and
            // end the transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Runs when the Callable is garbage-collected, returning the pooled statement once the
      // LiveData no longer references it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<WorkgroupEntity>> getWorkspaceWorkgroupsWithoutMap(final int workspaceId,
      final int userId) {
    // Same SQL and bindings as getWorkspaceWorkgroups, but no maps are loaded, so workgroup_maps
    // is left out of the observed tables.
    final String _sql = "SELECT * FROM workgroups WHERE workspaceId = ? AND workgroupId IN (SELECT workgroupId FROM user_workgroups WHERE userId = ?) ORDER BY workgroupName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workspaceId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"workgroups","user_workgroups"}, true, new Callable<List<WorkgroupEntity>>() {
      @Override
      public List<WorkgroupEntity> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfWorkgroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "workgroupId");
            final int _cursorIndexOfWorkgroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "workgroupName");
            final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
            final int _cursorIndexOfHaveMap = CursorUtil.getColumnIndexOrThrow(_cursor, "haveMap");
            // Every row becomes one WorkgroupEntity. Unlike the relation query, there is no
            // all-null check here.
            final List<WorkgroupEntity> _result = new ArrayList<WorkgroupEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final WorkgroupEntity _item;
              final int _tmpWorkgroupId;
              _tmpWorkgroupId = _cursor.getInt(_cursorIndexOfWorkgroupId);
              final String _tmpWorkgroupName;
              _tmpWorkgroupName = _cursor.getString(_cursorIndexOfWorkgroupName);
              final int _tmpWorkspaceId;
              _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
              final boolean _tmpHaveMap;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfHaveMap);
              _tmpHaveMap = _tmp != 0;
              _item = new WorkgroupEntity(_tmpWorkgroupId,_tmpWorkgroupName,_tmpWorkspaceId,_tmpHaveMap);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fills each list in _map with the workgroup_maps rows whose workgroupId equals that list's key.
  // Keys with no matching rows keep their empty list, and an empty map returns at once without
  // querying.
  private void __fetchRelationshipworkgroupMapsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWorkgroupMapEntity(
      final LongSparseArray<ArrayList<WorkgroupMapEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Split into batches that fit SQLite's bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Copies keys into sub-maps of at most MAX_BIND_PARAMETER_CNT entries and recurses on each.
      // The sub-maps hold the same list objects, so filling them fills _map. With a limit of L and
      // 2L+5 keys, two full batches of L are flushed in the loop and the last 5 go through the
      // _tmpIndex > 0 branch.
      LongSparseArray<ArrayList<WorkgroupMapEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<WorkgroupMapEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipworkgroupMapsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWorkgroupMapEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<WorkgroupMapEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipworkgroupMapsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWorkgroupMapEntity(_tmpInnerMap);
      }
      // Returns once all batches are done, so the single-query path below never sees the oversized
      // map.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Builds WHERE workgroupId IN (...) with one placeholder per key; for example, 3 keys give
    // (?,?,?).
    _stringBuilder.append("SELECT `workgroupMapId`,`workspaceId`,`workgroupId`,`latitudeTop`,`longitudeTop`,`latitudeBottom`,`longitudeBottom`,`resourceUuid` FROM `workgroup_maps` WHERE `workgroupId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in the map's key order, starting at index 1, so each one fills the next
    // placeholder.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // No transaction is opened here; the caller's transaction applies, which from
    // getWorkspaceWorkgroups is the one opened in call().
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 for a missing column. Without the key column no row can be
      // matched to a list, so nothing is added.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "workgroupId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Each of these columns is copied only when present; a missing column leaves that setter
      // uncalled on the new entity.
      final int _cursorIndexOfWorkgroupMapId = CursorUtil.getColumnIndex(_cursor, "workgroupMapId");
      final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndex(_cursor, "workspaceId");
      final int _cursorIndexOfWorkgroupId = CursorUtil.getColumnIndex(_cursor, "workgroupId");
      final int _cursorIndexOfLatitudeTop = CursorUtil.getColumnIndex(_cursor, "latitudeTop");
      final int _cursorIndexOfLongitudeTop = CursorUtil.getColumnIndex(_cursor, "longitudeTop");
      final int _cursorIndexOfLatitudeBottom = CursorUtil.getColumnIndex(_cursor, "latitudeBottom");
      final int _cursorIndexOfLongitudeBottom = CursorUtil.getColumnIndex(_cursor, "longitudeBottom");
      final int _cursorIndexOfResourceUuid = CursorUtil.getColumnIndex(_cursor, "resourceUuid");
      while(_cursor.moveToNext()) {
        final long _key;
        if (!_cursor.isNull(_itemKeyIndex)) {
          _key = _cursor.getLong(_itemKeyIndex);
          // A null list means this key is not in the current batch, and the row is skipped.
          final ArrayList<WorkgroupMapEntity> _tmpRelation = _map.get(_key);
          if (_tmpRelation != null) {
            final WorkgroupMapEntity _item_1;
            _item_1 = new WorkgroupMapEntity();
            final int _tmpWorkgroupMapId;
            if (_cursorIndexOfWorkgroupMapId != -1) {
              _tmpWorkgroupMapId = _cursor.getInt(_cursorIndexOfWorkgroupMapId);
              _item_1.setWorkgroupMapId(_tmpWorkgroupMapId);
            }
            final int _tmpWorkspaceId;
            if (_cursorIndexOfWorkspaceId != -1) {
              _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
              _item_1.setWorkspaceId(_tmpWorkspaceId);
            }
            final int _tmpWorkgroupId;
            if (_cursorIndexOfWorkgroupId != -1) {
              _tmpWorkgroupId = _cursor.getInt(_cursorIndexOfWorkgroupId);
              _item_1.setWorkgroupId(_tmpWorkgroupId);
            }
            final double _tmpLatitudeTop;
            if (_cursorIndexOfLatitudeTop != -1) {
              _tmpLatitudeTop = _cursor.getDouble(_cursorIndexOfLatitudeTop);
              _item_1.setLatitudeTop(_tmpLatitudeTop);
            }
            final double _tmpLongitudeTop;
            if (_cursorIndexOfLongitudeTop != -1) {
              _tmpLongitudeTop = _cursor.getDouble(_cursorIndexOfLongitudeTop);
              _item_1.setLongitudeTop(_tmpLongitudeTop);
            }
            final double _tmpLatitudeBottom;
            if (_cursorIndexOfLatitudeBottom != -1) {
              _tmpLatitudeBottom = _cursor.getDouble(_cursorIndexOfLatitudeBottom);
              _item_1.setLatitudeBottom(_tmpLatitudeBottom);
            }
            final double _tmpLongitudeBottom;
            if (_cursorIndexOfLongitudeBottom != -1) {
              _tmpLongitudeBottom = _cursor.getDouble(_cursorIndexOfLongitudeBottom);
              _item_1.setLongitudeBottom(_tmpLongitudeBottom);
            }
            final String _tmpResourceUuid;
            if (_cursorIndexOfResourceUuid != -1) {
              _tmpResourceUuid = _cursor.getString(_cursorIndexOfResourceUuid);
              _item_1.setResourceUuid(_tmpResourceUuid);
            }
            // Appends to the shared list, so maps keep the order in which the cursor returns rows.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed even when the key column is missing and the method returns early.
      _cursor.close();
    }
  }
}
