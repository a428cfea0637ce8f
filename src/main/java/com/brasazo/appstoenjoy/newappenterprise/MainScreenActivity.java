/*
 * Hosts the main screen: four fragments that bottom navigation switches by hiding and showing
 * them, plus a fifth tab that opens a separate activity. Room LiveData picks the current
 * workspace, publishes its flags through Globals, and re-picks it whenever the stored list
 * changes. Each resume checks location settings and permission, refreshes data, and starts an
 * upload chain that runs places, then waypoints, then tasks. The chain works on background threads
 * and uses a CountDownLatch per item so that one network request finishes before the next item
 * starts. The shared flags checking and uploadResourceError stop runs from overlapping and end the
 * chain early when a step fails.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.brasazo.appstoenjoy.newappenterprise.fragments.AlertsFragment;
import com.brasazo.appstoenjoy.newappenterprise.fragments.MapFragment;
import com.brasazo.appstoenjoy.newappenterprise.fragments.ProfileFragment;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadTaskEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadWaypointEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadCheckitemData;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadTaskWaypointData;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UploadWaypointData;
import com.brasazo.appstoenjoy.newappenterprise.measure.CostMeasureFragment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.InsertResponse;
import com.brasazo.appstoenjoy.newappenterprise.pojo.MobileVersion;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.CheckitemBodyOffline;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineCompleteTask;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineResource;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.OfflineWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.PlacesBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.Workspace;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.aviran.cookiebar2.CookieBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as ProfileFragment's menu-count listener and hands the counts straight back to that
 * fragment.
 */
public class MainScreenActivity extends AppCompatActivity implements ProfileFragment.OnMenuNumberChangeListener {

    /**
     * Reassigned each time a CookieBar custom view is initialized, so it always refers to the
     * newest bar's text view; uploadResources relies on this to update its progress text.
     */
    private TextView cookieMessage;
    private RotateLoading cookieLoading;
    private BottomNavigationView navigation;
    /**
     * Holds the last fragment tab chosen, never the create-post tab; onResume uses it to restore
     * the selection after CreatePostActivity closes.
     */
    private int lastSelectedItem;
    private MapFragment mapFragment;
    private CostMeasureFragment measureFragment;
    private ProfileFragment profileFragment;
    private AlertsFragment alertsFragment;
    /**
     * The single fragment currently shown; each tab switch hides it and shows the target, so this
     * must always match what is visible.
     */
    private Fragment active;
    private String userUuid;
    private FragmentManager fm = getSupportFragmentManager();
    private DataRepository dataRepository;
    /**
     * Set when the create-post tab launches its activity and cleared in onResume once the earlier
     * tab is reselected.
     */
    private boolean fromCreatePost = false;
    /**
     * Guards the upload chain so a second onResume cannot start another run while one is in
     * progress; it is set in checkPlacesToUpload and cleared only by dismissTopBar,
     * showTopBarError and showTopBarSuccessful.
     */
    private boolean checking = false;
    /**
     * Written by resource, waypoint and task upload steps from background threads and network
     * callbacks, and read by the upload loops after each latch wait to stop on the first failure;
     * the three end-of-run methods reset it so the next run starts without an old error.
     */
    boolean uploadResourceError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // New instances are built on every creation, but after recreation they are replaced below
        // by the fragments the FragmentManager restored.
        mapFragment = MapFragment.newInstance();
        profileFragment = ProfileFragment.newInstance();
        alertsFragment = AlertsFragment.newInstance();
        measureFragment = CostMeasureFragment.newInstance();

        active = mapFragment;

