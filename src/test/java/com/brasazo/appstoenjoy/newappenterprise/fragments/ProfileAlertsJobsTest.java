/*
 * Robolectric tests for the alerts tab and the profile tab's three lists (my posts, pending tasks,
 * completed tasks), each opened through the bottom bar after a real sign-in. Each test first takes
 * Firebase tokens, then starts the app, and creates its data directly on the backend through post,
 * which encrypts the text, uploads any files to blob storage and sends the post as the app's
 * upload would. The tests then wait for the lists and check order (newest first), paging by five,
 * refresh, counts, task icons and the Room cache used when the backend is unreachable. tab, page
 * and list locate views by fragment tag and pager index; items keeps only the rows that hold a
 * userName view, and texts reads the first five of them.
 */
package com.brasazo.appstoenjoy.newappenterprise.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.brasazo.appstoenjoy.newappenterprise.AppRun;
import com.brasazo.appstoenjoy.newappenterprise.ChangeWorkspaceActivity;
import com.brasazo.appstoenjoy.newappenterprise.CreatePostActivity;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.MainScreenActivity;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.SettingsActivity;
import com.brasazo.appstoenjoy.newappenterprise.cards.TextWaypointCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineCompleteTask;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import retrofit2.Call;

/**
 * The alerts and profile tabs of the seeded accounts (stubs/seed.json), reached from the app's start through the
 * bottom bar. Once the app has started, each test posts what it lists to the backend stand-in (and the posts' files to
 * Azurite) the way the app's upload does, then opens the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAlertsJobsTest {

    /**
     * Passed as post's groups argument for the posts made as BEN.
     */
    private static final String BEN_POSTS = "2"; // Cuadrilla A, Ana's and Ben's workgroup of workspace 1

    @Test
    public void alertsTabListsOthersNewPostsFiveAtATime() throws Exception {
        // Signing in changes FirebaseAuth's current user, so tokens are taken before AppRun.start
        // and the app is started afterwards.
        String ben = token(AppRun.BEN, AppRun.BEN_PASSWORD);
        Activity main = AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        List<String> texts = new ArrayList<>();
        for (int n = 1; n <= 5; n++) {
            // Each new text goes to index 0, so texts runs newest first: texts.get(0) is "Aviso
            // 5…", texts.get(4) is "Aviso 1…".
            texts.add(0, "Aviso " + n + " " + UUID.randomUUID());
            post(ben, 2, 1, 2, BEN_POSTS, texts.get(0), null, null);
        }
        // The photo post is made last, so it is the newest alert.
        String photos = post(ben, 2, 1, 1, BEN_POSTS, "Fotos del acopio", null, null,
                "a.jpg", "b.jpg", "c.pdf", "d.jpg");

        AppRun.click(main, R.id.navigation_alerts);
        View tab = tab(main, "2");
        ViewGroup list = tab.findViewById(R.id.linearLayout);
        // The first page: the photo post, then the five text posts less the oldest, texts decrypted.
        AppRun.waitFor(() -> items(list).size() >= 5);
        assertEquals(5, items(list).size());
        assertEquals("Fotos del acopio", text(items(list).get(0), R.id.poiText));
        // The first page holds the photo post plus the four newest texts; the oldest,
        // texts.get(4), is left for the next page.
        assertEquals(texts.subList(0, 4), texts(list).subList(1, 5));
        assertTrue(text(items(list).get(1), R.id.userName).startsWith("Ben Ortiz"));
        // Its four files come from blob storage: three shown, the fourth counted as "+1".
        View photoAlert = items(list).get(0);
        AppRun.waitFor(photoAlert::isEnabled);
        // Four files with three shown leaves "+1".
        assertEquals("+1", text(photoAlert, R.id.plusTextView));
        for (String name : Arrays.asList("a.jpg", "b.jpg", "c.pdf", "d.jpg"))
            assertTrue(new File(main.getExternalFilesDir(null), "downloads/" + photos + "-" + name).isFile());

        // Scrolled to its end, the list asks for the next five.
        View scroll = tab.findViewById(R.id.scrollView);
        AppRun.scroll(scroll, list.getHeight());
        AppRun.waitFor(() -> items(list).size() > 5);
        // The sixth item, loaded by scrolling, is the oldest text.
        assertEquals(texts.get(4), text(items(list).get(5), R.id.poiText));

        // Pulled down, the list is loaded again from the first page.
        String news = "Aviso nuevo " + UUID.randomUUID();
        post(ben, 2, 1, 2, BEN_POSTS, news, null, null);
        AppRun.scroll(scroll, 0);
        AppRun.pullToRefresh(tab.findViewById(R.id.swipeRefreshLayout));
        // The refresh starts again from the first page: exactly five items, with the new post
        // first.
        AppRun.waitFor(() -> items(list).size() == 5 && news.equals(text(items(list).get(0), R.id.poiText)));

        // A tap opens the post's card.
        items(list).get(0).performClick();
        TextWaypointCardActivity card = AppRun.next(TextWaypointCardActivity.class);
        // text is given the card's decor view because text searches from a View.
        assertEquals(news, text(card.getWindow().getDecorView(), R.id.textViewWaypointTextCard));
    }

    @Test
    public void profileTabCountsItsListsPerWorkspaceAndOpensHelpAndSettings() throws Exception {
        String ana = token(AppRun.ANA, AppRun.ANA_PASSWORD);
        Activity main = AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        String mayor = "Mayor " + UUID.randomUUID();
        // Made as ANA in groups "1", so it shows among ANA's own posts.
        post(ana, 1, 1, 2, "1", mayor, null, null);

        AppRun.click(main, R.id.navigation_profile);
        View tab = tab(main, "3");
        assertEquals("Ana García", text(tab, R.id.userName));
        ViewGroup posts = list(tab, 0);
        AppRun.waitFor(() -> !items(posts).isEmpty() && mayor.equals(text(items(posts).get(0), R.id.poiText)));
        // Two posts (this one and the seed's checklist post), one pending task and no completed
        // ones.
        counted(tab, "2", "1", "0"); // with the seed's checklist post and task

        // Another workspace is picked on the map tab; back on this tab the lists are those of that workspace.
        AppRun.click(main, R.id.navigation_map);
        AppRun.click(main, R.id.workspaceButton);
        Activity spaces = AppRun.next(ChangeWorkspaceActivity.class);
        ViewGroup rows = spaces.findViewById(R.id.linearLayout);
        AppRun.waitFor(() -> rows.getChildCount() == 2);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.workspaceName).equals("Parque Solar Sur")) rows.getChildAt(i).performClick();
        AppRun.back(main);
        AppRun.click(main, R.id.navigation_profile);
        // The old workspace's post is gone once the lists have reloaded for the new workspace.
        AppRun.waitFor(() -> items(posts).stream().noneMatch(card -> mayor.equals(text(card, R.id.poiText))));
        counted(tab, "0", "0", "0");

        AppRun.click(main, R.id.helpButton);
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The help button starts an ACTION_VIEW intent for the help center page.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://helpcenter.example/centro-de-ayuda/", help.getDataString());
        AppRun.click(main, R.id.settingsButton);
        // The settings screen receives the user id; -1 would mean the extra was missing.
        assertEquals(1, AppRun.next(SettingsActivity.class).getIntent().getIntExtra("userId", -1));
    }

    /** The counts of the profile's menu: my posts, pending tasks, completed tasks. */
    private static void counted(View tab, String... counts) throws InterruptedException {
        // Polls until all three counts match at once, since they load separately.
        AppRun.waitFor(() -> Arrays.asList(counts).equals(Arrays.asList(
                text(tab, R.id.menuCount1), text(tab, R.id.menuCount2), text(tab, R.id.menuCount3))));
    }

    @Test
    public void myPostsArePagedWithTheirTasksAndADeletedOneIsGoneOnReturn() throws Exception {
        String ana = token(AppRun.ANA, AppRun.ANA_PASSWORD);
        Activity main = AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        List<String> texts = new ArrayList<>();
        for (int n = 1; n <= 6; n++) {
            texts.add(0, "Nota " + n + " " + UUID.randomUUID());
            // Only the sixth and newest post gets a task, assigned to user 2 with an expire date
            // already past; posts with no task pass null for both.
            post(ana, 1, 1, 3, "1", texts.get(0), n == 6 ? 2 : null, "2020-03-05 12:00:00");
        }
        AppRun.click(main, R.id.navigation_profile);
        View tab = tab(main, "3");
        ViewGroup posts = list(tab, 0);
        AppRun.waitFor(() -> items(posts).size() >= 5 && texts.get(0).equals(text(items(posts).get(0), R.id.poiText)));
        assertEquals(texts.subList(0, 5), texts(posts));
        // Six new posts plus the seed's checklist post.
        assertEquals("7", text(tab, R.id.menuCount1)); // and the seed's checklist post
        // The newest carries its task: Ben's, overdue since 05/03/2020.
        View task = items(posts).get(0);
        assertEquals("Ben Ortiz", text(task, R.id.userTaskNameTextView));
        // The expire date passed as year-month-day with a time is shown as day/month/year without
        // the time.
        assertEquals("05/03/2020", text(task, R.id.expireDateTextView));
        // A task past its expire date shows the red exclamation icon.
        assertEquals(R.drawable.exclamation_red, drawn(task, R.id.taskImageView));

        // Pulled down while the server answers an error status, the list stays as it was and still pages.
        SwipeRefreshLayout swipe = page(tab, 0).findViewById(R.id.swipeRefreshLayout);
        AppRun.backendFails(500);
        AppRun.pullToRefresh(swipe);
        // The refresh has ended once isRefreshing turns false, whatever the server answered.
        AppRun.waitFor(() -> !swipe.isRefreshing());
        // Restored before the later paging, which must reach a working backend.
        AppRun.backendBack();
        assertEquals(texts.subList(0, 5), texts(posts));

        AppRun.scroll((View) posts.getParent(), posts.getHeight());
        AppRun.waitFor(() -> items(posts).size() > 5);
        assertEquals(texts.get(5), text(items(posts).get(5), R.id.poiText));

        // The second is opened and deleted from its card's menu.
        items(posts).get(1).findViewById(R.id.cardView).performClick();
        TextWaypointCardActivity card = AppRun.next(TextWaypointCardActivity.class);
        AppRun.click(card, R.id.menuButton);
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.deleteLayout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(card::isFinishing);
        AppRun.back(main);
        AppRun.waitFor(() -> items(posts).size() >= 5 && texts.get(0).equals(text(items(posts).get(0), R.id.poiText)));
        // texts.get(1) is gone, so texts.get(5) moves up to fill the first page.
        assertEquals(Arrays.asList(texts.get(0), texts.get(2), texts.get(3), texts.get(4), texts.get(5)), texts(posts));
        // One fewer than the seven before.
        assertEquals("6", text(tab, R.id.menuCount1));
    }

    @Test
    public void pendingTasksAreCachedWithTheirFilesAndShownOffline() throws Exception {
        String ben = token(AppRun.BEN, AppRun.BEN_PASSWORD);
        Activity main = AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        List<String> texts = new ArrayList<>();
        for (int n = 1; n <= 6; n++) {
            texts.add(0, "Tarea " + n + " " + UUID.randomUUID());
            // Author 2, task for user 1, with an expire date in the future, so each post lands
            // among ANA's pending tasks.
            post(ben, 2, 1, 1, BEN_POSTS, texts.get(0), 1, "2030-02-01 12:00:00");
        }
        String photo = post(ben, 2, 1, 1, BEN_POSTS, "Revisar foto", 1, "2030-02-01 12:00:00", "a.jpg");
        // post returns the uuid, not the text, so the photo task's text is added by hand to keep
        // texts newest first.
        texts.add(0, "Revisar foto");

        ViewGroup pending = pendingTasks(main);
        AppRun.waitFor(() -> items(pending).size() >= 5 && texts.get(0).equals(text(items(pending).get(0), R.id.poiText)));
        assertEquals(texts.subList(0, 5), texts(pending));
        // Listed from Room, where the backend's pending tasks are kept with the photo's file.
        assertEquals(8, (int) inBackground(() -> OfflineDatabase.getDatabase(main).waypointDao().getPedingTaskNumber(1, 1).getTotal()));
        assertEquals("8", text(tab(main, "3"), R.id.menuCount2)); // with the seed's task
        // Cached files sit under cacheResources/<uuid>/<uuid>-<name>.
        String file = photo + "/" + photo + "-a.jpg";
        AppRun.waitFor(() -> new File(main.getExternalFilesDir(null), "cacheResources/" + file).isFile());
        // The file is also recorded in Room's cache table under the post uuid and file name.
        assertTrue(inBackground(() -> OfflineDatabase.getDatabase(main).cacheDao().getCacheResource(photo, photo + "-a.jpg") != null));
        AppRun.scroll((View) pending.getParent(), pending.getHeight());
        AppRun.waitFor(() -> items(pending).size() > 5);
        assertEquals(texts.get(5), text(items(pending).get(5), R.id.poiText));

        // Completed from its card, a task leaves the list.
        items(pending).get(1).findViewById(R.id.cardView).performClick();
        TextWaypointCardActivity card = AppRun.next(TextWaypointCardActivity.class);
        // Ending a task opens CreatePostActivity; next there completes it and finishes the screen.
        AppRun.click(card, R.id.endTaskButton);
        Activity completion = AppRun.next(CreatePostActivity.class);
        AppRun.click(completion, R.id.nextButton);
        AppRun.waitFor(completion::isFinishing);
        AppRun.back(card);
        AppRun.back(main);
        // Waits until the completed task has dropped off and the list has refilled to at least
        // five.
        AppRun.waitFor(() -> items(pending).size() >= 5 && !texts(pending).contains(texts.get(1)));
        assertEquals(Arrays.asList(texts.get(0), texts.get(2), texts.get(3), texts.get(4), texts.get(5)), texts(pending));
        // One task fewer than the eight before.
        assertEquals("7", text(tab(main, "3"), R.id.menuCount2));

        // Started again with the backend unreachable, the app lists the cached tasks.
        Activity offline = AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        String backend = System.getProperty("backend.url");
        // Port 0 binds a free port, which is released when the try block closes the socket,
        // leaving an address that refuses connections.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            ViewGroup cachedList = pendingTasks(offline);
            AppRun.waitFor(() -> items(cachedList).size() >= 5);
            assertEquals(Arrays.asList(texts.get(0), texts.get(2), texts.get(3), texts.get(4), texts.get(5)), texts(cachedList));
        } finally {
            // Restored in finally so later tests reach the backend even if an assertion here
            // fails.
            System.setProperty("backend.url", backend);
        }
    }

    @Test
    public void pendingPhotoTaskWithoutTextIsListed() throws Exception {
        String ben = token(AppRun.BEN, AppRun.BEN_PASSWORD);
        Activity main = AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        // The text is null, so the task has only its photo.
        post(ben, 2, 1, 1, BEN_POSTS, null, 1, "2030-02-01 12:00:00", "a.jpg");

        ViewGroup pending = pendingTasks(main);
        // Two items: this task and the seed's.
        AppRun.waitFor(() -> items(pending).size() == 2); // with the seed's task
        // With no text, the text view is hidden rather than shown empty.
        assertEquals(View.GONE, items(pending).get(0).findViewById(R.id.poiText).getVisibility());
    }

    /** The pending tasks' list, shown from the profile tab's menu. */
    private static ViewGroup pendingTasks(Activity main) throws Exception {
        AppRun.click(main, R.id.navigation_profile);
        // menuItem2 switches the profile pager to page 1, the pending tasks.
        AppRun.click(main, R.id.menuItem2);
        return list(tab(main, "3"), 1);
    }

    @Test
    public void completedTasksAreMarkedOnTimeOrLate() throws Exception {
        String ben = token(AppRun.BEN, AppRun.BEN_PASSWORD), ana = token(AppRun.ANA, AppRun.ANA_PASSWORD);
        Activity main = AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        List<String> texts = new ArrayList<>();
        for (int day = 1; day <= 6; day++) {
            texts.add(0, "Hecha " + day + " " + UUID.randomUUID());
            // Due on day n of the month, at noon.
            String uuid = post(ben, 2, 1, 2, BEN_POSTS, texts.get(0), 1, "2030-02-0" + day + " 12:00:00");
            // Odd days are done on their due day, even ones a day late.
            Waypoint task = call(ApiAdapter.getEndpointApi().getTaskWaypoints(ana, 1, 0, 1, 1000, 0)).stream()
                    .filter(w -> w.getUuid().equals(uuid)).findFirst().get();
            assertTrue(ApiAdapter.getEndpointApi().uploadOfflineTask(new OfflineCompleteTask(ana, task.getTaskId(), task.getId(),
                    "2030-02-0" + (day + (day % 2 == 0 ? 1 : 0)) + " 12:00:00", "2030-02-10 12:00:00", null)).execute().isSuccessful());
        }
        AppRun.click(main, R.id.navigation_profile);
        AppRun.click(main, R.id.menuItem3);
        View tab = tab(main, "3");
        ViewGroup done = list(tab, 2);
        AppRun.waitFor(() -> items(done).size() >= 5 && texts.get(0).equals(text(items(done).get(0), R.id.poiText)));
        assertEquals(texts.subList(0, 5), texts(done));
        assertEquals("6", text(tab, R.id.menuCount3));
        // Completed after its due day: orange check.
        assertEquals(R.drawable.check_orange, drawn(items(done).get(0), R.id.taskImageView)); // day 6
        // Completed on its due day: green check.
        assertEquals(R.drawable.check_green, drawn(items(done).get(1), R.id.taskImageView)); // day 5
        AppRun.scroll((View) done.getParent(), done.getHeight());
        AppRun.waitFor(() -> items(done).size() > 5);
        assertEquals(texts.get(5), text(items(done).get(5), R.id.poiText));
    }

    @Test
    public void anEmptyListOrNoWorkspaceIsToldSo() throws Exception {
        // Carla is alone in her workspace: nobody else's posts can reach her alerts.
        Activity carla = AppRun.start("carla@example.com", "carla-pass-3");
        AppRun.click(carla, R.id.navigation_alerts);
        View alerts = tab(carla, "2");
        // The visible textView marks an empty list, while noSpaces stays invisible because this
        // account does have a workspace.
        AppRun.waitFor(() -> alerts.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, alerts.findViewById(R.id.noSpaces).getVisibility());

        // A new account, registered as the app registers one, belongs to no workspace yet.
        Activity login = AppRun.start(null, null);
        String email = "nueva-" + UUID.randomUUID() + "@example.com";
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, "clave-nueva");
        auth.getCurrentUser().sendEmailVerification();
        // The account is verified before the backend user is created and before the app logs in.
        auth.openVerificationLink(email);
        call(ApiAdapter.getEndpointApi().createUser(token(email, "clave-nueva"), auth.getCurrentUser().getUid(), "Nueva", email));
        // Signed out so the login screen performs the sign-in itself.
        auth.signOut();
        AppRun.type(login, R.id.emailEditTextLoginActivity, email);
        AppRun.type(login, R.id.passwordEditTextLoginActivity, "clave-nueva");
        AppRun.click(login, R.id.nextButtonLoginActivity);
        Activity main = AppRun.next(MainScreenActivity.class);
        AppRun.click(main, R.id.navigation_alerts);
        View none = tab(main, "2");
        AppRun.waitFor(() -> none.findViewById(R.id.noSpaces).getVisibility() == View.VISIBLE);
        AppRun.click(main, R.id.navigation_profile);
        for (int i = 0; i < 3; i++) {
            View page = page(tab(main, "3"), i);
            // Each of the three profile pages must show the no-workspace view.
            AppRun.waitFor(() -> page.findViewById(R.id.noSpaces).getVisibility() == View.VISIBLE);
        }
    }

    // ---- the app's screens ----

    private static View tab(Activity main, String tag) {
        // The alerts tab uses tag "2" and the profile tab "3"; an unknown tag gives a null
        // fragment and a NullPointerException.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Page i of the profile's pager: 0 my posts, 1 pending tasks, 2 completed tasks. */
    private static View page(View profile, int i) {
        // getItem returns the pager's fragment for position i, and its view is where the list
        // lives.
        return ((FragmentPagerAdapter) ((ViewPager) profile.findViewById(R.id.viewPager)).getAdapter()).getItem(i).getView();
    }

    private static ViewGroup list(View profile, int page) {
        return page(profile, page).findViewById(R.id.linearLayout);
    }

    private static List<String> texts(ViewGroup list) {
        // Reads the first five items' texts; with fewer than five items subList throws, so callers
        // wait for five first.
        return items(list).subList(0, 5).stream().map(v -> text(v, R.id.poiText)).collect(Collectors.toList());
    }

    /** The drawable resource an image view shows. */
    private static int drawn(View view, int id) {
        // Robolectric's shadow records the resource id a drawable was created from, which is
        // compared with R.drawable constants.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static <T> T call(Call<T> call) {
        try {
            // On an error status body() is null, which the caller then receives.
            return call.execute().body();
        } catch (IOException e) {
            // Turned into an unchecked exception so call can be used inside stream expressions and
            // lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** Room refuses the main thread, which is the test's. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            // get blocks until the work finishes and rethrows its failure wrapped in an
            // ExecutionException.
            return thread.submit(work).get();
        } finally {
            // Shut down in finally so each call's executor thread ends even when the work fails.
            thread.shutdown();
        }
    }

    /** The list's entries (alerts or cards), without separators and loading rows. */
    private static List<View> items(ViewGroup list) {
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.userName) != null) items.add(list.getChildAt(i));
        return items;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // ---- what the tests post, as the app's upload does (MainScreenActivity.uploadResources, uploadWaypoint) ----

    private static String token(String email, String password) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        // getIdToken(true) forces a fresh token from the user just signed in.
        return FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken();
    }

    /**
     * Shared by every test in the JVM, so each post, across tests too, is one second newer than
     * the one before.
     */
    private static int posted;

    /** Posts a text, with files named "uuid-name" in its blob container and a task of taskUser if given; returns the uuid.
     *  Each post is a second newer than the one before, so the lists, newest first, show them in reverse order. */
    private static String post(String token, int by, int workspace, int place, String groups, String text,
                               Integer taskUser, String expireDate, String... files) throws Exception {
        String uuid = UUID.randomUUID().toString();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The nth call dates its post n−1 seconds after now: the first at now, the second at now +
        // 1 s.
        String createdAt = utc.format(new Date(System.currentTimeMillis() + 1000L * posted++));
        String key = Encryptor.generateKey(workspace);
        // The text is encrypted with the key generated for the workspace, that key being passed as
        // both key arguments.
        OfflineWaypoint post = new OfflineWaypoint(uuid, place, workspace, groups, " ", " ", by, Encryptor.encrypt(key, key, text), "40.4155,-3.7074");
        post.setIdToken(token);
        post.setCreatedAt(createdAt);
        post.setCurrentDate(createdAt);
        post.setAudioFile(" ");
        post.setCheckitems(new ArrayList<>());
        ArrayList<String> names = new ArrayList<>();
        // The container takes the post's uuid as its name, and is created only when the post has
        // files.
        CloudBlobContainer container = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN).createCloudBlobClient().getContainerReference(uuid);
        if (files.length > 0) container.createIfNotExists();
        for (String file : files) {
            // ".jpg" files get the generated JPEG bytes; any other name, such as "c.pdf", gets a
            // minimal PDF text.
            byte[] bytes = file.endsWith(".jpg") ? JPEG : "%PDF-1.4\n%%EOF\n".getBytes();
            container.getBlockBlobReference(uuid + "-" + file).upload(new ByteArrayInputStream(bytes), bytes.length);
            // The stored names carry the uuid prefix, which is how the tests later find the
            // downloaded and cached files.
            names.add(uuid + "-" + file);
        }
        post.setResourceUuids(names);
        // The resources flag is 1 when at least one file was uploaded.
        post.setResources(files.length > 0 ? 1 : 0);
        // The task fields are set only with a task user; otherwise the post has no task and
        // expireDate is ignored.
        if (taskUser != null) {
            post.setUserTaskId(taskUser);
            post.setHaveTask(1);
            post.setExpireDate(expireDate);
        }
        // Fails the calling test at once if the backend refuses the post.
        assertTrue(ApiAdapter.getEndpointApi().uploadOfflineWaypoint(post).execute().isSuccessful());
        return uuid;
    }

    /**
     * Built once, when the class loads, and reused for every ".jpg" file.
     */
    private static final byte[] JPEG = jpeg();

    private static byte[] jpeg() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // An 8×8 RGB image written by ImageIO, so the files are real JPEGs.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
