/*
 * Stores and reads rows of the measures table through a Room database. The constructor builds one
 * insertion adapter that holds the INSERT OR REPLACE statement and binds a MeasureEntity's fields
 * to it, and insertMeasures runs that adapter over a whole list inside one transaction.
 * getSelectedWorgroupMeasures builds its SQL at call time, because the number of IN placeholders
 * depends on how many ids are passed. It then maps every cursor row back into a new MeasureEntity,
 * returned sorted by name.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.MeasureEntity;

import java.util.ArrayList;
import java.util.List;

public final class MeasureDao_Impl implements MeasureDao {
  private final RoomDatabase __db;

  /**
   * Built once and reused by every insert. With REPLACE, a row that clashes with an existing one
   * on a unique key replaces the old row instead of being rejected.
   */
  private final EntityInsertionAdapter<MeasureEntity> __insertionAdapterOfMeasureEntity;

  public MeasureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMeasureEntity = new EntityInsertionAdapter<MeasureEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `measures` (`measureId`,`measureName`,`workgroupId`,`deleteMeasure`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MeasureEntity value) {
        stmt.bindLong(1, value.getMeasureId());
        if (value.getMeasureName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMeasureName());
        }
        stmt.bindLong(3, value.getWorkgroupId());
        // Booleans are stored as integers: true binds 1 and false binds 0. This matches the
        // deleteMeasure = 0 filter in getSelectedWorgroupMeasures, so rows saved with the flag set
        // are never returned there.
        final int _tmp;
        _tmp = value.isDeleteMeasure() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
  }

  @Override
  public void insertMeasures(final List<MeasureEntity> measureList) {
    __db.assertNotSuspendingTransaction();
    // All rows go in under one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the whole batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMeasureEntity.insert(measureList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MeasureEntity> getSelectedWorgroupMeasures(final List<Integer> workgroupIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM measures WHERE workgroupId IN (");
    // One ? is added per id, so ids [4, 7, 9] give "IN (?,?,?)". An empty list gives zero
    // placeholders and zero bound arguments, and a null list throws here.
    final int _inputSize = workgroupIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND deleteMeasure = 0 ORDER BY measureName ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : workgroupIds) {
      // A null id binds SQL NULL. NULL never equals any workgroupId under IN, so that entry
      // matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws here
      // instead of letting wrong columns be read.
      final int _cursorIndexOfMeasureId = CursorUtil.getColumnIndexOrThrow(_cursor, "measureId");
      final int _cursorIndexOfMeasureName = CursorUtil.getColumnIndexOrThrow(_cursor, "measureName");
      final int _cursorIndexOfWorkgroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "workgroupId");
      final int _cursorIndexOfDeleteMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteMeasure");
      final List<MeasureEntity> _result = new ArrayList<MeasureEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MeasureEntity _item_1;
        _item_1 = new MeasureEntity();
        final int _tmpMeasureId;
        _tmpMeasureId = _cursor.getInt(_cursorIndexOfMeasureId);
        _item_1.setMeasureId(_tmpMeasureId);
        final String _tmpMeasureName;
        _tmpMeasureName = _cursor.getString(_cursorIndexOfMeasureName);
        _item_1.setMeasureName(_tmpMeasureName);
        final int _tmpWorkgroupId;
        _tmpWorkgroupId = _cursor.getInt(_cursorIndexOfWorkgroupId);
        _item_1.setWorkgroupId(_tmpWorkgroupId);
        final boolean _tmpDeleteMeasure;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleteMeasure);
        // Any nonzero stored value reads back as true.
        _tmpDeleteMeasure = _tmp != 0;
        _item_1.setDeleteMeasure(_tmpDeleteMeasure);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
