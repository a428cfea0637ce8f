/*
 * Stores waypoint rows and their child rows (resources, checklist items, tasks) in SQLite through
 * Room, and reads them back. Writes bind each entity to an INSERT OR REPLACE statement, one list
 * per transaction, and two deletes run as reusable shared statements. The paged read finds
 * waypoints that have an incomplete task for a given user within a workspace. It then loads their
 * users, places, resources, tasks and checklist items with one batched IN query per relation, all
 * inside one transaction. Every method blocks the calling thread and goes through the single
 * RoomDatabase passed to the constructor.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.PlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointCheckitemsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointTaskEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.WaypointData;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.CountOffline;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WaypointDao_Impl implements WaypointDao {
  // The database that every insert, delete and query below runs on, and whose transaction calls
  // bracket each write.
  private final RoomDatabase __db;

  // Each adapter pairs a fixed INSERT statement with a bind method that copies one entity's
  // getters into its positional parameters.
  private final EntityInsertionAdapter<WaypointEntity> __insertionAdapterOfWaypointEntity;

  private final EntityInsertionAdapter<WaypointResourcesEntity> __insertionAdapterOfWaypointResourcesEntity;

  private final EntityInsertionAdapter<WaypointCheckitemsEntity> __insertionAdapterOfWaypointCheckitemsEntity;

  private final EntityInsertionAdapter<WaypointTaskEntity> __insertionAdapterOfWaypointTaskEntity;

  // Shared statements hand out one compiled delete that callers must acquire, bind and release
  // around each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPendingTasks;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWaypointById;

  // Only builds the adapters and statements; no SQL runs until a DAO method is called.
  public WaypointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWaypointEntity = new EntityInsertionAdapter<WaypointEntity>(__db) {
      @Override
      public String createQuery() {
        // The 21 column names and the 21 placeholders are matched by position, so the bind indices
        // below must follow this order. A row that conflicts on a key or unique constraint is
        // replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `waypoints` (`waypointId`,`uuid`,`placeId`,`placeName`,`audioFile`,`createdBy`,`createdAt`,`text`,`active`,`fromMobile`,`resources`,`isChecklist`,`createLocation`,`edited`,`temperature`,`pressure`,`humidity`,`windSpeed`,`weatherIconCode`,`haveTask`,`isResponseTask`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WaypointEntity value) {
        // waypointId, placeId and createdBy come from primitive getters, so these columns can
        // never be bound as NULL here.
        stmt.bindLong(1, value.getWaypointId());
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        stmt.bindLong(3, value.getPlaceId());
        if (value.getPlaceName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlaceName());
        }
        if (value.getAudioFile() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAudioFile());
        }
        stmt.bindLong(6, value.getCreatedBy());
        if (value.getCreatedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreatedAt());
        }
        if (value.getText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getText());
        }
        // SQLite has no boolean type, so each boolean flag is stored as an integer, for example
        // active true binds 1 and false binds 0.
        final int _tmp;
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFromMobile() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isResources() ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isChecklist() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        if (value.getCreateLocation() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCreateLocation());
        }
        final int _tmp_4;
        _tmp_4 = value.isEdited() ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        // The four weather readings are boxed Doubles, so a missing reading is stored as NULL
        // rather than as 0.0.
        if (value.getTemperature() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getTemperature());
        }
        if (value.getPressure() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.getPressure());
        }
        if (value.getHumidity() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getHumidity());
        }
        if (value.getWindSpeed() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getWindSpeed());
        }
        if (value.getWeatherIconCode() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getWeatherIconCode());
        }
        final int _tmp_5;
        _tmp_5 = value.isHaveTask() ? 1 : 0;
        stmt.bindLong(20, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isResponseTask() ? 1 : 0;
        stmt.bindLong(21, _tmp_6);
      }
    };
    this.__insertionAdapterOfWaypointResourcesEntity = new EntityInsertionAdapter<WaypointResourcesEntity>(__db) {
      @Override
      public String createQuery() {
        // The three placeholders map to resourceId, waypointId and resourceUuid in that order; a
        // conflicting row is replaced.
        return "INSERT OR REPLACE INTO `waypoint_resources` (`resourceId`,`waypointId`,`resourceUuid`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WaypointResourcesEntity value) {
        // Only resourceUuid can be NULL; both ids come from primitive getters.
        stmt.bindLong(1, value.getResourceId());
        stmt.bindLong(2, value.getWaypointId());
        if (value.getResourceUuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResourceUuid());
        }
      }
    };
    this.__insertionAdapterOfWaypointCheckitemsEntity = new EntityInsertionAdapter<WaypointCheckitemsEntity>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders in column order; the bind indices below must keep this order.
        return "INSERT OR REPLACE INTO `waypoint_checkitems` (`waypointCheckitemId`,`waypointId`,`checklistName`,`checkitemName`,`conforme`,`amount`,`text`,`resources`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WaypointCheckitemsEntity value) {
        stmt.bindLong(1, value.getWaypointCheckitemId());
        stmt.bindLong(2, value.getWaypointId());
        if (value.getChecklistName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChecklistName());
        }
        if (value.getCheckitemName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCheckitemName());
        }
        // conforme is read as a primitive int and stored as an integer column, so it always has a
        // value.
        stmt.bindLong(5, value.getConforme());
        if (value.getAmount() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getAmount());
        }
        if (value.getText() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getText());
        }
        final Integer _tmp;
        // The flag is a nullable Boolean, so three states are kept: null binds NULL, true binds 1,
        // false binds 0.
        _tmp = value.getResources() == null ? null : (value.getResources() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
      }
    };
    this.__insertionAdapterOfWaypointTaskEntity = new EntityInsertionAdapter<WaypointTaskEntity>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders in column order; taskId is the only column that cannot be bound as
        // NULL.
        return "INSERT OR REPLACE INTO `waypoint_tasks` (`taskId`,`waypointId`,`userTaskId`,`expireDate`,`completedDate`,`completed`,`responseWaypoint`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WaypointTaskEntity value) {
        stmt.bindLong(1, value.getTaskId());
        // Unlike the other child tables, a task's waypointId is a boxed Integer and may be stored
        // as NULL.
        if (value.getWaypointId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getWaypointId());
        }
        if (value.getUserTaskId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getUserTaskId());
        }
        if (value.getExpireDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExpireDate());
        }
        if (value.getCompletedDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCompletedDate());
        }
        final Integer _tmp;
        // completed keeps three states as well; the pending-task queries below match only rows
        // where it is exactly 0, so a NULL completed does not count as pending.
        _tmp = value.getCompleted() == null ? null : (value.getCompleted() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        if (value.getResponseWaypoint() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getResponseWaypoint());
        }
      }
    };
    this.__preparedStmtOfDeleteAllPendingTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes waypoint rows that both appear in an incomplete task for the first parameter
        // (matched against userTaskId) and belong to a place in the workspace given by the second.
        // Only waypoint rows are removed here; the matching task rows are not deleted by this
        // statement.
        final String _query = "DELETE FROM waypoints WHERE waypointId IN (SELECT waypointId FROM waypoint_tasks WHERE completed = 0 AND userTaskId = ?) AND placeId IN (SELECT placeId FROM places WHERE workspaceId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteWaypointById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes at most the rows whose waypointId equals the bound value; an unknown id deletes
        // nothing without error.
        final String _query = "DELETE FROM waypoints WHERE waypointId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertWaypoints(final List<WaypointEntity> waypointEntityList) {
    // Room check that rejects this blocking call when a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWaypointEntity.insert(waypointEntityList);
      // Marks the transaction for commit; if insert throws first, this line is skipped and
      // endTransaction rolls everything back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and failure alike, so the transaction is never left open on this thread.
      __db.endTransaction();
    }
  }

  @Override
  public void insertWaypointResources(final List<WaypointResourcesEntity> waypointResourcesEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWaypointResourcesEntity.insert(waypointResourcesEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertWaypointCheckitems(final List<WaypointCheckitemsEntity> waypointCheckitemsEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWaypointCheckitemsEntity.insert(waypointCheckitemsEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertWaypointTasks(final List<WaypointTaskEntity> waypointTaskEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWaypointTaskEntity.insert(waypointTaskEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllPendingTasks(final int workspaceId, final int userId) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the compiled statement; it must be released in the finally block so later
    // calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPendingTasks.acquire();
    int _argIndex = 1;
    // The SQL names the user parameter first, so userId binds to index 1 and workspaceId to index
    // 2, the reverse of the method's parameter order.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, workspaceId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the statement is not handed out again while
      // still executing.
      __preparedStmtOfDeleteAllPendingTasks.release(_stmt);
    }
  }

  @Override
  public void deleteWaypointById(final int waypointId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWaypointById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, waypointId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWaypointById.release(_stmt);
    }
  }

  @Override
  public CountOffline getPedingTaskNumber(final int workspaceId, final int userId) {
    final String _sql = "SELECT COUNT(waypointId) as total FROM waypoints WHERE waypointId IN (SELECT waypointId FROM waypoint_tasks WHERE completed = 0 AND userTaskId = ?) AND placeId IN (SELECT placeId FROM places WHERE workspaceId = ?)";
    // Takes a pooled query object with two bind slots; it goes back to the pool through release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, workspaceId);
    __db.assertNotSuspendingTransaction();
    // Plain read with no cursor copy and no cancellation signal, and no transaction since it is a
    // single statement.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final CountOffline _result;
      // An aggregate COUNT without GROUP BY yields exactly one row, so with no matches this sets
      // total to 0 rather than returning null.
      if(_cursor.moveToFirst()) {
        _result = new CountOffline();
        _result.setTotal(_cursor.getInt(_cursorIndexOfTotal));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Cursor first, then the query object, so the pooled arguments are not reused while the
      // cursor is open.
      _statement.release();
    }
  }

  @Override
  public List<WaypointData> getPendingTaskWaypoints(final int limit, final int offset,
      final int workspaceId, final int userId) {
    // Rows sort by createdAt as stored, newest string first. LIMIT and OFFSET count rows, so limit
    // 20 with offset 40 returns rows 41 to 60 of that order, which is the third page of 20.
    final String _sql = "SELECT *  FROM waypoints WHERE waypointId IN (SELECT waypointId FROM waypoint_tasks WHERE completed = 0 AND userTaskId = ?) AND placeId IN (SELECT placeId FROM places WHERE workspaceId = ?) ORDER BY createdAt DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, workspaceId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    // Keeps the main query and the five relation queries in one transaction, so the relations are
    // read against the same data as the page.
    __db.beginTransaction();
    try {
      // The true flag lets DBUtil copy the cursor before it is walked twice with other queries
      // running between the passes.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // getColumnIndexOrThrow fails fast if SELECT * no longer returns a column the entity
        // needs.
        final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "waypointId");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
        final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "placeName");
        final int _cursorIndexOfAudioFile = CursorUtil.getColumnIndexOrThrow(_cursor, "audioFile");
        final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
        final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
        final int _cursorIndexOfFromMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "fromMobile");
        final int _cursorIndexOfResources = CursorUtil.getColumnIndexOrThrow(_cursor, "resources");
        final int _cursorIndexOfIsChecklist = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecklist");
        final int _cursorIndexOfCreateLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "createLocation");
        final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "edited");
        final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
        final int _cursorIndexOfPressure = CursorUtil.getColumnIndexOrThrow(_cursor, "pressure");
        final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
        final int _cursorIndexOfWindSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "windSpeed");
        final int _cursorIndexOfWeatherIconCode = CursorUtil.getColumnIndexOrThrow(_cursor, "weatherIconCode");
        final int _cursorIndexOfHaveTask = CursorUtil.getColumnIndexOrThrow(_cursor, "haveTask");
        final int _cursorIndexOfIsResponseTask = CursorUtil.getColumnIndexOrThrow(_cursor, "isResponseTask");
        // Maps from key to related value. Adding a key twice keeps one entry, so ten waypoints by
        // the same creator send one user id to the users query.
        final LongSparseArray<UserEntity> _collectionUser = new LongSparseArray<UserEntity>();
        final LongSparseArray<PlaceEntity> _collectionPlace = new LongSparseArray<PlaceEntity>();
        final LongSparseArray<ArrayList<WaypointResourcesEntity>> _collectionResources = new LongSparseArray<ArrayList<WaypointResourcesEntity>>();
        final LongSparseArray<ArrayList<WaypointTaskEntity>> _collectionTasks = new LongSparseArray<ArrayList<WaypointTaskEntity>>();
        final LongSparseArray<ArrayList<WaypointCheckitemsEntity>> _collectionCheckitems = new LongSparseArray<ArrayList<WaypointCheckitemsEntity>>();
        // First pass only gathers keys; no entity is built until the related rows are loaded.
        while (_cursor.moveToNext()) {
          // Users are keyed by createdBy and places by placeId; the values stay null until the
          // fetch methods fill them.
          if (!_cursor.isNull(_cursorIndexOfCreatedBy)) {
            final long _tmpKey = _cursor.getLong(_cursorIndexOfCreatedBy);
            _collectionUser.put(_tmpKey, null);
          }
          if (!_cursor.isNull(_cursorIndexOfPlaceId)) {
            final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfPlaceId);
            _collectionPlace.put(_tmpKey_1, null);
          }
          // An empty list is stored per waypointId so the fetch method knows which ids to ask for
          // and has a list ready to append to.
          if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
            final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfWaypointId);
            ArrayList<WaypointResourcesEntity> _tmpRelation = _collectionResources.get(_tmpKey_2);
            if (_tmpRelation == null) {
              _tmpRelation = new ArrayList<WaypointResourcesEntity>();
              _collectionResources.put(_tmpKey_2, _tmpRelation);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
            final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfWaypointId);
            ArrayList<WaypointTaskEntity> _tmpRelation_1 = _collectionTasks.get(_tmpKey_3);
            if (_tmpRelation_1 == null) {
              _tmpRelation_1 = new ArrayList<WaypointTaskEntity>();
              _collectionTasks.put(_tmpKey_3, _tmpRelation_1);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
            final long _tmpKey_4 = _cursor.getLong(_cursorIndexOfWaypointId);
            ArrayList<WaypointCheckitemsEntity> _tmpRelation_2 = _collectionCheckitems.get(_tmpKey_4);
            if (_tmpRelation_2 == null) {
              _tmpRelation_2 = new ArrayList<WaypointCheckitemsEntity>();
              _collectionCheckitems.put(_tmpKey_4, _tmpRelation_2);
            }
          }
        }
        // Rewinds to before the first row so the second pass can start again with moveToNext.
        _cursor.moveToPosition(-1);
        // Each fetch fills its map in place and runs one IN query per batch of keys rather than
        // one query per waypoint.
        __fetchRelationshipusersAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUserEntity(_collectionUser);
        __fetchRelationshipplacesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesPlaceEntity(_collectionPlace);
        __fetchRelationshipwaypointResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointResourcesEntity(_collectionResources);
        __fetchRelationshipwaypointTasksAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointTaskEntity(_collectionTasks);
        __fetchRelationshipwaypointCheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointCheckitemsEntity(_collectionCheckitems);
        // Sized to the row count because each row produces exactly one WaypointData.
        final List<WaypointData> _result = new ArrayList<WaypointData>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final WaypointData _item;
          final WaypointEntity _tmpWaypoint;
          // A waypoint object is built unless every column of the row is NULL, in which case the
          // waypoint field is left null.
          if (! (_cursor.isNull(_cursorIndexOfWaypointId) && _cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfPlaceName) && _cursor.isNull(_cursorIndexOfAudioFile) && _cursor.isNull(_cursorIndexOfCreatedBy) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfActive) && _cursor.isNull(_cursorIndexOfFromMobile) && _cursor.isNull(_cursorIndexOfResources) && _cursor.isNull(_cursorIndexOfIsChecklist) && _cursor.isNull(_cursorIndexOfCreateLocation) && _cursor.isNull(_cursorIndexOfEdited) && _cursor.isNull(_cursorIndexOfTemperature) && _cursor.isNull(_cursorIndexOfPressure) && _cursor.isNull(_cursorIndexOfHumidity) && _cursor.isNull(_cursorIndexOfWindSpeed) && _cursor.isNull(_cursorIndexOfWeatherIconCode) && _cursor.isNull(_cursorIndexOfHaveTask) && _cursor.isNull(_cursorIndexOfIsResponseTask))) {
            _tmpWaypoint = new WaypointEntity();
            // Primitive setters take getInt directly because the insert never stores NULL in these
            // columns.
            _tmpWaypoint.setWaypointId(_cursor.getInt(_cursorIndexOfWaypointId));
            _tmpWaypoint.setUuid(_cursor.getString(_cursorIndexOfUuid));
            _tmpWaypoint.setPlaceId(_cursor.getInt(_cursorIndexOfPlaceId));
            _tmpWaypoint.setPlaceName(_cursor.getString(_cursorIndexOfPlaceName));
            _tmpWaypoint.setAudioFile(_cursor.getString(_cursorIndexOfAudioFile));
            _tmpWaypoint.setCreatedBy(_cursor.getInt(_cursorIndexOfCreatedBy));
            _tmpWaypoint.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
            _tmpWaypoint.setText(_cursor.getString(_cursorIndexOfText));
            final int _tmp;
            // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpWaypoint.setActive(_tmp != 0);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFromMobile);
            _tmpWaypoint.setFromMobile(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfResources);
            _tmpWaypoint.setResources(_tmp_2 != 0);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsChecklist);
            _tmpWaypoint.setChecklist(_tmp_3 != 0);
            _tmpWaypoint.setCreateLocation(_cursor.getString(_cursorIndexOfCreateLocation));
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfEdited);
            _tmpWaypoint.setEdited(_tmp_4 != 0);
            final Double _tmpTemperature;
            // Checked for NULL first, because getDouble cannot signal a missing value and the
            // field must stay null when no reading was stored.
            if (_cursor.isNull(_cursorIndexOfTemperature)) {
              _tmpTemperature = null;
            } else {
              _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
            }
            _tmpWaypoint.setTemperature(_tmpTemperature);
            final Double _tmpPressure;
            if (_cursor.isNull(_cursorIndexOfPressure)) {
              _tmpPressure = null;
            } else {
              _tmpPressure = _cursor.getDouble(_cursorIndexOfPressure);
            }
            _tmpWaypoint.setPressure(_tmpPressure);
            final Double _tmpHumidity;
            if (_cursor.isNull(_cursorIndexOfHumidity)) {
              _tmpHumidity = null;
            } else {
              _tmpHumidity = _cursor.getDouble(_cursorIndexOfHumidity);
            }
            _tmpWaypoint.setHumidity(_tmpHumidity);
            final Double _tmpWindSpeed;
            if (_cursor.isNull(_cursorIndexOfWindSpeed)) {
              _tmpWindSpeed = null;
            } else {
              _tmpWindSpeed = _cursor.getDouble(_cursorIndexOfWindSpeed);
            }
            _tmpWaypoint.setWindSpeed(_tmpWindSpeed);
            _tmpWaypoint.setWeatherIconCode(_cursor.getString(_cursorIndexOfWeatherIconCode));
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHaveTask);
            _tmpWaypoint.setHaveTask(_tmp_5 != 0);
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsResponseTask);
            _tmpWaypoint.setResponseTask(_tmp_6 != 0);
          } else {
            _tmpWaypoint = null;
          }
          final UserEntity _tmpUser;
          // Looks up the user loaded by the fetch; if createdBy matched no row in users, the entry
          // is still null and so is the user field.
          if (!_cursor.isNull(_cursorIndexOfCreatedBy)) {
            final long _tmpKey_5 = _cursor.getLong(_cursorIndexOfCreatedBy);
            _tmpUser = _collectionUser.get(_tmpKey_5);
          } else {
            _tmpUser = null;
          }
          final PlaceEntity _tmpPlace;
          // Same lookup for the place; a placeId missing from places leaves the place field null.
          if (!_cursor.isNull(_cursorIndexOfPlaceId)) {
            final long _tmpKey_6 = _cursor.getLong(_cursorIndexOfPlaceId);
            _tmpPlace = _collectionPlace.get(_tmpKey_6);
          } else {
            _tmpPlace = null;
          }
          // Each list falls back to a fresh empty list, so callers get an empty list rather than
          // null when a waypoint has no children.
          ArrayList<WaypointResourcesEntity> _tmpResourcesList = null;
          if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
            final long _tmpKey_7 = _cursor.getLong(_cursorIndexOfWaypointId);
            _tmpResourcesList = _collectionResources.get(_tmpKey_7);
          }
          if (_tmpResourcesList == null) {
            _tmpResourcesList = new ArrayList<WaypointResourcesEntity>();
          }
          ArrayList<WaypointTaskEntity> _tmpTasksList = null;
          if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
            final long _tmpKey_8 = _cursor.getLong(_cursorIndexOfWaypointId);
            // The tasks list holds every task row for the waypoint, completed or not, not only the
            // incomplete ones that selected it.
            _tmpTasksList = _collectionTasks.get(_tmpKey_8);
          }
          if (_tmpTasksList == null) {
            _tmpTasksList = new ArrayList<WaypointTaskEntity>();
          }
          ArrayList<WaypointCheckitemsEntity> _tmpCheckitemsList = null;
          if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
            final long _tmpKey_9 = _cursor.getLong(_cursorIndexOfWaypointId);
            _tmpCheckitemsList = _collectionCheckitems.get(_tmpKey_9);
          }
          if (_tmpCheckitemsList == null) {
            _tmpCheckitemsList = new ArrayList<WaypointCheckitemsEntity>();
          }
          // The child lists are the same objects the fetch methods filled, not copies.
          _item = new WaypointData();
          _item.waypoint = _tmpWaypoint;
          _item.user = _tmpUser;
          _item.place = _tmpPlace;
          _item.resources = _tmpResourcesList;
          _item.tasks = _tmpTasksList;
          _item.checkitems = _tmpCheckitemsList;
          _result.add(_item);
        }
        // Committing marks the reads as complete; the result is returned only after this succeeds.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Cursor and pooled query are released before the outer finally ends the transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Fills each null value in the map with the user whose userId equals its key. Keys with no
  // matching user keep a null value.
  private void __fetchRelationshipusersAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUserEntity(
      final LongSparseArray<UserEntity> _map) {
    // No keys means no query, which also avoids an IN clause with zero placeholders.
    if (_map.isEmpty()) {
      return;
    }
    // Splits large key sets into batches of the bind-parameter cap, since each key needs its own
    // placeholder. With a cap of 999, 1,500 keys run as one batch of 999 and one of 501.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<UserEntity> _tmpInnerMap = new LongSparseArray<UserEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The batch map gets only the keys with null values; the recursive call is under the cap,
        // so it goes straight to the query branch.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipusersAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUserEntity(_tmpInnerMap);
          // Copies the loaded users from the batch map back into the caller's map, because the
          // batch map holds separate value slots.
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<UserEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial batch; it is skipped when the key count is an exact multiple of the
      // cap.
      if(_tmpIndex > 0) {
        __fetchRelationshipusersAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUserEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    // Builds the IN list with one placeholder per key, so three keys produce "IN (?,?,?)" and
    // three binds.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `userId`,`uuid`,`email`,`userName`,`blobName` FROM `users` WHERE `userId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in the map's own index order, starting at parameter 1.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without a userId column no row can be matched to a key, so the method returns and the map
      // keeps its null values.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "userId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Missing columns give -1 and their setters are skipped, leaving those fields at the
      // entity's defaults rather than failing.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(_cursor, "userId");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(_cursor, "uuid");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndex(_cursor, "email");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndex(_cursor, "userName");
      final int _cursorIndexOfBlobName = CursorUtil.getColumnIndex(_cursor, "blobName");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Only keys that were asked for are filled; a returned row for any other id would be
          // ignored.
          if (_map.containsKey(_tmpKey)) {
            final UserEntity _item_1;
            _item_1 = new UserEntity();
            if (_cursorIndexOfUserId != -1) {
              _item_1.setUserId(_cursor.getInt(_cursorIndexOfUserId));
            }
            if (_cursorIndexOfUuid != -1) {
              _item_1.setUuid(_cursor.getString(_cursorIndexOfUuid));
            }
            if (_cursorIndexOfEmail != -1) {
              _item_1.setEmail(_cursor.getString(_cursorIndexOfEmail));
            }
            if (_cursorIndexOfUserName != -1) {
              _item_1.setUserName(_cursor.getString(_cursorIndexOfUserName));
            }
            if (_cursorIndexOfBlobName != -1) {
              _item_1.setBlobName(_cursor.getString(_cursorIndexOfBlobName));
            }
            // Replaces the null placeholder for this key with the loaded user.
            _map.put(_tmpKey, _item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Same batch-and-fill pattern as the users fetch, keyed by placeId against the places table.
  private void __fetchRelationshipplacesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesPlaceEntity(
      final LongSparseArray<PlaceEntity> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<PlaceEntity> _tmpInnerMap = new LongSparseArray<PlaceEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // As with users, the batch map starts with null values and the results are copied back
        // with putAll after each batch.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipplacesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesPlaceEntity(_tmpInnerMap);
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<PlaceEntity>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipplacesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesPlaceEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects every place column that the entity setters below read.
    _stringBuilder.append("SELECT `placeId`,`placeName`,`latitude`,`longitude`,`workspaceId`,`active` FROM `places` WHERE `placeId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "placeId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndex(_cursor, "placeId");
      final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndex(_cursor, "placeName");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(_cursor, "longitude");
      final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndex(_cursor, "workspaceId");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndex(_cursor, "active");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          if (_map.containsKey(_tmpKey)) {
            final PlaceEntity _item_1;
            _item_1 = new PlaceEntity();
            if (_cursorIndexOfPlaceId != -1) {
              _item_1.setPlaceId(_cursor.getInt(_cursorIndexOfPlaceId));
            }
            if (_cursorIndexOfPlaceName != -1) {
              _item_1.setPlaceName(_cursor.getString(_cursorIndexOfPlaceName));
            }
            // Coordinates are boxed Doubles, so a NULL coordinate stays null instead of becoming
            // 0.0.
            if (_cursorIndexOfLatitude != -1) {
              final Double _tmpLatitude;
              if (_cursor.isNull(_cursorIndexOfLatitude)) {
                _tmpLatitude = null;
              } else {
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              }
              _item_1.setLatitude(_tmpLatitude);
            }
            if (_cursorIndexOfLongitude != -1) {
              final Double _tmpLongitude;
              if (_cursor.isNull(_cursorIndexOfLongitude)) {
                _tmpLongitude = null;
              } else {
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              }
              _item_1.setLongitude(_tmpLongitude);
            }
            // workspaceId is nullable on places, so a place with no workspace reads back as null.
            if (_cursorIndexOfWorkspaceId != -1) {
              final Integer _tmpWorkspaceId;
              if (_cursor.isNull(_cursorIndexOfWorkspaceId)) {
                _tmpWorkspaceId = null;
              } else {
                _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
              }
              _item_1.setWorkspaceId(_tmpWorkspaceId);
            }
            // Nonzero stored values read as true.
            if (_cursorIndexOfActive != -1) {
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfActive);
              _item_1.setActive(_tmp != 0);
            }
            _map.put(_tmpKey, _item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Appends task-free resource rows to the list already stored under each waypointId. No putAll is
  // needed after a batch because the batch map holds the same list objects as the caller's map.
  private void __fetchRelationshipwaypointResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointResourcesEntity(
      final LongSparseArray<ArrayList<WaypointResourcesEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<WaypointResourcesEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<WaypointResourcesEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Copies both key and list reference, so rows appended in the recursive call land in the
        // caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipwaypointResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointResourcesEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<WaypointResourcesEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipwaypointResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointResourcesEntity(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects resources by their parent waypointId, so one waypoint can receive many rows.
    _stringBuilder.append("SELECT `resourceId`,`waypointId`,`resourceUuid` FROM `waypoint_resources` WHERE `waypointId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "waypointId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndex(_cursor, "resourceId");
      final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndex(_cursor, "waypointId");
      final int _cursorIndexOfResourceUuid = CursorUtil.getColumnIndex(_cursor, "resourceUuid");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Rows whose waypointId has no list in the map are skipped.
          final ArrayList<WaypointResourcesEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final WaypointResourcesEntity _item_1;
            _item_1 = new WaypointResourcesEntity();
            if (_cursorIndexOfResourceId != -1) {
              _item_1.setResourceId(_cursor.getInt(_cursorIndexOfResourceId));
            }
            if (_cursorIndexOfWaypointId != -1) {
              _item_1.setWaypointId(_cursor.getInt(_cursorIndexOfWaypointId));
            }
            if (_cursorIndexOfResourceUuid != -1) {
              _item_1.setResourceUuid(_cursor.getString(_cursorIndexOfResourceUuid));
            }
            // Appends rather than replaces, so two resource rows for waypoint 7 leave its list
            // with two entries.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Appends every task row whose waypointId is a key in the map, with the same shared-list
  // batching as the resources fetch. No completed or user filter is applied here.
  private void __fetchRelationshipwaypointTasksAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointTaskEntity(
      final LongSparseArray<ArrayList<WaypointTaskEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<WaypointTaskEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<WaypointTaskEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipwaypointTasksAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointTaskEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<WaypointTaskEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipwaypointTasksAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointTaskEntity(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `taskId`,`waypointId`,`userTaskId`,`expireDate`,`completedDate`,`completed`,`responseWaypoint` FROM `waypoint_tasks` WHERE `waypointId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "waypointId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfTaskId = CursorUtil.getColumnIndex(_cursor, "taskId");
      final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndex(_cursor, "waypointId");
      final int _cursorIndexOfUserTaskId = CursorUtil.getColumnIndex(_cursor, "userTaskId");
      final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndex(_cursor, "expireDate");
      final int _cursorIndexOfCompletedDate = CursorUtil.getColumnIndex(_cursor, "completedDate");
      final int _cursorIndexOfCompleted = CursorUtil.getColumnIndex(_cursor, "completed");
      final int _cursorIndexOfResponseWaypoint = CursorUtil.getColumnIndex(_cursor, "responseWaypoint");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<WaypointTaskEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final WaypointTaskEntity _item_1;
            _item_1 = new WaypointTaskEntity();
            if (_cursorIndexOfTaskId != -1) {
              _item_1.setTaskId(_cursor.getInt(_cursorIndexOfTaskId));
            }
            // A task's waypointId is nullable, so the stored NULL is kept as null.
            if (_cursorIndexOfWaypointId != -1) {
              final Integer _tmpWaypointId;
              if (_cursor.isNull(_cursorIndexOfWaypointId)) {
                _tmpWaypointId = null;
              } else {
                _tmpWaypointId = _cursor.getInt(_cursorIndexOfWaypointId);
              }
              _item_1.setWaypointId(_tmpWaypointId);
            }
            if (_cursorIndexOfUserTaskId != -1) {
              final Integer _tmpUserTaskId;
              if (_cursor.isNull(_cursorIndexOfUserTaskId)) {
                _tmpUserTaskId = null;
              } else {
                _tmpUserTaskId = _cursor.getInt(_cursorIndexOfUserTaskId);
              }
              _item_1.setUserTaskId(_tmpUserTaskId);
            }
            if (_cursorIndexOfExpireDate != -1) {
              _item_1.setExpireDate(_cursor.getString(_cursorIndexOfExpireDate));
            }
            if (_cursorIndexOfCompletedDate != -1) {
              _item_1.setCompletedDate(_cursor.getString(_cursorIndexOfCompletedDate));
            }
            // Reads the three-state flag back: NULL stays null, 0 gives false and any other value
            // gives true.
            if (_cursorIndexOfCompleted != -1) {
              final Boolean _tmpCompleted;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfCompleted)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfCompleted);
              }
              _tmpCompleted = _tmp == null ? null : _tmp != 0;
              _item_1.setCompleted(_tmpCompleted);
            }
            // responseWaypoint is a nullable integer and keeps NULL as null.
            if (_cursorIndexOfResponseWaypoint != -1) {
              final Integer _tmpResponseWaypoint;
              if (_cursor.isNull(_cursorIndexOfResponseWaypoint)) {
                _tmpResponseWaypoint = null;
              } else {
                _tmpResponseWaypoint = _cursor.getInt(_cursorIndexOfResponseWaypoint);
              }
              _item_1.setResponseWaypoint(_tmpResponseWaypoint);
            }
            // Each matching task row becomes a new entity added to its waypoint's list.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Appends checklist item rows to the list under their waypointId, with the same batching and
  // shared lists as the resources fetch.
  private void __fetchRelationshipwaypointCheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointCheckitemsEntity(
      final LongSparseArray<ArrayList<WaypointCheckitemsEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<WaypointCheckitemsEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<WaypointCheckitemsEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipwaypointCheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointCheckitemsEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<WaypointCheckitemsEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipwaypointCheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesWaypointCheckitemsEntity(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `waypointCheckitemId`,`waypointId`,`checklistName`,`checkitemName`,`conforme`,`amount`,`text`,`resources` FROM `waypoint_checkitems` WHERE `waypointId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "waypointId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfWaypointCheckitemId = CursorUtil.getColumnIndex(_cursor, "waypointCheckitemId");
      final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndex(_cursor, "waypointId");
      final int _cursorIndexOfChecklistName = CursorUtil.getColumnIndex(_cursor, "checklistName");
      final int _cursorIndexOfCheckitemName = CursorUtil.getColumnIndex(_cursor, "checkitemName");
      final int _cursorIndexOfConforme = CursorUtil.getColumnIndex(_cursor, "conforme");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndex(_cursor, "amount");
      final int _cursorIndexOfText = CursorUtil.getColumnIndex(_cursor, "text");
      final int _cursorIndexOfResources = CursorUtil.getColumnIndex(_cursor, "resources");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<WaypointCheckitemsEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final WaypointCheckitemsEntity _item_1;
            _item_1 = new WaypointCheckitemsEntity();
            if (_cursorIndexOfWaypointCheckitemId != -1) {
              _item_1.setWaypointCheckitemId(_cursor.getInt(_cursorIndexOfWaypointCheckitemId));
            }
            if (_cursorIndexOfWaypointId != -1) {
              _item_1.setWaypointId(_cursor.getInt(_cursorIndexOfWaypointId));
            }
            if (_cursorIndexOfChecklistName != -1) {
              _item_1.setChecklistName(_cursor.getString(_cursorIndexOfChecklistName));
            }
            if (_cursorIndexOfCheckitemName != -1) {
              _item_1.setCheckitemName(_cursor.getString(_cursorIndexOfCheckitemName));
            }
            // conforme is read as a primitive int, so a stored NULL would not stay null here.
            if (_cursorIndexOfConforme != -1) {
              _item_1.setConforme(_cursor.getInt(_cursorIndexOfConforme));
            }
            // amount is a boxed Double, so NULL is kept as null rather than 0.0.
            if (_cursorIndexOfAmount != -1) {
              final Double _tmpAmount;
              if (_cursor.isNull(_cursorIndexOfAmount)) {
                _tmpAmount = null;
              } else {
                _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
              }
              _item_1.setAmount(_tmpAmount);
            }
            if (_cursorIndexOfText != -1) {
              _item_1.setText(_cursor.getString(_cursorIndexOfText));
            }
            // resources keeps three states: NULL gives null, 0 gives false, and any other value
            // gives true.
            if (_cursorIndexOfResources != -1) {
              final Boolean _tmpResources;
              final Integer _tmp;
              if (_cursor.isNull(_cursorIndexOfResources)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfResources);
              }
              _tmpResources = _tmp == null ? null : _tmp != 0;
              _item_1.setResources(_tmpResources);
            }
            // Adds the item to its waypoint's list; the list is the one later placed on
            // WaypointData.checkitems.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
