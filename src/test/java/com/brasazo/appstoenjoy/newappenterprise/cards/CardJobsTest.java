/*
 * End-to-end tests of the post cards. Helpers first write a post, its files and its comments
 * straight to the REST API and blob storage, then drive the app as a user would: main() starts it
 * signed in as user 1, openFeed picks a group and a map marker, and tap opens a card. The
 * assertions check both what the screens show and what the backend stores afterwards. backendFails
 * and backendBack bracket the steps where the server answers an error status or cannot be reached.
 * waitFor polls for asynchronous loads, while settle, menu and confirm drive the dialogs. Every
 * API call reuses the signed-in user's token.
 */
package com.brasazo.appstoenjoy.newappenterprise.cards;

import static com.brasazo.appstoenjoy.newappenterprise.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.brasazo.appstoenjoy.newappenterprise.CreatePostActivity;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.MainScreenActivity;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.checklist.CheckitemResourcesViewerActivity;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.measure.MeasureDescriptionActivity;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Comment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.CheckitemBodyOffline;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineCompleteTask;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Tag;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.previews.Preview;
import com.brasazo.appstoenjoy.newappenterprise.previews.WaypointsPreviewActivity;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.victor.loading.rotate.RotateLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The post cards, each reached from the app's start as a user does: map tab → a place's feed (the groups
 * picked in the map's list) → tap the post. Posts are put in place first as the app's upload stores them
 * (MainScreenActivity: files as blob &lt;file&gt; of container &lt;post uuid&gt;, then offline/create/waypoint),
 * authored by Ben (user 2) in workspace 1; Ana (user 1, admin) uses the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * Place id used for every post, and the latitude of its marker. openFeed compares marker
     * latitudes with ==, so ALMACEN_LAT must equal the seeded position exactly.
     */
    private static final int ALMACEN = 3;
    private static final double ALMACEN_LAT = 40.3920;
    /**
     * A shared formatter for the createdAt and currentDate stamps the upload expects, e.g.
     * "yyyy-MM-dd HH:mm:ss". The static block fixes it to UTC so the stamps do not depend on the
     * JVM's zone.
     */
    private static final SimpleDateFormat UTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Test
    public void textCardShowsThePostAndItsDecryptedComments() throws Exception {
        MainScreenActivity main = main();
        String text = "Arqueta rota";
        int id = post(ALMACEN, "2", "4,8", text);
        // Stored encrypted through comment(), one day apart, so the card must decrypt them and
        // order them by date.
        comment(id, 2, "Lo reviso yo", "2025-06-01T10:00:00.000Z");
        comment(id, 1, "Gracias, Ben", "2025-06-02T10:00:00.000Z");

        // The cast checks the card type: a text post opening any other card fails here with
        // ClassCastException.
        TextWaypointCardActivity card = (TextWaypointCardActivity) tap(openFeed(main, ALMACEN_LAT, "Cuadrilla A"), text);
        assertEquals("Almacén Vallecas", text(card, R.id.placeName));
        assertEquals("Ben Ortiz", text(card, R.id.poiNameTextCard));
        assertFalse(text(card, R.id.timeLabelTextCard).isEmpty());
        assertEquals(text, text(card, R.id.textViewWaypointTextCard));
        // The first chip names the post's type and the rest its tags.
        assertEquals(Arrays.asList("Text", "Fontanería"), texts(card.findViewById(R.id.chipGroup)));
        waitFor(() -> card.commentsLoaded);
        List<String> comments = texts(card.findViewById(R.id.linearLayout));
        assertEquals(2, comments.size());
        // The later comment comes first, so the list is newest first. startsWith leaves room for
        // the time shown after the text.
        assertTrue(comments.get(0), comments.get(0).startsWith("Ana García Gracias, Ben "));
        assertTrue(comments.get(1), comments.get(1).startsWith("Ben Ortiz Lo reviso yo "));
    }

    @Test
    public void audioCardPlaysTheDownloadedClip() throws Exception {
        MainScreenActivity main = main();
        String text = "Ruido en bomba";
        // The .mp3 name becomes the post's audio file in post(), and stored() reads it back. The
        // card is expected to download it to downloads/ under the app's external files directory.
        String clip = stored(audioPost(main, text)).getAudioFile(), path = main.getExternalFilesDir(null) + "/downloads/" + clip;

        AudioWaypointCardActivity card = (AudioWaypointCardActivity) tap(openFeed(main, ALMACEN_LAT, "Cuadrilla A"), text);
        // store() uploads each file's own name as its bytes, so the downloaded file's content must
        // equal its name.
        assertEquals(clip, new String(Files.readAllBytes(Paths.get(path))));
        // 75000 ms of metadata from audioPost = 75 s = 1 min 15 s, shown as "1:15".
        assertEquals("1:15", text(card, R.id.audioDurationAudioCard));
        View play = card.findViewById(R.id.playButtonAudioWaypointCard), pause = card.findViewById(R.id.pauseButtonAudioWaypointCard);
        click(card, R.id.playButtonAudioWaypointCard);
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
        click(card, R.id.pauseButtonAudioWaypointCard);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
    }

    @Test
    public void photoVideoCardShowsTheFilesAndOpensThemFullScreen() throws Exception {
        MainScreenActivity main = main();
        String text = "Estado de la zanja";
        String photo = UUID.randomUUID() + ".jpg", video = UUID.randomUUID() + ".mp4";
        post(ALMACEN, "2", "1,2", text, photo, video);

        WaypointsPreviewActivity feed = openFeed(main, ALMACEN_LAT, "Cuadrilla A");
        // Waits until the feed lists the post before going offline; otherwise the feed itself
        // would fail to load.
        waitFor(() -> texts(feed.findViewById(R.id.waypointCardLayout)).contains(text));
        backendFails(0); // offline, the comments can't load: the spinner goes, comments can still be sent
        PhotoVideoWaypointCardActivity card = (PhotoVideoWaypointCardActivity) tap(feed, text);
        waitFor(() -> card.commentsLoaded);
        assertNotEquals(View.VISIBLE, card.loadingComment.getVisibility());
        backendBack();
        String downloads = main.getExternalFilesDir(null) + "/downloads/";
        assertEquals(photo, new String(Files.readAllBytes(Paths.get(downloads + photo))));
        ViewPager pager = card.findViewById(R.id.viewPagerWaypointCard);
        // post() adds the resources in argument order, so page 0 is the photo and page 1 the
        // video.
        assertEquals(2, pager.getAdapter().getCount());
        ImageView shownPhoto = pager.getChildAt(0).findViewById(R.id.fragmentImageView);
        // Any drawable other than the placeholder means the downloaded photo was decoded and
        // shown.
        assertNotEquals(R.drawable.no_image_avaliable, shadowOf(shownPhoto.getDrawable()).getCreatedFromResId());
        assertEquals(downloads + video, shadowOf((VideoView) pager.getChildAt(1).findViewById(R.id.videoViewTrimmedVideo)).getVideoPath());

        shownPhoto.performClick();
        Preview preview = next(Preview.class);
        ViewPager full = preview.findViewById(R.id.viewPagerPreview);
        assertEquals(0, full.getCurrentItem());
        View photoPage = full.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs at the same point, 150 ms apart with each up 50 ms after its down, are
        // read as a double tap; the test expects it to double the image's scale.
        for (long at : new long[]{t, t + 150}) { // a double tap zooms in
            photoPage.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
            photoPage.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        assertEquals(2f, photoPage.findViewById(R.id.zoomImageView).getScaleX(), 0);
        full.setCurrentItem(1);
        click(preview, R.id.playButtonVideoTrimmer);
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) full.getChildAt(1).findViewById(R.id.videoViewTrimmedVideo)).getCurrentVideoState());
        click(preview, R.id.closeButton);
        back(card);
        // After the full-screen preview closes, the card's pager is expected to stand on the page
        // last opened there, the video.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void checklistCardShowsTheAnswersAndAnItemsEvidence() throws Exception {
        MainScreenActivity main = main();
        String photo = UUID.randomUUID() + ".jpg";
        OfflineWaypoint checklist = draft(ALMACEN, "2", "6", " ");
        // The item's 3.0 reappears as the amount text "3.0", and its photo is the item's evidence,
        // not a resource of the post.
        checklist.getCheckitems().add(new CheckitemBodyOffline(2, 0, 3.0, 1, "Falta casco", new ArrayList<>(Collections.singletonList(photo))));
        // Set before post(): a checklist's files are uploaded but not attached to the post, so the
        // photo stays only in the check item.
        checklist.setIsChecklist(1);
        post(checklist, photo);

        // Null picks the first card in the feed; a checklist post shows no searchable text.
        ChecklistCardActivity card = (ChecklistCardActivity) tap(openFeed(main, ALMACEN_LAT, "Cuadrilla A"), null);
        ViewGroup items = card.findViewById(R.id.checkitemLinearLayout);
        View item = items.getChildAt(0);
        assertEquals("EPIs en uso", ((TextView) item.findViewById(R.id.checkitemName)).getText().toString());
        assertTrue(((RadioButton) item.findViewById(R.id.notConformRadioButton)).isChecked());
        assertFalse(((RadioButton) item.findViewById(R.id.conformRadioButton)).isChecked());
        assertEquals("3.0", ((TextView) item.findViewById(R.id.amountEditText)).getText().toString());

        item.findViewById(R.id.resourcesButton).performClick();
        Activity evidence = next(CheckitemResourcesViewerActivity.class);
        assertEquals("EPIs en uso", text(evidence, R.id.checkitemNameTextView));
        assertEquals("Falta casco", text(evidence, R.id.checkitemTextTextView));
        ViewPager files = evidence.findViewById(R.id.viewPager);
        // The viewer sets its adapter only after the evidence loads, so the count is read once it
        // exists.
        waitFor(() -> files.getAdapter() != null);
        assertEquals(1, files.getAdapter().getCount());
        assertTrue(new File(main.getExternalFilesDir(null) + "/downloads/" + photo).exists());
    }

    @Test
    public void publishedCommentIsStoredEncryptedAndShownFirst() throws Exception {
        MainScreenActivity main = main();
        String text = "Falta señalizar";
        int id = post(ALMACEN, "2", "4", text);
        comment(id, 2, "Primero", "2025-06-01T10:00:00.000Z");
        TextWaypointCardActivity card = (TextWaypointCardActivity) tap(openFeed(main, ALMACEN_LAT, "Cuadrilla A"), text);
        waitFor(() -> card.commentsLoaded);
        View send = card.findViewById(R.id.sendCommentTextCard);

        // The server answers an error status: no crash, the dialog goes, nothing is added.
        type(card, R.id.commentTextViewTextCard, "Señalizado hoy");
        // The server answers an error status only for this send; the dialog must close and the
        // list keep its one comment.
        backendFails(500);
        click(card, R.id.sendCommentTextCard);
        backendBack();
        assertFalse(card.loadDialog.isShowing());
        assertEquals(1, texts(card.findViewById(R.id.linearLayout)).size());

        // A comment of only whitespace must leave the send button disabled.
        type(card, R.id.commentTextViewTextCard, " ");
        assertFalse(send.isEnabled());
        type(card, R.id.commentTextViewTextCard, "Señalizado hoy");
        click(card, R.id.sendCommentTextCard);

        // Read straight from the backend: the new comment comes first, encrypted with the same key
        // encrypt() uses, and is credited to user 1.
        List<Comment> stored = ApiAdapter.getEndpointApi().getCommentsV2(id, token()).execute().body();
        assertEquals(2, stored.size());
        assertEquals(encrypt("Señalizado hoy"), stored.get(0).getComment());
        assertEquals(1, stored.get(0).getCreatedBy());
        List<String> shown = texts(card.findViewById(R.id.linearLayout));
        // A comment just published shows under the signed-in account's e-mail rather than the
        // display name that loaded comments show.
        assertTrue(shown.get(0), shown.get(0).startsWith("ana@example.com Señalizado hoy "));
        assertTrue(shown.get(1), shown.get(1).startsWith("Ben Ortiz Primero "));
        // A successful send clears the input.
        assertEquals("", text(card, R.id.commentTextViewTextCard));
    }

    @Test
    public void audioCardStaysUsableWhenTheServerFails() throws Exception {
        MainScreenActivity main = main();
        String text = "Fuga en válvula";
        audioPost(main, text);
        WaypointsPreviewActivity feed = openFeed(main, ALMACEN_LAT, "Cuadrilla A");
        waitFor(() -> texts(feed.findViewById(R.id.waypointCardLayout)).contains(text));
        backendFails(0); // offline, the comments can't load: the spinner goes, comments can still be sent
        AudioWaypointCardActivity card = (AudioWaypointCardActivity) tap(feed, text);
        waitFor(() -> card.commentsLoaded);
        assertNotEquals(View.VISIBLE, card.loadingComment.getVisibility());
        ViewGroup comments = card.findViewById(R.id.linearLayout);

        // From here the server rejects both the comment and the delete, so the card must stay open
        // with no result and show the global error toast.
        backendFails(500); // the server rejects the comment and the delete: nothing changes, the card stays
        type(card, R.id.commentEditTextAudioCard, "Cerrada la llave");
        click(card, R.id.sendCommentAudioCard);
        assertFalse(card.loadDialog.isShowing());
        assertEquals(Collections.emptyList(), texts(comments));
        click(card, R.id.deleteButtonAudioWaypointCard);
        // The delete button opens a menu-like dialog whose entry leads on to the confirmation
        // answered by confirm().
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteLayout).performClick();
        settle();
        confirm();
        assertFalse(card.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals(card.getString(R.string.error_message_global), ShadowToast.getTextOfLatestToast());

        backendBack();
        // Nothing is typed again: the text from the failed send is still in the field, so this
        // send posts it.
        click(card, R.id.sendCommentAudioCard);
        assertTrue(texts(comments).toString(), texts(comments).get(0).startsWith("ana@example.com Cerrada la llave "));
    }

    @Test
    public void deletedCommentGoesAndTheOthersStay() throws Exception {
        MainScreenActivity main = main();
        String text = "Revisar vallado";
        // Same scenario as the audio variant below, run through the shared helpers on a text card.
        int id = threeComments(post(ALMACEN, "2", "4", text));
        deleteTheOldestOfThreeComments(id, tap(openFeed(main, ALMACEN_LAT, "Cuadrilla A"), text));
    }

    @Test
    public void audioCardKeepsTheOtherCommentsWhenOneIsDeleted() throws Exception {
        MainScreenActivity main = main();
        String text = "Golpe de ariete";
        int id = threeComments(audioPost(main, text));
        deleteTheOldestOfThreeComments(id, tap(openFeed(main, ALMACEN_LAT, "Cuadrilla A"), text));
    }

    @Test
    public void deletedPostIsGoneAndTheCardClosesWithItsResult() throws Exception {
        MainScreenActivity main = main();
        String text = "Duplicado";
        int id = post(ALMACEN, "2", "4", text);
        WaypointsPreviewActivity feed = openFeed(main, ALMACEN_LAT, "Cuadrilla A");
        Activity card = tap(feed, text);

        // Deleting the post must set RESULT_OK; the feed then closes once it is back in front.
        menu(card, R.id.deleteLayout);
        confirm();
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        back(feed);
        assertTrue(feed.isFinishing());
        assertFalse(inFeed(id, ALMACEN, null));
        // Also checked through the filtered query, so the post is gone from the backend and not
        // only from one place's feed.
        assertFalse(ApiAdapter.getEndpointApi().getFilterWaypoints(token(), 100, 0, 1, new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), null, null, 1).execute().body().stream().anyMatch(w -> w.getId() == id));
    }

    @Test
    public void postRemovedFromTheFeedsGroupStaysInItsOtherGroup() throws Exception {
        MainScreenActivity main = main();
        String text = "Solo para oficina";
        // Posted to groups 1 and 2; removing it from the feed's group must leave it in group 1.
        int id = post(ALMACEN, "1,2", "4", text);
        WaypointsPreviewActivity feed = openFeed(main, ALMACEN_LAT, "Cuadrilla A");
        Activity card = tap(feed, text);

        menu(card, R.id.deleteGroupLayout);
        confirm();
        back(feed);
        assertTrue(feed.isFinishing());
        assertFalse(inFeed(id, ALMACEN, 2));
        assertTrue(inFeed(id, ALMACEN, 1));
    }

    @Test
    public void editedPostIsStoredAndShowsTheNewValuesWhenOpenedAgain() throws Exception {
        MainScreenActivity main = main();
        String text = "Cambiar tubería", newText = "Cambiar tubería y llave";
        int id = post(ALMACEN, "2", "4,8", text);
        WaypointsPreviewActivity feed = openFeed(main, ALMACEN_LAT, "Cuadrilla A");
        Activity card = tap(feed, text);
        // With the server failing, the edit screen must show the global error in an AlertDialog
        // instead of repeating its request.
        backendFails(500); // the server failing, the error is told instead of asking again without end
        menu(card, R.id.editLayout);
        EditWaypointActivity failed = next(EditWaypointActivity.class);
        Dialog error = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals(failed.getString(R.string.error_message_global), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        backendBack();
        failed.finish();
        back(card);
        menu(card, R.id.editLayout);
        EditWaypointActivity edit = next(EditWaypointActivity.class);
        // Save becomes enabled only after the post's data has loaded, so the fields are read after
        // that.
        waitFor(() -> edit.findViewById(R.id.saveButton).isEnabled());

        assertEquals(text, text(edit, R.id.editText));
        type(edit, R.id.editText, newText);
        row(edit.findViewById(R.id.tagLinearLayout), "Fontanería").performClick();
        // The first tap removes the post's existing tag and the second adds the new one; tagName
        // then shows the selected tag.
        row(edit.findViewById(R.id.tagLinearLayout), "Electricidad").performClick();
        assertEquals("Electricidad", text(edit, R.id.tagName));
        row(edit.findViewById(R.id.taskLinearLayout), "Ana García").performClick();
        click(edit, R.id.taskDate);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2025, 0, 15);
        picker.findViewById(R.id.acceptButton).performClick();
        click(edit, R.id.saveButton);

        Waypoint stored = stored(id);
        assertEquals(encrypt(newText), stored.getText());
        // Tag 4 is kept and the tag tapped away is replaced, giving [4, 9] in that order.
        assertEquals(Arrays.asList(4, 9), stored.getTags().stream().map(Tag::getId).collect(Collectors.toList()));
        assertEquals(Integer.valueOf(1), stored.getUserTaskId());
        assertEquals("2025-01-15T12:00:00.000Z", stored.getExpireDate());
        back(card);
        back(feed);
        // Saving an edit leaves the feed finishing once it is back in front, so a fresh feed is
        // opened to see the new values.
        assertTrue(feed.isFinishing());

        TextWaypointCardActivity again = (TextWaypointCardActivity) tap(openFeed(main, ALMACEN_LAT, "Cuadrilla A"), newText);
        assertEquals(newText, text(again, R.id.textViewWaypointTextCard));
        assertEquals(Arrays.asList("Text", "Electricidad"), texts(again.findViewById(R.id.chipGroup)));
        assertEquals("Ana García", text(again, R.id.userTaskNameTextView));
        assertEquals("15/01/2025", text(again, R.id.expireDateTextView));
    }

    @Test
    public void sharedPostShowsInTheCheckedGroupsFeed() throws Exception {
        MainScreenActivity main = main();
        String text = "Para la oficina también";
        int id = post(ALMACEN, "2", "4", text);
        Activity card = tap(openFeed(main, ALMACEN_LAT, "Cuadrilla A"), text);
        // Offline, the groups can't be fetched: the error is told instead of a spinner forever.
        backendFails(0);
        menu(card, R.id.shareLayout);
        ShareWaypointActivity offline = next(ShareWaypointActivity.class);
        Dialog error = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        assertTrue(error.isShowing());
        assertEquals(offline.getString(R.string.error_message_global), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(((RotateLoading) offline.findViewById(R.id.groupLoading)).isStart());
        ((AlertDialog) error).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(offline, R.id.backButton);
        back(card);
        backendBack();
        menu(card, R.id.shareLayout);
        ShareWaypointActivity share = next(ShareWaypointActivity.class);
        ViewGroup groups = share.findViewById(R.id.linearLayout);
        waitFor(() -> groups.getChildCount() > 0);

        // Only the group the post is not yet in is offered, and save stays disabled until one is
        // checked.
        assertEquals(Collections.singletonList("Oficina técnica"), texts(groups));
        assertFalse(share.findViewById(R.id.saveButton).isEnabled());
        row(groups, "Oficina técnica").performClick();
        click(share, R.id.saveButton);
        assertTrue(share.isFinishing());
        assertTrue(inFeed(id, ALMACEN, 1));
        // tap only returns once the post appears in this group's feed, so reaching this line shows
        // the share took effect.
        tap(openFeed(main, ALMACEN_LAT, "Oficina técnica"), text);
    }

    @Test
    public void overdueTaskShowsRedAndItsAssigneeEndsItInTaskMode() throws Exception {
        MainScreenActivity main = main();
        String text = "Pintar paso de cebra";
        // task() gives the post a due date in the past and an assignee of user 1, so the card
        // shows the task as overdue.
        int id = post(task(draft(ALMACEN, "2", "4,7", text)));
        TextWaypointCardActivity card = (TextWaypointCardActivity) tap(openFeed(main, ALMACEN_LAT, "Cuadrilla A"), text);

        assertEquals("Ana García", text(card, R.id.userTaskNameTextView));
        assertEquals("15/01/2025", text(card, R.id.expireDateTextView));
        assertEquals(R.drawable.exclamation_red, drawable(card, R.id.taskImageView));
        assertEquals(R.drawable.calendar_red, drawable(card, R.id.calendarImageView));
        // Only the assignee sees the end-task button. It opens post creation in task mode,
        // carrying the task and post ids.
        click(card, R.id.endTaskButton);
        CreatePostActivity create = next(CreatePostActivity.class);
        assertEquals(stored(id).getTaskId().intValue(), create.getIntent().getIntExtra("taskId", -1));
        assertEquals(id, create.getIntent().getIntExtra("waypointId", -1));
        assertEquals(create.getString(R.string.complete_task_button_create_post), text(create, R.id.nextButton));
    }

    @Test
    public void taskCompletedLateShowsOrangeAndItsResponsePost() throws Exception {
        MainScreenActivity main = main();
        String text = "Cambiar farola";
        int id = post(task(draft(ALMACEN, "2", "4,7", text)));
        String photo = UUID.randomUUID() + ".jpg";
        // The response post is written by user 1, with its photo uploaded beforehand the same way
        // post() does it.
        OfflineWaypoint response = new OfflineWaypoint(UUID.randomUUID().toString(), ALMACEN, 1, 1, encrypt("Farola cambiada"), "40.39, -3.65");
        response.setAudioFile(" ");
        response.setResourceUuids(new ArrayList<>(Collections.singletonList(photo)));
        response.setResources(1);
        response.setCreatedAt(UTC.format(new Date()));
        store(response.getWaypointUuid(), photo);
        // The completion stamp given here falls after the task's due date, so the task counts as
        // done late and the card shows orange icons.
        ApiAdapter.getEndpointApi().uploadOfflineTask(new OfflineCompleteTask(token(), stored(id).getTaskId(), id, "2025-02-01 12:00:00",
                UTC.format(new Date()), response)).execute();

        WaypointsPreviewActivity feed = openFeed(main, ALMACEN_LAT, "Cuadrilla A");
        TextWaypointCardActivity card = (TextWaypointCardActivity) tap(feed, text);
        assertEquals(R.drawable.check_orange, drawable(card, R.id.taskImageView));
        assertEquals(R.drawable.calendar_orange, drawable(card, R.id.calendarImageView));
        ViewPager files = card.findViewById(R.id.photoViewPager);
        waitFor(() -> files.getAdapter() != null);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("Ana García", text(card, R.id.userNameTextView));
        assertEquals("Farola cambiada", text(card, R.id.textTextView));
        assertTrue(new File(main.getExternalFilesDir(null) + "/downloads/" + photo).exists());

        // The card is closed directly, without back, before the feed is resumed.
        card.finish();
        back(feed);
        // With the server failing, reopening the card must stop its spinner and keep the response
        // section hidden.
        backendFails(500); // the server failing, the response's spinner stops instead of asking again without end
        Activity again = tap(feed, text);
        waitFor(() -> !((RotateLoading) again.findViewById(R.id.mainLoading)).isStart());
        assertNotEquals(View.VISIBLE, again.findViewById(R.id.waypointInfoConstraintLayout).getVisibility());
    }

    @Test
    public void pushMessagesOpenTheNewPostInItsPlacesFeedAndTheMeasure() throws Exception {
        MainScreenActivity main = main();
        String text = "Aviso nuevo";
        int id = post(ALMACEN, "2", "4", text);

        backendFails(500); // the server failing, the feed stops loading instead of asking again without end
        // Each pair becomes a string extra of the push message. While the server fails, the feed
        // it opens must stop its spinner.
        push(main, "waypointId", id, "placeId", ALMACEN, "placeName", "Almacén Vallecas", "workspaceId", 1);
        WaypointsPreviewActivity failed = next(WaypointsPreviewActivity.class);
        waitFor(() -> !((RotateLoading) failed.findViewById(R.id.loading)).isStart());
        backendBack();
        failed.finish();
        back(main);

        push(main, "waypointId", id, "placeId", ALMACEN, "placeName", "Almacén Vallecas", "workspaceId", 1);
        WaypointsPreviewActivity feed = next(WaypointsPreviewActivity.class);
        assertEquals("Almacén Vallecas", text(feed, R.id.placeNameWaypointsPreview));
        Activity card = tap(feed, text);
        // A feed opened from a push lists only the pushed post, and that card hides its menu.
        assertEquals(1, ((ViewGroup) feed.findViewById(R.id.waypointCardLayout)).getChildCount());
        assertNotEquals(View.VISIBLE, card.findViewById(R.id.menuButton).getVisibility());

        // A push carrying a measure id opens that measure's description; the name appears once it
        // has loaded.
        push(main, "measureId", 1);
        Activity measure = next(MeasureDescriptionActivity.class);
        waitFor(() -> text(measure, R.id.nameTextView).equals("Canalización eléctrica"));
    }

    // ---- helpers ----

    /** The app from its start, Ana signed in: its main screen. */
    static MainScreenActivity main() throws Exception {
        // start() and the credentials come from AppRun's static imports.
        return (MainScreenActivity) start(ANA, ANA_PASSWORD);
    }

    /** Three comments on the post, two of them Ana's. */
    static int threeComments(int postId) throws Exception {
        // Written in date order, user 1, user 2, user 1, so "tres" is the newest and "uno" the
        // oldest.
        comment(postId, 1, "uno", "2025-06-01T10:00:00.000Z");
        comment(postId, 2, "dos", "2025-06-02T10:00:00.000Z");
        comment(postId, 1, "tres", "2025-06-03T10:00:00.000Z");
        return postId;
    }

    /** On the card of the post with threeComments, Ana deletes the oldest: it is gone from the card and the
     *  backend, the other two stay. */
    static void deleteTheOldestOfThreeComments(int postId, Activity card) throws Exception {
        ViewGroup comments = card.findViewById(R.id.linearLayout);
        waitFor(() -> texts(comments).size() == 3);
        View oldest = null;
        // Keeps the last row that has a delete button. Rows run newest first, so this is "uno" in
        // the threeComments case. If no row has one, oldest stays null and performClick throws
        // NullPointerException.
        for (int i = 0; i < comments.getChildCount(); i++) {
            View trash = comments.getChildAt(i).findViewById(R.id.deleteButtonTextCommentLayout);
            if (trash != null) oldest = trash;
        }
        oldest.performClick();
        confirm();

        // The backend must hold two comments and the card show the remaining two, newest first.
        assertEquals(2, ApiAdapter.getEndpointApi().getCommentsV2(postId, token()).execute().body().size());
        List<String> shown = texts(comments);
        assertEquals(2, shown.size());
        assertTrue(shown.get(0), shown.get(0).startsWith("Ana García tres "));
        assertTrue(shown.get(1), shown.get(1).startsWith("Ben Ortiz dos "));
    }

    /** An audio post with a 75 s clip. Robolectric decodes no media: the host is told what the clip holds. */
    static int audioPost(Activity main, String text) throws Exception {
        String clip = UUID.randomUUID() + ".mp3", path = main.getExternalFilesDir(null) + "/downloads/" + clip;
        // Registered under the downloads path the card plays from, so both the duration read and
        // the player see a 75000 ms clip.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(75000, 0));
        return post(ALMACEN, "2", "3", text, clip);
    }

    static String token() {
        // getIdToken(true) asks for a fresh token, and getResult() reads it without waiting.
        return FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken();
    }

    static String encrypt(String text) {
        // The key is derived from 1, and the same value is passed as both key arguments.
        // Assertions compare stored text against this output, so equal input must give equal
        // output.
        String key = Encryptor.generateKey(1);
        return Encryptor.encrypt(key, key, text);
    }

    /** A post of Ben's in workspace 1 as the app uploads it: text encrypted, no files, no check items, no task. */
    static OfflineWaypoint draft(int placeId, String groups, String tags, String text) {
        // Workspace 1, author user 2; the text is encrypted the way the upload sends it.
        OfflineWaypoint post = new OfflineWaypoint(UUID.randomUUID().toString(), placeId, 1, groups, tags, " ", 2, encrypt(text), "40.39, -3.65");
        post.setAudioFile(" ");
        post.setResourceUuids(new ArrayList<>());
        post.setCheckitems(new ArrayList<>());
        post.setCreatedAt(UTC.format(new Date()));
        // Both stamps use the UTC formatter; the audio field gets a single space rather than null.
        post.setCurrentDate(UTC.format(new Date()));
        return post;
    }

    static int post(int placeId, String groups, String tags, String text, String... files) throws Exception {
        return post(draft(placeId, groups, tags, text), files);
    }

    /** Stores the post as the app's upload does: its files (a file ending in .mp3 is its audio, the others its
     *  resources, or a check item's evidence) to blob storage first. Returns the post's id. */
    static int post(OfflineWaypoint post, String... files) throws Exception {
        // Files go to blob storage before the post is uploaded, in the same order the app's upload
        // uses.
        store(post.getWaypointUuid(), files);
        // For a checklist no file is attached to the post. Otherwise a name ending in .mp3 becomes
        // the audio file, and the last such name wins if there are several.
        for (String file : post.getIsChecklist() == 1 ? new String[0] : files) {
            if (file.endsWith(".mp3")) post.setAudioFile(file);
            else post.getResourceUuids().add(file);
        }
        // The resources flag is 1 when at least one non-audio file was attached and 0 otherwise.
        post.setResources(post.getResourceUuids().isEmpty() ? 0 : 1);
        post.setIdToken(token());
        // The upload must answer 1.
        assertEquals(1, ApiAdapter.getEndpointApi().uploadOfflineWaypoint(post).execute().body().getRespuesta());
        // The new id is found by matching the post's uuid in the place's feed across all groups.
        // If it is not listed, get() throws NoSuchElementException.
        return feed(post.getPlaceId(), null).stream().filter(w -> w.getUuid().equals(post.getWaypointUuid())).findFirst().get().getId();
    }

    /** The post with a task for Ana (user 1) due on 15/01/2025. */
    static OfflineWaypoint task(OfflineWaypoint post) {
        // Assigns the task to user 1, marks the post as having a task and sets its due stamp.
        post.setUserTaskId(1);
        post.setHaveTask(1);
        post.setExpireDate("2025-01-15 12:00:00");
        return post;
    }

    /** What the backend now gives a place's feed (for one group, or all when null). */
    static List<Waypoint> feed(int placeId, Integer groupId) throws Exception {
        // An empty group list asks for every group, and a single-element list asks for that group
        // only.
        return ApiAdapter.getEndpointApi().getWaypointsData(token(), new ArrayList<>(Collections.singletonList(placeId)),
                groupId == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(groupId)), 100, 0).execute().body();
    }

    static Waypoint stored(int id) throws Exception {
        // Returns the first element of the list the endpoint gives for the id.
        return ApiAdapter.getEndpointApi().getNotificationWaypointData(id, token()).execute().body().get(0);
    }

    static boolean inFeed(int id, int placeId, Integer groupId) throws Exception {
        return feed(placeId, groupId).stream().anyMatch(w -> w.getId() == id);
    }

    /** Each file as blob &lt;file&gt; of container uuid, as MainScreenActivity.uploadResources stores them. */
    static void store(String uuid, String... files) throws Exception {
        // One container per post, named by its uuid. createIfNotExists lets repeated stores into
        // the same post reuse it.
        CloudBlobContainer container = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN).createCloudBlobClient().getContainerReference(uuid);
        container.createIfNotExists();
        for (String file : files) {
            // Each blob's content is its file name's bytes, which is why tests compare downloaded
            // content with the name.
            byte[] bytes = file.getBytes();
            container.getBlockBlobReference(file).upload(new ByteArrayInputStream(bytes), bytes.length);
        }
    }

    static void comment(int postId, int userId, String text, String isoDate) throws Exception {
        // The comment is credited to userId while the request carries the signed-in user's token;
        // its text is encrypted as the app sends it.
        ApiAdapter.getEndpointApi().createNewComment2(new Comment(token(), postId, encrypt(text), userId, " ", isoDate)).execute();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    static int drawable(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The texts shown by the TextViews inside view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only TextViews that are themselves visible and non-empty count, so hidden labels and
        // blank fields do not shift the indexes the tests assert on.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) texts.add(((TextView) view).getText().toString());
        // Depth-first, in child order, so the result follows the layout's order.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Opens the feed of the place at that latitude from the map tab, for that group only. */
    static WaypointsPreviewActivity openFeed(MainScreenActivity main, double latitude, String group) throws Exception {
        // Fragment tag "1" is the map tab.
        View tab = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) tab.findViewById(R.id.mapView)).getMapAsync(googleMap -> map[0] = googleMap);
        LinearLayout groups = tab.findViewById(R.id.groupsLinearLayout);
        waitFor(() -> map[0]); // each step waits on the app's start: map, places and groups synced into Room
        waitFor(() -> !map[0].getMarkers().isEmpty());
        waitFor(() -> groups.getChildCount() > 0);
        for (int i = 0; i < groups.getChildCount(); i++) {
            View item = groups.getChildAt(i);
            // A row counts as selected when its alpha is 1. Each row whose state differs from the
            // wanted one is clicked: the named group is selected and every other group cleared.
            if (((TextView) item.findViewById(R.id.workgroupName)).getText().toString().equals(group) != (item.getAlpha() == 1)) item.performClick();
        }
        // Clicks the marker at exactly that latitude, which opens the place's feed.
        for (Marker marker : map[0].getMarkers()) if (marker.getPosition().latitude == latitude) map[0].clickMarker(marker);
        return next(WaypointsPreviewActivity.class);
    }

    /** Taps the post of the feed whose text is shown so (the newest when null) once it is enabled; returns its card. */
    static Activity tap(WaypointsPreviewActivity feed, String text) throws Exception {
        LinearLayout list = feed.findViewById(R.id.waypointCardLayout);
        // Polls until a matching row's card view is enabled. The first match decides: if it is
        // still disabled, the lambda returns null and the search starts over.
        View card = waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView poiText = list.getChildAt(i).findViewById(R.id.poiText);
                View cardView = list.getChildAt(i).findViewById(R.id.cardView);
                // Rows without a card view are skipped; a null text matches the first row that has
                // one.
                if (cardView != null && (text == null || poiText.getText().toString().equals(text))) return cardView.isEnabled() ? cardView : null;
            }
            return null;
        });
        card.performClick();
        // Returns whichever activity the click started, so callers cast it to the card type they
        // expect.
        return next();
    }

    /** The row of a list that shows that text. */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        // The error lists every text found, to show what the list held instead.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The push service delivers a message with that data to the app's receiver of them. */
    static void push(Activity app, Object... data) throws Exception {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Data alternates key and value, and each value is sent as a string. An odd number of
        // arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) message.putExtra((String) data[i], String.valueOf(data[i + 1]));
        // Looks up the app's service that handles the messaging action, then builds and starts it
        // with the message, as the push service would deliver it.
        String receiver = app.getPackageManager().resolveService(message, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(receiver).asSubclass(Service.class), message).create().startCommand(0, 1);
    }

    /** Opens the card's menu and taps one of its entries. */
    static void menu(Activity card, int entry) throws InterruptedException {
        click(card, R.id.menuButton);
        // The menu opens as the latest dialog, and its entry is found by view id.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        settle();
    }

    /** Answers the confirmation dialog shown last. */
    static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialogs and any follow-up work the positive answer triggers finish before the
        // test goes on.
        settle();
    }
}
