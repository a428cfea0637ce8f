/*
 * Draws a chosen set of measure waypoints on a Google map. onCreate reads the list and
 * measureTypeId from the intent, prepares a scaled marker icon and requests the map
 * asynchronously; onMapReady sets the UI options and calls showMeasureWaypoints, which centres on
 * the first point and draws markers only, a filled polygon or a polyline, by the hand-entry flag
 * and the type id. The MapView receives the activity's resume, pause and destroy calls.
 */
package com.brasazo.appstoenjoy.newappenterprise.measure;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureWaypoint;

import java.util.ArrayList;
import java.util.List;

public class MeasureMapViewerActivity extends AppCompatActivity implements OnMapReadyCallback {

    private MapView mapView;
    private GoogleMap myMap;
    private ArrayList<MeasureWaypoint> measureWaypoints = new ArrayList<>();
    private int measureTypeId;
    /**
     * Marker icon built once in onCreate and reused for every marker.
     */
    private Bitmap resizedBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_map_viewer);

        measureWaypoints = (ArrayList<MeasureWaypoint>) getIntent().getSerializableExtra("selectedWaypoints");
        // Defaults to 0, which lands in the marker-only branch.
        measureTypeId = getIntent().getIntExtra("measureTypeId",0);

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // The MapView has to be forwarded lifecycle calls itself.

        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            Log.d("Mapa",e.getMessage());
        }

        Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.map_poi);
        // Scales by 0.3, so a 100×80 source becomes 30×24.
        resizedBitmap = bitmapSizeByScall(bm,0.3f);

        // onMapReady runs later; myMap stays null until then, so nothing is drawn before it.
        mapView.getMapAsync(this);

        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> {
            finish();
        });
    }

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
     * Multiplies each side by the factor and rounds to the nearest pixel, scaling without
     * filtering.
     */
    public Bitmap bitmapSizeByScall( Bitmap bitmapIn, float scall_zero_to_one_f){

        Bitmap bitmapOut = Bitmap.createScaledBitmap(bitmapIn,
                Math.round(bitmapIn.getWidth() * scall_zero_to_one_f),
                Math.round(bitmapIn.getHeight() * scall_zero_to_one_f), false);
        return bitmapOut;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        myMap = googleMap;

        //UI Settings
        myMap.getUiSettings().setMapToolbarEnabled(false);
        // Turns off the toolbar, compass, tilt gestures and my-location button, leaving only the
        // drawn points and plain panning and zooming.
        myMap.getUiSettings().setCompassEnabled(false);
        myMap.getUiSettings().setTiltGesturesEnabled(false);
        myMap.getUiSettings().setMyLocationButtonEnabled(false);

        //Localizacion
        try{
            // This call can throw SecurityException when location permission is missing; it is
            // caught and logged.
            myMap.setMyLocationEnabled(false);
        }catch (SecurityException ex){
            Log.d("kkk", ex.getLocalizedMessage());
        }

        showMeasureWaypoints();
    }

    private void showMeasureWaypoints() {
        // An empty list leaves the map at its default camera with nothing drawn.
        if(!measureWaypoints.isEmpty()){
            myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(measureWaypoints.get(0).getLatitude(),measureWaypoints.get(0).getLongitude()),16));

            // Only the first waypoint's getByHand() decides: 1 means markers only, whatever
            // measureTypeId is.
            if(measureWaypoints.get(0).getByHand() == 1){
                loadUnitWaypoins();
            }else{
                // Types 2, 4, 5, 7 and 8 draw an area, types 1 and 6 a line, and any other type
                // just the points.
                if(measureTypeId == 2 || measureTypeId == 4 || measureTypeId == 5 || measureTypeId == 7 || measureTypeId == 8){
                    loadM2Waypoints();
                }else{
                    if(measureTypeId == 1 || measureTypeId == 6){
                        loadMWaypoints();
                    }else{
                        loadUnitWaypoins();
                    }
                }
            }
        }
    }

    private void loadUnitWaypoins() {
        for(MeasureWaypoint measureWaypoint : measureWaypoints){
            myMap.addMarker(new MarkerOptions().position(new LatLng(measureWaypoint.getLatitude(),measureWaypoint.getLongitude()))).setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
        }
    }

    private void loadM2Waypoints() {
        List<LatLng> drawOptionsPoi = new ArrayList<>();
        for(MeasureWaypoint measureWaypoint : measureWaypoints){
            myMap.addMarker(new MarkerOptions().position(new LatLng(measureWaypoint.getLatitude(),measureWaypoint.getLongitude()))).setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
            drawOptionsPoi.add(new LatLng(measureWaypoint.getLatitude(),measureWaypoint.getLongitude()));
        }

        // Vertices follow list order, so the order of the selected waypoints sets the outline.
        Polygon polygon = myMap.addPolygon(new PolygonOptions().addAll(drawOptionsPoi));
        polygon.setStrokeWidth(10);
        polygon.setStrokeColor(0xFF41525C);
        polygon.setFillColor(0xFF3C8298);
    }

    private void loadMWaypoints() {
        Log.d("kkk","M");
        List<LatLng> polylinePoint =  new ArrayList<>();
        for(MeasureWaypoint measureWaypoint : measureWaypoints){
            myMap.addMarker(new MarkerOptions().position(new LatLng(measureWaypoint.getLatitude(),measureWaypoint.getLongitude()))).setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
            polylinePoint.add(new LatLng(measureWaypoint.getLatitude(),measureWaypoint.getLongitude()));
        }

        // Joins the points in list order and, unlike the polygon, does not close back to the first
        // point.
        Polyline polyline = myMap.addPolyline(new PolylineOptions().addAll(polylinePoint));
        polyline.setWidth(10);
        polyline.setColor(0xFF41525C);
    }
}
