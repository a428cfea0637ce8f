/*
 * Drives the app end to end under Robolectric to check how posts are composed, queued in the app's
 * Room tables and uploaded, and how tasks and checklists are completed. Each test signs in through
 * start(), then the private helpers walk the screens in the order the app opens them (create post,
 * group and place selector, overview) and hand back the activity they reached, so the next step
 * acts on it. Assertions read the queue through rows() on the Room database and the server through
 * the EndpointApi from api(), decrypting stored text with the workspace key. backendDown() and
 * backendUp() share the static backend field and the backend.url system property, so every test
 * that cuts the backend restores it in a finally block. cookieMessages() records the main screen's
 * status messages in the order they first appear.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import static com.brasazo.appstoenjoy.newappenterprise.AppRun.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brasazo.appstoenjoy.newappenterprise.cards.TextWaypointCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.checklist.ChecklistSelectorActivity;
import com.brasazo.appstoenjoy.newappenterprise.customCamera.NewCustomCameraActivity;
import com.brasazo.appstoenjoy.newappenterprise.customPlacePicker.CustomPlacePickerActivity;
import com.brasazo.appstoenjoy.newappenterprise.fragments.ProfileMenuFragments.PendingTasksFragment;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.CheckitemBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Place;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Tag;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.previews.OverviewActivity;
import com.brasazo.appstoenjoy.newappenterprise.previews.Preview;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.restapi.EndpointApi;
import com.dsphotoeditor.sdk.activity.DsPhotoEditorActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.auth.FirebaseAuth;
import com.microsoft.azure.storage.CloudStorageAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Posting, the offline upload queue and task completion, each run from the app's start as Ana (workspace 1,
 * with every feature) or as Carla (stubs/seed.json: her workspace 3, "Mantenimiento Centro", without documentation
 * or checklist features, one workgroup, the place "Taller Lavapiés" and the checklist "Revisión de taller").
 */
@RunWith(RobolectricTestRunner.class)
public class PostingJobsTest {

    /**
     * Sign-in pair for Carla, passed to start() like ANA and ANA_PASSWORD; her workspace 3 is the
     * one whose key decrypt(3, ...) uses and whose tags and places the backend calls below read.
     */
    private static final String CARLA = "carla@example.com", CARLA_PASSWORD = "carla-pass-3";

    // ---- reaching the screens ----

    /** The bottom bar's create-post item, once the screen has its user and workspace. */
    private static CreatePostActivity createPost(Activity main) throws Exception {
        click(main, R.id.navigation_createPost);
        CreatePostActivity post = next(CreatePostActivity.class);
        // The helper polls for the camera button turning enabled before handing the screen on;
        // returning earlier would let callers type or tap before the screen has loaded its user
        // and workspace.
        waitFor(() -> post.findViewById(R.id.cameraButton).isEnabled());
        return post;
    }

    /** Next on the post, then the selector with its groups, places and tags loaded. */
    private static GroupPlaceSelectorActivity selector(CreatePostActivity post) throws Exception {
        click(post, R.id.nextButton);
        GroupPlaceSelectorActivity selector = next(GroupPlaceSelectorActivity.class);
        // All three cards must be enabled, so a caller's choose() on groups, places or tags never
        // opens a list that is still loading.
        waitFor(() -> selector.findViewById(R.id.cardViewGroups).isEnabled() && selector.findViewById(R.id.cardViewPlace).isEnabled()
                && selector.findViewById(R.id.cardViewTag).isEnabled());
        return selector;
    }

    /** Opens a selector list by its card and taps its row showing name (waiting for the row). */
    private static void choose(Activity screen, int card, int list, String name) throws Exception {
        // The row is looked up before its card is opened: row() returns null until the list holds
        // a child whose texts include name, waitFor polls that result, and the same view is
        // clicked once the card is shown.
        View row = waitFor(() -> row(screen.findViewById(list), name));
        click(screen, card);
        row.performClick();
        // settle() lets the selection's follow-up work run, so the next choose() or assertion sees
        // the list as the tap left it, such as the line items that reload after a second group.
        settle();
    }

    private static View row(ViewGroup list, String name) {
        // Matches by equality on any single text of a direct child, not by substring: a row whose
        // texts include "Cuadrilla A" matches that name but not "Cuadrilla". The first matching
        // child wins; null when none matches, which is what waitFor keeps polling on.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        return null;
    }

    /** The texts of the TextViews inside view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Pre-order walk: a view's own text comes before its children's, so the texts read in
        // layout order, as the place-order assertion in the selector test relies on.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // screen has no view with that id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Publishes on the overview and follows the three screens closing. */
    private static void publish(OverviewActivity overview, GroupPlaceSelectorActivity selector, CreatePostActivity post) throws Exception {
        click(overview, R.id.publishButton);
        // The overview closes itself after publishing; the back steps only start once it is
        // finishing.
        waitFor(overview::isFinishing);
        back(selector);
        // Each earlier screen must already be finishing once back() returns to it; the assertions
        // fail at the first screen that stayed open.
        assertTrue(selector.isFinishing());
        back(post);
        assertTrue(post.isFinishing());
    }

    /** Carla's checklist "Revisión de taller" at her workshop, its first item conform and its second not, published
     *  from the overview; returns the create-post screen, which closes with the three after it. */
    private static CreatePostActivity checklistPost(Activity main) throws Exception {
        CreatePostActivity post = createPost(main);
        click(post, R.id.checklistButton);
        ChecklistSelectorActivity checklist = next(ChecklistSelectorActivity.class);
        choose(checklist, R.id.checklistCard, R.id.checklistListLinearLayout, "Revisión de taller");
        ViewGroup items = checklist.findViewById(R.id.checkitemLinearLayout);
        // Item rows are read at child indexes 0 and 2 of the checkitem layout; the first is
        // answered conform and the second not, the order
        // aChecklistPostTakesItsAnswersIntoTheQueueAndUp later finds on the backend as 1 then 0.
        items.getChildAt(0).findViewById(R.id.conformRadioButton).performClick();
        items.getChildAt(2).findViewById(R.id.notConformRadioButton).performClick();
        click(checklist, R.id.nextButton);
        GroupPlaceSelectorActivity selector = next(GroupPlaceSelectorActivity.class);
        choose(selector, R.id.cardViewGroups, R.id.linearLayoutGroups, "Brigada Centro");
        choose(selector, R.id.cardViewPlace, R.id.linearLayoutPlaces, "Taller Lavapiés");
        click(selector, R.id.nextButton);
        OverviewActivity overview = next(OverviewActivity.class);
        // Both item texts must appear on the overview before publishing, showing the checklist's
        // items were carried through the selector screens.
        assertTrue(texts(overview.findViewById(R.id.linearLayout)).containsAll(Arrays.asList("Herramienta recogida", "Compresor purgado")));
        click(overview, R.id.publishButton);
        waitFor(overview::isFinishing);
        // Unlike publish(), no assertion follows each back(); callers check isFinishing() on the
        // returned screen themselves.
        back(selector);
        back(checklist);
        back(post);
        return post;
    }

