/*
 * Lets the user pick a point on a Google map, optionally after a text search for a place, and
 * saves it as a new place to upload in the local database, returning its id, name and coordinates
 * to the caller. Text typed in the search field goes to an autocomplete endpoint, and tapping a
 * prediction fetches its details, moves the camera there and writes the short name back into the
 * field. The coordinates saved are the camera target at the moment the user confirms in the
 * creation dialog, not the searched place itself. The fields placeSelected, placeName, listShow
 * and listSize are shared by the search box, the animated results list and the camera listener, so
 * moving the map or touching the field drops a selected place. Centering, switching map type and
 * creating a place do nothing until onMapReady has stored the map; workspaceId and userId from the
 * launching intent scope both the stored place and the workgroup images drawn as ground overlays.
 */
package com.brasazo.appstoenjoy.newappenterprise.customPlacePicker;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.CreateNewPlaceDialog;
import com.brasazo.appstoenjoy.newappenterprise.fragments.MapFragment;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupMapEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.WorkgroupMaps;
import com.brasazo.appstoenjoy.newappenterprise.pojo.GoogleDetails.GoogleDetails;
import com.brasazo.appstoenjoy.newappenterprise.pojo.GooglePrediction.GooglePrediction;
import com.brasazo.appstoenjoy.newappenterprise.pojo.GooglePrediction.Prediction;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so that mapView.getMapAsync(this) hands the finished map to
 * onMapReady.
 */
public class CustomPlacePickerActivity extends Activity implements OnMapReadyCallback {

