/*
 * Shows a paged, pull-to-refresh list of task cards for one user and workspace. A fresh Firebase
 * ID token authorizes each ApiAdapter request, and the host's menu count is updated through the
 * listener. Each page of Waypoint objects has its text decrypted and becomes one of four card
 * layouts: photo/video, checklist, audio or text. Card media are downloaded from Azure blob
 * containers on background AsyncTasks into an app "downloads" folder, and Globals.downloadedPaths
 * records finished files so later cards can skip the download. The fields actualOffset,
 * loadingCards and noMoreCards are shared by the first load, scroll paging and swipe refresh, and
 * keep a second page request from starting while one is running. Media cards stay disabled until a
 * CountDownLatch waiter sees all of their downloads finish.
 */
package com.brasazo.appstoenjoy.newappenterprise.fragments.ProfileMenuFragments;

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
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.WaypointsNumber;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.TimeUtils;
import com.victor.loading.rotate.RotateLoading;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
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

import nl.changer.audiowife.AudioWife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * changeWorkspace stores userId and workspaceId and starts the first load. onCreateView only
 * starts the spinner, so nothing is fetched until changeWorkspace is called with a created view.
 */
public class CompleteTasksFragment extends Fragment {

    /**
     * Main spinner for the whole list. onCreateView and reloadData start it; it stops when the
     * first page request or the count request finishes or fails.
     */
    private RotateLoading loading;
    private NestedScrollView scrollView;
    /**
     * Kept as a field so onDestroyView can remove the same listener instance it registered on the
     * scroll view's tree observer.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    private TextView noSpaces;
    /**
     * Holds one AudioWife player for each audio card whose file loaded. onStop pauses them;
     * releaseAudioPlayers releases and clears them before the list is rebuilt and in
     * onDestroyView.
     */
    private ArrayList<AudioWife> audioPlayers = new ArrayList<>();
    /**
     * This starts as true so scroll events before the first page arrives cannot trigger paging.
     * loadWaypointsData sets it to false, and so does a failed page or refresh request.
     */
    private boolean loadingCards = true;
    /**
     * Set by loadWaypointsData when a page returns fewer than five items. While it is true,
     * neither the scroll listener nor checkLayoutHeight asks for more. reloadData and
     * reloadWaypoints reset it, and a failed refresh restores the saved value.
     */
    private boolean noMoreCards = false;

    /**
     * A value of -1 makes reloadData show the noSpaces message instead of sending any request.
     */
    int workspaceId;
    int userId;

    /**
     * Offset sent with the next page request. loadWaypointsData adds 5 after each page, so after
     * two pages it is 10. reloadData and reloadWaypoints reset it to 0.
     */
    int actualOffset = 0;
    /**
     * Page size sent to the server. loadWaypointsData uses the literal 5 both for its end-of-data
     * test and for the offset step, so those must match this value for paging to line up.
     */
    int limit = 5;
    /**
     * AsyncTaskWaiter tasks run here because they block on a latch until downloads finish. A
     * cached pool creates threads as needed, so a blocked waiter does not take a thread from
     * AsyncTask.THREAD_POOL_EXECUTOR, where the downloads it waits for run.
     */
    private final ExecutorService waiterExecutor = Executors.newCachedThreadPool();

    /**
     * No arguments bundle is set; ids arrive later through changeWorkspace.
     */
    public static CompleteTasksFragment newInstance() {
        CompleteTasksFragment fragment = new CompleteTasksFragment();
        return fragment;
    }

    /**
     * Set in onAttach only when the host activity implements the interface. reloadData and both
     * count responses call onMenuChange on it without a null check, so the host must implement it.
     */
    ProfileFragment.OnMenuNumberChangeListener listener;
    LinearLayout linearLayout;
    TextView noData;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            String storageConnectionString = Globals.BLOB_AZURE_CHAIN;

            // Retrieve storage account from connection-string
            storageAccount = CloudStorageAccount.parse(storageConnectionString);

