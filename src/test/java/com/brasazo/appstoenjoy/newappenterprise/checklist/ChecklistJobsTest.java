/*
 * Robolectric tests that drive the checklist flows through the app's own screens, each starting
 * from a fresh sign-in: creating a checklist, answering one, attaching photos and publishing,
 * viewing evidence someone else posted, and the one-file limit in another workspace. Each test
 * reaches ChecklistSelectorActivity through openSelector, which stores the create-post screen in
 * the post field so the test can later back out through it. The private helpers find list rows by
 * the text they show and step over the separator rows between check items. Room and network work
 * goes through offMain. Blob containers are named after a post's uuid, both when checking what the
 * app uploaded and when seeding files for the viewer.
 */
package com.brasazo.appstoenjoy.newappenterprise.checklist;

import static com.brasazo.appstoenjoy.newappenterprise.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brasazo.appstoenjoy.newappenterprise.ChangeWorkspaceActivity;
import com.brasazo.appstoenjoy.newappenterprise.CreatePostActivity;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.GroupPlaceSelectorActivity;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.cards.ChecklistCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.customCamera.NewCustomCameraActivity;
import com.brasazo.appstoenjoy.newappenterprise.fragments.PhotoFragment;
import com.brasazo.appstoenjoy.newappenterprise.fragments.VideoFragment;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadCheckitemData;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadWaypointData;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.CheckitemBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.CheckitemBodyOffline;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.previews.OverviewActivity;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The checklist jobs, each from the app's start as the seeded user ANA (workspace 1 has the checklist feature). */
@RunWith(RobolectricTestRunner.class)
public class ChecklistJobsTest {

    /**
     * Set by start at the top of each test; JUnit builds a new instance per test method, so
     * nothing carries over between tests.
     */
    private Activity main;
    /**
     * Kept by openSelector so attachEvidenceAndPost can back out to the create-post screen once
     * the overview has published.
     */
    private CreatePostActivity post;

    /** The bottom bar's create-post item, then the post's checklist button, until the workspace's checklists are listed. */
    private ChecklistSelectorActivity openSelector() throws Exception {
        click(main, R.id.navigation_createPost);
        post = next(CreatePostActivity.class);
        click(post, R.id.checklistButton);
        ChecklistSelectorActivity selector = next(ChecklistSelectorActivity.class);
        // choose clicks checklistCard first, so this waits until the card accepts clicks before
        // returning the selector.
        waitFor(() -> selector.findViewById(R.id.checklistCard).isEnabled());
        return selector;
    }

