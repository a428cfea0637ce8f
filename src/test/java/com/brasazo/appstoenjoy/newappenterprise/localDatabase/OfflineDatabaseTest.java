/*
 * Fills the app's Room database through the same DAO calls the repository makes and reads it back
 * through the queries the screens use, once for the downloaded offline copy and once for the
 * upload queue. Before and after each test, the process-wide OfflineDatabase instance is closed
 * and cleared by reflection, so getDatabase builds a new one for that test. Writes and blocking
 * reads go through io(), which runs them one at a time on a single worker thread and rethrows the
 * job's own exception. LiveData queries go through read(), which keeps the main looper running
 * until the first value is delivered.
 */
package com.brasazo.appstoenjoy.newappenterprise.localDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.UploadWaypointDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.UserDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckListEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.PlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.TagEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserWorkgroupsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserWorkspacesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupMapEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkspaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadTaskEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadWaypointEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.ChecklistCheckitems;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadTaskWaypointData;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadWaypointData;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UserWorkspaces;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.Workspace;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.WorkgroupData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The offline copy and the upload queue, written and read through OfflineDatabase.getDatabase with
 * the DAO calls the app makes. Blocking calls run on a worker thread, as the app's AsyncTasks do.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDatabaseTest {
    /**
     * The uuid the JSON answers give user 5; the workspace and user queries look the user up by
     * this value, not by the numeric id.
     */
    private static final String UID = "uid-ana";
    private final Gson gson = new Gson();
    /**
     * A single thread, so jobs submitted through io() run strictly in submission order and never
     * overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private OfflineDatabase db;

    @Before
    public void open() throws Exception {
        // Must run before getDatabase, which would otherwise hand back an instance left open by an
        // earlier test.
        dropSingleton();
        db = OfflineDatabase.getDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() throws Exception {
        // Clearing here as well keeps this test's instance from leaking into the next test class;
        // after shutdown the executor accepts no new io() job.
        dropSingleton();
        worker.shutdown();
    }

    /** getDatabase keeps one instance per process; another test class may have left one open. */
    private static void dropSingleton() throws Exception {
        // Looks the private static field up by its exact name; renaming it in OfflineDatabase
        // makes every test fail in open() with NoSuchFieldException.
        Field singleton = OfflineDatabase.class.getDeclaredField("offlineDatabase");
        singleton.setAccessible(true);
        OfflineDatabase open = (OfflineDatabase) singleton.get(null);
        // Closed before the field is nulled, so the old instance's database connection is released
        // and not just dropped.
        if (open != null) open.close();
        singleton.set(null, null);
    }

    @Test
    public void offlineCopyIsReadBackByTheScreensQueries() throws Throwable {
        // DataRepository.AsyncTaskAddUserData, twice: the second refresh drops workspace 2.
        addUserData("{user:{id:5,uuid:'" + UID + "',userName:'Ana'},workspaces:[{id:1,name:'Norte',authorized:true,"
                + "checklistEnabled:true},{id:2,name:'Sur',authorized:true}]}");
        // The second answer omits workspace 2; since refreshUserWorkspaces replaces the user's
        // links, only workspace 1 stays linked, which the size check below relies on.
        addUserData("{user:{id:5,uuid:'" + UID + "',userName:'Ana'},workspaces:[{id:1,name:'Norte',authorized:true,checklistEnabled:true}]}");
        // User 5 starts linked to workgroup 10, user 6 to 10 and 11, user 7 to 11 and user 8 to
        // 12; user 8 is the one outside the groups queried later.
        List<UserEntity> users = gson.fromJson("[{id:5,uuid:'" + UID + "',userName:'Ana',workgroupIds:[10]},"
                + "{id:6,userName:'Bea',workgroupIds:[10,11]},{id:7,userName:'Carl',workgroupIds:[11]},"
                + "{id:8,userName:'Dani',workgroupIds:[12]}]", new TypeToken<List<UserEntity>>() { }.getType());
        // Inserted as 11 then 10, the reverse of the order the query is expected to return, so
        // that assertion does not just echo the insertion order.
        List<WorkgroupData> workgroups = gson.fromJson("[{id:11,workgroupName:'Riego',workspaceId:1,haveMap:false,maps:[]},"
                + "{id:10,workgroupName:'Obras',workspaceId:1,haveMap:true,maps:[{id:100,workspaceId:1,workgroupId:10}]}]",
                new TypeToken<List<WorkgroupData>>() { }.getType());
        // Tag 1 has no workspace and is not custom, and tag 21 is marked deleted; reading
        // workspace 1 is expected to give only 22 then 20.
        List<TagEntity> tags = gson.fromJson("[{id:1,tagName:'Foto'},{id:20,tagName:'Riego',workspaceId:1,customTag:true},"
                + "{id:21,tagName:'Baja',workspaceId:1,customTag:true,deleted:true},{id:22,tagName:'Poda',workspaceId:1,customTag:true}]",
                new TypeToken<List<TagEntity>>() { }.getType());
        // Searched from 40.0, -3.7: place 31 is 0.1° of latitude away and place 30 about 3° away.
        // Place 32 sits exactly at the search point but is inactive, so the expected result is 31
        // then 30, with 32 left out.
        List<PlaceEntity> places = gson.fromJson("[{id:30,placeName:'Lejos',latitude:43.0,longitude:-3.0,workspaceId:1,active:true},"
                + "{id:31,placeName:'Cerca',latitude:40.1,longitude:-3.7,workspaceId:1,active:true},"
                + "{id:32,placeName:'Cerrado',latitude:40.0,longitude:-3.7,workspaceId:1,active:false}]",
                new TypeToken<List<PlaceEntity>>() { }.getType());
        // The JSON gives the items neither an answer nor a text, so the -1 and the empty text
        // asserted at the end come from the defaults that the entity or its columns apply.
        List<ChecklistCheckitems> checklists = gson.fromJson("[{checklist:{id:40,checklistName:'Seguridad',idWorkspace:1},"
                + "checkitems:[{id:41,checkitemName:'Casco',idChecklist:40},{id:42,checkitemName:'Arnes',idChecklist:40}]}]",
                new TypeToken<List<ChecklistCheckitems>>() { }.getType());
        io(() -> {
            UserDao userDao = db.userDao();
            // AsyncTaskAddUserWorkgroupsData
            for (UserEntity user : users) {
                userDao.insertUser(user);
                ArrayList<UserWorkgroupsEntity> links = new ArrayList<>();
                for (Integer workgroupId : user.getWorkgroupIds()) {
                    links.add(new UserWorkgroupsEntity(user.getUserId(), workgroupId));
                }
                // refreshUserWorkgroups replaces this user's links with the list built from the
                // user's workgroupIds.
                userDao.refreshUserWorkgroups(user.getUserId(), links);
            }
            // AsyncTaskAddWorkgroupData for user 5
            ArrayList<WorkgroupEntity> groups = new ArrayList<>();
            ArrayList<WorkgroupMapEntity> maps = new ArrayList<>();
            ArrayList<UserWorkgroupsEntity> links = new ArrayList<>();
            for (WorkgroupData data : workgroups) {
                groups.add(new WorkgroupEntity(data.getId(), data.getWorkgroupName(), data.getWorkspaceId(), data.getHaveMap()));
                maps.addAll(data.getMaps());
                // Links user 5 to every workgroup in the answer, so the refresh below turns user
                // 5's earlier single link to 10 into links to 11 and 10.
                links.add(new UserWorkgroupsEntity(5, data.getId()));
            }
            db.workgroupDao().insertWorkgroups(groups);
            db.workgroupDao().insertMaps(maps);
            userDao.refreshUserWorkgroups(5, links);
            // AsyncTaskAddTagsData, AsyncTaskAddPlacesData, AsyncTaskAddChecklistData
            db.tagDao().insertTags(tags);
            db.placeDao().insertPlaces(places);
            // Only the first checklist is stored; its items go in with the next call and carry
            // idChecklist 40.
            db.checklistDao().insertChecklist(Collections.singletonList(checklists.get(0).checklist));
            db.checklistDao().insertCheckitems(checklists.get(0).checkitems);
            return null;
        });

        // MainScreenActivity and ChangeWorkspaceActivity
        List<Workspace> workspaces = read(db.workspaceDao().getWorkspaces(UID));
        // One workspace, not two: workspace 2 was dropped by the second refresh.
        assertEquals(1, workspaces.size());
        assertEquals("Norte", workspaces.get(0).getWorkspaceName());
        assertTrue(workspaces.get(0).isAuthorized() && workspaces.get(0).isChecklistEnabled());
        assertEquals(5, read(db.userDao().getUserData(UID)).getUserId());
        // GroupPlaceSelectorActivity
        List<WorkgroupEntity> groups = read(db.workgroupDao().getWorkspaceWorkgroupsWithoutMap(1, 5));
        assertEquals(Arrays.asList("Obras", "Riego"), Arrays.asList(groups.get(0).getWorkgroupName(), groups.get(1).getWorkgroupName()));
        assertTrue(groups.get(0).isHaveMap());
        List<PlaceEntity> near = read(db.placeDao().getWorkspacePlaces(1, 40.0, -3.7));
        assertEquals(Arrays.asList("Cerca", "Lejos"), Arrays.asList(near.get(0).getPlaceName(), near.get(1).getPlaceName()));
        List<TagEntity> customTags = read(db.tagDao().getWorkspaceTags(1));
        assertEquals(Arrays.asList(22, 20), Arrays.asList(customTags.get(0).getTagId(), customTags.get(1).getTagId()));
        // A plain blocking query, so it goes through io(). For groups 10 and 11 without user 5, it
        // gives users 6 and 7. User 6 sits in both groups yet appears once, and user 8 (group 12
        // only) is absent.
        List<UserEntity> assignees = io(() -> db.userDao().getTaskWorkgroupUsers(new ArrayList<>(Arrays.asList(10, 11)), 5));
        assertEquals(2, assignees.size());
        assertEquals(Arrays.asList("Bea", "Carl"), Arrays.asList(assignees.get(0).getUserName(), assignees.get(1).getUserName()));
        // ChecklistSelectorActivity: items come back unanswered
        List<ChecklistCheckitems> stored = read(db.checklistDao().getChecklists(1));
        CheckListEntity checklist = stored.get(0).checklist;
        assertEquals("Seguridad", checklist.getChecklistName());
        assertEquals(2, stored.get(0).checkitems.size());
        CheckItemEntity item = stored.get(0).checkitems.get(0);
        assertEquals(-1, item.getConforme());
        assertEquals("", item.getText());
    }

    @Test
    public void uploadQueueIsReadBackAndEmptiedAsMainScreenUploads() throws Throwable {
        UploadWaypointDao dao = db.uploadWaypointDao();
        Date now = new Date();
        io(() -> {
            // CustomPlacePickerActivity, then OverviewActivity posts a photo on that new place
            long placeId = db.placeDao().insertUploadPlace(new UploadPlaceEntity("Nuevo", -3.7, 40.4, 1));
            // Made with the local place id and its offline-place flag set; the checks after the
            // place update show both have changed.
            long postId = dao.insertUploadWaypoint(new UploadWaypointEntity("post", (int) placeId, true, 1, "10", "1", "",
                    5, now, false, " ", "40.4,-3.7", -1, null, false));
            dao.insertUploadWaypointResources(Collections.singletonList(new UploadResourcesEntity((int) postId, "a.jpeg", "/f/a.jpeg", false)));
            // CreatePostActivity answers task 70 of waypoint 60
            long answerId = dao.insertUploadWaypoint(new UploadWaypointEntity("answer", 31, 1, 5, now, " ", "40.4,-3.7", true));
            dao.insertUploadWaypointResources(Collections.singletonList(new UploadResourcesEntity((int) answerId, "b.mp3", "/f/b.mp3", false)));
            dao.insertUploadTask(new UploadTaskEntity(70, 60, now, (int) answerId));
            return null;
        });

        // checkPlacesToUpload / updateWaypointsPlaces: the server names the place 300
        List<UploadPlaceEntity> places = io(dao::getAllUploadPlaces);
        assertEquals(1, places.size());
        assertEquals(40.4, places.get(0).getLatitude(), 0);
        int localPlaceId = places.get(0).getPlaceId();
        io(() -> {
            // Rewrites the place id on each queued waypoint that used the local one; the checks
            // below show the post now has 300 and no longer counts as an offline place.
            dao.updateUploadWaypointPlaces(300, localPlaceId);
            dao.deletePlaces(new ArrayList<>(Collections.singletonList(localPlaceId)));
            return null;
        });
        assertTrue(io(dao::getAllUploadPlaces).isEmpty());

        // checkWaypointsToUpload: the task answer is not listed as a post
        List<UploadWaypointData> posts = io(dao::getAllUploadWaypoints);
        assertEquals(1, posts.size());
        UploadWaypointEntity post = posts.get(0).waypoint;
        assertEquals(300, post.getPlaceId());
        assertFalse(post.isOfflinePlace());
        int photoId = posts.get(0).waypointResources.get(0).getResourceId();
        io(() -> {
            // Marks the photo uploaded; the next read shows the flag set while the post is still
            // queued.
            dao.updateWaypointResource(photoId);
            return null;
        });
        assertTrue(io(dao::getAllUploadWaypoints).get(0).waypointResources.get(0).isUploaded());
        io(() -> {
            dao.deleteUploadWaypoint(post.getWaypointId());
            return null;
        });
        assertTrue(io(dao::getAllUploadWaypoints).isEmpty());

        // checkTasksToUpload
        List<UploadTaskWaypointData> tasks = io(dao::getAllUploadTasks);
        assertEquals(1, tasks.size());
        UploadTaskWaypointData task = tasks.get(0);
        assertEquals(70, task.task.getTaskId());
        assertEquals("answer", task.responseWaypoint.waypoint.getUuid());
        assertEquals("b.mp3", task.responseWaypoint.waypointResources.get(0).getResourceUuid());
        io(() -> {
            // The answer waypoint is deleted first, then its task row.
            dao.deleteUploadWaypoint(task.responseWaypoint.waypoint.getWaypointId());
            dao.deleteUploadTask(task.task.getTaskId());
            return null;
        });
        assertTrue(io(dao::getAllUploadTasks).isEmpty());
        // Deleting the waypoints took their resource rows with them.
        assertEquals(0, (int) io(() -> {
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty
            // table; try-with-resources closes the cursor.
            try (Cursor cursor = db.query("SELECT COUNT(*) FROM upload_waypoint_resources", null)) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        }));
    }

    /** The body of DataRepository.AsyncTaskAddUserData for one server answer. */
    private void addUserData(String json) throws Throwable {
        // Parsed on the calling thread; only the database writes are handed to the worker.
        UserWorkspaces answer = gson.fromJson(json, UserWorkspaces.class);
        io(() -> {
            db.userDao().insertUser(answer.user);
            db.workspaceDao().insertWorkspaces(answer.workspaces);
            List<UserWorkspacesEntity> links = new ArrayList<>();
            for (WorkspaceEntity workspace : answer.workspaces) {
                // Each link keeps the workspace's authorized flag, which the workspace query later
                // reports back.
                links.add(new UserWorkspacesEntity(answer.user.getUserId(), workspace.getWorkspaceId(), workspace.isAuthorized()));
            }
            db.userDao().refreshUserWorkspaces(answer.user.getUserId(), links);
            return null;
        });
    }

    /**
     * Blocks until the job finishes. ExecutionException is unwrapped, so a failed assertion or a
     * database exception inside the job surfaces as itself; this is why callers declare Throwable.
     */
    private <T> T io(Callable<T> job) throws Throwable {
        try {
            return worker.submit(job).get();
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }

    /** First value a LiveData query emits; Room computes it off the main thread and posts it. */
    private static <T> T read(LiveData<T> live) throws InterruptedException {
        // The observer adds every emitted value here; only the first one is returned.
        List<T> values = new ArrayList<>();
        Observer<T> observer = values::add;
        live.observeForever(observer);
        // Polls up to 500 times at 10 ms, about 5 seconds, running pending main-looper tasks each
        // time so the posted value reaches the observer. If nothing arrives, get(0) below throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 500 && values.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removed so the LiveData goes inactive and stops re-running its query after the read.
        live.removeObserver(observer);
        return values.get(0);
    }
}
