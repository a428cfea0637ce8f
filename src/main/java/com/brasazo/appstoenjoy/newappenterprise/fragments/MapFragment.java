/*
 * The fragment's screen state comes from two LiveData sources, the user and the selected
 * workspace. Both feed checkPreviousSpace, which re-queries the local database only when the
 * workspace differs from the last one loaded. Places from that query become cluster markers, and
 * workgroups become selectable rows plus map images. The images are fetched by
 * AsyncTaskGetMapImage and drawn as ground overlays. A counter, mapImagesLoad, lets a newer reload
 * discard images that arrive late from an older one. The map appears only after the host calls
 * loadMap, and any data that arrives earlier is drawn once onMapReady runs.
 */
package com.brasazo.appstoenjoy.newappenterprise.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.brasazo.appstoenjoy.newappenterprise.ChangeWorkspaceActivity;
import com.brasazo.appstoenjoy.newappenterprise.DeletePlace;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.PlacesListActivity;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.SearchActivity;
import com.brasazo.appstoenjoy.newappenterprise.cluster.CustomClusterRender;
import com.brasazo.appstoenjoy.newappenterprise.cluster.MyItem;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.PlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupMapEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.WorkgroupMaps;
import com.brasazo.appstoenjoy.newappenterprise.previews.WaypointsPreviewActivity;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Map tab of the main screen. Shows the places of the selected workspace as clustered markers and
 * opens a place's posts, filtered by the workgroups picked in the groups list. Its buttons lead to
 * the workspace switch, the search, the places list and the deletion of empty places. Each workgroup's map images,
 * kept in the blob container "maps", lie on the map between their corners.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * The MapView shows nothing unless the fragment forwards its own lifecycle calls to it, as the
     * overrides below do. map stays null until onMapReady.
     */
    private MapView mapView;
    private GoogleMap map;
    /**
     * Null until the map is ready; loadPlaces uses this to tell whether markers can be drawn yet.
     */
    private ClusterManager<MyItem> clusterManager;
    private TextView deletePlacesButton, groupsButton, noWorkspaces;
    private CardView groupsList;
    private LinearLayout groupsLinearLayout;
    /**
     * userId stays -1 until the user LiveData delivers a row. previousSpaceId holds the workspace
     * whose data was last loaded and starts at 0.
     */
    private int userId = -1, previousSpaceId = 0;
    /**
     * Null until the workspace LiveData delivers a value; -1 stands for having no workspace and
     * shows the noWorkspaces message.
     */
    private Integer selectedWorkspaceId;
    /**
     * Guards loadMap so the map is requested only once.
     */
    private boolean mapRequested = false;
    /**
     * The current queries are kept so their observers can be removed before new ones start;
     * otherwise the old workspace's rows would keep arriving.
     */
    private LiveData<List<PlaceEntity>> placesLiveData;
    private LiveData<List<WorkgroupMaps>> workgroupsLiveData;
    /**
     * Ids of the groups the user has tapped on; the preview screen receives them as its filter.
     */
    private final ArrayList<Integer> selectedGroupIds = new ArrayList<>();
    /**
     * Overlays now on the map, so each reload of images can take them all off.
     */
    private final ArrayList<GroundOverlay> overlays = new ArrayList<>();
    /**
     * Null while the current workspace's workgroups have not been read; loadMapImages then draws
     * nothing.
     */
    private List<WorkgroupMaps> workgroupMaps;
    /**
     * A generation number, raised on every loadMapImages call, that tells late downloads apart
     * from current ones.
     */
    private int mapImagesLoad = 0;

    public MapFragment() { }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = v.findViewById(R.id.mapView);
        // MapView needs onCreate with the saved state before any other call reaches it.
        mapView.onCreate(savedInstanceState);

        groupsList = v.findViewById(R.id.groupsList);
        groupsLinearLayout = v.findViewById(R.id.groupsLinearLayout);
        noWorkspaces = v.findViewById(R.id.noWorkspaces);
        groupsButton = v.findViewById(R.id.groupsButton);
        groupsButton.setOnClickListener(view -> groupsList.setVisibility(groupsList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        v.findViewById(R.id.workspaceButton).setOnClickListener(view -> startActivity(new Intent(getActivity(), ChangeWorkspaceActivity.class)));
        v.findViewById(R.id.placesButton).setOnClickListener(view -> startActivity(new Intent(getActivity(), PlacesListActivity.class)));
        v.findViewById(R.id.searchButton).setOnClickListener(view -> {
            // Taps do nothing until the user is known and a real workspace (not -1) is selected.
            if (userId != -1 && selectedWorkspaceId != null && selectedWorkspaceId != -1) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("workspaceId", (int) selectedWorkspaceId);
                startActivity(intent);
            }
        });
        deletePlacesButton = v.findViewById(R.id.deletePlacesButton);
        deletePlacesButton.setOnClickListener(view -> {
            if (selectedWorkspaceId != null && selectedWorkspaceId != -1) {
                Intent intent = new Intent(getActivity(), DeletePlace.class);
                intent.putExtra("workspaceId", (int) selectedWorkspaceId);
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both observers end in checkPreviousSpace because either value may arrive first, and
        // nothing loads until both are known.
        Globals.user.observe(this, userEntity -> {
            if (userEntity != null) {
                userId = userEntity.getUserId();
                checkPreviousSpace();
            }
        });
        Globals.selectedWorkspaceId.observe(this, workspaceId -> {
            if (workspaceId != null) {
                selectedWorkspaceId = workspaceId;
                checkPreviousSpace();
            }
        });
    }

    /**
     * Reloads the places and the workgroups when the selected workspace changed since the last
     * load. Needs the user and the workspace to be known.
     */
    public void checkPreviousSpace() {
        // Trace: the user arrives first (userId 12) with no workspace yet, so nothing happens.
        // Workspace 7 arrives, 7 differs from 0, and data loads with previousSpaceId set to 7. If
        // the user LiveData fires again, 7 equals 7 and nothing reloads.
        if (userId != -1 && selectedWorkspaceId != null && selectedWorkspaceId != previousSpaceId) {
            previousSpaceId = selectedWorkspaceId;
            noWorkspaces.setVisibility(selectedWorkspaceId == -1 ? View.VISIBLE : View.GONE);
            // Only admins of the space or the company, or authorized users, manage its places.
            deletePlacesButton.setVisibility(userId == Globals.currentSpaceAdminId || Globals.isAuthorized
                    || userId == Globals.currentCompanyAdminId ? View.VISIBLE : View.GONE);
            // The workgroups are reset first, which also clears the group selection left over from
            // the previous workspace.
            loadWorkgroups();
            loadPlaces();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView lifecycle forwarding; onPause below passes the call on before the superclass
        // does.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed with the fragment's view, because a new view makes a new
        // MapView.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Called once location is on and permitted. The map is set up on the first call only.
     */
    public void loadMap() {
        // Later calls do nothing, so getMapAsync registers this fragment just once.
        if (!mapRequested) {
            mapRequested = true;
            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                // A failed initialization is only logged, and getMapAsync is still tried.
                Log.d("Mapa", e.getMessage());
            }
            mapView.getMapAsync(this);
        }
    }

    /**
     * Called after offline places and posts were uploaded: the places of the workspace are read
     * again, since uploaded places now have their server ids.
     */
    public void reloadFromMainScreen() {
        loadPlaces();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        clusterManager = new ClusterManager<>(getActivity(), map);
        clusterManager.setRenderer(new CustomClusterRender(getActivity(), map, clusterManager));
        // The cluster manager re-clusters markers when the camera stops moving and receives the
        // marker taps.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterItemClickListener(item -> {
            toWaypointsPreview(item);
            // Returning true consumes the tap, so the map's default marker handling does not run
            // as well.
            return true;
        });
        try {
            // Throws SecurityException when location permission is missing; the catch keeps the
            // map working without the location dot and camera jump.
            map.setMyLocationEnabled(true);
            LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation().addOnCompleteListener(task -> {
                if (task.isSuccessful() && task.getResult() != null) {
                    // Moves to the last known fix at zoom 16. When there is no fix the result is
                    // null and the camera stays where it is.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(task.getResult().getLatitude(), task.getResult().getLongitude()), 16));
                }
            });
        } catch (SecurityException e) {
            Log.d("ServiceError", e.getMessage());
        }
        // Places or workgroups may have been read before the map existed, when both loaders
        // returned early, so they are drawn now.
        loadPlaces();
        loadMapImages();
    }

    private void loadPlaces() {
        // Before onMapReady, or before a workspace is known, there is nowhere or nothing to load;
        // onMapReady and checkPreviousSpace call this again later.
        if (clusterManager == null || selectedWorkspaceId == null) {
            return;
        }
        if (placesLiveData != null) {
            // Detaches the previous workspace's query so its emissions stop replacing the markers.
            placesLiveData.removeObservers(this);
        }
        // The query orders by distance to the given point; the map needs no order.
        placesLiveData = OfflineDatabase.getDatabase(getActivity()).placeDao().getWorkspacePlaces(selectedWorkspaceId, 0, 0);
        placesLiveData.observe(this, places -> {
            // Each emission is the full list, so all markers are replaced, never merged.
            clusterManager.clearItems();
            for (PlaceEntity place : places) {
                clusterManager.addItem(new MyItem(place.getLatitude(), place.getLongitude(), place.getPlaceId(), place.getPlaceName()));
            }
            // Items added to the cluster manager appear only after cluster() runs.
            clusterManager.cluster();
        });
    }

    /**
     * Lists the user's workgroups of the workspace. A tap selects or clears a group; the posts of a
     * place are then shown for the selected groups only, or for all when none is selected.
     */
    private void loadWorkgroups() {
        if (workgroupsLiveData != null) {
            workgroupsLiveData.removeObservers(this);
        }
        // Group ids from the previous workspace would not match any group of the new one.
        selectedGroupIds.clear();
        groupsButton.setSelected(false);
        // Nulling the list before loadMapImages takes the old workspace's images off at once,
        // instead of leaving them until the new workgroups arrive.
        workgroupMaps = null;
        loadMapImages();
        workgroupsLiveData = OfflineDatabase.getDatabase(getActivity()).workgroupDao().getWorkspaceWorkgroups(selectedWorkspaceId, userId);
        workgroupsLiveData.observe(this, workgroups -> {
            workgroupMaps = workgroups;
            // Each emission lays the images again, so a change in a group's maps replaces the
            // overlays.
            loadMapImages();
            // Rows are rebuilt from scratch on each emission so removed groups disappear.
            groupsLinearLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (WorkgroupMaps workgroupMaps : workgroups) {
                int groupId = workgroupMaps.workgroup.getWorkgroupId();
                View item = inflater.inflate(R.layout.item_workgroup_list_map, groupsLinearLayout, false);
                TextView workgroupName = item.findViewById(R.id.workgroupName);
                workgroupName.setText(workgroupMaps.workgroup.getWorkgroupName());
                // Half opacity marks an unselected row, and 1 marks a selected one.
                item.setAlpha(0.5f);
                item.setOnClickListener(view -> {
                    if (selectedGroupIds.contains(groupId)) {
                        // Integer.valueOf makes remove drop the value itself. For groupId 3,
                        // remove(3) on an int would instead remove the fourth element.
                        selectedGroupIds.remove(Integer.valueOf(groupId));
                    } else {
                        selectedGroupIds.add(groupId);
                    }
                    view.setAlpha(selectedGroupIds.contains(groupId) ? 1f : 0.5f);
                    // The groups button shows as selected while at least one group is picked.
                    groupsButton.setSelected(!selectedGroupIds.isEmpty());
                });
                groupsLinearLayout.addView(item);
            }
        });
    }

    /**
     * Takes the overlays off the map and lays the current workgroups' map images on it again. Images of an earlier
     * call that arrive late are dropped.
     */
    private void loadMapImages() {
        // Trace: the workspace change clears the images as call 1, and the workgroups arriving
        // make call 2, with load = 2. An image requested by an earlier call (load 1) that finishes
        // now sees 1 != 2 and is not added.
        mapImagesLoad++;
        for (GroundOverlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
        // Old overlays have been removed by this point, so with no map or no workgroups the map is
        // left without images.
        if (map == null || workgroupMaps == null) {
            return;
        }
        final int load = mapImagesLoad;
        for (WorkgroupMaps workgroup : workgroupMaps) {
            for (WorkgroupMapEntity workgroupMap : workgroup.maps) {
                new AsyncTaskGetMapImage(getActivity(), workgroupMap) {
                    @Override
                    protected void onMapImage(GroundOverlayOptions options) {
                        // Only downloads requested by the newest call reach the map.
                        if (load == mapImagesLoad) {
                            overlays.add(map.addGroundOverlay(options));
                        }
                    }
                }.execute();
            }
        }
    }

    private void toWaypointsPreview(MyItem item) {
        Intent intent = new Intent(getActivity(), WaypointsPreviewActivity.class);
        // The cast unboxes selectedWorkspaceId. Markers exist only after loadPlaces ran, and that
        // needs a non-null workspace id.
        intent.putExtra("workspaceId", (int) selectedWorkspaceId);
        intent.putExtra("placeName", item.getPlaceName());
        intent.putExtra("placeId", item.getId());
        intent.putIntegerArrayListExtra("selectedGroupIds", new ArrayList<>(selectedGroupIds));
        startActivity(intent);
    }

    /**
     * Where a map image is kept: <external files>/maps/<resourceUuid>. The folder is made when missing.
     */
    public static File mapImageFile(Context context, String resourceUuid) {
        // getExternalFilesDir(null) is the app's own directory on external storage; images go in
        // its "maps" subfolder.
        File folder = new File(context.getExternalFilesDir(null), "maps");
        // Its result is not checked; an existing folder is left as it is.
        folder.mkdirs();
        return new File(folder, resourceUuid);
    }

    /**
     * A map image laid over its corners: the top corner is the north-west one, the bottom corner the south-east one.
     */
    public static GroundOverlayOptions mapImageOverlay(WorkgroupMapEntity workgroupMap, String path) {
        // LatLngBounds takes the south-west corner first, then the north-east one. So the first
        // point pairs the bottom latitude with the top (western) longitude, and the second pairs
        // the top latitude with the bottom (eastern) longitude.
        return new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromPath(path))
                .positionFromBounds(new LatLngBounds(
                        new LatLng(workgroupMap.getLatitudeBottom(), workgroupMap.getLongitudeTop()),
                        new LatLng(workgroupMap.getLatitudeTop(), workgroupMap.getLongitudeBottom())));
    }

    /**
     * Downloads a map image from the blob container "maps" into its file, unless it is there already, and hands
     * on its overlay. The place picker lays the workspace's map images with it too.
     */
    public abstract static class AsyncTaskGetMapImage extends AsyncTask<Void, Void, String> {
        private final WorkgroupMapEntity workgroupMap;
        private final String path;

        public AsyncTaskGetMapImage(Context context, WorkgroupMapEntity workgroupMap) {
            this.workgroupMap = workgroupMap;
            // The file path is worked out up front on the calling thread, because the Context is
            // needed only for this.
            path = mapImageFile(context, workgroupMap.getResourceUuid()).getAbsolutePath();
        }

        /**
         * Runs on the main thread with an overlay ready to add; each caller decides where it goes.
         */
        protected abstract void onMapImage(GroundOverlayOptions options);

        @Override
        protected String doInBackground(Void... voids) {
            // Only the in-memory set is checked, not whether the file exists on disk.
            if (Globals.downloadedPaths.contains(path)) {
                return path;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                // The blob named by the map's resourceUuid is read from the "maps" container,
                // using the storage connection string held in Globals. The same uuid names the
                // local file.
                CloudBlockBlob cloudBlockBlob = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN).createCloudBlobClient()
                        .getContainerReference("maps").getBlockBlobReference(workgroupMap.getResourceUuid());
                // Reads the blob's properties from the service before the contents are fetched.
                cloudBlockBlob.downloadAttributes();
                // The whole image is held in memory and only then written to the file.
                cloudBlockBlob.download(byteArrayOutputStream);
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                try {
                    byteArrayOutputStream.writeTo(fileOutputStream);
                } finally {
                    // The file stream is closed even when writing fails.
                    fileOutputStream.close();
                }
                return path;
            } catch (Exception e) {
                // Any failure returns null, so onPostExecute draws nothing for this map.
                Log.d("MapImage", String.valueOf(e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            if (path != null) {
                // The contains check keeps each path in the set only once.
                if (!Globals.downloadedPaths.contains(path)) {
                    Globals.downloadedPaths.add(path);
                }
                onMapImage(mapImageOverlay(workgroupMap, path));
            }
        }
    }
}
