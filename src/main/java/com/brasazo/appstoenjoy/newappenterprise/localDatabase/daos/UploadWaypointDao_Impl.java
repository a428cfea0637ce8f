/*
 * Keeps a local queue of waypoints, checkitems, attached resources, tasks and places that are
 * waiting for upload, and maps each entity to a row of its upload table in a Room SQLite database.
 * Writes go through insertion adapters or shared prepared statements that the constructor builds
 * once and that are reused afterwards, and each write runs in its own transaction. Reads map
 * cursor columns back onto entity setters. The two nested list queries first read their main rows
 * and collect the keys, then pass those keys to private relation fetchers that run one IN query
 * per child table and fill lists keyed by waypoint or checkitem id. The checkitems fetcher nests a
 * fetch of checkitem resources, so a single getAllUploadWaypoints call can run several queries
 * inside one transaction. Every public method except checkSpaceUserWaypointLimit runs its SQL on
 * the calling thread.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.converters.DateConverters;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadTaskEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadWaypointEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadCheckitemData;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadTaskWaypointData;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadWaypointData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All fields are final and set once in the constructor. The only state that changes after that
 * lives inside the shared statement objects, which each method acquires and releases around a
 * single execution.
 */
public final class UploadWaypointDao_Impl implements UploadWaypointDao {
  /**
   * Database that every adapter, statement and query in this class runs against. It also supplies
   * the transactions wrapped around each write and the invalidation tracker that drives the
   * LiveData query.
   */
  private final RoomDatabase __db;

  /**
   * Writes full waypoint rows. Because its SQL is INSERT OR REPLACE, a row that clashes with an
   * existing key replaces the old row instead of failing.
   */
  private final EntityInsertionAdapter<UploadWaypointEntity> __insertionAdapterOfUploadWaypointEntity;

  /**
   * Writes checkitem rows. Their generated waypointCheckitemId is the key that checkitem resources
   * point back to.
   */
  private final EntityInsertionAdapter<UploadCheckitemsEntity> __insertionAdapterOfUploadCheckitemsEntity;

  /**
   * Writes resource rows attached to a checkitem through waypointCheckitemId.
   */
  private final EntityInsertionAdapter<UploadCheckitemResourcesEntity> __insertionAdapterOfUploadCheckitemResourcesEntity;

  /**
   * Writes resource rows attached directly to a waypoint through waypointId.
   */
  private final EntityInsertionAdapter<UploadResourcesEntity> __insertionAdapterOfUploadResourcesEntity;

  /**
   * Writes task rows. Unlike the other adapters, its key column is bound exactly as given, with no
   * nullif.
   */
  private final EntityInsertionAdapter<UploadTaskEntity> __insertionAdapterOfUploadTaskEntity;