    /** The Intent of the next screen the app starts, not shown (the system's picker, the camera when only its extras matter). */
    private static Intent started() throws Exception {
        // getNextStartedActivity() removes the intent it returns, so each call yields the
        // following start; waitFor polls until one exists. Callers use this when only the intent's
        // action or extras are checked, not a running screen.
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The camera from the post's camera button: a photo, then a video held for over a second; Next returns them. */
    private static ArrayList<String> photoAndVideo(CreatePostActivity post) throws Exception {
        click(post, R.id.cameraButton);
        NewCustomCameraActivity camera = next(NewCustomCameraActivity.class);
        View shutter = camera.findViewById(R.id.buttonPhotoCamera);
        // A click takes a photo and a long click starts a video; settle() after each lets it take
        // effect before the next gesture.
        shutter.performClick();
        settle();
        shutter.performLongClick();
        settle();
        // Real time passes here, not the looper's clock, so the video is held for over a second
        // before the click that stops it.
        Thread.sleep(1100);
        shutter.performClick();
        // The counter reading +2 shows both files were saved; only then is Next clicked, and the
        // result's filePaths holds the photo at index 0 and the video at index 1, the order
        // callers assume.
        waitFor(() -> "+2".equals(text(camera, R.id.plusTextView)));
        click(camera, R.id.nextButtonCustomCamera);
        back(post);
        return shadowOf(camera).getResultIntent().getStringArrayListExtra("filePaths");
    }

    /** The camera from the post's camera button: one photo, returned by Next. */
    private static String photo(CreatePostActivity post) throws Exception {
        click(post, R.id.cameraButton);
        NewCustomCameraActivity camera = next(NewCustomCameraActivity.class);
        click(camera, R.id.buttonPhotoCamera);
        // Next is clicked only once it is enabled, the sign the photo was taken; the returned path
        // is the first entry of filePaths.
        waitFor(() -> camera.findViewById(R.id.nextButtonCustomCamera).isEnabled());
        click(camera, R.id.nextButtonCustomCamera);
        back(post);
        return shadowOf(camera).getResultIntent().getStringArrayListExtra("filePaths").get(0);
    }

    /** The picker's map, once it is ready. */
    private static GoogleMap pickerMap(CustomPlacePickerActivity picker) throws InterruptedException {
        // A one-element array holds the map because the callback lambda cannot assign a local
        // variable; waitFor polls it until getMapAsync has delivered the map.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) picker.findViewById(R.id.mapViewCustomPlacePicker)).getMapAsync(ready -> map[0] = ready);
        return waitFor(() -> map[0]);
    }

    /** The selector's new-place button: the picker, searched for Puerta del Sol, named in its dialog. */
    private static void newPlace(GroupPlaceSelectorActivity selector, String name) throws Exception {
        click(selector, R.id.newPlace);
        CustomPlacePickerActivity picker = next(CustomPlacePickerActivity.class);
        GoogleMap map = pickerMap(picker);
        type(picker, R.id.placesSearcher, "puerta sol");
        waitFor(() -> row(picker.findViewById(R.id.linearLayout), "Puerta del Sol, Madrid, España")).performClick();
        // Tapping the suggestion must move the camera to exactly 40.4169, -3.7035 (equality and a
        // zero delta); these are the coordinates the place test later finds in upload_places.
        waitFor(() -> map.getCameraPosition().target.latitude == 40.4169);
        assertEquals(-3.7035, map.getCameraPosition().target.longitude, 0);
        click(picker, R.id.selectUbicationButton);
        Dialog naming = ShadowDialog.getLatestDialog();
        View add = naming.findViewById(R.id.confirmButton);
        ((TextView) naming.findViewById(R.id.altitudeEditText)).setText(" \n ");
        // The dialog's altitudeEditText field takes the name; spaces and a newline alone keep the
        // confirm button disabled, while the real name set next enables it.
        assertFalse("blank name refused", add.isEnabled());
        ((TextView) naming.findViewById(R.id.altitudeEditText)).setText(name);
        add.performClick();
        // After confirming, the picker closes on its own; back(selector) then returns to the
        // selector, whose place card callers expect to show the new name.
        waitFor(picker::isFinishing);
        back(selector);
    }

    /** A post at Carla's workshop with a task for her, sent to the backend as the app's upload sends posts. */
    private static OfflineWaypoint taskForCarla(String text) throws Exception {
        // The text is encrypted with the workspace 3 key passed as both arguments, the same
        // pairing decrypt() uses, so tests later find the task by decrypting getText().
        String key = Encryptor.generateKey(3);
        OfflineWaypoint post = new OfflineWaypoint(UUID.randomUUID().toString(), 5, 3, "4", " ", " ", 3, Encryptor.encrypt(key, key, text), "40.4087,-3.7010");
        // The remaining fields are filled as the app's upload sends them: the current user's id
        // token, a blank audio file, and empty resource and checkitem lists.
        post.setIdToken(token());
        post.setAudioFile(" ");
        post.setResourceUuids(new ArrayList<>());
        post.setCheckitems(new ArrayList<>());
        // Both timestamps are formatted as yyyy-MM-dd HH:mm:ss in UTC, independent of the JVM's
        // default zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        post.setCreatedAt(utc.format(new Date()));
        post.setCurrentDate(utc.format(new Date()));
        // The assignment fields make the post a task; endTask() later finds it in Carla's
        // pending-tasks list by its decrypted text.
        post.setUserTaskId(3);
        post.setHaveTask(1);
        post.setExpireDate("2031-03-14 12:00:00");
        // The backend answers respuesta 1 for an accepted upload; any other value fails the test
        // before anything depends on the task. The returned object keeps the uuid and encrypted
        // text read later.
        assertEquals(1, api().uploadOfflineWaypoint(post).execute().body().getRespuesta());
        return post;
    }

    private static RecyclerView grid(CreatePostActivity post) throws Exception {
        // settle() runs first so adapter changes from a delete or a picker result are laid out
        // before the caller counts children.
        settle();
        return post.findViewById(R.id.recyclerView);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and the touch lands at 10, 10 in the view;
        // the action alone decides whether a microphone press starts or ends.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    private static File jpeg(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // A 64 by 48 bitmap of one colour is enough for BitmapFactory to decode; the extension
        // picks the format, so plano.png is written as real PNG data and any other name as JPEG at
        // quality 90.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF8D6E63);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Waits for the signed-in user's workspaces, groups, places, tags and checklists to be copied into Room. */
    private static Activity synced(Activity main) throws Exception {
        // Only the checkitems table is polled; its first rows are the condition for going on.
        waitFor(() -> !rows(main, "SELECT * FROM checkitems").isEmpty());
        return main;
    }

    /**
     * Holds backend.url as it was before backendDown(); static, so every test in the class shares
     * it, and backendUp() restores it only when it is not null.
     */
    private static String backend;

    /** Points the app at a port nothing listens on, as when the device is offline; backendUp() undoes it. */
    private static void backendDown() throws Exception {
        backend = System.getProperty("backend.url");
        // Port 0 lets the system pick a free port; the socket closes at the end of the try, so the
        // URL points at a port with no listener and connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    private static void backendUp() {
        if (backend != null) System.setProperty("backend.url", backend);
    }

    /** Every message the main screen's cookie bar shows from now on. */
    private static Set<String> cookieMessages(Activity main) {
        // A LinkedHashSet keeps each text once, in the order first seen, which lets the upload
        // test compare the whole sequence of messages as a list.
        Set<String> seen = new LinkedHashSet<>();
        ((ViewGroup) main.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Each view newly added to the content frame is checked for a tv_message child;
                // its text at that moment is recorded, and the watcher below records every later
                // text the same bar shows.
                TextView message = child.findViewById(R.id.tv_message);
                // Added views without the message text are ignored.
                if (message == null) return;
                seen.add(message.getText().toString());
                message.addTextChangedListener(new android.text.TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
                    public void onTextChanged(CharSequence s, int a, int b, int c) {}
                    public void afterTextChanged(android.text.Editable s) {
                        seen.add(s.toString());
                    }
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {}
        });
        // The set is live: the listener keeps adding to it, so tests clear() it between phases
        // instead of calling this again; a second call would replace the content frame's hierarchy
        // listener.
        return seen;
    }

    /** Leaves the main screen for the create-post screen and comes back, which runs the upload again. */
    private static void leaveAndReturn(Activity main) throws Exception {
        // The create-post screen is opened and closed with its own back button; back(main) then
        // brings the main screen forward again.
        click(main, R.id.navigation_createPost);
        click(next(CreatePostActivity.class), R.id.backButton);
        back(main);
    }

    private static EndpointApi api() {
        // Each call asks ApiAdapter for the endpoint interface; the tests run its calls
        // synchronously with execute().
        return ApiAdapter.getEndpointApi();
    }

    private static String token() {
        // getResult() is read at once without waiting on the task, and Task.getResult throws
        // IllegalStateException if the token task is not complete. The token is fetched without
        // forcing a refresh.
        return FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
    }

    /** Carla's post with this uuid on the backend, read at its place. */
    private static Waypoint onBackend(int placeId, String uuid) throws Exception {
        // Queries the posts of one place and returns the first whose uuid matches, or null when
        // none does; callers pass place 5 for Carla's workshop or the id found for a new place.
        for (Waypoint w : api().getWaypointsData(token(), new ArrayList<>(Collections.singletonList(placeId)), new ArrayList<>(), 100, 0).execute().body())
            if (w.getUuid().equals(uuid)) return w;
        return null;
    }

    // ---- what the app holds ----

    /** The rows of a query on the app's Room database, as strings. */
    private static List<String[]> rows(Activity screen, String sql) {
        List<String[]> rows = new ArrayList<>();
        // The Room database is queried through its open helper with raw SQL, and the cursor is
        // closed by the try even when a read fails.
        try (Cursor cursor = OfflineDatabase.getDatabase(screen).getOpenHelper().getReadableDatabase().query(sql)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                // Every column is read with getString, so numbers arrive as text (an INTEGER 1 as
                // "1") and SQL NULL as null; assertions compare these strings.
                for (int i = 0; i < row.length; i++) row[i] = cursor.getString(i);
                rows.add(row);
            }
        }
        return rows;
    }

    private static String decrypt(int workspaceId, String text) {
        // The key derives from the workspace id and is passed as both arguments, the way
        // taskForCarla() encrypts, so text queued in workspace 1 is read back with decrypt(1,
        // ...).
        String key = Encryptor.generateKey(workspaceId);
        return Encryptor.decrypt(key, key, text);
    }

    // ---- the jobs ----

    @Test
    public void textPostIsQueuedEncryptedWithLocationGroupsTagsAndLineItems() throws Exception {
        CreatePostActivity post = createPost(start(ANA, ANA_PASSWORD));
        View next = post.findViewById(R.id.nextButton);
        // Next starts disabled with nothing entered; the steps below show that blank text (spaces,
        // newline, tab) keeps it off, any real character turns it on and clearing the field turns
        // it off again.
        assertFalse(next.isEnabled());
        type(post, R.id.editText, " \n\t ");
        assertFalse("blank text", next.isEnabled());
        type(post, R.id.editText, "Acera");
        assertTrue(next.isEnabled());
        type(post, R.id.editText, "");
        assertFalse("text cleared again", next.isEnabled());
        String said = "Acera levantada frente al 14";
        // This final text is what the queue row must hold, encrypted.
        type(post, R.id.editText, said);

        GroupPlaceSelectorActivity selector = selector(post);
        choose(selector, R.id.cardViewGroups, R.id.linearLayoutGroups, "Cuadrilla A");
        choose(selector, R.id.cardViewPlace, R.id.linearLayoutPlaces, "Calle Mayor 12");
        choose(selector, R.id.cardViewTag, R.id.tagLinearLayout, "Electricidad");
        choose(selector, R.id.cardViewMeasure, R.id.linearLayoutMeasures, "Canalización eléctrica");
        click(selector, R.id.nextButton);
        publish(next(OverviewActivity.class), selector, post);

        // Columns are listed explicitly so indexes are fixed: 0 text, 1 createLocation, then
        // placeId through userTaskId at 2 to 9.
        List<String[]> queued = rows(post, "SELECT text, createLocation, placeId, offlinePlace, workgroupIds, tagIds, measureIds, createdBy, "
                + "workspaceId, userTaskId FROM upload_waypoints");
        assertEquals(1, queued.size());
        String[] row = queued.get(0);
        // The stored text differs from what was typed but decrypts to it with the workspace 1 key.
        assertNotEquals(said, row[0]);
        assertEquals(said, decrypt(1, row[0]));
        // createLocation is the device position as latitude,longitude text.
        assertEquals("40.4168,-3.7038", row[1]);
        // Read in order: placeId 2 for Calle Mayor 12, offlinePlace 0 as the place already exists,
        // workgroupIds 2 for Cuadrilla A, tagIds 9,4, measureIds with a leading space, createdBy
        // 1, workspaceId 1, and userTaskId -1 as nobody was assigned.
        assertArrayEquals(new String[]{"2", "0", "2", "9,4", " 1", "1", "1", "-1"}, Arrays.copyOfRange(row, 2, 10));
        // A text-only post queues no resource rows.
        assertTrue(rows(post, "SELECT * FROM upload_waypoint_resources").isEmpty());
    }

    @Test
    public void selectorChoosesGroupsPlaceTagsLineItemsAssigneeAndEndDate() throws Exception {
        CreatePostActivity post = createPost(start(ANA, ANA_PASSWORD));
        type(post, R.id.editText, "Revisar arqueta");
        GroupPlaceSelectorActivity selector = selector(post);
        View next = selector.findViewById(R.id.nextButton);
        // Places nearest the device come first.
        List<String> places = texts(selector.findViewById(R.id.linearLayoutPlaces));
        // Equality on the whole text list means the place list shows exactly these three names and
        // no other text, nearest first.
        assertEquals(Arrays.asList("Calle Mayor 12", "Plaza Mayor (obra)", "Almacén Vallecas"), places);
        choose(selector, R.id.cardViewPlace, R.id.linearLayoutPlaces, "Plaza Mayor (obra)");
        // A place alone is not enough: Next stays disabled until a group is chosen.
        assertFalse("no group yet", next.isEnabled());
        choose(selector, R.id.cardViewGroups, R.id.linearLayoutGroups, "Cuadrilla A");
        assertTrue(next.isEnabled());
        choose(selector, R.id.cardViewMeasure, R.id.linearLayoutMeasures, "Pavimentado de acera");
        // A second group reloads the line items (the checked one stays checked, once) and the assignees.
        choose(selector, R.id.cardViewGroups, R.id.linearLayoutGroups, "Oficina técnica");
        // The Horas de grúa row appearing is the sign the line items were reloaded for the second
        // group; the earlier choice must still show on the measure card.
        waitFor(() -> row(selector.findViewById(R.id.linearLayoutMeasures), "Horas de grúa"));
        assertEquals("Pavimentado de acera", text(selector, R.id.measureName));
        // The end-date row stays hidden until an assignee is picked.
        assertEquals(View.GONE, selector.findViewById(R.id.taskDateConstraintLayout).getVisibility());
        // Ana assigns to the others of her groups: Ben.
        choose(selector, R.id.cardViewUserTask, R.id.linearLayoutTaskUsers, "Ben Ortiz");
        // A single assignee row is listed for Ana's two groups.
        assertEquals(1, ((ViewGroup) selector.findViewById(R.id.linearLayoutTaskUsers)).getChildCount());
        assertEquals(View.VISIBLE, selector.findViewById(R.id.taskDateConstraintLayout).getVisibility());
        click(selector, R.id.endTaskCardView);
        Dialog dates = ShadowDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(R.id.datePicker)).updateDate(2031, 2, 14);
        // DatePicker months count from 0, so month 2 is March and the card shows it as 03 in
        // dd/MM/yyyy.
        dates.findViewById(R.id.acceptButton).performClick();
        assertEquals("14/03/2031", text(selector, R.id.endTaskName));
        choose(selector, R.id.cardViewTag, R.id.tagLinearLayout, "Incidencia");

        click(selector, R.id.nextButton);
        OverviewActivity overview = next(OverviewActivity.class);
        assertEquals("Plaza Mayor (obra)", text(overview, R.id.placeNameTextView));
        // Groups are listed in the order chosen, joined with a comma and a space.
        assertEquals("Cuadrilla A, Oficina técnica", text(overview, R.id.groupNameTextView));
        assertEquals("Pavimentado de acera", text(overview, R.id.measureNameTextView));
        assertEquals(overview.getString(R.string.task_assigned_with_date_overview, "Ben Ortiz", "14/03/2031"), text(overview, R.id.taskNameTextView));
        // The tag line is the chosen tag followed by the text tag and the task tag names, the post
        // having text and an assignee.
        assertEquals("Incidencia, " + overview.getString(R.string.text_tag_name) + ", " + overview.getString(R.string.task_tag_name),
                text(overview, R.id.tagNameTextView));
        assertEquals("Revisar arqueta", text(overview, R.id.poiTextTextView));
        publish(overview, selector, post);
        String[] row = rows(post, "SELECT workgroupIds, measureIds, userTaskId, expireDate FROM upload_waypoints").get(0);
        // 2,1 is Cuadrilla A then Oficina técnica, in the order chosen; measureIds keeps its
        // leading space, userTaskId 2 is Ben, and only the presence of expireDate is checked, not
        // its value.
        assertEquals("2,1", row[0]);
        assertEquals(" 2", row[1]);
        assertEquals("2", row[2]);
        assertNotNull(row[3]);
    }

