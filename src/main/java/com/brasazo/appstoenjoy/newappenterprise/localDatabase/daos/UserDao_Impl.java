/*
 * Stores users together with their workspace and workgroup links, and reads them back. Writes go
 * through reusable insertion adapters and shared delete statements, and each write runs inside its
 * own database transaction. The two refresh methods instead run UserDao's own bodies inside one
 * transaction. getUserData returns LiveData that re-runs whenever the users table changes.
 * getTaskWorkgroupUsers builds its IN list at call time from the selected workgroup ids.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserWorkgroupsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserWorkspacesEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements UserDao against the schema: the user is looked up by uuid, the workspace links live in
 * user_workspaces, and task users come from the user_workgroups links of the selected workgroups.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl extends UserDao {
  // Every statement and transaction below runs against this database.
  private final RoomDatabase __db;

  // Each adapter compiles its INSERT once and binds one entity per execution.
  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  private final EntityInsertionAdapter<UserWorkspacesEntity> __insertionAdapterOfUserWorkspacesEntity;

  private final EntityInsertionAdapter<UserWorkgroupsEntity> __insertionAdapterOfUserWorkgroupsEntity;

  // Shared statements are reused between calls: acquire hands one out and release returns it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUserWorkspaces;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUserWorksgroups;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row with the same key as an existing one replaces it, without raising
        // a conflict error.
        return "INSERT OR REPLACE INTO `users` (`userId`,`uuid`,`email`,`userName`,`blobName`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        // Bind positions 1 to 5 follow the column order in the INSERT above.
        stmt.bindLong(1, value.getUserId());
        // Null strings are bound as SQL NULL; the string binder is used only for non-null values.
        if (value.getUuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUuid());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEmail());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserName());
        }
        if (value.getBlobName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBlobName());
        }
      }
    };
    this.__insertionAdapterOfUserWorkspacesEntity = new EntityInsertionAdapter<UserWorkspacesEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_workspaces` (`userId`,`workspaceId`,`authorized`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserWorkspacesEntity value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getWorkspaceId());
        final int _tmp;
        // The authorized flag is stored as 1 for true and 0 for false.
        _tmp = value.isAuthorized() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__insertionAdapterOfUserWorkgroupsEntity = new EntityInsertionAdapter<UserWorkgroupsEntity>(__db) {
      @Override
      public String createQuery() {
        // Each link is one (userId, workgroupId) pair.
        return "INSERT OR REPLACE INTO `user_workgroups` (`userId`,`workgroupId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserWorkgroupsEntity value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getWorkgroupId());
      }
    };
    this.__preparedStmtOfDeleteUserWorkspaces = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single ? is bound with the userId at call time.
        final String _query = "DELETE FROM user_workspaces WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUserWorksgroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_workgroups WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertUser(final UserEntity userEntity) {
    // Room refuses this blocking call while a suspending transaction is open on the same database.
    __db.assertNotSuspendingTransaction();
    // Even a single insert runs in a transaction, committed only when setTransactionSuccessful is
    // reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserEntity.insert(userEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUserWorkspaces(final List<UserWorkspacesEntity> userWorkspacesEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure part-way leaves none of its rows
      // written.
      __insertionAdapterOfUserWorkspacesEntity.insert(userWorkspacesEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUserWorkgroups(final List<UserWorkgroupsEntity> userWorkgroupsEntityList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserWorkgroupsEntity.insert(userWorkgroupsEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void refreshUserWorkspaces(final int userId,
      final List<UserWorkspacesEntity> userWorkspacesEntityList) {
    __db.beginTransaction();
    try {
      // UserDao's own refresh body runs here, so everything it writes commits together or not at
      // all.
      UserDao_Impl.super.refreshUserWorkspaces(userId, userWorkspacesEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void refreshUserWorkgroups(final int userId,
      final List<UserWorkgroupsEntity> userWorkgroupsEntityList) {
    __db.beginTransaction();
    try {
      // Same pattern as refreshUserWorkspaces, applied to the workgroup links.
      UserDao_Impl.super.refreshUserWorkgroups(userId, userWorkgroupsEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUserWorkspaces(final int userId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound to this userId before the transaction opens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserWorkspaces.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, so the statement goes back for reuse even when the delete throws.
      __preparedStmtOfDeleteUserWorkspaces.release(_stmt);
    }
  }

  @Override
  public void deleteUserWorksgroups(final int userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserWorksgroups.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Same release-in-finally rule as deleteUserWorkspaces.
      __preparedStmtOfDeleteUserWorksgroups.release(_stmt);
    }
  }

  @Override
  public LiveData<UserEntity> getUserData(final String uuid) {
    // The caller passes the signed-in account's uid, which is stored in uuid.
    final String _sql = "SELECT * FROM users WHERE uuid = ?";
    // The acquired query must stay alive as long as the LiveData can re-run it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    // Watches the "users" table. Each change re-runs the Callable in a transaction and posts the
    // new result to observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"users"}, true, new Callable<UserEntity>() {
      @Override
      public UserEntity call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
            final int _cursorIndexOfBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blobName");
            final UserEntity _result;
            // Only the first row is read; when no user has this uuid, observers receive null.
            if(_cursor.moveToFirst()) {
              _result = new UserEntity();
              _result.setUserId(_cursor.getInt(_cursorIndexOfUserId));
              _result.setUuid(_cursor.getString(_cursorIndexOfUuid));
              _result.setEmail(_cursor.getString(_cursorIndexOfEmail));
              _result.setUserName(_cursor.getString(_cursorIndexOfUserName));
              _result.setBlobName(_cursor.getString(_cursorIndexOfBlobName));
            } else {
              _result = null;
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
        // The query is released only when the Callable is garbage-collected, because the LiveData
        // may run it many times.
        _statement.release();
      }
    });
  }

  @Override
  public List<UserEntity> getTaskWorkgroupUsers(final ArrayList<Integer> selectedUserGroups,
      final int userId) {
    // The users linked to any selected workgroup, once each, leaving out the user who assigns the
    // task (the caller passes its own userId).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Trace: groups [3, 5] and userId 9 give "IN (?,?) AND users.userId != ?", bound as 3, 5 and
    // 9.
    _stringBuilder.append("SELECT users.* FROM users JOIN user_workgroups ON users.userId = user_workgroups.userId WHERE user_workgroups.workgroupId IN (");
    final int _inputSize = selectedUserGroups.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND users.userId != ");
    _stringBuilder.append("?");
    // A user in several selected groups matches once per link; grouping by userId keeps one row
    // each, sorted by name.
    _stringBuilder.append(" GROUP BY users.userId ORDER BY users.userName ASC");
    final String _sql = _stringBuilder.toString();
    // One placeholder per selected group, plus one for the excluded user.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : selectedUserGroups) {
      // A null id is bound as NULL, and it matches no workgroupId.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The user id always takes the last position, after every group id.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
        final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
        final int _cursorIndexOfBlobName = CursorUtil.getColumnIndexOrThrow(_cursor, "blobName");
        // The list is sized from the cursor's row count; no rows gives an empty list, never null.
        final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final UserEntity _item_1;
          _item_1 = new UserEntity();
          _item_1.setUserId(_cursor.getInt(_cursorIndexOfUserId));
          _item_1.setUuid(_cursor.getString(_cursorIndexOfUuid));
          _item_1.setEmail(_cursor.getString(_cursorIndexOfEmail));
          _item_1.setUserName(_cursor.getString(_cursorIndexOfUserName));
          _item_1.setBlobName(_cursor.getString(_cursorIndexOfBlobName));
          _result.add(_item_1);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      __db.endTransaction();
      // A one-shot query, so the statement is released as soon as the result is built.
      _statement.release();
    }
  }
}