    private ImageButton closeButton;
    private EditText placeSearcher;
    private CardView selectUbicationButton, placesList;
    private LinearLayout linearLayout;
    private ImageButton centerMapButton, satelliteButton,mapImagesButton;
    /**
     * placeSelected is true only after a prediction's details have loaded; mapImages starts true
     * so overlays added before any toggle are visible.
     */
    private boolean placeSelected = false, isSatellite = false, mapImages = true;
    /**
     * googleToken groups autocomplete and details requests into one session; placeName is the
     * default name offered by the creation dialog and is null while no place is selected.
     */
    private String googleToken, placeName;
    /**
     * Every overlay added to the map is kept here so the images toggle can reach each of them.
     */
    private ArrayList<GroundOverlay> overlays = new ArrayList<>();
    /**
     * Whether the results list is in its expanded state; only showPlacesList flips it.
     */
    private boolean listShow = false;
    /**
     * listSize is the pixel height the list expands to; workspaceId and userId stay -1 when the
     * intent lacks the extra.
     */
    private int listSize = 0, workspaceId = -1, userId = -1;
    private MapView mapView;
    private GoogleMap myMap;
    private ProgressDialog loadDialog;
    private CreateNewPlaceDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_place_picker);
        // A missing extra leaves -1, which is passed unchanged to the database query and the new
        // place.
        workspaceId = getIntent().getIntExtra("workspaceId", -1);
        userId = getIntent().getIntExtra("userId", -1);
        // References must be looked up before setListeners, which attaches handlers to those same
        // views.
        getReferences();
        setListeners();
        mapView = findViewById(R.id.mapViewCustomPlacePicker);
        // MapView needs the activity lifecycle forwarded to it.
        mapView.onCreate(savedInstanceState);
        try {
            // A failed initialization is only logged; the map is still requested below.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            Log.d("Mapa", e.getMessage());
        }
        mapView.getMapAsync(this);
        // Session token shared by the autocomplete and details requests
        googleToken = UUID.randomUUID().toString().toLowerCase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy are forwarded to the MapView before the superclass call, the reverse
        // of resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so a language code saved under "previousLanguage" is applied to
        // every resource this activity loads; with none saved the incoming context is used as is.
        SharedPreferences preferences = newBase.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String languageCode = preferences.getString("previousLanguage", null);
        if (languageCode != null) {
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(languageCode)));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    private void getReferences() {
        closeButton = findViewById(R.id.closeButton);
        placeSearcher = findViewById(R.id.placesSearcher);
        selectUbicationButton = findViewById(R.id.selectUbicationButton);
        linearLayout = findViewById(R.id.linearLayout);
        placesList = findViewById(R.id.placesList);
        centerMapButton = findViewById(R.id.centerMapButton);
        satelliteButton = findViewById(R.id.satelliteButton);
        mapImagesButton = findViewById(R.id.mapImagesButton);
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }


    /**
     * Flips mapImages and applies it to each overlay added so far; overlays that finish loading
     * later read mapImages themselves, so they follow the state current at that moment.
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

    private void setListeners() {
        // Closing finishes without setting a result, so the caller receives RESULT_CANCELED.
        closeButton.setOnClickListener(view -> finish());
        selectUbicationButton.setOnClickListener(view -> openNewPlaceDialog());
        centerMapButton.setOnClickListener(view -> centerMap());
        satelliteButton.setOnClickListener(view -> changeMapType());
        mapImagesButton.setOnClickListener(view -> enableDisableMapImages());
        // Touching the field after a selection clears the text and placeName so a new search
        // starts; clearing the text also runs onTextChanged, which sets listSize and the list
        // height to 0 before the list is opened.
        placeSearcher.setOnClickListener(view -> {
            if (placeSelected) {
                placeSelected = false;
                placeSearcher.setText("");
                placeName = null;
            }
            if(!listShow){
                showPlacesList();
            }
        });
        // The focus flag is ignored, so losing focus as well as gaining it runs the same reset and
        // opens a collapsed list.
        placeSearcher.setOnFocusChangeListener((view, b) -> {
            if (placeSelected) {
                placeSelected = false;
                placeSearcher.setText("");
                placeName = null;
            }
            if(!listShow){
                showPlacesList();
            }
        });
        placeSearcher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String name = placeSearcher.getText().toString();
                // Empty text collapses the list. One or two characters leave it as it is. From
                // three characters on, every change sends a new autocomplete request unless a
                // place is selected.
                if (name.length() == 0) {
                    listSize = 0;
                    // Height is set directly without animation and listShow is left as it was.
                    placesList.getLayoutParams().height = 0;
                    placesList.requestLayout();
                } else if (name.length() >= 3 && !placeSelected) {
                    // Because placeSelected is set before the chosen name is written into the
                    // field, that write does not start another search.
                    searchPlace(name);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Moves the camera to the device's last known location; with no fix the failure is only
     * logged, and a missing location permission surfaces as the caught SecurityException.
     */
    private void centerMap() {
        if (myMap == null) {
            return;
        }
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        try {
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    double latitude = task.getResult().getLatitude();
                    double longitude = task.getResult().getLongitude();
                    // Zoom 21 is closer than the 16 used at start-up and after a search.
                    myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 21));
                } else {
                    Log.d("ServiceError", "Error getLastLocation");
                }
            });
        } catch (SecurityException e) {
            Log.d("ServiceError", e.getMessage());
        }

    }

    /**
     * Toggles between the normal and hybrid map types and swaps the button icon to the other mode.
     */
    private void changeMapType() {
        if (myMap == null) {
            return;
        }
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
     * Toggles the list: collapsing fades alpha from 1 to 0 while shrinking the height from
     * listSize to 0 over 300 ms, and expanding does the opposite; listSize is read when the call
     * is made, so an expand with listSize 0 ends at height 0 until a search result sets the height
     * directly.
     */
    private void showPlacesList() {
        if (listShow) {
            listShow = false;
            ValueAnimator slideAnimator1 = ValueAnimator.ofFloat(1, 0).setDuration(300);
            slideAnimator1.addUpdateListener(animation -> {
                Float value = (Float) animation.getAnimatedValue();
                placesList.setAlpha(value);
                placesList.requestLayout();
            });
            // Example: with listSize 318 px the height steps down from 318 to 0 in step with the
            // fade.
            ValueAnimator slideAnimator2 = ValueAnimator.ofInt(listSize, 0).setDuration(300);
            slideAnimator2.addUpdateListener(animation ->{
                    Integer value = (Integer) animation.getAnimatedValue();
                    placesList.getLayoutParams().height = value.intValue();
                    placesList.requestLayout();
            });

            AnimatorSet animationSet = new AnimatorSet();
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.playTogether(slideAnimator1, slideAnimator2);
            animationSet.start();
        } else {
            listShow = true;
            ValueAnimator slideAnimator1 = ValueAnimator.ofFloat(0, 1).setDuration(300);
            slideAnimator1.addUpdateListener(animation -> {
                Float value = (Float) animation.getAnimatedValue();
                placesList.setAlpha(value);
                placesList.requestLayout();
            });
            ValueAnimator slideAnimator2 = ValueAnimator.ofInt(0, listSize).setDuration(300);
            slideAnimator2.addUpdateListener(animation -> {
                Integer value = (Integer) animation.getAnimatedValue();
                placesList.getLayoutParams().height = value.intValue();
                placesList.requestLayout();
            });
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.playTogether(slideAnimator1, slideAnimator2);
            animationSet.start();
        }
    }

    private void searchPlace(String name) {
        // The key is read from the application's manifest metadata under the Maps key name; if the
        // package lookup fails the stack trace is printed and the request is still sent.
        String mApiKey = "";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mApiKey = ai.metaData.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String finalApiKey = mApiKey;
        // The request carries the key, the typed text and the session token; the answer arrives
        // asynchronously in the callback below.
        Call<GooglePrediction> googlePredictionCall = ApiAdapter.getEndpointApi().searchInGoogle(
                finalApiKey,
                name,
                googleToken);
        googlePredictionCall.enqueue(new Callback<GooglePrediction>() {
            @Override
            public void onResponse(Call<GooglePrediction> call, Response<GooglePrediction> response) {
                // An unsuccessful response or an empty body leaves the current list untouched.
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                Prediction[] predictions = response.body().getPredictions();
                // With no predictions the list is replaced by a single row showing the "no
                // results" text.
                if (predictions.length == 0) {
                    linearLayout.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    View item = inflater.inflate(R.layout.item_workgroup_list_map, null);
                    TextView placeName = item.findViewById(R.id.workgroupName);
                    placeName.setText(getResources().getString(R.string.no_results_found_global));
                    linearLayout.addView(item);
                    // 48 dp is converted to pixels for the screen density, for example 144 px at
                    // density 3.
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                            getResources().getDisplayMetrics());
                    listSize = (int) px;
                    placesList.getLayoutParams().height = listSize;
                    placesList.requestLayout();
                } else {
                    // Old rows are removed first, then each prediction becomes a row whose tap
                    // loads that prediction's details.
                    linearLayout.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    for (Prediction prediction : predictions) {
                        View item = inflater.inflate(R.layout.place_item, null);
                        TextView placeName = item.findViewById(R.id.placeName);
                        placeName.setText(prediction.getDescription());
                        ImageView poiImage = item.findViewById(R.id.poiImage);
                        poiImage.setImageResource(R.drawable.purple_poi);
                        item.setOnClickListener(v -> {
                            selectGooglePrediction(prediction);
                        });
                        linearLayout.addView(item);
                    }
                    // Each row is given 53 dp up to four rows, and five or more are capped at 265
                    // dp, which is five rows: 3 predictions give 159 dp, or 318 px at density 2,
                    // while 7 predictions give 265 dp.
                    Integer dpValues = predictions.length < 5 ? predictions.length * 53 : 265;
                    Resources r = getResources();
                    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValues,
                            r.getDisplayMetrics());
                    listSize = (int) px;
                    // The new height is applied at once without animation and listShow is not
                    // changed.
                    placesList.getLayoutParams().height = listSize;
                    placesList.requestLayout();
                }
            }

            @Override
            public void onFailure(Call<GooglePrediction> call, Throwable t) {
                /**
                 * If there isn't connection do nothing
                 */
            }
        });
    }

    private void selectGooglePrediction(Prediction prediction) {
        // Only the text before the first comma is kept, so "Main Street 5, Springfield" becomes
        // "Main Street 5"; a description with no comma is kept whole.
        placeName = prediction.getDescription().split(",")[0];
        String mApiKey = "";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            mApiKey = ai.metaData.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String finalApiKey = mApiKey;
        // Only the geometry and name fields are asked for, under the same session token as the
        // autocomplete requests that led here.
        Call<GoogleDetails> googleDetailsCall = ApiAdapter.getEndpointApi().getGoogleDetails(
                finalApiKey,
                prediction.getPlace_id(),
                "geometry,name",
                googleToken);
        googleDetailsCall.enqueue(new Callback<GoogleDetails>() {
            @Override
            public void onResponse(Call<GoogleDetails> call, Response<GoogleDetails> response) {
                GoogleDetails googleDetails = response.body();
                // A missing body or result clears placeName so the dialog is not prefilled with a
                // place whose location never loaded.
                if (googleDetails == null || googleDetails.getResult() == null) {
                    placeName = null;
                    return;
                }
                // A fresh token makes the next search start a new session.
                googleToken = UUID.randomUUID().toString().toLowerCase();
                linearLayout.removeAllViews();
                // With the list open, setting listSize to 0 first makes showPlacesList collapse it
                // from 0, so the height drops at once while the rows fade out.
                listSize = 0;
                showPlacesList();
                // Set before the name is written into the field so that the text watcher does not
                // send another search.
                placeSelected = true;
                Double latitude = googleDetails.getResult().getGeometry().getLocation().getLat();
                Double longitude = googleDetails.getResult().getGeometry().getLocation().getLng();
                myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
                placeSearcher.setText(placeName);
                // Hides the keyboard from whichever view holds focus, if any.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)
                            getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onFailure(Call<GoogleDetails> call, Throwable t) {
                // A failed details request leaves no name for the dialog to offer.
                placeName = null;
            }
        });
    }

    /**
     * The dialog is prefilled with placeName, which may be null; its add button passes whatever
     * name is then in the dialog's field, including user edits.
     */
    private void openNewPlaceDialog() {
        dialog = new CreateNewPlaceDialog(this, placeName);
        dialog.closeButton.setOnClickListener(v -> {
            dialog.dismisDialog();
        });
        dialog.addPlaceButton.setOnClickListener(v -> {
            // This local placeName shadows the field and holds the dialog's current text.
            String placeName = dialog.placeNameEditText.getText().toString();
            createNewPlace(placeName);
        });
        dialog.closeButton.setImageResource(R.drawable.grey_cross);
        dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.showDialog();
    }

    /**
     * The place is stored at the current map center; coordinates are read here on the main thread
     * because GoogleMap may only be used there, then captured by the worker thread.
     */
    private void createNewPlace(String placeName) {
        if (myMap == null) {
            return;
        }
        double latitude = myMap.getCameraPosition().target.latitude, longitude = myMap.getCameraPosition().target.longitude;

        // The insert runs on a new thread and only the result handoff returns to the UI thread; if
        // the insert throws, the error is only logged and the activity stays open.
        Thread thread = new Thread(() -> {
            try {
                // The constructor takes longitude before latitude.
                UploadPlaceEntity place = new UploadPlaceEntity(
                        placeName,
                        longitude,
                        latitude,
                        this.workspaceId);
                // The returned row id is a long and is narrowed to int when put in the result.
                long placeId = OfflineDatabase.getDatabase(getApplicationContext()).placeDao().insertUploadPlace(place);
                Log.d("ErrorPlacePicker", "PlaceId: " + placeId);
                runOnUiThread(() -> {
                    Intent intent = new Intent();
                    // The caller reads the result under the keys placeId, placeName, latitude and
                    // longitude.
                    intent.putExtra("placeId", (int) placeId);
                    intent.putExtra("placeName", placeName);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    setResult(RESULT_OK, intent);
                    finish();
                });
            } catch (Exception e) {
                Log.d("ErrorPlacePicker", e.getMessage() != null ? e.getMessage() : "");
            }
        });
        thread.start();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first, since centering, map type and place creation all return early while myMap
        // is null.
        this.myMap = googleMap;
        // Toolbar, compass, tilt and the built-in location button are disabled; centering goes
        // through this activity's own button.
        myMap.getUiSettings().setMapToolbarEnabled(false);
        myMap.getUiSettings().setCompassEnabled(false);
        myMap.getUiSettings().setTiltGesturesEnabled(false);
        myMap.getUiSettings().setMyLocationButtonEnabled(false);
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(CustomPlacePickerActivity.this);

        try {
            // Starts the camera at the last known location at zoom 16; without a fix the map keeps
            // its default camera.
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    double latitude = task.getResult().getLatitude();
                    double longitude = task.getResult().getLongitude();
                    myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
                } else {
                    Log.d("ServiceError", "Error getLastLocation");
                }
            });
        } catch (SecurityException e) {
            Log.d("ServiceError", e.getMessage());
        }
        // Tapping the map while the list is expanded collapses it and hides the keyboard; with the
        // list collapsed a tap does nothing.
        myMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng point) {
                if (listShow) {
                    showPlacesList();
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)
                                getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        // Any camera movement after a selection clears the field and placeName, so the dialog does
        // not offer a name for a spot the map no longer centers on.
        myMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (placeSelected) {
                    placeSelected = false;
                    placeSearcher.setText("");
                    placeName = null;
                }
            }
        });
        // Called only after myMap is set because each loaded image is added directly to myMap.
        checkMapImages();
    }

    /**
     * Lays the map images of the workspace's workgroups that the user belongs to over their corners, shown or hidden
     * as the map-images button says.
     */
    private void checkMapImages() {
        // observeForever is used because a plain Activity is not a lifecycle owner; the observer
        // removes itself on its first delivery, so overlays are added once and later database
        // changes are ignored.
        LiveData<List<WorkgroupMaps>> workgroups = OfflineDatabase.getDatabase(getApplicationContext()).workgroupDao().getWorkspaceWorkgroups(workspaceId, userId);
        workgroups.observeForever(new Observer<List<WorkgroupMaps>>() {
            @Override
            public void onChanged(List<WorkgroupMaps> workgroupMaps) {
                workgroups.removeObserver(this);
                for (WorkgroupMaps workgroup : workgroupMaps) {
                    for (WorkgroupMapEntity workgroupMap : workgroup.maps) {
                        // One task per stored map image; when it delivers overlay options the
                        // overlay is added with the current mapImages visibility and kept for the
                        // toggle.
                        new MapFragment.AsyncTaskGetMapImage(getApplicationContext(), workgroupMap) {
                            @Override
                            protected void onMapImage(GroundOverlayOptions options) {
                                GroundOverlay overlay = myMap.addGroundOverlay(options);
                                overlay.setVisible(mapImages);
                                overlays.add(overlay);
                            }
                        }.execute();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes without setting a result, so the caller receives RESULT_CANCELED as with
        // the close button.
        finish();
    }
}
