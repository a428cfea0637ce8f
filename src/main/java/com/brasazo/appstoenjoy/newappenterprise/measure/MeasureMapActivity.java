/*
 * Shows a map on which the user adds new waypoints to a measure, draws them next to the measure's
 * stored waypoints, derives a length, area, count, volume or weight from them and uploads the
 * result. onCreate reads the measure and ids from the intent and asks for the map. onMapReady then
 * calls checkPreviousWaypoints, which draws the stored waypoints, dismisses the loading dialog and
 * starts downloadMapImages to lay workgroup images over the map. New points live in newWaypoints;
 * m2Markers and m2Polyline are redrawn from that list, and each draggable marker is tagged with
 * its index in it. The handPoi flag switches undo, dragging and saving to a single point whose
 * quantity is typed in. Saving opens a comment dialog, checks a server-side limit, then uploads
 * through the save method for the measure type and finishes with RESULT_OK.
 */
package com.brasazo.appstoenjoy.newappenterprise.measure;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.LiveData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.maps.android.SphericalUtil;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.AltitudeDialog;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.NewMeasureDialog;
import com.brasazo.appstoenjoy.newappenterprise.fragments.MapFragment;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupMapEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.WorkgroupMaps;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.Measure;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureCoordinate;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.pojo.WorkgroupResource;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.brasazo.appstoenjoy.newappenterprise.utils.MathUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own map-ready, marker-click and marker-drag listener. The last two are
 * registered on the map in onMapReady, so they receive no events before it runs.
 */
public class MeasureMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener {

    /**
     * The MapView gets onCreate, onResume, onPause and onDestroy forwarded from this activity's
     * matching callbacks, since a MapView needs its host to forward them.
     */
    private MapView mapView;
    /**
     * Null until onMapReady assigns it; the drawing methods dereference it without a check.
     */
    private GoogleMap myMap;
    /**
     * Kept as a field so that saveMeasures, called from the confirm listener, can dismiss the same
     * dialog the tap came from.
     */
    private NewMeasureDialog dialog;

    /**
     * One non-cancelable spinner shared by loading, locating and saving. Whichever path shows it
     * must dismiss it, directly or through showError, or the screen stays blocked.
     */
    ProgressDialog loadDialog;
    private ImageButton backButton, saveButton, centerMapButton, satelliteButton, undoButton, mapImagesButton;
    private TextView measureNameTextView;
    private CardView setUbicationButton, writeButton;
    /**
     * Marker icons decoded once at 30% size. resizedBitmap marks stored waypoints and secondBitmap
     * marks the new, draggable ones.
     */
    private Bitmap resizedBitmap, secondBitmap;
    /**
     * The single marker placed in hand mode; undoLastWaypoint removes it through this reference.
     */
    private Marker handMarker;
    /**
     * The value typed in hand mode, set by setAltitude. openNewMeasureDialog shows it and
     * saveHandPoi sends it as the done quantity.
     */
    private Double handTotal;
    private AltitudeDialog altitudeDialog;

    /**
     * Tracks the current map type so changeMapType knows which one to switch to.
     */
    private boolean isSatellite = false;
    /**
     * Visibility of the workgroup image overlays. Overlays added after a toggle take the current
     * value in AsyncTaskWaiter.
     */
    private boolean mapImages = true;
    /**
     * Set by getWriteUbication and cleared by its failure paths or by undoLastWaypoint. While
     * true, dragging skips the redraw, undo removes handMarker and saving goes through
     * saveHandPoi.
     */
    private boolean handPoi = false;


    /**
     * Ground overlays currently on the map, kept so the images button can hide or show them
     * together.
     */
    private  ArrayList<GroundOverlay> overlays = new ArrayList<>();
    /**
     * Map entries of the measure's workgroup. downloadMapImages fills it, and AsyncTaskWaiter
     * reads it again to place the images once the downloads end.
     */
    private final ArrayList<WorkgroupMapEntity> workgroupMaps = new ArrayList<>();


    Measure measure;
    /**
     * Waypoints already stored for the measure, fetched in checkPreviousWaypoints. They are drawn
     * but not draggable, and their count sets the pos sent by unit and hand saves of type 3.
     */
    List<MeasureWaypoint> previousWaypoints = new ArrayList<>();
    /**
     * Points added in this session, in tap order. That order shapes the drawn line and the
     * computed length and area, and a new marker's tag is its index here.
     */
    private ArrayList<MeasureCoordinate> newWaypoints = new ArrayList<>();

    /**
     * Markers for newWaypoints. Most types rebuild this list from scratch on each change so tags
     * stay equal to indexes, while unit measures append and drop single markers.
     */
    private ArrayList<Marker> m2Markers = new ArrayList<>();
    /**
     * Line through the new points, replaced whenever the markers are rebuilt; null while none is
     * drawn.
     */
    private Polyline m2Polyline = null;
    /**
     * Shapes drawn from the stored waypoints, kept so they can be removed from the map.
     */
    private ArrayList<Polyline> previousPolylines = new ArrayList<>();
    private ArrayList<Polygon> previousPolygons = new ArrayList<>();


