/*
 * Starts the app signed in as Ana and waits until the main screen has written checkitems into
 * Room. It then reads each table with raw SQL through Room's open helper and checks that the
 * seeded user, workspaces, groups, places, measures, checklists and tags arrived.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's refreshData() copies the signed-in seeded user's data from the backend stand-in into Room. */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    /**
     * Reads column 0 of the first row as an int. It suits count(*) queries, which give exactly one
     * row, so the result of moveToFirst is not checked. Try-with-resources closes the cursor.
     */
    private static int count(MainScreenActivity screen, String sql) {
        try (Cursor cursor = OfflineDatabase.getDatabase(screen).getOpenHelper().getReadableDatabase().query(sql)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void seedLandsInRoom() throws Exception {
        MainScreenActivity screen = (MainScreenActivity) AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        // waitFor treats false as not yet and polls for up to 15 s, so the counts below are read
        // only once checkitems holds at least one row.
        AppRun.waitFor(() -> count(screen, "SELECT count(*) FROM checkitems") > 0);
        assertEquals("uid-ana", stringOf(screen, "SELECT uuid FROM users"));
        assertEquals(2, count(screen, "SELECT count(*) FROM user_workspaces"));
        assertEquals(3, count(screen, "SELECT count(*) FROM workgroups"));
        assertEquals(4, count(screen, "SELECT count(*) FROM places"));
        assertEquals(6, count(screen, "SELECT count(*) FROM measures"));
        assertEquals(3, count(screen, "SELECT count(*) FROM checklists"));
        assertEquals(true, count(screen, "SELECT count(*) FROM tags") > 0);
    }

    /**
     * Works like count but reads column 0 as a string; if users held several rows, only the first
     * would be read.
     */
    private static String stringOf(MainScreenActivity screen, String sql) {
        try (Cursor cursor = OfflineDatabase.getDatabase(screen).getOpenHelper().getReadableDatabase().query(sql)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