    @Test
    public void cameraPhotosAndVideosComeBackToTheGrid() throws Exception {
        CreatePostActivity post = createPost(start(ANA, ANA_PASSWORD));
        // The photo comes back at index 0 and the video at index 1; both files must exist with
        // content, the photo decodable as an image.
        ArrayList<String> taken = photoAndVideo(post);
        assertEquals(2, taken.size());
        assertTrue(taken.get(0).endsWith(".jpeg") && BitmapFactory.decodeFile(taken.get(0)) != null);
        assertTrue(taken.get(1).endsWith(".mp4") && new File(taken.get(1)).length() > 0);
        RecyclerView grid = grid(post);
        assertEquals(2, grid.getChildCount());
        // With files in the grid the microphone is disabled, while the files alone enable Next, no
        // text having been typed.
        assertFalse("audio is locked by files", post.findViewById(R.id.microphoneButton).isEnabled());
        assertTrue(post.findViewById(R.id.nextButton).isEnabled());

        // A tap opens the preview on that file.
        grid.getChildAt(1).findViewById(R.id.imageView).performClick();
        // The preview is checked only through its intent: the full file list, and currentPosition
        // 1 for the second grid item tapped.
        Intent preview = started();
        assertEquals(Preview.class.getName(), preview.getComponent().getClassName());
        assertEquals(taken, preview.getStringArrayListExtra("filePaths"));
        assertEquals(1, preview.getIntExtra("currentPosition", -1));

        // The cross removes one; the camera then has room for the rest of the workspace's 10.
        grid.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        // After the cross on the first item, one child remains.
        assertEquals(1, grid(post).getChildCount());
        click(post, R.id.cameraButton);
        // The camera intent carries the remaining room: the workspace's 10 files minus the 1 left
        // gives maxNumberOfPhotos 9.
        assertEquals(9, started().getIntExtra("maxNumberOfPhotos", -1));
    }