    /**
     * Both default to -1 when the intent lacks them. They are sent with the limit check and the
     * upload, and used to query the offline workgroups.
     */
    private int userId = -1;
    private int workspaceId = -1;
    /**
     * Set by saveMeasures because the save methods run later, inside asynchronous callbacks, and
     * read it from here.
     */
    private String comment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_map);

        // The loading dialog and icons must exist first: loadDialog is shown below, and the icons
        // are used when the stored waypoints are drawn.
        setLoadingDialog();
        setBitmaps();


        userId = getIntent().getIntExtra("userId", -1);
        workspaceId = getIntent().getIntExtra("workspaceId", -1);
        // The measure is read before getReferences, which puts its name on screen and needs a
        // non-null measure.
        measure = (Measure) getIntent().getSerializableExtra("measure");


        getReferences();

        mapView = findViewById(R.id.mapView);
        // MapView needs its own onCreate with the saved state before getMapAsync is called.
        mapView.onCreate(savedInstanceState);
        // Initialising the maps library readies BitmapDescriptorFactory for the icons; a failure
        // is only logged.
        try {
            MapsInitializer.initialize(this.getApplicationContext());
        } catch (Exception e) {
            Log.d("Mapa",e.getMessage());
        }

        // The dialog is non-cancelable and stays up until checkPreviousWaypoints finishes or
        // closes the activity, so no button can be tapped before the map and the stored waypoints
        // are ready.
        loadDialog.show();

        // With no new points yet there is nothing to save or undo.
        disableSaveButton();
        disableUndoButton();

        // Returns at once; onMapReady runs later on the main thread.
        mapView.getMapAsync(this);


    }



    /**
     * The map resumes after the activity, and below it pauses and is destroyed before the
     * activity, mirroring the order of creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Runs before onCreate, so every resource loaded later, including the loading text, follows
     * the language saved under previousLanguage in the UserInfo preferences. With none saved, the
     * base context and its locale are kept.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = newBase.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String language = preferences.getString("previousLanguage", null);

        if (language != null) {
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(language)));
        } else {
            super.attachBaseContext(newBase);
        }

    }


    /**
     * Both icons are built once here and reused for every marker rather than decoded per marker.
     */
    private void setBitmaps()  {
        resizedBitmap = bitmapSizeByScall(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.map_poi), .3f);
        secondBitmap = bitmapSizeByScall(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.secondary_map_poi), .3f);
    }

    /**
     * Scales both sides by the same factor and rounds to whole pixels, with filtering off. A 120
     * by 160 image at 0.3 becomes 36 by 48. A factor that rounds a side to 0 makes
     * createScaledBitmap throw.
     */
    public Bitmap bitmapSizeByScall(Bitmap bitmapIn, float scall_zero_to_one_f)
    {
        Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmapIn,
                Math.round(bitmapIn.getWidth() * scall_zero_to_one_f),
                Math.round(bitmapIn.getHeight() * scall_zero_to_one_f), false);

        return bitmapOut;
    }

    /**
     * Looks up the views and routes each button to its handler. It must run after measure is set,
     * since it shows the measure name.
     */
    private void getReferences() {
        backButton = findViewById(R.id.backButton);
        saveButton = findViewById(R.id.saveButton);
        centerMapButton = findViewById(R.id.centerMapButton);
        measureNameTextView = findViewById(R.id.measureNameTextView);
        measureNameTextView.setText(measure.getMeasureName());
        setUbicationButton = findViewById(R.id.setUbicationButton);
        satelliteButton = findViewById(R.id.satelliteButton);


        satelliteButton.setOnClickListener(view -> {
            changeMapType();
        });

        centerMapButton.setOnClickListener(view -> {
            centerMap();
        });


        backButton.setOnClickListener(view -> {
            goBack();
        });


        setUbicationButton.setOnClickListener(view -> {
            getUbication();
        });

        saveButton.setOnClickListener(view -> {
            saveButtonTapped();
        });

        undoButton = findViewById(R.id.undoButton);
        undoButton.setOnClickListener(view -> {
            undoLastWaypoint();
        });



        mapImagesButton = findViewById(R.id.mapImagesButton);
        mapImagesButton.setOnClickListener(view -> {
            enableDisableMapImages();
        });


        // The write button starts hand mode, where one point gets a typed value instead of a
        // computed one.
        writeButton = findViewById(R.id.writeButton);
        writeButton.setOnClickListener(view -> {
            getWriteUbication();
        });



    }


    /**
     * Disabled buttons are also dimmed to 40% opacity, which the matching enable methods restore
     * to full.
     */
    final void disableUbicationButton() {
        setUbicationButton.setEnabled(false);
        setUbicationButton.setAlpha(.4f);
    }


    private void enableUbicationButton() {
        setUbicationButton.setEnabled(true);
        setUbicationButton.setAlpha(1.0f);
    }


    private void  disableWriteButton() {
        writeButton.setEnabled(false);
        writeButton.setAlpha(.4f);
    }

    private void  enableWriteButton() {
        writeButton.setEnabled(true);
        writeButton.setAlpha(1.0f);
    }



    /**
     * Flips the overlay visibility flag, swaps the button icon and applies the new state to every
     * overlay already on the map.
     */
    private void enableDisableMapImages() {
        if (mapImages) {
            mapImages = false;
            mapImagesButton.setImageResource(R.drawable.enable_map);

            for (GroundOverlay overlay : overlays) {
                overlay.setVisible(false);
            }

        } else {
            mapImages = true;
            mapImagesButton.setImageResource(R.drawable.disable_map);

            for (GroundOverlay overlay : overlays) {
                overlay.setVisible(true);
            }

        }
    }

    private void reloadPolygonsAndPolylines() {

        if (!previousPolylines.isEmpty()) {
            for (Polyline polyline : previousPolylines) {
                polyline.remove();
            }

            previousPolylines = new ArrayList<>();

            loadMWaypoints();
        }


        if (!previousPolygons.isEmpty()) {
            for (Polygon polygon : previousPolygons) {
                polygon.remove();
            }

            previousPolygons = new ArrayList<>();

            loadM2Waypoints();
        }
    }


    /**
     * Drops the newest point and updates buttons and drawing to match. It expects at least one
     * point; the undo button is disabled whenever the list becomes empty.
     */
    final void undoLastWaypoint() {

        newWaypoints.remove(newWaypoints.size() -1);


        // Back to the start state. For measure types up to 8 the location button returns; above 8
        // it stays disabled, as set when the stored waypoints loaded. The write button returns so
        // hand mode can be chosen again.
        if (newWaypoints.isEmpty()) {
            disableUndoButton();
            if (measure.getMeasureTypeId() <= 8) {
                enableUbicationButton();
            }
            enableWriteButton();
            disableSaveButton();
        }


        // The type decides how many points a save needs: 2 for lengths (1 and 6), 1 for unit
        // counts (3) and 3 for the shapes (2, 4, 5, 7, 8). For example, a type 2 measure going
        // from 3 points to 2 loses its save button.
        if (!handPoi && measure.getMeasureTypeId() <= 8) {


            if (measure.getMeasureTypeId() == 1 || measure.getMeasureTypeId() == 6) {
                undoMWaypoint();
                if (newWaypoints.size() < 2) {
                    disableSaveButton();
                }
            } else if (measure.getMeasureTypeId() == 3) {
                undoUnitWaypoint();
                if (newWaypoints.isEmpty()) {
                    disableSaveButton();
                }
            } else { // Estamos en 2, 4, 5, 7 u 8
                undoMWaypoint();
                if (newWaypoints.size() < 3) {
                    disableSaveButton();
                }
            }
        } else {

            // Types above 8 can add points only in hand mode, since their location button stays
            // disabled. So this branch, like hand mode itself, removes handMarker and ends hand
            // mode.
            handMarker.remove();
            disableSaveButton();
            handPoi = false;
        }



    }

    /**
     * Removes every marker and the line, then draws them again from the shortened list, which also
     * renumbers the marker tags from 0.
     */
    private void undoMWaypoint() {
        for (Marker marker : m2Markers) {
            marker.remove();
        }
        m2Markers = new ArrayList<>();

        if (m2Polyline != null) {
            m2Polyline.remove();
        }
        m2Polyline = null;

        drawM2Polyline();
    }

    /**
     * Unit markers are appended one per point, so the last marker belongs to the point just
     * removed and only it is taken off.
     */
    private void undoUnitWaypoint() {
        m2Markers.get(m2Markers.size() -1).remove();
        m2Markers.remove(m2Markers.get(m2Markers.size() -1));
    }

    private void disableUndoButton() {
        undoButton.setAlpha(.4f);
        undoButton.setEnabled(false);
    }

    private void enableUndoButton() {
        undoButton.setAlpha(1.0f);
        undoButton.setEnabled(true);
    }



    /**
     * Built non-cancelable so a back press cannot dismiss it while a request is running.
     */
    private void setLoadingDialog() {
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);

    }




    /**
     * Gets a fresh ID token, forcing a refresh, and fetches the stored waypoints of the measure. A
     * token failure, a failed call or a null body dismisses the spinner and closes the activity.
     */
    private void checkPreviousWaypoints() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                Call<List<MeasureWaypoint>> call = ApiAdapter.getEndpointApi().getMeasureWaypoints(
                        task.getResult().getToken(),
                        measure.getId());

                call.enqueue(new Callback<List<MeasureWaypoint>>() {
                    @Override
                    public void onResponse(Call<List<MeasureWaypoint>> call, Response<List<MeasureWaypoint>> response) {
                        if (response.body() == null) {
                            loadDialog.dismiss();
                            finish();
                            return;
                        }
                        previousWaypoints = response.body();

                        // Types 2, 4, 5, 7 and 8 are drawn as polygons, 1 and 6 as lines, and the
                        // rest (type 3 and anything above 8) as plain markers.
                        if (measure.getMeasureTypeId() == 2 || measure.getMeasureTypeId() == 4
                                || measure.getMeasureTypeId() == 5 || measure.getMeasureTypeId() == 7
                                || measure.getMeasureTypeId() == 8) {
                            loadM2Waypoints();
                        } else {
                            if (measure.getMeasureTypeId() == 1 || measure.getMeasureTypeId() == 6) {
                                loadMWaypoints();
                            } else {
                                loadUnitWaypoins();
                            }
                        }

                        // Types above 8 take points only through hand mode.
                        if (measure.getMeasureTypeId() > 8) {
                            disableUbicationButton();
                        }

                        loadDialog.dismiss();

                        // Images are fetched only after the stored waypoints are drawn, when the
                        // map already exists.
                        downloadMapImages();
                    }

                    @Override
                    public void onFailure(Call<List<MeasureWaypoint>> call, Throwable t) {
                        loadDialog.dismiss();

                        finish();
                    }
                });

            } else {
                loadDialog.dismiss();

                finish();
            }
        });
    }

    /**
     * Stored unit waypoints are plain markers with no line between them.
     */
    final void loadUnitWaypoins() {

        for (MeasureWaypoint waypoint : previousWaypoints) {

            Marker marker = myMap.addMarker(new MarkerOptions().position(new LatLng(waypoint.getLatitude(), waypoint.getLongitude())));
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));

        }
    }

    /**
     * Groups the stored non-hand waypoints into lines, flushing the collected points each time a
     * pos of 10 is met after the first one. Hand waypoints (byHand 1) get a marker but join no
     * line. For pos values 10, 20, 30, 10, 20 it draws a line of three points and then one of two.
     */
    final void loadMWaypoints() {

        ArrayList<LatLng> points = new ArrayList<>();
        Boolean first = true;

        for (MeasureWaypoint waypoint : previousWaypoints) {
            if (waypoint.getByHand() == 1) {
                Marker marker = myMap.addMarker(new MarkerOptions().position(new LatLng(waypoint.getLatitude(), waypoint.getLongitude())));
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
            } else {
                // pos 10 marks the start of a new segment
                if (waypoint.getPos() == 10) {
                    if (first) {
                        first = false;
                    } else {
                        Polyline polyline = myMap.addPolyline(new PolylineOptions().addAll(points));
                        previousPolylines.add(polyline);
                        polyline.setWidth(10);
                        polyline.setColor(Color.rgb(65,82,92));
                        points = new ArrayList<>();
                    }
                }
                myMap.addMarker(new MarkerOptions().position(new LatLng(waypoint.getLatitude(), waypoint.getLongitude())) ).setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
                points.add(new LatLng(waypoint.getLatitude(), waypoint.getLongitude()));
            }
        }

        // Draws the group still open when the list ends; an empty list draws nothing.
        if (!points.isEmpty()) {
            Polyline polyline = myMap.addPolyline(new PolylineOptions().addAll(points));
            previousPolylines.add(polyline);
            polyline.setWidth(10);
            polyline.setColor(Color.rgb(65,82,92));
        }

    }

    /**
     * Same grouping as loadMWaypoints, but each group becomes a filled polygon, so pos values 10,
     * 20, 30, 10, 20, 30 give two triangles.
     */
    final void loadM2Waypoints() {
        List<LatLng> points = new ArrayList<>();
        Boolean first = true;

        for (MeasureWaypoint waypoint : previousWaypoints) {
            if (waypoint.getByHand() == 1) {
                Marker marker = myMap.addMarker(new MarkerOptions().position(new LatLng(waypoint.getLatitude(), waypoint.getLongitude())));
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
            } else {
                // pos 10 marks the start of a new polygon
                if (waypoint.getPos() == 10) {
                    if (first) {
                        first = false;
                    } else {
                        Polygon polygon = myMap.addPolygon(new PolygonOptions().addAll(points));
                        previousPolygons.add(polygon);
                        polygon.setStrokeWidth(10);
                        polygon.setStrokeColor(Color.rgb(65,82,92));
                        polygon.setFillColor(Color.rgb(60,130,152));
                        points = new ArrayList<>();
                    }
                }
                myMap.addMarker(new MarkerOptions().position(new LatLng(waypoint.getLatitude(), waypoint.getLongitude()))).setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
                points.add(new LatLng(waypoint.getLatitude(), waypoint.getLongitude()));
            }
        }

        if (!points.isEmpty()) {
            Polygon polygon = myMap.addPolygon(new PolygonOptions().addAll(points));
            previousPolygons.add(polygon);
            polygon.setStrokeWidth(10);
            polygon.setStrokeColor(Color.rgb(65,82,92));
            polygon.setFillColor(Color.rgb(60,130,152));
        }
    }


    private static float[] getHsvFromColor(String color){
        float hsv[] = new float[3];
        int argb = Color.parseColor(color);
        Color.colorToHSV(argb, hsv);
        return hsv;
    }
    public static BitmapDescriptor fromColorString(String hexColorString) {
        return BitmapDescriptorFactory.defaultMarker(getHsvFromColor(hexColorString)[0]);
    }

    /**
     * Sets up the map, centres it on the last known location at zoom 16 and loads the stored
     * waypoints. With the map toolbar, compass, tilt and location button disabled, the activity's
     * own buttons are the map controls.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        myMap = googleMap;

        myMap.getUiSettings().setMapToolbarEnabled(false);
        myMap.getUiSettings().setCompassEnabled(false);
        myMap.getUiSettings().setTiltGesturesEnabled(false);
        myMap.getUiSettings().setMyLocationButtonEnabled(false);

        myMap.setOnMarkerClickListener(this);
        myMap.setOnMarkerDragListener(this);

        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        try {

            // Throws SecurityException without location permission. The catch still loads the
            // waypoints, and the map then shows no location dot.
            myMap.setMyLocationEnabled(true);

            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                // A null result means the device has no last location; the camera then stays where
                // it is.
                if (task.isSuccessful() && task.getResult() != null) {
                    double lat = task.getResult().getLatitude();
                    double lng = task.getResult().getLongitude();
                    myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(lat, lng), 16f));
                } else {
                    Log.d("ServiceError", "Error getLastLocation");
                }
            });

            // It is the step that dismisses the loading dialog shown in onCreate, so the catch
            // below runs it too.
            checkPreviousWaypoints();

        }catch (SecurityException e) {
            checkPreviousWaypoints();
            Log.d("ServiceError", e.getMessage());
        }
    }



    /**
     * Returning true consumes the click, so the map neither opens an info window nor moves the
     * camera to the marker.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        return true;
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * The marker's tag is its index in newWaypoints, and the dropped position is written back into
     * that coordinate. Only new-point markers are draggable, and each of them is given a tag when
     * drawn.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {


        int index = (int) marker.getTag();
        MeasureCoordinate coordinate = newWaypoints.get(index);
        coordinate.setLatitude(marker.getPosition().latitude);
        coordinate.setLongitude(marker.getPosition().longitude);

        // In hand mode the dragged marker is the only drawing, so nothing is redrawn. Otherwise
        // unit measures redraw their markers only, and the others redraw markers and line so the
        // line follows the moved point.
        if (!handPoi) {

            if (measure.getMeasureTypeId() == 3) {
                reDrawUnitMarkers();
            } else {
                reDrawMMarkers();
            }
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }


    private void disableLayout() {
        backButton.setEnabled(false);
        saveButton.setEnabled(false);
        centerMapButton.setEnabled(false);
        satelliteButton.setEnabled(false);

        undoButton.setEnabled(false);
        setUbicationButton.setEnabled(false);
    }

    private void enableLayout() {
        backButton.setEnabled(true);
        saveButton.setEnabled(true);
        centerMapButton.setEnabled(true);
        satelliteButton.setEnabled(true);

        undoButton.setEnabled(true);
        setUbicationButton.setEnabled(true);

    }


    /**
     * Toggles between the normal and the hybrid map; the button then shows the icon of the other
     * mode.
     */
    private void changeMapType() {
        if (isSatellite) {
            isSatellite = false;
            myMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            satelliteButton.setImageResource(R.drawable.satellite_view);
        } else {
            isSatellite = true;
            myMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            satelliteButton.setImageResource(R.drawable.map_view);
        }
    }

    /**
     * Same lookup as in onMapReady but at zoom 21, close in for placing points. Without permission
     * it only logs.
     */
    private void centerMap() {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        try {

            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    double lat = task.getResult().getLatitude();
                    double lng = task.getResult().getLongitude();
                    myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 21f));
                } else {
                    Log.d("ServiceError", "Error getLastLocation");
                }
            });

        }catch (SecurityException e) {
            Log.d("ServiceError", e.getMessage());
        }
    }


    /**
     * No result is set, so the caller gets RESULT_CANCELED and no newDone.
     */
    private void goBack()  {
        finish();
    }

    /**
     * Adds the device's last known location as a new point. The write button is disabled first, so
     * a session holds either located points or one typed point; undo enables it again once the
     * list empties.
     */
    private void getUbication() {
        disableWriteButton();
        loadDialog.show();

        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        try {

            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {

                    double lat = task.getResult().getLatitude();
                    double lng = task.getResult().getLongitude();
                    myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(lat, lng), 21f));


                    enableUndoButton();

                    // Timestamp in yyyy-MM-dd HH:mm:ss form in the device's time zone, stored with
                    // the point together with the fix's latitude, longitude and altitude.
                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String strDate = formatter.format(date);

                    MeasureCoordinate coordinate = new MeasureCoordinate(lat, lng, task.getResult().getAltitude(), strDate);
                    newWaypoints.add(coordinate);


                    // Lengths (1, 6) and areas (2, 7) redraw the line, unit counts (3) add one
                    // marker, and volumes and weights (4, 5, 8) also ask for a typed altitude.
                    // Each of these add methods dismisses the loading dialog.
                    if (measure.getMeasureTypeId() == 1 || measure.getMeasureTypeId() == 6) {
                        addMWaypoint();
                    } else  if (measure.getMeasureTypeId() == 2 || measure.getMeasureTypeId() == 7) {
                        addM2Waypoint();
                    } else if (measure.getMeasureTypeId() == 3) {
                        addUnitWaypoint();
                    } else if (measure.getMeasureTypeId() == 4 || measure.getMeasureTypeId() == 5 || measure.getMeasureTypeId() == 8) {
                        addM3Waypoint();
                    }


                } else {
                    // A failed task or a null location leaves the list unchanged, and the user can
                    // tap again.
                    loadDialog.dismiss();

                    new AlertDialog.Builder(MeasureMapActivity.this)
                            .setMessage("No se ha podido obtener tu ubicación, inténtalo de nuevo")
                            .setPositiveButton("OK", null)
                            .setCancelable(false)
                            .show();
                }
            });

        }catch (SecurityException e) {
            loadDialog.dismiss();
            Log.d("ServiceError", e.getMessage());
        }
    }

    /**
     * Starts hand mode: the last known location becomes one draggable marker whose quantity is
     * typed into a dialog rather than computed. Both add buttons are disabled, so no further
     * points can join it.
     */
    private void getWriteUbication() {
        disableUbicationButton();
        disableWriteButton();

        handPoi = true;

        loadDialog.show();

        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        try {

            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {

                    double lat = task.getResult().getLatitude();
                    double lng = task.getResult().getLongitude();
                    myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(lat, lng), 21f));


                    enableUndoButton();

                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String strDate = formatter.format(date);

                    MeasureCoordinate coordinate = new MeasureCoordinate(lat, lng, task.getResult().getAltitude(), strDate);
                    newWaypoints.add(coordinate);


                    Marker marker = myMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)) );
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(secondBitmap));
                    // Tag 0 is this coordinate's index, because the write button is enabled only
                    // while newWaypoints is empty.
                    marker.setTag(0);
                    marker.setDraggable(true);

                    m2Markers.add(marker);

                    handMarker = marker;

                    // Save is available at once. The dialog's confirm button stores the typed
                    // value in handTotal through setAltitude.
                    enableSaveButton();
                    loadDialog.dismiss();

                    altitudeDialog = new AltitudeDialog(this);
                    altitudeDialog.dialog.setCancelable(true);
                    altitudeDialog.confirmButton.setOnClickListener(v -> {

                        setAltitude(altitudeDialog.altitudeEditText.getText().toString());

                    });



                    altitudeDialog.dialogName.setText(String.format(getResources().getString(R.string.type_measure_title_measure_map), measure.getMeasureTypeName()   )   );



                    altitudeDialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    altitudeDialog.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    // Cancelling the dialog undoes the point, which removes handMarker and ends
                    // hand mode.
                    altitudeDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            undoLastWaypoint();
                        }
                    });



                    altitudeDialog.showDialog();


                } else {
                    // Without a location, hand mode is left and the add buttons return as in an
                    // empty session; location stays off for types above 8.
                    loadDialog.dismiss();
                    handPoi = false;
                    if (measure.getMeasureTypeId() <= 8) {
                        enableUbicationButton();
                    }
                    enableWriteButton();

                    new AlertDialog.Builder(MeasureMapActivity.this)
                            .setMessage(getResources().getString(R.string.error_location_global))
                            .setPositiveButton(getResources().getString(R.string.ok_message_global), null)
                            .setCancelable(false)
                            .show();
                }
            });

        }catch (SecurityException e) {
            loadDialog.dismiss();
            handPoi = false;
            if (measure.getMeasureTypeId() <= 8) {
                enableUbicationButton();
            }
            enableWriteButton();
            Log.d("ServiceError", e.getMessage());
        }
    }


    /**
     * Rebuilds markers and line from all new points. A length needs two points to be saved, so the
     * save button turns on at the second tap.
     */
    private void addMWaypoint() {
        for (Marker marker : m2Markers) {
            marker.remove();
        }
        m2Markers = new ArrayList<>();

        if (m2Polyline != null) {
            m2Polyline.remove();
        }
        m2Polyline = null;

        drawM2Polyline();

        if (newWaypoints.size() >= 2) {
            enableSaveButton();
        }

        loadDialog.dismiss();

    }

    /**
     * Same drawing as addMWaypoint, but an area needs three points before saving.
     */
    private void addM2Waypoint() {
        for (Marker marker : m2Markers) {
            marker.remove();
        }
        m2Markers = new ArrayList<>();

        if (m2Polyline != null) {
            m2Polyline.remove();
        }
        m2Polyline = null;

        drawM2Polyline();
        
        if (newWaypoints.size() >= 3) {
            enableSaveButton();
        }

        loadDialog.dismiss();
    }

    /**
     * Adds one draggable marker for the newest point, tagged with its index; one point is enough
     * to save a count.
     */
    private void addUnitWaypoint() {

        MeasureCoordinate coordinate = newWaypoints.get(newWaypoints.size()-1);

        Marker marker = myMap.addMarker(new MarkerOptions().position(new LatLng(coordinate.getLatitude(), coordinate.getLongitude())) );
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(secondBitmap));
        marker.setTag(newWaypoints.size()-1);
        marker.setDraggable(true);

        m2Markers.add(marker);

        enableSaveButton();
        

        loadDialog.dismiss();
    }

    /**
     * Draws like an area, then asks for an altitude for the point just added. Confirming replaces
     * the GPS altitude stored with that point, and cancelling undoes the point. From the third
     * point on, save is already enabled while the dialog is open.
     */
    private void addM3Waypoint() {
        addM2Waypoint();


        altitudeDialog = new AltitudeDialog(this);
        altitudeDialog.confirmButton.setOnClickListener(v -> {
            setAltitude(altitudeDialog.altitudeEditText.getText().toString());
        });
        altitudeDialog.dialog.setCancelable(true);
        altitudeDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                undoLastWaypoint();
            }
        });

        altitudeDialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        altitudeDialog.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        altitudeDialog.showDialog();

    }



    /**
     * Parses the dialog text. Empty or unparseable text such as 2,5 gives 0.0, while 2.5 gives
     * 2.5. In hand mode the value becomes handTotal; otherwise it replaces the altitude of the
     * newest point, which getCurrentVolume averages.
     */
    private void setAltitude(String altitude) {
        double meters = 0.0;
        try {
            meters = Double.valueOf(altitude);
        } catch (NumberFormatException e) {

        }

        if (handPoi) {

            handTotal = meters;

        } else {
            newWaypoints.get(newWaypoints.size()-1).setAltitude(meters);

        }

        altitudeDialog.dismisDialog();
    }




    /**
     * Appends a draggable, index-tagged marker for each new point and one line through them in
     * order. It does not remove earlier ones, so callers clear m2Markers and m2Polyline first.
     */
    private void drawM2Polyline() {
        ArrayList<LatLng> points = new ArrayList<>();

        for (int i=0;i<newWaypoints.size();i++) {

            MeasureCoordinate coordinate = newWaypoints.get(i);

            Marker marker = myMap.addMarker(new MarkerOptions().position(new LatLng(coordinate.getLatitude(), coordinate.getLongitude())) );
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(secondBitmap));
            marker.setDraggable(true);
            marker.setTag(i);
            points.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
            m2Markers.add(marker);
        }

        Polyline polyline1 = myMap.addPolyline(new PolylineOptions().addAll(points));
        polyline1.setWidth(10);
        polyline1.setColor(Color.rgb(65,82,92));
        m2Polyline = polyline1;


    }


    /**
     * Rebuilds the unit markers after a drag, retagging them 0 to n-1 to match the list.
     */
    private void reDrawUnitMarkers() {
        for (Marker marker : m2Markers) {
            marker.remove();
        }
        m2Markers = new ArrayList<>();


        for (int i =0; i<newWaypoints.size();i++) {
            MeasureCoordinate coordinate = newWaypoints.get(i);

            Marker marker = myMap.addMarker(new MarkerOptions().position(new LatLng(coordinate.getLatitude(), coordinate.getLongitude())) );
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(secondBitmap));
            marker.setDraggable(true);
            marker.setTag(i);
            m2Markers.add(marker);
        }




    }

    /**
     * Rebuilds markers and line after a drag, the same steps as undoMWaypoint without a point
     * removed.
     */
    private void reDrawMMarkers() {
        for (Marker marker : m2Markers) {
            marker.remove();
        }

        if (m2Polyline != null) {
            m2Polyline.remove();
        }

        m2Markers = new ArrayList<>();
        m2Polyline = null;

        ArrayList<LatLng> points = new ArrayList<>();

        for (int i = 0; i<newWaypoints.size();i++) {
            MeasureCoordinate coordinate = newWaypoints.get(i);

            Marker marker = myMap.addMarker(new MarkerOptions().position(new LatLng(coordinate.getLatitude(), coordinate.getLongitude())));
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(secondBitmap));
            marker.setDraggable(true);
            marker.setTag(i);
            points.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
            m2Markers.add(marker);
        }

        Polyline polyline1 = myMap.addPolyline(new PolylineOptions().addAll(points));
        polyline1.setWidth(10);
        polyline1.setColor(Color.rgb(65,82,92));
        m2Polyline = polyline1;


    }






    private void disableSaveButton() {
        saveButton.setEnabled(false);
        saveButton.setAlpha(.4f);
    }

    private void enableSaveButton() {
        saveButton.setEnabled(true);
        saveButton.setAlpha(1.0f);
    }

    private void saveButtonTapped() {
        openNewMeasureDialog();
    }


    /**
     * Builds the preview text, quantity then type name, from the same calculation the matching
     * save method uploads. Types 6, 7 and 8 are divided by 1000, so a 2500 m line of type 6 shows
     * 2.5. In hand mode the typed handTotal is shown unformatted; a type above 8 outside hand mode
     * leaves the text empty.
     */
    private void openNewMeasureDialog() {

        String measureQuantity = "";

        if (handPoi) {
            measureQuantity = handTotal + " " + measure.getMeasureTypeName();
        } else {
            if (measure.getMeasureTypeId() == 1 || measure.getMeasureTypeId() == 6) {

                Double longi = getCurrentLongitude();

                if (measure.getMeasureTypeId() == 6) {
                    longi = longi / 1000;
                }

                measureQuantity = MathUtils.formatNumber(longi) + " " + measure.getMeasureTypeName();
            } else {
                if (measure.getMeasureTypeId() == 2 || measure.getMeasureTypeId() == 7) {

                    Double area = getCurrentArea();

                    if (measure.getMeasureTypeId() == 7) {
                        area = area / 1000;
                    }

                    measureQuantity = MathUtils.formatNumber(area) + " " + measure.getMeasureTypeName();
                } else {
                    if (measure.getMeasureTypeId() == 3) {
                        // A count is the number of new points, so four taps show 4.
                        measureQuantity = newWaypoints.size() + " " + measure.getMeasureTypeName();
                    } else {
                        if (measure.getMeasureTypeId() == 4 || measure.getMeasureTypeId() == 8) {

                            Double volume = getCurrentVolume();

                            if (measure.getMeasureTypeId() == 8) {
                                volume = volume / 1000;
                            }

                            measureQuantity = MathUtils.formatNumber(volume) + " " + measure.getMeasureTypeName();
                        } else {
                            if (measure.getMeasureTypeId() == 5) {

                                measureQuantity = MathUtils.formatNumber(getCurrentWeight()) + " " + measure.getMeasureTypeName();
                            }
                        }
                    }
                }
            }
        }


        dialog = new NewMeasureDialog(this, measureQuantity);

        dialog.cancelButton.setOnClickListener(v -> {

            dialog.dismisDialog();

        });



        dialog.confirmButton.setOnClickListener(v -> {
            // The comment is trimmed before it is stored and sent.
            saveMeasures(dialog.commentEdit.getText().toString().trim());
        });


        dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.showDialog();
    }

    /**
     * Keeps the comment for the asynchronous save, closes the dialog and blocks the screen until
     * the limit check and the upload end.
     */
    private void saveMeasures(String comment) {
        this.comment = comment;
        dialog.dismisDialog();
        loadDialog.show();

        checkProductionLimit();
    }

    /**
     * Asks the server whether the user may add this measure. Reply 1 runs the save method for hand
     * mode or for the measure type, 2 shows the limit dialog, and anything else shows an error.
     * Each save method then fetches its own token.
     */
    private void checkProductionLimit() {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {

                    Call<Respuesta2> call = ApiAdapter.getEndpointApi().checkMeasureLimit(
                            task.getResult().getToken(),
                            workspaceId,
                            userId,
                            5);

                    call.enqueue(new Callback<Respuesta2>() {
                        @Override
                        public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                            if (response.body() != null) {
                                if (response.body().getRespuesta() == 1) {

                                    if (handPoi) {
                                        saveHandPoi();
                                    } else {

                                        if (measure.getMeasureTypeId() == 1 || measure.getMeasureTypeId() == 6) {
                                            saveM();
                                        } else {
                                            if (measure.getMeasureTypeId() == 2 || measure.getMeasureTypeId() == 7) {
                                                saveM2();
                                            } else {
                                                if (measure.getMeasureTypeId() == 3) {
                                                    saveUnit();
                                                } else {
                                                    if (measure.getMeasureTypeId() == 4 || measure.getMeasureTypeId() == 8) {
                                                        saveM3();
                                                    } else {
                                                        if (measure.getMeasureTypeId() == 5) {
                                                            saveT();
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }


                                } else {
                                    if (response.body().getRespuesta() == 2) {
                                        //The user hasn't permission to continue
                                        showLimitDialog();
                                    } else {
                                        //Error
                                        showError();
                                    }
                                }
                            } else {
                                // A null body, a failed call and a failed token all show the
                                // error dialog, which replaces the loading dialog, so the user
                                // can save again.
                                showError();
                            }

                        }

                        @Override
                        public void onFailure(Call<Respuesta2> call, Throwable t) {
                            showError();
                        }
                    });


                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Only the loading dialog is closed; the activity and its points stay on screen.
     */
    private void showLimitDialog() {
        loadDialog.dismiss();

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.error_title_global))
                .setMessage(getResources().getString(R.string.measure_limit_reached_measure_map))
                .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
                .setCancelable(false)
                .show();
    }

    /**
     * Closes the loading dialog before alerting; the points stay, so the user can try the save
     * again.
     */
    final void showError() {
        loadDialog.dismiss();
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.error_message_global))
                .setPositiveButton(getResources().getString(R.string.ok_message_global), null)
                .setCancelable(false)
                .show();
    }



    /**
     * Uploads the hand point with handTotal as the done amount. The caller gets newDone in the
     * result: a measure with 10 done and a typed 2.5 returns 12.5.
     */
    private void saveHandPoi() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                Double newDone = (double) (measure.getDone() + handTotal);

                // Type 3 takes pos from the stored count, so 3 stored waypoints give 30; other
                // types send 0.
                int pos = 0;
                if (measure.getMeasureTypeId() == 3) {
                    pos = previousWaypoints.size() * 10;
                }

                // The seventh argument is 1 here and 0 in the other save methods.
                MeasureBody body = new MeasureBody(
                        task.getResult().getToken(),
                        measure.getId(),
                        newWaypoints,
                        pos,
                        comment,
                        handTotal,
                        1,
                        userId);


                Call<Respuesta2> call = ApiAdapter.getEndpointApi().uploadMeasureWaypoints(body);

                call.enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        // A non-2xx response keeps the activity open through showError; success
                        // returns RESULT_OK and closes it.
                        if (!response.isSuccessful()) {
                            showError();
                            return;
                        }
                        loadDialog.dismiss();
                        Intent i = new Intent();
                        i.putExtra("newDone", newDone);
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        showError();
                    }
                });


            } else {
                showError();
            }
        });
    }


    /**
     * Uploads the new points with their length in meters as the done amount; type 6 divides it by
     * 1000. Unlike unit and hand saves, this returns no newDone extra.
     */
    private void saveM() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                Double measure_done = getCurrentLongitude();

                if (measure.getMeasureTypeId() == 6) {
                    measure_done = measure_done / 1000;
                }


                MeasureBody body = new MeasureBody(
                        task.getResult().getToken(),
                        measure.getId(),
                        newWaypoints,
                        0,
                        comment,
                        measure_done,
                        0,
                        userId);


                Call<Respuesta2> call = ApiAdapter.getEndpointApi().uploadMeasureWaypoints(body);

                call.enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if (!response.isSuccessful()) {
                            showError();
                            return;
                        }
                        loadDialog.dismiss();
                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        showError();
                    }
                });


            } else {
                showError();
            }
        });
    }

    /**
     * Same as saveM but with the enclosed area in square meters; type 7 divides it by 1000.
     */
    private void saveM2() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                Double measure_done = getCurrentArea();

                if (measure.getMeasureTypeId() == 7) {
                    measure_done = measure_done / 1000;
                }


                MeasureBody body = new MeasureBody(
                        task.getResult().getToken(),
                        measure.getId(),
                        newWaypoints,
                        0,
                        comment,
                        measure_done,
                        0,
                        userId);


                Call<Respuesta2> call = ApiAdapter.getEndpointApi().uploadMeasureWaypoints(body);

                call.enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if (!response.isSuccessful()) {
                            showError();
                            return;
                        }
                        loadDialog.dismiss();
                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        showError();
                    }
                });


            } else {
                showError();
            }
        });
    }

    /**
     * Uploads a count: the number of new points is the done amount, and pos follows the stored
     * waypoints, so 3 stored give 30. The caller gets newDone, so 5 done plus 4 new points returns
     * 9.
     */
    private void saveUnit() {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {


                Double newDone = (double) (measure.getDone() + newWaypoints.size());

                Integer pos = previousWaypoints.size() * 10;

                MeasureBody body = new MeasureBody(
                        task.getResult().getToken(),
                        measure.getId(),
                        newWaypoints,
                        pos,
                        comment,
                        (double) newWaypoints.size(),
                        0,
                        userId);


                Call<Respuesta2> call = ApiAdapter.getEndpointApi().uploadMeasureWaypoints(body);

                call.enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if (!response.isSuccessful()) {
                            showError();
                            return;
                        }
                        loadDialog.dismiss();
                        Intent i = new Intent();
                        i.putExtra("newDone", newDone);
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        showError();
                    }
                });


            } else {
                showError();
            }
        });
    }

    /**
     * Same as saveM but with getCurrentVolume; type 8 divides it by 1000.
     */
    private void saveM3() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                Double measure_done = getCurrentVolume();

                if (measure.getMeasureTypeId() == 8) {
                    measure_done = measure_done / 1000;
                }


                MeasureBody body = new MeasureBody(
                        task.getResult().getToken(),
                        measure.getId(),
                        newWaypoints,
                        0,
                        comment,
                        measure_done,
                        0,
                        userId);


                Call<Respuesta2> call = ApiAdapter.getEndpointApi().uploadMeasureWaypoints(body);

                call.enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if (!response.isSuccessful()) {
                            showError();
                            return;
                        }
                        loadDialog.dismiss();
                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        showError();
                    }
                });


            } else {
                showError();
            }
        });
    }


    /**
     * Same as saveM but with getCurrentWeight and no scaling.
     */
    private void saveT() {


        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                Double measure_done = getCurrentWeight();

                MeasureBody body = new MeasureBody(
                        task.getResult().getToken(),
                        measure.getId(),
                        newWaypoints,
                        0,
                        comment,
                        measure_done,
                        0,
                        userId);


                Call<Respuesta2> call = ApiAdapter.getEndpointApi().uploadMeasureWaypoints(body);

                call.enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if (!response.isSuccessful()) {
                            showError();
                            return;
                        }
                        loadDialog.dismiss();
                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        showError();
                    }
                });


            } else {
                showError();
            }
        });
    }





    /**
     * Area in square meters of the closed polygon through the new points on a sphere, taken in the
     * order they were added.
     */
    private Double getCurrentArea() {
        List<LatLng> points = new ArrayList<>();

        for (MeasureCoordinate coordinate : newWaypoints) {
            points.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
        }

        return SphericalUtil.computeArea(points);
    }

    /**
     * Sum of great-circle distances between consecutive points in meters, so three points 100 m
     * apart in a row give 200.
     */
    private Double getCurrentLongitude() {
        List<LatLng> points = new ArrayList<>();

        for (MeasureCoordinate coordinate : newWaypoints) {
            points.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
        }

        return SphericalUtil.computeLength(points);
    }

    /**
     * Volume as the polygon area times the mean of the points' altitudes. These are the GPS
     * altitudes unless replaced through the altitude dialog.
     */
    private Double getCurrentVolume() {
        List<LatLng> points = new ArrayList<>();
        double field = 0;

        for (MeasureCoordinate coordinate : newWaypoints) {
            points.add(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
            field = field + coordinate.getAltitude();
        }

        // area multiplied by the mean altitude of the points
        Double a = SphericalUtil.computeArea(points);
        // With altitudes 2, 4 and 6 the mean is 4, so an area of 150 square meters gives 600.
        field = field / (double) newWaypoints.size();
        Double v = a * field;
        return v;
    }


    /**
     * Multiplies the volume by the measure's density, so 600 with a density of 1.5 gives 900.
     */
    private Double getCurrentWeight() {

        Double volume = getCurrentVolume();
        return volume * measure.getDensity();
    }



    /**
     * Downloads the map images of the measure's workgroup, one task each, and lays them over their corners once all
     * are in. A workgroup without maps adds none.
     */
    final void downloadMapImages() {
        // Reads the workspace's workgroups and their maps for this user from the offline database.
        LiveData<List<WorkgroupMaps>> workgroups = OfflineDatabase.getDatabase(this).workgroupDao().getWorkspaceWorkgroups(workspaceId, userId);
        workgroups.observe(this, workgroupList -> {
            // Observers are removed on the first result, so later database changes neither add the
            // maps again nor start more downloads.
            workgroups.removeObservers(this);
            for (WorkgroupMaps workgroup : workgroupList) {
                // Only maps of the workgroup the measure belongs to are kept.
                if (workgroup.workgroup.getWorkgroupId() == measure.getWorkgroupId()) {
                    workgroupMaps.addAll(workgroup.maps);
                }
            }
            try {
                // A parse or container error ends in the catch, which only logs, and then no
                // images appear.
                CloudBlobContainer container = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN).createCloudBlobClient().getContainerReference("maps");
                // One latch count per map. With no maps the waiter finishes at once and adds
                // nothing.
                CountDownLatch count = new CountDownLatch(workgroupMaps.size());
                // The waiter and the downloads all run on the thread pool. On the serial default
                // executor, the waiting task would block the downloads queued behind it.
                new AsyncTaskWaiter(count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                for (WorkgroupMapEntity workgroupMap : workgroupMaps) {
                    new AsyncTaskGetResources(container, new WorkgroupResource(workgroupMap.getResourceUuid()), count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception e) {
                Log.d("AzureError", String.valueOf(e.getMessage()));
            }
        });
    }


    /**
     * Downloads one map image blob, named by its resource id, into the local file MapFragment
     * picks for it, and reports the file path or null.
     */
    private class AsyncTaskGetResources extends AsyncTask<Void, Void, String> {


        private CloudBlobContainer container;
        private WorkgroupResource workgroupResource;
        private CountDownLatch count;

        private AsyncTaskGetResources (CloudBlobContainer container, WorkgroupResource workgroupResource, CountDownLatch count) {
            this.container = container;
            this.workgroupResource = workgroupResource;
            this.count = count;
        }


        @Override
        protected String doInBackground(Void... voids) {

            String ruta = MapFragment.mapImageFile(MeasureMapActivity.this, workgroupResource.getResourceUuid()).getAbsolutePath();


            // A path already recorded as downloaded is returned without fetching it again.
            if (!Globals.downloadedPaths.contains(ruta)) {

                ByteArrayOutputStream imageToDownload = new ByteArrayOutputStream();

                try {

                    CloudBlockBlob blob = container.getBlockBlobReference(workgroupResource.getResourceUuid());

                    blob.downloadAttributes();
                    // The whole blob is buffered in memory before being written to the file.
                    blob.download(imageToDownload);
                    FileOutputStream fileOuputStream = new FileOutputStream(ruta);
                    imageToDownload.writeTo(fileOuputStream);
                    fileOuputStream.close();


                    imageToDownload.close();

                } catch (Exception e) {


                    // Any failure yields null, and that image is then left off the map.
                    return null;
                }

            }


            return ruta;
        }

        @Override
        protected void onPostExecute(String ruta) {

            // Recording the path lets the waiter place this image and lets later runs skip the
            // download.
            if (ruta != null) {

                if (!Globals.downloadedPaths.contains(ruta)) {
                    Globals.downloadedPaths.add(ruta);

                }
            } else {
                Log.d("kkk", "Error al descargar Imagen de Mapa: " + workgroupResource.getResourceUuid());
            }
            // The latch counts down for every resource, whether or not it downloaded.
            count.countDown();

        }
    }



    /**
     * Waits off the main thread for all download tasks, then adds, on the main thread, an overlay
     * for each map whose file was recorded.
     */
    private class AsyncTaskWaiter extends AsyncTask<Void, Void, Boolean> {
        private CountDownLatch count;

        private AsyncTaskWaiter (CountDownLatch count) {
            this.count = count;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // Blocks a pool thread until every download task has counted down.
                count.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean fileFinished) {
            if (fileFinished) {
                for (WorkgroupMapEntity workgroupMap : workgroupMaps) {
                    String ruta = MapFragment.mapImageFile(MeasureMapActivity.this, workgroupMap.getResourceUuid()).getAbsolutePath();
                    // A map whose download failed is left out.
                    if (!Globals.downloadedPaths.contains(ruta)) {
                        continue;
                    }
                    GroundOverlay overlay = myMap.addGroundOverlay(MapFragment.mapImageOverlay(workgroupMap, ruta));
                    // New overlays follow the current show or hide choice of the images button.
                    overlay.setVisible(mapImages);
                    overlays.add(overlay);
                }
            }
        }
    }


}