  /**
   * Each shared statement is compiled the first time it is acquired and then handed out again on
   * later calls. Each caller releases it in a finally block; if a statement is never released,
   * every later acquire compiles a fresh one instead of reusing it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadWaypointPlaces;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWaypointResource;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWaypointResource;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCheckitemResource;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCheckitemResource;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadWaypoint;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadTask;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only the SQL text is set up here. Each createQuery runs when its statement is first acquired,
   * so building the DAO does not touch the database.
   */
  public UploadWaypointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadWaypointEntity = new EntityInsertionAdapter<UploadWaypointEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a zero waypointId into NULL before insertion. A freshly built entity
        // whose id is still 0 therefore gets a key assigned by SQLite, and does not overwrite a
        // row stored under id 0.
        return "INSERT OR REPLACE INTO `upload_waypoints` (`waypointId`,`uuid`,`placeId`,`offlinePlace`,`workspaceId`,`workgroupIds`,`tagIds`,`measureIds`,`createdBy`,`createdAt`,`isChecklist`,`text`,`createLocation`,`userTaskId`,`expireDate`,`isResponseTask`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadWaypointEntity value) {
        // Bind positions 1 to 16 follow the column list in createQuery one by one. Adding or
        // reordering a column means changing both the SQL and these indexes together.
        stmt.bindLong(1, value.getWaypointId());
        // Nullable strings take the bindNull path, so a null field is stored as SQL NULL and read
        // back as a null String.
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        stmt.bindLong(3, value.getPlaceId());
        final int _tmp;
        // Booleans are stored as 1 or 0. Readers convert with != 0, so any nonzero value reads
        // back as true.
        _tmp = value.isOfflinePlace() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getWorkspaceId());
        if (value.getWorkgroupIds() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWorkgroupIds());
        }
        if (value.getTagIds() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTagIds());
        }
        if (value.getMeasureIds() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMeasureIds());
        }
        stmt.bindLong(9, value.getCreatedBy());
        // The date goes through DateConverters as a Long. When the converter yields null, the
        // column is bound NULL instead of calling bindLong on a null value.
        final Long _tmp_1 = DateConverters.dateToTimestamp(value.getCreatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.isChecklist() ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        if (value.getText() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getText());
        }
        if (value.getCreateLocation() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCreateLocation());
        }
        // userTaskId is a primitive, so it is always stored as a number and never as NULL.
        stmt.bindLong(14, value.getUserTaskId());
        final Long _tmp_3 = DateConverters.dateToTimestamp(value.getExpireDate());
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.isResponseTask() ? 1 : 0;
        stmt.bindLong(16, _tmp_4);
      }
    };
    this.__insertionAdapterOfUploadCheckitemsEntity = new EntityInsertionAdapter<UploadCheckitemsEntity>(__db) {
      @Override
      public String createQuery() {
        // Same nullif rule as for waypoints: a checkitem whose waypointCheckitemId is 0 gets a new
        // key, and insertUploadCheckitem returns that key.
        return "INSERT OR REPLACE INTO `upload_waypoints_checkitems` (`waypointCheckitemId`,`waypointId`,`checkitemId`,`conforme`,`ammount`,`text`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadCheckitemsEntity value) {
        stmt.bindLong(1, value.getWaypointCheckitemId());
        stmt.bindLong(2, value.getWaypointId());
        stmt.bindLong(3, value.getCheckitemId());
        // conforme is stored as an integer and ammount as a double. Only text can be NULL in this
        // row.
        stmt.bindLong(4, value.getConforme());
        stmt.bindDouble(5, value.getAmmount());
        if (value.getText() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getText());
        }
      }
    };
    this.__insertionAdapterOfUploadCheckitemResourcesEntity = new EntityInsertionAdapter<UploadCheckitemResourcesEntity>(__db) {
      @Override
      public String createQuery() {
        // The resource key uses nullif as well. waypointCheckitemId must hold the id returned by
        // insertUploadCheckitem, or the checkitem fetcher will never attach the resource.
        return "INSERT OR REPLACE INTO `upload_waypoints_checkitem_resources` (`resourceId`,`waypointCheckitemId`,`resourceUuid`,`resourceUrl`,`uploaded`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadCheckitemResourcesEntity value) {
        stmt.bindLong(1, value.getResourceId());
        stmt.bindLong(2, value.getWaypointCheckitemId());
        if (value.getResourceUuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResourceUuid());
        }
        if (value.getResourceUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getResourceUrl());
        }
        final int _tmp;
        // The uploaded flag starts at whatever the entity carries. updateCheckitemResource later
        // sets it to 1.
        _tmp = value.isUploaded() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__insertionAdapterOfUploadResourcesEntity = new EntityInsertionAdapter<UploadResourcesEntity>(__db) {
      @Override
      public String createQuery() {
        // These resources are found by waypointId. The value must equal an id in upload_waypoints
        // for getAllUploadWaypoints to list them.
        return "INSERT OR REPLACE INTO `upload_waypoint_resources` (`resourceId`,`waypointId`,`resourceUuid`,`resourceUrl`,`uploaded`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadResourcesEntity value) {
        stmt.bindLong(1, value.getResourceId());
        stmt.bindLong(2, value.getWaypointId());
        if (value.getResourceUuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResourceUuid());
        }
        if (value.getResourceUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getResourceUrl());
        }
        final int _tmp;
        _tmp = value.isUploaded() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__insertionAdapterOfUploadTaskEntity = new EntityInsertionAdapter<UploadTaskEntity>(__db) {
      @Override
      public String createQuery() {
        // With no nullif here, a taskId of 0 is stored as 0. Inserting a second task under the
        // same key replaces the first wherever the key is constrained.
        return "INSERT OR REPLACE INTO `upload_tasks` (`taskId`,`waypointId`,`completedDate`,`responseWaypointId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadTaskEntity value) {
        stmt.bindLong(1, value.getTaskId());
        stmt.bindLong(2, value.getWaypointId());
        final Long _tmp = DateConverters.dateToTimestamp(value.getCompletedDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // responseWaypointId is the key that getAllUploadTasks uses to load the linked waypoint.
        // It is stored even when no such waypoint exists.
        stmt.bindLong(4, value.getResponseWaypointId());
      }
    };
    this.__preparedStmtOfUpdateUploadWaypointPlaces = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows still flagged offlinePlace = 1 are moved, and the flag is cleared in the same
        // statement. For example, rows (placeId 7, offline 1) and (7, offline 0) with new 42 and
        // old 7 become (42, 0) and (7, 0). Running the call again with old 7 then changes nothing.
        final String _query = "UPDATE upload_waypoints SET placeId = ?, offlinePlace = 0 WHERE placeId = ? AND offlinePlace = 1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWaypointResource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets uploaded to 1 on a single waypoint resource. An unknown resourceId matches no row
        // and is not an error.
        final String _query = "UPDATE upload_waypoint_resources SET uploaded = 1 WHERE resourceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteWaypointResource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes one waypoint resource row by its key.
        final String _query = "DELETE FROM upload_waypoint_resources WHERE resourceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCheckitemResource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same as the waypoint-resource flag update, but for the checkitem resource table.
        final String _query = "UPDATE upload_waypoints_checkitem_resources SET uploaded = 1 WHERE resourceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteCheckitemResource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes one checkitem resource row by its key.
        final String _query = "DELETE FROM upload_waypoints_checkitem_resources WHERE resourceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUploadWaypoint = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only from upload_waypoints. Rows in the resource and checkitem tables are not
        // touched by this statement.
        final String _query = "DELETE FROM upload_waypoints WHERE waypointId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUploadTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes the task row with the given taskId.
        final String _query = "DELETE FROM upload_tasks WHERE taskId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties upload_waypoints only. The resource, checkitem, task and place tables are left
        // as they are by this statement.
        final String _query = "DELETE FROM upload_waypoints";
        return _query;
      }
    };
  }

  @Override
  public long insertUploadWaypoint(final UploadWaypointEntity waypoint) {
    // Returns the rowid of the inserted row. With a waypointId of 0 this is the new key, which
    // later checkitems and resources must carry as waypointId.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfUploadWaypointEntity.insertAndReturnId(waypoint);
      // Success is marked before returning. If the insert throws, endTransaction in the finally
      // block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertUploadCheckitem(final UploadCheckitemsEntity checkitem) {
    // The returned rowid is the value that checkitem resources need as their waypointCheckitemId.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfUploadCheckitemsEntity.insertAndReturnId(checkitem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUploadCheckitemResources(final List<UploadCheckitemResourcesEntity> ress) {
    // The whole list goes in one transaction. If any row fails, none of the list is kept, and an
    // empty list commits nothing.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadCheckitemResourcesEntity.insert(ress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUploadWaypointResources(final List<UploadResourcesEntity> ress) {
    // Same all-or-nothing batch as the checkitem resources, written to upload_waypoint_resources.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadResourcesEntity.insert(ress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUploadTask(final UploadTaskEntity task) {
    // Unlike the waypoint and checkitem inserts, this returns nothing, because the task key comes
    // from the caller.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUploadTaskEntity.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUploadWaypointPlaces(final int newPlaceId, final int oldPlaceId) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction begins. The statement goes back to its pool only
    // after endTransaction, in the finally block, so a failing update still returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadWaypointPlaces.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newPlaceId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldPlaceId);
    __db.beginTransaction();
    try {
      // The affected-row count from executeUpdateDelete is discarded, so callers cannot tell
      // whether any offline row matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUploadWaypointPlaces.release(_stmt);
    }
  }

  @Override
  public void updateWaypointResource(final int resourceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWaypointResource.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, resourceId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWaypointResource.release(_stmt);
    }
  }

  @Override
  public void deleteWaypointResource(final int resourceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWaypointResource.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, resourceId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWaypointResource.release(_stmt);
    }
  }

  @Override
  public void updateCheckitemResource(final int resourceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCheckitemResource.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, resourceId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCheckitemResource.release(_stmt);
    }
  }

  @Override
  public void deleteCheckitemResource(final int resourceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCheckitemResource.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, resourceId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCheckitemResource.release(_stmt);
    }
  }

  @Override
  public void deleteUploadWaypoint(final int uploadWaypointId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadWaypoint.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, uploadWaypointId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUploadWaypoint.release(_stmt);
    }
  }

  @Override
  public void deleteUploadTask(final int taskId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadTask.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, taskId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUploadTask.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<UploadWaypointEntity>> checkSpaceUserWaypointLimit(final int userId,
      final int workspaceId, final boolean checklist, final Date startDate, final Date endDate) {
    // Filters by creation time (inclusive at both ends), creator, workspace and checklist flag,
    // skipping response waypoints. LIMIT 2 caps the result, so observers can only tell zero, one,
    // or two or more matches apart.
    final String _sql = "SELECT * FROM upload_waypoints WHERE createdAt BETWEEN ? AND ? AND createdBy = ? AND workspaceId = ? AND isChecklist = ? AND isResponseTask = 0 LIMIT 2";
    // Five placeholders, bound by position in the order they appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // Dates are compared as converted Long values. A null start or end date binds NULL, and
    // BETWEEN against NULL matches no row, so the list comes back empty.
    final Long _tmp = DateConverters.dateToTimestamp(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1 = DateConverters.dateToTimestamp(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, workspaceId);
    _argIndex = 5;
    final int _tmp_2;
    // The flag is bound as 1 or 0 to match how isChecklist is stored by the insertion adapter.
    _tmp_2 = checklist ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    // The LiveData watches upload_waypoints. While it is active, it reruns the callable after each
    // change to that table, and false means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"upload_waypoints"}, false, new Callable<List<UploadWaypointEntity>>() {
      @Override
      public List<UploadWaypointEntity> call() throws Exception {
        // The cursor is read in a single pass, so it does not need to be copied for rewinding.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails loudly if a column is missing. The relation fetchers
          // further down use getColumnIndex instead and skip absent columns.
          final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "waypointId");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
          final int _cursorIndexOfOfflinePlace = CursorUtil.getColumnIndexOrThrow(_cursor, "offlinePlace");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
          final int _cursorIndexOfWorkgroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "workgroupIds");
          final int _cursorIndexOfTagIds = CursorUtil.getColumnIndexOrThrow(_cursor, "tagIds");
          final int _cursorIndexOfMeasureIds = CursorUtil.getColumnIndexOrThrow(_cursor, "measureIds");
          final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfIsChecklist = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecklist");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfCreateLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "createLocation");
          final int _cursorIndexOfUserTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "userTaskId");
          final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expireDate");
          final int _cursorIndexOfIsResponseTask = CursorUtil.getColumnIndexOrThrow(_cursor, "isResponseTask");
          // The capacity comes from the row count, which is at most 2 because of the LIMIT.
          final List<UploadWaypointEntity> _result = new ArrayList<UploadWaypointEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UploadWaypointEntity _item;
            _item = new UploadWaypointEntity();
            final int _tmpWaypointId;
            _tmpWaypointId = _cursor.getInt(_cursorIndexOfWaypointId);
            _item.setWaypointId(_tmpWaypointId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final int _tmpPlaceId;
            _tmpPlaceId = _cursor.getInt(_cursorIndexOfPlaceId);
            _item.setPlaceId(_tmpPlaceId);
            final boolean _tmpOfflinePlace;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOfflinePlace);
            _tmpOfflinePlace = _tmp_1 != 0;
            _item.setOfflinePlace(_tmpOfflinePlace);
            final int _tmpWorkspaceId;
            _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
            _item.setWorkspaceId(_tmpWorkspaceId);
            final String _tmpWorkgroupIds;
            _tmpWorkgroupIds = _cursor.getString(_cursorIndexOfWorkgroupIds);
            _item.setWorkgroupIds(_tmpWorkgroupIds);
            final String _tmpTagIds;
            _tmpTagIds = _cursor.getString(_cursorIndexOfTagIds);
            _item.setTagIds(_tmpTagIds);
            final String _tmpMeasureIds;
            _tmpMeasureIds = _cursor.getString(_cursorIndexOfMeasureIds);
            _item.setMeasureIds(_tmpMeasureIds);
            final int _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getInt(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final Date _tmpCreatedAt;
            final Long _tmp_2;
            // The nullable column is checked first so that DateConverters receives null, not 0,
            // for a missing timestamp.
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = DateConverters.fromTimestamp(_tmp_2);
            _item.setCreatedAt(_tmpCreatedAt);
            final boolean _tmpIsChecklist;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsChecklist);
            _tmpIsChecklist = _tmp_3 != 0;
            _item.setChecklist(_tmpIsChecklist);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            _item.setText(_tmpText);
            final String _tmpCreateLocation;
            _tmpCreateLocation = _cursor.getString(_cursorIndexOfCreateLocation);
            _item.setCreateLocation(_tmpCreateLocation);
            final int _tmpUserTaskId;
            _tmpUserTaskId = _cursor.getInt(_cursorIndexOfUserTaskId);
            _item.setUserTaskId(_tmpUserTaskId);
            final Date _tmpExpireDate;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfExpireDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfExpireDate);
            }
            _tmpExpireDate = DateConverters.fromTimestamp(_tmp_4);
            _item.setExpireDate(_tmpExpireDate);
            final boolean _tmpIsResponseTask;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsResponseTask);
            _tmpIsResponseTask = _tmp_5 != 0;
            _item.setResponseTask(_tmpIsResponseTask);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query object stays held for as long as the LiveData keeps this callable. It
      // goes back to Room's pool only when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<UploadWaypointData> getAllUploadWaypoints() {
    // Response waypoints are left out here. getAllUploadTasks reaches them instead, through a
    // task's responseWaypointId.
    final String _sql = "SELECT * FROM upload_waypoints WHERE isResponseTask = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // One transaction covers the main query and every relation query, so the waypoints and their
    // children are read from the same state.
    __db.beginTransaction();
    try {
      // Passing true allows Room to copy a large result into memory, so the rewind before the
      // second pass can reread every row.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "waypointId");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
        final int _cursorIndexOfOfflinePlace = CursorUtil.getColumnIndexOrThrow(_cursor, "offlinePlace");
        final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
        final int _cursorIndexOfWorkgroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "workgroupIds");
        final int _cursorIndexOfTagIds = CursorUtil.getColumnIndexOrThrow(_cursor, "tagIds");
        final int _cursorIndexOfMeasureIds = CursorUtil.getColumnIndexOrThrow(_cursor, "measureIds");
        final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "createdBy");
        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
        final int _cursorIndexOfIsChecklist = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecklist");
        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
        final int _cursorIndexOfCreateLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "createLocation");
        final int _cursorIndexOfUserTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "userTaskId");
        final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expireDate");
        final int _cursorIndexOfIsResponseTask = CursorUtil.getColumnIndexOrThrow(_cursor, "isResponseTask");
        // Two maps keyed by waypointId, each holding an empty list per waypoint. The fetchers
        // append into these exact list objects.
        final LongSparseArray<ArrayList<UploadResourcesEntity>> _collectionResources = new LongSparseArray<ArrayList<UploadResourcesEntity>>();
        final LongSparseArray<ArrayList<UploadCheckitemData>> _collectionCheckitems = new LongSparseArray<ArrayList<UploadCheckitemData>>();
        // First pass: only collects keys. Rows with a NULL waypointId get no entry and later fall
        // back to empty lists.
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfWaypointId);
            ArrayList<UploadResourcesEntity> _tmpResourcesCollection = _collectionResources.get(_tmpKey);
            if (_tmpResourcesCollection == null) {
              _tmpResourcesCollection = new ArrayList<UploadResourcesEntity>();
              _collectionResources.put(_tmpKey, _tmpResourcesCollection);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfWaypointId);
            ArrayList<UploadCheckitemData> _tmpCheckitemsCollection = _collectionCheckitems.get(_tmpKey_1);
            if (_tmpCheckitemsCollection == null) {
              _tmpCheckitemsCollection = new ArrayList<UploadCheckitemData>();
              _collectionCheckitems.put(_tmpKey_1, _tmpCheckitemsCollection);
            }
          }
        }
        // Rewinds to before the first row so the second loop starts again at row 0.
        _cursor.moveToPosition(-1);
        // Resources and checkitems are loaded with one IN query each, chunked when there are many
        // keys. The checkitems fetcher also loads each checkitem's resources.
        __fetchRelationshipuploadWaypointResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUploadEntitiesUploadResourcesEntity(_collectionResources);
        __fetchRelationshipuploadWaypointsCheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseRelationsUploadCheckitemData(_collectionCheckitems);
        final List<UploadWaypointData> _result = new ArrayList<UploadWaypointData>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final UploadWaypointData _item;
          final UploadWaypointEntity _tmpWaypoint;
          // The waypoint is left null only when every column of the row is NULL. Any non-null
          // column produces an entity.
          if (! (_cursor.isNull(_cursorIndexOfWaypointId) && _cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfOfflinePlace) && _cursor.isNull(_cursorIndexOfWorkspaceId) && _cursor.isNull(_cursorIndexOfWorkgroupIds) && _cursor.isNull(_cursorIndexOfTagIds) && _cursor.isNull(_cursorIndexOfMeasureIds) && _cursor.isNull(_cursorIndexOfCreatedBy) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfIsChecklist) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfCreateLocation) && _cursor.isNull(_cursorIndexOfUserTaskId) && _cursor.isNull(_cursorIndexOfExpireDate) && _cursor.isNull(_cursorIndexOfIsResponseTask))) {
            _tmpWaypoint = new UploadWaypointEntity();
            final int _tmpWaypointId;
            _tmpWaypointId = _cursor.getInt(_cursorIndexOfWaypointId);
            _tmpWaypoint.setWaypointId(_tmpWaypointId);
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _tmpWaypoint.setUuid(_tmpUuid);
            final int _tmpPlaceId;
            _tmpPlaceId = _cursor.getInt(_cursorIndexOfPlaceId);
            _tmpWaypoint.setPlaceId(_tmpPlaceId);
            final boolean _tmpOfflinePlace;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOfflinePlace);
            _tmpOfflinePlace = _tmp != 0;
            _tmpWaypoint.setOfflinePlace(_tmpOfflinePlace);
            final int _tmpWorkspaceId;
            _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
            _tmpWaypoint.setWorkspaceId(_tmpWorkspaceId);
            final String _tmpWorkgroupIds;
            _tmpWorkgroupIds = _cursor.getString(_cursorIndexOfWorkgroupIds);
            _tmpWaypoint.setWorkgroupIds(_tmpWorkgroupIds);
            final String _tmpTagIds;
            _tmpTagIds = _cursor.getString(_cursorIndexOfTagIds);
            _tmpWaypoint.setTagIds(_tmpTagIds);
            final String _tmpMeasureIds;
            _tmpMeasureIds = _cursor.getString(_cursorIndexOfMeasureIds);
            _tmpWaypoint.setMeasureIds(_tmpMeasureIds);
            final int _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getInt(_cursorIndexOfCreatedBy);
            _tmpWaypoint.setCreatedBy(_tmpCreatedBy);
            final Date _tmpCreatedAt;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            _tmpCreatedAt = DateConverters.fromTimestamp(_tmp_1);
            _tmpWaypoint.setCreatedAt(_tmpCreatedAt);
            final boolean _tmpIsChecklist;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsChecklist);
            _tmpIsChecklist = _tmp_2 != 0;
            _tmpWaypoint.setChecklist(_tmpIsChecklist);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            _tmpWaypoint.setText(_tmpText);
            final String _tmpCreateLocation;
            _tmpCreateLocation = _cursor.getString(_cursorIndexOfCreateLocation);
            _tmpWaypoint.setCreateLocation(_tmpCreateLocation);
            final int _tmpUserTaskId;
            _tmpUserTaskId = _cursor.getInt(_cursorIndexOfUserTaskId);
            _tmpWaypoint.setUserTaskId(_tmpUserTaskId);
            final Date _tmpExpireDate;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfExpireDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfExpireDate);
            }
            _tmpExpireDate = DateConverters.fromTimestamp(_tmp_3);
            _tmpWaypoint.setExpireDate(_tmpExpireDate);
            final boolean _tmpIsResponseTask;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsResponseTask);
            _tmpIsResponseTask = _tmp_4 != 0;
            _tmpWaypoint.setResponseTask(_tmpIsResponseTask);
          }  else  {
            _tmpWaypoint = null;
          }
          // The lookup falls back to an empty list, so waypointResources and checkitems are never
          // null, even for a waypoint that has no children.
          ArrayList<UploadResourcesEntity> _tmpWaypointResourcesCollection = null;
          if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
            final long _tmpKey_2;
            _tmpKey_2 = _cursor.getLong(_cursorIndexOfWaypointId);
            _tmpWaypointResourcesCollection = _collectionResources.get(_tmpKey_2);
          }
          if (_tmpWaypointResourcesCollection == null) {
            _tmpWaypointResourcesCollection = new ArrayList<UploadResourcesEntity>();
          }
          ArrayList<UploadCheckitemData> _tmpCheckitemsCollection_1 = null;
          if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
            final long _tmpKey_3;
            _tmpKey_3 = _cursor.getLong(_cursorIndexOfWaypointId);
            _tmpCheckitemsCollection_1 = _collectionCheckitems.get(_tmpKey_3);
          }
          if (_tmpCheckitemsCollection_1 == null) {
            _tmpCheckitemsCollection_1 = new ArrayList<UploadCheckitemData>();
          }
          // Each item bundles the row's entity with the lists the fetchers filled for its
          // waypointId.
          _item = new UploadWaypointData();
          _item.waypoint = _tmpWaypoint;
          _item.waypointResources = _tmpWaypointResourcesCollection;
          _item.checkitems = _tmpCheckitemsCollection_1;
          _result.add(_item);
        }
        // Marked successful inside the inner try. If mapping throws, the transaction rolls back
        // and the cursor and statement are still closed and released.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UploadTaskWaypointData> getAllUploadTasks() {
    // Returns every task with no filter, each paired with the waypoint named by its
    // responseWaypointId.
    final String _sql = "SELECT * FROM upload_tasks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The task query and the waypoint relation queries share one transaction.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
        final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "waypointId");
        final int _cursorIndexOfCompletedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "completedDate");
        final int _cursorIndexOfResponseWaypointId = CursorUtil.getColumnIndexOrThrow(_cursor, "responseWaypointId");
        // Keys map to null placeholders. The waypoint fetcher replaces each placeholder with a
        // loaded UploadWaypointData.
        final LongSparseArray<UploadWaypointData> _collectionResponseWaypoints = new LongSparseArray<UploadWaypointData>();
        while (_cursor.moveToNext()) {
          // Tasks that share a responseWaypointId collapse to one key. That waypoint is therefore
          // loaded once, and the same UploadWaypointData instance is given to each of those tasks.
          if (!_cursor.isNull(_cursorIndexOfResponseWaypointId)) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfResponseWaypointId);
            _collectionResponseWaypoints.put(_tmpKey, null);
          }
        }
        // Rewinds so the second loop can build tasks from the first row again.
        _cursor.moveToPosition(-1);
        // Loads each referenced waypoint along with its resources and checkitems. Nothing filters
        // on isResponseTask here, so any waypoint row can be attached.
        __fetchRelationshipuploadWaypointsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseRelationsUploadWaypointData(_collectionResponseWaypoints);
        final List<UploadTaskWaypointData> _result = new ArrayList<UploadTaskWaypointData>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final UploadTaskWaypointData _item;
          final UploadTaskEntity _tmpTask;
          // The task is null only when all four columns of the row are NULL.
          if (! (_cursor.isNull(_cursorIndexOfTaskId) && _cursor.isNull(_cursorIndexOfWaypointId) && _cursor.isNull(_cursorIndexOfCompletedDate) && _cursor.isNull(_cursorIndexOfResponseWaypointId))) {
            _tmpTask = new UploadTaskEntity();
            final int _tmpTaskId;
            _tmpTaskId = _cursor.getInt(_cursorIndexOfTaskId);
            _tmpTask.setTaskId(_tmpTaskId);
            final int _tmpWaypointId;
            _tmpWaypointId = _cursor.getInt(_cursorIndexOfWaypointId);
            _tmpTask.setWaypointId(_tmpWaypointId);
            final Date _tmpCompletedDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCompletedDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCompletedDate);
            }
            _tmpCompletedDate = DateConverters.fromTimestamp(_tmp);
            _tmpTask.setCompletedDate(_tmpCompletedDate);
            final int _tmpResponseWaypointId;
            _tmpResponseWaypointId = _cursor.getInt(_cursorIndexOfResponseWaypointId);
            _tmpTask.setResponseWaypointId(_tmpResponseWaypointId);
          }  else  {
            _tmpTask = null;
          }
          // If no waypoint row has that id, the placeholder stays null. For example,
          // responseWaypointId 15 with no waypoint 15 gives responseWaypoint == null.
          UploadWaypointData _tmpResponseWaypoint = null;
          if (!_cursor.isNull(_cursorIndexOfResponseWaypointId)) {
            final long _tmpKey_1;
            _tmpKey_1 = _cursor.getLong(_cursorIndexOfResponseWaypointId);
            _tmpResponseWaypoint = _collectionResponseWaypoints.get(_tmpKey_1);
          }
          _item = new UploadTaskWaypointData();
          _item.task = _tmpTask;
          _item.responseWaypoint = _tmpResponseWaypoint;
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UploadPlaceEntity> getAllUploadPlaces() {
    // A single flat query with no transaction and no rewind, so the cursor is not copied.
    final String _sql = "SELECT * FROM upload_places";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "placeName");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
      final List<UploadPlaceEntity> _result = new ArrayList<UploadPlaceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadPlaceEntity _item;
        _item = new UploadPlaceEntity();
        final int _tmpPlaceId;
        _tmpPlaceId = _cursor.getInt(_cursorIndexOfPlaceId);
        _item.setPlaceId(_tmpPlaceId);
        final String _tmpPlaceName;
        _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
        _item.setPlaceName(_tmpPlaceName);
        final Double _tmpLongitude;
        // Longitude and latitude keep SQL NULL as a null Double instead of turning it into 0.0.
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmpLongitude);
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _item.setLatitude(_tmpLatitude);
        final int _tmpWorkspaceId;
        _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
        _item.setWorkspaceId(_tmpWorkspaceId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deletePlaces(final ArrayList<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per id. For example, ids [4, 9, 12] give "DELETE FROM upload_places
    // WHERE placeId IN (?,?,?)".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM upload_places WHERE placeId IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled fresh on every call, because the number of placeholders changes
    // with the list size. It is not pooled like the shared statements.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element is bound as NULL. IN compares by equality, so NULL matches no placeId and
      // deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The transaction wraps only the execution; the SQL is built and bound before it begins.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Appends the upload_waypoint_resources rows onto the list already stored under each waypointId
   * key. It never replaces a list, and it leaves lists with no matching rows empty.
   */
  private void __fetchRelationshipuploadWaypointResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUploadEntitiesUploadResourcesEntity(
      final LongSparseArray<ArrayList<UploadResourcesEntity>> _map) {
    // An empty map returns at once without building an empty IN clause or running a query.
    if (_map.isEmpty()) {
      return;
    }
    // check if the size is too big, if so split in chunks
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<UploadResourcesEntity>> __mapTmp = new LongSparseArray<ArrayList<UploadResourcesEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int __setCounter = 0;
      for (int __key = 0; __key < _map.size(); __key++) {
        long __mapKey = _map.keyAt(__key);
        // Each chunk holds the same list objects as the caller's map, so rows added during the
        // recursive call land in the caller's lists without being copied back.
        __mapTmp.put(__mapKey, _map.valueAt(__key));
        __setCounter++;
        if(__setCounter == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuploadWaypointResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUploadEntitiesUploadResourcesEntity(__mapTmp);
          __mapTmp = new LongSparseArray<ArrayList<UploadResourcesEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          __setCounter = 0;
        }
      }
      // Sends the last, partly filled chunk, such as the 5 keys left over in the example above.
      if(__setCounter > 0) {
        __fetchRelationshipuploadWaypointResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUploadEntitiesUploadResourcesEntity(__mapTmp);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The columns are named explicitly. The cursor layout is therefore fixed by this SQL, not by
    // the table's column order.
    _stringBuilder.append("SELECT `resourceId`,`waypointId`,`resourceUuid`,`resourceUrl`,`uploaded` FROM `upload_waypoint_resources` WHERE `waypointId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bind argument per key and no other arguments.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the sparse array's ascending key order, one per placeholder.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // A single pass over the result, so the cursor is not copied.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "waypointId");
      // Without the key column, rows cannot be matched to lists, so every list stays as it was.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndex(_cursor, "resourceId");
      final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndex(_cursor, "waypointId");
      final int _cursorIndexOfResourceUuid = CursorUtil.getColumnIndex(_cursor, "resourceUuid");
      final int _cursorIndexOfResourceUrl = CursorUtil.getColumnIndex(_cursor, "resourceUrl");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndex(_cursor, "uploaded");
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // A row whose waypointId is not in the map is skipped. Only requested waypoints receive
          // resources.
          final ArrayList<UploadResourcesEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final UploadResourcesEntity _item_1;
            _item_1 = new UploadResourcesEntity();
            // Each field is set only when its column is present; otherwise the entity keeps its
            // default value.
            if (_cursorIndexOfResourceId != -1) {
              final int _tmpResourceId;
              _tmpResourceId = _cursor.getInt(_cursorIndexOfResourceId);
              _item_1.setResourceId(_tmpResourceId);
            }
            if (_cursorIndexOfWaypointId != -1) {
              final int _tmpWaypointId;
              _tmpWaypointId = _cursor.getInt(_cursorIndexOfWaypointId);
              _item_1.setWaypointId(_tmpWaypointId);
            }
            if (_cursorIndexOfResourceUuid != -1) {
              final String _tmpResourceUuid;
              _tmpResourceUuid = _cursor.getString(_cursorIndexOfResourceUuid);
              _item_1.setResourceUuid(_tmpResourceUuid);
            }
            if (_cursorIndexOfResourceUrl != -1) {
              final String _tmpResourceUrl;
              _tmpResourceUrl = _cursor.getString(_cursorIndexOfResourceUrl);
              _item_1.setResourceUrl(_tmpResourceUrl);
            }
            if (_cursorIndexOfUploaded != -1) {
              final boolean _tmpUploaded;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfUploaded);
              _tmpUploaded = _tmp != 0;
              _item_1.setUploaded(_tmpUploaded);
            }
            // Rows are appended in cursor order. There is no ORDER BY, so the list order is
            // whatever SQLite returns.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Same chunk-and-append shape as the waypoint resource fetcher, keyed by waypointCheckitemId on
   * upload_waypoints_checkitem_resources. Only the checkitems fetcher calls it.
   */
  private void __fetchRelationshipuploadWaypointsCheckitemResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUploadEntitiesUploadCheckitemResourcesEntity(
      final LongSparseArray<ArrayList<UploadCheckitemResourcesEntity>> _map) {
    // No checkitem keys means no query, and every checkitem keeps its empty resource list.
    if (_map.isEmpty()) {
      return;
    }
    // check if the size is too big, if so split in chunks
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<UploadCheckitemResourcesEntity>> __mapTmp = new LongSparseArray<ArrayList<UploadCheckitemResourcesEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int __setCounter = 0;
      for (int __key = 0; __key < _map.size(); __key++) {
        long __mapKey = _map.keyAt(__key);
        // The chunk shares the caller's list objects, so appended resources reach the original
        // map.
        __mapTmp.put(__mapKey, _map.valueAt(__key));
        __setCounter++;
        if(__setCounter == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuploadWaypointsCheckitemResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUploadEntitiesUploadCheckitemResourcesEntity(__mapTmp);
          __mapTmp = new LongSparseArray<ArrayList<UploadCheckitemResourcesEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          __setCounter = 0;
        }
      }
      if(__setCounter > 0) {
        __fetchRelationshipuploadWaypointsCheckitemResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUploadEntitiesUploadCheckitemResourcesEntity(__mapTmp);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects resources whose waypointCheckitemId is one of the requested checkitem keys.
    _stringBuilder.append("SELECT `resourceId`,`waypointCheckitemId`,`resourceUuid`,`resourceUrl`,`uploaded` FROM `upload_waypoints_checkitem_resources` WHERE `waypointCheckitemId` IN (");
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
      // Without the key column, the resource rows cannot be attached, and the method returns with
      // every list unchanged.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "waypointCheckitemId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndex(_cursor, "resourceId");
      final int _cursorIndexOfWaypointCheckitemId = CursorUtil.getColumnIndex(_cursor, "waypointCheckitemId");
      final int _cursorIndexOfResourceUuid = CursorUtil.getColumnIndex(_cursor, "resourceUuid");
      final int _cursorIndexOfResourceUrl = CursorUtil.getColumnIndex(_cursor, "resourceUrl");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndex(_cursor, "uploaded");
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Resources that belong to checkitems not in this batch are ignored.
          final ArrayList<UploadCheckitemResourcesEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final UploadCheckitemResourcesEntity _item_1;
            _item_1 = new UploadCheckitemResourcesEntity();
            if (_cursorIndexOfResourceId != -1) {
              final int _tmpResourceId;
              _tmpResourceId = _cursor.getInt(_cursorIndexOfResourceId);
              _item_1.setResourceId(_tmpResourceId);
            }
            if (_cursorIndexOfWaypointCheckitemId != -1) {
              final int _tmpWaypointCheckitemId;
              _tmpWaypointCheckitemId = _cursor.getInt(_cursorIndexOfWaypointCheckitemId);
              _item_1.setWaypointCheckitemId(_tmpWaypointCheckitemId);
            }
            if (_cursorIndexOfResourceUuid != -1) {
              final String _tmpResourceUuid;
              _tmpResourceUuid = _cursor.getString(_cursorIndexOfResourceUuid);
              _item_1.setResourceUuid(_tmpResourceUuid);
            }
            if (_cursorIndexOfResourceUrl != -1) {
              final String _tmpResourceUrl;
              _tmpResourceUrl = _cursor.getString(_cursorIndexOfResourceUrl);
              _item_1.setResourceUrl(_tmpResourceUrl);
            }
            if (_cursorIndexOfUploaded != -1) {
              final boolean _tmpUploaded;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfUploaded);
              _tmpUploaded = _tmp != 0;
              _item_1.setUploaded(_tmpUploaded);
            }
            // Appended in cursor order onto the list owned by the caller's map entry.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Builds an UploadCheckitemData for each upload_waypoints_checkitems row and appends it to its
   * waypoint's list. It runs a nested query for the resources of those checkitems before
   * assembling them.
   */
  private void __fetchRelationshipuploadWaypointsCheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseRelationsUploadCheckitemData(
      final LongSparseArray<ArrayList<UploadCheckitemData>> _map) {
    // An empty map returns before any query, which also skips the nested resource fetch.
    if (_map.isEmpty()) {
      return;
    }
    // check if the size is too big, if so split in chunks
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<UploadCheckitemData>> __mapTmp = new LongSparseArray<ArrayList<UploadCheckitemData>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int __setCounter = 0;
      for (int __key = 0; __key < _map.size(); __key++) {
        long __mapKey = _map.keyAt(__key);
        // Chunks reuse the caller's lists, so appended checkitems appear in the original map.
        __mapTmp.put(__mapKey, _map.valueAt(__key));
        __setCounter++;
        if(__setCounter == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuploadWaypointsCheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseRelationsUploadCheckitemData(__mapTmp);
          __mapTmp = new LongSparseArray<ArrayList<UploadCheckitemData>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          __setCounter = 0;
        }
      }
      if(__setCounter > 0) {
        __fetchRelationshipuploadWaypointsCheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseRelationsUploadCheckitemData(__mapTmp);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects checkitems whose waypointId is among the requested waypoint keys.
    _stringBuilder.append("SELECT `waypointCheckitemId`,`waypointId`,`checkitemId`,`conforme`,`ammount`,`text` FROM `upload_waypoints_checkitems` WHERE `waypointId` IN (");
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
    // Passing true allows the cursor to be copied, because it is read twice: once to collect
    // checkitem keys and once to build the results.
    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
    try {
      // If waypointId is missing, nothing can be attached, and the nested resource fetch is
      // skipped too.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "waypointId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfWaypointCheckitemId = CursorUtil.getColumnIndex(_cursor, "waypointCheckitemId");
      final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndex(_cursor, "waypointId");
      final int _cursorIndexOfCheckitemId = CursorUtil.getColumnIndex(_cursor, "checkitemId");
      final int _cursorIndexOfConforme = CursorUtil.getColumnIndex(_cursor, "conforme");
      final int _cursorIndexOfAmmount = CursorUtil.getColumnIndex(_cursor, "ammount");
      final int _cursorIndexOfText = CursorUtil.getColumnIndex(_cursor, "text");
      // Keyed by waypointCheckitemId, with an empty list per checkitem. These lists become each
      // UploadCheckitemData's checkitemResources.
      final LongSparseArray<ArrayList<UploadCheckitemResourcesEntity>> _collectionCheckitemResources = new LongSparseArray<ArrayList<UploadCheckitemResourcesEntity>>();
      // First pass: gathers checkitem keys only. Rows with a NULL waypointCheckitemId get no entry
      // and fall back to an empty list later.
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_cursorIndexOfWaypointCheckitemId)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfWaypointCheckitemId);
          ArrayList<UploadCheckitemResourcesEntity> _tmpCheckitemResourcesCollection = _collectionCheckitemResources.get(_tmpKey);
          if (_tmpCheckitemResourcesCollection == null) {
            _tmpCheckitemResourcesCollection = new ArrayList<UploadCheckitemResourcesEntity>();
            _collectionCheckitemResources.put(_tmpKey, _tmpCheckitemResourcesCollection);
          }
        }
      }
      // Rewinds to before the first row before the resources are fetched and the second pass
      // starts.
      _cursor.moveToPosition(-1);
      // Fills each checkitem's resource list before any UploadCheckitemData is built, so items are
      // complete when they are appended.
      __fetchRelationshipuploadWaypointsCheckitemResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUploadEntitiesUploadCheckitemResourcesEntity(_collectionCheckitemResources);
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey_1;
          _tmpKey_1 = _cursor.getLong(_itemKeyIndex);
          // Checkitems whose waypoint was not requested are skipped.
          final ArrayList<UploadCheckitemData> _tmpRelation = _map.get(_tmpKey_1);
          if (_tmpRelation != null) {
            final UploadCheckitemsEntity _tmpCheckItem;
            // An absent column counts as NULL here. The checkitem is null only when every present
            // column is NULL.
            if (!((_cursorIndexOfWaypointCheckitemId == -1 || _cursor.isNull(_cursorIndexOfWaypointCheckitemId)) && (_cursorIndexOfWaypointId == -1 || _cursor.isNull(_cursorIndexOfWaypointId)) && (_cursorIndexOfCheckitemId == -1 || _cursor.isNull(_cursorIndexOfCheckitemId)) && (_cursorIndexOfConforme == -1 || _cursor.isNull(_cursorIndexOfConforme)) && (_cursorIndexOfAmmount == -1 || _cursor.isNull(_cursorIndexOfAmmount)) && (_cursorIndexOfText == -1 || _cursor.isNull(_cursorIndexOfText)))) {
              _tmpCheckItem = new UploadCheckitemsEntity();
              if (_cursorIndexOfWaypointCheckitemId != -1) {
                final int _tmpWaypointCheckitemId;
                _tmpWaypointCheckitemId = _cursor.getInt(_cursorIndexOfWaypointCheckitemId);
                _tmpCheckItem.setWaypointCheckitemId(_tmpWaypointCheckitemId);
              }
              if (_cursorIndexOfWaypointId != -1) {
                final int _tmpWaypointId;
                _tmpWaypointId = _cursor.getInt(_cursorIndexOfWaypointId);
                _tmpCheckItem.setWaypointId(_tmpWaypointId);
              }
              if (_cursorIndexOfCheckitemId != -1) {
                final int _tmpCheckitemId;
                _tmpCheckitemId = _cursor.getInt(_cursorIndexOfCheckitemId);
                _tmpCheckItem.setCheckitemId(_tmpCheckitemId);
              }
              if (_cursorIndexOfConforme != -1) {
                final int _tmpConforme;
                _tmpConforme = _cursor.getInt(_cursorIndexOfConforme);
                _tmpCheckItem.setConforme(_tmpConforme);
              }
              if (_cursorIndexOfAmmount != -1) {
                final double _tmpAmmount;
                _tmpAmmount = _cursor.getDouble(_cursorIndexOfAmmount);
                _tmpCheckItem.setAmmount(_tmpAmmount);
              }
              if (_cursorIndexOfText != -1) {
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                _tmpCheckItem.setText(_tmpText);
              }
            }  else  {
              _tmpCheckItem = null;
            }
            // Falls back to an empty list, so checkitemResources is never null.
            ArrayList<UploadCheckitemResourcesEntity> _tmpCheckitemResourcesCollection_1 = null;
            if (!_cursor.isNull(_cursorIndexOfWaypointCheckitemId)) {
              final long _tmpKey_2;
              _tmpKey_2 = _cursor.getLong(_cursorIndexOfWaypointCheckitemId);
              _tmpCheckitemResourcesCollection_1 = _collectionCheckitemResources.get(_tmpKey_2);
            }
            if (_tmpCheckitemResourcesCollection_1 == null) {
              _tmpCheckitemResourcesCollection_1 = new ArrayList<UploadCheckitemResourcesEntity>();
            }
            final UploadCheckitemData _item_1;
            _item_1 = new UploadCheckitemData();
            _item_1.checkItem = _tmpCheckItem;
            _item_1.checkitemResources = _tmpCheckitemResourcesCollection_1;
            // Appended in cursor order onto the waypoint's list, which getAllUploadWaypoints or
            // the waypoint fetcher later hands out.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Unlike the list fetchers, this one replaces each null placeholder in the map with a fully
   * loaded UploadWaypointData, including its resources and checkitems.
   */
  private void __fetchRelationshipuploadWaypointsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseRelationsUploadWaypointData(
      final LongSparseArray<UploadWaypointData> _map) {
    // An empty map means no task references a waypoint, so nothing is queried.
    if (_map.isEmpty()) {
      return;
    }
    // check if the size is too big, if so split in chunks
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<UploadWaypointData> __mapTmp = new LongSparseArray<UploadWaypointData>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int __setCounter = 0;
      for (int __key = 0; __key < _map.size(); __key++) {
        long __mapKey = _map.keyAt(__key);
        // Chunk entries start as null, and the recursive call puts new objects into the chunk map
        // rather than into the caller's map.
        __mapTmp.put(__mapKey, null);
        __setCounter++;
        if(__setCounter == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuploadWaypointsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseRelationsUploadWaypointData(__mapTmp);
          // Because values are replaced and not appended, the filled chunk must be copied back
          // with putAll. Without this, the caller's placeholders would stay null.
          _map.putAll(__mapTmp);
          __mapTmp = new LongSparseArray<UploadWaypointData>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          __setCounter = 0;
        }
      }
      if(__setCounter > 0) {
        __fetchRelationshipuploadWaypointsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseRelationsUploadWaypointData(__mapTmp);
        // Copies the results of the last partial chunk back into the caller's map.
        _map.putAll(__mapTmp);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Loads every column of upload_waypoints for the requested ids, with no isResponseTask filter.
    _stringBuilder.append("SELECT `waypointId`,`uuid`,`placeId`,`offlinePlace`,`workspaceId`,`workgroupIds`,`tagIds`,`measureIds`,`createdBy`,`createdAt`,`isChecklist`,`text`,`createLocation`,`userTaskId`,`expireDate`,`isResponseTask` FROM `upload_waypoints` WHERE `waypointId` IN (");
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
    // Passing true allows the cursor to be copied, because it is read twice: once to gather keys
    // for the nested fetches and once to build the results.
    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "waypointId");
      // Without waypointId, no row can be matched, so every placeholder stays null.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfWaypointId = CursorUtil.getColumnIndex(_cursor, "waypointId");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(_cursor, "uuid");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndex(_cursor, "placeId");
      final int _cursorIndexOfOfflinePlace = CursorUtil.getColumnIndex(_cursor, "offlinePlace");
      final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndex(_cursor, "workspaceId");
      final int _cursorIndexOfWorkgroupIds = CursorUtil.getColumnIndex(_cursor, "workgroupIds");
      final int _cursorIndexOfTagIds = CursorUtil.getColumnIndex(_cursor, "tagIds");
      final int _cursorIndexOfMeasureIds = CursorUtil.getColumnIndex(_cursor, "measureIds");
      final int _cursorIndexOfCreatedBy = CursorUtil.getColumnIndex(_cursor, "createdBy");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(_cursor, "createdAt");
      final int _cursorIndexOfIsChecklist = CursorUtil.getColumnIndex(_cursor, "isChecklist");
      final int _cursorIndexOfText = CursorUtil.getColumnIndex(_cursor, "text");
      final int _cursorIndexOfCreateLocation = CursorUtil.getColumnIndex(_cursor, "createLocation");
      final int _cursorIndexOfUserTaskId = CursorUtil.getColumnIndex(_cursor, "userTaskId");
      final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndex(_cursor, "expireDate");
      final int _cursorIndexOfIsResponseTask = CursorUtil.getColumnIndex(_cursor, "isResponseTask");
      // The same two child maps as in getAllUploadWaypoints, keyed by waypointId and filled with
      // empty lists before the nested fetches.
      final LongSparseArray<ArrayList<UploadResourcesEntity>> _collectionResources = new LongSparseArray<ArrayList<UploadResourcesEntity>>();
      final LongSparseArray<ArrayList<UploadCheckitemData>> _collectionCheckitems = new LongSparseArray<ArrayList<UploadCheckitemData>>();
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfWaypointId);
          ArrayList<UploadResourcesEntity> _tmpResourcesCollection = _collectionResources.get(_tmpKey);
          if (_tmpResourcesCollection == null) {
            _tmpResourcesCollection = new ArrayList<UploadResourcesEntity>();
            _collectionResources.put(_tmpKey, _tmpResourcesCollection);
          }
        }
        if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
          final long _tmpKey_1;
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfWaypointId);
          ArrayList<UploadCheckitemData> _tmpCheckitemsCollection = _collectionCheckitems.get(_tmpKey_1);
          if (_tmpCheckitemsCollection == null) {
            _tmpCheckitemsCollection = new ArrayList<UploadCheckitemData>();
            _collectionCheckitems.put(_tmpKey_1, _tmpCheckitemsCollection);
          }
        }
      }
      // Rewinds after the key pass so the result loop starts at row 0.
      _cursor.moveToPosition(-1);
      // Loads resources and then checkitems (with their resources) for every waypoint found,
      // before any UploadWaypointData is built.
      __fetchRelationshipuploadWaypointResourcesAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesUploadEntitiesUploadResourcesEntity(_collectionResources);
      __fetchRelationshipuploadWaypointsCheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseRelationsUploadCheckitemData(_collectionCheckitems);
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey_2;
          _tmpKey_2 = _cursor.getLong(_itemKeyIndex);
          // containsKey is used instead of a null check, because every requested key still maps to
          // a null placeholder at this point.
          if (_map.containsKey(_tmpKey_2)) {
              final UploadWaypointEntity _tmpWaypoint;
              // An absent column counts as NULL, and the entity is null only when every present
              // column is NULL.
              if (!((_cursorIndexOfWaypointId == -1 || _cursor.isNull(_cursorIndexOfWaypointId)) && (_cursorIndexOfUuid == -1 || _cursor.isNull(_cursorIndexOfUuid)) && (_cursorIndexOfPlaceId == -1 || _cursor.isNull(_cursorIndexOfPlaceId)) && (_cursorIndexOfOfflinePlace == -1 || _cursor.isNull(_cursorIndexOfOfflinePlace)) && (_cursorIndexOfWorkspaceId == -1 || _cursor.isNull(_cursorIndexOfWorkspaceId)) && (_cursorIndexOfWorkgroupIds == -1 || _cursor.isNull(_cursorIndexOfWorkgroupIds)) && (_cursorIndexOfTagIds == -1 || _cursor.isNull(_cursorIndexOfTagIds)) && (_cursorIndexOfMeasureIds == -1 || _cursor.isNull(_cursorIndexOfMeasureIds)) && (_cursorIndexOfCreatedBy == -1 || _cursor.isNull(_cursorIndexOfCreatedBy)) && (_cursorIndexOfCreatedAt == -1 || _cursor.isNull(_cursorIndexOfCreatedAt)) && (_cursorIndexOfIsChecklist == -1 || _cursor.isNull(_cursorIndexOfIsChecklist)) && (_cursorIndexOfText == -1 || _cursor.isNull(_cursorIndexOfText)) && (_cursorIndexOfCreateLocation == -1 || _cursor.isNull(_cursorIndexOfCreateLocation)) && (_cursorIndexOfUserTaskId == -1 || _cursor.isNull(_cursorIndexOfUserTaskId)) && (_cursorIndexOfExpireDate == -1 || _cursor.isNull(_cursorIndexOfExpireDate)) && (_cursorIndexOfIsResponseTask == -1 || _cursor.isNull(_cursorIndexOfIsResponseTask)))) {
                _tmpWaypoint = new UploadWaypointEntity();
                if (_cursorIndexOfWaypointId != -1) {
                  final int _tmpWaypointId;
                  _tmpWaypointId = _cursor.getInt(_cursorIndexOfWaypointId);
                  _tmpWaypoint.setWaypointId(_tmpWaypointId);
                }
                if (_cursorIndexOfUuid != -1) {
                  final String _tmpUuid;
                  _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                  _tmpWaypoint.setUuid(_tmpUuid);
                }
                if (_cursorIndexOfPlaceId != -1) {
                  final int _tmpPlaceId;
                  _tmpPlaceId = _cursor.getInt(_cursorIndexOfPlaceId);
                  _tmpWaypoint.setPlaceId(_tmpPlaceId);
                }
                if (_cursorIndexOfOfflinePlace != -1) {
                  final boolean _tmpOfflinePlace;
                  final int _tmp;
                  _tmp = _cursor.getInt(_cursorIndexOfOfflinePlace);
                  _tmpOfflinePlace = _tmp != 0;
                  _tmpWaypoint.setOfflinePlace(_tmpOfflinePlace);
                }
                if (_cursorIndexOfWorkspaceId != -1) {
                  final int _tmpWorkspaceId;
                  _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
                  _tmpWaypoint.setWorkspaceId(_tmpWorkspaceId);
                }
                if (_cursorIndexOfWorkgroupIds != -1) {
                  final String _tmpWorkgroupIds;
                  _tmpWorkgroupIds = _cursor.getString(_cursorIndexOfWorkgroupIds);
                  _tmpWaypoint.setWorkgroupIds(_tmpWorkgroupIds);
                }
                if (_cursorIndexOfTagIds != -1) {
                  final String _tmpTagIds;
                  _tmpTagIds = _cursor.getString(_cursorIndexOfTagIds);
                  _tmpWaypoint.setTagIds(_tmpTagIds);
                }
                if (_cursorIndexOfMeasureIds != -1) {
                  final String _tmpMeasureIds;
                  _tmpMeasureIds = _cursor.getString(_cursorIndexOfMeasureIds);
                  _tmpWaypoint.setMeasureIds(_tmpMeasureIds);
                }
                if (_cursorIndexOfCreatedBy != -1) {
                  final int _tmpCreatedBy;
                  _tmpCreatedBy = _cursor.getInt(_cursorIndexOfCreatedBy);
                  _tmpWaypoint.setCreatedBy(_tmpCreatedBy);
                }
                if (_cursorIndexOfCreatedAt != -1) {
                  final Date _tmpCreatedAt;
                  final Long _tmp_1;
                  if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmp_1 = null;
                  } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
                  }
                  _tmpCreatedAt = DateConverters.fromTimestamp(_tmp_1);
                  _tmpWaypoint.setCreatedAt(_tmpCreatedAt);
                }
                if (_cursorIndexOfIsChecklist != -1) {
                  final boolean _tmpIsChecklist;
                  final int _tmp_2;
                  _tmp_2 = _cursor.getInt(_cursorIndexOfIsChecklist);
                  _tmpIsChecklist = _tmp_2 != 0;
                  _tmpWaypoint.setChecklist(_tmpIsChecklist);
                }
                if (_cursorIndexOfText != -1) {
                  final String _tmpText;
                  _tmpText = _cursor.getString(_cursorIndexOfText);
                  _tmpWaypoint.setText(_tmpText);
                }
                if (_cursorIndexOfCreateLocation != -1) {
                  final String _tmpCreateLocation;
                  _tmpCreateLocation = _cursor.getString(_cursorIndexOfCreateLocation);
                  _tmpWaypoint.setCreateLocation(_tmpCreateLocation);
                }
                if (_cursorIndexOfUserTaskId != -1) {
                  final int _tmpUserTaskId;
                  _tmpUserTaskId = _cursor.getInt(_cursorIndexOfUserTaskId);
                  _tmpWaypoint.setUserTaskId(_tmpUserTaskId);
                }
                if (_cursorIndexOfExpireDate != -1) {
                  final Date _tmpExpireDate;
                  final Long _tmp_3;
                  if (_cursor.isNull(_cursorIndexOfExpireDate)) {
                    _tmp_3 = null;
                  } else {
                    _tmp_3 = _cursor.getLong(_cursorIndexOfExpireDate);
                  }
                  _tmpExpireDate = DateConverters.fromTimestamp(_tmp_3);
                  _tmpWaypoint.setExpireDate(_tmpExpireDate);
                }
                if (_cursorIndexOfIsResponseTask != -1) {
                  final boolean _tmpIsResponseTask;
                  final int _tmp_4;
                  _tmp_4 = _cursor.getInt(_cursorIndexOfIsResponseTask);
                  _tmpIsResponseTask = _tmp_4 != 0;
                  _tmpWaypoint.setResponseTask(_tmpIsResponseTask);
                }
              }  else  {
                _tmpWaypoint = null;
              }
              // Falls back to an empty list, so waypointResources is never null.
              ArrayList<UploadResourcesEntity> _tmpWaypointResourcesCollection = null;
              if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
                final long _tmpKey_3;
                _tmpKey_3 = _cursor.getLong(_cursorIndexOfWaypointId);
                _tmpWaypointResourcesCollection = _collectionResources.get(_tmpKey_3);
              }
              if (_tmpWaypointResourcesCollection == null) {
                _tmpWaypointResourcesCollection = new ArrayList<UploadResourcesEntity>();
              }
              // The same fallback for checkitems keeps that list non-null as well.
              ArrayList<UploadCheckitemData> _tmpCheckitemsCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfWaypointId)) {
                final long _tmpKey_4;
                _tmpKey_4 = _cursor.getLong(_cursorIndexOfWaypointId);
                _tmpCheckitemsCollection_1 = _collectionCheckitems.get(_tmpKey_4);
              }
              if (_tmpCheckitemsCollection_1 == null) {
                _tmpCheckitemsCollection_1 = new ArrayList<UploadCheckitemData>();
              }
              final UploadWaypointData _item_1;
              _item_1 = new UploadWaypointData();
              _item_1.waypoint = _tmpWaypoint;
              _item_1.waypointResources = _tmpWaypointResourcesCollection;
              _item_1.checkitems = _tmpCheckitemsCollection_1;
              // Overwrites the placeholder for this key. Any requested id that matched no row
              // keeps its null value.
              _map.put(_tmpKey_2, _item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