    @Test
    public void galleryImagesAreCompressedIntoTheUploadFolderAndPngOrRepeatsRefused() throws Exception {
        CreatePostActivity post = createPost(start(ANA, ANA_PASSWORD));
        click(post, R.id.galleryButton);
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The chosen set holds a JPEG named obra.jpg and real PNG data named plano.png, delivered
        // as ClipData the way a multi-select gallery answers.
        ClipData chosen = ClipData.newRawUri("", Uri.fromFile(jpeg(post.getCacheDir(), "obra.jpg")));
        chosen.addItem(new ClipData.Item(Uri.fromFile(jpeg(post.getCacheDir(), "plano.png"))));
        Intent answer = new Intent();
        answer.setClipData(chosen);
        // receiveResult hands the answer to the activity as the result of the recorded pick
        // intent.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, answer);
        // The PNG is refused with the file type toast while the JPEG is kept, so one item reaches
        // the adapter, and its presence locks the microphone and the checklist button.
        assertEquals(post.getString(R.string.file_type_error_create_post), ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid(post).getAdapter().getItemCount());
        assertFalse(post.findViewById(R.id.microphoneButton).isEnabled());
        assertFalse(post.findViewById(R.id.checklistButton).isEnabled());

        click(post, R.id.nextButton);
        Intent selector = started();
        String added = selector.getStringArrayListExtra("filePaths").get(0);
        // The kept image is not the cache file but a copy under the external files folder
        // resourcesToUpload, which must still decode as a bitmap.
        assertTrue(added, added.startsWith(new File(post.getExternalFilesDir(null), "resourcesToUpload").getPath()));
        assertNotNull(BitmapFactory.decodeFile(added));

        // A file the post already has is refused as well.
        ShadowToast.reset();
        // The toast record was reset first, so the toast checked below comes from this second pick
        // and not from the PNG refusal.
        click(post, R.id.galleryButton);
        // This time a single file comes back as the intent's data instead of ClipData, and it is
        // the very copy already in the post.
        shadowOf(post).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(added))));
        assertEquals(post.getString(R.string.file_type_error_create_post), ShadowToast.getTextOfLatestToast());
        // The count stays at one: the repeat was not added.
        assertEquals(1, grid(post).getAdapter().getItemCount());
    }

    /**
     * Robolectric's MediaRecorder records nothing (no file is written) and its media player and metadata reader know
     * no clip, so the test stands in for the microphone: it writes the clip the recorder was given and tells the
     * player and the metadata reader its length.
     */
    private static String speak(CreatePostActivity post, int millis) throws Exception {
        // The recorder is read from the activity's private field by reflection; each caller calls
        // this after ACTION_DOWN has started a recording, when the field and its output path are
        // read.
        MediaRecorder recorder = ReflectionHelpers.getField(post, "recorder");
        String clip = shadowOf(recorder).getOutputPath();
        // A few bytes are written so the clip file exists on disk; the delete step later checks
        // that this file disappears.
        Files.write(new File(clip).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        // Both shadows are given the same length in milliseconds, so the app's duration text and
        // its player agree, for example 5200 shown as 0:05 min.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return clip;
    }

    @Test
    public void holdingTheMicrophoneRecordsAClipThatPlaysAndCanBeDeleted() throws Exception {
        CreatePostActivity post = createPost(start(ANA, ANA_PASSWORD));
        View mic = post.findViewById(R.id.microphoneButton);
        // A press shorter than a second is discarded.
        touch(mic, MotionEvent.ACTION_DOWN);
        // An immediate release after the press counts as too short: a hint toast appears and no
        // player is shown.
        touch(mic, MotionEvent.ACTION_UP);
        assertEquals(post.getString(R.string.hold_to_record_create_post), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, post.findViewById(R.id.audioPlayer).getVisibility());

        touch(mic, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, post.findViewById(R.id.recordingTimer).getVisibility());
        // Over a second of real time passes before release, so this recording is kept and its 5200
        // ms show as 0:05 min.
        String clip = speak(post, 5200);
        Thread.sleep(1100);
        touch(mic, MotionEvent.ACTION_UP);
        settle();
        assertEquals(View.VISIBLE, post.findViewById(R.id.audioPlayer).getVisibility());
        assertEquals("0:05 min", text(post, R.id.audioTime));
        assertTrue(post.findViewById(R.id.nextButton).isEnabled());
        // An audio clip locks camera, gallery and checklist, just as files lock the microphone.
        assertFalse(post.findViewById(R.id.cameraButton).isEnabled() || post.findViewById(R.id.galleryButton).isEnabled()
                || post.findViewById(R.id.checklistButton).isEnabled());
        click(post, R.id.playButton);
        // Playing brings up the pause button.
        assertEquals(View.VISIBLE, post.findViewById(R.id.pauseButton).getVisibility());
        click(post, R.id.pauseButton);

        // A second recording asks to delete the first; deleting removes the clip and unlocks the rest.
        touch(mic, MotionEvent.ACTION_DOWN);
        // Pressing again while a clip exists does not record: a toast asks to delete the previous
        // audio.
        touch(mic, MotionEvent.ACTION_UP);
        assertEquals(post.getString(R.string.delete_previous_audio_create_post), ShadowToast.getTextOfLatestToast());
        click(post, R.id.deleteAudio);
        // deleteAudio removes the clip file and hides the player; with no text, files or audio
        // Next turns off and the camera unlocks.
        assertFalse(new File(clip).exists());
        assertEquals(View.GONE, post.findViewById(R.id.audioPlayer).getVisibility());
        assertFalse("no text, no files, no audio", post.findViewById(R.id.nextButton).isEnabled());
        assertTrue(post.findViewById(R.id.cameraButton).isEnabled());

        // Held on, a recording stops by itself at 31 s.
        touch(mic, MotionEvent.ACTION_DOWN);
        // The length is registered just under the 31 s stop, at 30900 ms.
        speak(post, 30900);
        // Advancing the main looper's clock by 31 s runs the timed stop without waiting in real
        // time; the timer hides while the press is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.GONE, post.findViewById(R.id.recordingTimer).getVisibility());
        // 30900 ms is shown as 0:30, so the seconds are truncated, not rounded.
        assertEquals("0:30 min", text(post, R.id.audioTime));
        Thread.sleep(1100);
        // The release after the automatic stop still leaves the player showing the stopped clip.
        touch(mic, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, post.findViewById(R.id.audioPlayer).getVisibility());
    }

    @Test
    public void previewShowsThePostsFilesAndAnEditedPhotoReplacesTheOriginal() throws Exception {
        CreatePostActivity post = createPost(start(ANA, ANA_PASSWORD));
        ArrayList<String> taken = photoAndVideo(post);
        grid(post).getChildAt(0).findViewById(R.id.imageView).performClick();
        // Tapping the first grid item opens the real Preview activity this time, not just its
        // intent.
        Preview preview = next(Preview.class);
        ViewPager pages = preview.findViewById(R.id.viewPagerPreview);
        // The pager holds one page per file, the photo and the video.
        assertEquals(2, pages.getAdapter().getCount());
        View edit = preview.findViewById(R.id.editButton);
        assertEquals(View.VISIBLE, edit.getVisibility());
        pages.setCurrentItem(1);
        // The edit button stays visible but is disabled on the video page and enabled again on the
        // photo page.
        assertFalse("videos are not edited", edit.isEnabled());
        pages.setCurrentItem(0);
        assertTrue(edit.isEnabled());

        click(preview, R.id.editButton);
        DsPhotoEditorActivity editor = next(DsPhotoEditorActivity.class);
        // The editor is started on a file Uri of the photo as it came from the camera.
        assertEquals(Uri.fromFile(new File(taken.get(0))), editor.getIntent().getData());
        back(preview);
        click(preview, R.id.closeButton);
        back(post);
        // Once the editor returns and the preview closes, the camera's original photo no longer
        // exists on disk.
        assertFalse("the original is gone", new File(taken.get(0)).exists());

        GroupPlaceSelectorActivity selector = selector(post);
        ArrayList<String> posted = selector.getIntent().getStringArrayListExtra("filePaths");
        assertEquals(2, posted.size());
        // The selector receives the edited photo under a new .jpeg path that still decodes, at the
        // original's index 0, while the video path is passed unchanged.
        assertNotEquals(taken.get(0), posted.get(0));
        assertTrue(posted.get(0).endsWith(".jpeg") && BitmapFactory.decodeFile(posted.get(0)) != null);
        assertEquals(taken.get(1), posted.get(1));

        // From the overview the preview shows the files without editing.
        choose(selector, R.id.cardViewGroups, R.id.linearLayoutGroups, "Cuadrilla A");
        choose(selector, R.id.cardViewPlace, R.id.linearLayoutPlaces, "Calle Mayor 12");
        click(selector, R.id.nextButton);
        OverviewActivity overview = next(OverviewActivity.class);
        // The files add the photo and video tag names to the overview's tag line.
        assertEquals(overview.getString(R.string.photo_tag_name) + ", " + overview.getString(R.string.video_tag_name), text(overview, R.id.tagNameTextView));
        click(overview, R.id.doubleLeft);
        // Opened from the overview through doubleLeft, the preview hides its edit button as
        // INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, next(Preview.class).findViewById(R.id.editButton).getVisibility());
    }

    @Test
    public void withoutDocumentationAPostTakesOneFileAndAThirdPostOfTheDayIsRefused() throws Exception {
        // synced() waits for the Room copy before the backend is cut, so the selector can still
        // list Carla's group and place.
        Activity main = synced(start(CARLA, CARLA_PASSWORD));
        backendDown(); // the posts stay queued, and the queue is what the limit counts
        try {
            // Two posts go through the full flow, one with a photo and one text only; each ends
            // with back(main) so the next createPost() starts from the main screen.
            for (String said : new String[]{"Fuga en el taller", "Compresor revisado"}) {
                CreatePostActivity post = createPost(main);
                type(post, R.id.editText, said);
                if (said.startsWith("Fuga")) {
                    photo(post);
                    // With one file in a workspace without documentation, the camera button shows
                    // the limit toast and starts nothing, checked by the empty next-started
                    // intent.
                    click(post, R.id.cameraButton);
                    assertEquals(post.getString(R.string.max_limit_files_reached), ShadowToast.getTextOfLatestToast());
                    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                }
                GroupPlaceSelectorActivity selector = selector(post);
                choose(selector, R.id.cardViewGroups, R.id.linearLayoutGroups, "Brigada Centro");
                choose(selector, R.id.cardViewPlace, R.id.linearLayoutPlaces, "Taller Lavapiés");
                click(selector, R.id.nextButton);
                publish(next(OverviewActivity.class), selector, post);
                back(main);
            }
            // Both posts remain in upload_waypoints since nothing could be sent; the third
            // create-post screen must count them.
            assertEquals(2, rows(main, "SELECT * FROM upload_waypoints").size());
            click(main, R.id.navigation_createPost);
            CreatePostActivity third = next(CreatePostActivity.class);
            // Earlier dialogs may still be the latest one, so the lambda yields the dialog only
            // once it is an AppCompat AlertDialog and null until then, which waitFor keeps
            // polling.
            Dialog limit = waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog ? ShadowDialog.getLatestDialog() : null);
            assertTrue(limit.isShowing());
            assertEquals(third.getString(R.string.limit_post_reached_overview), ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
            // Text, camera, gallery, microphone and Next are all disabled under the post limit.
            for (int id : new int[]{R.id.editText, R.id.cameraButton, R.id.galleryButton, R.id.microphoneButton, R.id.nextButton})
                assertFalse(third.findViewById(id).isEnabled());
            assertTrue("no checklist post yet today", third.findViewById(R.id.checklistButton).isEnabled());
        } finally {
            // Restored in finally so a failed assertion does not leave later tests pointing at the
            // closed port.
            backendUp();
        }
    }

    @Test
    public void aNewTagIsCreatedOnTheBackendAndListed() throws Exception {
        CreatePostActivity post = createPost(start(CARLA, CARLA_PASSWORD));
        type(post, R.id.editText, "Humedad en la pared norte");
        GroupPlaceSelectorActivity selector = selector(post);
        click(selector, R.id.newTag);
        // The name dialog is taken as the latest dialog right after the click; its confirm button
        // starts disabled with the field empty, and spaces alone keep it so.
        Dialog naming = ShadowDialog.getLatestDialog();
        View add = naming.findViewById(R.id.confirmButton);
        assertFalse("blank name refused", add.isEnabled());
        ((TextView) naming.findViewById(R.id.altitudeEditText)).setText("   ");
        assertFalse(add.isEnabled());
        ((TextView) naming.findViewById(R.id.altitudeEditText)).setText("Humedades");
        // Confirming creates the tag on the backend; the test waits until the reloaded list shows
        // it, and by then the dialog must be closed.
        add.performClick();
        waitFor(() -> row(selector.findViewById(R.id.tagLinearLayout), "Humedades"));
        assertFalse(naming.isShowing());
        // Checked, it stays checked once when the next new tag reloads the list.
        choose(selector, R.id.cardViewTag, R.id.tagLinearLayout, "Humedades");
        // A second new tag reloads the list again; the tag card must still name Humedades, the
        // checked tag.
        click(selector, R.id.newTag);
        naming = ShadowDialog.getLatestDialog();
        ((TextView) naming.findViewById(R.id.altitudeEditText)).setText("Goteras");
        naming.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> row(selector.findViewById(R.id.tagLinearLayout), "Goteras"));
        assertEquals("Humedades", text(selector, R.id.tagName));
        List<String> stored = new ArrayList<>();
        // Read back from the backend for workspace 3, the custom tags must be exactly these two,
        // in creation order.
        for (Tag tag : api().getCustomTags(token(), 3).execute().body()) stored.add(tag.getTagName());
        assertEquals(Arrays.asList("Humedades", "Goteras"), stored);
    }

    @Test
    public void aPlacePickedOnTheMapIsQueuedOfflineAndUsedByThePost() throws Exception {
        CreatePostActivity post = createPost(start(CARLA, CARLA_PASSWORD));
        type(post, R.id.editText, "Material descargado en la plaza");
        GroupPlaceSelectorActivity selector = selector(post);
        // newPlace() names the picked point Acopio Sol; the selector shows it on its place card at
        // once and lists it as a row once the list reloads.
        newPlace(selector, "Acopio Sol");
        assertEquals("Acopio Sol", text(selector, R.id.placeName));
        waitFor(() -> row(selector.findViewById(R.id.linearLayoutPlaces), "Acopio Sol"));
        choose(selector, R.id.cardViewGroups, R.id.linearLayoutGroups, "Brigada Centro");
        click(selector, R.id.nextButton);
        OverviewActivity overview = next(OverviewActivity.class);
        assertEquals("Acopio Sol", text(overview, R.id.placeNameTextView));
        publish(overview, selector, post);

        // The new place waits in upload_places with its name, the coordinates from the Puerta del
        // Sol search and workspace 3; its local placeId is read at index 0.
        String[] place = rows(post, "SELECT placeId, placeName, latitude, longitude, workspaceId FROM upload_places").get(0);
        assertArrayEquals(new String[]{"Acopio Sol", "40.4169", "-3.7035", "3"}, Arrays.copyOfRange(place, 1, 5));
        String[] queued = rows(post, "SELECT placeId, offlinePlace FROM upload_waypoints").get(0);
        // The queued post points at that local id with offlinePlace 1, against offlinePlace 0 for
        // the existing place in the first test.
        assertArrayEquals(new String[]{place[0], "1"}, queued);
    }

    @Test
    public void aSuggestionWhoseDetailsComeWithoutAResultLeavesThePickerAsItWas() throws Exception {
        CreatePostActivity post = createPost(start(CARLA, CARLA_PASSWORD));
        type(post, R.id.editText, "Material para el almacén");
        click(selector(post), R.id.newPlace);
        CustomPlacePickerActivity picker = next(CustomPlacePickerActivity.class);
        GoogleMap map = pickerMap(picker);
        type(picker, R.id.placesSearcher, "almacen vallecas");
        // The suggestion row is found while the place still exists, so tapping it afterwards asks
        // for details the backend no longer has.
        View suggestion = waitFor(() -> row(picker.findViewById(R.id.linearLayout), "Almacén Vallecas"));
        assertEquals(1, api().deleteEmptyPlace(token(), 3).execute().body().getRespuesta()); // gone meanwhile: no details
        // The camera target is saved before the tap and compared exactly afterwards: the map must
        // not move and the picker must stay open.
        double[] camera = {map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude};
        suggestion.performClick();
        settle();
        assertArrayEquals(camera, new double[]{map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude}, 0);
        assertFalse(picker.isFinishing());
    }

    /** The picker lays the workspace's map images (Cuadrilla A's, in workspace 1) and its button hides them. */
    @Test
    public void thePlacePickerShowsTheWorkgroupsMapImagesAndItsButtonHidesThem() throws Exception {
        CreatePostActivity post = createPost(start(ANA, ANA_PASSWORD));
        type(post, R.id.editText, "Replanteo");
        click(selector(post), R.id.newPlace);
        CustomPlacePickerActivity picker = next(CustomPlacePickerActivity.class);
        GoogleMap map = pickerMap(picker);
        // The overlay arrives after the map is ready, so its count is polled until there is
        // exactly one.
        waitFor(() -> map.getGroundOverlays().size() == 1);
        GroundOverlay overlay = map.getGroundOverlays().get(0);
        LatLngBounds corners = overlay.getBounds();
        // The overlay's corners, southwest then northeast, must match the workgroup's map image
        // bounds exactly.
        assertArrayEquals(new double[]{40.4140, -3.7095, 40.4175, -3.7020},
                new double[]{corners.southwest.latitude, corners.southwest.longitude, corners.northeast.latitude, corners.northeast.longitude}, 0);
        // The button toggles the same overlay's visibility; showing it again adds no second
        // overlay.
        click(picker, R.id.mapImagesButton);
        assertFalse(overlay.isVisible());
        click(picker, R.id.mapImagesButton);
        assertTrue(overlay.isVisible());
        assertEquals(1, map.getGroundOverlays().size());
    }

    @Test
    public void theQueueGoesUpPlacesFirstThenFilesToBlobStorageAndPosts() throws Exception {
        Activity main = synced(start(CARLA, CARLA_PASSWORD));
        CreatePostActivity post = createPost(main);
        // A random suffix on the text and a nanoTime place name keep this run's post and place
        // distinct from any already on the backend, as both are looked up by value below.
        String said = "Acopio de baldosas " + UUID.randomUUID();
        type(post, R.id.editText, said);
        String photo = photo(post);
        // The photo's bytes are kept now because a successful upload deletes the file; they are
        // compared with the stored blob at the end.
        byte[] bytes = Files.readAllBytes(new File(photo).toPath());
        GroupPlaceSelectorActivity selector = selector(post);
        String placeName = "Acopio " + System.nanoTime();
        newPlace(selector, placeName);
        choose(selector, R.id.cardViewGroups, R.id.linearLayoutGroups, "Brigada Centro");
        click(selector, R.id.nextButton);
        publish(next(OverviewActivity.class), selector, post);
        // The post's uuid names its blob container and finds the post on the backend later.
        String uuid = rows(main, "SELECT uuid FROM upload_waypoints").get(0)[0];

        // With the backend unreachable the queue stays.
        Set<String> messages = cookieMessages(main);
        // The listener is attached before the backend is cut and the main screen returns, so the
        // first upload attempt's messages are captured.
        backendDown();
        try {
            back(main);
            // Returning to the main screen starts the upload; the error message is the sign that
            // the attempt failed.
            waitFor(() -> messages.contains(main.getString(R.string.error_cookie)));
        } finally {
            backendUp();
        }
        // Nothing was removed after the failure: the place, the unsent resource row and the photo
        // file all remain.
        assertEquals(1, rows(main, "SELECT * FROM upload_places").size());
        assertEquals(1, rows(main, "SELECT * FROM upload_waypoint_resources WHERE uploaded = 0").size());
        assertTrue(new File(photo).exists());

        messages.clear();
        // With the backend restored, leaving and returning runs the upload again, its messages
        // going into the cleared set.
        leaveAndReturn(main);
        waitFor(() -> messages.contains(main.getString(R.string.all_data_uploaded)));
        // The message order shows the sequence: new places, then the resource counter from 0 of 1
        // to 1 of 1, then the post counter 1 of 1, then done; the set's insertion order is what
        // makes a list comparison possible.
        assertEquals(Arrays.asList(main.getString(R.string.uploading_new_places_cookie), main.getString(R.string.uploading_resources_cookie, 0, 1),
                main.getString(R.string.uploading_resources_cookie, 1, 1), main.getString(R.string.uploading_new_waypoints_cookie, 1, 1),
                main.getString(R.string.all_data_uploaded)), new ArrayList<>(messages));
        // After success every queue table is emptied and the local photo deleted.
        waitFor(() -> rows(main, "SELECT * FROM upload_waypoints").isEmpty());
        assertTrue(rows(main, "SELECT * FROM upload_places").isEmpty());
        assertTrue(rows(main, "SELECT * FROM upload_waypoint_resources").isEmpty());
        assertFalse(new File(photo).exists());

        // The place and the post on it, and the photo in the post's blob container.
        Integer placeId = null;
        // The new place is found on the backend by its unique name to get the server id its post
        // is listed under.
        for (Place place : api().getSearchPlaces(token(), 3, 3).execute().body()) if (place.getName().equals(placeName)) placeId = place.getId();
        assertNotNull(placeId);
        Waypoint sent = onBackend(placeId, uuid);
        // The stored text is still encrypted and decrypts with the workspace 3 key.
        assertEquals(said, decrypt(3, sent.getText()));
        assertEquals(1, sent.getResourcesList().size());
        // The resource's uuid is the blob name inside the container named by the post uuid,
        // keeping the .jpeg extension.
        String blob = sent.getResourcesList().get(0).getResourceUuid();
        assertTrue(blob.endsWith(".jpeg"));
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN).createCloudBlobClient().getContainerReference(uuid)
                .getBlockBlobReference(blob).download(stored);
        // The downloaded blob must equal the photo byte for byte, so the file went up unchanged.
        assertArrayEquals(bytes, stored.toByteArray());
    }

    @Test
    public void aQueuedPhotoThatCannotBeReadKeepsThePostQueuedAndShowsTheError() throws Exception {
        Activity main = synced(start(CARLA, CARLA_PASSWORD));
        CreatePostActivity post = createPost(main);
        type(post, R.id.editText, "Grieta en el muro");
        // The photo path is kept as a File so it can be replaced after publishing.
        File photo = new File(photo(post));
        GroupPlaceSelectorActivity selector = selector(post);
        choose(selector, R.id.cardViewGroups, R.id.linearLayoutGroups, "Brigada Centro");
        choose(selector, R.id.cardViewPlace, R.id.linearLayoutPlaces, "Taller Lavapiés");
        click(selector, R.id.nextButton);
        publish(next(OverviewActivity.class), selector, post);
        assertTrue(photo.delete() && photo.mkdir()); // a directory where the photo was: it can't be read
        Set<String> messages = cookieMessages(main);
        // The listener is attached before returning to the main screen, which starts the upload.
        back(main);
        String error = main.getString(R.string.error_cookie), done = main.getString(R.string.all_data_uploaded);
        // Waiting for either outcome keeps the test from hanging on success; settle() then lets
        // later messages arrive before checking that only the error was shown.
        waitFor(() -> messages.contains(error) || messages.contains(done));
        settle();
        assertTrue(messages.contains(error));
        assertFalse(messages.contains(done));
        // The post stays queued after the failed read.
        assertEquals(1, rows(main, "SELECT * FROM upload_waypoints").size());
    }

    /** The pending-tasks tab of the profile, and the card of the task with this text, from its end-task button. */
    private static CreatePostActivity endTask(Activity main, String task) throws Exception {
        click(main, R.id.navigation_profile);
        // menuItem2 is the tab expected to show PendingTasksFragment, which is then found among
        // the main screen's fragments; if several match the last wins, and none fails with
        // NullPointerException.
        click(main, R.id.menuItem2);
        PendingTasksFragment pending = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof PendingTasksFragment) pending = (PendingTasksFragment) f;
        ViewGroup list = pending.getView().findViewById(R.id.linearLayout);
        // The task's card is found by its decrypted text and opened; the end-task button is polled
        // since the card screen may add it after loading.
        waitFor(() -> row(list, task)).findViewById(R.id.cardView).performClick();
        TextWaypointCardActivity card = next(TextWaypointCardActivity.class);
        View end = waitFor(() -> card.findViewById(R.id.endTaskButton));
        assertEquals(View.VISIBLE, end.getVisibility());
        end.performClick();
        CreatePostActivity post = next(CreatePostActivity.class);
        // In task mode Next carries the complete-task label and the checklist button is INVISIBLE.
        assertEquals(post.getString(R.string.complete_task_button_create_post), text(post, R.id.nextButton));
        assertEquals(View.INVISIBLE, post.findViewById(R.id.checklistButton).getVisibility());
        return post;
    }

    @Test
    public void completingATaskQueuesItWithOrWithoutAResponseAndUploadsIt() throws Exception {
        Activity main = synced(start(CARLA, CARLA_PASSWORD));
        // Two tasks are created directly on the backend with random suffixes, so their texts are
        // unique in the pending list; one is answered with text, the other completed bare.
        OfflineWaypoint answered = taskForCarla("Cambiar fluorescente " + UUID.randomUUID());
        OfflineWaypoint bare = taskForCarla("Revisar extintor " + UUID.randomUUID());
        // The listener is attached before any return to the main screen, so both uploads' messages
        // are recorded.
        Set<String> messages = cookieMessages(main);

        CreatePostActivity post = endTask(main, decrypt(3, answered.getText()));
        String reply = "Cambiado por uno LED";
        type(post, R.id.editText, reply);
        // Next completes the task directly, without the selector and overview, and closes the
        // screen.
        click(post, R.id.nextButton);
        waitFor(post::isFinishing);
        // upload_tasks joins the queued response post on responseWaypointId; the reply is stored
        // encrypted and flagged isResponseTask 1.
        String[] task = rows(main, "SELECT t.responseWaypointId, w.text, w.isResponseTask FROM upload_tasks t JOIN upload_waypoints w "
                + "ON w.waypointId = t.responseWaypointId").get(0);
        assertEquals(reply, decrypt(3, task[1]));
        assertEquals("1", task[2]);
        back(main);
        waitFor(() -> messages.contains(main.getString(R.string.all_data_uploaded)));
        // The tasks step reports 1 of 1, and afterwards both the task and its response post leave
        // the queue.
        assertTrue(messages.contains(main.getString(R.string.uploading_tasks_cookie, 1, 1)));
        waitFor(() -> rows(main, "SELECT * FROM upload_tasks").isEmpty());
        assertTrue(rows(main, "SELECT * FROM upload_waypoints").isEmpty());

        messages.clear();
        post = endTask(main, decrypt(3, bare.getText()));
        click(post, R.id.nextButton);
        waitFor(post::isFinishing);
        // Without a reply the task is queued with responseWaypointId -1 and no post is queued for
        // it.
        assertEquals("-1", rows(main, "SELECT responseWaypointId FROM upload_tasks").get(0)[0]);
        assertTrue(rows(main, "SELECT * FROM upload_waypoints").isEmpty());
        back(main);
        waitFor(() -> messages.contains(main.getString(R.string.all_data_uploaded)));
        waitFor(() -> rows(main, "SELECT * FROM upload_tasks").isEmpty());

        // Both tasks are read at place 5, where taskForCarla posts them; both must be completed,
        // and only the answered one links a response post.
        Waypoint first = onBackend(5, answered.getWaypointUuid()), second = onBackend(5, bare.getWaypointUuid());
        assertTrue(first.getCompleted() && second.getCompleted());
        assertNull(second.getResponseWaypointId());
        // The linked response post is fetched by its id and its decrypted text must be the typed
        // reply.
        Waypoint response = api().getResponseWaypoint(token(), first.getResponseWaypointId(), 1).execute().body().get(0);
        assertEquals(reply, decrypt(3, response.getText()));
    }

    @Test
    public void aChecklistPostTakesItsAnswersIntoTheQueueAndUp() throws Exception {
        Activity main = synced(start(CARLA, CARLA_PASSWORD));
        // checklistPost() leaves the create-post screen finishing once the overview's publish went
        // through.
        assertTrue(checklistPost(main).isFinishing());
        // The queued post is found by its isChecklist flag; one answer row per item is queued
        // alongside it.
        String uuid = rows(main, "SELECT uuid FROM upload_waypoints WHERE isChecklist = 1").get(0)[0];
        assertEquals(2, rows(main, "SELECT * FROM upload_waypoints_checkitems").size());

        Set<String> messages = cookieMessages(main);
        back(main);
        // Returning to the main screen runs the upload; the done message is awaited before reading
        // the backend.
        waitFor(() -> messages.contains(main.getString(R.string.all_data_uploaded)));
        Waypoint sent = onBackend(5, uuid);
        assertEquals(1, sent.getIsChecklist());
        List<CheckitemBody> answers = sent.getCheckitems();
        assertEquals(2, answers.size());
        // Answers keep the item order, with conforme 1 for the first item and 0 for the second, as
        // answered in checklistPost().
        assertEquals(1, answers.get(0).getConforme());
        assertEquals(0, answers.get(1).getConforme());
    }

    @Test
    public void atTheChecklistLimitFilesAndAudioComeAndGoWithTheChecklistStillLocked() throws Exception {
        Activity main = synced(start(CARLA, CARLA_PASSWORD));
        backendDown(); // the checklist posts stay queued, and the queue is what the limit counts
        try {
            // Two checklist posts are queued offline to reach the checklist limit; back(main)
            // between them so each starts from the main screen.
            for (int i = 0; i < 2; i++) {
                checklistPost(main);
                back(main);
            }
            CreatePostActivity post = createPost(main);
            View checklist = post.findViewById(R.id.checklistButton), mic = post.findViewById(R.id.microphoneButton);
            // At the limit the checklist button is off from the start.
            assertFalse(checklist.isEnabled());
            // Without documentation the gallery still gives two files; the camera then stays shut.
            click(post, R.id.galleryButton);
            // Two JPEGs arrive from the gallery and both are kept.
            ClipData chosen = ClipData.newRawUri("", Uri.fromFile(jpeg(post.getCacheDir(), "obra.jpg")));
            chosen.addItem(new ClipData.Item(Uri.fromFile(jpeg(post.getCacheDir(), "nave.jpg"))));
            Intent answer = new Intent();
            answer.setClipData(chosen);
            shadowOf(post).receiveResult(started(), Activity.RESULT_OK, answer);
            assertEquals(2, grid(post).getChildCount());
            // With two files the camera shows the limit toast and starts no activity.
            click(post, R.id.cameraButton);
            assertEquals(post.getString(R.string.max_limit_files_reached), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // Deleting child 0 twice removes both items, as the remaining item moves to index 0
            // after the first delete.
            for (int i = 0; i < 2; i++) grid(post).getChildAt(0).findViewById(R.id.deleteButton).performClick();
            assertEquals(0, grid(post).getChildCount());
            // With no files the microphone unlocks, yet the checklist button stays off.
            assertTrue(mic.isEnabled());
            assertFalse(checklist.isEnabled());

            touch(mic, MotionEvent.ACTION_DOWN);
            // A 2000 ms clip is registered and held for over a second of real time, so it is kept.
            speak(post, 2000);
            Thread.sleep(1100);
            touch(mic, MotionEvent.ACTION_UP);
            settle();
            // A second press asks to delete the clip, and deleteAudio removes it.
            touch(mic, MotionEvent.ACTION_DOWN);
            touch(mic, MotionEvent.ACTION_UP);
            click(post, R.id.deleteAudio);
            // With the clip gone the camera unlocks again, while the checklist stays locked
            // throughout.
            assertTrue(post.findViewById(R.id.cameraButton).isEnabled());
            assertFalse(checklist.isEnabled());
        } finally {
            backendUp();
        }
    }
}
