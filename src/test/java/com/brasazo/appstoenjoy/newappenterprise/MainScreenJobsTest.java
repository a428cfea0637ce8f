/*
 * Drives the main screen and the screens it opens through AppRun, which builds each started
 * activity from its Intent, and checks both what the screens show and what the backend then holds.
 * Helpers fall into three groups: device actions (settings, permission answers, dialogs,
 * scrolling), readers that walk view trees for texts and cards, and backend calls made through the
 * app's own EndpointApi with the signed-in user's Firebase token. Extra posts are encrypted and
 * given blob files before upload, and send() finds each stored post's id by its uuid. Every test
 * calls start first, because the backend helpers need that signed-in user.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import static com.brasazo.appstoenjoy.newappenterprise.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;

import com.brasazo.appstoenjoy.newappenterprise.cards.ChecklistCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.cards.TextWaypointCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.CheckitemBodyOffline;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.PlacesBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Place;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.previews.WaypointsPreviewActivity;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.restapi.EndpointApi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.victor.loading.rotate.RotateLoading;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * The main screen's jobs, each from the app's start (AppRun) as Ana (user 1, admin of workspace 1): the bottom
 * bar, the location checks, the map tab, switching workspace, a place's feed, search, deleting an empty place and the
 * places list. Posts and places a test needs beyond the seed are put on the backend stand-in as the app's upload makes
 * them (others at work meanwhile), or added to the seed when they must be there from the start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private static final int ALMACEN = 3; // Almacén Vallecas, a place of workspace 1 with no posts in the seed
    /**
     * marker() finds Almacén's marker by exact equality with this latitude.
     */
    private static final double ALMACEN_LATITUDE = 40.3920;
    /** The post texts on the first page of sixPosts' posts. */
    private static final List<String> FIRST_PAGE = Arrays.asList("Sexto", "Quinto", "Acopio", "Ruido en la bomba", "");

    /**
     * Tabs are identified by fragment tag (map 1, alerts 2, profile 3, measure 4), and shownTab
     * fails if two are visible. After CreatePostActivity's back button finishes it, back(main)
     * resumes the main screen, which must then show the measure tab again rather than the map.
     */
    @Test
    public void bottomBarShowsEachTabAndReturnsFromCreatePostToTheTabBefore() throws Exception {
        MainScreenActivity main = (MainScreenActivity) start(ANA, ANA_PASSWORD);
        BottomNavigationView bar = main.findViewById(R.id.navigation);
        assertEquals("1", shownTab(main));
        // items and tags are parallel arrays: clicking items[i] must show the fragment tagged
        // tags[i] and select that item in the bar.
        int[] items = {R.id.navigation_alerts, R.id.navigation_measure, R.id.navigation_profile, R.id.navigation_map};
        String[] tags = {"2", "4", "3", "1"};
        for (int i = 0; i < items.length; i++) {
            click(main, items[i]);
            assertEquals(tags[i], shownTab(main));
            assertEquals(items[i], bar.getSelectedItemId());
        }
        // Measure is chosen again before opening CreatePost so that the tab to return to differs
        // from the map tab the loop ended on.
        click(main, R.id.navigation_measure);
        click(main, R.id.navigation_createPost);
        CreatePostActivity createPost = next(CreatePostActivity.class);
        click(createPost, R.id.backButton);
        back(main);
        assertEquals(R.id.navigation_measure, bar.getSelectedItemId());
        assertEquals("4", shownTab(main));
    }

    @Test
    public void locationOffThenNotHighAccuracyThenRefusedAskAgainUntilGrantedThenTheMapLoads() throws Exception {
        // The lifecycle callback below turns GPS off and denies fine location just before
        // MainScreenActivity is created, overriding what start() set up for the whole device.
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The device as the main screen finds it: location off and its permission not granted.
        Application.ActivityLifecycleCallbacks device = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                // SplashScreenActivity also passes through this callback and is left untouched, so
                // only the main screen meets the hostile device.
                if (!(activity instanceof MainScreenActivity)) return;
                shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
                shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            @Override public void onActivityCreated(Activity a, Bundle s) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle s) { }
            @Override public void onActivityDestroyed(Activity a) { }
        };
        app.registerActivityLifecycleCallbacks(device);
        MainScreenActivity main;
        try {
            main = (MainScreenActivity) start(ANA, ANA_PASSWORD);
        } finally {
            // The callback is removed in finally, even when start fails, so main screens built
            // later by back() or by later tests are not changed.
            app.unregisterActivityLifecycleCallbacks(device);
        }
        // The checks come in order: location off, then a mode other than high accuracy, then the
        // permission. Each dialog's confirm leads to the system settings, and the change is made
        // while the main screen is stopped, so it is seen when the screen resumes.
        assertEquals(main.getString(R.string.activate_location_map), dialogMessage());
        toLocationSettings(main, () -> {
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        });
        assertEquals(main.getString(R.string.high_accuracy_mode_map), dialogMessage());
        toLocationSettings(main, () -> Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY));

        // A denial must bring the explanatory dialog and leave the map without markers. The second
        // answerPermission then expects another fine-location request to have been started by
        // then.
        answerPermission(main, PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.need_permission_error_main), dialogMessage());
        confirm();
        assertTrue(map(main).getMarkers().isEmpty());
        answerPermission(main, PackageManager.PERMISSION_GRANTED);
        // The lambda returns null while there are no markers, so waitFor keeps polling. The marker
        // count must then equal the number of places the backend lists for workspace 1: one marker
        // per place.
        assertEquals(workspacePlaces(1).size(), waitFor(() -> map(main).getMarkers().isEmpty() ? null : map(main).getMarkers().size()).intValue());
    }

    /**
     * back() asserts that the shown screen is finishing, so this fails if the back button leaves
     * PlacesListActivity open.
     */
    @Test
    public void placesListOpensFromTheMapTabAndItsBackButtonClosesIt() throws Exception {
        MainScreenActivity main = (MainScreenActivity) start(ANA, ANA_PASSWORD);
        click(main, R.id.placesButton);
        PlacesListActivity list = next(PlacesListActivity.class);
        click(list, R.id.backButton);
        assertTrue(list.isFinishing());
        back(main);
    }

    /**
     * The twenty extra places share one latitude and are spaced 0.00005° of longitude apart, so at
     * the opening zoom they merge into one cluster marker: places − 20 + 1 = places − 19 markers.
     * The two Almacén posts go to groups "1" and "2", and after picking Oficina técnica only the
     * office post may be listed.
     */
    @Test
    public void mapTabShowsPlacesClusteredWhenManyAndOpensAPlacesPostsForThePickedGroup() throws Exception {
        MainScreenActivity main = startWithTwentyPlacesNearby();
        String office = "Para la oficina";
        send(post(ALMACEN, "1", office, "2098-02-01 08:00:00"));
        send(post(ALMACEN, "2", "Para la cuadrilla", "2098-02-02 08:00:00"));
        GoogleMap map = map(main);
        // At the street zoom the map opens at, the twenty make one cluster marker; every other place has its own.
        int places = workspacePlaces(1).size();
        // places counts the twenty as well, because they were in the seed the backend started
        // from.
        waitFor(() -> map.getMarkers().size() == places - 19);

        click(main, R.id.groupsButton);
        pick(main.findViewById(R.id.groupsLinearLayout), R.id.workgroupName, "Oficina técnica").performClick();
        // clickMarker fires the map's marker listener as a tap would, and the feed opens for the
        // place whose marker sits at Almacén's latitude.
        map.clickMarker(marker(map, ALMACEN_LATITUDE));
        WaypointsPreviewActivity feed = next(WaypointsPreviewActivity.class);
        assertEquals("Almacén Vallecas", text(feed.findViewById(R.id.placeNameWaypointsPreview)));
        // The stopped spinner marks the page as loaded, whether it holds posts or none.
        waitFor(() -> !((RotateLoading) feed.findViewById(R.id.loading)).isStart());
        assertEquals(Collections.singletonList(office), cardTexts(feed.findViewById(R.id.waypointCardLayout)));
    }

    /**
     * Each tab is waited on until it shows workspace 1's data before the switch. That way the
     * later checks prove the tabs reloaded for workspace 2, not that they had never loaded at all.
     */
    @Test
    public void switchingWorkspaceSavesItAndReloadsTheTabsForIt() throws Exception {
        MainScreenActivity main = (MainScreenActivity) start(ANA, ANA_PASSWORD);
        GoogleMap map = map(main);
        // Waiting for the marker at latitude 40.4155 ensures the map has drawn workspace 1 before
        // the other tabs are visited.
        waitFor(() -> marker(map, 40.4155) != null);
        // Workspace 1 in the other tabs: its groups' line items, Ben's post among the alerts, Ana's posts.
        click(main, R.id.navigation_measure);
        waitFor(() -> texts(tab(main, "4")).contains("Cuadrilla A"));
        click(main, R.id.navigation_alerts);
        waitFor(() -> ((ViewGroup) tab(main, "2").findViewById(R.id.linearLayout)).getChildCount() > 0);
        click(main, R.id.navigation_profile);
        // The profile tab starts with "0" in menuCount1; a different value means Ana's workspace-1
        // posts have been counted.
        waitFor(() -> !"0".equals(text(tab(main, "3").findViewById(R.id.menuCount1))));
        click(main, R.id.navigation_map);
        click(main, R.id.workspaceButton);
        ChangeWorkspaceActivity change = next(ChangeWorkspaceActivity.class);
        ViewGroup rows = change.findViewById(R.id.linearLayout);
        // Both of Ana's workspaces are listed, and the current one, first here, carries the check
        // mark.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Reforma Calle Mayor", text(rows.getChildAt(0).findViewById(R.id.workspaceName)));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.check).getVisibility());
        assertNotEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.check).getVisibility());
        // Tapping a row must finish the screen at once, which back() requires.
        rows.getChildAt(1).performClick();
        assertTrue(change.isFinishing());
        back(main);

        // The choice is saved in the UserInfo preferences under previousSpace (the −1 default
        // would show it was never written) and copied into Globals, where workspace 2's flags,
        // admin id and currency are read.
        assertEquals(2, main.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("previousSpace", -1));
        assertFalse(Globals.checklistEnabled);
        assertFalse(Globals.costsEnabled);
        assertFalse(Globals.isAuthorized);
        assertEquals(2, Globals.currentSpaceAdminId);
        assertEquals("$", Globals.currentSpaceCurrency);
        int solar = workspacePlaces(2).size();
        // Both conditions are needed: the count alone could be met by markers left over from
        // workspace 1, while the marker at 37.3891 shows that workspace 2's places are drawn.
        waitFor(() -> map.getMarkers().size() == solar && marker(map, 37.3891) != null);
        click(main, R.id.navigation_measure);
        waitFor(() -> texts(tab(main, "4")).contains("Montadores"));
        // Workspace 1's group must be gone, not just joined by workspace 2's.
        assertFalse(texts(tab(main, "4")).contains("Cuadrilla A"));
        click(main, R.id.navigation_alerts);
        // For workspace 2 the alerts tab shows its textView instead of alert rows, and the profile
        // count returns to "0".
        waitFor(() -> tab(main, "2").findViewById(R.id.textView).getVisibility() == View.VISIBLE);
        click(main, R.id.navigation_profile);
        waitFor(() -> "0".equals(text(tab(main, "3").findViewById(R.id.menuCount1))));
    }

    /**
     * The overlay bounds must equal the corners set for Cuadrilla A. The image is downloaded from
     * the blob container "maps" into the app's external files under maps/, and the bytes on disk
     * must equal the blob's.
     */
    @Test
    public void eachWorkgroupMapLiesOverItsCornersUntilTheWorkspaceChanges() throws Exception {
        MainScreenActivity main = (MainScreenActivity) start(ANA, ANA_PASSWORD);
        GoogleMap map = map(main);
        // Of workspace 1's groups only Cuadrilla A has a map (stubs/seed.json); its image is in the blob container "maps".
        String image = "6b0f2d7e-8f3a-4c55-9a41-2f1d3c4b5a60.png";
        waitFor(() -> map.getGroundOverlays().size() == 1);
        // Settling after the first overlay appears lets any second overlay arrive too, so the size
        // check below would catch a duplicate.
        settle();
        assertEquals(1, map.getGroundOverlays().size());
        GroundOverlay overlay = map.getGroundOverlays().get(0);
        // A delta of 0 means each bound must match the seeded corner exactly.
        assertEquals(40.4140, overlay.getBounds().southwest.latitude, 0);
        assertEquals(-3.7095, overlay.getBounds().southwest.longitude, 0);
        assertEquals(40.4175, overlay.getBounds().northeast.latitude, 0);
        assertEquals(-3.7020, overlay.getBounds().northeast.longitude, 0);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN).createCloudBlobClient().getContainerReference("maps")
                .getBlockBlobReference(image).download(blob);
        assertArrayEquals(blob.toByteArray(), Files.readAllBytes(new File(main.getExternalFilesDir(null), "maps/" + image).toPath()));

        click(main, R.id.workspaceButton);
        ChangeWorkspaceActivity change = next(ChangeWorkspaceActivity.class);
        ViewGroup rows = change.findViewById(R.id.linearLayout);
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        back(main);
        waitFor(() -> marker(map, 37.3891) != null);
        settle();
        // Once workspace 2's marker is drawn and the map has settled, workspace 1's overlay must
        // have been removed, not left behind.
        assertTrue(map.getGroundOverlays().isEmpty());
    }

    /**
     * The feed is opened twice: first offline, where it must stop with no cards, then online, to
     * page through sixPosts' posts and open a card and a new post from it.
     */
    @Test
    public void placeFeedPagesDecryptsDownloadsPlaysAndOpensPostsAndNewPost() throws Exception {
        MainScreenActivity main = (MainScreenActivity) start(ANA, ANA_PASSWORD);
        // Each run uses a fresh clip name; lasts12Seconds registers its length at the path the app
        // will download it to.
        String clip = UUID.randomUUID() + ".mp3";
        List<Integer> ids = sixPosts(clip);
        lasts12Seconds(main, clip);

        GoogleMap map = map(main);
        waitFor(() -> marker(map, ALMACEN_LATITUDE) != null);
        backendFails(0); // offline the feed stops loading, empty, instead of asking again without end
        map.clickMarker(marker(map, ALMACEN_LATITUDE));
        WaypointsPreviewActivity offline = next(WaypointsPreviewActivity.class);
        waitFor(() -> !((RotateLoading) offline.findViewById(R.id.loading)).isStart());
        assertEquals(0, ((LinearLayout) offline.findViewById(R.id.waypointCardLayout)).getChildCount());
        backendBack();
        // The offline feed is finished by hand because back() needs a finishing screen.
        offline.finish();
        back(main);

        map.clickMarker(marker(map, ALMACEN_LATITUDE));
        WaypointsPreviewActivity feed = next(WaypointsPreviewActivity.class);
        LinearLayout cards = feed.findViewById(R.id.waypointCardLayout);
        waitFor(() -> !((RotateLoading) feed.findViewById(R.id.loading)).isStart());
        // Five cards make up a page, the five newest posts. The checklist post shows no text, so
        // cardTexts gives "" for it.
        assertEquals(FIRST_PAGE, cardTexts(cards));
        // The next page answering an error: its loading row goes, and a later scroll loads it.
        backendFails(500);
        scrollToEnd(feed.findViewById(R.id.scrollView));
        // After the failed page there are five cards again: the loading row was removed and no
        // card was added.
        waitFor(() -> cards.getChildCount() == 5);
        backendBack();
        scrollToEnd(feed.findViewById(R.id.scrollView));
        waitFor(() -> cardTexts(cards).size() == 6);
        assertEquals("Revisar arqueta", cardTexts(cards).get(5));
        // The oldest post, the task, closes the second page with its overdue date in red.
        assertOverdue(cards.getChildAt(5));
        // Photo and video thumbnails from blob storage: the card opens once both are in.
        View photos = cards.getChildAt(2);
        // The card's cardView stays disabled until its thumbnails are in. videoRight must show,
        // because this post also carries a .mp4.
        waitFor(() -> photos.findViewById(R.id.cardView).isEnabled());
        assertEquals(View.VISIBLE, photos.findViewById(R.id.videoRight).getVisibility());
        // The audio clip plays in the list.
        View audio = cards.getChildAt(3);
        waitFor(() -> audio.findViewById(R.id.cardView).isEnabled());
        // The 12000 ms given by lasts12Seconds is shown as 0:12 min.
        assertEquals("0:12 min", text(audio.findViewById(R.id.audioTime)));
        audio.findViewById(R.id.playButton).performClick();
        assertEquals(View.VISIBLE, audio.findViewById(R.id.pauseButton).getVisibility());

        cards.getChildAt(4).findViewById(R.id.cardView).performClick();
        ChecklistCardActivity card = next(ChecklistCardActivity.class);
        // ids is newest first like the cards, so index 4 is the checklist post's id.
        assertEquals(ids.get(4).intValue(), ((Waypoint) card.getIntent().getSerializableExtra("waypoint")).getId());
        card.finish();
        back(feed);
        click(feed, R.id.newPost);
        CreatePostActivity createPost = next(CreatePostActivity.class);
        // The new-post screen receives the feed's place name and id as extras.
        assertEquals("Almacén Vallecas", createPost.getIntent().getStringExtra("placeName"));
        assertEquals(ALMACEN, createPost.getIntent().getIntExtra("placeId", -1));
    }

    @Test
    public void searchFillsItsFiltersWaitsForOneAndPagesTheMatchesByTypeOrShowsNone() throws Exception {
        MainScreenActivity main = (MainScreenActivity) start(ANA, ANA_PASSWORD);
        String clip = UUID.randomUUID() + ".mp3";
        List<Integer> ids = sixPosts(clip);
        lasts12Seconds(main, clip);

        click(main, R.id.searchButton);
        SearchActivity search = next(SearchActivity.class);
        View searchButton = search.findViewById(R.id.searchButton);
        // Each filter header is enabled once its list has loaded. Clicking it expands the list,
        // which texts() needs, because it skips views that are not visible.
        for (int header : new int[]{R.id.tagView, R.id.userView, R.id.groupView, R.id.placesView}) {
            waitFor(() -> search.findViewById(header).isEnabled());
            click(search, header);
        }
        assertTrue(texts(search.findViewById(R.id.tagLinearLayout)).containsAll(Arrays.asList("Photo", "Text", "Fontanería")));
        assertEquals(Arrays.asList("Ana García", "Ben Ortiz"), texts(search.findViewById(R.id.userLineaLayout)));
        assertEquals(Arrays.asList("Oficina técnica", "Cuadrilla A"), texts(search.findViewById(R.id.groupLinearLayout)));
        assertEquals(Arrays.asList("Plaza Mayor (obra)", "Calle Mayor 12", "Almacén Vallecas"), texts(search.findViewById(R.id.placesLinearLayout)));
        // Search stays disabled until a filter is chosen. Tapping the place toggles it on, off and
        // on again, leaving it chosen for the search.
        assertFalse(searchButton.isEnabled());
        View place = pick(search.findViewById(R.id.placesLinearLayout), R.id.groupNameTextView, "Almacén Vallecas");
        place.performClick();
        assertTrue(searchButton.isEnabled());
        assertEquals("Almacén Vallecas", text(search.findViewById(R.id.placesName)));
        place.performClick();
        assertFalse(searchButton.isEnabled());
        place.performClick();
        click(search, R.id.searchButton);

        SearchResultActivity results = next(SearchResultActivity.class);
        ViewGroup cards = results.findViewById(R.id.linearLayout);
        // Only the place filter is set, so the matches are the same five newest posts as in the
        // feed, paged the same way.
        waitFor(() -> cardTexts(cards).size() == 5);
        assertEquals(FIRST_PAGE, cardTexts(cards));
        // kind() tells cards apart by the views they contain; the order follows sixPosts, newest
        // first.
        assertEquals(Arrays.asList("text", "text", "photo", "audio", "checklist"),
                IntStream.range(0, 5).mapToObj(i -> kind(cards.getChildAt(i))).collect(Collectors.toList()));
        scrollToEnd(results.findViewById(R.id.scrollView));
        waitFor(() -> cardTexts(cards).size() == 6);
        assertEquals("Revisar arqueta", cardTexts(cards).get(5));
        assertOverdue(cards.getChildAt(5));
        cards.getChildAt(0).findViewById(R.id.cardView).performClick();
        TextWaypointCardActivity card = next(TextWaypointCardActivity.class);
        assertEquals(ids.get(0).intValue(), ((Waypoint) card.getIntent().getSerializableExtra("waypoint")).getId());
        card.finish();
        back(results);
        click(results, R.id.backButton);
        back(search);

        // Nothing was posted there in 2001.
        for (int date : new int[]{R.id.fromView, R.id.toView}) {
            // Both dates are set to 1 January 2001 (DatePicker months count from 0), a day with no
            // posts, so the search must match nothing.
            click(search, date);
            android.app.Dialog picker = ShadowDialog.getLatestDialog();
            ((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2001, 0, 1);
            picker.findViewById(R.id.acceptButton).performClick();
        }
        // The chosen date is shown in dd/MM/yyyy form.
        assertEquals("01/01/2001", text(search.findViewById(R.id.toName)));
        click(search, R.id.searchButton);
        SearchResultActivity none = next(SearchResultActivity.class);
        waitFor(() -> none.findViewById(R.id.noResults).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ViewGroup) none.findViewById(R.id.linearLayout)).getChildCount());

        // Offline, a search stops its spinner and shows none; the search screen opened offline stops its loaders.
        click(none, R.id.backButton);
        back(search);
        // Offline, a result screen must show noResults with its spinner stopped. A search screen
        // opened offline must stop all four loaders and keep the place header disabled.
        backendFails(0);
        click(search, R.id.searchButton);
        SearchResultActivity offline = next(SearchResultActivity.class);
        waitFor(() -> offline.findViewById(R.id.noResults).getVisibility() == View.VISIBLE);
        assertFalse(((RotateLoading) offline.findViewById(R.id.loading)).isStart());
        click(offline, R.id.backButton);
        back(search);
        // The search screen closes with backArrow, not backButton.
        click(search, R.id.backArrow);
        back(main);
        click(main, R.id.searchButton);
        SearchActivity offlineSearch = next(SearchActivity.class);
        for (int loader : new int[]{R.id.tagLoading, R.id.userLoading, R.id.groupLoading, R.id.placesLoading})
            waitFor(() -> !((RotateLoading) offlineSearch.findViewById(loader)).isStart());
        assertFalse(offlineSearch.findViewById(R.id.placesView).isEnabled());
    }

    @Test
    public void deletingAnEmptyPlaceRemovesItAfterConfirmationAndPlacesWithPostsAreNotOffered() throws Exception {
        MainScreenActivity main = (MainScreenActivity) start(ANA, ANA_PASSWORD);
        String name = "Vacía " + UUID.randomUUID();
        // The new place has no posts, so it must be offered for deletion. Plaza Mayor (obra),
        // which has posts, must not be.
        int empty = newPlace(name);
        click(main, R.id.deletePlacesButton);
        DeletePlace delete = next(DeletePlace.class);
        ViewGroup rows = delete.findViewById(R.id.linearLayout);
        waitFor(() -> rows.getChildCount() > 0);
        List<String> offered = texts(rows);
        assertTrue(offered.contains(name));
        assertFalse(offered.contains("Plaza Mayor (obra)"));
        pick(rows, R.id.placeName, name).findViewById(R.id.deleteButton).performClick();
        // The confirmation message formats the place's name into the string resource.
        assertEquals(String.format(delete.getString(R.string.delete_place_confirmation_delete_place), name), dialogMessage());
        confirm();
        // The list is loaded again, without it.
        waitFor(() -> (rows.getChildCount() > 0 || delete.findViewById(R.id.noResultsTextView).getVisibility() == View.VISIBLE)
                && !texts(rows).contains(name));
        // The backend itself must no longer list the place in workspace 1.
        assertFalse(workspacePlaces(1).stream().anyMatch(p -> p.getId() == empty));
    }

    /**
     * Loops over a 500 answer and then over no listener (0). Each pass opens DeletePlace anew and
     * must get the global error dialog with the spinner stopped. The dialog is dismissed before
     * going back, so the next pass waits for a newly shown one.
     */
    @Test
    public void placesToDeleteThatCannotBeLoadedShowTheErrorDialog() throws Exception {
        MainScreenActivity main = (MainScreenActivity) start(ANA, ANA_PASSWORD);
        for (int status : new int[]{500, 0}) {
            // backendFails first calls backendBack, so the 500 server from the first pass is
            // stopped before the offline pass.
            backendFails(status);
            click(main, R.id.deletePlacesButton);
            DeletePlace delete = next(DeletePlace.class);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && delete.getString(R.string.error_message_global).equals(dialogMessage()));
            assertFalse(((RotateLoading) delete.findViewById(R.id.groupLoading)).isStart());
            ShadowDialog.getLatestDialog().dismiss();
            click(delete, R.id.backButton);
            back(main);
        }
    }

    /**
     * The place is listed while it is empty; a post is then sent to it before the deletion is
     * confirmed, so the backend refuses the deletion and the place stays.
     */
    @Test
    public void aPlaceThatGotAPostMeanwhileIsRefusedWithTheErrorDialog() throws Exception {
        MainScreenActivity main = (MainScreenActivity) start(ANA, ANA_PASSWORD);
        String name = "Casi vacía " + UUID.randomUUID();
        int place = newPlace(name);
        click(main, R.id.deletePlacesButton);
        DeletePlace delete = next(DeletePlace.class);
        ViewGroup rows = delete.findViewById(R.id.linearLayout);
        waitFor(() -> texts(rows).contains(name));
        send(post(place, "2", "Llegó material", "2098-04-01 08:00:00"));
        pick(rows, R.id.placeName, name).findViewById(R.id.deleteButton).performClick();
        confirm();
        waitFor(() -> delete.getString(R.string.error_message_global).equals(dialogMessage()));
        assertTrue(workspacePlaces(1).stream().anyMatch(p -> p.getId() == place));
    }

    // ---- the device ----

    /** The user follows a location dialog to the system's settings, changes them there and comes back. */
    private static void toLocationSettings(Activity main, Runnable change) throws Exception {
        // The positive button must start the location-source settings screen. The main screen is
        // paused and stopped around the change, as leaving the app would do, then restarted and
        // resumed so its location checks run again on the new settings.
        confirm();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // The shadow keeps the controller that built the activity; it is read by reflection to
        // drive the lifecycle.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        screen.pause().stop();
        change.run();
        screen.restart().resume();
        settle();
    }

    /** The system asks the user for fine location on the app's behalf; the user answers. */
    private static void answerPermission(Activity main, int answer) throws Exception {
        // The permission request appears as a started Intent with the REQUEST_PERMISSIONS action.
        // It is answered through receiveResult with the names and results extras the system fills
        // in.
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        String[] permissions = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissions);
        // A grant is also recorded on the application, so later permission checks agree with the
        // answer; a denial leaves the earlier denial in place.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(main.getApplication()).grantPermissions(permissions);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
        settle();
    }

    /** Taps the shown dialog's positive button. */
    private static void confirm() throws InterruptedException {
        // button1 is Android's positive-button id on the most recently created dialog; settling
        // afterwards lets whatever the click started run.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle();
    }

    /** The user scrolls the list to its end. */
    private static void scrollToEnd(ScrollView list) throws InterruptedException {
        // The target y is the content's bottom minus the visible height, the furthest scroll
        // possible. For example, a content bottom of 3000 and a height of 800 scroll to 2200.
        scroll(list, list.getChildAt(0).getBottom() - list.getHeight());
    }

    private static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing, so a dismissed dialog's message is
        // never read.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // ---- what the screens show ----

    private static String shownTab(MainScreenActivity main) {
        // Finds the one visible tab among the four fragments by tag. A second visible tab fails,
        // and null comes back if all are hidden.
        String shown = null;
        for (String tag : new String[]{"1", "2", "3", "4"}) {
            if (!main.getSupportFragmentManager().findFragmentByTag(tag).isHidden()) {
                assertNull("two tabs shown", shown);
                shown = tag;
            }
        }
        return shown;
    }

    private static View tab(MainScreenActivity main, String tag) {
        // The fragment's root view, searched by the tests for ids inside that tab only.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of the shown TextViews inside view that have one, in order. */
    private static List<String> texts(View view) {
        // Walks the tree depth-first, children in order. A view that is not VISIBLE cuts off its
        // whole subtree, and empty texts are skipped.
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && !text(view).isEmpty()) texts.add(text(view));
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The post texts of the cards listed, "" for a card that shows none. */
    private static List<String> cardTexts(ViewGroup cards) {
        // Children without a poiText view add nothing, so only post cards are counted. A hidden
        // poiText gives "", as for the checklist post.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            View text = cards.getChildAt(i).findViewById(R.id.poiText);
            if (text != null) texts.add(text.getVisibility() == View.VISIBLE ? text(text) : "");
        }
        return texts;
    }

    private static void assertOverdue(View card) {
        TextView due = card.findViewById(R.id.expireDateTextView);
        // The task's 2025-06-30 expiry is shown as 30/06/2025, in the app's red colour, which
        // marks it as overdue.
        assertEquals("30/06/2025", text(due));
        assertEquals(card.getResources().getColor(R.color.app_red_color), due.getCurrentTextColor());
    }

    /** Which card a post is shown on (as sixPosts makes them). */
    private static String kind(View card) {
        // Checked in order: an audio bar wins, then a left image; a card with neither is a
        // checklist if it has image1, and text otherwise.
        if (card.findViewById(R.id.audioBar) != null) return "audio";
        if (card.findViewById(R.id.imageLeft) != null) return "photo";
        return card.findViewById(R.id.image1) != null ? "checklist" : "text";
    }

    /** The row of the list whose label (view labelId) reads label. */
    private static View pick(ViewGroup list, int labelId, String label) {
        // Compares the label's text exactly and returns the first row that matches.
        for (int i = 0; i < list.getChildCount(); i++) if (text(list.getChildAt(i).findViewById(labelId)).equals(label)) return list.getChildAt(i);
        throw new AssertionError(label + " is not listed");
    }

    private static Marker marker(GoogleMap map, double latitude) {
        // Latitudes are compared as exact doubles. null means no marker matches, which waitFor
        // reads as "not yet".
        for (Marker marker : map.getMarkers()) if (marker.getPosition().latitude == latitude) return marker;
        return null;
    }

    private static GoogleMap map(MainScreenActivity main) {
        // The one-element array lets the callback lambda store the map. The main looper is idled
        // so a callback posted there runs before the map is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.mapView)).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    // ---- the backend ----

    /** A new place of workspace 1 on the backend, as the app uploads new places; returns its id. */
    private static int newPlace(String name) throws Exception {
        // The place is uploaded with the signed-in user's token into workspace 1. getFirstId gives
        // the id the backend assigned to the first place of the list, here its only one.
        return api().uploadOfflinePlaces(new PlacesBody(token(), Collections.singletonList(new UploadPlaceEntity(name, -3.66, 40.46, 1))))
                .execute().body().getFirstId();
    }

    /** {@link AppRun#start} for Ana, with twenty more places of workspace 1 in the backend's seed, a few metres apart. */
    private static MainScreenActivity startWithTwentyPlacesNearby() throws Exception {
        // The seed file is read, extended in memory and written to a temporary file. stub.seed
        // points there only while start() builds the backend, then it is restored so later tests
        // start from the plain seed.
        String seedFile = System.getProperty("stub.seed", "stubs/seed.json");
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (int i = 0; i < 20; i++) {
            JsonObject place = new JsonObject();
            // Ids start at 100, giving Zanja 0 to 19 the ids 100 to 119.
            place.addProperty("id", 100 + i);
            place.addProperty("name", "Zanja " + i);
            place.addProperty("latitude", 40.4300);
            // Longitudes step by 0.00005°, about 4 m at this latitude, from −3.6900 for Zanja 0 to
            // −3.68905 for Zanja 19.
            place.addProperty("longitude", -3.6900 + i * 0.00005);
            place.addProperty("workspaceId", 1);
            place.addProperty("active", true);
            seed.getAsJsonArray("places").add(place);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.seed", file.toString());
        try {
            return (MainScreenActivity) start(ANA, ANA_PASSWORD);
        } finally {
            System.setProperty("stub.seed", seedFile);
        }
    }

    /** A post of Ana's in workspace 1 as the app's upload makes it: text encrypted with the workspace's key, files
     *  stored in blob storage first (an .mp3 is its audio, the others its photos and videos). */
    private static OfflineWaypoint post(int placeId, String groups, String text, String createdAt, String... files) throws Exception {
        // Each post gets its own uuid, which also names its blob container; send() later finds the
        // stored post by it.
        String key = Encryptor.generateKey(1), uuid = UUID.randomUUID().toString();
        OfflineWaypoint post = new OfflineWaypoint(uuid, placeId, 1, groups, "4", " ", 1, Encryptor.encrypt(key, key, text), "40.41, -3.70");
        post.setIdToken(token());
        post.setCreatedAt(createdAt);
        post.setCurrentDate(createdAt);
        // With no clip, audio stays " " and resources stays 0; the file loop and the line after it
        // change them.
        post.setAudioFile(" ");
        post.setResourceUuids(new ArrayList<>());
        post.setCheckitems(new ArrayList<>());
        CloudBlobContainer container = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN).createCloudBlobClient().getContainerReference(uuid);
        container.createIfNotExists();
        for (String file : files) {
            // Each blob holds its own name as its bytes.
            container.getBlockBlobReference(file).upload(new ByteArrayInputStream(file.getBytes()), file.length());
            if (file.endsWith(".mp3")) post.setAudioFile(file);
            else post.getResourceUuids().add(file);
        }
        // resources is a flag, 1 when at least one photo or video was added, not a count.
        post.setResources(post.getResourceUuids().isEmpty() ? 0 : 1);
        return post;
    }

    /** Six posts of Ana's at Almacén Vallecas, newest first (their ids in that order): two texts, photo and video, audio
     *  (the clip), a checklist and, oldest, a task overdue since 30/06/2025. */
    private static List<Integer> sixPosts(String clip) throws Exception {
        // Creation dates lie a day apart, from 2098-01-01 for the task to 2098-01-06 for Sexto,
        // which fixes their newest-first order.
        OfflineWaypoint task = post(ALMACEN, "2", "Revisar arqueta", "2098-01-01 08:00:00");
        task.setUserTaskId(1);
        task.setHaveTask(1);
        task.setExpireDate("2025-06-30 12:00:00");
        OfflineWaypoint checklist = post(ALMACEN, "2", " ", "2098-01-02 08:00:00");
        checklist.setIsChecklist(1);
        // The checklist gets one checkitem, built from the values passed here.
        checklist.setCheckitems(new ArrayList<>(Collections.singletonList(new CheckitemBodyOffline(1, 1, null, 0, "", new ArrayList<>()))));
        List<Integer> ids = new ArrayList<>(Arrays.asList(send(task), send(checklist),
                send(post(ALMACEN, "2", "Ruido en la bomba", "2098-01-03 08:00:00", clip)),
                send(post(ALMACEN, "2", "Acopio", "2098-01-04 08:00:00", "f" + UUID.randomUUID() + ".jpg", "v" + UUID.randomUUID() + ".mp4")),
                send(post(ALMACEN, "2", "Quinto", "2098-01-05 08:00:00")),
                send(post(ALMACEN, "2", "Sexto", "2098-01-06 08:00:00"))));
        // Posts are sent oldest first, so reversing puts the ids newest first like the cards:
        // ids.get(0) is Sexto's and ids.get(4) the checklist's.
        Collections.reverse(ids);
        return ids;
    }

    /** Robolectric decodes no media: the host is told what the clip, once downloaded, holds (12 s). */
    private static void lasts12Seconds(Activity main, String clip) {
        // The app's download path is the external files dir plus downloads/. The retriever is
        // keyed by that path and the player by its Uri, so both must name the same file the app
        // reads.
        String path = main.getExternalFilesDir(null) + "/downloads/" + clip;
        // 12000 is the duration in milliseconds, i.e. 12 s.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    /** Uploads the post; returns its id. */
    private static int send(OfflineWaypoint post) throws Exception {
        // A getRespuesta of 1 counts as stored. The place's posts are then fetched (100 from
        // offset 0), and the one with the same uuid gives the id; only those first 100 are
        // searched.
        assertEquals(1, api().uploadOfflineWaypoint(post).execute().body().getRespuesta());
        for (Waypoint w : api().getWaypointsData(token(), new ArrayList<>(Collections.singletonList(post.getPlaceId())), new ArrayList<>(), 100, 0).execute().body())
            if (w.getUuid().equals(post.getWaypointUuid())) return w.getId();
        throw new AssertionError("not stored");
    }

    private static EndpointApi api() {
        return ApiAdapter.getEndpointApi();
    }

    private static String token() {
        // Needs a signed-in user: getCurrentUser is dereferenced, and the refreshed token task's
        // result is read at once.
        return FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken();
    }

    private static List<Place> workspacePlaces(int workspaceId) throws Exception {
        // The backend's own place list for a workspace, used to size marker counts and to check
        // deletions.
        return api().getSearchPlaces(token(), workspaceId, 1).execute().body();
    }
}