    /** Taps the row of the list that shows text. */
    private static void tapRow(Activity screen, int list, String text) throws Exception {
        // Only the list's direct children are searched; a row counts if any view nested inside it
        // shows the text.
        ViewGroup rows = screen.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), text)) {
                // The first matching row is clicked, and settle runs before returning so the
                // click's effects are in place.
                rows.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        // Reached only when no child matches; the test fails rather than carrying on without a
        // selection.
        fail("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the TextView's CharSequence by characters, so styled text still
        // matches; EditTexts count too, being TextViews.
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        // Depth-first: the first descendant TextView whose text matches ends the search with true.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private static void choose(Activity selector, String checklist) throws Exception {
        click(selector, R.id.checklistCard);
        tapRow(selector, R.id.checklistListLinearLayout, checklist);
    }

    /** The row of the n-th check item shown (rows alternate with separators). */
    private static View item(Activity screen, int list, int n) {
        // Row n sits at child 2n because each row is followed by its separator; for n = 1 that is
        // child 2, with child 1 being row 0's separator.
        return ((ViewGroup) screen.findViewById(list)).getChildAt(2 * n);
    }

    private static CheckitemResourcesActivity resourcesOf(ChecklistSelectorActivity selector, int n) throws Exception {
        // Clicks the resources button inside that row; next returns the CheckitemResourcesActivity
        // it starts.
        item(selector, R.id.checkitemLinearLayout, n).findViewById(R.id.resourcesButton).performClick();
        return next(CheckitemResourcesActivity.class);
    }

    /** The resources screen's camera button, photos taken with the camera stand-in, and back with them. */
    private static void takePhotos(CheckitemResourcesActivity resources, int photos) throws Exception {
        click(resources, R.id.cameraButton);
        NewCustomCameraActivity camera = next(NewCustomCameraActivity.class);
        // One click per photo, so takePhotos(resources, 4) leaves four files on the resources
        // screen.
        for (int i = 0; i < photos; i++) click(camera, R.id.buttonPhotoCamera);
        click(camera, R.id.nextButtonCustomCamera);
        // Returns to the resources screen so its file list can be checked.
        back(resources);
    }

    /** The message of the dialog shown last, which is then closed. */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checked before reading, so a dialog dismissed earlier is not mistaken for a new one.
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Dismissed so the next dialogMessage call sees only a dialog shown after this one.
        dialog.dismiss();
        return message;
    }

    /** Work the app would not do on the main thread (Room, network). */
    private static <T> T offMain(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        // A fresh thread per call; get blocks the test until the work is done and rethrows its
        // failure wrapped in an ExecutionException.
        new Thread(task).start();
        return task.get();
    }

    private static String token() {
        // Needs a signed-in Firebase user; getIdToken(false) lets Firebase reuse a cached token
        // instead of forcing a refresh.
        return FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
    }

    private static CloudBlobContainer container(String postUuid) throws Exception {
        // Containers are looked up by post uuid, matching how attachEvidenceAndPost checks uploads
        // and how viewEvidence seeds them.
        return CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN).createCloudBlobClient().getContainerReference(postUuid);
    }

    @Test
    public void createChecklist() throws Exception {
        main = start(ANA, ANA_PASSWORD);
        ChecklistSelectorActivity selector = openSelector();
        click(selector, R.id.newChecklistButton);
        NewChecklistActivity creator = next(NewChecklistActivity.class);

        click(creator, R.id.saveButton);
        // Saving before any item exists is refused with the fill-one-field message.
        assertEquals(creator.getString(R.string.fill_one_field_error_new_checklist), dialogMessage());

        // The random suffix makes the later lookup by name match only the checklist this run
        // creates.
        String name = "Cierre de jornada " + UUID.randomUUID();
        for (String text : new String[]{"Herramienta recogida", "Zona limpia"}) {
            click(creator, R.id.plusButton);
            ViewGroup rows = creator.findViewById(R.id.linearLayout);
            // the new row sits above its separator, the plus row and the plus row's separator
            ((TextView) rows.getChildAt(rows.getChildCount() - 4).findViewById(R.id.editText)).setText(text);
        }
        click(creator, R.id.saveButton);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        View create = nameDialog.findViewById(R.id.confirmButton);
        // confirmButton stays disabled until the name field has text.
        assertFalse("a blank name is refused", create.isEnabled());
        ((TextView) nameDialog.findViewById(R.id.altitudeEditText)).setText(name);
        create.performClick();
        // The creator must finish before the selector is resumed and re-lists the checklists.
        waitFor(creator::isFinishing);

        back(selector);
        // The selector's list is read again on return, so the test waits for the new name to
        // appear.
        waitFor(() -> shows(selector.findViewById(R.id.checklistListLinearLayout), name));
        choose(selector, name);
        assertEquals("Herramienta recogida", ((TextView) item(selector, R.id.checkitemLinearLayout, 0).findViewById(R.id.checkitemName)).getText().toString());
        assertEquals("Zona limpia", ((TextView) item(selector, R.id.checkitemLinearLayout, 1).findViewById(R.id.checkitemName)).getText().toString());
        // Two items and their two separators: four children.
        assertEquals(4, ((ViewGroup) selector.findViewById(R.id.checkitemLinearLayout)).getChildCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void answerChecklist() throws Exception {
        main = start(ANA, ANA_PASSWORD);
        ChecklistSelectorActivity selector = openSelector();
        // A checklist from the other workspace, the one withoutChecklistFeatureAnItemTakesOneFile
        // uses, must not be offered here.
        assertFalse("another workspace's checklist", shows(selector.findViewById(R.id.checklistListLinearLayout), "Montaje de estructura"));
        choose(selector, "Seguridad diaria");
        item(selector, R.id.checkitemLinearLayout, 0).findViewById(R.id.conformRadioButton).performClick();
        item(selector, R.id.checkitemLinearLayout, 1).findViewById(R.id.notConformRadioButton).performClick();
        click(selector, R.id.nextButton);
        // Two of the three items answered: next is refused with the check-all-fields message.
        assertEquals(selector.getString(R.string.check_all_fields_error_checklist_selector), dialogMessage());
        ((TextView) item(selector, R.id.checkitemLinearLayout, 2).findViewById(R.id.amountEditText)).setText("."); // no amount yet
        click(selector, R.id.nextButton);
        assertEquals(selector.getString(R.string.check_all_fields_error_checklist_selector), dialogMessage());

        ((TextView) item(selector, R.id.checkitemLinearLayout, 2).findViewById(R.id.amountEditText)).setText("2.5");
        // With all three items answered, next opens GroupPlaceSelectorActivity with the answers as
        // the "checkitems" extra.
        click(selector, R.id.nextButton);
        GroupPlaceSelectorActivity groups = next(GroupPlaceSelectorActivity.class);
        List<CheckItemEntity> answers = (ArrayList<CheckItemEntity>) groups.getIntent().getSerializableExtra("checkitems");
        assertEquals(3, answers.size());
        assertEquals("Vallado de obra", answers.get(0).getCheckitemName());
        assertEquals(1, answers.get(0).getConforme());
        assertEquals(0, answers.get(1).getConforme());
        // The third item is answered by amount alone, and its conforme value is -1; the first two
        // give 1 for conform and 0 for not conform.
        assertEquals(-1, answers.get(2).getConforme());
        // A delta of 0 requires exactly 2.5, as parsed from "2.5".
        assertEquals(2.5, answers.get(2).getAmount(), 0);
    }

    @Test
    public void attachEvidenceAndPost() throws Exception {
        main = start(ANA, ANA_PASSWORD);
        ChecklistSelectorActivity selector = openSelector();
        choose(selector, "Recepción de material");
        CheckitemResourcesActivity resources = resourcesOf(selector, 0);
        type(resources, R.id.textEditText, "Albarán 4471 sin firma");
        takePhotos(resources, 4);
        assertEquals(4, ((androidx.recyclerview.widget.RecyclerView) resources.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Four files reached: the camera button is disabled.
        assertFalse("4 files are the limit", resources.findViewById(R.id.cameraButton).isEnabled());
        // Saving keeps the text and photos on item 0 before the selector is resumed.
        click(resources, R.id.saveButton);
        back(selector);

        item(selector, R.id.checkitemLinearLayout, 0).findViewById(R.id.notConformRadioButton).performClick();
        ((TextView) item(selector, R.id.checkitemLinearLayout, 1).findViewById(R.id.amountEditText)).setText("40");
        click(selector, R.id.nextButton);
        GroupPlaceSelectorActivity groups = next(GroupPlaceSelectorActivity.class);
        // A group and then a place must be tapped before next leads to the overview.
        tapRow(groups, R.id.linearLayoutGroups, "Oficina técnica");
        tapRow(groups, R.id.linearLayoutPlaces, "Calle Mayor 12");
        click(groups, R.id.nextButton);
        OverviewActivity overview = next(OverviewActivity.class);

        item(overview, R.id.linearLayout, 0).findViewById(R.id.resourcesButton).performClick();
        CheckitemResourcesActivity readOnly = next(CheckitemResourcesActivity.class);
        // Opened from the overview, the resources screen shows the saved text but is read-only:
        // the text field is disabled and camera and save are hidden.
        assertEquals("Albarán 4471 sin firma", ((TextView) readOnly.findViewById(R.id.textEditText)).getText().toString());
        assertFalse(readOnly.findViewById(R.id.textEditText).isEnabled());
        assertNotEquals(View.VISIBLE, readOnly.findViewById(R.id.cameraButton).getVisibility());
        assertNotEquals(View.VISIBLE, readOnly.findViewById(R.id.saveButton).getVisibility());
        click(readOnly, R.id.backButton);
        back(overview);

        // Publishing finishes the overview and leaves the post queued in Room rather than sent.
        click(overview, R.id.publishButton);
        waitFor(overview::isFinishing);
        // Room queries must run off the main thread, hence offMain.
        List<UploadWaypointData> queue = offMain(() -> OfflineDatabase.getDatabase(overview).uploadWaypointDao().getAllUploadWaypoints());
        assertEquals(1, queue.size());
        UploadCheckitemData queued = queue.get(0).checkitems.get(0);
        assertEquals("Albarán 4471 sin firma", queued.checkItem.getText());
        assertEquals(4, queued.checkitemResources.size());
        // The queued uuid is later used to find the post on the backend and its blob container.
        String uuid = queue.get(0).waypoint.getUuid();

        back(groups);
        back(selector);
        back(post);
        back(main); // MainScreenActivity's upload runs on resume
        // uploaded returns null until the backend lists a post with that uuid.
        Waypoint posted = waitFor(() -> uploaded(uuid));
        CheckitemBody evidence = posted.getCheckitems().get(0);
        // After upload, the check item's resources flag is 1 and it lists the four photo uuids.
        assertEquals(1, evidence.getResources());
        assertEquals("Albarán 4471 sin firma", evidence.getText());
        assertEquals(4, evidence.getUuids().size());
        // Each listed resource must exist as a blob in the container named after the post's uuid.
        for (String resource : evidence.getUuids()) assertTrue(offMain(() -> container(uuid).getBlockBlobReference(resource).exists()));
    }

    /** ANA's post with that uuid as the backend stand-in holds it, or null. */
    private static Waypoint uploaded(String uuid) {
        try {
            // The backend's list of posts is filtered by uuid; null when the post is not there
            // yet.
            return offMain(() -> ApiAdapter.getEndpointApi().getUserWaypoints(token(), 1, 1, new ArrayList<>(Arrays.asList(1)), 20, 0).execute().body())
                    .stream().filter(w -> uuid.equals(w.getUuid())).findFirst().orElse(null);
        } catch (Exception e) {
            // Failures become AssertionError, an unchecked exception, so uploaded can be called
            // inside the waitFor lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void viewEvidence() throws Exception {
        main = start(ANA, ANA_PASSWORD);
        // BEN's checklist post in a workgroup of ANA, its files put in blob storage the way MainScreenActivity uploads them
        String token = token();
        // The extensions give one photo and one video, which the viewer turns into one page each.
        String uuid = UUID.randomUUID().toString(), photo = UUID.randomUUID() + ".jpeg", video = UUID.randomUUID() + ".mp4";
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8×8 bitmap compressed as JPEG at quality 80 supplies the photo's bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        byte[] mp4 = {0, 0, 0, 8, 'f', 't', 'y', 'p'};
        // Blob uploads and the backend call are network work, so they run off the main thread.
        offMain(() -> {
            CloudBlobContainer container = container(uuid);
            container.createIfNotExists();
            container.getBlockBlobReference(photo).uploadFromByteArray(jpeg.toByteArray(), 0, jpeg.size());
            container.getBlockBlobReference(video).uploadFromByteArray(mp4, 0, mp4.length);
            // Argument order as in post in ProfileAlertsJobsTest: place 2, workspace 1, groups
            // "2", author 2.
            OfflineWaypoint checklistPost = new OfflineWaypoint(uuid, 2, 1, "2", "6", " ", 2, " ", "40.4168,-3.706");
            checklistPost.setIdToken(token);
            checklistPost.setIsChecklist(1);
            checklistPost.setAudioFile(" ");
            checklistPost.setResourceUuids(new ArrayList<>());
            // One check item whose text and two blob names the viewer must show and download.
            checklistPost.setCheckitems(new ArrayList<>(Arrays.asList(
                    new CheckitemBodyOffline(4, 0, null, 1, "Sin firma del transportista", new ArrayList<>(Arrays.asList(photo, video))))));
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // createdAt is formatted in UTC, not in the test machine's zone.
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            checklistPost.setCreatedAt(utc.format(new Date()));
            return ApiAdapter.getEndpointApi().uploadOfflineWaypoint(checklistPost).execute().body().getRespuesta();
        });

        click(main, R.id.navigation_alerts);
        ViewGroup alerts = main.findViewById(R.id.linearLayout);
        // Waits for at least one alert after the list's first child.
        waitFor(() -> alerts.getChildCount() > 1);
        alerts.getChildAt(1).performClick(); // the newest alert
        ChecklistCardActivity card = next(ChecklistCardActivity.class);
        assertEquals("Albarán firmado", ((TextView) item(card, R.id.checkitemLinearLayout, 0).findViewById(R.id.checkitemName)).getText().toString());
        item(card, R.id.checkitemLinearLayout, 0).findViewById(R.id.resourcesButton).performClick();

        CheckitemResourcesViewerActivity viewer = next(CheckitemResourcesViewerActivity.class);
        assertEquals("Sin firma del transportista", ((TextView) viewer.findViewById(R.id.checkitemTextTextView)).getText().toString());
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // The pager's adapter is set only after the item's data has loaded, hence the wait.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        List<Class<?>> pages = new ArrayList<>();
        // The fragment classes of the pages show one photo page and one video page.
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) pages.add(page.getClass());
        assertTrue(pages.containsAll(Arrays.asList(PhotoFragment.class, VideoFragment.class)));
        File downloads = new File(viewer.getExternalFilesDir(null), "downloads");
        // The viewer downloads each blob under its own name into the downloads folder; the bytes
        // must match those uploaded.
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(new File(downloads, photo).toPath()));
        assertArrayEquals(mp4, Files.readAllBytes(new File(downloads, video).toPath()));
    }

    @Test
    public void withoutChecklistFeatureAnItemTakesOneFile() throws Exception {
        main = start(ANA, ANA_PASSWORD);
        click(main, R.id.workspaceButton);
        ChangeWorkspaceActivity workspaces = next(ChangeWorkspaceActivity.class);
        // Waits until both workspace rows are listed before tapping one.
        waitFor(() -> ((ViewGroup) workspaces.findViewById(R.id.linearLayout)).getChildCount() == 2);
        tapRow(workspaces, R.id.linearLayout, "Parque Solar Sur");
        // Back on the main screen, openSelector now opens the selector for the newly chosen
        // workspace.
        back(main);
        ChecklistSelectorActivity selector = openSelector();
        choose(selector, "Montaje de estructura");
        CheckitemResourcesActivity resources = resourcesOf(selector, 0);
        takePhotos(resources, 1);
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) resources.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        click(resources, R.id.cameraButton);
        // In this workspace one file is the limit: the camera button shows a toast instead of
        // opening the camera.
        assertEquals(resources.getString(R.string.max_limit_files_reached), ShadowToast.getTextOfLatestToast());
        // No activity was started by that click.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