            // Create the blob client.
            blobClient = storageAccount.createCloudBlobClient();
        }
        catch(Exception e)
        {
            Log.d("AzureError", e.getMessage());
        }
    }

    /**
     * Used only to create blobClient.
     */
    private CloudStorageAccount storageAccount;
    /**
     * Shared by all media downloads. Each waypoint's uuid is used as the container name and each
     * resource uuid as the blob name.
     */
    private CloudBlobClient blobClient;


    /**
     * Binds the views and registers the swipe and scroll listeners. It starts the main spinner but
     * sends no request; changeWorkspace does that.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_complete_tasks, container, false);

        linearLayout = view.findViewById(R.id.linearLayout);
        scrollView = view.findViewById(R.id.scrollView);
        noData = view.findViewById(R.id.noData);
        noSpaces = view.findViewById(R.id.noSpaces);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike reloadData, a refresh leaves the current cards on screen until the new
                // first page arrives.
                reloadWaypoints();
            }
        });

        mOnScrollChangedListener =
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {

                        // Child 0 is the scroll content. diff is how far the content's bottom lies
                        // below the visible bottom edge: content bottom 2000, viewport height 800
                        // and scrollY 1200 give diff 0, meaning the user reached the end.
                        View view = scrollView.getChildAt(0);
                        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                                .getScrollY()));

                        // Only an exact 0 counts here; checkLayoutHeight uses <= 0 to cover
                        // content shorter than the viewport.
                        if (diff == 0) {
                            // loadingCards is set before the request starts, so repeated scroll
                            // events at the bottom do not start a second page. It is cleared in
                            // loadWaypointsData, or when a request fails.
                            if (!loadingCards && !noMoreCards) {
                                loadingCards = true;
                                // A spinner row is appended as the last child and passed to
                                // addMoreWaypoints, which removes it once the page request
                                // succeeds or fails.
                                LayoutInflater inflater = LayoutInflater.from(getActivity());
                                View v = inflater.inflate(R.layout.loading_indicator_cards_list, null);
                                linearLayout.addView(v);
                                addMoreWaypoints(v);
                            }
                        }
                    }
                };
        // Registered on the scroll view's tree observer; onDestroyView removes this same instance.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);


        loading = view.findViewById(R.id.groupLoading);
        // It keeps spinning until changeWorkspace triggers a load and that load finishes.
        loading.start();

        return view;
    }

    /**
     * Does nothing when the view has not been created yet, and in that case the ids are not stored
     * either. Callers must wait until onCreateView has run.
     */
    public void changeWorkspace(int userId, int workspaceId) {
        if (getView() != null) {
            this.userId = userId;
            this.workspaceId = workspaceId;
            reloadData();
        }
    }

    /**
     * Full reset before loading from offset 0. Audio players are released before their cards are
     * removed so none keeps playing for a card that is gone. The menu count is set to 0 until the
     * count request answers.
     */
    private void reloadData() {
        loadingCards = true;
        noMoreCards = false;
        releaseAudioPlayers();
        linearLayout.removeAllViews();
        noData.setVisibility(View.INVISIBLE);
        noSpaces.setVisibility(View.INVISIBLE);
        loading.start();
        actualOffset = 0;

        // Sends 0 with the same second argument, 3, that the count responses use.
        listener.onMenuChange(0, 3);

        // In the -1 branch loadingCards stays true, so scrolling cannot request pages while
        // noSpaces is shown.
        if (workspaceId == -1) {
            loading.stop();
            noSpaces.setVisibility(View.VISIBLE);
        } else {
            getWaypointsData();
        }
    }

    /**
     * Chains three asynchronous steps: a fresh ID token, then the task count, then the first page
     * at actualOffset. The page is requested only after the count response has a body.
     */
    private void getWaypointsData() {
        // Passing true to getIdToken forces Firebase to refresh the token instead of returning a
        // cached one.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {

                if (task.isSuccessful()) {
                    final String tokenId = task.getResult().getToken();
                      ApiAdapter.getEndpointApi().getNumberOfTasks(tokenId, userId, workspaceId, 1).enqueue(new Callback<WaypointsNumber>() {
                          @Override
                          public void onResponse(Call<WaypointsNumber> call, Response<WaypointsNumber> response) {

                              if (response.body() != null) {
                                  int waypointsNumber = response.body().getWaypointsNumber();

                                  // The menu count is updated from the server's total before any
                                  // cards arrive.
                                  listener.onMenuChange(waypointsNumber, 3);

                                  List<Integer> users = new ArrayList<>();
                                  users.add(userId);
                                  ApiAdapter.getEndpointApi().getTaskWaypoints(tokenId, userId, 1, workspaceId, limit, actualOffset).enqueue(new Callback<List<Waypoint>>() {
                                      @Override
                                      public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {

                                          if (response.body() != null) {
                                              List<Waypoint> waypointList = response.body();
                                              // An empty first page shows noData, but
                                              // loadWaypointsData still runs so it can set
                                              // noMoreCards and clear loadingCards.
                                              if (waypointList.isEmpty()) {
                                                  noData.setVisibility(View.VISIBLE);
                                              }

                                              loadWaypointsData(waypointList);

                                              // The main spinner is stopped once the first page
                                              // has a body, or when a request fails.
                                              loading.stop();
                                          } else {
                                              // A response without a body stops the spinner but
                                              // leaves loadingCards true, so scrolling sends no
                                              // page requests until the next reload.
                                              loading.stop();
                                          }
                                      }

                                      @Override
                                      public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                                          loading.stop();
                                          Log.d("ApiError", t.getMessage());
                                      }
                                  });
                              } else {
                                  // A count response without a body stops the spinner, and the
                                  // first page is not requested.
                                  loading.stop();
                              }
                          }

                          @Override
                          public void onFailure(Call<WaypointsNumber> call, Throwable t) {
                              loading.stop();
                              Log.d("ApiError", "PostMenuProfileError: " + t.getLocalizedMessage());
                          }
                      });
                }
            }
        });
    }

    /**
     * Shared by the first load, scroll paging and refresh. It adds views, so it must run on the
     * main thread; Retrofit on Android delivers the callbacks that call it there.
     */
    final void loadWaypointsData(List<Waypoint> waypointList) {

        // A short page means the end of the data. Three items set noMoreCards. Exactly five keep
        // paging on, so a total of 10 takes one more request, which returns empty and then stops
        // paging.
        if (waypointList.isEmpty() || waypointList.size() < 5) {
            noMoreCards = true;
        }

        for (Waypoint poi : waypointList) {
            if (poi.getText() != null) {
                // The key comes from the waypoint's workspace id and is passed as both the key and
                // the second argument. If decrypt returns null, the text keeps its received value.
                String key = Encryptor.generateKey(poi.getWorkspaceId());
                String decryp = Encryptor.decrypt(key, key, poi.getText());
                if (decryp != null) {
                    poi.setText(decryp);
                }
            }
            // The first matching check picks the card type: resources flag, then checklist flag,
            // then a non-blank audio file, then text. A waypoint that matches none adds no card
            // but still counts toward the offset step.
            if (poi.getResources() == 1) {
                inflatePhotoVideoWaypoint(poi);
            } else if (poi.getIsChecklist() == 1) {
                inflateChecklistWaypoint(poi);
            } else if (poi.getAudioFile() != null && !poi.getAudioFile().matches(" ") && !poi.getAudioFile().matches("")) {
                inflateAudioWaypoint(poi);
            } else if (poi.getText() != null) {
                inflateTextWaypoint(poi);
            }
        }

        // The guard is cleared only after every card of the page is added, so paging cannot start
        // while cards are still being inflated.
        loadingCards = false;
        actualOffset += 5;
        // A delay of 0 posts checkLayoutHeight to run after the current callback returns, giving
        // the new cards a chance to be laid out before the height is measured.
        new Handler().postDelayed(() -> checkLayoutHeight(), 0);
    }

    /**
     * Fills the screen when the content is too short to scroll; in that case the scroll listener
     * would not fire. Five short cards 600 px tall in an 800 px viewport give diff -200, so
     * another page is requested. Each loaded page calls this again until the list scrolls or
     * noMoreCards is set.
     */
    private void checkLayoutHeight() {
        View view = scrollView.getChildAt(0);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

        if (diff <= 0) {
            if (!loadingCards && !noMoreCards) {
                loadingCards = true;
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View v = inflater.inflate(R.layout.loading_indicator_cards_list, null);
                linearLayout.addView(v);
                addMoreWaypoints(v);
            }
        }
    }

    /**
     * The view argument is the spinner row appended by the caller. A response without a body
     * leaves both that row and loadingCards in place, so paging stays off.
     */
    private void addMoreWaypoints(View view) {
        Log.d("ggg", "MoreWaypoints");
        // If the token fails, only the error is logged. The spinner row stays and loadingCards
        // stays true.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {

            if (task.isSuccessful()) {
                final String tokenId = task.getResult().getToken();
                List<Integer> users = new ArrayList<>();
                users.add(userId);
                ApiAdapter.getEndpointApi().getTaskWaypoints(tokenId, userId, 1, workspaceId, limit, actualOffset).enqueue(new Callback<List<Waypoint>>() {
                    @Override
                    public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {

                        if (response.body() != null) {
                            List<Waypoint> waypointList = response.body();

                            // The new cards are appended after the spinner row, and the row is
                            // then removed, so the cards end up in order at the bottom.
                            loadWaypointsData(waypointList);
                            linearLayout.removeView(view);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                        // Clearing the guard without changing actualOffset means the next scroll
                        // to the bottom retries the same page.
                        loadingCards = false;
                        linearLayout.removeView(view);
                    }
                });
            } else {
                Log.d("TokenError", task.getException().getMessage());
            }
        });
    }

    /**
     * The offset and noMoreCards are saved first so that any failure can restore them through
     * stopRefreshing and paging continues where it stopped. The old cards are replaced only once
     * the new first page has a body.
     */
    private void reloadWaypoints() {
        final int previousOffset = actualOffset;
        final boolean previousNoMoreCards = noMoreCards;
        // These are set before the token request, so scroll paging cannot start mid-refresh, and
        // the page request asks for offset 0.
        loadingCards = true;
        noMoreCards = false;
        actualOffset = 0;
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {

            if (task.isSuccessful()) {
                final String tokenId = task.getResult().getToken();
                ApiAdapter.getEndpointApi().getNumberOfTasks(tokenId, userId, workspaceId, 1).enqueue(new Callback<WaypointsNumber>() {
                    @Override
                    public void onResponse(Call<WaypointsNumber> call, Response<WaypointsNumber> response) {
                        // A count response without a body ends the refresh and restores the saved
                        // paging state.
                        if (response.body() == null) {
                            stopRefreshing(previousOffset, previousNoMoreCards);
                            return;
                        }
                        int waypointsNumber = response.body().getWaypointsNumber();

                        listener.onMenuChange(waypointsNumber, 3);

                        List<Integer> users = new ArrayList<>();
                        users.add(userId);
                        ApiAdapter.getEndpointApi().getTaskWaypoints(tokenId, userId, 1, workspaceId, limit, actualOffset).enqueue(new Callback<List<Waypoint>>() {
                            @Override
                            public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {

                                List<Waypoint> waypointList = response.body();
                                if (waypointList == null) {
                                    stopRefreshing(previousOffset, previousNoMoreCards);
                                    return;
                                }

                                // The refresh indicator is stopped and the old players and cards
                                // are cleared only at this point, so a failed refresh leaves the
                                // old list usable.
                                swipeRefreshLayout.setRefreshing(false);
                                releaseAudioPlayers();
                                linearLayout.removeAllViews();
                                if (waypointList.isEmpty()) {
                                    noData.setVisibility(View.VISIBLE);
                                } else {
                                    noData.setVisibility(View.INVISIBLE);
                                }

                                // Forces the list back to visible before the new cards are
                                // rendered.
                                linearLayout.setVisibility(View.VISIBLE);
                                loadWaypointsData(waypointList);
                            }

                            @Override
                            public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                                stopRefreshing(previousOffset, previousNoMoreCards);
                                Log.d("ApiError", t.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<WaypointsNumber> call, Throwable t) {
                        stopRefreshing(previousOffset, previousNoMoreCards);
                        Log.d("ApiError", t.getMessage());
                    }
                });
            } else {
                // If the token fails, only the error is logged. The refresh indicator keeps
                // spinning, loadingCards stays true and actualOffset is already 0.
                Log.d("TokenError", task.getException().getMessage());
            }
        });
    }

    /**
     * Text cards have no media, so they are clickable as soon as they are added.
     */
    private void inflateTextWaypoint(Waypoint waypoint) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflating with a null parent ignores the layout root's XML layout params; addView then
        // gives the card LinearLayout's default params.
        View view = inflater.inflate(R.layout.preview_cards_text_item, null);
        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());
        TextView date = view.findViewById(R.id.dateTextView);
        date.setText(getTimePoi(waypoint.getCreatedAt()));
        ImageView userImage = view.findViewById(R.id.userImage);
        // Every card uses the same placeholder avatar.
        userImage.setImageResource(R.drawable.no_user_image);
        TextView poiText = view.findViewById(R.id.poiText);
        poiText.setText(waypoint.getText());
        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));
        CardView cardView = view.findViewById(R.id.cardView);
        // A tap opens the text card activity with request code 123.
        cardView.setOnClickListener(view12 -> toTextWaypoint(waypoint));

        if (waypoint.isHaveTask()) {
            setTaskOnView(waypoint, view);
        }

        ImageView messageImageView = view.findViewById(R.id.commentImageView);
        messageImageView.setImageResource(R.drawable.comment_gray);
        linearLayout.addView(view);
    }

    /**
     * The card stays disabled, with its spinner running, until AsyncTaskGetAudioFile builds the
     * player. If the download fails, its onPostExecute does nothing, so the card stays disabled.
     */
    private void inflateAudioWaypoint(Waypoint waypoint) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.preview_cards_audio_item, null);
        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());
        TextView date = view.findViewById(R.id.dateTextView);
        date.setText(getTimePoi(waypoint.getCreatedAt()));
        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);
        TextView poiText = view.findViewById(R.id.poiText);
        // Null, empty or single-space text hides the text view.
        if (waypoint.getText() == null || waypoint.getText().matches("") || waypoint.getText().matches(" ")) {
            poiText.setVisibility(View.GONE);
        } else {
            poiText.setText(waypoint.getText());
        }

        if (waypoint.isHaveTask()) {
            setTaskOnView(waypoint, view);
        }

        ImageView messageImageView = view.findViewById(R.id.commentImageView);
        messageImageView.setImageResource(R.drawable.comment_gray);
        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));

        RotateLoading loading = view.findViewById(R.id.groupLoading);
        loading.start();

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(view1 -> toAudioWaypoint(waypoint));
        cardView.setEnabled(false);

        // Runs on the shared AsyncTask pool. The waypoint uuid names the container and the audio
        // file value names the blob.
        new AsyncTaskGetAudioFile(view, waypoint.getAudioFile(), waypoint.getUuid(), cardView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        linearLayout.addView(view);
    }

    /**
     * Reuses the four-photo layout, showing only a checklist icon in image1. No download is
     * involved, so the card is enabled at once.
     */
    private void inflateChecklistWaypoint(Waypoint waypoint) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view;
        view = inflater.inflate(R.layout.preview_cards_4photo_item, null);

        RoundedImageView imageView = view.findViewById(R.id.image1);

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(view12 -> toChecklistWaypoint(waypoint));

        imageView.setImageResource(R.drawable.checklist);

        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());
        TextView date = view.findViewById(R.id.dateTextView);
        date.setText(getTimePoi(waypoint.getCreatedAt()));
        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);
        TextView poiText = view.findViewById(R.id.poiText);
        poiText.setVisibility(View.GONE);
        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));

        if (waypoint.isHaveTask()) {
            setTaskOnView(waypoint, view);
        }

        ImageView messageImageView = view.findViewById(R.id.commentImageView);
        messageImageView.setImageResource(R.drawable.comment_gray);
        linearLayout.addView(view);
    }

    /**
     * The layout is picked by resource count. Any count other than 1 to 5, including 0, takes the
     * default branch: the five-photo layout with the plus overlay from getMoreResources. Each
     * branch's helper starts the downloads, and the shared text, date and task fields are filled
     * afterwards.
     */
    private void inflatePhotoVideoWaypoint(Waypoint waypoint) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view;

        // getResourcesList is used without a null check.
        int resourcesNumber = waypoint.getResourcesList().size();

        switch (resourcesNumber) {
            case 1: {
                view = inflater.inflate(R.layout.preview_cards_1photo_item, null);
                getOneResource(waypoint, view);
                break;
            }
            case 2: {
                view = inflater.inflate(R.layout.preview_cards_2photo_item, null);
                getTwoResources(waypoint, view);
                break;
            }
            case 3: {
                view = inflater.inflate(R.layout.preview_cards_3photo_item, null);
                getThreeResources(waypoint, view);
                break;
            }
            case 4: {
                view = inflater.inflate(R.layout.preview_cards_4photo_item, null);
                getFourResources(waypoint, view);
                break;
            }
            case 5: {
                view = inflater.inflate(R.layout.preview_cards_5photo_item, null);
                getFiveResources(waypoint, view);
                break;
            }
            default: {
                view = inflater.inflate(R.layout.preview_cards_5photo_item, null);
                getMoreResources(waypoint, view);
            }
        }

        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());
        TextView date = view.findViewById(R.id.dateTextView);
        date.setText(getTimePoi(waypoint.getCreatedAt()));
        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);
        TextView poiText = view.findViewById(R.id.poiText);
        // Null, empty or single-space text hides the text view.
        if (waypoint.getText() == null || waypoint.getText().matches("") || waypoint.getText().matches(" ")) {
            poiText.setVisibility(View.GONE);
        } else {
            poiText.setText(waypoint.getText());
        }

        if (waypoint.isHaveTask()) {
            setTaskOnView(waypoint, view);
        }

        ImageView messageImageView = view.findViewById(R.id.commentImageView);
        messageImageView.setImageResource(R.drawable.comment_gray);
        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));

        linearLayout.addView(view);
    }

    /**
     * The pattern shared by every sibling helper: disable the card, show a placeholder color and
     * spinner, size a latch to the resource count, start one download per slot, then start a
     * waiter that enables the card once the latch reaches zero.
     */
    private void getOneResource(Waypoint waypoint, View view) {
        RoundedImageView imageView = view.findViewById(R.id.imageView);
        RotateLoading loading = view.findViewById(R.id.groupLoading);
        CardView cardView = view.findViewById(R.id.cardView);
        ImageView videoImageView = view.findViewById(R.id.videoImageView);

        cardView.setOnClickListener(view1 -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);
        imageView.setImageResource(R.color.separator_color);
        loading.start();

        // With one resource the count is 1, and the single countDown in
        // AsyncTaskGetResources.onPostExecute opens the latch.
        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());
        if (!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), imageView, cardView, loading, videoImageView, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The waiter goes on waiterExecutor so its blocking await does not use a pool
                // thread needed by the download.
                new AsyncTaskWaiter(count, cardView).executeOnExecutor(waiterExecutor);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two slots, latch count 2. The card is enabled after both downloads finish, whether they
     * succeed or fail, because onPostExecute counts down in both branches.
     */
    private void getTwoResources(Waypoint waypoint, View view) {

        RoundedImageView imageLeft = view.findViewById(R.id.imageLeft);
        RoundedImageView imageRight = view.findViewById(R.id.imageRight);
        ImageView videoLeft = view.findViewById(R.id.videoLeft);
        ImageView videoRight = view.findViewById(R.id.videoRight);
        RotateLoading loading1 = view.findViewById(R.id.loadingLeft);
        RotateLoading loading2 = view.findViewById(R.id.loadingRight);
        CardView cardView = view.findViewById(R.id.cardView);

        cardView.setOnClickListener(view1 -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);
        imageLeft.setImageResource(R.color.separator_color);
        imageRight.setImageResource(R.color.separator_color);
        loading1.start();
        loading2.start();

        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());
        if (!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), imageLeft, cardView, loading1, videoLeft, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), imageRight, cardView, loading2, videoRight, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskWaiter(count, cardView).executeOnExecutor(waiterExecutor);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The spinners for slots two and three are found under the ids placeLoading and tagLoading in
     * these layouts.
     */
    private void getThreeResources(Waypoint waypoint, View view) {
        RoundedImageView image1 = view.findViewById(R.id.image1);
        RoundedImageView image2 = view.findViewById(R.id.image2);
        RoundedImageView image3 = view.findViewById(R.id.image3);
        ImageView video1 = view.findViewById(R.id.video1);
        ImageView video2 = view.findViewById(R.id.video2);
        ImageView video3 = view.findViewById(R.id.video3);
        RotateLoading loading1 = view.findViewById(R.id.loading1);
        RotateLoading loading2 = view.findViewById(R.id.placeLoading);
        RotateLoading loading3 = view.findViewById(R.id.tagLoading);
        CardView cardView = view.findViewById(R.id.cardView);

        cardView.setOnClickListener(view1 -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);
        image1.setImageResource(R.color.separator_color);
        image2.setImageResource(R.color.separator_color);
        image3.setImageResource(R.color.separator_color);
        loading1.start();
        loading2.start();
        loading3.start();

        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());
        if (!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), image1, cardView, loading1, video1, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), image2, cardView, loading2, video2, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), image3, cardView, loading3, video3, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskWaiter(count, cardView).executeOnExecutor(waiterExecutor);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern with four slots and a latch of 4.
     */
    private void getFourResources(Waypoint waypoint, View view) {
        RoundedImageView image1 = view.findViewById(R.id.image1);
        RoundedImageView image2 = view.findViewById(R.id.image2);
        RoundedImageView image3 = view.findViewById(R.id.image3);
        RoundedImageView image4 = view.findViewById(R.id.image4);
        ImageView video1 = view.findViewById(R.id.video1);
        ImageView video2 = view.findViewById(R.id.video2);
        ImageView video3 = view.findViewById(R.id.video3);
        ImageView video4 = view.findViewById(R.id.video4);
        RotateLoading loading1 = view.findViewById(R.id.loading1);
        RotateLoading loading2 = view.findViewById(R.id.placeLoading);
        RotateLoading loading3 = view.findViewById(R.id.tagLoading);
        RotateLoading loading4 = view.findViewById(R.id.loading4);
        CardView cardView = view.findViewById(R.id.cardView);

        cardView.setOnClickListener(view1 -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);
        image1.setImageResource(R.color.separator_color);
        image2.setImageResource(R.color.separator_color);
        image3.setImageResource(R.color.separator_color);
        image4.setImageResource(R.color.separator_color);
        loading1.start();
        loading2.start();
        loading3.start();
        loading4.start();

        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());
        if (!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), image1, cardView, loading1, video1, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), image2, cardView, loading2, video2, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), image3, cardView, loading3, video3, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(), image4, cardView, loading4, video4, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskWaiter(count, cardView).executeOnExecutor(waiterExecutor);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern with five slots and a latch of 5.
     */
    private void getFiveResources(Waypoint waypoint, View view) {
        RoundedImageView image1 = view.findViewById(R.id.image1);
        RoundedImageView image2 = view.findViewById(R.id.image2);
        RoundedImageView image3 = view.findViewById(R.id.image3);
        RoundedImageView image4 = view.findViewById(R.id.image4);
        RoundedImageView image5 = view.findViewById(R.id.image5);
        ImageView video1 = view.findViewById(R.id.video1);
        ImageView video2 = view.findViewById(R.id.video2);
        ImageView video3 = view.findViewById(R.id.video3);
        ImageView video4 = view.findViewById(R.id.video4);
        ImageView video5 = view.findViewById(R.id.video5);
        RotateLoading loading1 = view.findViewById(R.id.loading1);
        RotateLoading loading2 = view.findViewById(R.id.placeLoading);
        RotateLoading loading3 = view.findViewById(R.id.tagLoading);
        RotateLoading loading4 = view.findViewById(R.id.loading4);
        RotateLoading loading5 = view.findViewById(R.id.loading5);
        CardView cardView = view.findViewById(R.id.cardView);

        cardView.setOnClickListener(view1 -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);
        image1.setImageResource(R.color.separator_color);
        image2.setImageResource(R.color.separator_color);
        image3.setImageResource(R.color.separator_color);
        image4.setImageResource(R.color.separator_color);
        image5.setImageResource(R.color.separator_color);
        loading1.start();
        loading2.start();
        loading3.start();
        loading4.start();
        loading5.start();

        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());
        if (!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), image1, cardView, loading1, video1, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), image2, cardView, loading2, video2, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), image3, cardView, loading3, video3, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(), image4, cardView, loading4, video4, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(4).getResourceUuid(), image5, cardView, loading5, video5, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskWaiter(count, cardView).executeOnExecutor(waiterExecutor);


            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Five resources are shown and the rest are downloaded into the cache only. The latch is sized
     * to the full list, so the waiter waits for every download, shown or not, before enabling the
     * card and showing the plus overlay.
     */
    private void getMoreResources(Waypoint waypoint, View view) {

        RoundedImageView image1 = view.findViewById(R.id.image1);
        RoundedImageView image2 = view.findViewById(R.id.image2);
        RoundedImageView image3 = view.findViewById(R.id.image3);
        RoundedImageView image4 = view.findViewById(R.id.image4);
        RoundedImageView image5 = view.findViewById(R.id.image5);
        RoundedImageView plusBackground = view.findViewById(R.id.plusBackground);
        TextView plusTextView = view.findViewById(R.id.plusTextView);
        ImageView video1 = view.findViewById(R.id.video1);
        ImageView video2 = view.findViewById(R.id.video2);
        ImageView video3 = view.findViewById(R.id.video3);
        ImageView video4 = view.findViewById(R.id.video4);
        ImageView video5 = view.findViewById(R.id.video5);
        RotateLoading loading1 = view.findViewById(R.id.loading1);
        RotateLoading loading2 = view.findViewById(R.id.placeLoading);
        RotateLoading loading3 = view.findViewById(R.id.tagLoading);
        RotateLoading loading4 = view.findViewById(R.id.loading4);
        RotateLoading loading5 = view.findViewById(R.id.loading5);
        CardView cardView = view.findViewById(R.id.cardView);

        cardView.setOnClickListener(view1 -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);
        image1.setImageResource(R.color.separator_color);
        image2.setImageResource(R.color.separator_color);
        image3.setImageResource(R.color.separator_color);
        image4.setImageResource(R.color.separator_color);
        image5.setImageResource(R.color.separator_color);
        loading1.start();
        loading2.start();
        loading3.start();
        loading4.start();
        loading5.start();
        plusBackground.setImageResource(R.color.color_primary_2);
        // The overlay counts the resources that are not shown: 8 resources give "+3".
        plusTextView.setText("+" + (waypoint.getResourcesList().size()-5));

        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());
        if (!waypoint.getResourcesList().isEmpty()) {
            try {

                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), image1, cardView, loading1, video1, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), image2, cardView, loading2, video2, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), image3, cardView, loading3, video3, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(), image4, cardView, loading4, video4, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new AsyncTaskGetResources(container, waypoint.getResourcesList().get(4).getResourceUuid(), image5, cardView, loading5, video5, count).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Resources beyond the fifth are only downloaded, not shown
                for (int i = 5; i < waypoint.getResourcesList().size(); i++) {
                    new AsyncTaskGetExtraResources(container, waypoint.getResourcesList().get(i).getResourceUuid(), cardView, count, plusBackground, plusTextView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // The four-argument constructor makes the waiter also reveal the plus background
                // and text once all downloads finish.
                new AsyncTaskWaiter(count, cardView, plusBackground, plusTextView).executeOnExecutor(waiterExecutor);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any other exception from the setup above is only logged with the waypoint uuid.
                Log.d("kkk", "Error " + waypoint.getUuid());
            }

        }
    }

    /**
     * Downloads one blob to downloads/<resourceUuid> on a pool thread, then on the main thread
     * fills one image slot, chosen by file extension, and counts down the card's latch.
     */
    private class AsyncTaskGetResources extends AsyncTask<Void, Void, String> {

        private CloudBlobContainer container;
        private String resourceUuid;
        private RoundedImageView imageView;
        private CardView cardView;
        private RotateLoading loading;
        private CountDownLatch count;
        private ImageView video;
        /**
         * Captured when the task is constructed on the main thread, so the fragment must be
         * attached to an activity at that point.
         */
        private Context appContext = getActivity().getApplicationContext();
        private AsyncTaskGetResources(CloudBlobContainer container, String resourceUuid, RoundedImageView imageView, CardView cardView, RotateLoading loading, ImageView video, CountDownLatch count) {
            this.container = container;
            this.resourceUuid = resourceUuid;
            this.imageView = imageView;
            this.cardView = cardView;
            this.loading = loading;
            this.count = count;
            this.video = video;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // mkdir creates only the last folder level; the external files directory itself comes
            // from getExternalFilesDir.
            File file = new File(appContext.getExternalFilesDir(null).getAbsolutePath() +"/downloads/");
            if (!file.exists()) {
                file.mkdir();
            }
            String pathToAdd = appContext.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;
            // Cache hit: a path already in Globals.downloadedPaths is returned without
            // downloading. Paths are added only in onPostExecute, so two tasks for the same uuid
            // that start before either one finishes both download.
            if(Globals.downloadedPaths.contains(pathToAdd)){
                return pathToAdd;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // Attributes are fetched before the download. The whole blob is buffered in memory
                // and then written to the file in one step.
                CloudBlockBlob cloudBlockBlob = container.getBlockBlobReference(resourceUuid);
                cloudBlockBlob.downloadAttributes();
                cloudBlockBlob.download(outputStream);
                // try-with-resources closes the file stream even if the write throws.
                try (FileOutputStream fileOutputStream = new FileOutputStream(pathToAdd)) {
                    outputStream.writeTo(fileOutputStream);
                }
                outputStream.close();

                return pathToAdd;

            } catch (Exception e) {
                Log.d("kkk", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            if (path != null) {
                if(!Globals.downloadedPaths.contains(path)) {
                    Globals.downloadedPaths.add(path);
                }
                if (path.endsWith("jpg") || path.endsWith("jpeg")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    imageView.setImageBitmap(bitmap);
                } else if (path.endsWith("mp4")) {
                    // FULL_SCREEN_KIND asks for the larger of the two MediaStore thumbnail kinds.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
                            MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    imageView.setImageBitmap(bitmap);
                    video.setImageResource(R.drawable.play_video);
                    video.setVisibility(View.VISIBLE);
                } else {
                    imageView.setImageResource(R.drawable.pdf_icon);
                }
                // Both branches count down, so a failed download still releases the waiter. On
                // failure the slot keeps its placeholder color and its spinner keeps running.
                loading.stop();
                count.countDown();
            } else {
                count.countDown();
            }
        }
    }

    /**
     * Downloads resources beyond the fifth into the cache without showing them. The path is added
     * to Globals.downloadedPaths from the background thread. Failures are ignored, and
     * onPostExecute counts down in every case.
     */
    private class AsyncTaskGetExtraResources extends AsyncTask<Void, Void, Void> {

        private CloudBlobContainer container;
        private String resourceUuid;
        private CardView cardView;
        private CountDownLatch count;
        private RoundedImageView plusBackground;
        private TextView plusTextView;
        private Context appContext = getActivity().getApplicationContext();

        private AsyncTaskGetExtraResources(CloudBlobContainer container, String resourceUuid, CardView cardView, CountDownLatch count, RoundedImageView plusBackground, TextView plusTextView) {
            this.container = container;
            this.resourceUuid = resourceUuid;
            this.cardView = cardView;
            this.count = count;
            this.plusBackground = plusBackground;
            this.plusTextView = plusTextView;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            File folder = new File(appContext.getExternalFilesDir(null).getAbsolutePath() +"/downloads/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            String pathToAdd = appContext.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;
            if(Globals.downloadedPaths.contains(pathToAdd)){
                return null;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                CloudBlockBlob cloudBlockBlob = container.getBlockBlobReference(resourceUuid);
                cloudBlockBlob.downloadAttributes();
                cloudBlockBlob.download(outputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(pathToAdd)) {
                    outputStream.writeTo(fileOutputStream);
                }
                outputStream.close();

                if(!Globals.downloadedPaths.contains(pathToAdd)) {
                    Globals.downloadedPaths.add(pathToAdd);
                }

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Called whether the download succeeded, failed or was skipped as a cache hit, so the
            // waiter's count can reach zero.
            count.countDown();
        }
    }

    /**
     * Blocks a waiterExecutor thread until its latch reaches zero, then enables the card on the
     * main thread. The four-argument constructor also sets extraResources so the plus overlay is
     * revealed.
     */
    private class AsyncTaskWaiter extends AsyncTask<Void, Void, Void> {

        private CountDownLatch count;
        private CardView cardView;
        private boolean extraResources = false;
        private RoundedImageView plusBackground;
        private TextView plusTextView;
        private AsyncTaskWaiter (CountDownLatch count, CardView cardView) {
            this.count = count;
            this.cardView = cardView;
        }

        private AsyncTaskWaiter (CountDownLatch count, CardView cardView, RoundedImageView plusBackground, TextView plusTextView) {
            this.count = count;
            this.cardView = cardView;
            this.plusBackground = plusBackground;
            this.plusTextView = plusTextView;
            extraResources = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // await has no timeout: if any download task never reaches onPostExecute, this
                // card stays disabled.
                count.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and onPostExecute still enables the card.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            cardView.setEnabled(true);
            if (extraResources) {
                plusBackground.setVisibility(View.VISIBLE);
                plusTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resolves the blob container itself, on the background thread, from the waypoint uuid. On
     * success it builds an AudioWife player bound to the card's play, pause and seek views and
     * registers it in audioPlayers.
     */
    private class AsyncTaskGetAudioFile extends AsyncTask<Void, Void, String> {

        private View v;
        private String resourceUuid;
        private String waypointUuid;
        private CardView cardView;
        private Context appContext = getActivity().getApplicationContext();
        private AsyncTaskGetAudioFile(View v, String resourceUuid, String waypointUuid, CardView cardView) {
            this.v = v;
            this.resourceUuid = resourceUuid;
            this.waypointUuid = waypointUuid;
            this.cardView = cardView;
        }

        @Override
        protected String doInBackground(Void... voids) {

            File folder = new File(appContext.getExternalFilesDir(null).getAbsolutePath() +"/downloads/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            String pathToAdd = appContext.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;
            // Same cache check as the image tasks; the path is added to the cache in
            // onPostExecute.
            if(Globals.downloadedPaths.contains(pathToAdd)){
                return pathToAdd;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypointUuid);
                CloudBlockBlob cloudBlockBlob = container.getBlockBlobReference(resourceUuid);
                cloudBlockBlob.downloadAttributes();
                cloudBlockBlob.download(outputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(pathToAdd)) {
                    outputStream.writeTo(fileOutputStream);
                }

                return pathToAdd;

            } catch (Exception e) {
                // On failure null is returned and onPostExecute does nothing, so the card stays
                // disabled with its spinner running.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            if (path != null) {
                if(!Globals.downloadedPaths.contains(path)) {
                    Globals.downloadedPaths.add(path);
                }
                RotateLoading loading = v.findViewById(R.id.groupLoading);
                ImageView playButton = v.findViewById(R.id.playButton);
                ImageView pauseButton = v.findViewById(R.id.pauseButton);
                TextView audioTime = v.findViewById(R.id.audioTime);
                SeekBar audioBar = v.findViewById(R.id.audioBar);

                playButton.setImageResource(R.drawable.audio_play_button);
                pauseButton.setImageResource(R.drawable.audio_pause_button);

                // The retriever is used only to read the duration and is released once the label
                // is set.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);

                // The whole minutes and the seconds within the current minute are shown. For
                // example, 75000 ms gives 75000 / 60000 = 1 minute and 75000 % 60000 = 15000, then
                // 15000 / 1000 = 15, shown as "1:15 min". A duration of 5000 ms gives "5", which
                // the next branch pads to "0:05 min".
                long durationInMillis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                String durationInSeconds = String.valueOf(durationInMillis % (60 * 1000) / 1000);
                String durationInMinutes = String.valueOf(durationInMillis / (60 * 1000));
                if ( durationInSeconds.length() == 1) {
                    audioTime.setText(durationInMinutes + ":0" + durationInSeconds + " min");
                } else {
                    audioTime.setText(durationInMinutes + ":" + durationInSeconds + " min");
                }

                try {
                    // release declares IOException, so it is rethrown as an unchecked exception.
                    retriever.release();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }


                // The play button, time label and seek bar are revealed only once the file is
                // ready.
                playButton.setVisibility(View.VISIBLE);
                audioTime.setVisibility(View.VISIBLE);
                audioBar.setVisibility(View.VISIBLE);
                AudioWife audioWife = new AudioWife();

                // The player is given the activity and the local file path, and is wired to this
                // card's play, pause and seek views.
                audioWife.init(getActivity(),
                        Uri.parse(path))
                        .setPlayView(playButton)
                        .setPauseView(pauseButton)
                        .setSeekBar(audioBar);
                // Registered so onStop can pause it and releaseAudioPlayers can free it.
                audioPlayers.add(audioWife);

                // Only the success path stops this card's spinner and enables the card.
                loading.stop();
                cardView.setEnabled(true);
            }
        }
    }

    /**
     * Adds the task badges to a card. A completed task starts with a green check and an open one
     * with a gray exclamation; when an expire date is present, a TimeUtils comparison can switch
     * these to orange or red.
     */
    private void setTaskOnView(Waypoint waypoint, View view) {
        ImageView userImageTask = view.findViewById(R.id.userTaskImageView);
        userImageTask.setImageResource(R.drawable.no_user_image);
        userImageTask.setVisibility(View.VISIBLE);

        ImageView taskImageView = view.findViewById(R.id.taskImageView);
        taskImageView.setVisibility(View.VISIBLE);
        // Sets the default icon; the expire-date block below may replace it.
        if (waypoint.getCompleted()) {
            taskImageView.setImageResource(R.drawable.check_green);
        } else {
            taskImageView.setImageResource(R.drawable.exclamation_gray);
        }

        TextView mTextViewUserName = view.findViewById(R.id.userTaskNameTextView);
        // A null task user name leaves the layout's default text.
        if (waypoint.getUserTaskName() != null) {
            mTextViewUserName.setText(waypoint.getUserTaskName());
        }

        if (waypoint.getExpireDate() != null) {
            ConstraintLayout layout = view.findViewById(R.id.taskDateLayout);
            layout.setVisibility(View.VISIBLE);
            TextView expireDateTextView = view.findViewById(R.id.expireDateTextView);
            expireDateTextView.setText(getTaskTime(waypoint.getExpireDate()));
            ImageView calendarImageView = view.findViewById(R.id.calendarImageView);
            calendarImageView.setImageResource(R.drawable.calendar_gray);

            if (waypoint.getCompleted()) {
                // Passes the expire and completed date strings, with null in the other two slots.
                // A true result gives the orange check, calendar and text, and a false one gives
                // green.
                if (TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, waypoint.getCompletedDate(), null)) {
                    taskImageView.setImageResource(R.drawable.check_orange);
                    calendarImageView.setImageResource(R.drawable.calendar_orange);
                    expireDateTextView.setTextColor(getResources().getColor(R.color.color_secondary_2));
                } else {
                    taskImageView.setImageResource(R.drawable.check_green);
                    calendarImageView.setImageResource(R.drawable.calendar_green);
                    expireDateTextView.setTextColor(getResources().getColor(R.color.app_green_color));
                }

            } else {
                Date actualTime = new Date();
                // Compares the expire date string with the current time. A true result turns the
                // open task red; otherwise it keeps the gray icon.
                if (TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, null, actualTime)) {
                    taskImageView.setImageResource(R.drawable.exclamation_red);
                    calendarImageView.setImageResource(R.drawable.calendar_red);
                    expireDateTextView.setTextColor(getResources().getColor(R.color.app_red_color));
                }
            }
        }

        // A non-null response waypoint id shows the response marker.
        if (waypoint.getResponseWaypointId() != null) {
            ImageView waypointImageView = view.findViewById(R.id.waypointResponseImageView);
            waypointImageView.setImageResource(R.drawable.response_gray);
            waypointImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The four navigation methods differ only in the target activity. Each sends userId, the
     * waypoint and its place name, and uses request code 123, which onActivityResult matches.
     */
    private void toPhotoWaypoint(Waypoint waypoint) {
        Intent intent = new Intent(getActivity(), PhotoVideoWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    /**
     * Same extras and request code as toPhotoWaypoint, opening the text card activity.
     */
    private void toTextWaypoint(Waypoint waypoint) {
        Intent intent = new Intent(getActivity(), TextWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    /**
     * Same extras and request code, opening the audio card activity.
     */
    private void toAudioWaypoint(Waypoint waypoint) {
        Intent intent = new Intent(getActivity(), AudioWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    /**
     * Same extras and request code, opening the checklist card activity.
     */
    private void toChecklistWaypoint(Waypoint waypoint) {
        Intent intent = new Intent(getActivity(), ChecklistCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    /**
     * RESULT_OK from any card activity rebuilds the whole list from offset 0 through reloadData.
     * Every other result is passed on to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (resultCode == getActivity().RESULT_OK) {
                reloadData();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Parses a UTC timestamp with milliseconds and a literal Z, then formats it in the device zone
     * as day, full month name, year and time. On a UTC+2 device, 14:05:00.000Z shows as 16:05.
     */
    private String getTimePoi(String string) {

        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = df.parse(string);
            df = new SimpleDateFormat("d MMMM yyyy - HH:mm", Locale.getDefault());
            df.setTimeZone(TimeZone.getDefault());
            return df.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable string gives an empty date label instead of an error.
            return "";
        }
    }

    /**
     * Same parsing as getTimePoi, but formatted as dd/MM/yyyy in the device zone, or an empty
     * string on a parse failure.
     */
    private String getTaskTime(String string) {

        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = df.parse(string);
            df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            df.setTimeZone(TimeZone.getDefault());
            return df.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Players are paused but not released, so they can be used again when the fragment returns;
     * onDestroyView releases them.
     */
    @Override
    public void onStop() {
        if (!audioPlayers.isEmpty()) {
            for (AudioWife audio : audioPlayers) {
                audio.pause();
            }
        }
        super.onStop();
    }

    /**
     * Removes the scroll listener registered in onCreateView and frees the audio players before
     * the view goes away.
     */
    @Override
    public void onDestroyView() {
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        releaseAudioPlayers();
        super.onDestroyView();
    }

    /**
     * The list is cleared after releasing, so a later call does not touch players that were
     * already released.
     */
    private void releaseAudioPlayers() {
        for (AudioWife audio : audioPlayers) {
            audio.release();
        }
        audioPlayers.clear();
    }

    /**
     * Undoes a failed refresh: it restores the saved offset and noMoreCards and clears the guard.
     * The old cards were never removed, so paging continues from where it was.
     */
    private void stopRefreshing(int offset, boolean noMore) {
        swipeRefreshLayout.setRefreshing(false);
        actualOffset = offset;
        noMoreCards = noMore;
        loadingCards = false;
    }

    /**
     * The listener is set only when the host activity implements the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileFragment.OnMenuNumberChangeListener) {
            listener = (ProfileFragment.OnMenuNumberChangeListener) context;
        }
    }

    /**
     * Only calls super; listener keeps its reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();

    }
}
