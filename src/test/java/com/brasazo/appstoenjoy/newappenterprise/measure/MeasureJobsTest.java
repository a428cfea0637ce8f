/*
 * Drives the measure and cost screens end to end. Each test starts the app as the seeded account,
 * acts on screens through AppRun and the private helpers below, then checks both what the screens
 * show and what the backend has stored. Most expected figures are first read from the backend
 * through the app's own EndpointApi client, with a freshly fetched login token, and the test adds
 * the change its action should make. Geometry expectations come from the line length and
 * rectangle(), both on a sphere of radius EARTH. Captures take their fix times from one static
 * counter, so successive fixes never share a time.
 */
package com.brasazo.appstoenjoy.newappenterprise.measure;

import static com.brasazo.appstoenjoy.newappenterprise.AppRun.ANA;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.ANA_PASSWORD;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.back;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.backendBack;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.backendFails;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.click;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.next;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.pullToRefresh;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.scroll;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.settle;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.start;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.type;
import static com.brasazo.appstoenjoy.newappenterprise.AppRun.waitFor;
import static com.brasazo.appstoenjoy.newappenterprise.utils.MathUtils.formatNumber;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.MessagingService;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostValue;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostValueBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.Measure;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureCoordinate;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.restapi.EndpointApi;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.microsoft.azure.storage.CloudStorageAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The measures and costs jobs, each run from the app's start as ANA (workspace 1, "Reforma Calle
 * Mayor", premium, €) against the backend stand-in. Expected sums are read from the stand-in before the run;
 * geometry is checked against figures worked out by hand on the sphere of radius 6 371 009 m.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobsTest {

    /**
     * Radius in metres used for both the line length and the area; changing it shifts every
     * geometry expectation together.
     */
    private static final double EARTH = 6371009;
    /**
     * Starts at the wall-clock time and goes up by one millisecond per capture.
     */
    private static long fixTime = System.currentTimeMillis();

    @Test
    public void measureTabShowsTotalsInTheWorkspaceCurrencyAndReloadsOnPull() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        // The expected cost total is every measure's costTotal plus two fixed costs charged per
        // day so far, 15 a day and 8.5 a day, each over its own range. Production is done × price,
        // summed over all measures.
        double production = 0, cost = fixedCostSoFar("2025-01-01", "2027-12-31", 15) + fixedCostSoFar("2025-03-01", "2025-09-30", 8.5);
        for (Measure m : measures()) {
            production += m.getDone() * m.getPrice();
            cost += m.getCostTotal();
        }
        click(main, R.id.navigation_measure);
        // Waits for a measure row to appear before the totals are read.
        waitFor(() -> find(main, "Canalización eléctrica"));
        assertEquals(formatNumber(production) + " €", text(main, R.id.productionTotalTextView));
        assertEquals(formatNumber(cost) + " €", text(main, R.id.costTotalTextView));
        // The fixed-costs row's container stays hidden until the cost menu is opened below.
        assertEquals(View.GONE, ((View) find(main, "Fixed costs").getParent()).getVisibility());

        click(main, R.id.costMenuView);
        assertEquals(View.VISIBLE, ((View) find(main, "Fixed costs").getParent()).getVisibility());
        // This fixed cost's row shows only its own charge so far, 8.5 for each day of its range up
        // to today.
        assertEquals(formatNumber(fixedCostSoFar("2025-03-01", "2025-09-30", 8.5)) + " €", money(main, "Seguro de obra"));

        // Adds 2 × 45 = 90 to measure 2 directly on the backend, so the screen only shows it after
        // the pull refresh.
        addCostValues(2, new CostValueBody(4, "2", "0")); // 2 h of Miniexcavadora at 45 on "Pavimentado de acera"
        // The measure tab's fragment is found by the tag "4", and the pull is done on its
        // SwipeRefreshLayout.
        pullToRefresh(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.swipeRefreshLayout));
        String grown = formatNumber(cost + 90) + " €";
        waitFor(() -> grown.equals(text(main, R.id.costTotalTextView)));
    }

    @Test
    public void summaryShowsDoneAndProducedAndOpensItsFourScreens() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        Measure lamps = measure("Farolas instaladas");
        Activity summary = summary(main, "Farolas instaladas");
        assertEquals(formatNumber(lamps.getDone()) + " ud", text(summary, R.id.totalTextView));
        // Produced is done × 450, this measure's price; for example, 3 units done gives 1350.
        assertEquals(formatNumber(lamps.getDone() * 450) + " €", text(summary, R.id.producedTextView));
        assertEquals(formatNumber(lamps.getCostTotal()) + " €", text(summary, R.id.costTextView));

        // The two arrays are paired by index: button i must start screens[i].
        int[] buttons = {R.id.toMapButton, R.id.costButton, R.id.costListTextView, R.id.productionListTextView};
        Class<?>[] screens = {MeasureMapActivity.class, CostsActivity.class, CostsListActivity.class, MeasureListActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(summary, buttons[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The map screen receives the whole Measure as the serializable extra "measure"; the
            // other three receive only the int "measureId", whose -1 default would fail the
            // comparison.
            assertEquals(lamps.getId(), i == 0 ? ((Measure) started.getSerializableExtra("measure")).getId() : started.getIntExtra("measureId", -1));
        }
    }

    /** A push for a measure deleted since (the backend answers 404) closes its summary instead of loading it forever. */
    @Test
    public void aPushForAMeasureTheBackendDoesNotKnowClosesItsSummary() throws Exception {
        start(ANA, ANA_PASSWORD);
        // Waits for the signed-in user to be loaded before the push arrives.
        waitFor(Globals.user::getValue);
        // The id travels as a string extra; 999 is a measure the backend does not have.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MessagingService.class).putExtra("measureId", "999");
        // create then startCommand hands the intent to the service; the summary it opens is picked
        // up by next.
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);
        Activity summary = next(MeasureDescriptionActivity.class);
        waitFor(summary::isFinishing);
        // The finishing summary must also have dismissed its progress dialog.
        assertFalse(spinning());
    }

    @Test
    public void lengthCapturedOnTheMapIsSavedAndShownAsDone() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        // The done amount before the new line is added; the produced and total checks at the end
        // add the new length to it.
        double done = measure("Canalización eléctrica").getDone();
        List<MeasureWaypoint> saved = waypoints(1);
        Activity summary = summary(main, "Canalización eléctrica");
        click(summary, R.id.toMapButton);
        Activity screen = next(MeasureMapActivity.class);
        GoogleMap map = map(screen);
        // One marker per stored point.
        assertEquals(saved.size(), map.getMarkers().size());
        // One polyline per stored captured point with pos 10, the position a new line's first
        // point gets, as the check on first.getPos() below shows.
        assertEquals(saved.stream().filter(p -> p.getByHand() == 0 && p.getPos() == 10).count(), map.getPolylines().size());

        capture(screen, 40.4168, -3.7038, 650);
        capture(screen, 40.4175, -3.7030, 650); // off by some metres: dragged into place below
        // With captured points on the map, typing a total by hand is switched off.
        assertFalse(screen.findViewById(R.id.writeButton).isEnabled());
        // A far-off third point, there only to be removed by undo.
        capture(screen, 40.5, -3.5, 650);
        click(screen, R.id.undoButton);
        // The marker tagged 1 is the second captured point; dragging it due north of the first
        // leaves a line exactly 0.001° of latitude long.
        Marker second = map.getMarkers().stream().filter(m -> Integer.valueOf(1).equals(m.getTag())).findFirst().get();
        map.dragMarker(second, new LatLng(40.4178, -3.7038));
        // The newest polyline has two points, so undo removed the third capture.
        assertEquals(2, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());

        click(screen, R.id.saveButton);
        // 0.001° is 1.7453e-5 rad; times 6 371 009 m this gives the length.
        double length = EARTH * Math.toRadians(0.001); // along the meridian: 111.195 m
        assertEquals("Add " + formatNumber(length) + " m?", text(ShadowDialog.getLatestDialog(), R.id.textTextView));
        press(ShadowDialog.getLatestDialog(), R.id.confirmButton);
        waitFor(screen::isFinishing);

        List<MeasureWaypoint> now = waypoints(1);
        // The new points are appended after the stored ones: the first carries the line's total
        // and pos 10, and the second has the dragged latitude.
        MeasureWaypoint first = now.get(saved.size()), last = now.get(saved.size() + 1);
        assertEquals(saved.size() + 2, now.size());
        assertEquals(length, first.getTotal(), 0.001);
        assertEquals(40.4178, last.getLatitude(), 1e-9);
        assertEquals(10, first.getPos());

        back(summary);
        back(main);
        // Produced is (done + length) × 12.5, this measure's price; waitFor polls until the tab
        // shows it.
        String produced = formatNumber((done + length) * 12.5) + " €";
        waitFor(() -> produced.equals(money(main, "Canalización eléctrica")));
        assertEquals(formatNumber(done + length) + " m", text(summary(main, "Canalización eléctrica"), R.id.totalTextView));
    }

    /**
     * A measure of Cuadrilla A lays its group's map image (downloaded by the measure screen itself) over
     * its corners, and the map-images button hides and shows it; a measure of Oficina técnica (no map) shows none.
     */
    @Test
    public void theMeasuresWorkgroupMapImageLiesOverItsCornersAndItsButtonHidesIt() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        // The group's map image name, used both in blob storage and in the local maps folder.
        String image = "6b0f2d7e-8f3a-4c55-9a41-2f1d3c4b5a60.png";
        File file = new File(main.getExternalFilesDir(null), "maps/" + image);
        // Removing both the file and its entry in Globals.downloadedPaths makes the map screen
        // download the image again, so the byte comparison below checks this run's download.
        file.delete();
        Globals.downloadedPaths.remove(file.getAbsolutePath());
        Activity summary = summary(main, "Canalización eléctrica");
        click(summary, R.id.toMapButton);
        Activity screen = next(MeasureMapActivity.class);
        GoogleMap map = map(screen);
        // The overlay appears only after the download, hence the wait for exactly one.
        waitFor(() -> map.getGroundOverlays().size() == 1);
        GroundOverlay overlay = map.getGroundOverlays().get(0);
        LatLngBounds corners = overlay.getBounds();
        // Corners are compared exactly (delta 0), south-west then north-east, each as latitude and
        // longitude.
        assertArrayEquals(new double[]{40.4140, -3.7095, 40.4175, -3.7020},
                new double[]{corners.southwest.latitude, corners.southwest.longitude, corners.northeast.latitude, corners.northeast.longitude}, 0);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // Reads the same blob straight from Azure storage, container "maps", with the app's
        // connection string.
        CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN).createCloudBlobClient().getContainerReference("maps")
                .getBlockBlobReference(image).download(blob);
        assertArrayEquals(blob.toByteArray(), Files.readAllBytes(file.toPath()));
        // Two clicks on the same overlay object: hidden, then shown again.
        click(screen, R.id.mapImagesButton);
        assertFalse(overlay.isVisible());
        click(screen, R.id.mapImagesButton);
        assertTrue(overlay.isVisible());
        click(screen, R.id.backButton);
        // The map, the summary and the main screen are left in turn, so the next summary opens
        // from the measure tab.
        back(summary).onBackPressed();
        back(main);

        click(summary(main, "Farolas instaladas"), R.id.toMapButton);
        GoogleMap lamps = map(next(MeasureMapActivity.class));
        int saved = waypoints(3).size();
        // Waiting until every stored point is drawn, then settling, makes sure loading has
        // finished before the test checks that no overlay was added.
        waitFor(() -> lamps.getMarkers().size() == saved);
        settle();
        assertTrue(lamps.getGroundOverlays().isEmpty());
    }

    /** Opened without the location permission, the measure map still shows its stored points and lets go of the spinner. */
    @Test
    public void mapOpenedWithoutLocationPermissionStillLoadsItsPoints() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        // Denied after start, so it is the map screen that meets the missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Read before the map opens; the wait below fails if the screen stops before drawing them
        // all.
        int saved = waypoints(3).size();
        click(summary(main, "Farolas instaladas"), R.id.toMapButton);
        GoogleMap map = map(next(MeasureMapActivity.class));
        waitFor(() -> map.getMarkers().size() == saved);
        assertFalse(spinning());
    }

    /** An area closed from four captured corners, checked against the hand-worked rectangle on the sphere. */
    @Test
    public void areaOfFourCapturedCornersMatchesTheSphericalRectangle() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        // The index where the new area's point lands in the list.
        int before = waypoints(2).size();
        Activity summary = summary(main, "Pavimentado de acera");
        click(summary, R.id.toMapButton);
        Activity screen = next(MeasureMapActivity.class);
        capture(screen, 40.4168, -3.7038, 650);
        capture(screen, 40.4178, -3.7038, 650);
        // Two corners do not close an area, so saving is still off.
        assertFalse(screen.findViewById(R.id.saveButton).isEnabled());
        capture(screen, 40.4178, -3.7028, 650);
        capture(screen, 40.4168, -3.7028, 650);
        click(screen, R.id.saveButton);
        press(ShadowDialog.getLatestDialog(), R.id.confirmButton);
        waitFor(screen::isFinishing);

        // The total on the first new point must match rectangle() to within 0.01 m².
        assertEquals(rectangle(), waypoints(2).get(before).getTotal(), 0.01);
    }

    /** A count of units from captured points (type 3), and a total typed by hand for a custom type (9). */
    @Test
    public void unitsAreCountedAndHandTypedTotalsAreSaved() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        // Counts before the run; the first new point of each measure lands at these indices.
        int lamps = waypoints(3).size(), hours = waypoints(4).size();
        Activity summary = summary(main, "Farolas instaladas");
        click(summary, R.id.toMapButton);
        Activity screen = next(MeasureMapActivity.class);
        capture(screen, 40.4168, -3.7038, 650);
        capture(screen, 40.4170, -3.7036, 650);
        click(screen, R.id.saveButton);
        // Two captured points count as 2 units.
        assertEquals("Add 2 ud?", text(ShadowDialog.getLatestDialog(), R.id.textTextView));
        press(ShadowDialog.getLatestDialog(), R.id.confirmButton);
        waitFor(screen::isFinishing);
        assertEquals(2.0, waypoints(3).get(lamps).getTotal(), 0);
        // The new point's pos is ten past the stored ones; for example, with 3 points stored
        // before, 3 × 10 + 10 = 40.
        assertEquals(lamps * 10 + 10, waypoints(3).get(lamps).getPos());
        back(summary);
        back(main);

        summary = summary(main, "Horas de grúa");
        click(summary, R.id.toMapButton);
        screen = next(MeasureMapActivity.class);
        // This measure's total is typed by hand, so "Add my location" is off.
        assertFalse(screen.findViewById(R.id.setUbicationButton).isEnabled());
        click(screen, R.id.writeButton);
        Dialog typed = ShadowDialog.getLatestDialog();
        assertEquals("Enter the h", text(typed, R.id.dialogName));
        // The typed value goes into the dialog's altitude field, which this dialog uses for the
        // total.
        enter(typed, R.id.altitudeEditText, "7.5");
        press(typed, R.id.confirmButton);
        backendFails(0); // saving offline shows the error and keeps the screen
        click(screen, R.id.saveButton);
        press(ShadowDialog.getLatestDialog(), R.id.confirmButton);
        // The global error message comes up in an AlertDialog, which alert() reads and dismisses.
        assertEquals(screen.getString(R.string.error_message_global), alert());
        assertFalse(spinning() || screen.isFinishing());
        // With the backend back, the same typed total is still on screen and saves as 7.5 h.
        backendBack();
        click(screen, R.id.saveButton);
        assertEquals("Add 7.5 h?", text(ShadowDialog.getLatestDialog(), R.id.textTextView));
        press(ShadowDialog.getLatestDialog(), R.id.confirmButton);
        waitFor(screen::isFinishing);
        MeasureWaypoint entry = waypoints(4).get(hours);
        assertEquals(7.5, entry.getTotal(), 0);
        // byHand 1 marks a typed total, unlike captured points.
        assertEquals(1, entry.getByHand());
    }

    /**
     * In the free workspace 2 a weight is area × mean typed height × density (type 5), yesterday's entries don't
     * count, and the sixth entry of the day is refused with the limit message.
     */
    @Test
    public void weightUsesDensityAndTheFreePlanStopsAtTheDailyLimit() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        // Five entries for measure 6, one minute apart and a day old; the save in workspace 2
        // below still goes through, so they do not count toward today's limit.
        for (int i = 0; i < 5; i++) saveByHand(6, 1, new Date(System.currentTimeMillis() - 86_400_000L - i * 60_000L));
        // Switches to workspace 2 through the workspace list.
        click(main, R.id.workspaceButton);
        Activity workspaces = next();
        tap(workspaces, "Parque Solar Sur");
        back(main);
        int before = waypoints(6).size();
        Activity summary = summary(main, "Tierras retiradas");
        click(summary, R.id.toMapButton);
        Activity screen = next(MeasureMapActivity.class);
        // Heights typed for the four corners; their mean is (2 + 3 + 4 + 3) / 4 = 3 m.
        double[] heights = {2, 3, 4, 3};
        double[][] corners = {{40.4168, -3.7038}, {40.4178, -3.7038}, {40.4178, -3.7028}, {40.4168, -3.7028}};
        for (int i = 0; i < 4; i++) {
            capture(screen, corners[i][0], corners[i][1], 650);
            // For this type, every captured point asks for its height.
            assertEquals("Enter the height of this point (m)", text(ShadowDialog.getLatestDialog(), R.id.dialogName));
            enter(ShadowDialog.getLatestDialog(), R.id.altitudeEditText, String.valueOf(heights[i]));
            press(ShadowDialog.getLatestDialog(), R.id.confirmButton);
        }
        click(screen, R.id.saveButton);
        press(ShadowDialog.getLatestDialog(), R.id.confirmButton);
        waitFor(screen::isFinishing);
        // Expected about 9413.50 × 3 × 1.8 = 50832.9.
        assertEquals(rectangle() * 3 * 1.8, waypoints(6).get(before).getTotal(), 0.05); // mean height 3 m, 1.8 t/m³

        // Fills today's quota directly on the backend: hand entries dated now are added while
        // checkMeasureLimit keeps answering 1.
        while (api().checkMeasureLimit(token(), 2, 1, 5).execute().body().getRespuesta() == 1)
            saveByHand(6, 1, new Date());
        back(summary);
        back(main);
        summary = summary(main, "Tierras retiradas");
        click(summary, R.id.toMapButton);
        screen = next(MeasureMapActivity.class);
        click(screen, R.id.writeButton);
        enter(ShadowDialog.getLatestDialog(), R.id.altitudeEditText, "12");
        press(ShadowDialog.getLatestDialog(), R.id.confirmButton);
        click(screen, R.id.saveButton);
        press(ShadowDialog.getLatestDialog(), R.id.confirmButton);
        // Polls until the latest dialog contains the limit message, then returns that dialog.
        Dialog refused = waitFor(() -> find(ShadowDialog.getLatestDialog(), "You have reached the daily limit of measures.") != null
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(refused.isShowing());
        // After the refusal, the map screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void productionListCorrectsARecentHandValueAndShowsAValueOnTheMap() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        // A hand value of 3 made now; the id of its point is kept for the final check.
        int id = saveByHand(4, 3, new Date());
        Activity summary = summary(main, "Horas de grúa");
        click(summary, R.id.productionListTextView);
        Activity list = next(MeasureListActivity.class);
        // The seed's older 6 h entry cannot be edited; only the recent value can.
        TextView old = waitFor(() -> (TextView) find(list, "6"));
        assertFalse(old.isEnabled());
        assertTrue(find(list, "360 €") != null); // the seed's day: 6 h at 60
        TextView recent = (TextView) find(list, "3");
        assertTrue(recent.isEnabled());

        // The row holds the value; its first child is a group whose second child is the time
        // label.
        View row = (View) recent.getParent();
        TextView time = (TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1);
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        // Tapping the time opens that value's point on its own map; saveByHand stored it at
        // 40.4168, -3.7038.
        press(time);
        Activity viewer = next(MeasureMapViewerActivity.class);
        assertEquals(1, map(viewer).getMarkers().size());
        assertEquals(40.4168, map(viewer).getMarkers().get(0).getPosition().latitude, 1e-9);
        click(viewer, R.id.backButton);
        back(list);

        // "4." is not accepted as a number, so save is disabled.
        recent.setText("4.");
        assertFalse(list.findViewById(R.id.saveButton).isEnabled());
        // The plus button adds 0.5: "4,5" is read as 4.5 and becomes 5, and "4" becomes 4.5.
        recent.setText("4,5"); // a decimal comma
        row.findViewById(R.id.plusButton).performClick();
        assertEquals("5", recent.getText().toString());
        recent.setText("4");
        row.findViewById(R.id.plusButton).performClick();
        assertEquals("4.5", recent.getText().toString());
        assertTrue(list.findViewById(R.id.saveButton).isEnabled());
        click(list, R.id.saveButton);
        waitFor(list::isFinishing);
        // The edited value is found on the backend by the id that saveByHand returned.
        assertEquals(4.5, waypoints(4).stream().filter(p -> p.getId() == id).findFirst().get().getTotal(), 0);
    }

    @Test
    public void typedCostAmountsAreSavedAndTheMeasureCostGrows() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        double cost = measure("Farolas instaladas").getCostTotal();
        // Cost values stored for measure 3 before the save.
        int values = costValues(3).size();
        Activity summary = summary(main, "Farolas instaladas");
        click(summary, R.id.costButton);
        Activity costs = next(CostsActivity.class);
        waitFor(() -> find(costs, "Peón"));
        // Nothing has been typed yet, so save is off.
        assertFalse(costs.findViewById(R.id.saveCostsButton).isEnabled());
        List<TextView> amounts = amounts(costs);
        amounts.get(0).setText("2");   // Oficial de 1ª
        amounts.get(1).setText("1");   // its extra hours
        amounts.get(2).setText("0");   // Peón: zero doesn't count
        // Switches the cost group to supplies through the group picker.
        click(costs, R.id.groupNameCard);
        tap(costs, "Suministros");
        waitFor(() -> find(costs, "Saco de cemento"));
        amounts(costs).get(0).setText("10");
        backendFails(0); // saving offline shows the error and keeps the screen
        click(costs, R.id.saveCostsButton);
        assertEquals(costs.getString(R.string.error_message_global), alert());
        assertFalse(spinning() || costs.isFinishing());
        backendBack();
        click(costs, R.id.saveCostsButton);
        waitFor(costs::isFinishing);

        // Two new values: the 2 h and its 1 extra hour go as one value, and the 10 sacks as
        // another, while the zero is dropped.
        assertEquals(values + 2, costValues(3).size());
        // 45 + 30 + 68 = 143 is added to the measure's cost.
        double added = 2 * 22.5 + 1 * 30 + 10 * 6.8;
        assertEquals(cost + added, measure("Farolas instaladas").getCostTotal(), 1e-9);
        back(summary);
        back(main);
        click(main, R.id.costMenuView);
        String grown = formatNumber(cost + added) + " €";
        waitFor(() -> grown.equals(money(main, "Farolas instaladas")));
    }

    @Test
    public void newCostTypeAndNewCostAppearAfterTheChecks() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        Activity summary = summary(main, "Horas de grúa");
        click(summary, R.id.costButton);
        Activity costs = next(CostsActivity.class);
        tap(costs, "New cost");
        Activity newCost = next(NewCostActivity.class);
        waitFor(() -> find(newCost, "Machinery"));
        click(newCost, R.id.saveButton);
        // Saving before a type is chosen only raises this alert.
        assertEquals("Select a type for the cost.", alert());

        click(newCost, R.id.newTypeTextView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        enter(dialog, R.id.firstEditText, "Grúa torre");
        // A new type needs both a name and a unit; with only the name, confirm stays off.
        assertFalse(dialog.findViewById(R.id.confirmButton).isEnabled());
        enter(dialog, R.id.secondEditText, "d");
        press(dialog, R.id.confirmButton);
        waitFor(() -> find(newCost, "Grúa torre"));

        click(newCost, R.id.typeView);
        tap(newCost, "Grúa torre");
        click(newCost, R.id.saveButton);
        // With a type but no name or price, saving raises this alert.
        assertEquals("Fill in every field.", alert());
        type(newCost, R.id.costNameEditText, "Gruista");
        type(newCost, R.id.priceEditText, "25");
        click(newCost, R.id.saveButton);
        waitFor(newCost::isFinishing);

        back(costs);
        // The unit is the first child of the row that holds the new cost's name.
        TextView unit = (TextView) ((ViewGroup) waitFor(() -> find(costs, "Gruista")).getParent()).getChildAt(0);
        assertEquals("d", unit.getText().toString());

        // With an error answer for the cost types, opening the screen shows the global error.
        backendFails(500); // the cost types request answers an error
        tap(costs, "New cost");
        Activity failed = next(NewCostActivity.class);
        assertEquals(failed.getString(R.string.error_message_global), alert());
    }

    @Test
    public void pastCostValuesComePagedByTwentyWithDayTotalsAndRecentOnesCanBeCorrected() throws Exception {
        Activity main = start(ANA, ANA_PASSWORD);
        // 22 values of one sack each, added today on measure 1, two more than the list's first
        // page.
        CostValueBody[] bags = new CostValueBody[22];
        for (int i = 0; i < bags.length; i++) bags[i] = new CostValueBody(3, "1", "0"); // Saco de cemento, 6.8
        addCostValues(1, bags);
        Activity summary = summary(main, "Canalización eléctrica");
        click(summary, R.id.costListTextView);
        Activity list = next(CostsListActivity.class);
        waitFor(() -> find(list, "Saco de cemento"));
        // The first page shows 20 amount fields.
        assertEquals(20, amounts(list).size());

        ScrollView scroll = list.findViewById(R.id.scrollView);
        // Scrolling to the bottom of the content loads the next page.
        scroll(scroll, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // 376 = 8 × 22.5 + 2 × 30 + 20 × 6.8 = 180 + 60 + 136.
        waitFor(() -> find(list, "376 €")); // the seed's day: 8 h and 2 extra h of Oficial, 20 bags
        List<TextView> amounts = amounts(list);
        // All 22 of today's fields, plus the seed day's 3.
        assertEquals(22 + 3, amounts.size());
        // Today's total: 22 × 6.8 = 149.6.
        assertEquals(formatNumber(22 * 6.8) + " €", text(list, R.id.totalTextView)); // today's, the first day
        // Index 22 is the first field of the older day, which cannot be edited.
        assertFalse(amounts.get(22).isEnabled());

        amounts.get(0).setText("2.5");
        click(list, R.id.saveButton);
        waitFor(list::isFinishing);
        // The first value from the backend is the one corrected at index 0.
        assertEquals(2.5, costValues(1).get(0).getValue(), 0);
    }

    // ---- the user's side ----

    /** The summary of a measure, reached from the measure tab. */
    private static Activity summary(Activity main, String measure) throws Exception {
        // Opens the measure tab again each time, so this works from any tab.
        click(main, R.id.navigation_measure);
        tap(main, measure);
        return next(MeasureDescriptionActivity.class);
    }

    /** The device is at the given place; the user taps "Add my location". */
    private static void capture(Activity screen, double lat, double lng, double altitude) throws InterruptedException {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAltitude(altitude);
        // The pre-increment keeps every fix newer than the one before.
        here.setTime(++fixTime);
        // The fix becomes the shadow LocationManager's last known GPS location, set before the
        // button click below.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        click(screen, R.id.setUbicationButton);
    }

    private static void tap(Activity screen, String text) throws InterruptedException {
        // Climbs from the view showing the text to the nearest ancestor with a click listener,
        // since a row may take clicks on its container.
        View view = waitFor(() -> find(screen, text));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // settle lets the click's follow-up work run before the caller looks at the screen.
        settle();
    }

    private static void press(Dialog dialog, int id) throws InterruptedException {
        press(dialog.findViewById(id));
    }

    private static void press(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void enter(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String alert() {
        // Reads the latest dialog as an androidx AlertDialog and dismisses it, so a later alert()
        // reads a newer one.
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        alert.dismiss();
        return message;
    }

    /** Whether a loading spinner (a ProgressDialog) is still up. */
    private static boolean spinning() {
        // The isShowing check leaves out shown dialogs that have since been dismissed.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private static GoogleMap map(Activity screen) throws InterruptedException {
        // getMapAsync hands the map to a callback; waitFor polls until it has been set.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) screen.findViewById(R.id.mapView)).getMapAsync(map::set);
        return waitFor(map::get);
    }

    // ---- reading the screen ----

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The money shown beside a row's name. */
    private static String money(Activity screen, String name) {
        View row = find(screen, name);
        // Returns null when no view shows that name, so waitFor can poll on it; the amount is the
        // second child of the name's parent.
        return row == null ? null : ((TextView) ((ViewGroup) row.getParent()).getChildAt(1)).getText().toString();
    }

    /** The amount fields of a cost screen, top to bottom. */
    private static List<TextView> amounts(Activity screen) {
        List<TextView> found = new ArrayList<>();
        // Depth-first from the screen's linearLayout, keeping the views with id costNumber in
        // layout order.
        collect(screen.findViewById(R.id.linearLayout), found);
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        if (view.getId() == R.id.costNumber) found.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
    }

    private static View find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    private static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Exact text match; the first match found depth-first wins, and null means none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    // ---- the backend stand-in, through the app's own client ----

    private static EndpointApi api() {
        return ApiAdapter.getEndpointApi();
    }

    private static String token() {
        // Forces a fresh token and reads the Task result directly.
        return FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken();
    }

    private static List<Measure> measures() throws Exception {
        // Runs synchronously with execute() on the test thread; body() is the parsed list.
        return api().getAllMeasures(token(), 1, 1).execute().body();
    }

    private static Measure measure(String name) throws Exception {
        return measures().stream().filter(m -> m.getMeasureName().equals(name)).findFirst().get();
    }

    private static List<MeasureWaypoint> waypoints(int measureId) throws Exception {
        return api().getMeasureWaypoints(token(), measureId).execute().body();
    }

    private static List<CostValue> costValues(int measureId) throws Exception {
        return api().getCostValues(token(), measureId, 1000, 0).execute().body();
    }

    private static void addCostValues(int measureId, CostValueBody... values) throws Exception {
        CostBody body = new CostBody(token(), new ArrayList<>(java.util.Arrays.asList(values)), measureId, 1);
        // The test fails at once unless the backend answers respuesta 1.
        assertEquals(1, api().uploadCosts(body).execute().body().getRespuesta());
    }

    /** Stores a hand-typed value made at that time, as the map screen does, and returns its point's id. */
    private static int saveByHand(int measureId, double total, Date at) throws Exception {
        // A single point whose time is formatted as yyyy-MM-dd HH:mm:ss in the default time zone.
        ArrayList<MeasureCoordinate> point = new ArrayList<>(Collections.singletonList(
                new MeasureCoordinate(40.4168, -3.7038, 650d, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at))));
        api().uploadMeasureWaypoints(new MeasureBody(token(), measureId, point, 0, "", total, 1, 1)).execute();
        List<MeasureWaypoint> all = waypoints(measureId);
        // The newest point is taken to be the last one in the list.
        return all.get(all.size() - 1).getId();
    }

    /** The area between latitudes 40.4168 and 40.4178 and longitudes -3.7038 and -3.7028: R²·Δλ·(sin φ2 − sin φ1), 9413.50 m². */
    private static double rectangle() {
        // R²·Δλ is about 7.0842e8 m² and sin φ2 − sin φ1 about 1.3288e-5, so their product is
        // about 9413.5 m².
        return EARTH * EARTH * Math.toRadians(0.001) * (Math.sin(Math.toRadians(40.4178)) - Math.sin(Math.toRadians(40.4168)));
    }

    /** A fixed cost's charge up to today, counted by hand in whole UTC days, both ends included. */
    private static double fixedCostSoFar(String start, String end, double daily) {
        // Example: daily 8.5, with the start five days back and the end still ahead, gives
        // DAYS.between 5, plus one makes 6 days, so 51. Once today is past end, the count stops at
        // end.
        LocalDate today = LocalDate.now(ZoneOffset.UTC), last = LocalDate.parse(end);
        return daily * (ChronoUnit.DAYS.between(LocalDate.parse(start), today.isBefore(last) ? today : last) + 1);
    }
}
