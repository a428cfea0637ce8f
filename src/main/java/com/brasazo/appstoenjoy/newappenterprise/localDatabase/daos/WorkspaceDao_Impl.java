/*
 * Implements WorkspaceDao on a Room database. insertWorkspaces writes workspace rows in one
 * transaction with INSERT OR REPLACE. getWorkspaces returns LiveData of Workspace objects for the
 * user whose uuid matches, each carrying the authorized flag from that user's user_workspaces
 * link. The statement is bound once per getWorkspaces call, rerun whenever workspaces,
 * user_workspaces or users change, and released when the Callable is finalized.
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

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkspaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.Workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkspaceDao_Impl implements WorkspaceDao {
  // Database used for the insert transaction, the query and the invalidation tracker behind the
  // LiveData.
  private final RoomDatabase __db;

  // Replace-on-conflict insert adapter for the workspaces table.
  private final EntityInsertionAdapter<WorkspaceEntity> __insertionAdapterOfWorkspaceEntity;

  public WorkspaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkspaceEntity = new EntityInsertionAdapter<WorkspaceEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `workspaces` (`workspaceId`,`workspaceName`,`companyId`,`companyAdmin`,`spaceAdmin`,`documentationEnabled`,`checklistEnabled`,`productionEnabled`,`costEnabled`,`currency`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkspaceEntity value) {
        // Indexes 1 to 10 follow the column order in createQuery; changing one requires changing
        // the other.
        stmt.bindLong(1, value.getWorkspaceId());
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkspaceName());
        }
        stmt.bindLong(3, value.getCompanyId());
        // companyAdmin and spaceAdmin are stored as plain integers, not converted to 1 or 0 like
        // the flags below.
        stmt.bindLong(4, value.getCompanyAdmin());
        stmt.bindLong(5, value.getSpaceAdmin());
        final int _tmp;
        // Each of the four enabled flags is stored as 1 for true and 0 for false, since SQLite has
        // no boolean type.
        _tmp = value.isDocumentationEnabled() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isChecklistEnabled() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isProductionEnabled() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isCostEnabled() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        // A null currency is stored as SQL NULL.
        if (value.getCurrency() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCurrency());
        }
      }
    };
  }

  @Override
  public void insertWorkspaces(final List<WorkspaceEntity> workspaceEntities) {
    // All rows are inserted in one transaction: a failure on any row rolls back the whole list.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWorkspaceEntity.insert(workspaceEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Workspace>> getWorkspaces(final String uuid) {
    // A workspace appears only when a user_workspaces row links it to a user whose uuid matches,
    // because the WHERE on uw.userId excludes rows without a matching link. authorized comes from
    // that link row.
    final String _sql = "SELECT w.*, uw.authorized FROM workspaces w LEFT JOIN user_workspaces uw ON uw.workspaceId = w.workspaceId WHERE uw.userId IN (SELECT userId FROM users WHERE uuid = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uuid binds SQL NULL. Since uuid = NULL is never true in SQL, the result is then an
    // empty list.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    // users is observed as well because the uuid subquery reads it; a change to any of the three
    // tables reruns call().
    return __db.getInvalidationTracker().createLiveData(new String[]{"workspaces","user_workspaces","users"}, true, new Callable<List<Workspace>>() {
      @Override
      public List<Workspace> call() throws Exception {
        // The single read runs in a transaction because the LiveData was created with the
        // in-transaction flag set.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // getColumnIndexOrThrow fails fast if the SELECT stops returning a column the mapping
            // below reads, including authorized from the join.
            final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceId");
            final int _cursorIndexOfWorkspaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceName");
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorIndexOfCompanyAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "companyAdmin");
            final int _cursorIndexOfSpaceAdmin = CursorUtil.getColumnIndexOrThrow(_cursor, "spaceAdmin");
            final int _cursorIndexOfDocumentationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "documentationEnabled");
            final int _cursorIndexOfChecklistEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "checklistEnabled");
            final int _cursorIndexOfProductionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "productionEnabled");
            final int _cursorIndexOfCostEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "costEnabled");
            final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
            final int _cursorIndexOfAuthorized = CursorUtil.getColumnIndexOrThrow(_cursor, "authorized");
            // Pre-sized to the row count; each row becomes one Workspace.
            final List<Workspace> _result = new ArrayList<Workspace>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final Workspace _item;
              _item = new Workspace();
              final int _tmpWorkspaceId;
              _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
              _item.setWorkspaceId(_tmpWorkspaceId);
              final String _tmpWorkspaceName;
              _tmpWorkspaceName = _cursor.getString(_cursorIndexOfWorkspaceName);
              _item.setWorkspaceName(_tmpWorkspaceName);
              final int _tmpCompanyId;
              _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
              _item.setCompanyId(_tmpCompanyId);
              final int _tmpCompanyAdmin;
              _tmpCompanyAdmin = _cursor.getInt(_cursorIndexOfCompanyAdmin);
              _item.setCompanyAdmin(_tmpCompanyAdmin);
              final int _tmpSpaceAdmin;
              _tmpSpaceAdmin = _cursor.getInt(_cursorIndexOfSpaceAdmin);
              _item.setSpaceAdmin(_tmpSpaceAdmin);
              final boolean _tmpDocumentationEnabled;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfDocumentationEnabled);
              // Flags read back as true for any non-zero value; for example, 1 gives true and 0
              // gives false.
              _tmpDocumentationEnabled = _tmp != 0;
              _item.setDocumentationEnabled(_tmpDocumentationEnabled);
              final boolean _tmpChecklistEnabled;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfChecklistEnabled);
              _tmpChecklistEnabled = _tmp_1 != 0;
              _item.setChecklistEnabled(_tmpChecklistEnabled);
              final boolean _tmpProductionEnabled;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfProductionEnabled);
              _tmpProductionEnabled = _tmp_2 != 0;
              _item.setProductionEnabled(_tmpProductionEnabled);
              final boolean _tmpCostEnabled;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfCostEnabled);
              _tmpCostEnabled = _tmp_3 != 0;
              _item.setCostEnabled(_tmpCostEnabled);
              final String _tmpCurrency;
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
              _item.setCurrency(_tmpCurrency);
              final boolean _tmpAuthorized;
              final int _tmp_4;
              // authorized follows the same rule: a stored 0 gives false, and any other integer
              // gives true.
              _tmp_4 = _cursor.getInt(_cursorIndexOfAuthorized);
              _tmpAuthorized = _tmp_4 != 0;
              _item.setAuthorized(_tmpAuthorized);
              _result.add(_item);
            }
            // Commits the read transaction; the finally blocks close the cursor and end it.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the pooled statement once the Callable, and so the LiveData holding it, is
      // garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
