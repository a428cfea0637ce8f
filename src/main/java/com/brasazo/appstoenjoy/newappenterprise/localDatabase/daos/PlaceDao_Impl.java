/*
 * Implements PlaceDao against a Room database with two insertion adapters, one per table, built
 * once in the constructor and reused by every insert. Each insert method wraps its adapter call in
 * a transaction. Each read method binds its arguments into a pooled query and hands a Callable to
 * the invalidation tracker. The tracker returns LiveData that re-runs the query whenever the named
 * table changes. Each Callable maps cursor rows field by field, keeping NULL coordinates and
 * workspace ids as null boxed values.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.PlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class PlaceDao_Impl implements PlaceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PlaceEntity> __insertionAdapterOfPlaceEntity;

  private final EntityInsertionAdapter<UploadPlaceEntity> __insertionAdapterOfUploadPlaceEntity;

  public PlaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With REPLACE, a place that collides with a stored row on a unique key overwrites it, so
    // saving the same place again updates it.
    this.__insertionAdapterOfPlaceEntity = new EntityInsertionAdapter<PlaceEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `places` (`placeId`,`placeName`,`latitude`,`longitude`,`workspaceId`,`active`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaceEntity value) {
        stmt.bindLong(1, value.getPlaceId());
        if (value.getPlaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlaceName());
        }
        // Latitude, longitude and workspaceId are boxed, so each is checked for null and bound as
        // SQL NULL. Passing a null straight to bindDouble or bindLong would fail when unboxing.
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLongitude());
        }
        if (value.getWorkspaceId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getWorkspaceId());
        }
        // active is stored as 1 or 0, and getWorkspacePlaces only returns rows with active = 1.
        final int _tmp;
        _tmp = value.isActive() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    // In this table the column list puts longitude before latitude, and bind positions 3 and 4
    // follow that order. A change to one must be matched in the other.
    this.__insertionAdapterOfUploadPlaceEntity = new EntityInsertionAdapter<UploadPlaceEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a placeId of 0 into NULL, so an entity whose id was left at 0 reaches
        // the table with no id. INSERT OR ABORT makes a key clash throw instead of replacing.
        return "INSERT OR ABORT INTO `upload_places` (`placeId`,`placeName`,`longitude`,`latitude`,`workspaceId`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadPlaceEntity value) {
        stmt.bindLong(1, value.getPlaceId());
        if (value.getPlaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlaceName());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLongitude());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLatitude());
        }
        // workspaceId is a primitive here and is always bound as a number, unlike in the places
        // adapter.
        stmt.bindLong(5, value.getWorkspaceId());
      }
    };
  }

  @Override
  public void insertPlaces(final List<PlaceEntity> placeEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaceEntity.insert(placeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertUploadPlace(final UploadPlaceEntity uploadPlaceEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId yields the SQLite row id of the new row. On an ABORT conflict the call
      // throws, setTransactionSuccessful is skipped and nothing is kept.
      long _result = __insertionAdapterOfUploadPlaceEntity.insertAndReturnId(uploadPlaceEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<PlaceEntity>> getWorkspacePlaces(final int workspaceId, final double latitude,
      final double longitude) {
    // The score is ABS(lat diff) + ABS(lon diff). A row with NULL latitude or longitude gets a
    // NULL score, and SQLite sorts NULL before every number in ascending order, so such rows come
    // first.
    final String _sql = "SELECT * FROM places WHERE workspaceId = ? AND active = 1 ORDER BY ABS(? - latitude) + ABS(? - longitude) ASC";
    // The three arguments are bound once here. The Callable re-executes this same statement on
    // every refresh, so the search point stays fixed for the life of the returned LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workspaceId);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, latitude);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, longitude);
    // Only the places table is watched. The false argument means each re-query runs without a
    // surrounding transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"places"}, false, new Callable<List<PlaceEntity>>() {
      @Override
      public List<PlaceEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
          final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "placeName");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          // The list is pre-sized to the row count. A query with no matches gives an empty list,
          // not null.
          final List<PlaceEntity> _result = new ArrayList<PlaceEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlaceEntity _item;
            _item = new PlaceEntity();
            final int _tmpPlaceId;
            _tmpPlaceId = _cursor.getInt(_cursorIndexOfPlaceId);
            _item.setPlaceId(_tmpPlaceId);
            final String _tmpPlaceName;
            _tmpPlaceName = _cursor.getString(_cursorIndexOfPlaceName);
            _item.setPlaceName(_tmpPlaceName);
            final Double _tmpLatitude;
            // isNull is checked before getDouble so that a missing coordinate stays null instead
            // of turning into a number.
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            _item.setLatitude(_tmpLatitude);
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            _item.setLongitude(_tmpLongitude);
            final Integer _tmpWorkspaceId;
            if (_cursor.isNull(_cursorIndexOfWorkspaceId)) {
              _tmpWorkspaceId = null;
            } else {
              _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
            }
            _item.setWorkspaceId(_tmpWorkspaceId);
            final boolean _tmpActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp != 0;
            _item.setActive(_tmpActive);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run, because the statement must outlive every refresh.
          _cursor.close();
        }
      }

      // The bound statement goes back to the pool only when this Callable is garbage collected,
      // since every later invalidation reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<UploadPlaceEntity>> getWorkspaceUploadPlaces(final int workspaceId) {
    final String _sql = "SELECT * FROM upload_places WHERE workspaceId = ? ORDER BY placeName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workspaceId);
    // Only upload_places is watched, so rows added by insertUploadPlace or deleted from that table
    // refresh this list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"upload_places"}, false, new Callable<List<UploadPlaceEntity>>() {
      @Override
      public List<UploadPlaceEntity> call() throws Exception {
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
            // workspaceId is read as a plain int with no null check, matching the primitive that
            // the upload adapter binds.
            final int _tmpWorkspaceId;
            _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
            _item.setWorkspaceId(_tmpWorkspaceId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
