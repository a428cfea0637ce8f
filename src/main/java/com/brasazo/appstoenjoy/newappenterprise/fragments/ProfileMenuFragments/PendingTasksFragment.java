/*
 * Shows the current user's pending task waypoints for one workspace as a paged list of cards,
 * built five at a time. changeWorkspace or pull-to-refresh gets a Firebase ID token and asks the
 * REST API for the waypoints. setOfflineData then replaces the local database rows for that
 * workspace and user. Cards are drawn only from that database, through loadOfflineData or
 * addMoreWaypoints, then transformOfflineData and loadWaypointsData. The fields actualOffset,
 * loadingCards and noMoreCards are shared by the scroll listener, checkLayoutHeight and every
 * reload to decide when the next page may load. Photo, video and audio files are downloaded from
 * Azure blob storage into a file cache, and their cards stay disabled until the downloads finish.
 */
package com.brasazo.appstoenjoy.newappenterprise.fragments.ProfileMenuFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.makeramen.roundedimageview.RoundedImageView;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.cards.AudioWaypointCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.cards.ChecklistCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.cards.PhotoVideoWaypointCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.cards.TextWaypointCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.fragments.ProfileFragment;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.daos.WaypointDao;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CacheResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointCheckitemsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WaypointTaskEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.WaypointData;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.CheckitemBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.CountOffline;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Resource;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.TimeUtils;
import com.victor.loading.rotate.RotateLoading;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;
import nl.changer.audiowife.AudioWife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PendingTasksFragment extends Fragment {

    /**
     * Request code for every card activity opened from this list; onActivityResult acts only on
     * results carrying this code.
     */
    private static final int PENDING_TASK_INTENT = 123;

    /**
     * Holds the card views in display order. Every full reload empties it, and a temporary loading
     * indicator is appended and removed while a page loads.
     */
    private LinearLayout linearLayout;
    /**
     * Built once in onCreate from Globals.BLOB_AZURE_CHAIN. If parsing throws, the error is only
     * logged and this field and blobClient stay null.
     */
    private CloudStorageAccount storageAccount;
    /**
     * Used by the photo helpers to get a container named by the waypoint uuid, and directly by
     * AsyncTaskGetAudioFile.
     */
    private CloudBlobClient blobClient;
    /**
     * Set in onAttach only when the host implements the interface. reloadData and the load
     * callbacks call it with no null check, so the host must implement it.
     */
    private ProfileFragment.OnMenuNumberChangeListener listener;
    /**
     * Each AudioWife created for an audio card. onStop pauses them, and releaseAudioPlayers
     * releases and clears them before each full rebuild and in onDestroyView.
     */
    private ArrayList<AudioWife> audioPlayers = new ArrayList<>();
    private NestedScrollView scrollView;
    private TextView noData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as a field so onDestroyView can remove the same instance that onCreateView registered.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    /**
     * Starts true so the scroll listener cannot request a page before the first load has finished.
     * loadWaypointsData sets it back to false, as does a failed pull-to-refresh.
     */
    private boolean loadingCards = true;
    /**
     * Row offset for the next database page. Reloads reset it to 0 and loadWaypointsData adds 5
     * after each page, so with limit 5 the pages read rows 0-4, then 5-9, and so on.
     * getWaypointsData also sends it to the server.
     */
    private int actualOffset = 0;
    /**
     * Set only by changeWorkspace. The value -1 makes reloads show noSpaces and load nothing.
     */
    private int workspaceId;
    private int userId;
    /**
     * Copied by transformOfflineData into the task name of every card that has a task row.
     */
    private String userName;
    private TextView noSpaces;
    private RotateLoading loading;
    /**
     * Becomes true when a page returns fewer than 5 cards, which stops both the scroll listener
     * and checkLayoutHeight. Every reload and a successful refresh set it back to false.
     */
    private boolean noMoreCards = false;
    /**
     * Page size for the DAO query. loadWaypointsData uses a literal 5 for both the short-page test
     * and the offset step, so this value and those literals must change together.
     */
    private int limit = 5;
    /**
     * AsyncTaskWaiter instances block on a latch, so they run in this cached pool rather than on
     * AsyncTask.THREAD_POOL_EXECUTOR, where the downloads they wait for run.
     */
    private final ExecutorService waiterExecutor = Executors.newCachedThreadPool();


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. The
     * workspace and user arrive later through changeWorkspace.
     */
    public PendingTasksFragment(){

    }

    /**
     * Takes no arguments. Nothing loads until changeWorkspace is called after the view exists.
     */
    public static PendingTasksFragment newInstance(){
        return new PendingTasksFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the storage connection string once per fragment instance. Every later download
        // depends on blobClient built here.
        try {
            storageAccount = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN);
            blobClient = storageAccount.createCloudBlobClient();
        }catch (Exception e){
            // On failure only the message is logged, and later getContainerReference calls run
            // against a null blobClient.
            Log.d("AzureError", e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the list layout that holds the swipe container, the scroll view, the card
        // column, both empty-state texts and the group spinner.
        View rootView = inflater.inflate(R.layout.fragment_complete_tasks, container, false);

        linearLayout = rootView.findViewById(R.id.linearLayout);
        scrollView = rootView.findViewById(R.id.scrollView);
        noData = rootView.findViewById(R.id.noData);
        noSpaces = rootView.findViewById(R.id.noSpaces);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh runs reloadWaypoints, which also fetches from offset 0.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadWaypoints();
            }
        });

        //Instance of scroll view listener
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Compares the bottom of the scroll view's only child with the bottom edge of the
                // visible area. With a child bottom of 2400, a view height of 1800 and a scrollY
                // of 600, both sides are 2400 and the next page is requested. The test is exact
                // equality, so it fires only when the view is scrolled fully to the end.
                int topView = scrollView.getChildAt(0).getBottom();

                if ((topView) == scrollView.getHeight() + scrollView.getScrollY()) {
                    // Both flags must allow it. loadingCards blocks a second request while a page
                    // is loading, and noMoreCards blocks requests after a short page.
                    if(!loadingCards && !noMoreCards) {
                        // Set before the background load starts, so further scroll events during
                        // the load can't start another page for the same offset.
                        loadingCards = true;
                        //Add a loading indicator and load more cards
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_indicator_cards_list, null);
                        // The indicator is added to the end of the list and handed to
                        // addMoreWaypoints, which removes that exact view before drawing the new
                        // cards.
                        linearLayout.addView(view);
                        addMoreWaypoints(view);
                    }
                }
            }
        };

        //Init the scroll view listener
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);

        // Spins until the first loadOfflineData finishes. reloadData and reloadOfflineData restart
        // it.
        loading = rootView.findViewById(R.id.groupLoading);
        loading.start();

        return rootView;
    }

    /**
     * Ignores the call entirely while the fragment has no view, so the new ids aren't stored. When
     * the view exists it stores the ids and rebuilds the list through the server.
     */
    public void changeWorkspace(int userId, int workspaceId, String userName){
        if(getView() != null) {
            this.userName = userName;
            this.userId = userId;
            this.workspaceId = workspaceId;
            reloadData();
        }
    }

    /**
     * Resets paging state and empties the list before any load. Players are released before their
     * views are removed. The count shown by the listener drops to 0 until data arrives. A
     * workspace id of -1 stops the spinner and shows noSpaces instead of loading.
     */
    private void reloadData(){
        loadingCards = true;
        noMoreCards = false;
        releaseAudioPlayers();
        linearLayout.removeAllViews();
        noData.setVisibility(View.INVISIBLE);
        noSpaces.setVisibility(View.INVISIBLE);
        loading.start();
        actualOffset = 0;
        listener.onMenuChange(0, 2);
        if (workspaceId == -1){
            loading.stop();
            noSpaces.setVisibility(View.VISIBLE);
        }else {
            getWaypointsData();
        }
    }

    /**
     * Same reset as reloadData, but it reads only the local database and never calls the server.
     * onActivityResult uses it after a card activity returns.
     */
    private void reloadOfflineData(){
        loadingCards = true;
        noMoreCards = false;
        releaseAudioPlayers();
        linearLayout.removeAllViews();
        noData.setVisibility(View.INVISIBLE);
        noSpaces.setVisibility(View.INVISIBLE);
        loading.start();
        actualOffset = 0;
        listener.onMenuChange(0, 2);
        if (workspaceId == -1){
            loading.stop();
            noSpaces.setVisibility(View.VISIBLE);
        }else {
            loadOfflineData();
        }
    }

    /**
     * Forces a fresh Firebase ID token, then calls the API with the literal arguments 0 and 1000
     * and the current actualOffset. A non-null body is written to the cache and then drawn from
     * it. A null body, a network failure or a failed token request all fall back to
     * loadOfflineData, which draws whatever the cache already holds.
     */
    private void getWaypointsData() {
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();

                    ArrayList<Integer> users = new ArrayList<>();
                    users.add(userId);

                    ApiAdapter.getEndpointApi().getTaskWaypoints(idToken, userId, 0, workspaceId, 1000, actualOffset).enqueue(new Callback<List<Waypoint>>() {
                        @Override
                        public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {
                            if(response.body() !=  null) {
                                List<Waypoint> waypoints = response.body();
                                // This count comes from the server list, and loadOfflineData
                                // replaces it moments later with the database total.
                                listener.onMenuChange(waypoints.size(), 2);
                                // The empty-state text is shown, but setOfflineData still runs, so
                                // an empty answer also clears this workspace's and user's cached
                                // rows.
                                if(waypoints.isEmpty()) {
                                    noData.setVisibility(View.VISIBLE);
                                }
                                // Server results are not drawn directly. They are first written to
                                // the database, and setOfflineData then reads the first page back.
                                setOfflineData(waypoints);

                            }else {
                                loadOfflineData();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                            Log.d("ApiError", t.getMessage());
                            loadOfflineData();
                        }
                    });
                } else {
                    loadOfflineData();
                }
            }
        });
    }

    /**
     * Pull-to-refresh keeps the current cards until the server answers. On any failure it stops
     * the refresh spinner and lets scrolling load pages again, leaving cards and cache as they are.
     */
    private void reloadWaypoints(){
        loadingCards = true;

        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();

                    ArrayList<Integer> users = new ArrayList<>();
                    users.add(userId);

                    // Always uses offset 0, since a refresh rebuilds the list from the top.
                    ApiAdapter.getEndpointApi().getTaskWaypoints(idToken, userId, 0, workspaceId, 1000, 0).enqueue(new Callback<List<Waypoint>>() {
                        @Override
                        public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {
                            if(response.body() !=  null) {
                                List<Waypoint> waypoints = response.body();
                                listener.onMenuChange(waypoints.size(), 2);
                                // The old cards are cleared only here, after a successful answer,
                                // so the list stays on screen while the request is running.
                                swipeRefreshLayout.setRefreshing(false);
                                noMoreCards = false;
                                // Reset before setOfflineData, whose final loadOfflineData reads
                                // actualOffset to pick the first page. loadingCards stays true
                                // until loadWaypointsData finishes.
                                actualOffset = 0;
                                releaseAudioPlayers();
                                linearLayout.removeAllViews();
                                if(waypoints.isEmpty()){
                                    noData.setVisibility(View.VISIBLE);
                                }else{
                                    noData.setVisibility(View.INVISIBLE);
                                }
                                setOfflineData(waypoints);

                            }else {
                                swipeRefreshLayout.setRefreshing(false);
                                // Clearing loadingCards here lets scrolling page through the cards
                                // already shown, because nothing else will clear it after this
                                // failed refresh.
                                loadingCards = false;
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                            Log.d("ApiError", t.getMessage());
                            swipeRefreshLayout.setRefreshing(false);
                            loadingCards = false;
                        }
                    });
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    loadingCards = false;
                }
            }
        });
    }

    /**
     * Runs on a background thread. It deletes every pending-task row for the workspace and user,
     * rebuilds the entity lists from the server waypoints, and inserts them. It then calls
     * loadOfflineData. Because of the delete, a waypoint missing from the response also disappears
     * from the cache.
     */
    private void setOfflineData(List<Waypoint> waypoints){
        AsyncTask.execute(()-> {
            OfflineDatabase db = OfflineDatabase.getDatabase(getActivity());

            WaypointDao waypointDao = db.waypointDao();
            waypointDao.deleteAllPendingTasks(workspaceId, userId);

            ArrayList<WaypointEntity> waypointEntities = new ArrayList<>();
            ArrayList<WaypointResourcesEntity> waypointResourcesEntities = new ArrayList<>();
            ArrayList<WaypointCheckitemsEntity> waypointCheckitemsEntities = new ArrayList<>();
            ArrayList<WaypointTaskEntity> waypointTaskEntities = new ArrayList<>();

            for(Waypoint waypoint :waypoints){
                boolean fromMobile;
                // The server sends these flags as ints. Only 1 becomes true, and any other value,
                // 0 or otherwise, becomes false.
                if(waypoint.getFromMobile() == 1){
                    fromMobile = true;
                }else{
                    fromMobile = false;
                }

                boolean resources;
                if(waypoint.getResources() == 1){
                    resources = true;
                }else{
                    resources = false;
                }

                boolean isChecklist;
                if(waypoint.getIsChecklist() == 1){
                    isChecklist = true;
                }else{
                    isChecklist = false;
                }

                WaypointEntity waypointEntity = new WaypointEntity(waypoint.getId(), waypoint.getUuid(), waypoint.getPlaceId(),
                        waypoint.getPlaceName(), waypoint.getAudioFile(), waypoint.getCreatedBy(), waypoint.getCreatedAt(), waypoint.getText(),
                        true, fromMobile, resources, isChecklist, waypoint.getCreateLocation(), waypoint.isHaveTask(), waypoint.isResponseTask());

                waypointEntities.add(waypointEntity);

                // A null resource or checkitem list simply adds no child rows for that waypoint.
                if(waypoint.getResourcesList() != null) {
                    for (Resource resource : waypoint.getResourcesList()) {

                        WaypointResourcesEntity waypointResourcesEntity = new WaypointResourcesEntity(resource.getId(), resource.getWaypointId(), resource.getResourceUuid());
                        waypointResourcesEntities.add(waypointResourcesEntity);
                    }
                }

                if(waypoint.getCheckitems() != null) {
                    for (CheckitemBody checkitemBody : waypoint.getCheckitems()) {
                        boolean resourceCheckitem;
                        if (checkitemBody.getResources() == 1) {
                            resourceCheckitem = true;
                        } else {
                            resourceCheckitem = false;
                        }

                        // Each checkitem row is tied to its parent through waypoint.getId(), not
                        // through any id in the checkitem body.
                        WaypointCheckitemsEntity waypointCheckitemsEntity = new WaypointCheckitemsEntity(checkitemBody.getId(), waypoint.getId(),
                                checkitemBody.getName(), checkitemBody.getConforme(), checkitemBody.getAmount(), checkitemBody.getText(), resourceCheckitem);
                        waypointCheckitemsEntities.add(waypointCheckitemsEntity);
                    }
                }

                // A task row is stored only when isHaveTask is true. transformOfflineData later
                // restores the task fields only from such rows.
                if(waypoint.isHaveTask()){
                    waypointTaskEntities.add(new WaypointTaskEntity(waypoint.getTaskId(), waypoint.getId(), waypoint.getUserTaskId(), waypoint.getExpireDate(), waypoint.getCompleted()));
                }


            }
            // Parent waypoint rows are inserted before their resource, checkitem and task rows,
            // and the first page is read only after all four inserts.
            waypointDao.insertWaypoints(waypointEntities);
            waypointDao.insertWaypointResources(waypointResourcesEntities);
            waypointDao.insertWaypointCheckitems(waypointCheckitemsEntities);
            waypointDao.insertWaypointTasks(waypointTaskEntities);
            loadOfflineData();
        });
    }

    /**
     * On a background thread it reads one page at limit and actualOffset, plus the total pending
     * count. It then switches to the UI thread to update the counter and draw the page. It returns
     * before touching the UI if the fragment is no longer attached to an activity.
     */
    private void loadOfflineData(){
        AsyncTask.execute(()-> {
            OfflineDatabase db = OfflineDatabase.getDatabase(getActivity());

            WaypointDao waypointDao = db.waypointDao();
            List<WaypointData> waypointData = waypointDao.getPendingTaskWaypoints(limit, actualOffset, workspaceId, userId);

            CountOffline countOffline = OfflineDatabase.getDatabase(getActivity()).waypointDao().getPedingTaskNumber(workspaceId, userId);

            Activity activity = getActivity();
            if(activity == null){
                return;
            }
            activity.runOnUiThread(()-> {
                // The menu count is the database total, not the size of this page, so it stays
                // correct while more pages are still unloaded.
                listener.onMenuChange(countOffline.getTotal(), 2);
                ArrayList<Waypoint> waypoints = transformOfflineData(waypointData);
                // Stopped before the cards are drawn, so the group spinner disappears when the
                // first page appears.
                loading.stop();
                loadWaypointsData(waypoints);
            });

        });
    }

    /**
     * Converts joined database rows back into Waypoint objects. A missing place gives workspace 0,
     * and a missing user gives an empty email and user name. The task, resource and checkitem
     * fields are filled only when the matching child list is not empty.
     */
    private ArrayList<Waypoint> transformOfflineData(List<WaypointData> waypointData){
        ArrayList<Waypoint> waypoints = new ArrayList<>();

        for(WaypointData waypointData1: waypointData){
            WaypointEntity waypointEntity = waypointData1.waypoint;

            int placeWorkspace = 0;
            if(waypointData1.place != null){
                placeWorkspace = waypointData1.place.getWorkspaceId();
            }

            String userEmail = "";
            String userName = "";
            if(waypointData1.user != null){
                userEmail = waypointData1.user.getEmail();
                userName = waypointData1.user.getUserName();
            }

            int fromMobile = 0;
            if(waypointEntity.isFromMobile()){
                fromMobile = 1;
            }

            Waypoint waypoint = new Waypoint(waypointEntity.getWaypointId(), waypointEntity.getUuid(), waypointEntity.getPlaceId(), waypointEntity.getAudioFile(),
            waypointEntity.getCreatedBy(), waypointEntity.getCreatedAt(), waypointEntity.getText(), placeWorkspace, userEmail, userName, 0, waypointEntity.getPlaceName(), fromMobile, waypointEntity.getCreateLocation());

            // Only the first task row is used. completed is forced to false, and the task name is
            // the fragment's userName field set by changeWorkspace, not the local userName read
            // from the row.
            if(!waypointData1.tasks.isEmpty()){
                WaypointTaskEntity waypointTaskEntity = waypointData1.tasks.get(0);
                waypoint.setTaskId(waypointTaskEntity.getTaskId());
                waypoint.setHaveTask(true);
                waypoint.setUserTaskId(waypointTaskEntity.getUserTaskId());
                waypoint.setExpireDate(waypointTaskEntity.getExpireDate());
                waypoint.setCompleted(false);
                waypoint.setUserTaskName(this.userName);
            }

            if(!waypointData1.resources.isEmpty()){
                ArrayList<Resource> resources = new ArrayList<>();

                // Each resource gets a fourth constructor value that starts at 10 and rises by 10,
                // so three resources get 10, 20 and 30 in list order.
                int n = 10;
                for(WaypointResourcesEntity waypointResourcesEntity: waypointData1.resources){
                    Resource resource = new Resource(waypointResourcesEntity.getResourceId(), waypointResourcesEntity.getWaypointId(),
                            waypointResourcesEntity.getResourceUuid(), n);
                    resources.add(resource);
                    n += 10;
                }

                // Setting resources to 1 makes loadWaypointsData draw a photo/video card, and it
                // guarantees a non-empty resource list for inflatePhotoVideoWaypoint.
                waypoint.setResources(1);
                waypoint.setResourcesList(resources);
            }

            if(!waypointData1.checkitems.isEmpty()){
                ArrayList<CheckitemBody> checkitemBodies = new ArrayList<>();

                for(WaypointCheckitemsEntity waypointCheckitemsEntity: waypointData1.checkitems){
                    int resource = 0;
                    if(waypointCheckitemsEntity.getResources()){
                        resource = 1;
                    }

                    CheckitemBody checkitemBody = new CheckitemBody(waypointCheckitemsEntity.getWaypointCheckitemId(),
                            waypointCheckitemsEntity.getCheckitemName(), waypointCheckitemsEntity.getConforme(),
                            waypointCheckitemsEntity.getAmount(), resource, waypointCheckitemsEntity.getText());

                    checkitemBodies.add(checkitemBody);
                }

                // A checklist waypoint that also has resources still gets a photo card, because
                // loadWaypointsData tests resources first.
                waypoint.setIsChecklist(1);
                waypoint.setCheckitems(checkitemBodies);
            }
            // Every converted waypoint carries an empty tag list.
            waypoint.setTags(new ArrayList<>());

            waypoints.add(waypoint);
        }
        return waypoints;
    }

    /**
     * Decrypts each text, then picks one card type in this order: resources, checklist, non-blank
     * audio, text. A waypoint that fits none of these, for example one with no resources, no
     * checklist, no audio and null text, adds no card. It then advances paging and schedules
     * checkLayoutHeight.
     */
    private void loadWaypointsData(List<Waypoint> waypoints){
        //Load the data

        //If fewer cards than a full page came back, there are no more cards to load,
        //so the scroll listener that triggers at the bottom stops loading more
        if(waypoints.isEmpty() || waypoints.size() < 5){
            // For example, a page of 3 rows sets noMoreCards. A page of exactly 5 rows doesn't, so
            // one more query runs, and it may come back empty.
            noMoreCards = true;
        }

        for(Waypoint waypoint : waypoints){
            if(waypoint.getText() != null){
                // The key comes from the waypoint's workspace id and is passed as both of the
                // first two arguments. When decrypt returns null, the stored text is kept as it
                // was.
                String encryptionKey = Encryptor.generateKey(waypoint.getWorkspaceId());
                String decryptedText = Encryptor.decrypt(encryptionKey, encryptionKey, waypoint.getText());
                if(decryptedText != null) {
                    waypoint.setText(decryptedText);
                }
            }
            if (waypoint.getResources() == 1){
                inflatePhotoVideoWaypoint(waypoint);
            }else if(waypoint.getIsChecklist() == 1){
                inflateChecklistWaypoint(waypoint);
            }else if(waypoint.getAudioFile() != null && !waypoint.getAudioFile().matches(" ") && !waypoint.getAudioFile().matches("")){
                inflateAudioWaypoint(waypoint);
            }else if(waypoint.getText() != null){
                inflateTextWaypoint(waypoint);
            }
        }

        // Cleared only after every card of the page has been added, so the scroll listener can't
        // start a new page halfway through drawing this one.
        loadingCards = false;
        // Always adds 5, even for a short page. That doesn't matter, because noMoreCards stops any
        // further reads.
        actualOffset = actualOffset + 5;

        //Handler to check if layout finish load
        Handler handler = new Handler();
        // Posts the height check as a later main-thread message instead of running it inside this
        // call, while the new cards are still being added.
        handler.postDelayed(()-> {
            checkLayoutHeight();
        }, 000);
    }

    /**
     * Uses <= rather than the scroll listener's equality, so content shorter than the viewport
     * also triggers a load. Since each page ends by calling this again, pages keep loading until
     * the screen fills or noMoreCards is set. For example, a child bottom of 900 with a view
     * height of 1800 at scrollY 0 loads the next page.
     */
    private void checkLayoutHeight(){
        //Check if exists possibility to scroll, and if not, load more cards
        int topView = scrollView.getChildAt(0).getBottom();
        if (topView <= scrollView.getHeight() + scrollView.getScrollY()) {
            if (!loadingCards && !noMoreCards) {
                loadingCards = true;
                //Add a loading indicator and load more cards
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_indicator_cards_list, null);
                linearLayout.addView(view);
                addMoreWaypoints(view);
            }
        }
    }

    /**
     * Reads the page at the current actualOffset on a background thread, then on the UI thread
     * removes the given loading indicator and draws the page. If the activity is gone it returns
     * early, and loadingCards stays true.
     */
    private void addMoreWaypoints(View view){
        AsyncTask.execute(()-> {
            OfflineDatabase db = OfflineDatabase.getDatabase(getActivity());

            WaypointDao waypointDao = db.waypointDao();
            List<WaypointData> waypointData = waypointDao.getPendingTaskWaypoints(limit, actualOffset, workspaceId, userId);

            Activity activity = getActivity();
            if(activity == null){
                return;
            }
            activity.runOnUiThread(()-> {
                ArrayList<Waypoint> waypoints = transformOfflineData(waypointData);
                linearLayout.removeView(view);
                loadWaypointsData(waypoints);
            });
        });
    }

    /**
     * Builds a text card with the author name, local creation time, text and comment count.
     * Tapping it opens the text card activity, and the task badges are added when the waypoint has
     * a task.
     */
    private void inflateTextWaypoint(Waypoint waypoint){
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.preview_cards_text_item, null);

        TextView userName = item.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView cardDate = item.findViewById(R.id.dateTextView);
        cardDate.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = item.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView content = item.findViewById(R.id.poiText);
        content.setText(waypoint.getText());

        TextView comments = item.findViewById(R.id.commentsNumber);
        comments.setText(String.valueOf(waypoint.getnComments()));

        CardView cardView = item.findViewById(R.id.cardView);
        cardView.setOnClickListener(view -> {
            toTextWaypoint(waypoint);
        });

        //Check if waypoint has task
        if (waypoint.isHaveTask()) {
            setTaskOnView(waypoint, item);
        }

        ImageView waypointCommentImage = item.findViewById(R.id.commentImageView);
        waypointCommentImage.setImageResource(R.drawable.comment_gray);

        linearLayout.addView(item);
    }

    /**
     * Builds an audio card that stays disabled, with its spinner running, until
     * AsyncTaskGetAudioFile has the file and sets up the player. If the download returns null, the
     * card keeps that disabled, loading state.
     */
    private void inflateAudioWaypoint(Waypoint waypoint){
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.preview_cards_audio_item, null);

        TextView userName = item.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView cardDate = item.findViewById(R.id.dateTextView);
        cardDate.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = item.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView content = item.findViewById(R.id.poiText);
        // Hides the caption when the text is null, empty or a single space.
        if(waypoint.getText() == null || waypoint.getText().matches("") || waypoint.getText().matches(" ")){
            content.setVisibility(View.GONE);
        }else {
            content.setText(waypoint.getText());
        }

        //Check if waypoint has task
        if (waypoint.isHaveTask()) {
            setTaskOnView(waypoint, item);
        }


        ImageView waypointCommentImage = item.findViewById(R.id.commentImageView);
        waypointCommentImage.setImageResource(R.drawable.comment_gray);

        TextView comments = item.findViewById(R.id.commentsNumber);
        comments.setText(String.valueOf(waypoint.getnComments()));

        RotateLoading loading = item.findViewById(R.id.groupLoading);
        loading.start();

        CardView cardView = item.findViewById(R.id.cardView);
        cardView.setOnClickListener(view -> {
            toAudioWaypoint(waypoint);
        });
        // Disabled after the click listener is set, so taps do nothing until the audio file is
        // ready.
        cardView.setEnabled(false);

        // THREAD_POOL_EXECUTOR lets several downloads run in parallel, rather than on AsyncTask's
        // default serial executor.
        new AsyncTaskGetAudioFile(item, waypoint.getAudioFile(), waypoint.getUuid(), cardView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        linearLayout.addView(item);
    }

    /**
     * Reuses the four-photo layout but fills only image1, with the checklist drawable, and hides
     * the text. Tapping opens the checklist activity.
     */
    private void inflateChecklistWaypoint(Waypoint waypoint){
        View item = LayoutInflater.from(getActivity()).inflate(R.layout.preview_cards_4photo_item, null);

        RoundedImageView image = item.findViewById(R.id.image1);

        CardView cardView = item.findViewById(R.id.cardView);
        cardView.setOnClickListener(view -> {
            toChecklistWaypoint(waypoint);
        });

        image.setImageResource(R.drawable.checklist);

        TextView userName = item.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView cardDate = item.findViewById(R.id.dateTextView);
        cardDate.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = item.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView content = item.findViewById(R.id.poiText);
        content.setVisibility(View.GONE);

        TextView comments = item.findViewById(R.id.commentsNumber);
        comments.setText(String.valueOf(waypoint.getnComments()));

        //Check if waypoint has task
        if (waypoint.isHaveTask()) {
            setTaskOnView(waypoint, item);
        }

        ImageView waypointCommentImage = item.findViewById(R.id.commentImageView);
        waypointCommentImage.setImageResource(R.drawable.comment_gray);

        linearLayout.addView(item);
    }

    /**
     * Picks a layout by resource count. Counts 1 to 5 each have their own layout, and anything
     * above 5 uses the five-photo layout with a plus overlay; for example, 8 resources show five
     * images and "+3". When called from loadWaypointsData, the resource list is non-null and
     * non-empty, because transformOfflineData sets resources to 1 only together with a filled
     * list.
     */
    private void inflatePhotoVideoWaypoint(Waypoint waypoint){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View root;
        //Check the number of resources, to know how many imageviews we are going to need
        int numberResources = waypoint.getResourcesList().size();

        switch (numberResources){
            case 1:
                root = inflater.inflate(R.layout.preview_cards_1photo_item, null);
                //Get the resources from blob storage
                getOneResource(waypoint, root);
                break;
            case 2:
                root = inflater.inflate(R.layout.preview_cards_2photo_item, null);
                getTwoResources(waypoint, root);
                break;
            case 3:
                root = inflater.inflate(R.layout.preview_cards_3photo_item, null);
                getThreeResources(waypoint, root);
                break;
            case 4:
                root = inflater.inflate(R.layout.preview_cards_4photo_item, null);
                getFourResources(waypoint, root);
                break;
            case 5:
                root = inflater.inflate(R.layout.preview_cards_5photo_item, null);
                getFiveResources(waypoint, root);
                break;
            default:
                root = inflater.inflate(R.layout.preview_cards_5photo_item, null);
                getMoreResources(waypoint, root);
                break;
        }

        TextView userName = root.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView cardDate = root.findViewById(R.id.dateTextView);
        cardDate.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = root.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView content = root.findViewById(R.id.poiText);
        if(waypoint.getText() == null || waypoint.getText().matches("") || waypoint.getText().matches(" ")){
            content.setVisibility(View.GONE);
        }else {
            content.setText(waypoint.getText());
        }

        //Check if waypoint has task
        if (waypoint.isHaveTask()) {
            setTaskOnView(waypoint, root);
        }

        ImageView waypointCommentImage = root.findViewById(R.id.commentImageView);
        waypointCommentImage.setImageResource(R.drawable.comment_gray);

        TextView comments = root.findViewById(R.id.commentsNumber);
        comments.setText(String.valueOf(waypoint.getnComments()));
        linearLayout.addView(root);
    }

    /**
     * Disables the card and fills the image with a placeholder colour. It starts one download,
     * plus a waiter that enables the card once the latch reaches zero. If getting the container
     * throws, the error is only printed and the card stays disabled.
     */
    private void getOneResource(Waypoint waypoint, View root){
        RoundedImageView rounderImageView = root.findViewById(R.id.imageView);
        RotateLoading loading = root.findViewById(R.id.groupLoading);
        CardView cardView = root.findViewById(R.id.cardView);
        ImageView videoImage = root.findViewById(R.id.videoImageView);

        cardView.setOnClickListener(view -> {
            toPhotoWaypoint(waypoint);
        });

        //While we download the resourses, we disable the possibility to click on card
        cardView.setEnabled(false);

        rounderImageView.setImageResource(R.color.separator_color);
        loading.start();

        // The latch is sized to the resource count, and each download task counts it down exactly
        // once, whether it succeeds or fails. This way the waiter releases even after failed
        // downloads.
        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(),
                        rounderImageView, cardView, loading, videoImage, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskWaiter(countDownLatch, cardView).executeOnExecutor(waiterExecutor);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as getOneResource with two images, left and right. The latch of 2 is counted
     * down by the two download tasks.
     */
    private void getTwoResources(Waypoint waypoint, View root){
        RoundedImageView rounderImageView1 = root.findViewById(R.id.imageLeft);
        RoundedImageView rounderImageView2 = root.findViewById(R.id.imageRight);

        ImageView videoImageView1 = root.findViewById(R.id.videoLeft);
        ImageView videoImageView2 = root.findViewById(R.id.videoRight);

        RotateLoading loading1 = root.findViewById(R.id.loadingLeft);
        RotateLoading loading2 = root.findViewById(R.id.loadingRight);

        CardView cardView = root.findViewById(R.id.cardView);
        cardView.setOnClickListener(view -> {
            toPhotoWaypoint(waypoint);
        });

        //While we download the resourses, we disable the possibility to click on card
        cardView.setEnabled(false);

        rounderImageView1.setImageResource(R.color.separator_color);
        rounderImageView2.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();

        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(),
                        rounderImageView1, cardView, loading1, videoImageView1, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(),
                        rounderImageView2, cardView, loading2, videoImageView2, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskWaiter(countDownLatch, cardView).executeOnExecutor(waiterExecutor);


            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern with three images. In this layout the second and third spinners have the ids
     * placeLoading and tagLoading.
     */
    private void getThreeResources(Waypoint waypoint, View root){
        RoundedImageView rounderImageView1 = root.findViewById(R.id.image1);
        RoundedImageView rounderImageView2 = root.findViewById(R.id.image2);
        RoundedImageView rounderImageView3 = root.findViewById(R.id.image3);

        ImageView videoImageView1 = root.findViewById(R.id.video1);
        ImageView videoImageView2 = root.findViewById(R.id.video2);
        ImageView videoImageView3 = root.findViewById(R.id.video3);

        RotateLoading loading1 = root.findViewById(R.id.loading1);
        RotateLoading loading2 = root.findViewById(R.id.placeLoading);
        RotateLoading loading3 = root.findViewById(R.id.tagLoading);

        CardView cardView = root.findViewById(R.id.cardView);
        cardView.setOnClickListener(view -> {
            toPhotoWaypoint(waypoint);
        });

        //While we download the resourses, we disable the possibility to click on card
        cardView.setEnabled(false);

        rounderImageView1.setImageResource(R.color.separator_color);
        rounderImageView2.setImageResource(R.color.separator_color);
        rounderImageView3.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();
        loading3.start();

        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(),
                        rounderImageView1, cardView, loading1, videoImageView1, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(),
                        rounderImageView2, cardView, loading2, videoImageView2, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(),
                        rounderImageView3, cardView, loading3, videoImageView3, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskWaiter(countDownLatch, cardView).executeOnExecutor(waiterExecutor);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern with four images. The latch of 4 matches the four download tasks started below.
     */
    private void getFourResources(Waypoint waypoint, View root){
        RoundedImageView rounderImageView1 = root.findViewById(R.id.image1);
        RoundedImageView rounderImageView2 = root.findViewById(R.id.image2);
        RoundedImageView rounderImageView3 = root.findViewById(R.id.image3);
        RoundedImageView rounderImageView4 = root.findViewById(R.id.image4);

        ImageView videoImageView1 = root.findViewById(R.id.video1);
        ImageView videoImageView2 = root.findViewById(R.id.video2);
        ImageView videoImageView3 = root.findViewById(R.id.video3);
        ImageView videoImageView4 = root.findViewById(R.id.video4);

        RotateLoading loading1 = root.findViewById(R.id.loading1);
        RotateLoading loading2 = root.findViewById(R.id.placeLoading);
        RotateLoading loading3 = root.findViewById(R.id.tagLoading);
        RotateLoading loading4 = root.findViewById(R.id.loading4);

        CardView cardView = root.findViewById(R.id.cardView);
        cardView.setOnClickListener(view -> {
            toPhotoWaypoint(waypoint);
        });

        //While we download the resourses, we disable the possibility to click on card
        cardView.setEnabled(false);

        rounderImageView1.setImageResource(R.color.separator_color);
        rounderImageView2.setImageResource(R.color.separator_color);
        rounderImageView3.setImageResource(R.color.separator_color);
        rounderImageView4.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();
        loading3.start();
        loading4.start();

        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(),
                        rounderImageView1, cardView, loading1, videoImageView1, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(),
                        rounderImageView2, cardView, loading2, videoImageView2, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(),
                        rounderImageView3, cardView, loading3, videoImageView3, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(),
                        rounderImageView4, cardView, loading4, videoImageView4, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskWaiter(countDownLatch, cardView).executeOnExecutor(waiterExecutor);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern with five images. The latch of 5 matches the five download tasks.
     */
    private void getFiveResources(Waypoint waypoint, View root){
        RoundedImageView rounderImageView1 = root.findViewById(R.id.image1);
        RoundedImageView rounderImageView2 = root.findViewById(R.id.image2);
        RoundedImageView rounderImageView3 = root.findViewById(R.id.image3);
        RoundedImageView rounderImageView4 = root.findViewById(R.id.image4);
        RoundedImageView rounderImageView5 = root.findViewById(R.id.image5);

        ImageView videoImageView1 = root.findViewById(R.id.video1);
        ImageView videoImageView2 = root.findViewById(R.id.video2);
        ImageView videoImageView3 = root.findViewById(R.id.video3);
        ImageView videoImageView4 = root.findViewById(R.id.video4);
        ImageView videoImageView5 = root.findViewById(R.id.video5);

        RotateLoading loading1 = root.findViewById(R.id.loading1);
        RotateLoading loading2 = root.findViewById(R.id.placeLoading);
        RotateLoading loading3 = root.findViewById(R.id.tagLoading);
        RotateLoading loading4 = root.findViewById(R.id.loading4);
        RotateLoading loading5 = root.findViewById(R.id.loading5);

        CardView cardView = root.findViewById(R.id.cardView);
        cardView.setOnClickListener(view -> {
            toPhotoWaypoint(waypoint);
        });

        //While we download the resourses, we disable the possibility to click on card
        cardView.setEnabled(false);

        rounderImageView1.setImageResource(R.color.separator_color);
        rounderImageView2.setImageResource(R.color.separator_color);
        rounderImageView3.setImageResource(R.color.separator_color);
        rounderImageView4.setImageResource(R.color.separator_color);
        rounderImageView5.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();
        loading3.start();
        loading4.start();
        loading5.start();

        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(),
                        rounderImageView1, cardView, loading1, videoImageView1, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(),
                        rounderImageView2, cardView, loading2, videoImageView2, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(),
                        rounderImageView3, cardView, loading3, videoImageView3, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(),
                        rounderImageView4, cardView, loading4, videoImageView4, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(4).getResourceUuid(),
                        rounderImageView5, cardView, loading5, videoImageView5, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskWaiter(countDownLatch, cardView).executeOnExecutor(waiterExecutor);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the first five resources. Each resource from index 5 onward is only downloaded into
     * the cache by AsyncTaskGetExtraResources. The latch covers the whole list, so for 8 resources
     * it starts at 8: five counts come from image tasks and three from extra tasks. Only after all
     * eight does the waiter enable the card and show the overlay.
     */
    private void getMoreResources(Waypoint waypoint, View root){
        RoundedImageView rounderImageView1 = root.findViewById(R.id.image1);
        RoundedImageView rounderImageView2 = root.findViewById(R.id.image2);
        RoundedImageView rounderImageView3 = root.findViewById(R.id.image3);
        RoundedImageView rounderImageView4 = root.findViewById(R.id.image4);
        RoundedImageView rounderImageView5 = root.findViewById(R.id.image5);

        RoundedImageView plusBackground = root.findViewById(R.id.plusBackground);
        TextView plusSymbol = root.findViewById(R.id.plusTextView);

        ImageView videoImageView1 = root.findViewById(R.id.video1);
        ImageView videoImageView2 = root.findViewById(R.id.video2);
        ImageView videoImageView3 = root.findViewById(R.id.video3);
        ImageView videoImageView4 = root.findViewById(R.id.video4);
        ImageView videoImageView5 = root.findViewById(R.id.video5);

        RotateLoading loading1 = root.findViewById(R.id.loading1);
        RotateLoading loading2 = root.findViewById(R.id.placeLoading);
        RotateLoading loading3 = root.findViewById(R.id.tagLoading);
        RotateLoading loading4 = root.findViewById(R.id.loading4);
        RotateLoading loading5 = root.findViewById(R.id.loading5);

        CardView cardView = root.findViewById(R.id.cardView);
        cardView.setOnClickListener(view -> {
            toPhotoWaypoint(waypoint);
        });

        //While we download the resourses, we disable the possibility to click on card
        cardView.setEnabled(false);

        rounderImageView1.setImageResource(R.color.separator_color);
        rounderImageView2.setImageResource(R.color.separator_color);
        rounderImageView3.setImageResource(R.color.separator_color);
        rounderImageView4.setImageResource(R.color.separator_color);
        rounderImageView5.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();
        loading3.start();
        loading4.start();
        loading5.start();

        plusBackground.setImageResource(R.color.color_primary_2);
        // The overlay text is the number of resources beyond the five shown. The four-argument
        // waiter makes the overlay visible once every download has finished.
        plusSymbol.setText("+" + (waypoint.getResourcesList().size() - 5));

        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(),
                        rounderImageView1, cardView, loading1, videoImageView1, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(),
                        rounderImageView2, cardView, loading2, videoImageView2, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(),
                        rounderImageView3, cardView, loading3, videoImageView3, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(),
                        rounderImageView4, cardView, loading4, videoImageView4, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(4).getResourceUuid(),
                        rounderImageView5, cardView, loading5, videoImageView5, countDownLatch, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                for(int i = 5; i < waypoint.getResourcesList().size(); i++){
                    new AsyncTaskGetExtraResources(container, waypoint.getResourcesList().get(i).getResourceUuid(),
                            cardView, countDownLatch, plusBackground, plusSymbol, waypoint.getUuid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                new AsyncTaskWaiter(countDownLatch, cardView, plusBackground, plusSymbol).executeOnExecutor(waiterExecutor);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }catch (Exception e){
                // Any other exception only logs the waypoint uuid, and the card stays disabled.
                Log.d("kkk", "Error " + waypoint.getUuid());
            }
        }
    }

    /**
     * Gets one resource into the file cache and shows it in one image slot. The cache path is
     * cacheResources/<waypoint uuid>/<resource uuid> under the app's external files directory. A
     * hit needs both a cache row and the file; a row without its file is deleted and the file is
     * downloaded again. The row is inserted only after the file has been written.
     */
    private class AsyncTaskGetResources extends AsyncTask<Void, Void, String> {

        private CloudBlobContainer container;
        private String resourceUuid;
        private RoundedImageView image;
        private CardView card;
        private RotateLoading loading;
        private CountDownLatch countDownLatch;
        private ImageView videoImage;
        private String waypointUuid;
        /**
         * Read in the field initializer, so getActivity() must be non-null when the task is
         * created. Construction happens on the UI thread while cards are drawn.
         */
        private Context appContext = getActivity().getApplicationContext();

        private AsyncTaskGetResources(CloudBlobContainer container, String resourceUuid, RoundedImageView imageView, CardView card,
                                      RotateLoading loading, ImageView videoImage, CountDownLatch countDownLatch, String waypointUuid){
            this.container = container;
            this.resourceUuid = resourceUuid;
            this.image = imageView;
            this.card = card;
            this.loading = loading;
            this.countDownLatch = countDownLatch;
            this.videoImage = videoImage;
            this.waypointUuid = waypointUuid;

        }

        @Override
        protected String doInBackground(Void... voids) {
            //Create folder to save resources if it does not exist
            File file = new File(appContext.getExternalFilesDir(null).getAbsolutePath() + "/cacheResources/");

            // mkdir creates only one directory level, so the shared folder is created before the
            // per-waypoint folder inside it.
            if (!file.exists()) {
                file.mkdir();
            }

            //Create folder to save all the resources of this waypoint
            File folder = new File(appContext.getExternalFilesDir(null).getAbsolutePath() + "/cacheResources/" + waypointUuid + "/");

            if (!folder.exists()) {
                folder.mkdir();
            }

            String filePath = appContext.getExternalFilesDir(null).getAbsolutePath() + "/cacheResources/" + waypointUuid + "/" + resourceUuid;

            CacheResourcesEntity cacheResourcesEntity = OfflineDatabase.getDatabase(getActivity()).cacheDao().getCacheResource(waypointUuid, resourceUuid);
            File resource = new File(filePath);

            // Both checks are needed. A cached row whose file was deleted, or a file with no row,
            // goes through the download path.
            if(cacheResourcesEntity != null && resource.exists()){
                return filePath;
            }else{
                if(cacheResourcesEntity != null){
                    OfflineDatabase.getDatabase(getActivity()).cacheDao().deleteCacheResource(cacheResourcesEntity.getCacheId());
                }

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    CloudBlockBlob blob = container.getBlockBlobReference(resourceUuid);

                    blob.downloadAttributes();
                    // The whole blob is buffered in memory, then written to the file in one go.
                    blob.download(outputStream);
                    FileOutputStream out = new FileOutputStream(filePath);
                    outputStream.writeTo(out);
                    out.close();
                    outputStream.close();

                    // Recorded only after the file has been closed, so a failed download leaves no
                    // cache row behind.
                    OfflineDatabase.getDatabase(getActivity()).cacheDao().insertCacheResource(new CacheResourcesEntity(waypointUuid, resourceUuid));

                    return filePath;
                }catch (Exception e) {
                    Log.d("kkk", e.getMessage());
                    // Returning null tells onPostExecute to leave the placeholder and spinner but
                    // still count down the latch.
                    return null;
                }
            }
        }

        /**
         * The file type is taken from the end of the path, which is the resource uuid. A name
         * ending in jpg or jpeg is decoded as an image, one ending in mp4 gets a video thumbnail
         * and the play icon, and anything else shows the pdf icon.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                if (result.endsWith("jpg") || result.endsWith("jpeg")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(result);
                    image.setImageBitmap(bitmap);

                } else if (result.endsWith("mp4")) {
                    final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(result, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

                    image.setImageBitmap(bitmap);
                    videoImage.setImageResource(R.drawable.play_video);
                    videoImage.setVisibility(View.VISIBLE);
                }else{
                    image.setImageResource(R.drawable.pdf_icon);
                }

                loading.stop();
                // Counts down on both branches, so the waiter always sees one count per task.
                countDownLatch.countDown();

            } else {
                countDownLatch.countDown();
            }
        }
    }

    /**
     * Caches a resource beyond the fifth without showing it, using the same cache checks and path
     * as AsyncTaskGetResources. Download errors are swallowed, and the latch is counted down once
     * in onPostExecute on every outcome.
     */
    private class AsyncTaskGetExtraResources extends AsyncTask<Void, Void, Void> {
        private CloudBlobContainer container;
        private String resourceUuid;
        private CardView card;
        private CountDownLatch count;
        private RoundedImageView plusBackground;
        private TextView plusSymbol;
        private String waypointUuid;
        private Context appContext = getActivity().getApplicationContext();

        private AsyncTaskGetExtraResources(CloudBlobContainer container, String resourceUuid, CardView card, CountDownLatch count,
                                           RoundedImageView plusBackground, TextView plusSymbol, String waypointUuid){
            this.container = container;
            this.resourceUuid = resourceUuid;
            this.card = card;
            this.count = count;
            this.plusBackground = plusBackground;
            this.plusSymbol = plusSymbol;
            this.waypointUuid = waypointUuid;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //Create folder to save resources if it does not exist
            File file = new File(appContext.getExternalFilesDir(null).getAbsolutePath() + "/cacheResources/");

            if (!file.exists()) {
                file.mkdir();
            }

            //Create folder to save all the resources of this waypoint
            File folder = new File(appContext.getExternalFilesDir(null).getAbsolutePath() + "/cacheResources/" + waypointUuid +"/");

            if (!folder.exists()) {
                folder.mkdir();
            }

            String fileUri = appContext.getExternalFilesDir(null).getAbsolutePath() + "/cacheResources/" + waypointUuid +"/" + resourceUuid;

            CacheResourcesEntity cacheResourcesEntity = OfflineDatabase.getDatabase(getActivity()).cacheDao().getCacheResource(waypointUuid, resourceUuid);
            File resource = new File(fileUri);

            // A cache hit returns at once, and the count still drops in onPostExecute.
            if(cacheResourcesEntity != null && resource.exists()){
                return null;
            }else {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CloudBlockBlob blob = null;
                try {
                    // A stale cache row is removed inside the try block, before the new download
                    // begins.
                    if (cacheResourcesEntity != null) {
                        OfflineDatabase.getDatabase(getActivity()).cacheDao().deleteCacheResource(cacheResourcesEntity.getCacheId());
                    }

                    blob = container.getBlockBlobReference(resourceUuid);
                    blob.downloadAttributes();
                    blob.download(outputStream);
                    FileOutputStream out = new FileOutputStream(fileUri);
                    outputStream.writeTo(out);
                    out.close();
                    outputStream.close();

                    OfflineDatabase.getDatabase(getActivity()).cacheDao().insertCacheResource(new CacheResourcesEntity(waypointUuid, resourceUuid));

                }catch (Exception e){

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            count.countDown();
        }
    }

    /**
     * Waits in the background on the shared latch, then on the UI thread enables the card. Built
     * with the four-argument constructor, it also makes the plus overlay visible.
     */
    private class AsyncTaskWaiter extends AsyncTask<Void, Void, Void>{

        private CountDownLatch count;
        private CardView cardView;
        private boolean extraResources = false;
        private RoundedImageView plusBackground;
        private TextView plusSymbol;

        private AsyncTaskWaiter(CountDownLatch count, CardView cardView){
            this.count = count;
            this.cardView = cardView;
        }

        private AsyncTaskWaiter(CountDownLatch count, CardView cardView, RoundedImageView plusBackground, TextView plusSymbol){
            this.count = count;
            this.cardView = cardView;
            this.plusBackground = plusBackground;
            this.plusSymbol = plusSymbol;
            extraResources = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If interrupted, the error is printed and the task continues as if all downloads
                // had finished, enabling the card.
                count.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            cardView.setEnabled(true);
            if(extraResources){
                plusBackground.setVisibility(View.VISIBLE);
                plusSymbol.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gets an audio file into the same file cache and sets up the card's player. It takes its
     * container from the fragment's blobClient, named by the waypoint uuid, instead of receiving
     * one. Any download error leads to a null result.
     */
    private class AsyncTaskGetAudioFile extends AsyncTask<Void, Void, String> {
        private String audioFileUuid;
        private CardView card;
        private String waypointUuid;
        private View root;
        /**
         * As in the other download tasks, getActivity() is read when the task is constructed, so
         * the fragment must be attached at that point.
         */
        private Context appContext = getActivity().getApplicationContext();

        private AsyncTaskGetAudioFile(View root ,String audioFileUuid, String waypointUuid, CardView card) {
            this.audioFileUuid = audioFileUuid;
            this.waypointUuid = waypointUuid;
            this.card = card;
            this.root = root;
        }

        @Override
        protected String doInBackground(Void... voids) {
            //Create folder to save resources if it does not exist
            File file = new File(appContext.getExternalFilesDir(null).getAbsolutePath() + "/cacheResources/");

            if (!file.exists()) {
                file.mkdir();
            }

            //Create folder to save all the resources of this waypoint
            File folder = new File(appContext.getExternalFilesDir(null).getAbsolutePath() + "/cacheResources/" + waypointUuid +"/");

            if (!folder.exists()) {
                folder.mkdir();
            }

            String fileUri = appContext.getExternalFilesDir(null).getAbsolutePath() + "/cacheResources/" + waypointUuid +"/" + audioFileUuid;

            CacheResourcesEntity cacheResourcesEntity = OfflineDatabase.getDatabase(getActivity()).cacheDao().getCacheResource(waypointUuid, audioFileUuid);
            File resource = new File(fileUri);

            // Needs both the cache row and the file, as in AsyncTaskGetResources. Otherwise any
            // stale row is deleted and the file is downloaded again.
            if(cacheResourcesEntity != null && resource.exists()){
                return fileUri;
            }else {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CloudBlockBlob blob = null;
                try {
                    if (cacheResourcesEntity != null) {
                        OfflineDatabase.getDatabase(getActivity()).cacheDao().deleteCacheResource(cacheResourcesEntity.getCacheId());
                    }

                    blob = blobClient.getContainerReference(waypointUuid).getBlockBlobReference(audioFileUuid);
                    blob.downloadAttributes();
                    blob.download(outputStream);
                    FileOutputStream out = new FileOutputStream(fileUri);
                    outputStream.writeTo(out);
                    out.close();
                    outputStream.close();

                    OfflineDatabase.getDatabase(getActivity()).cacheDao().insertCacheResource(new CacheResourcesEntity(waypointUuid, audioFileUuid));

                    return fileUri;
                } catch (Exception e) {

                }
            }
            return null;
        }

        /**
         * SneakyThrows lets checked exceptions thrown while reading the file's metadata propagate
         * without being declared.
         */
        @SneakyThrows
        @Override
        protected void onPostExecute(String result) {
            // A null result leaves the card disabled, with its spinner running and no player.
            if(result != null) {
                RotateLoading loading = root.findViewById(R.id.groupLoading);

                ImageView playButton = root.findViewById(R.id.playButton);
                ImageView pauseButton = root.findViewById(R.id.pauseButton);
                TextView timeFile = root.findViewById(R.id.audioTime);
                SeekBar seekBar = root.findViewById(R.id.audioBar);


                playButton.setImageResource(R.drawable.audio_play_button);
                pauseButton.setImageResource(R.drawable.audio_pause_button);

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Reads the duration from the cached file. extractMetadata returns the duration in
                // milliseconds as a string.
                retriever.setDataSource(result);

                // Shows whole minutes and the seconds within the minute. 75,000 ms gives 1 minute
                // and 75,000 % 60,000 = 15,000, which is 15 s, shown as "1:15 min". 8,000 ms gives
                // "0:08 min".
                long timeInMilliseconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                String minutes = String.valueOf(timeInMilliseconds / 60000);
                String seconds = String.valueOf(timeInMilliseconds % 60000 / 1000);
                if(seconds.length() == 1){
                    timeFile.setText(minutes + ":0" + seconds + " min");
                }else{
                    timeFile.setText(minutes + ":" + seconds + " min");
                }
                // The retriever is released once the duration has been read.
                retriever.release();
                playButton.setVisibility(View.VISIBLE);
                timeFile.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);

                AudioWife audioWife = new AudioWife();
                // Binds play, pause and the seek bar to the cached file.
                audioWife.init(getActivity(), Uri.parse(result)).setPlayView(playButton).setPauseView(pauseButton).setSeekBar(seekBar);
                // Stored so onStop can pause it and releaseAudioPlayers can free it.
                audioPlayers.add(audioWife);
                loading.stop();
                // The card becomes clickable only after the player is ready.
                card.setEnabled(true);
            }
        }
    }

    /**
     * Opens the photo/video card activity with the user id, the waypoint, its place name and
     * fromOffline set to true. It uses PENDING_TASK_INTENT so that onActivityResult can refresh
     * the list. The text, audio and checklist openers below differ only in the activity class.
     */
    private void toPhotoWaypoint(Waypoint waypoint){
        Intent intent = new Intent(getActivity(), PhotoVideoWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        intent.putExtra("fromOffline", true);
        startActivityForResult(intent, PENDING_TASK_INTENT);
    }

    private void toTextWaypoint(Waypoint waypoint){
        Intent intent = new Intent(getActivity(), TextWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        intent.putExtra("fromOffline", true);
        startActivityForResult(intent, PENDING_TASK_INTENT);
    }

    private void toAudioWaypoint(Waypoint waypoint){
        Intent intent = new Intent(getActivity(), AudioWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        intent.putExtra("fromOffline", true);
        startActivityForResult(intent, PENDING_TASK_INTENT);
    }

    private void toChecklistWaypoint(Waypoint waypoint){
        Intent intent = new Intent(getActivity(), ChecklistCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        intent.putExtra("fromOffline", true);
        startActivityForResult(intent, PENDING_TASK_INTENT);
    }

    /**
     * When a card activity returns RESULT_OK, a background thread deletes the waypoint named by
     * the waypointId extra; a missing extra gives -1, which deletes nothing. The list is then
     * rebuilt from the cache on the UI thread, with no server call. Every other result is passed
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == PENDING_TASK_INTENT){
            if(resultCode == getActivity().RESULT_OK){
                AsyncTask.execute(()-> {
                    int waypointId = data.getIntExtra("waypointId", -1);
                    if(waypointId != -1) {
                        OfflineDatabase.getDatabase(getActivity()).waypointDao().deleteWaypointById(waypointId);
                    }
                    getActivity().runOnUiThread(()-> {
                        reloadOfflineData();
                    });
                });
            }else{
                super.onActivityResult(requestCode, resultCode, data);
            }

        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads a UTC timestamp with milliseconds and a literal Z, for example in the form
     * yyyy-MM-ddTHH:mm:ss.SSSZ, and formats it in the device time zone as day, full month name,
     * year, then hours and minutes. If parsing fails, the stack trace is printed and an empty
     * string is returned.
     */
    private String getTimePoi(String createAt){
        String dateFormatted = "";

        try {
            //Parse the UTC date and format it in the local time zone
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateAux = dateFormat.parse(createAt);

            SimpleDateFormat newDateFormat = new SimpleDateFormat("d MMMM yyyy - HH:mm", Locale.getDefault());
            newDateFormat.setTimeZone(TimeZone.getDefault());
            dateFormatted = newDateFormat.format(dateAux);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFormatted;
    }

    /**
     * Same UTC parsing as getTimePoi, but formats only the date as dd/MM/yyyy in the device time
     * zone. Returns an empty string when parsing fails.
     */
    private String getTaskTime(String createAt){
        String dateFormatted = "";

        try {
            //Parse the UTC date and format it in the local time zone
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date dateAux = dateFormat.parse(createAt);

            SimpleDateFormat newDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            newDateFormat.setTimeZone(TimeZone.getDefault());
            dateFormatted = newDateFormat.format(dateAux);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFormatted;
    }

    /**
     * Shows the task badges on a card. The base icon is the green check when completed and the
     * grey exclamation otherwise. With an expiry date, a completed task turns orange when
     * TimeUtils.checkIfFirstDateAfterSecond returns true for the expiry and completed dates, and
     * green otherwise. An open task turns red when that call returns true for the expiry date and
     * now. Waypoints with a task row built by transformOfflineData always have completed set to
     * false.
     */
    private void setTaskOnView(Waypoint waypoint, View item) {
        ImageView userTaskImage = item.findViewById(R.id.userTaskImageView);
        userTaskImage.setImageResource(R.drawable.no_user_image);
        userTaskImage.setVisibility(View.VISIBLE);

        ImageView taskImage = item.findViewById(R.id.taskImageView);
        taskImage.setVisibility(View.VISIBLE);
        if(waypoint.getCompleted()){
            taskImage.setImageResource(R.drawable.check_green);
        }else{
            taskImage.setImageResource(R.drawable.exclamation_gray);
        }

        TextView userTaskName = item.findViewById(R.id.userTaskNameTextView);
        // A null task name leaves the layout's own text in place.
        if (waypoint.getUserTaskName() != null){
            userTaskName.setText(waypoint.getUserTaskName());
        }

        // Without an expiry date the date row keeps its layout visibility, and only the base icon
        // is shown.
        if (waypoint.getExpireDate() != null) {
            ConstraintLayout cardDateLayout = item.findViewById(R.id.taskDateLayout);
            cardDateLayout.setVisibility(View.VISIBLE);

            TextView textView = item.findViewById(R.id.expireDateTextView);
            textView.setText(getTaskTime(waypoint.getExpireDate()));

            ImageView calendarImage = item.findViewById(R.id.calendarImageView);
            calendarImage.setImageResource(R.drawable.calendar_gray);

            if(waypoint.getCompleted()){
                if(TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, waypoint.getCompletedDate(), null)) {
                    taskImage.setImageResource(R.drawable.check_orange);
                    calendarImage.setImageResource(R.drawable.calendar_orange);
                    textView.setTextColor(getResources().getColor(R.color.color_secondary_2));
                }else{
                    taskImage.setImageResource(R.drawable.check_green);
                    calendarImage.setImageResource(R.drawable.calendar_green);
                    textView.setTextColor(getResources().getColor(R.color.app_green_color));
                }

            }else {
                Date nowDate = new Date();
                if(TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, null, nowDate)) {
                    taskImage.setImageResource(R.drawable.exclamation_red);
                    calendarImage.setImageResource(R.drawable.calendar_red);
                    textView.setTextColor(getResources().getColor(R.color.app_red_color));
                }
            }
        }

        // The response badge depends only on a non-null response waypoint id.
        if(waypoint.getResponseWaypointId() != null){
            ImageView responseImage = item.findViewById(R.id.waypointResponseImageView);
            responseImage.setImageResource(R.drawable.response_gray);
            responseImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only pauses the players, keeping them, so the same cards can play again after the fragment
     * restarts.
     */
    @Override
    public void onStop() {
        if(!audioPlayers.isEmpty()) {
            for(AudioWife audioWife : audioPlayers) {
                audioWife.pause();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Removes the same listener instance added in onCreateView, then frees every player before
        // the views are destroyed.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        releaseAudioPlayers();
        super.onDestroyView();
    }

    /**
     * Releases each player and then clears the list, so later pause or release calls never reach a
     * released player.
     */
    private void releaseAudioPlayers(){
        for(AudioWife audioWife : audioPlayers) {
            audioWife.release();
        }
        audioPlayers.clear();
    }

    /**
     * The listener is assigned only when the host context implements
     * ProfileFragment.OnMenuNumberChangeListener. Otherwise it stays null, and the count updates
     * in the reload and load paths would fail.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof ProfileFragment.OnMenuNumberChangeListener){
            listener = (ProfileFragment.OnMenuNumberChangeListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
