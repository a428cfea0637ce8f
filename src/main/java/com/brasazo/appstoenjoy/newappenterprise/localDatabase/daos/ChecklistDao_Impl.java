/*
 * Implements ChecklistDao on the shared RoomDatabase for the checklists and checkitems tables.
 * Each insert method writes a whole list in one transaction using insert-or-replace. getChecklists
 * returns LiveData whose Callable reruns whenever either table changes. Inside one transaction it
 * reads the workspace's not-deleted checklists and collects their ids. It then loads the matching
 * checkitems in batches of at most 999 ids and pairs each checklist with its items. Checklists and
 * items therefore come from the same snapshot.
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

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckListEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.ChecklistCheckitems;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChecklistDao_Impl implements ChecklistDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CheckListEntity> __insertionAdapterOfCheckListEntity;

  private final EntityInsertionAdapter<CheckItemEntity> __insertionAdapterOfCheckItemEntity;

  public ChecklistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCheckListEntity = new EntityInsertionAdapter<CheckListEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: reinserting an existing checklistId overwrites the stored name, workspace
        // and deleted flag instead of failing on the primary key.
        return "INSERT OR REPLACE INTO `checklists` (`checklistId`,`checklistName`,`idWorkspace`,`deleted`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CheckListEntity value) {
        stmt.bindLong(1, value.getChecklistId());
        if (value.getChecklistName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChecklistName());
        }
        stmt.bindLong(3, value.getIdWorkspace());
        final int _tmp;
        // SQLite has no boolean type, so deleted is stored as 1 or 0. Reads treat any nonzero
        // value as true.
        _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__insertionAdapterOfCheckItemEntity = new EntityInsertionAdapter<CheckItemEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `checkitems` (`checkitemId`,`checkitemName`,`idChecklist`,`deleted`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CheckItemEntity value) {
        stmt.bindLong(1, value.getCheckitemId());
        if (value.getCheckitemName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCheckitemName());
        }
        stmt.bindLong(3, value.getIdChecklist());
        final int _tmp;
        _tmp = value.isDeleted() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
  }

  @Override
  public void insertChecklist(List<CheckListEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows in the list are written together. If any insert throws, none commit, and an empty
      // list writes nothing.
      __insertionAdapterOfCheckListEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCheckitems(List<CheckItemEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCheckItemEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<ChecklistCheckitems>> getChecklists(int workspaceId) {
    // Only checklists are filtered on deleted. Their items are fetched later with no deleted
    // filter, so soft-deleted items still appear in each list.
    final String _sql = "SELECT * FROM checklists WHERE idWorkspace = ? AND deleted = 0";
    // Bound once here, so every rerun of this LiveData uses the same workspaceId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workspaceId);
    // Watching both table names means a write to checkitems alone still refreshes the observers.
    // The true flag marks the computation as transactional.
    return __db.getInvalidationTracker().createLiveData(new String[]{"checkitems","checklists"}, true, new Callable<List<ChecklistCheckitems>>() {
      @Override
      public List<ChecklistCheckitems> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfChecklistId = CursorUtil.getColumnIndexOrThrow(_cursor, "checklistId");
            final int _cursorIndexOfChecklistName = CursorUtil.getColumnIndexOrThrow(_cursor, "checklistName");
            final int _cursorIndexOfIdWorkspace = CursorUtil.getColumnIndexOrThrow(_cursor, "idWorkspace");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            // Maps each distinct checklistId to the list that will receive its items. A repeated
            // id reuses its existing entry.
            final LongSparseArray<ArrayList<CheckItemEntity>> _collectionCheckitems = new LongSparseArray<ArrayList<CheckItemEntity>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              if (!_cursor.isNull(_cursorIndexOfChecklistId)) {
                _tmpKey = _cursor.getLong(_cursorIndexOfChecklistId);
                ArrayList<CheckItemEntity> _tmpCheckitemsCollection = _collectionCheckitems.get(_tmpKey);
                if (_tmpCheckitemsCollection == null) {
                  _tmpCheckitemsCollection = new ArrayList<CheckItemEntity>();
                  _collectionCheckitems.put(_tmpKey, _tmpCheckitemsCollection);
                }
              }
            }
            // Rewinds to before the first row so the second moveToNext loop reads every row again.
            _cursor.moveToPosition(-1);
            // Fills the lists inside the map in place. These same ArrayList objects are attached
            // to the results below.
            __fetchRelationshipcheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesCheckItemEntity(_collectionCheckitems);
            final List<ChecklistCheckitems> _result = new ArrayList<ChecklistCheckitems>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ChecklistCheckitems _item;
              final CheckListEntity _tmpChecklist;
              // The entity stays null only when all four columns are NULL. Otherwise every field
              // is copied, and a NULL name stays null.
              if (! (_cursor.isNull(_cursorIndexOfChecklistId) && _cursor.isNull(_cursorIndexOfChecklistName) && _cursor.isNull(_cursorIndexOfIdWorkspace) && _cursor.isNull(_cursorIndexOfDeleted))) {
                _tmpChecklist = new CheckListEntity();
                final int _tmpChecklistId;
                _tmpChecklistId = _cursor.getInt(_cursorIndexOfChecklistId);
                _tmpChecklist.setChecklistId(_tmpChecklistId);
                final String _tmpChecklistName;
                _tmpChecklistName = _cursor.getString(_cursorIndexOfChecklistName);
                _tmpChecklist.setChecklistName(_tmpChecklistName);
                final int _tmpIdWorkspace;
                _tmpIdWorkspace = _cursor.getInt(_cursorIndexOfIdWorkspace);
                _tmpChecklist.setIdWorkspace(_tmpIdWorkspace);
                final boolean _tmpDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpDeleted = _tmp != 0;
                _tmpChecklist.setDeleted(_tmpDeleted);
              }  else  {
                _tmpChecklist = null;
              }
              ArrayList<CheckItemEntity> _tmpCheckitemsCollection_1;
              final long _tmpKey_1;
              // Fetches the filled list by id. A checklist with no items, or with a NULL id, gets
              // a new empty list, so checkitems is never null. Example: checklists 4 and 7, where
              // only 4 has items, give 4 with its items and 7 with an empty list.
              if (!_cursor.isNull(_cursorIndexOfChecklistId)) {
                _tmpKey_1 = _cursor.getLong(_cursorIndexOfChecklistId);
                _tmpCheckitemsCollection_1 = _collectionCheckitems.get(_tmpKey_1);
              } else {
                _tmpCheckitemsCollection_1 = null;
              }
              if (_tmpCheckitemsCollection_1 == null) {
                _tmpCheckitemsCollection_1 = new ArrayList<CheckItemEntity>();
              }
              _item = new ChecklistCheckitems();
              _item.checklist = _tmpChecklist;
              _item.checkitems = _tmpCheckitemsCollection_1;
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

      // The query must outlive each run because call() can execute many times. It is returned to
      // the pool only when this Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Loads checkitems whose idChecklist is a key of _map and appends each one to that key's list.
  // The early return on an empty map also avoids building an empty "IN ()".
  private void __fetchRelationshipcheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesCheckItemEntity(LongSparseArray<ArrayList<CheckItemEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // SQLite limits bound variables, so large key sets are fetched in chunks of 999
    if(_map.size() > 999) {
      // Example: 2500 ids are fetched in chunks of 999, 999 and 502. The inner map holds the same
      // list objects as _map, so each recursive call fills the caller's lists directly.
      final LongSparseArray<ArrayList<CheckItemEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<CheckItemEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == 999) {
          __fetchRelationshipcheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesCheckItemEntity(_tmpInnerMap);
          _tmpInnerMap.clear();
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipcheckitemsAscomNewappAppstoenjoyNewappenterpriseLocalDatabaseEntitiesCheckItemEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `checkitemId`,`checkitemName`,`idChecklist`,`deleted` FROM `checkitems` WHERE `idChecklist` IN (");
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
      // getColumnIndex returns -1 instead of throwing. Without the key column no item can be
      // matched, so nothing is added.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "idChecklist");
      if(_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfCheckitemId = CursorUtil.getColumnIndex(_cursor, "checkitemId");
      final int _cursorIndexOfCheckitemName = CursorUtil.getColumnIndex(_cursor, "checkitemName");
      final int _cursorIndexOfIdChecklist = CursorUtil.getColumnIndex(_cursor, "idChecklist");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndex(_cursor, "deleted");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Rows whose idChecklist was not requested are skipped. Items are appended in cursor
          // order, which this query leaves unsorted.
          final ArrayList<CheckItemEntity> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final CheckItemEntity _item_1;
            _item_1 = new CheckItemEntity();
            // A field is set only when its column is present; otherwise the entity keeps its
            // default for that field.
            if (_cursorIndexOfCheckitemId != -1) {
              final int _tmpCheckitemId;
              _tmpCheckitemId = _cursor.getInt(_cursorIndexOfCheckitemId);
              _item_1.setCheckitemId(_tmpCheckitemId);
            }
            if (_cursorIndexOfCheckitemName != -1) {
              final String _tmpCheckitemName;
              _tmpCheckitemName = _cursor.getString(_cursorIndexOfCheckitemName);
              _item_1.setCheckitemName(_tmpCheckitemName);
            }
            if (_cursorIndexOfIdChecklist != -1) {
              final int _tmpIdChecklist;
              _tmpIdChecklist = _cursor.getInt(_cursorIndexOfIdChecklist);
              _item_1.setIdChecklist(_tmpIdChecklist);
            }
            if (_cursorIndexOfDeleted != -1) {
              final boolean _tmpDeleted;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpDeleted = _tmp != 0;
              _item_1.setDeleted(_tmpDeleted);
            }
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
