/*
 * Provides the app's single Room database handle and the schema upgrades for an existing on-device
 * store. getDatabase builds one OfflineDatabase file named "offlineDatabase" and registers both
 * migrations, so Room can step an older store forward one version at a time, from 1 to 2 and then
 * 2 to 3. Callers reach tables only through the abstract DAO accessors, which Room implements
 * against this same instance and its transactions.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.CacheDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.ChecklistDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.MeasureDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.PlaceDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.TagDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.UploadWaypointDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.UserDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.WaypointDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.WorkgroupDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.WorkspaceDao;

/**
 * Abstract because Room supplies the concrete subclass, including every DAO accessor body, when
 * the builder runs.
 */
public abstract class OfflineDatabase extends RoomDatabase {
    // singleton
    private static OfflineDatabase offlineDatabase;
    /**
     * Each statement runs in the order written. The resulting tables and indexes must match what
     * Room expects for the entities, or opening the database fails Room's schema check.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // OLD DATABASE
            database.execSQL("ALTER TABLE `upload_waypoints` ADD COLUMN `userTaskId` INTEGER NOT NULL DEFAULT -1");
            // expireDate may be NULL, so existing rows need no default. The NOT NULL columns
            // around it carry a DEFAULT because SQLite will not add a NOT NULL column without one.
            database.execSQL("ALTER TABLE `upload_waypoints` ADD COLUMN `expireDate` INTEGER");
            database.execSQL("ALTER TABLE `upload_waypoints` ADD COLUMN `isResponseTask` INTEGER NOT NULL DEFAULT 0");
            // NEW DATABASE
            database.execSQL("CREATE TABLE `upload_tasks` (`taskId` INTEGER NOT NULL, `waypointId` INTEGER NOT NULL, `completedDate` INTEGER , `responseWaypointId` INTEGER NOT NULL, PRIMARY KEY(`taskId`))");
            // The child tables point at waypoints with ON DELETE CASCADE. When SQLite enforces
            // foreign keys, deleting a waypoint also removes its check items, resources and tasks.
            database.execSQL("CREATE TABLE `waypoint_checkitems` (`waypointCheckitemId` INTEGER NOT NULL, `waypointId` INTEGER NOT NULL, `checklistName` TEXT, `checkitemName` TEXT, `conforme` INTEGER NOT NULL, `amount` REAL, `text` TEXT, `resources` INTEGER, PRIMARY KEY(`waypointCheckitemId`), FOREIGN KEY(`waypointId`) REFERENCES `waypoints`(`waypointId`) ON DELETE CASCADE)");
            database.execSQL("CREATE TABLE `waypoint_resources` (`resourceId` INTEGER NOT NULL, `resourceUuid` TEXT, `waypointId` INTEGER NOT NULL, PRIMARY KEY(`resourceId`),FOREIGN KEY(`waypointId`) REFERENCES `waypoints`(`waypointId`) ON DELETE CASCADE)");
            database.execSQL("CREATE TABLE `waypoints` (`waypointId` INTEGER NOT NULL, `uuid` TEXT, `placeId` INTEGER NOT NULL, `placeName` TEXT, `audioFile` TEXT, `isResponseTask` INTEGER NOT NULL, `createdBy` INTEGER NOT NULL, `createdAt` TEXT,`text` TEXT, `active` INTEGER NOT NULL, `fromMobile` INTEGER NOT NULL, `resources` INTEGER NOT NULL, `isChecklist` INTEGER NOT NULL,`haveTask` INTEGER NOT NULL, `createLocation` TEXT, `edited` INTEGER NOT NULL, `temperature` REAL,`pressure` REAL, `humidity` REAL, `windSpeed` REAL, `weatherIconCode` TEXT, PRIMARY KEY(`waypointId`))");
            database.execSQL("CREATE TABLE `waypoint_tasks` (`taskId` INTEGER NOT NULL, `waypointId` INTEGER, `userTaskId` INTEGER, `expireDate` TEXT, `completedDate` TEXT, `completed` INTEGER, `responseWaypoint` INTEGER, PRIMARY KEY(`taskId`),FOREIGN KEY(`waypointId`) REFERENCES `waypoints`(`waypointId`) ON DELETE CASCADE)");
            database.execSQL("CREATE TABLE `cache_resources` (`cacheId` INTEGER NOT NULL, `waypointUuid` TEXT, `resourceUuid` TEXT, PRIMARY KEY(`cacheId`))");
            // One index per child table on waypointId, named in Room's index_table_column form, so
            // cascades and lookups by waypoint avoid full table scans.
            database.execSQL("CREATE INDEX index_waypoint_checkitems_waypointId ON  waypoint_checkitems(waypointId)");
            database.execSQL("CREATE INDEX index_waypoint_resources_waypointId ON waypoint_resources(waypointId)");
            database.execSQL("CREATE INDEX index_waypoint_tasks_waypointId ON waypoint_tasks(waypointId)");

        }
    };
    /**
     * Existing workspace rows receive the default currency text given here, as does any later
     * insert that omits the column.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `workspaces` ADD COLUMN `currency` TEXT DEFAULT '€'");
        }
    };
    /**
     * Synchronized on the class, so two threads calling at once cannot each build a database.
     * After the first call, the same object is returned and the context argument is ignored.
     */
    public static synchronized OfflineDatabase getDatabase(final Context context) {
        if (offlineDatabase == null) {
            offlineDatabase =
                    Room.databaseBuilder(
                            context, OfflineDatabase.class,"offlineDatabase")
                            .addMigrations(MIGRATION_1_2 , MIGRATION_2_3)
                            .build();
        }
        return offlineDatabase;
    }

    // dao
    public abstract MeasureDao measureDao();
    public abstract TagDao tagDao();
    public abstract UserDao userDao();
    public abstract PlaceDao placeDao();
    public abstract WorkspaceDao workspaceDao();
    public abstract UploadWaypointDao uploadWaypointDao();
    public abstract WorkgroupDao workgroupDao();
    public abstract ChecklistDao checklistDao();
    public abstract WaypointDao waypointDao();
    public abstract CacheDao cacheDao();
}