        // On first launch all four fragments are added under tags "1" to "4" with only the map
        // shown, so later tab changes need just hide and show and each fragment keeps its state.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.fragmentViewer, mapFragment, "1").commit();
            fm.beginTransaction().add(R.id.fragmentViewer, alertsFragment, "2").hide(alertsFragment).commit();
            fm.beginTransaction().add(R.id.fragmentViewer, profileFragment, "3").hide(profileFragment).commit();
            fm.beginTransaction().add(R.id.fragmentViewer, measureFragment, "4").hide(measureFragment).commit();
        } else {
            // After recreation the fragments restored under their tags are re-bound, and every one
            // except the map is hidden again so that the visible fragment matches active.
            mapFragment = (MapFragment) fm.findFragmentByTag("1");
            alertsFragment = (AlertsFragment) fm.findFragmentByTag("2");
            profileFragment = (ProfileFragment) fm.findFragmentByTag("3");
            measureFragment = (CostMeasureFragment) fm.findFragmentByTag("4");
            active = mapFragment;
            fm.beginTransaction().hide(alertsFragment).hide(profileFragment).hide(measureFragment).commit();
        }
        // Goes through the same listener as a tap, so the map is shown and lastSelectedItem is set
        // before any resume.
        navigation.setSelectedItemId(R.id.navigation_map);

        // Precondition: a Firebase user must already be signed in when this activity is created.
        userUuid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        dataRepository = new DataRepository(this, userUuid);


        // Fresh holders are created before setObservers posts into them; selectedWorkspaceId
        // starts as null, so the first non-empty workspace list always posts an id.
        Globals.user = new MutableLiveData<>();
        Globals.selectedWorkspaceId = new MutableLiveData<>();

        setObservers();

    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Clears the visibility flag on the three fragments that have one before the chosen
            // tab sets its own; the map fragment has no such flag here.
            setFalseUserVisible();
            switch (item.getItemId()) {

                case R.id.navigation_map:
                    fm.beginTransaction().hide(active).show(mapFragment).commit();
                    active = mapFragment;
                    lastSelectedItem = R.id.navigation_map;
                    mapFragment.checkPreviousSpace();
                    return true;
                case R.id.navigation_alerts:
                    alertsFragment.setUserVisible(true);
                    fm.beginTransaction().hide(active).show(alertsFragment).commit();
                    active = alertsFragment;
                    lastSelectedItem = R.id.navigation_alerts;
                    alertsFragment.checkPreviousSpace();
                    return true;
                // Opens another activity without swapping fragments and returns true, so the tab
                // appears selected until onResume puts the selection back on lastSelectedItem.
                case R.id.navigation_createPost:
                    fromCreatePost = true;
                    Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
                    MainScreenActivity.this.startActivity(intent);
                    return true;
                case R.id.navigation_measure:
                    measureFragment.setUserVisible(true);
                    fm.beginTransaction().hide(active).show(measureFragment).commit();
                    active = measureFragment;
                    lastSelectedItem = R.id.navigation_measure;
                    measureFragment.checkPreviousSpace();
                    return true;
                case R.id.navigation_profile:
                    profileFragment.setUserVisible(true);
                    fm.beginTransaction().hide(active).show(profileFragment).commit();
                    active = profileFragment;
                    lastSelectedItem = R.id.navigation_profile;
                    profileFragment.checkPreviousSpace();
                    return true;

            }
            // An unknown item id returns false, so the navigation view does not mark it selected.
            return false;
        }
    };


    private void setObservers(){
        // Observed with this activity's lifecycle; the block runs again each time the signed-in
        // user's workspace list changes.
        OfflineDatabase.getDatabase(this).workspaceDao().getWorkspaces(userUuid).observe(MainScreenActivity.this, workspaces -> {
            if (!workspaces.isEmpty()){
                SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
                // -1 stands for no workspace stored yet.
                int previousSpaceId = prefs.getInt("previousSpace", -1);

                Workspace workspaceToSend = null;

                // There is no break, so if several workspaces shared the stored id the last match
                // would win.
                for (Workspace workspace : workspaces){
                    if (workspace.getWorkspaceId() == previousSpaceId){
                        workspaceToSend = workspace;
                    }
                }
                // The stored id is absent from the list (first run, or that workspace is gone), so
                // the first workspace is used and saved, and later runs pick the same one.
                if (workspaceToSend == null) {
                    workspaceToSend = workspaces.get(0);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("previousSpace", workspaceToSend.getWorkspaceId());
                    edit.apply();
                }

                Globals.documentationEnabled = workspaceToSend.isDocumentationEnabled();
                Globals.checklistEnabled = workspaceToSend.isChecklistEnabled();
                Globals.productionEnabled = workspaceToSend.isProductionEnabled();
                Globals.costsEnabled = workspaceToSend.isCostEnabled();
                Globals.isAuthorized = workspaceToSend.isAuthorized();
                Globals.currentSpaceAdminId = workspaceToSend.getSpaceAdmin();
                Globals.currentCompanyAdminId = workspaceToSend.getCompanyAdmin();
                Globals.currentSpaceCurrency = workspaceToSend.getCurrency();

                // An id is posted only when it is missing or different, so observers of
                // selectedWorkspaceId are not woken for an unchanged workspace.
                if (Globals.selectedWorkspaceId.getValue() == null){
                    Globals.selectedWorkspaceId.postValue(workspaceToSend.getWorkspaceId());
                } else {
                    if (Globals.selectedWorkspaceId.getValue() != workspaceToSend.getWorkspaceId()){
                        Globals.selectedWorkspaceId.postValue(workspaceToSend.getWorkspaceId());
                    }
                }

            } else {
                // An empty list publishes -1 so observers can tell that no workspace exists.
                Globals.selectedWorkspaceId.postValue(-1);
            }
        });

        OfflineDatabase.getDatabase(getApplicationContext()).userDao()
                .getUserData(FirebaseAuth.getInstance().getCurrentUser().getUid()).observe(this, userEntity -> {
            // A null user row is ignored, and Globals.user keeps its last value.
            if (userEntity != null){
                Globals.user.postValue(userEntity);
            }
        });
    }

    @Override
    protected void onResume() {
        // Coming back from CreatePostActivity, this reselects the earlier tab through the
        // listener, which shows its fragment again instead of leaving the create-post item
        // highlighted.
        if (fromCreatePost){
            fromCreatePost = false;
            navigation.setSelectedItemId(lastSelectedItem);
        }
        // Runs on every resume, so when the user returns from the location settings opened by
        // either dialog, the check repeats and the dialog reappears until the setting is correct.
        requestLocationpermission();

        dataRepository.refreshData();
        // Does nothing if a run is already in progress, because checkPlacesToUpload tests checking
        // first.
        checkPlacesToUpload();

        super.onResume();
    }

    private void setFalseUserVisible(){
        alertsFragment.setUserVisible(false);
        profileFragment.setUserVisible(false);
        measureFragment.setUserVisible(false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before any resources are loaded, so the stored language tag must be applied here
        // for every string on this screen to use it; with no stored value the system locale stays.
        SharedPreferences prefs = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String previousLanguage = prefs.getString("previousLanguage", null);

        if (previousLanguage != null){
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(previousLanguage)));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    public void requestLocationpermission(){

        LocationManager mlocManager =
                (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // The map loads only when GPS is on, the location mode is high accuracy and fine location
        // is granted; each missing condition leads to its own dialog or to the permission request.
        boolean enabled = mlocManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (enabled) {
            try {

                // A missing LOCATION_MODE setting is only logged, and in that case no dialog is
                // shown and the map is not loaded.
                int accuracyMode = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (accuracyMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        // Request code 10 must match the value checked in
                        // onRequestPermissionsResult, which loads the map once the permission is
                        // granted.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                10);
                    } else {
                        mapFragment.loadMap();
                    }
                } else {
                    showHightAccuracyDialog();
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            showGpsDialog();
        }
    }

    private void showHightAccuracyDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled and its only button opens location settings; the check in
        // onResume brings it back if the mode is still not high accuracy.
        builder.setMessage(getResources().getString(R.string.high_accuracy_mode_map))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.settings_text_global), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void showGpsDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Same pattern as the high-accuracy dialog, used when the GPS provider is switched off.
        builder.setMessage(getResources().getString(R.string.activate_location_map))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.settings_text_global), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if(requestCode == 10){
            // An empty result array, which happens when the request is interrupted, is treated the
            // same as a denial.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                mapFragment.loadMap();
            }else{
                // explain to the user that the permission is important for the app and you need it.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                // The denial dialog cannot be cancelled, and its OK runs requestLocationpermission
                // again, so the user is asked repeatedly until the permission is granted.
                builder.setMessage(getResources().getString(R.string.need_permission_error_main))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                requestLocationpermission();
                            }
                        });
                builder.setCancelable(false);
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /*INTERFACE LISTENER*/
    @Override
    public void onMenuChange(int textNumber, int imageNumber) {
        // ProfileFragment reports the counts through the listener, and they are passed straight
        // back into it.
        profileFragment.updateMenuNumbers(textNumber, imageNumber);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The empty body without a super call means the back key neither pops fragments nor finishes
     * this screen.
     */
    @Override
    public void onBackPressed() {

    }

    public void checkPlacesToUpload() {
        // The flag is set on the calling thread before any background work, so a resume that
        // arrives while this run is pending returns at once.
        if (!checking) {
            checking = true;
            // Room queries are not allowed on the main thread, so the pending places are read on
            // AsyncTask's executor.
            AsyncTask.execute(() -> {
                List<UploadPlaceEntity> uploadPlaces = OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().getAllUploadPlaces();
                if (!uploadPlaces.isEmpty()) {
                    // Only the response body's presence is checked: a body lets the upload
                    // proceed, while a null body or a failure ends the run through
                    // showTopBarError, which also clears checking.
                    ApiAdapter.getEndpointApi().getMobileVersion().enqueue(new Callback<MobileVersion>() {
                        @Override
                        public void onResponse(Call<MobileVersion> call, Response<MobileVersion> response) {
                            if (response.body() != null) {
                                // Retrofit delivers callbacks on the main thread on Android, so
                                // the upload work is handed back to a background thread.
                                AsyncTask.execute(() -> uploadPlaces(uploadPlaces));
                            } else {
                                showTopBarError();
                            }
                        }

                        @Override
                        public void onFailure(Call<MobileVersion> call, Throwable t) {
                            showTopBarError();
                        }
                    });
                } else {
                    // With no places pending, the chain moves to waypoints with false; if nothing
                    // is pending at all, it ends in dismissTopBar rather than a success message.
                    checkWaypointsToUpload(false);
                }
            });
        }
    }

    final void uploadPlaces(List<UploadPlaceEntity> uploadPlaces) {
        // The bar does not auto-dismiss, so it stays until a later bar replaces it or
        // dismissTopBar removes it.
        runOnUiThread(() -> CookieBar.build(MainScreenActivity.this)
                .setCustomView(R.layout.item_top_cookie)
                .setCustomViewInitializer(view -> {
                    cookieLoading = view.findViewById(R.id.cookieLoading);
                    cookieLoading.start();
                    cookieMessage = view.findViewById(R.id.tv_message);
                    cookieMessage.setText(getString(R.string.uploading_new_places_cookie));
                })
                .setEnableAutoDismiss(false)
                .show());

        // getIdToken(true) forces a token refresh; every failure branch below ends the run with
        // showTopBarError.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String token = task.getResult().getToken();

                PlacesBody placesBody = new PlacesBody(token, uploadPlaces);
                // All pending places go in a single request, and the response describes the ids
                // assigned to them.
                ApiAdapter.getEndpointApi().uploadOfflinePlaces(placesBody).enqueue(new Callback<InsertResponse>() {
                    @Override
                    public void onResponse(Call<InsertResponse> call, Response<InsertResponse> response) {
                        if (response.body() != null) {
                            AsyncTask.execute(() -> updateWaypointsPlaces(response.body(), uploadPlaces));
                        } else {
                            showTopBarError();
                        }
                    }

                    @Override
                    public void onFailure(Call<InsertResponse> call, Throwable t) {
                        showTopBarError();
                    }
                });
            } else {
                showTopBarError();
            }
        });
    }

    /**
     * Maps each local place to its server id by position: the place at list index k gets server id
     * firstId + k. For example, with firstId 120, quantity 3 and local ids [7, 8, 9], i runs from
     * 120 to 122, and the DAO receives (120, 7), (121, 8) and (122, 9). Precondition: quantity
     * must not exceed the list size, or get throws. Runs on a background thread.
     */
    final void updateWaypointsPlaces(InsertResponse response, List<UploadPlaceEntity> uploadPlaceEntities) {
        ArrayList<Integer> placesToDelete = new ArrayList<>();
        for (int i = response.getFirstId(); i < response.getFirstId() + response.getQuantity(); i++) {
            int previousPlaceId = uploadPlaceEntities.get(i - response.getFirstId()).getPlaceId();
            OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().updateUploadWaypointPlaces(i, previousPlaceId);
            placesToDelete.add(previousPlaceId);
        }
        // Every local place id that was just mapped is passed to one delete call.
        OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().deletePlaces(placesToDelete);

        // Pending places are read again: any that remain start another place upload without a new
        // version check, and an empty list moves on to waypoints with true so the run ends in the
        // success message.
        List<UploadPlaceEntity> uploadPlaces = OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().getAllUploadPlaces();
        if (!uploadPlaces.isEmpty()) {
            uploadPlaces(uploadPlaces);
        } else {
            checkWaypointsToUpload(true);
        }
    }

    /**
     * Called on a background thread. The flag is passed to the task step only when no waypoints
     * are pending; after an upload, uploadWaypoints calls the task step with true itself.
     */
    private void checkWaypointsToUpload(boolean isFromPlaceUpload) {
        List<UploadWaypointData> uploadWaypoints = OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().getAllUploadWaypoints();
        if (!uploadWaypoints.isEmpty()) {
            ApiAdapter.getEndpointApi().getMobileVersion().enqueue(new Callback<MobileVersion>() {
                @Override
                public void onResponse(Call<MobileVersion> call, Response<MobileVersion> response) {
                    if (response.body() != null) {
                        AsyncTask.execute(() -> uploadWaypoints(uploadWaypoints));
                    } else {
                        showTopBarError();
                    }
                }

                @Override
                public void onFailure(Call<MobileVersion> call, Throwable t) {
                    showTopBarError();
                }
            });
        } else {
            checkTasksToUpload(isFromPlaceUpload);
        }
    }

    /**
     * result is true when something earlier in the run was uploaded. With no tasks pending, true
     * shows the success bar and false just removes the bar. For example, with no places, waypoints
     * or tasks pending, the calls go false to false and end in dismissTopBar.
     */
    private void checkTasksToUpload(boolean result) {
        List<UploadTaskWaypointData> uploadTasks = OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().getAllUploadTasks();
        if (!uploadTasks.isEmpty()) {
            ApiAdapter.getEndpointApi().getMobileVersion().enqueue(new Callback<MobileVersion>() {
                @Override
                public void onResponse(Call<MobileVersion> call, Response<MobileVersion> response) {
                    if (response.body() != null) {
                        AsyncTask.execute(() -> uploadTasks(uploadTasks));
                    } else {
                        showTopBarError();
                    }
                }

                @Override
                public void onFailure(Call<MobileVersion> call, Throwable t) {
                    showTopBarError();
                }
            });
        } else {
            if (result) {
                showTopBarSuccessful();
            } else {
                dismissTopBar();
            }
        }
    }

    private void uploadTasks(List<UploadTaskWaypointData> uploadTaskWaypointData) {
        // Counted from 1 so the bar text reads position of total, for example 1 of 4 for the first
        // task.
        int position = 0;
        for (UploadTaskWaypointData task : uploadTaskWaypointData) {
            position++;
            // One latch per task; uploadTask counts it down on each outcome of its token and
            // request callbacks, so await keeps this thread waiting until that task's request is
            // done and sends tasks strictly one at a time.
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            ArrayList<OfflineResource> resources = new ArrayList<>();
            // Only tasks with a response waypoint carry resources, and resources already marked
            // uploaded are skipped, so a run after a partial failure sends only the rest.
            if (task.responseWaypoint != null) {
                for (UploadResourcesEntity resource : task.responseWaypoint.waypointResources) {
                    if (!resource.isUploaded()) {
                        OfflineResource offlineResource = new OfflineResource(resource.getResourceId(), resource.getResourceUuid(), resource.getResourceUrl(), false);
                        resources.add(offlineResource);
                    }
                }
            }

            try {
                if (!resources.isEmpty()) {
                    // Runs synchronously on this thread and sets uploadResourceError if any file
                    // fails, which the check below uses to skip sending the task.
                    uploadResources(resources, task.responseWaypoint.waypoint.getUuid());
                }

                if (!uploadResourceError) {
                    uploadTask(task, countDownLatch, position, uploadTaskWaypointData.size());
                    countDownLatch.await();
                    // The flag is checked again after the wait because the task request itself can
                    // set it; breaking leaves this task and every later one stored locally for the
                    // next run.
                    if (uploadResourceError) {
                        break;
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                // An exception here is only logged, and the loop moves on to the next task.
                Log.d("UploadError", e.getMessage() != null ? "CountdownError: " + e.getMessage() : "CountdownError");
            }
        }

        if (uploadResourceError) {
            showTopBarError();
        } else {
            // The whole chain ends here: on success the map fragment is reloaded on the UI thread
            // and the success bar is shown.
            runOnUiThread(() -> mapFragment.reloadFromMainScreen());
            showTopBarSuccessful();
        }
    }

    private void uploadWaypoints(List<UploadWaypointData> uploadWaypointsData) {
        int position = 0;
        for (UploadWaypointData waypoint : uploadWaypointsData) {
            position++;
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            ArrayList<OfflineResource> resources = new ArrayList<>();

            // Checkitem resources are tagged true and waypoint resources false; uploadResources
            // uses that flag to choose which DAO methods to call for each file.
            for (UploadCheckitemData item : waypoint.checkitems) {
                for (UploadCheckitemResourcesEntity resource : item.checkitemResources) {
                    if (!resource.isUploaded()) {
                        OfflineResource offlineResource = new OfflineResource(resource.getResourceId(), resource.getResourceUuid(), resource.getResourceUrl(), true);
                        resources.add(offlineResource);
                    }
                }
            }

            for (UploadResourcesEntity resource : waypoint.waypointResources) {
                if (!resource.isUploaded()) {
                    OfflineResource offlineResource = new OfflineResource(resource.getResourceId(), resource.getResourceUuid(), resource.getResourceUrl(), false);
                    resources.add(offlineResource);
                }
            }

            try {
                if (!resources.isEmpty()) {
                    uploadResources(resources, waypoint.waypoint.getUuid());
                }

                if (!uploadResourceError) {
                    // Same latch pattern as uploadTasks: each callback path in uploadWaypoint
                    // counts down once, so await returns after that waypoint's request has
                    // finished.
                    uploadWaypoint(waypoint, countDownLatch, position, uploadWaypointsData.size());
                    countDownLatch.await();
                    if (uploadResourceError) {
                        break;
                    }
                } else {
                    break;
                }

            } catch (Exception e) {
                Log.d("UploadError", e.getMessage() != null ? "CountdownError: " + e.getMessage() : "CountdownError");
            }
        }

        if (uploadResourceError) {
            showTopBarError();
        } else {
            runOnUiThread(() -> mapFragment.reloadFromMainScreen());
            // Waypoints continue to tasks with true, so the run ends in the success bar even when
            // no task is pending.
            checkTasksToUpload(true);
        }
    }

    private void uploadResources(ArrayList<OfflineResource> resources, String containerName) {
        // A new persistent bar starts the progress text at 0 of the resource count; the loop below
        // updates it through cookieMessage.
        runOnUiThread(() -> CookieBar.build(MainScreenActivity.this)
                .setCustomView(R.layout.item_top_cookie)
                .setCustomViewInitializer(view -> {
                    cookieLoading = view.findViewById(R.id.cookieLoading);
                    cookieLoading.setVisibility(View.VISIBLE);
                    cookieLoading.start();
                    cookieMessage = view.findViewById(R.id.tv_message);
                    cookieMessage.setText(getString(R.string.uploading_resources_cookie, 0, resources.size()));
                })
                .setEnableAutoDismiss(false)
                .show());

        try {
            String connectString = Globals.BLOB_AZURE_CHAIN;

            // Files go to the blob container named after the waypoint uuid, created first if it
            // does not exist, with each blob named by the resource uuid.
            CloudBlobClient blobClient = CloudStorageAccount.parse(connectString).createCloudBlobClient();

            CloudBlobContainer container = blobClient.getContainerReference(containerName);
            container.createIfNotExists();

            int count = 0;
            for (OfflineResource resource : resources) {
                count++;
                // count starts at 1 for the first file, so the text reads 1 of 3, 2 of 3 and so
                // on. Set on the UI thread, after the bar posted above has been built.
                int shown = count;
                runOnUiThread(() -> cookieMessage.setText(getString(R.string.uploading_resources_cookie, shown, resources.size())));
                CloudBlob blob = container.getBlockBlobReference(resource.getResourceUuid());
                File file = new File(resource.getResourceUrl());

                if (file.exists()) {
                    // try-with-resources closes the stream even if the upload throws; such an
                    // exception reaches the outer catch.
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        blob.upload(inputStream, file.length());
                    }
                    // Only after a successful upload is the row updated through the DAO method for
                    // its kind and the local file deleted. A stop between the upload and the
                    // update leaves the file in place to be sent again.
                    if (resource.isChecklistResource()) {
                        OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().updateCheckitemResource(resource.getResourceId());
                    } else {
                        OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().updateWaypointResource(resource.getResourceId());
                    }
                    file.delete();
                } else {
                    // A resource whose file no longer exists has its row deleted, so later runs
                    // will not find it; the error flag still stops this run.
                    if (resource.isChecklistResource()) {
                        OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().deleteCheckitemResource(resource.getResourceId());
                    } else {
                        OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().deleteWaypointResource(resource.getResourceId());
                    }
                    uploadResourceError = true;
                }
            }
        } catch (Exception e) {
            // Any exception (connection string, container or upload) stops the remaining resources
            // in this list, while the ones already processed keep their updated rows.
            uploadResourceError = true;
            Log.d("UploadError", "UploadChecklistResourcesError: " + e.getMessage());
        }
    }

    private void uploadWaypoint(UploadWaypointData waypoint, CountDownLatch countDownLatch, int position, int previousSize) {
        runOnUiThread(() -> CookieBar.build(MainScreenActivity.this)
                .setCustomView(R.layout.item_top_cookie)
                .setCustomViewInitializer(view -> {
                    cookieLoading = view.findViewById(R.id.cookieLoading);
                    cookieLoading.setVisibility(View.VISIBLE);
                    cookieLoading.start();
                    cookieMessage = view.findViewById(R.id.tv_message);
                    cookieMessage.setText(getString(R.string.uploading_new_waypoints_cookie, position, previousSize));
                })
                .setEnableAutoDismiss(false)
                .show());


        UploadWaypointEntity uploadWaypointEntity = waypoint.waypoint;

        // The payload is built from the stored entity, including workgroup, tag and measure ids,
        // and the token, resources, checklist and dates are added below.
        OfflineWaypoint offlineWaypoint = new OfflineWaypoint(uploadWaypointEntity.getUuid(), uploadWaypointEntity.getPlaceId(), uploadWaypointEntity.getWorkspaceId(),
                uploadWaypointEntity.getWorkgroupIds(), uploadWaypointEntity.getTagIds(), uploadWaypointEntity.getMeasureIds(), uploadWaypointEntity.getCreatedBy(),
                uploadWaypointEntity.getText(), uploadWaypointEntity.getCreateLocation());

        // Each branch of the token and request callbacks ends with countDown, so the loop waiting
        // in uploadWaypoints gets released whether the call succeeds or fails.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                offlineWaypoint.setIdToken(task.getResult().getToken());

                ArrayList<String> resourceUuids = new ArrayList<>();
                // A single space is sent when no .mp3 resource is found.
                String audioUuid = " ";
                boolean hasResources = false;

                // The first .mp3 becomes the audio file and stops the scan, so only non-audio
                // resources before it are listed. For example, [a.jpg, b.mp3, c.jpg] gives
                // resourceUuids [a.jpg], audio b.mp3 and resources 1.
                for (UploadResourcesEntity resource : waypoint.waypointResources) {
                    if (resource.getResourceUuid().endsWith(".mp3")) {
                        audioUuid = resource.getResourceUuid();
                        break;
                    } else {
                        resourceUuids.add(resource.getResourceUuid());
                        hasResources = true;
                    }
                }

                offlineWaypoint.setAudioFile(audioUuid);
                offlineWaypoint.setResourceUuids(resourceUuids);
                offlineWaypoint.setResources(hasResources ? 1 : 0);

                ArrayList<CheckitemBodyOffline> checklist = new ArrayList<>();
                boolean hasChecklist = false;

                // Every checkitem is sent along with all of its resource uuids, regardless of each
                // resource's uploaded flag; hasChecklist becomes 1 as soon as one checkitem
                // exists.
                for (UploadCheckitemData checkitemData : waypoint.checkitems) {
                    ArrayList<String> checkitemResourceUuids = new ArrayList<>();
                    boolean hasCheckitemResources = false;

                    for (UploadCheckitemResourcesEntity checkitemResource : checkitemData.checkitemResources) {
                        checkitemResourceUuids.add(checkitemResource.getResourceUuid());
                        hasCheckitemResources = true;
                    }

                    UploadCheckitemsEntity entity = checkitemData.checkItem;

                    // A stored amount of 0 is sent as null, while any other value such as 2.5 is
                    // sent as is.
                    Double amount = entity.getAmmount() != 0 ? entity.getAmmount() : null;

                    CheckitemBodyOffline checkitem = new CheckitemBodyOffline(entity.getCheckitemId(), entity.getConforme(), amount,
                            hasCheckitemResources ? 1 : 0, entity.getText(), checkitemResourceUuids);
                    checklist.add(checkitem);
                    hasChecklist = true;
                }

                offlineWaypoint.setCheckitems(checklist);
                offlineWaypoint.setIsChecklist(hasChecklist ? 1 : 0);

                Date currentDate = new Date();
                // Both createdAt and the current time use this UTC formatter, producing text in
                // the form yyyy-MM-dd HH:mm:ss.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentDateUtc = dateFormat.format(currentDate);

                offlineWaypoint.setCreatedAt(dateFormat.format(uploadWaypointEntity.getCreatedAt()));
                offlineWaypoint.setCurrentDate(currentDateUtc);

                // A user task id of -1 means no task is attached. Otherwise the id and haveTask 1
                // are sent, and an expire date is formatted in the device time zone as its date
                // part plus the fixed time 12:00:00.
                if (uploadWaypointEntity.getUserTaskId() != -1) {
                    offlineWaypoint.setUserTaskId(uploadWaypointEntity.getUserTaskId());
                    offlineWaypoint.setHaveTask(1);
                    if (uploadWaypointEntity.getExpireDate() != null){
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String expireDate = simpleDateFormat.format(uploadWaypointEntity.getExpireDate())+ " 12:00:00";
                        offlineWaypoint.setExpireDate(expireDate);
                    }
                }

                ApiAdapter.getEndpointApi().uploadOfflineWaypoint(offlineWaypoint).enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if (response.body() != null) {
                            // On success the local waypoint row is deleted on another background
                            // thread while the latch is released at once, so the loop may continue
                            // before that deletion finishes.
                            AsyncTask.execute(() -> OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().deleteUploadWaypoint(uploadWaypointEntity.getWaypointId()));
                            countDownLatch.countDown();
                        } else {
                            // A null body, as Retrofit returns for an unsuccessful HTTP status,
                            // counts as a failure and stops the waypoint loop.
                            uploadResourceError = true;
                            countDownLatch.countDown();
                        }
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        uploadResourceError = true;
                        countDownLatch.countDown();
                    }
                });
            } else {
                uploadResourceError = true;
                countDownLatch.countDown();
            }
        });
    }

    private void uploadTask(UploadTaskWaypointData uploadTaskEntity, CountDownLatch countDownLatch, int position, int previousSize) {
        runOnUiThread(() -> CookieBar.build(MainScreenActivity.this)
                .setCustomView(R.layout.item_top_cookie)
                .setCustomViewInitializer(view -> {
                    cookieLoading = view.findViewById(R.id.cookieLoading);
                    cookieLoading.setVisibility(View.VISIBLE);
                    cookieLoading.start();
                    cookieMessage = view.findViewById(R.id.tv_message);
                    cookieMessage.setText(getString(R.string.uploading_tasks_cookie, position, previousSize));
                })
                .setEnableAutoDismiss(false)
                .show());

        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {

                UploadTaskEntity taskEntity = uploadTaskEntity.task;

                Date currentDate = new Date();
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentDateUtc = dateFormat.format(currentDate);


                // Stays null when the task has no response waypoint, and the task is then sent
                // without one.
                OfflineWaypoint offlineWaypoint = null;

                if (uploadTaskEntity.responseWaypoint != null) {
                    UploadWaypointData waypointData = uploadTaskEntity.responseWaypoint;

                    UploadWaypointEntity uploadWaypointEntity = waypointData.waypoint;
                    // This constructor takes fewer fields than the one in uploadWaypoint: no
                    // workgroup, tag or measure ids, and no checklist is attached.
                    offlineWaypoint = new OfflineWaypoint(uploadWaypointEntity.getUuid(), uploadWaypointEntity.getPlaceId(), uploadWaypointEntity.getWorkspaceId(),
                            uploadWaypointEntity.getCreatedBy(), uploadWaypointEntity.getText(), uploadWaypointEntity.getCreateLocation());

                    offlineWaypoint.setCreatedAt(dateFormat.format(uploadWaypointEntity.getCreatedAt()));
                    offlineWaypoint.setCurrentDate(currentDateUtc);


                    String audioUuid = " ";
                    boolean hasResources = false;
                    ArrayList<String> resourceUuids = new ArrayList<>();

                    for (UploadResourcesEntity resource : waypointData.waypointResources) {
                        if (resource.getResourceUuid().endsWith(".mp3")) {
                            audioUuid = resource.getResourceUuid();
                            break;
                        } else {
                            resourceUuids.add(resource.getResourceUuid());
                            hasResources = true;
                        }
                    }

                    offlineWaypoint.setAudioFile(audioUuid);
                    offlineWaypoint.setResourceUuids(resourceUuids);
                    offlineWaypoint.setResources(hasResources ? 1 : 0);
                }

                String idToken = task.getResult().getToken();

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // The completion date is formatted in the device time zone with a fixed 12:00:00,
                // while currentDateUtc is in UTC.
                String completedDate = simpleDateFormat.format(taskEntity.getCompletedDate())+ " 12:00:00";

                OfflineCompleteTask offlineCompleteTask = new OfflineCompleteTask(idToken, taskEntity.getTaskId(), taskEntity.getWaypointId(),
                        completedDate, currentDateUtc, offlineWaypoint);

                ApiAdapter.getEndpointApi().uploadOfflineTask(offlineCompleteTask).enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if (response.body() != null) {
                            // On success the response waypoint row, if there is one, is deleted
                            // before the task row, both off the main thread; the latch is released
                            // without waiting for either deletion.
                            AsyncTask.execute(() -> {
                                if (uploadTaskEntity.responseWaypoint != null) {
                                    OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().deleteUploadWaypoint(uploadTaskEntity.responseWaypoint.waypoint.getWaypointId());
                                }
                                OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().deleteUploadTask(uploadTaskEntity.task.getTaskId());
                            });

                            countDownLatch.countDown();
                        } else {
                            uploadResourceError = true;
                            countDownLatch.countDown();
                        }
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        uploadResourceError = true;
                        countDownLatch.countDown();
                    }
                });
            } else {
                uploadResourceError = true;
                countDownLatch.countDown();
            }
        });
    }

    private void dismissTopBar() {
        // Ends a run in which nothing was pending: both flags are reset so the next resume can
        // check again, and any bar is removed.
        uploadResourceError = false;
        checking = false;
        runOnUiThread(() -> CookieBar.dismiss(MainScreenActivity.this));
    }

    final void showTopBarError() {
        // Resetting both flags lets the next onResume retry whatever is still stored; this bar
        // hides its spinner and closes after 10000 ms.
        uploadResourceError = false;
        checking = false;
        runOnUiThread(() -> CookieBar.build(MainScreenActivity.this)
                .setCustomView(R.layout.item_top_cookie)
                .setCustomViewInitializer(view -> {
                    cookieLoading = view.findViewById(R.id.cookieLoading);
                    cookieLoading.setVisibility(View.GONE);
                    cookieMessage = view.findViewById(R.id.tv_message);
                    cookieMessage.setText(getString(R.string.error_cookie));
                })
                .setDuration(10000)
                .show());
    }

    private void showTopBarSuccessful() {
        // Ends a run that uploaded data: both flags are reset and a bar without a spinner shows
        // the all-uploaded message for 10000 ms.
        uploadResourceError = false;
        checking = false;
        runOnUiThread(() -> CookieBar.build(MainScreenActivity.this)
                .setCustomView(R.layout.item_top_cookie)
                .setCustomViewInitializer(view -> {
                    cookieLoading = view.findViewById(R.id.cookieLoading);
                    cookieLoading.setVisibility(View.GONE);
                    cookieMessage = view.findViewById(R.id.tv_message);
                    cookieMessage.setText(getString(R.string.all_data_uploaded));
                })
                .setDuration(10000)
                .show());
    }
}
