/*
 * Builds and manages the app's offline SQLite database on top of the Room library. It creates,
 * drops, validates, clears and observes twenty-two tables, and hands out one lazily built DAO per
 * data area. createOpenHelper wires a RoomOpenHelper delegate, and Room calls its createAllTables,
 * onCreate, onOpen and onValidateSchema callbacks while the file is created, opened or migrated to
 * schema version 3. The table list appears in five places that must stay in step: the CREATE
 * statements, the DROP statements, the expected TableInfo blocks, the invalidation tracker's names
 * and the DELETE statements in clearAllTables. Child tables are linked to their parents through ON
 * DELETE CASCADE foreign keys, which only act because onOpen turns foreign-key enforcement on for
 * each connection.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.CacheDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.CacheDao_Impl;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.ChecklistDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.ChecklistDao_Impl;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.MeasureDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.MeasureDao_Impl;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.PlaceDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.PlaceDao_Impl;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.TagDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.TagDao_Impl;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.UploadWaypointDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.UploadWaypointDao_Impl;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.UserDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.UserDao_Impl;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.WaypointDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.WaypointDao_Impl;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.WorkgroupDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.WorkgroupDao_Impl;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.WorkspaceDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.WorkspaceDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class for OfflineDatabase. Room's database builder locates it by the abstract
 * class name plus the _Impl suffix, so that name form must be kept. The class keeps no state of
 * its own beyond the cached DAOs; the open connection and the registered callbacks live in the
 * inherited RoomDatabase fields (mDatabase, mCallbacks).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineDatabase_Impl extends OfflineDatabase {
  // Cached DAO instances, one per DAO getter below, each built on first request. They are volatile
  // so that a thread reading a non-null value outside the lock also sees a fully constructed
  // object, not a half-initialised one.
  private volatile UserDao _userDao;

  private volatile WorkspaceDao _workspaceDao;

  private volatile WorkgroupDao _workgroupDao;

  private volatile TagDao _tagDao;

  private volatile PlaceDao _placeDao;

  private volatile MeasureDao _measureDao;

  private volatile ChecklistDao _checklistDao;

  private volatile UploadWaypointDao _uploadWaypointDao;

  private volatile WaypointDao _waypointDao;

  private volatile CacheDao _cacheDao;

  // Room calls this once while building the database and keeps the returned helper. The delegate
  // callbacks defined inside only run when the helper actually opens the file, which happens on
  // the first request for a readable or writable database.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(3) sets the schema version to 3. A file at a lower version goes through the
    // migrations registered in the configuration, or through dropAllTables and then
    // createAllTables when destructive fallback is allowed. The two strings passed after the
    // delegate are identity hashes that RoomOpenHelper compares with the value stored in
    // room_master_table on open; it refuses to open the file when the stored value matches
    // neither.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Runs for a brand-new file, and again after dropAllTables during a destructive migration.
      // Every statement uses IF NOT EXISTS, so a schema that is already partly present gets
      // completed instead of failing on a table that exists.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // userId is a key supplied with each row rather than generated, and the other four columns
        // may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`userId` INTEGER NOT NULL, `uuid` TEXT, `email` TEXT, `userName` TEXT, `blobName` TEXT, PRIMARY KEY(`userId`))");
        // All columns except workspaceName and currency are NOT NULL, so an insert that leaves any
        // of the other eight without a value fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `workspaces` (`workspaceId` INTEGER NOT NULL, `workspaceName` TEXT, `companyId` INTEGER NOT NULL, `companyAdmin` INTEGER NOT NULL, `spaceAdmin` INTEGER NOT NULL, `documentationEnabled` INTEGER NOT NULL, `checklistEnabled` INTEGER NOT NULL, `productionEnabled` INTEGER NOT NULL, `costEnabled` INTEGER NOT NULL, `currency` TEXT, PRIMARY KEY(`workspaceId`))");
        // workspaceId is a plain integer column with no foreign key. A workgroup row can therefore
        // name a workspace that has no row in workspaces, and deleting a workspace leaves its
        // workgroups in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `workgroups` (`workgroupId` INTEGER NOT NULL, `workgroupName` TEXT, `workspaceId` INTEGER NOT NULL, `haveMap` INTEGER NOT NULL, PRIMARY KEY(`workgroupId`))");
        // The four corner coordinates are REAL NOT NULL, so a map row always carries a complete
        // bounding box. workgroupId and workspaceId are stored without a foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `workgroup_maps` (`workgroupMapId` INTEGER NOT NULL, `workspaceId` INTEGER NOT NULL, `workgroupId` INTEGER NOT NULL, `latitudeTop` REAL NOT NULL, `longitudeTop` REAL NOT NULL, `latitudeBottom` REAL NOT NULL, `longitudeBottom` REAL NOT NULL, `resourceUuid` TEXT, PRIMARY KEY(`workgroupMapId`))");
        // The composite key allows at most one row per (userId, workspaceId) pair. Inserting the
        // same pair again conflicts and is resolved by whatever conflict strategy the DAO query
        // declares.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_workspaces` (`userId` INTEGER NOT NULL, `workspaceId` INTEGER NOT NULL, `authorized` INTEGER NOT NULL, PRIMARY KEY(`userId`, `workspaceId`))");
        // The composite key already serves lookups that start with userId, because userId leads
        // the key. This index covers queries that filter on workspaceId alone.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_workspaces_workspaceId` ON `user_workspaces` (`workspaceId`)");
        // Same shape as user_workspaces, but with no third column: a row only records that the
        // pair exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_workgroups` (`userId` INTEGER NOT NULL, `workgroupId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `workgroupId`))");
        // Lets queries that filter on workgroupId alone avoid a scan, since workgroupId is the
        // second column of the key.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_workgroups_workgroupId` ON `user_workgroups` (`workgroupId`)");
        // latitude, longitude and workspaceId may be null here, unlike in upload_places, where
        // workspaceId is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `places` (`placeId` INTEGER NOT NULL, `placeName` TEXT, `latitude` REAL, `longitude` REAL, `workspaceId` INTEGER, `active` INTEGER NOT NULL, PRIMARY KEY(`placeId`))");
        // tagName and tagNameEN are two separate nullable text columns, while customTag and
        // deleted must always be set.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tags` (`tagId` INTEGER NOT NULL, `tagName` TEXT, `tagNameEN` TEXT, `workspaceId` INTEGER, `customTag` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`tagId`))");
        // A measure refers to its workgroup only through the plain workgroupId column, with no
        // foreign key or index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `measures` (`measureId` INTEGER NOT NULL, `measureName` TEXT, `workgroupId` INTEGER NOT NULL, `deleteMeasure` INTEGER NOT NULL, PRIMARY KEY(`measureId`))");
        // The workspace link is named idWorkspace here, not workspaceId as in the other tables, so
        // queries against this table must use that name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `checklists` (`checklistId` INTEGER NOT NULL, `checklistName` TEXT, `idWorkspace` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`checklistId`))");
        // Items point back to their checklist through idChecklist, with no foreign key. Removing a
        // checklist row therefore does not remove its items.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `checkitems` (`checkitemId` INTEGER NOT NULL, `checkitemName` TEXT, `idChecklist` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`checkitemId`))");
        // waypointId is AUTOINCREMENT, so SQLite assigns increasing ids and never reuses the id of
        // a deleted row. workgroupIds, tagIds and measureIds each hold their whole set in one TEXT
        // column rather than a join table. createdAt and expireDate are INTEGER here, whereas the
        // waypoints table keeps createdAt as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_waypoints` (`waypointId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT, `placeId` INTEGER NOT NULL, `offlinePlace` INTEGER NOT NULL, `workspaceId` INTEGER NOT NULL, `workgroupIds` TEXT, `tagIds` TEXT, `measureIds` TEXT, `createdBy` INTEGER NOT NULL, `createdAt` INTEGER, `isChecklist` INTEGER NOT NULL, `text` TEXT, `createLocation` TEXT, `userTaskId` INTEGER NOT NULL, `expireDate` INTEGER, `isResponseTask` INTEGER NOT NULL)");
        // ON DELETE CASCADE makes deleting an upload_waypoints row delete its resource rows as
        // well. Inserting a resource row whose waypointId has no parent fails while foreign keys
        // are enforced.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_waypoint_resources` (`resourceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `waypointId` INTEGER NOT NULL, `resourceUuid` TEXT, `resourceUrl` TEXT, `uploaded` INTEGER NOT NULL, FOREIGN KEY(`waypointId`) REFERENCES `upload_waypoints`(`waypointId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the child column so that cascade deletes and per-waypoint lookups find the
        // matching rows without scanning the whole table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_upload_waypoint_resources_waypointId` ON `upload_waypoint_resources` (`waypointId`)");
        // Second child of upload_waypoints. Deleting upload waypoint 7 removes its rows here, and
        // each removed row in turn cascades to its rows in upload_waypoints_checkitem_resources,
        // so one delete clears two levels. The column is spelled ammount and is REAL NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_waypoints_checkitems` (`waypointCheckitemId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `waypointId` INTEGER NOT NULL, `checkitemId` INTEGER NOT NULL, `conforme` INTEGER NOT NULL, `ammount` REAL NOT NULL, `text` TEXT, FOREIGN KEY(`waypointId`) REFERENCES `upload_waypoints`(`waypointId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_upload_waypoints_checkitems_waypointId` ON `upload_waypoints_checkitems` (`waypointId`)");
        // Rows hang off the generated waypointCheckitemId, so the parent checkitem row must be
        // inserted first and its returned id used here. Otherwise the foreign-key check rejects
        // the insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_waypoints_checkitem_resources` (`resourceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `waypointCheckitemId` INTEGER NOT NULL, `resourceUuid` TEXT, `resourceUrl` TEXT, `uploaded` INTEGER NOT NULL, FOREIGN KEY(`waypointCheckitemId`) REFERENCES `upload_waypoints_checkitems`(`waypointCheckitemId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_upload_waypoints_checkitem_resources_waypointCheckitemId` ON `upload_waypoints_checkitem_resources` (`waypointCheckitemId`)");
        // Unlike places, whose placeId is supplied with each row, this table lets SQLite generate
        // placeId. workspaceId is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_places` (`placeId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `placeName` TEXT, `longitude` REAL, `latitude` REAL, `workspaceId` INTEGER NOT NULL)");
        // The widest table, with 21 columns. placeName is stored next to placeId, createdAt is
        // TEXT, and the weather readings (temperature, pressure, humidity, windSpeed) are nullable
        // REAL values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `waypoints` (`waypointId` INTEGER NOT NULL, `uuid` TEXT, `placeId` INTEGER NOT NULL, `placeName` TEXT, `audioFile` TEXT, `createdBy` INTEGER NOT NULL, `createdAt` TEXT, `text` TEXT, `active` INTEGER NOT NULL, `fromMobile` INTEGER NOT NULL, `resources` INTEGER NOT NULL, `isChecklist` INTEGER NOT NULL, `createLocation` TEXT, `edited` INTEGER NOT NULL, `temperature` REAL, `pressure` REAL, `humidity` REAL, `windSpeed` REAL, `weatherIconCode` TEXT, `haveTask` INTEGER NOT NULL, `isResponseTask` INTEGER NOT NULL, PRIMARY KEY(`waypointId`))");
        // resourceId is supplied with each row rather than generated. Deleting a waypoints row
        // removes its resource rows through the cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `waypoint_resources` (`resourceId` INTEGER NOT NULL, `waypointId` INTEGER NOT NULL, `resourceUuid` TEXT, PRIMARY KEY(`resourceId`), FOREIGN KEY(`waypointId`) REFERENCES `waypoints`(`waypointId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_waypoint_resources_waypointId` ON `waypoint_resources` (`waypointId`)");
        // amount may be null here, while the upload counterpart's ammount may not. resources is a
        // nullable INTEGER, unlike the NOT NULL resources column of waypoints.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `waypoint_checkitems` (`waypointCheckitemId` INTEGER NOT NULL, `waypointId` INTEGER NOT NULL, `checklistName` TEXT, `checkitemName` TEXT, `conforme` INTEGER NOT NULL, `amount` REAL, `text` TEXT, `resources` INTEGER, PRIMARY KEY(`waypointCheckitemId`), FOREIGN KEY(`waypointId`) REFERENCES `waypoints`(`waypointId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_waypoint_checkitems_waypointId` ON `waypoint_checkitems` (`waypointId`)");
        // taskId is supplied with each row, and there is no foreign key. Rows here are not removed
        // when any waypoint row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_tasks` (`taskId` INTEGER NOT NULL, `waypointId` INTEGER NOT NULL, `completedDate` INTEGER, `responseWaypointId` INTEGER NOT NULL, PRIMARY KEY(`taskId`))");
        // waypointId is nullable. SQLite does not check a foreign key whose value is null, so a
        // task with no waypoint is accepted and is never reached by the cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `waypoint_tasks` (`taskId` INTEGER NOT NULL, `waypointId` INTEGER, `userTaskId` INTEGER, `expireDate` TEXT, `completedDate` TEXT, `completed` INTEGER, `responseWaypoint` INTEGER, PRIMARY KEY(`taskId`), FOREIGN KEY(`waypointId`) REFERENCES `waypoints`(`waypointId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_waypoint_tasks_waypointId` ON `waypoint_tasks` (`waypointId`)");
        // Links a waypoint to a resource through two uuid text columns rather than numeric ids,
        // with no foreign key or index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cache_resources` (`cacheId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `waypointUuid` TEXT, `resourceUuid` TEXT)");
        // Room's bookkeeping table, which holds a single row carrying the schema identity hash
        // that is read back on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row even when createAllTables runs again after a
        // destructive migration. The stored value must equal the first hash passed to
        // RoomOpenHelper below, or the next open fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '22e9c880c5ce1e5759132a14e73ef32c')");
      }

      // Called during a destructive migration, before createAllTables rebuilds the schema. Every
      // row in every table, upload tables included, is lost. The DROP list must name every table
      // that createAllTables creates, or a stale table would survive with its old columns.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        _db.execSQL("DROP TABLE IF EXISTS `workspaces`");
        _db.execSQL("DROP TABLE IF EXISTS `workgroups`");
        _db.execSQL("DROP TABLE IF EXISTS `workgroup_maps`");
        _db.execSQL("DROP TABLE IF EXISTS `user_workspaces`");
        _db.execSQL("DROP TABLE IF EXISTS `user_workgroups`");
        _db.execSQL("DROP TABLE IF EXISTS `places`");
        _db.execSQL("DROP TABLE IF EXISTS `tags`");
        _db.execSQL("DROP TABLE IF EXISTS `measures`");
        _db.execSQL("DROP TABLE IF EXISTS `checklists`");
        _db.execSQL("DROP TABLE IF EXISTS `checkitems`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_waypoints`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_waypoint_resources`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_waypoints_checkitems`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_waypoints_checkitem_resources`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_places`");
        _db.execSQL("DROP TABLE IF EXISTS `waypoints`");
        _db.execSQL("DROP TABLE IF EXISTS `waypoint_resources`");
        _db.execSQL("DROP TABLE IF EXISTS `waypoint_checkitems`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_tasks`");
        _db.execSQL("DROP TABLE IF EXISTS `waypoint_tasks`");
        _db.execSQL("DROP TABLE IF EXISTS `cache_resources`");
        // mCallbacks holds the callbacks registered on the database builder and is null when none
        // was added, hence the guard. Each callback learns that the data was wiped, after all
        // tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // RoomOpenHelper calls this right after createAllTables for a new file. Forwarding it lets
      // builder callbacks seed rows into the freshly created schema.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration. mDatabase is set first so that
      // RoomDatabase methods called from the callbacks below already have a database to work on.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite keeps foreign-key enforcement per connection and leaves it off by default.
        // Without this line every ON DELETE CASCADE clause above would be ignored and child rows
        // would outlive their parents.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker's bookkeeping on this connection before any callback
        // runs, so that writes made from the callbacks are already tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any registered migration. It removes Room's full-text-search sync triggers so
      // that a migration can alter tables without those triggers firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Proves that the on-disk schema matches what the entities expect. Each block builds the
      // expected TableInfo, reads the real one from SQLite and returns at the first table that
      // differs, with a message naming the table, its entity class and both descriptions. Room
      // calls this after migrations, and when an existing file has no room_master_table; a failure
      // makes Room throw, so a migration that leaves any column, key, foreign key or index
      // different stops the database from opening.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are the name, SQL type, notNull flag, primary-key position (0 when the
        // column is not in the key, otherwise its 1-based place), default value (none here) and
        // origin. Each map's initial capacity equals the table's column count, five here.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(5);
        _columnsUsers.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("blobName", new TableInfo.Column("blobName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // users declares no foreign keys or indices, so the sets are empty. The table on disk must
        // have none either for the comparison to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        // Reads the live table's columns, foreign keys and indices from SQLite. For a table that
        // does not exist the result has no columns, so the comparison below fails.
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        // The comparison covers the table name, every column with its type, nullability and key
        // position, the foreign keys and the indices.
        if (! _infoUsers.equals(_existingUsers)) {
          // The message names the entity class that this description corresponds to, so a mismatch
          // points to the entity or migration that has to change.
          return new RoomOpenHelper.ValidationResult(false, "users(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // Ten expected columns, eight of them notNull true. This mirrors the CREATE statement,
        // where only workspaceName and currency may be null.
        final HashMap<String, TableInfo.Column> _columnsWorkspaces = new HashMap<String, TableInfo.Column>(10);
        _columnsWorkspaces.put("workspaceId", new TableInfo.Column("workspaceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaces.put("workspaceName", new TableInfo.Column("workspaceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaces.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaces.put("companyAdmin", new TableInfo.Column("companyAdmin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaces.put("spaceAdmin", new TableInfo.Column("spaceAdmin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaces.put("documentationEnabled", new TableInfo.Column("documentationEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaces.put("checklistEnabled", new TableInfo.Column("checklistEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaces.put("productionEnabled", new TableInfo.Column("productionEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaces.put("costEnabled", new TableInfo.Column("costEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkspaces.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkspaces = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkspaces = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkspaces = new TableInfo("workspaces", _columnsWorkspaces, _foreignKeysWorkspaces, _indicesWorkspaces);
        final TableInfo _existingWorkspaces = TableInfo.read(_db, "workspaces");
        if (! _infoWorkspaces.equals(_existingWorkspaces)) {
          return new RoomOpenHelper.ValidationResult(false, "workspaces(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkspaceEntity).\n"
                  + " Expected:\n" + _infoWorkspaces + "\n"
                  + " Found:\n" + _existingWorkspaces);
        }
        // No foreign keys are expected, matching the CREATE statement, which links workgroups to
        // workspaces only by value.
        final HashMap<String, TableInfo.Column> _columnsWorkgroups = new HashMap<String, TableInfo.Column>(4);
        _columnsWorkgroups.put("workgroupId", new TableInfo.Column("workgroupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkgroups.put("workgroupName", new TableInfo.Column("workgroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkgroups.put("workspaceId", new TableInfo.Column("workspaceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkgroups.put("haveMap", new TableInfo.Column("haveMap", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkgroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkgroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkgroups = new TableInfo("workgroups", _columnsWorkgroups, _foreignKeysWorkgroups, _indicesWorkgroups);
        final TableInfo _existingWorkgroups = TableInfo.read(_db, "workgroups");
        if (! _infoWorkgroups.equals(_existingWorkgroups)) {
          return new RoomOpenHelper.ValidationResult(false, "workgroups(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupEntity).\n"
                  + " Expected:\n" + _infoWorkgroups + "\n"
                  + " Found:\n" + _existingWorkgroups);
        }
        // The four coordinate columns are expected as REAL with notNull true. A migration that
        // made any of them nullable would fail here.
        final HashMap<String, TableInfo.Column> _columnsWorkgroupMaps = new HashMap<String, TableInfo.Column>(8);
        _columnsWorkgroupMaps.put("workgroupMapId", new TableInfo.Column("workgroupMapId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkgroupMaps.put("workspaceId", new TableInfo.Column("workspaceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkgroupMaps.put("workgroupId", new TableInfo.Column("workgroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkgroupMaps.put("latitudeTop", new TableInfo.Column("latitudeTop", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkgroupMaps.put("longitudeTop", new TableInfo.Column("longitudeTop", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkgroupMaps.put("latitudeBottom", new TableInfo.Column("latitudeBottom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkgroupMaps.put("longitudeBottom", new TableInfo.Column("longitudeBottom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkgroupMaps.put("resourceUuid", new TableInfo.Column("resourceUuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkgroupMaps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkgroupMaps = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkgroupMaps = new TableInfo("workgroup_maps", _columnsWorkgroupMaps, _foreignKeysWorkgroupMaps, _indicesWorkgroupMaps);
        final TableInfo _existingWorkgroupMaps = TableInfo.read(_db, "workgroup_maps");
        if (! _infoWorkgroupMaps.equals(_existingWorkgroupMaps)) {
          return new RoomOpenHelper.ValidationResult(false, "workgroup_maps(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupMapEntity).\n"
                  + " Expected:\n" + _infoWorkgroupMaps + "\n"
                  + " Found:\n" + _existingWorkgroupMaps);
        }
        // Key positions 1 and 2 encode the key order (userId, workspaceId). Swapping them would no
        // longer match PRIMARY KEY(`userId`, `workspaceId`) on disk.
        final HashMap<String, TableInfo.Column> _columnsUserWorkspaces = new HashMap<String, TableInfo.Column>(3);
        _columnsUserWorkspaces.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWorkspaces.put("workspaceId", new TableInfo.Column("workspaceId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWorkspaces.put("authorized", new TableInfo.Column("authorized", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserWorkspaces = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserWorkspaces = new HashSet<TableInfo.Index>(1);
        // Expects a non-unique index on workspaceId alone, under exactly the name used by the
        // CREATE INDEX statement. A differently named index fails the check.
        _indicesUserWorkspaces.add(new TableInfo.Index("index_user_workspaces_workspaceId", false, Arrays.asList("workspaceId")));
        final TableInfo _infoUserWorkspaces = new TableInfo("user_workspaces", _columnsUserWorkspaces, _foreignKeysUserWorkspaces, _indicesUserWorkspaces);
        final TableInfo _existingUserWorkspaces = TableInfo.read(_db, "user_workspaces");
        if (! _infoUserWorkspaces.equals(_existingUserWorkspaces)) {
          return new RoomOpenHelper.ValidationResult(false, "user_workspaces(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserWorkspacesEntity).\n"
                  + " Expected:\n" + _infoUserWorkspaces + "\n"
                  + " Found:\n" + _existingUserWorkspaces);
        }
        // Both columns carry key positions (1 and 2), so the table has no column outside its key.
        final HashMap<String, TableInfo.Column> _columnsUserWorkgroups = new HashMap<String, TableInfo.Column>(2);
        _columnsUserWorkgroups.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserWorkgroups.put("workgroupId", new TableInfo.Column("workgroupId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserWorkgroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserWorkgroups = new HashSet<TableInfo.Index>(1);
        _indicesUserWorkgroups.add(new TableInfo.Index("index_user_workgroups_workgroupId", false, Arrays.asList("workgroupId")));
        final TableInfo _infoUserWorkgroups = new TableInfo("user_workgroups", _columnsUserWorkgroups, _foreignKeysUserWorkgroups, _indicesUserWorkgroups);
        final TableInfo _existingUserWorkgroups = TableInfo.read(_db, "user_workgroups");
        if (! _infoUserWorkgroups.equals(_existingUserWorkgroups)) {
          return new RoomOpenHelper.ValidationResult(false, "user_workgroups(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserWorkgroupsEntity).\n"
                  + " Expected:\n" + _infoUserWorkgroups + "\n"
                  + " Found:\n" + _existingUserWorkgroups);
        }
        // latitude, longitude and workspaceId are expected with notNull false, matching the
        // nullable declarations. placeId is the sole key column.
        final HashMap<String, TableInfo.Column> _columnsPlaces = new HashMap<String, TableInfo.Column>(6);
        _columnsPlaces.put("placeId", new TableInfo.Column("placeId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaces.put("placeName", new TableInfo.Column("placeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaces.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaces.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaces.put("workspaceId", new TableInfo.Column("workspaceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaces.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaces = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaces = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaces = new TableInfo("places", _columnsPlaces, _foreignKeysPlaces, _indicesPlaces);
        final TableInfo _existingPlaces = TableInfo.read(_db, "places");
        if (! _infoPlaces.equals(_existingPlaces)) {
          return new RoomOpenHelper.ValidationResult(false, "places(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.PlaceEntity).\n"
                  + " Expected:\n" + _infoPlaces + "\n"
                  + " Found:\n" + _existingPlaces);
        }
        // Six columns, with customTag and deleted required and both name columns and workspaceId
        // optional.
        final HashMap<String, TableInfo.Column> _columnsTags = new HashMap<String, TableInfo.Column>(6);
        _columnsTags.put("tagId", new TableInfo.Column("tagId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("tagName", new TableInfo.Column("tagName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("tagNameEN", new TableInfo.Column("tagNameEN", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("workspaceId", new TableInfo.Column("workspaceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("customTag", new TableInfo.Column("customTag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTags.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTags = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTags = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTags = new TableInfo("tags", _columnsTags, _foreignKeysTags, _indicesTags);
        final TableInfo _existingTags = TableInfo.read(_db, "tags");
        if (! _infoTags.equals(_existingTags)) {
          return new RoomOpenHelper.ValidationResult(false, "tags(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.TagEntity).\n"
                  + " Expected:\n" + _infoTags + "\n"
                  + " Found:\n" + _existingTags);
        }
        // measures expects workgroupId and deleteMeasure to be required and measureName optional,
        // with no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsMeasures = new HashMap<String, TableInfo.Column>(4);
        _columnsMeasures.put("measureId", new TableInfo.Column("measureId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasures.put("measureName", new TableInfo.Column("measureName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasures.put("workgroupId", new TableInfo.Column("workgroupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasures.put("deleteMeasure", new TableInfo.Column("deleteMeasure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasures = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeasures = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMeasures = new TableInfo("measures", _columnsMeasures, _foreignKeysMeasures, _indicesMeasures);
        final TableInfo _existingMeasures = TableInfo.read(_db, "measures");
        if (! _infoMeasures.equals(_existingMeasures)) {
          return new RoomOpenHelper.ValidationResult(false, "measures(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.MeasureEntity).\n"
                  + " Expected:\n" + _infoMeasures + "\n"
                  + " Found:\n" + _existingMeasures);
        }
        // Uses idWorkspace, the name this table gives its workspace link, rather than workspaceId.
        final HashMap<String, TableInfo.Column> _columnsChecklists = new HashMap<String, TableInfo.Column>(4);
        _columnsChecklists.put("checklistId", new TableInfo.Column("checklistId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecklists.put("checklistName", new TableInfo.Column("checklistName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecklists.put("idWorkspace", new TableInfo.Column("idWorkspace", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChecklists.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChecklists = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChecklists = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChecklists = new TableInfo("checklists", _columnsChecklists, _foreignKeysChecklists, _indicesChecklists);
        final TableInfo _existingChecklists = TableInfo.read(_db, "checklists");
        if (! _infoChecklists.equals(_existingChecklists)) {
          return new RoomOpenHelper.ValidationResult(false, "checklists(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckListEntity).\n"
                  + " Expected:\n" + _infoChecklists + "\n"
                  + " Found:\n" + _existingChecklists);
        }
        // The checklist link is idChecklist, required, with no foreign key to checklists.
        final HashMap<String, TableInfo.Column> _columnsCheckitems = new HashMap<String, TableInfo.Column>(4);
        _columnsCheckitems.put("checkitemId", new TableInfo.Column("checkitemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckitems.put("checkitemName", new TableInfo.Column("checkitemName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckitems.put("idChecklist", new TableInfo.Column("idChecklist", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCheckitems.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCheckitems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCheckitems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCheckitems = new TableInfo("checkitems", _columnsCheckitems, _foreignKeysCheckitems, _indicesCheckitems);
        final TableInfo _existingCheckitems = TableInfo.read(_db, "checkitems");
        if (! _infoCheckitems.equals(_existingCheckitems)) {
          return new RoomOpenHelper.ValidationResult(false, "checkitems(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity).\n"
                  + " Expected:\n" + _infoCheckitems + "\n"
                  + " Found:\n" + _existingCheckitems);
        }
        // Sixteen columns. AUTOINCREMENT is not part of the comparison; validation only sees an
        // INTEGER key column at position 1.
        final HashMap<String, TableInfo.Column> _columnsUploadWaypoints = new HashMap<String, TableInfo.Column>(16);
        _columnsUploadWaypoints.put("waypointId", new TableInfo.Column("waypointId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("placeId", new TableInfo.Column("placeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("offlinePlace", new TableInfo.Column("offlinePlace", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("workspaceId", new TableInfo.Column("workspaceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("workgroupIds", new TableInfo.Column("workgroupIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("tagIds", new TableInfo.Column("tagIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("measureIds", new TableInfo.Column("measureIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("createdBy", new TableInfo.Column("createdBy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("isChecklist", new TableInfo.Column("isChecklist", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("createLocation", new TableInfo.Column("createLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("userTaskId", new TableInfo.Column("userTaskId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("expireDate", new TableInfo.Column("expireDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypoints.put("isResponseTask", new TableInfo.Column("isResponseTask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices belong to upload_waypoints itself. The links to it are
        // declared on its child tables.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadWaypoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadWaypoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadWaypoints = new TableInfo("upload_waypoints", _columnsUploadWaypoints, _foreignKeysUploadWaypoints, _indicesUploadWaypoints);
        final TableInfo _existingUploadWaypoints = TableInfo.read(_db, "upload_waypoints");
        if (! _infoUploadWaypoints.equals(_existingUploadWaypoints)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_waypoints(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadWaypointEntity).\n"
                  + " Expected:\n" + _infoUploadWaypoints + "\n"
                  + " Found:\n" + _existingUploadWaypoints);
        }
        final HashMap<String, TableInfo.Column> _columnsUploadWaypointResources = new HashMap<String, TableInfo.Column>(5);
        _columnsUploadWaypointResources.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointResources.put("waypointId", new TableInfo.Column("waypointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointResources.put("resourceUuid", new TableInfo.Column("resourceUuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointResources.put("resourceUrl", new TableInfo.Column("resourceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointResources.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadWaypointResources = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the parent table, the on-delete action, the on-update action,
        // the child columns and the parent columns. CASCADE and NO ACTION match the clause in the
        // CREATE statement.
        _foreignKeysUploadWaypointResources.add(new TableInfo.ForeignKey("upload_waypoints", "CASCADE", "NO ACTION",Arrays.asList("waypointId"),Arrays.asList("waypointId")));
        final HashSet<TableInfo.Index> _indicesUploadWaypointResources = new HashSet<TableInfo.Index>(1);
        // The index named here must match the CREATE INDEX name, and is expected non-unique
        // because one upload waypoint can have many resources.
        _indicesUploadWaypointResources.add(new TableInfo.Index("index_upload_waypoint_resources_waypointId", false, Arrays.asList("waypointId")));
        final TableInfo _infoUploadWaypointResources = new TableInfo("upload_waypoint_resources", _columnsUploadWaypointResources, _foreignKeysUploadWaypointResources, _indicesUploadWaypointResources);
        final TableInfo _existingUploadWaypointResources = TableInfo.read(_db, "upload_waypoint_resources");
        if (! _infoUploadWaypointResources.equals(_existingUploadWaypointResources)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_waypoint_resources(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadResourcesEntity).\n"
                  + " Expected:\n" + _infoUploadWaypointResources + "\n"
                  + " Found:\n" + _existingUploadWaypointResources);
        }
        // Expects ammount as REAL with notNull true, spelled as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsUploadWaypointsCheckitems = new HashMap<String, TableInfo.Column>(6);
        _columnsUploadWaypointsCheckitems.put("waypointCheckitemId", new TableInfo.Column("waypointCheckitemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointsCheckitems.put("waypointId", new TableInfo.Column("waypointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointsCheckitems.put("checkitemId", new TableInfo.Column("checkitemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointsCheckitems.put("conforme", new TableInfo.Column("conforme", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointsCheckitems.put("ammount", new TableInfo.Column("ammount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointsCheckitems.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadWaypointsCheckitems = new HashSet<TableInfo.ForeignKey>(1);
        // Same cascade declaration as for upload resources, and it is the first link in the
        // two-level delete chain.
        _foreignKeysUploadWaypointsCheckitems.add(new TableInfo.ForeignKey("upload_waypoints", "CASCADE", "NO ACTION",Arrays.asList("waypointId"),Arrays.asList("waypointId")));
        final HashSet<TableInfo.Index> _indicesUploadWaypointsCheckitems = new HashSet<TableInfo.Index>(1);
        _indicesUploadWaypointsCheckitems.add(new TableInfo.Index("index_upload_waypoints_checkitems_waypointId", false, Arrays.asList("waypointId")));
        final TableInfo _infoUploadWaypointsCheckitems = new TableInfo("upload_waypoints_checkitems", _columnsUploadWaypointsCheckitems, _foreignKeysUploadWaypointsCheckitems, _indicesUploadWaypointsCheckitems);
        final TableInfo _existingUploadWaypointsCheckitems = TableInfo.read(_db, "upload_waypoints_checkitems");
        if (! _infoUploadWaypointsCheckitems.equals(_existingUploadWaypointsCheckitems)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_waypoints_checkitems(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemsEntity).\n"
                  + " Expected:\n" + _infoUploadWaypointsCheckitems + "\n"
                  + " Found:\n" + _existingUploadWaypointsCheckitems);
        }
        final HashMap<String, TableInfo.Column> _columnsUploadWaypointsCheckitemResources = new HashMap<String, TableInfo.Column>(5);
        _columnsUploadWaypointsCheckitemResources.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointsCheckitemResources.put("waypointCheckitemId", new TableInfo.Column("waypointCheckitemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointsCheckitemResources.put("resourceUuid", new TableInfo.Column("resourceUuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointsCheckitemResources.put("resourceUrl", new TableInfo.Column("resourceUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadWaypointsCheckitemResources.put("uploaded", new TableInfo.Column("uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadWaypointsCheckitemResources = new HashSet<TableInfo.ForeignKey>(1);
        // Points at upload_waypoints_checkitems rather than upload_waypoints. This is the second
        // link of the chain, so rows here go away when their checkitem row does.
        _foreignKeysUploadWaypointsCheckitemResources.add(new TableInfo.ForeignKey("upload_waypoints_checkitems", "CASCADE", "NO ACTION",Arrays.asList("waypointCheckitemId"),Arrays.asList("waypointCheckitemId")));
        final HashSet<TableInfo.Index> _indicesUploadWaypointsCheckitemResources = new HashSet<TableInfo.Index>(1);
        _indicesUploadWaypointsCheckitemResources.add(new TableInfo.Index("index_upload_waypoints_checkitem_resources_waypointCheckitemId", false, Arrays.asList("waypointCheckitemId")));
        final TableInfo _infoUploadWaypointsCheckitemResources = new TableInfo("upload_waypoints_checkitem_resources", _columnsUploadWaypointsCheckitemResources, _foreignKeysUploadWaypointsCheckitemResources, _indicesUploadWaypointsCheckitemResources);
        final TableInfo _existingUploadWaypointsCheckitemResources = TableInfo.read(_db, "upload_waypoints_checkitem_resources");
        if (! _infoUploadWaypointsCheckitemResources.equals(_existingUploadWaypointsCheckitemResources)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_waypoints_checkitem_resources(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemResourcesEntity).\n"
                  + " Expected:\n" + _infoUploadWaypointsCheckitemResources + "\n"
                  + " Found:\n" + _existingUploadWaypointsCheckitemResources);
        }
        // Columns go into a HashMap, so the order in which longitude and latitude are listed does
        // not matter; columns are compared by name.
        final HashMap<String, TableInfo.Column> _columnsUploadPlaces = new HashMap<String, TableInfo.Column>(5);
        _columnsUploadPlaces.put("placeId", new TableInfo.Column("placeId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadPlaces.put("placeName", new TableInfo.Column("placeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadPlaces.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadPlaces.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadPlaces.put("workspaceId", new TableInfo.Column("workspaceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadPlaces = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadPlaces = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadPlaces = new TableInfo("upload_places", _columnsUploadPlaces, _foreignKeysUploadPlaces, _indicesUploadPlaces);
        final TableInfo _existingUploadPlaces = TableInfo.read(_db, "upload_places");
        if (! _infoUploadPlaces.equals(_existingUploadPlaces)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_places(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity).\n"
                  + " Expected:\n" + _infoUploadPlaces + "\n"
                  + " Found:\n" + _existingUploadPlaces);
        }
        // Twenty-one columns, and the map's capacity matches. The weather columns are expected
        // nullable, while active, fromMobile, resources, isChecklist, edited, haveTask and
        // isResponseTask are required.
        final HashMap<String, TableInfo.Column> _columnsWaypoints = new HashMap<String, TableInfo.Column>(21);
        _columnsWaypoints.put("waypointId", new TableInfo.Column("waypointId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("placeId", new TableInfo.Column("placeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("placeName", new TableInfo.Column("placeName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("audioFile", new TableInfo.Column("audioFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("createdBy", new TableInfo.Column("createdBy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("fromMobile", new TableInfo.Column("fromMobile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("resources", new TableInfo.Column("resources", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("isChecklist", new TableInfo.Column("isChecklist", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("createLocation", new TableInfo.Column("createLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("edited", new TableInfo.Column("edited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("temperature", new TableInfo.Column("temperature", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("pressure", new TableInfo.Column("pressure", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("humidity", new TableInfo.Column("humidity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("windSpeed", new TableInfo.Column("windSpeed", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("weatherIconCode", new TableInfo.Column("weatherIconCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("haveTask", new TableInfo.Column("haveTask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypoints.put("isResponseTask", new TableInfo.Column("isResponseTask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWaypoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWaypoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWaypoints = new TableInfo("waypoints", _columnsWaypoints, _foreignKeysWaypoints, _indicesWaypoints);
        final TableInfo _existingWaypoints = TableInfo.read(_db, "waypoints");
        if (! _infoWaypoints.equals(_existingWaypoints)) {
          return new RoomOpenHelper.ValidationResult(false, "waypoints(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointEntity).\n"
                  + " Expected:\n" + _infoWaypoints + "\n"
                  + " Found:\n" + _existingWaypoints);
        }
        // Three columns, with resourceId as the key and waypointId required.
        final HashMap<String, TableInfo.Column> _columnsWaypointResources = new HashMap<String, TableInfo.Column>(3);
        _columnsWaypointResources.put("resourceId", new TableInfo.Column("resourceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointResources.put("waypointId", new TableInfo.Column("waypointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointResources.put("resourceUuid", new TableInfo.Column("resourceUuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWaypointResources = new HashSet<TableInfo.ForeignKey>(1);
        // The parent is waypoints, not upload_waypoints, so this cascade follows the downloaded
        // waypoint rows.
        _foreignKeysWaypointResources.add(new TableInfo.ForeignKey("waypoints", "CASCADE", "NO ACTION",Arrays.asList("waypointId"),Arrays.asList("waypointId")));
        final HashSet<TableInfo.Index> _indicesWaypointResources = new HashSet<TableInfo.Index>(1);
        _indicesWaypointResources.add(new TableInfo.Index("index_waypoint_resources_waypointId", false, Arrays.asList("waypointId")));
        final TableInfo _infoWaypointResources = new TableInfo("waypoint_resources", _columnsWaypointResources, _foreignKeysWaypointResources, _indicesWaypointResources);
        final TableInfo _existingWaypointResources = TableInfo.read(_db, "waypoint_resources");
        if (! _infoWaypointResources.equals(_existingWaypointResources)) {
          return new RoomOpenHelper.ValidationResult(false, "waypoint_resources(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointResourcesEntity).\n"
                  + " Expected:\n" + _infoWaypointResources + "\n"
                  + " Found:\n" + _existingWaypointResources);
        }
        // amount and resources are expected nullable here, which differs from the upload-side
        // checkitem table.
        final HashMap<String, TableInfo.Column> _columnsWaypointCheckitems = new HashMap<String, TableInfo.Column>(8);
        _columnsWaypointCheckitems.put("waypointCheckitemId", new TableInfo.Column("waypointCheckitemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointCheckitems.put("waypointId", new TableInfo.Column("waypointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointCheckitems.put("checklistName", new TableInfo.Column("checklistName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointCheckitems.put("checkitemName", new TableInfo.Column("checkitemName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointCheckitems.put("conforme", new TableInfo.Column("conforme", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointCheckitems.put("amount", new TableInfo.Column("amount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointCheckitems.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointCheckitems.put("resources", new TableInfo.Column("resources", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWaypointCheckitems = new HashSet<TableInfo.ForeignKey>(1);
        // The cascade from waypoints applies to checkitem rows as it does to resources.
        _foreignKeysWaypointCheckitems.add(new TableInfo.ForeignKey("waypoints", "CASCADE", "NO ACTION",Arrays.asList("waypointId"),Arrays.asList("waypointId")));
        final HashSet<TableInfo.Index> _indicesWaypointCheckitems = new HashSet<TableInfo.Index>(1);
        _indicesWaypointCheckitems.add(new TableInfo.Index("index_waypoint_checkitems_waypointId", false, Arrays.asList("waypointId")));
        final TableInfo _infoWaypointCheckitems = new TableInfo("waypoint_checkitems", _columnsWaypointCheckitems, _foreignKeysWaypointCheckitems, _indicesWaypointCheckitems);
        final TableInfo _existingWaypointCheckitems = TableInfo.read(_db, "waypoint_checkitems");
        if (! _infoWaypointCheckitems.equals(_existingWaypointCheckitems)) {
          return new RoomOpenHelper.ValidationResult(false, "waypoint_checkitems(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointCheckitemsEntity).\n"
                  + " Expected:\n" + _infoWaypointCheckitems + "\n"
                  + " Found:\n" + _existingWaypointCheckitems);
        }
        // No foreign keys are expected, so deleting a waypoint leaves its upload_tasks rows
        // intact.
        final HashMap<String, TableInfo.Column> _columnsUploadTasks = new HashMap<String, TableInfo.Column>(4);
        _columnsUploadTasks.put("taskId", new TableInfo.Column("taskId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadTasks.put("waypointId", new TableInfo.Column("waypointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadTasks.put("completedDate", new TableInfo.Column("completedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadTasks.put("responseWaypointId", new TableInfo.Column("responseWaypointId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadTasks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadTasks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadTasks = new TableInfo("upload_tasks", _columnsUploadTasks, _foreignKeysUploadTasks, _indicesUploadTasks);
        final TableInfo _existingUploadTasks = TableInfo.read(_db, "upload_tasks");
        if (! _infoUploadTasks.equals(_existingUploadTasks)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_tasks(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadTaskEntity).\n"
                  + " Expected:\n" + _infoUploadTasks + "\n"
                  + " Found:\n" + _existingUploadTasks);
        }
        // Every column except taskId is expected nullable, including the waypointId that carries
        // the foreign key.
        final HashMap<String, TableInfo.Column> _columnsWaypointTasks = new HashMap<String, TableInfo.Column>(7);
        _columnsWaypointTasks.put("taskId", new TableInfo.Column("taskId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointTasks.put("waypointId", new TableInfo.Column("waypointId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointTasks.put("userTaskId", new TableInfo.Column("userTaskId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointTasks.put("expireDate", new TableInfo.Column("expireDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointTasks.put("completedDate", new TableInfo.Column("completedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointTasks.put("completed", new TableInfo.Column("completed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointTasks.put("responseWaypoint", new TableInfo.Column("responseWaypoint", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWaypointTasks = new HashSet<TableInfo.ForeignKey>(1);
        // The foreign key is still declared even though waypointId may be null. Null values are
        // simply not checked against waypoints.
        _foreignKeysWaypointTasks.add(new TableInfo.ForeignKey("waypoints", "CASCADE", "NO ACTION",Arrays.asList("waypointId"),Arrays.asList("waypointId")));
        final HashSet<TableInfo.Index> _indicesWaypointTasks = new HashSet<TableInfo.Index>(1);
        _indicesWaypointTasks.add(new TableInfo.Index("index_waypoint_tasks_waypointId", false, Arrays.asList("waypointId")));
        final TableInfo _infoWaypointTasks = new TableInfo("waypoint_tasks", _columnsWaypointTasks, _foreignKeysWaypointTasks, _indicesWaypointTasks);
        final TableInfo _existingWaypointTasks = TableInfo.read(_db, "waypoint_tasks");
        if (! _infoWaypointTasks.equals(_existingWaypointTasks)) {
          return new RoomOpenHelper.ValidationResult(false, "waypoint_tasks(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointTaskEntity).\n"
                  + " Expected:\n" + _infoWaypointTasks + "\n"
                  + " Found:\n" + _existingWaypointTasks);
        }
        // A generated cacheId plus two nullable uuid text columns, with no links or indices.
        final HashMap<String, TableInfo.Column> _columnsCacheResources = new HashMap<String, TableInfo.Column>(3);
        _columnsCacheResources.put("cacheId", new TableInfo.Column("cacheId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheResources.put("waypointUuid", new TableInfo.Column("waypointUuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCacheResources.put("resourceUuid", new TableInfo.Column("resourceUuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheResources = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheResources = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheResources = new TableInfo("cache_resources", _columnsCacheResources, _foreignKeysCacheResources, _indicesCacheResources);
        final TableInfo _existingCacheResources = TableInfo.read(_db, "cache_resources");
        if (! _infoCacheResources.equals(_existingCacheResources)) {
          return new RoomOpenHelper.ValidationResult(false, "cache_resources(com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CacheResourcesEntity).\n"
                  + " Expected:\n" + _infoCacheResources + "\n"
                  + " Found:\n" + _existingCacheResources);
        }
        // Reached only when all twenty-two tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "22e9c880c5ce1e5759132a14e73ef32c", "8bd78eabb9f2f414c2452d3b4c6c2a7d");
    // Combines the Android context and the database name from the builder with the open callback
    // defined above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so a custom SQLite helper set there is
    // used instead of the platform default.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Room asks for this once. The tracker watches the tables named here and notifies observing
  // queries when one of them changes.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: the schema has no full-text-search tables with shadow tables and no
    // views built on other tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the table names exactly. A table left out here would never notify
    // observers of its changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "users","workspaces","workgroups","workgroup_maps","user_workspaces","user_workgroups","places","tags","measures","checklists","checkitems","upload_waypoints","upload_waypoint_resources","upload_waypoints_checkitems","upload_waypoints_checkitem_resources","upload_places","waypoints","waypoint_resources","waypoint_checkitems","upload_tasks","waypoint_tasks","cache_resources");
  }

  // Empties every table in one transaction while keeping the schema. Callers must not be on the
  // main thread.
  @Override
  public void clearAllTables() {
    // Throws when called from the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // LOLLIPOP is API level 21. From that level on, foreign-key checks are deferred inside the
    // transaction; before it, enforcement is switched off instead.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // defer_foreign_keys lasts only until the transaction ends, so it has to be set after
        // beginTransaction. Constraint checks then wait until commit, when every table is already
        // empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Because the checks are deferred or disabled, parents such as upload_waypoints can be
      // deleted before their children without the constraints failing part way through.
      _db.execSQL("DELETE FROM `users`");
      _db.execSQL("DELETE FROM `workspaces`");
      _db.execSQL("DELETE FROM `workgroups`");
      _db.execSQL("DELETE FROM `workgroup_maps`");
      _db.execSQL("DELETE FROM `user_workspaces`");
      _db.execSQL("DELETE FROM `user_workgroups`");
      _db.execSQL("DELETE FROM `places`");
      _db.execSQL("DELETE FROM `tags`");
      _db.execSQL("DELETE FROM `measures`");
      _db.execSQL("DELETE FROM `checklists`");
      _db.execSQL("DELETE FROM `checkitems`");
      _db.execSQL("DELETE FROM `upload_waypoints`");
      _db.execSQL("DELETE FROM `upload_waypoint_resources`");
      _db.execSQL("DELETE FROM `upload_waypoints_checkitems`");
      _db.execSQL("DELETE FROM `upload_waypoints_checkitem_resources`");
      _db.execSQL("DELETE FROM `upload_places`");
      _db.execSQL("DELETE FROM `waypoints`");
      _db.execSQL("DELETE FROM `waypoint_resources`");
      _db.execSQL("DELETE FROM `waypoint_checkitems`");
      _db.execSQL("DELETE FROM `upload_tasks`");
      _db.execSQL("DELETE FROM `waypoint_tasks`");
      _db.execSQL("DELETE FROM `cache_resources`");
      // Marks the transaction for commit only after every DELETE ran. If any statement throws,
      // endTransaction rolls the whole clear back and no table is emptied.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not a DELETE failed, so the transaction is always closed and foreign keys
      // are always restored on older devices.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint copies write-ahead-log content into the main file so that the VACUUM
      // below can shrink it. The returned cursor is closed immediately.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller is still inside an outer transaction
      // here, the vacuum is skipped and the file keeps its size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the unlocked read returns the cached DAO on every call after the
  // first, and the second null check inside the lock keeps two racing threads from building two
  // instances. Each DAO is given this database, so all DAOs share one open helper and one
  // invalidation tracker.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Same lazy build as userDao, locking on the database object itself, so creating any DAO briefly
  // blocks the creation of any other.
  @Override
  public WorkspaceDao workspaceDao() {
    if (_workspaceDao != null) {
      return _workspaceDao;
    } else {
      synchronized(this) {
        if(_workspaceDao == null) {
          _workspaceDao = new WorkspaceDao_Impl(this);
        }
        return _workspaceDao;
      }
    }
  }

  // Built at most once for this database instance. Later calls skip the lock entirely.
  @Override
  public WorkgroupDao workgroupDao() {
    if (_workgroupDao != null) {
      return _workgroupDao;
    } else {
      synchronized(this) {
        if(_workgroupDao == null) {
          _workgroupDao = new WorkgroupDao_Impl(this);
        }
        return _workgroupDao;
      }
    }
  }

  // The instance is cached in _tagDao and lives as long as this database object.
  @Override
  public TagDao tagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDao_Impl(this);
        }
        return _tagDao;
      }
    }
  }

  // Lazily creates the place DAO under the shared lock, then returns the same object on every
  // later call.
  @Override
  public PlaceDao placeDao() {
    if (_placeDao != null) {
      return _placeDao;
    } else {
      synchronized(this) {
        if(_placeDao == null) {
          _placeDao = new PlaceDao_Impl(this);
        }
        return _placeDao;
      }
    }
  }

  // Follows the same null check, lock and recheck order; dropping the inner recheck would allow
  // two instances under contention.
  @Override
  public MeasureDao measureDao() {
    if (_measureDao != null) {
      return _measureDao;
    } else {
      synchronized(this) {
        if(_measureDao == null) {
          _measureDao = new MeasureDao_Impl(this);
        }
        return _measureDao;
      }
    }
  }

  // Cached per database instance. A second database object would build its own DAOs.
  @Override
  public ChecklistDao checklistDao() {
    if (_checklistDao != null) {
      return _checklistDao;
    } else {
      synchronized(this) {
        if(_checklistDao == null) {
          _checklistDao = new ChecklistDao_Impl(this);
        }
        return _checklistDao;
      }
    }
  }

  // Same lazy build for the upload waypoint DAO, bound to this database so its writes notify the
  // tracker set up above.
  @Override
  public UploadWaypointDao uploadWaypointDao() {
    if (_uploadWaypointDao != null) {
      return _uploadWaypointDao;
    } else {
      synchronized(this) {
        if(_uploadWaypointDao == null) {
          _uploadWaypointDao = new UploadWaypointDao_Impl(this);
        }
        return _uploadWaypointDao;
      }
    }
  }

  // Built once and reused. The volatile field makes the finished object visible to threads that
  // skip the lock.
  @Override
  public WaypointDao waypointDao() {
    if (_waypointDao != null) {
      return _waypointDao;
    } else {
      synchronized(this) {
        if(_waypointDao == null) {
          _waypointDao = new WaypointDao_Impl(this);
        }
        return _waypointDao;
      }
    }
  }

  // The last of the lazily built DAOs, following the same pattern and sharing this database's
  // connection.
  @Override
  public CacheDao cacheDao() {
    if (_cacheDao != null) {
      return _cacheDao;
    } else {
      synchronized(this) {
        if(_cacheDao == null) {
          _cacheDao = new CacheDao_Impl(this);
        }
        return _cacheDao;
      }
    }
  }
}
