/*
 * Implements TagDao with one insertion adapter, created in the constructor and shared by
 * insertTags and insertTag. The two differ only in taking a list or a single entity, and each runs
 * inside its own transaction. getWorkspaceTags binds the workspace id into a pooled query and gets
 * LiveData from the invalidation tracker. That LiveData re-queries whenever the tags table
 * changes, mapping each row to a new TagEntity.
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

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.TagEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TagDao_Impl implements TagDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TagEntity> __insertionAdapterOfTagEntity;

  public TagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTagEntity = new EntityInsertionAdapter<TagEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a tag sent again overwrites the stored row on a key clash
        // instead of failing.
        return "INSERT OR REPLACE INTO `tags` (`tagId`,`tagName`,`tagNameEN`,`workspaceId`,`customTag`,`deleted`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TagEntity value) {
        stmt.bindLong(1, value.getTagId());
        if (value.getTagName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTagName());
        }
        if (value.getTagNameEN() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTagNameEN());
        }
        // workspaceId is boxed, so a null binds SQL NULL. Such a tag can never match the
        // workspaceId = ? filter in getWorkspaceTags.
        if (value.getWorkspaceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getWorkspaceId());
        }
        // Both flags are stored as 1 or 0. A tag saved with customTag false or deleted true is
        // left out by getWorkspaceTags, which needs customTag = 1 and deleted = 0.
        final int _tmp;
        _tmp = value.isCustomTag() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
      }
    };
  }

  @Override
  public void insertTags(final List<TagEntity> tagEntityList) {
    __db.assertNotSuspendingTransaction();
    // The batch runs under one transaction, so a failure on any tag rolls back the whole list.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTagEntity.insert(tagEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTag(final TagEntity tagEntity) {
    __db.assertNotSuspendingTransaction();
    // The single-row form uses the same adapter and the same commit-or-roll-back pattern.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTagEntity.insert(tagEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<TagEntity>> getWorkspaceTags(final int workspaceId) {
    final String _sql = "SELECT * FROM tags WHERE workspaceId = ? AND deleted = 0 AND customTag = 1 ORDER BY tagName ASC";
    // The statement takes one argument, and the id stays bound for every refresh of the returned
    // LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workspaceId);
    // Only the tags table is watched, and the re-query runs without a surrounding transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tags"}, false, new Callable<List<TagEntity>>() {
      @Override
      public List<TagEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tagId");
          final int _cursorIndexOfTagName = CursorUtil.getColumnIndexOrThrow(_cursor, "tagName");
          final int _cursorIndexOfTagNameEN = CursorUtil.getColumnIndexOrThrow(_cursor, "tagNameEN");
          final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
          final int _cursorIndexOfCustomTag = CursorUtil.getColumnIndexOrThrow(_cursor, "customTag");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final List<TagEntity> _result = new ArrayList<TagEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TagEntity _item;
            _item = new TagEntity();
            final int _tmpTagId;
            _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
            _item.setTagId(_tmpTagId);
            final String _tmpTagName;
            _tmpTagName = _cursor.getString(_cursorIndexOfTagName);
            _item.setTagName(_tmpTagName);
            final String _tmpTagNameEN;
            _tmpTagNameEN = _cursor.getString(_cursorIndexOfTagNameEN);
            _item.setTagNameEN(_tmpTagNameEN);
            final Integer _tmpWorkspaceId;
            // The null check keeps a NULL workspace id as null instead of reading it as a number.
            if (_cursor.isNull(_cursorIndexOfWorkspaceId)) {
              _tmpWorkspaceId = null;
            } else {
              _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
            }
            _item.setWorkspaceId(_tmpWorkspaceId);
            final boolean _tmpCustomTag;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfCustomTag);
            // Any nonzero value reads as true, and likewise for deleted below.
            _tmpCustomTag = _tmp != 0;
            _item.setCustomTag(_tmpCustomTag);
            final boolean _tmpDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_1 != 0;
            _item.setDeleted(_tmpDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is released only when the Callable is collected, because each invalidation
      // re-runs the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
