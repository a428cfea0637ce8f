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
import androidx.annotation.Nullable;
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
import java.io.OutputStream;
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

import nl.changer.audiowife.AudioWife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paging state is read and changed only from main-thread callbacks: scroll events, Retrofit
 * callbacks, Firebase task listeners and Handler posts. Only the download tasks' doInBackground
 * methods run elsewhere, and they touch Globals.downloadedPaths and files, not this state.
 */
public class PostsMenuProfile extends Fragment {
    /**
     * Holds the cards in the order they arrive. A temporary loading indicator is also added here
     * as the last child while a further page is loading.
     */
    LinearLayout linearLayout;
    private NestedScrollView scrollView;
    /**
     * Kept in a field so onDestroyView can remove the exact listener instance that onCreateView
     * registered.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    /**
     * Made visible when a first page comes back empty; hidden again by reloadData and by a
     * non-empty refresh.
     */
    TextView noData;
    /**
     * Made visible only when reloadData sees workspaceId equal to -1.
     */
    private TextView noSpaces;

    /**
     * Both stay null if parsing the connection string in onCreate throws; the exception is only
     * logged.
     */
    private CloudStorageAccount storageAccount;
    private CloudBlobClient blobClient;
    /**
     * One player per audio card that finished downloading. onStop pauses them; reloads and
     * onDestroyView release them and empty the list.
     */
    private ArrayList<AudioWife> audioPlayers = new ArrayList<>();
    private RotateLoading loading;

    /**
     * True while a page request is in flight. Starting as true means scroll events before the
     * first load cannot trigger paging.
     */
    private boolean loadingCards = true;
    /**
     * Set by loadWaypointsData when a page holds fewer than five items; once true, neither
     * scrolling nor checkLayoutHeight asks for more.
     */
    private boolean noMoreCards = false;
    /**
     * Page size sent to getUserWaypoints. loadWaypointsData uses a literal 5 for its short-page
     * test and offset step, so those and this value change together.
     */
    int limit = 5;
    /**
     * Offset of the next page to request. Reset to 0 by reloadData and reloadWaypoints and raised
     * by 5 after each loaded page, e.g. 0, 5, 10.
     */
    int actualOffset = 0;
    /**
     * Each AsyncTaskWaiter blocks in latch.await() until its downloads finish. Running the waiters
     * on this separate cached pool keeps them out of the AsyncTask thread pool that the downloads
     * they wait on also need.
     */
    private final ExecutorService waiterExecutor = Executors.newCachedThreadPool();

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both ids start at 0 and are set only by changeWorkspace; a workspaceId of -1 means there is
     * no workspace to show.
     */
    int userId;
    int workspaceId;

    /**
     * Assigned in onAttach only when the host context implements the interface. reloadData and the
     * count callbacks call it without a null check, so the host must implement it.
     */
    ProfileFragment.OnMenuNumberChangeListener listener;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public PostsMenuProfile() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments: the user and workspace arrive later through changeWorkspace.
     */
    public static PostsMenuProfile newInstance() {
        PostsMenuProfile fragment = new PostsMenuProfile();
        return fragment;
    }

    /**
     * Builds the blob client once per fragment instance, before any view exists, so every card
     * inflated later can get containers from it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve storage account from connection-string.
        try {
            storageAccount = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN);
            // Create a blob service client
            blobClient = storageAccount.createCloudBlobClient();
        }
        catch (Exception e) {
            Log.d("AzureError", e.getMessage());
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_posts_menu_profile, container, false);

        linearLayout = view.findViewById(R.id.linearLayout);
        scrollView = view.findViewById(R.id.scrollView);
        noData = view.findViewById(R.id.noData);
        noSpaces = view.findViewById(R.id.noSpaces);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // A pull on the list refreshes in place through reloadWaypoints instead of clearing
        // through reloadData.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadWaypoints();
            }
        });

        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Fires only when the content's bottom edge equals the visible bottom, height plus
                // scrollY. For example, child bottom 2400, height 1600 and scrollY 800 gives 2400
                // == 2400, so the next page loads, unless a request is in flight or the last page
                // was short.
                if( (scrollView.getChildAt(0).getBottom() == (scrollView.getHeight() + scrollView.getScrollY())) && (!loadingCards && !noMoreCards) ){
                    //scroll view is at bottom
                    loadingCards = true;
                    Log.d("uwu", "MORE");

                    // The indicator is appended below the last card and handed to
                    // addMoreWaypoints, which removes it when the page request answers.
                    View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_indicator_cards_list, null);
                    linearLayout.addView(loadingView);
                    addMoreWaypoints(loadingView);

                }
            }
        };
        // Registered on the scroll view's tree observer; onDestroyView removes it from the same
        // observer.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);


        loading = view.findViewById(R.id.groupLoading);
        loading.start();


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Ignored while the fragment has no view. In that case the ids are not stored either, so a
     * later call is needed once the view exists.
     */
    public void changeWorkspace(int userId, int workspaceId){
        if(getView() != null){
            this.userId = userId;
            this.workspaceId = workspaceId;
            reloadData();
        }
    }

    /**
     * Resets to a blank, loading state before fetching: paging flags and offset go back to the
     * start, audio players are released before their views are removed, and the host's counter is
     * set to 0. Every call to onMenuChange here passes 1 as its second argument.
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

        listener.onMenuChange(0, 1);

        // A workspaceId of -1 skips the network. The spinner stops and noSpaces is shown, and
        // loadingCards stays true, so scrolling cannot start paging.
        if(workspaceId != -1)
            getWaypointsData();
        else{
            loading.stop();
            noSpaces.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Chains three asynchronous steps: a forced token refresh, then the waypoint count, then the
     * first page at actualOffset, which reloadData has just set to 0.
     */
    private void getWaypointsData() {
        // getIdToken(true) asks Firebase for a refreshed token on each load, not the cached one.
        // Firebase runs this listener on the main thread.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    final String tokenId = task.getResult().getToken();
                    Call<WaypointsNumber> call = ApiAdapter.getEndpointApi().getNumberOfWaypoints(userId, tokenId, workspaceId);
                    call.enqueue(new Callback<WaypointsNumber>() {
                        @Override
                        public void onResponse(Call<WaypointsNumber> call, Response<WaypointsNumber> response) {
                            if(response.body() != null){
                                int wpCount = response.body().getWaypointsNumber();

                                // The total count goes to the host before the cards arrive, so the
                                // counter can update while the list is still loading.
                                listener.onMenuChange(wpCount, 1);

                                // The list holds only the profile's own user id, so the page
                                // contains only that user's posts.
                                ArrayList<Integer> userIds = new ArrayList<>();
                                userIds.add(userId);
                                Call<List<Waypoint>> call2 = ApiAdapter.getEndpointApi().getUserWaypoints(tokenId, userId, workspaceId, userIds, limit, actualOffset);
                                call2.enqueue(new Callback<List<Waypoint>>() {
                                    @Override
                                    public void onResponse(Call<List<Waypoint>> call2, Response<List<Waypoint>> response2) {
                                        if(response2.body() != null){
                                            List<Waypoint> waypoints = response2.body();
                                            // An empty first page still goes through
                                            // loadWaypointsData, which sets noMoreCards and clears
                                            // loadingCards.
                                            if(waypoints.isEmpty()){
                                                noData.setVisibility(View.VISIBLE);
                                            }

                                            loadWaypointsData(waypoints);
                                            loading.stop();

                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<List<Waypoint>> call2, Throwable t) {
                                        // Clearing loadingCards after a failure lets a later
                                        // scroll try again; noMoreCards is left as it was.
                                        Log.d("ApiError", t.getMessage());
                                        loading.stop();
                                        loadingCards = false;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call<WaypointsNumber> call, Throwable t) {
                            Log.d("ApiError", "PostMenuProfileError: "+t.getLocalizedMessage());
                            loading.stop();
                            loadingCards = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns one page into cards and updates paging. The short-page test uses the literal 5: a page
     * of 3 sets noMoreCards, while a full page of 5 allows one more request, which may come back
     * empty and end paging then.
     */
    final void loadWaypointsData(List<Waypoint> waypoints){
        if(waypoints.isEmpty() || waypoints.size()<5){
            noMoreCards = true;
        }

        for (Waypoint waypoint: waypoints) {
            // The key comes from the waypoint's workspace id and is passed as both of the first
            // two arguments. Writing the result back into the waypoint means the card and the
            // Waypoint passed to card screens carry plain text. When decrypt returns null, the
            // text stays as received.
            if(waypoint.getText() != null) {
                String key = Encryptor.generateKey(waypoint.getWorkspaceId());
                String decryptedText = Encryptor.decrypt(key, key, waypoint.getText());
                if(decryptedText != null){
                    waypoint.setText(decryptedText);
                }
            }

            // Card kind is chosen in this order: resources flag equal to 1 gives a photo/video
            // card, then checklist flag 1, then an audio file name that is neither empty nor
            // exactly one space, then plain text. A waypoint matching none of these, with null
            // text, gets no card.
            if(waypoint.getResources() == 1){
                inflatePhotoVideoWaypoint(waypoint);
            }
            else if(waypoint.getIsChecklist() == 1){
                inflateChecklistWaypoint(waypoint);
            }
            else if(waypoint.getAudioFile() != null && !(waypoint.getAudioFile().matches(" ")) && !(waypoint.getAudioFile().matches(""))){
                inflateAudioWaypoint(waypoint);
            }
            else {
                if(waypoint.getText() != null){
                    inflateTextWaypoint(waypoint);
                }
            }

        }

        // Cleared only after every card of the page is added, so a scroll event during inflation
        // cannot request the same page twice.
        loadingCards = false;

        // Raised by 5 even for a short page; noMoreCards then stops the new offset from being
        // used.
        actualOffset +=5;

        // Posting with zero delay runs checkLayoutHeight in a later main-looper message, after
        // this callback returns, giving the new cards a chance to be measured before heights are
        // compared.
        final PostsMenuProfile aux = this;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                aux.checkLayoutHeight();
            }
        }, 0);
    }

    /**
     * Uses <= instead of the scroll listener's ==, so content shorter than the screen also loads
     * the next page. Child bottom 900 with height 1600 and scrollY 0 gives 900 <= 1600, and it
     * repeats after each page until the screen is filled or noMoreCards is set.
     */
    private void checkLayoutHeight(){
        if( (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) && (!loadingCards && !noMoreCards) ){
            //scroll view is at bottom
            loadingCards = true;

            View loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_indicator_cards_list, null);
            linearLayout.addView(loadingView);
            addMoreWaypoints(loadingView);

        }
    }

    /**
     * Fetches the page at the current actualOffset without asking for the count again. The
     * indicator is removed only after loadWaypointsData has added the new cards; checkLayoutHeight
     * is posted, so it runs after the removal.
     */
    private void addMoreWaypoints(final View loadingView) {
        Log.d("ggg", "MoreWaypoints");
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    final String tokenId = task.getResult().getToken();

                    ArrayList<Integer> userIds = new ArrayList<>();
                    userIds.add(userId);
                    Call<List<Waypoint>> call2 = ApiAdapter.getEndpointApi().getUserWaypoints(tokenId, userId, workspaceId, userIds, limit, actualOffset);
                    call2.enqueue(new Callback<List<Waypoint>>() {
                        @Override
                        public void onResponse(Call<List<Waypoint>> call2, Response<List<Waypoint>> response2) {
                            if(response2.body() != null){
                                List<Waypoint> waypoints = response2.body();

                                loadWaypointsData(waypoints);
                                // The new cards were added below the indicator; removing it
                                // afterwards leaves the cards in page order.
                                linearLayout.removeView(loadingView);
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Waypoint>> call2, Throwable t) {
                            linearLayout.removeView(loadingView);
                            // Clearing the flag after a failure lets the next scroll to the bottom
                            // try the same offset again.
                            loadingCards = false;
                        }
                    });
                }
                else{
                    Log.d("TokenError", task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Unlike reloadData, existing cards stay on screen until the new first page arrives. The old
     * offset and noMoreCards are saved first, so stopRefreshing can put them back if any step
     * fails and paging continues where it was.
     */
    private void reloadWaypoints(){
        final int previousOffset = actualOffset;
        final boolean previousNoMoreCards = noMoreCards;
        // Setting loadingCards blocks scroll paging while the refresh runs; the offset drops to 0
        // because the refresh requests the first page.
        loadingCards = true;
        noMoreCards = false;
        actualOffset = 0;

        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    final String tokenId = task.getResult().getToken();

                    Call<WaypointsNumber> call = ApiAdapter.getEndpointApi().getNumberOfWaypoints(userId, tokenId, workspaceId);
                    call.enqueue(new Callback<WaypointsNumber>() {
                        @Override
                        public void onResponse(Call<WaypointsNumber> call, Response<WaypointsNumber> response) {
                            // A missing count body ends the refresh here and restores the saved
                            // paging state, without requesting the page.
                            if(response.body() == null){
                                stopRefreshing(previousOffset, previousNoMoreCards);
                                return;
                            }
                            int wpCount = response.body().getWaypointsNumber();

                            listener.onMenuChange(wpCount, 1);

                            ArrayList<Integer> userIds = new ArrayList<>();
                            userIds.add(userId);
                            Call<List<Waypoint>> call2 = ApiAdapter.getEndpointApi().getUserWaypoints(tokenId, userId, workspaceId, userIds, limit, actualOffset);
                            call2.enqueue(new Callback<List<Waypoint>>() {
                                @Override
                                public void onResponse(Call<List<Waypoint>> call2, Response<List<Waypoint>> response2) {
                                    List<Waypoint> waypoints = response2.body();
                                    // The pull-to-refresh spinner stops as soon as the page call
                                    // answers, whether or not a body came back.
                                    swipeRefreshLayout.setRefreshing(false);
                                    if(waypoints == null){
                                        stopRefreshing(previousOffset, previousNoMoreCards);
                                        return;
                                    }

                                    // Players are released before their card views are removed, so
                                    // old audio stops and does not stay tied to discarded views.
                                    releaseAudioPlayers();
                                    linearLayout.removeAllViews();
                                    if(waypoints.isEmpty()){
                                        noData.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        noData.setVisibility(View.INVISIBLE);
                                    }
                                    // The list is made visible here in case it was hidden; the old
                                    // cards were removed just above.
                                    linearLayout.setVisibility(View.VISIBLE);

                                    loadWaypointsData(waypoints);
                                }

                                @Override
                                public void onFailure(Call<List<Waypoint>> call2, Throwable t) {
                                    Log.d("ApiError", t.getMessage());
                                    stopRefreshing(previousOffset, previousNoMoreCards);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<WaypointsNumber> call, Throwable t) {
                            Log.d("ApiError", t.getMessage());
                            stopRefreshing(previousOffset, previousNoMoreCards);
                        }
                    });
                }
                else{
                    Log.d("TokenError", task.getException().getMessage());
                    stopRefreshing(previousOffset, previousNoMoreCards);
                }
            }
        });
    }

    /**
     * Puts back the saved offset and noMoreCards and clears loadingCards, so the old cards remain
     * and scroll paging continues from where it was before the failed refresh.
     */
    private void stopRefreshing(int offset, boolean noMore){
        swipeRefreshLayout.setRefreshing(false);
        actualOffset = offset;
        noMoreCards = noMore;
        loadingCards = false;
    }

    /**
     * Text cards need no download, so the card is clickable at once. Every card kind gets the same
     * placeholder user image.
     */
    private void inflateTextWaypoint(Waypoint waypoint){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.preview_cards_text_item, null);

        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView timePoi = view.findViewById(R.id.dateTextView);
        timePoi.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView text = view.findViewById(R.id.poiText);
        text.setText(waypoint.getText());

        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));

        CardView cardView = view.findViewById(R.id.cardView);
        // The lambda captures this waypoint, so each card opens its own post.
        cardView.setOnClickListener(v2 -> toTextWaypoint(waypoint));

        if(waypoint.isHaveTask()){
            setTaskOnView(waypoint, view);
        }

        ImageView commentImageView = view.findViewById(R.id.commentImageView);
        commentImageView.setImageResource(R.drawable.comment_gray);

        linearLayout.addView(view);
    }

    /**
     * The card starts disabled, with its own spinner running. AsyncTaskGetAudioFile stops that
     * spinner and enables the card once the file is downloaded and a player is attached; if the
     * download fails, the card stays disabled.
     */
    private void inflateAudioWaypoint(Waypoint waypoint){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.preview_cards_audio_item, null);

        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView timePoi = view.findViewById(R.id.dateTextView);
        timePoi.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView text = view.findViewById(R.id.poiText);

        // matches with "" and " " is true only for an empty string or exactly one space, so text
        // of two spaces would still be shown.
        if(waypoint.getText() != null && !waypoint.getText().matches("") && !waypoint.getText().matches(" ")) {
            text.setText(waypoint.getText());
        }
        else{
            text.setVisibility(View.GONE);
        }

        if(waypoint.isHaveTask()){
            setTaskOnView(waypoint, view);
        }

        ImageView commentImageView = view.findViewById(R.id.commentImageView);
        commentImageView.setImageResource(R.drawable.comment_gray);

        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));

        RotateLoading localLoading = view.findViewById(R.id.groupLoading);
        localLoading.start();

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v2 -> toAudioWaypoint(waypoint));
        cardView.setEnabled(false);

        // The audio file name is used as the blob name and the waypoint uuid as the container
        // name; the task resolves the container through blobClient itself.
        AsyncTaskGetAudioFile asyncTaskGetAudioFile = new AsyncTaskGetAudioFile(view, waypoint.getAudioFile(), waypoint.getUuid(), cardView);
        asyncTaskGetAudioFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        linearLayout.addView(view);
    }

    /**
     * Reuses the four-photo layout and sets only image1, to a checklist drawable; no download is
     * started, so the card is clickable immediately.
     */
    private void inflateChecklistWaypoint(Waypoint waypoint){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.preview_cards_4photo_item, null);

        RoundedImageView imageView = view.findViewById(R.id.image1);

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toChecklistWaypoint(waypoint));

        imageView.setImageResource(R.drawable.checklist);

        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView timePoi = view.findViewById(R.id.dateTextView);
        timePoi.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView text = view.findViewById(R.id.poiText);
        text.setVisibility(View.GONE);

        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));

        if(waypoint.isHaveTask()){
            setTaskOnView(waypoint, view);
        }

        ImageView commentImageView = view.findViewById(R.id.commentImageView);
        commentImageView.setImageResource(R.drawable.comment_gray);

        linearLayout.addView(view);
    }

    /**
     * Picks a layout by resource count: one to five get a matching layout; six or more use the
     * five-photo layout plus the "+N" overlay filled by getMoreResources. The shared header, text,
     * task and comment parts are then filled the same way for all.
     */
    private void inflatePhotoVideoWaypoint(Waypoint waypoint){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view;
        switch (waypoint.getResourcesList().size()){
            case 1:
                view = inflater.inflate(R.layout.preview_cards_1photo_item, null);
                getOneResource(waypoint, view);
                break;
            case 2:
                view = inflater.inflate(R.layout.preview_cards_2photo_item, null);
                getTwoResources(waypoint, view);
                break;
            case 3:
                view = inflater.inflate(R.layout.preview_cards_3photo_item, null);
                getThreeResources(waypoint, view);
                break;
            case 4:
                view = inflater.inflate(R.layout.preview_cards_4photo_item, null);
                getFourResources(waypoint, view);
                break;
            case 5:
                view = inflater.inflate(R.layout.preview_cards_5photo_item, null);
                getFiveResources(waypoint, view);
                break;
            default:
                view = inflater.inflate(R.layout.preview_cards_5photo_item, null);
                getMoreResources(waypoint, view);
                break;
        }


        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView timePoi = view.findViewById(R.id.dateTextView);
        timePoi.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView text = view.findViewById(R.id.poiText);
        if(waypoint.getText() != null && !waypoint.getText().matches("") && !waypoint.getText().matches(" ")) {
            text.setText(waypoint.getText());
        }
        else{
            text.setVisibility(View.GONE);
        }

        if(waypoint.isHaveTask()){
            setTaskOnView(waypoint, view);
        }

        ImageView commentImageView = view.findViewById(R.id.commentImageView);
        commentImageView.setImageResource(R.drawable.comment_gray);

        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));

        linearLayout.addView(view);
    }

    /**
     * Same pattern as the other resource helpers: grey placeholder, running spinner, card
     * disabled, a latch sized to the resource count, one download task per slot, and a waiter that
     * enables the card once every task has counted down. If getContainerReference throws, no task
     * starts and the card stays disabled.
     */
    private void getOneResource(Waypoint waypoint, View view) {
        RoundedImageView imageView = view.findViewById(R.id.imageView);
        RotateLoading localLoading = view.findViewById(R.id.groupLoading);
        CardView cardView = view.findViewById(R.id.cardView);
        ImageView videoImage = view.findViewById(R.id.videoImageView);

        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);

        imageView.setImageResource(R.color.separator_color);
        localLoading.start();

        // Every AsyncTaskGetResources counts down exactly once, on success or failure, so the
        // latch reaches zero when all downloads finish.
        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());

        if (!waypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                AsyncTaskGetResources asyncTaskGetResources = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), imageView, cardView, localLoading, videoImage, count);
                asyncTaskGetResources.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, cardView);
                asyncTaskWaiter.executeOnExecutor(waiterExecutor);


            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Example: two resources give a latch of 2. Each finished download counts down once, and after
     * the second the waiter returns and enables the card.
     */
    private void getTwoResources(Waypoint waypoint, View view){
        RoundedImageView imageView1 = view.findViewById(R.id.imageLeft);
        RoundedImageView imageView2 = view.findViewById(R.id.imageRight);

        ImageView videoImage1 = view.findViewById(R.id.videoLeft);
        ImageView videoImage2 = view.findViewById(R.id.videoRight);

        RotateLoading loading1 = view.findViewById(R.id.loadingLeft);
        RotateLoading loading2 = view.findViewById(R.id.loadingRight);

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);


        imageView1.setImageResource(R.color.separator_color);
        imageView2.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();

        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()){
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), imageView1, cardView, loading1, videoImage1, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources2 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), imageView2, cardView, loading2, videoImage2, count);
                asyncTaskGetResources2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                //Waits for every download to count down the latch before enabling the card
                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, cardView);
                asyncTaskWaiter.executeOnExecutor(waiterExecutor);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In the three-, four- and five-slot layouts, the second and third spinners have the ids
     * placeLoading and tagLoading.
     */
    private void getThreeResources(Waypoint waypoint, View view){
        RoundedImageView imageView1 = view.findViewById(R.id.image1);
        RoundedImageView imageView2 = view.findViewById(R.id.image2);
        RoundedImageView imageView3 = view.findViewById(R.id.image3);

        ImageView videoImage1 = view.findViewById(R.id.video1);
        ImageView videoImage2 = view.findViewById(R.id.video2);
        ImageView videoImage3 = view.findViewById(R.id.video3);

        RotateLoading loading1 = view.findViewById(R.id.loading1);
        RotateLoading loading2 = view.findViewById(R.id.placeLoading);
        RotateLoading loading3 = view.findViewById(R.id.tagLoading);

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);

        imageView1.setImageResource(R.color.separator_color);
        imageView2.setImageResource(R.color.separator_color);
        imageView3.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();
        loading3.start();

        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()){
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), imageView1, cardView, loading1, videoImage1, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources2 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), imageView2, cardView, loading2, videoImage2, count);
                asyncTaskGetResources2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources3 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), imageView3, cardView, loading3, videoImage3, count);
                asyncTaskGetResources3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, cardView);
                asyncTaskWaiter.executeOnExecutor(waiterExecutor);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills four slots from resources 0 to 3 of the list, each with its own image, video badge and
     * spinner, all counting down one shared latch.
     */
    private void getFourResources(Waypoint waypoint, View view){
        RoundedImageView imageView1 = view.findViewById(R.id.image1);
        RoundedImageView imageView2 = view.findViewById(R.id.image2);
        RoundedImageView imageView3 = view.findViewById(R.id.image3);
        RoundedImageView imageView4 = view.findViewById(R.id.image4);

        ImageView videoImage1 = view.findViewById(R.id.video1);
        ImageView videoImage2 = view.findViewById(R.id.video2);
        ImageView videoImage3 = view.findViewById(R.id.video3);
        ImageView videoImage4 = view.findViewById(R.id.video4);

        RotateLoading loading1 = view.findViewById(R.id.loading1);
        RotateLoading loading2 = view.findViewById(R.id.placeLoading);
        RotateLoading loading3 = view.findViewById(R.id.tagLoading);
        RotateLoading loading4 = view.findViewById(R.id.loading4);

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);

        imageView1.setImageResource(R.color.separator_color);
        imageView2.setImageResource(R.color.separator_color);
        imageView3.setImageResource(R.color.separator_color);
        imageView4.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();
        loading3.start();
        loading4.start();

        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()){
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), imageView1, cardView, loading1, videoImage1, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources2 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), imageView2, cardView, loading2, videoImage2, count);
                asyncTaskGetResources2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources3 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), imageView3, cardView, loading3, videoImage3, count);
                asyncTaskGetResources3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources4 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(), imageView4, cardView, loading4, videoImage4, count);
                asyncTaskGetResources4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, cardView);
                asyncTaskWaiter.executeOnExecutor(waiterExecutor);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills five slots from resources 0 to 4; layout ids loading4 and loading5 follow the same
     * pattern as the four-slot card.
     */
    private void getFiveResources(Waypoint waypoint, View view){
        RoundedImageView imageView1 = view.findViewById(R.id.image1);
        RoundedImageView imageView2 = view.findViewById(R.id.image2);
        RoundedImageView imageView3 = view.findViewById(R.id.image3);
        RoundedImageView imageView4 = view.findViewById(R.id.image4);
        RoundedImageView imageView5 = view.findViewById(R.id.image5);

        ImageView videoImage1 = view.findViewById(R.id.video1);
        ImageView videoImage2 = view.findViewById(R.id.video2);
        ImageView videoImage3 = view.findViewById(R.id.video3);
        ImageView videoImage4 = view.findViewById(R.id.video4);
        ImageView videoImage5 = view.findViewById(R.id.video5);

        RotateLoading loading1 = view.findViewById(R.id.loading1);
        RotateLoading loading2 = view.findViewById(R.id.placeLoading);
        RotateLoading loading3 = view.findViewById(R.id.tagLoading);
        RotateLoading loading4 = view.findViewById(R.id.loading4);
        RotateLoading loading5 = view.findViewById(R.id.loading5);

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);

        imageView1.setImageResource(R.color.separator_color);
        imageView2.setImageResource(R.color.separator_color);
        imageView3.setImageResource(R.color.separator_color);
        imageView4.setImageResource(R.color.separator_color);
        imageView5.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();
        loading3.start();
        loading4.start();
        loading5.start();

        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()){
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), imageView1, cardView, loading1, videoImage1, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources2 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), imageView2, cardView, loading2, videoImage2, count);
                asyncTaskGetResources2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources3 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), imageView3, cardView, loading3, videoImage3, count);
                asyncTaskGetResources3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources4 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(), imageView4, cardView, loading4, videoImage4, count);
                asyncTaskGetResources4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources5 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(4).getResourceUuid(), imageView5, cardView, loading5, videoImage5, count);
                asyncTaskGetResources5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, cardView);
                asyncTaskWaiter.executeOnExecutor(waiterExecutor);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For more than five resources: five visible slots are downloaded, and each remaining resource
     * is fetched by AsyncTaskGetExtraResources with no view. All of them count down the same latch
     * sized to the full list.
     */
    private void getMoreResources(Waypoint waypoint, View view){
        RoundedImageView imageView1 = view.findViewById(R.id.image1);
        RoundedImageView imageView2 = view.findViewById(R.id.image2);
        RoundedImageView imageView3 = view.findViewById(R.id.image3);
        RoundedImageView imageView4 = view.findViewById(R.id.image4);
        RoundedImageView imageView5 = view.findViewById(R.id.image5);
        RoundedImageView imageViewPlus = view.findViewById(R.id.plusBackground);
        TextView plusText = view.findViewById(R.id.plusTextView);

        ImageView videoImage1 = view.findViewById(R.id.video1);
        ImageView videoImage2 = view.findViewById(R.id.video2);
        ImageView videoImage3 = view.findViewById(R.id.video3);
        ImageView videoImage4 = view.findViewById(R.id.video4);
        ImageView videoImage5 = view.findViewById(R.id.video5);

        RotateLoading loading1 = view.findViewById(R.id.loading1);
        RotateLoading loading2 = view.findViewById(R.id.placeLoading);
        RotateLoading loading3 = view.findViewById(R.id.tagLoading);
        RotateLoading loading4 = view.findViewById(R.id.loading4);
        RotateLoading loading5 = view.findViewById(R.id.loading5);

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);

        imageView1.setImageResource(R.color.separator_color);
        imageView2.setImageResource(R.color.separator_color);
        imageView3.setImageResource(R.color.separator_color);
        imageView4.setImageResource(R.color.separator_color);
        imageView5.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();
        loading3.start();
        loading4.start();
        loading5.start();
        imageViewPlus.setImageResource(R.color.color_primary_2);
        // Shows how many resources do not fit. With 8 resources this gives "+3".
        plusText.setText("+"+(waypoint.getResourcesList().size()-5));


        // With 8 resources the latch starts at 8: five visible downloads plus three extra ones for
        // indices 5, 6 and 7.
        CountDownLatch count = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()){
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());

                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), imageView1, cardView, loading1, videoImage1, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources2 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), imageView2, cardView, loading2, videoImage2, count);
                asyncTaskGetResources2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources3 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), imageView3, cardView, loading3, videoImage3, count);
                asyncTaskGetResources3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources4 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(), imageView4, cardView, loading4, videoImage4, count);
                asyncTaskGetResources4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                AsyncTaskGetResources asyncTaskGetResources5 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(4).getResourceUuid(), imageView5, cardView, loading5, videoImage5, count);
                asyncTaskGetResources5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                for(int i = 5; i<waypoint.getResourcesList().size(); i++){
                    AsyncTaskGetExtraResources asyncTaskGetExtraResources = new AsyncTaskGetExtraResources(container, waypoint.getResourcesList().get(i).getResourceUuid(), cardView, count, imageViewPlus, plusText);
                    asyncTaskGetExtraResources.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // This constructor makes the waiter also reveal the plus background and text once
                // the last of all downloads, visible or extra, has finished.
                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, cardView, imageViewPlus, plusText);
                asyncTaskWaiter.executeOnExecutor(waiterExecutor);


            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            } catch (Exception e){
                Log.d("kkk", "Error " + waypoint.getUuid());
            }
        }
    }

    /**
     * All four card screens use request code 123, so onActivityResult handles them the same way.
     * The Waypoint travels as an extra, so it has to be Serializable or Parcelable.
     */
    private void toPhotoWaypoint(Waypoint waypoint) {
        Intent intent = new Intent(getActivity(), PhotoVideoWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    private void toTextWaypoint(Waypoint waypoint) {
        Intent intent = new Intent(getActivity(), TextWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    private void toAudioWaypoint(Waypoint waypoint){
        Intent intent = new Intent(getActivity(), AudioWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    private void toChecklistWaypoint(Waypoint waypoint){
        Intent intent = new Intent(getActivity(), ChecklistCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    /**
     * Only request 123 with RESULT_OK is handled here; it returns without calling super. Any other
     * result falls through to the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A card screen that finished with RESULT_OK triggers a full reload
        if(requestCode == 123){
            if(resultCode == getActivity().RESULT_OK){
                reloadData();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads a UTC timestamp with milliseconds and a literal Z, then formats it in the device's
     * time zone as day, month name, year and time. For example, 14:30 UTC shows as 16:30 on a
     * device at UTC+2. A ParseException gives an empty string.
     */
    private String getTimePoi(String apiDate){
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date inputDate = null;
        try {
            inputDate = inputFormat.parse(apiDate);

            SimpleDateFormat outputFormat = new SimpleDateFormat("d MMMM yyyy - HH:mm", Locale.getDefault());
            outputFormat.setTimeZone(TimeZone.getDefault());

            return outputFormat.format(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Same UTC parsing as getTimePoi, but formats only the local day as dd/MM/yyyy for the task
     * due date; a ParseException gives an empty string.
     */
    private String getTaskTime(String apiDate){
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date inputDate = null;
        try {
            inputDate = inputFormat.parse(apiDate);

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            outputFormat.setTimeZone(TimeZone.getDefault());

            return outputFormat.format(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Marks a card that carries a task. This method only makes views visible or changes their
     * images and colours, which is enough because each card view is freshly inflated and never
     * reused. The due-date row appears only when an expire date exists.
     */
    private void setTaskOnView(Waypoint waypoint, View view){

        ImageView userTaskImageView = view.findViewById(R.id.userTaskImageView);
        userTaskImageView.setImageResource(R.drawable.no_user_image);
        userTaskImageView.setVisibility(View.VISIBLE);

        ImageView taskImage = view.findViewById(R.id.taskImageView);
        taskImage.setVisibility(View.VISIBLE);

        // These are the icons used when there is no expire date; the due-date branch below may
        // replace them.
        if(waypoint.getCompleted()){
            //Completada green
            taskImage.setImageResource(R.drawable.check_green);
        }
        else{
            //No completada
            taskImage.setImageResource(R.drawable.exclamation_gray);
        }

        TextView userTaskNameTextView = view.findViewById(R.id.userTaskNameTextView);
        if(waypoint.getUserTaskName() != null)
            userTaskNameTextView.setText(waypoint.getUserTaskName());

        if(waypoint.getExpireDate() != null){

            ConstraintLayout taskDateLayout = view.findViewById(R.id.taskDateLayout);
            taskDateLayout.setVisibility(View.VISIBLE);

            TextView expireDateTextView = view.findViewById(R.id.expireDateTextView);
            expireDateTextView.setText(getTaskTime(waypoint.getExpireDate()));

            ImageView calendarImageView = view.findViewById(R.id.calendarImageView);
            calendarImageView.setImageResource(R.drawable.calendar_gray);

            if(waypoint.getCompleted()){
                // For a completed task, compares the expire date with the completion date. A true
                // result from TimeUtils gives orange icons and colour; otherwise green.
                if(TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, waypoint.getCompletedDate(), null)){
                    //Completada orange
                    taskImage.setImageResource(R.drawable.check_orange);
                    calendarImageView.setImageResource(R.drawable.calendar_orange);
                    expireDateTextView.setTextColor(getResources().getColor(R.color.color_secondary_2));
                }
                else{
                    //Completada green
                    taskImage.setImageResource(R.drawable.check_green);
                    calendarImageView.setImageResource(R.drawable.calendar_green);
                    expireDateTextView.setTextColor(getResources().getColor(R.color.app_green_color));
                }
            }
            else{
                // For an open task, the current time is compared against the expire date. A true
                // result gives red icons and colour; otherwise the grey exclamation and grey
                // calendar set above stay.
                Date actualDate = new Date();
                //No completada

                if(TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, null, actualDate)){
                    //Red
                    taskImage.setImageResource(R.drawable.exclamation_red);
                    calendarImageView.setImageResource(R.drawable.calendar_red);
                    expireDateTextView.setTextColor(getResources().getColor(R.color.app_red_color));
                }

            }
        }

        // A non-null responseWaypointId shows the response marker.
        if(waypoint.getResponseWaypointId() != null){
            ImageView responseImageView = view.findViewById(R.id.waypointResponseImageView);
            responseImageView.setImageResource(R.drawable.response_gray);
            responseImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test, so a
     * resource name such as "../x" lands outside the folder and gives false. The added separator
     * stops a sibling like "downloads2" from matching "downloads". An IOException also gives
     * false, so the caller skips that file.
     */
    private static boolean isInsideFolder(File folder, String path) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads one blob into the downloads folder, or reuses a file already listed in
     * Globals.downloadedPaths, then shows it in its slot and counts down the card's latch.
     */
    private class AsyncTaskGetResources extends AsyncTask<Void, Void, String> {
        private CloudBlobContainer container;
        private String resourceUuid;
        private RoundedImageView imageView;
        private CardView cardView;
        private RotateLoading loading;
        private ImageView video;
        private CountDownLatch count;

        private AsyncTaskGetResources(CloudBlobContainer container, String resourceUuid, RoundedImageView imageView, CardView cardView, RotateLoading loading, ImageView video, CountDownLatch count){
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
            // getActivity() is null once the fragment is detached; returning null then still
            // counts the latch down in onPostExecute.
            Context context = getActivity();
            if(context == null){
                return null;
            }
            File fileDownload = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if(!fileDownload.exists()){
                // mkdir creates only the last folder level, under getExternalFilesDir.
                fileDownload.mkdir();
            }

            // The blob name becomes the local file name, so the same resource maps to the same
            // path across cards and tasks.
            String filePath = context.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;

            // A name that resolves outside the downloads folder is never written; returning null
            // still counts the latch down.
            if(!isInsideFolder(fileDownload, filePath)){
                return null;
            }

            // A path already listed in Globals.downloadedPaths is shown from disk without
            // downloading again. That set is shared with the other tasks and read here off the
            // main thread.
            if(Globals.downloadedPaths.contains(filePath)){
                return filePath;
            }

            // The whole blob is buffered in memory, then written to the file in one step.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                CloudBlockBlob blob = container.getBlockBlobReference(resourceUuid);
                blob.downloadAttributes();
                blob.download(outputStream);

                // try-with-resources closes the file stream even when writing fails.
                try (OutputStream fileOutputStream = new FileOutputStream(filePath)) {
                    outputStream.writeTo(fileOutputStream);
                }
                outputStream.close();

                return filePath;
            } catch (Exception e) {
                Log.d("kkk", e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            if(filePath != null) {

                // Recorded on the main thread after a successful download, so later cards reuse
                // the file.
                if(!Globals.downloadedPaths.contains(filePath)){
                    Globals.downloadedPaths.add(filePath);
                }

                // The kind is chosen by the name's suffix, and the test is case-sensitive:
                // "photo.JPG" would take the last branch and show the document icon.
                if (filePath.endsWith("jpg") || filePath.endsWith("jpeg")) {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
                    imageView.setImageBitmap(imageBitmap);

                } else if(filePath.endsWith("mp4")){
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath, 2);
                    imageView.setImageBitmap(thumb);

                    video.setImageResource(R.drawable.play_video);
                    video.setVisibility(View.VISIBLE);

                } else{
                    imageView.setImageResource(R.drawable.pdf_icon);
                }

                loading.stop();
                // Counting down in both branches guarantees one count per task, so the waiter is
                // never left waiting on a finished download.
                count.countDown();
            }
            else
                count.countDown();
        }

    }

    /**
     * Fetches a resource beyond the fifth into the downloads folder without showing it, so the
     * waiter can count it like the visible ones. It records the path in Globals.downloadedPaths
     * itself, from the background thread.
     */
    private class AsyncTaskGetExtraResources extends AsyncTask<Void, Void, Void> {
        private CloudBlobContainer container;
        private String resourceUuid;
        private CardView cardView;
        private CountDownLatch count;
        private RoundedImageView plusBackground;
        private TextView plusText;

        private AsyncTaskGetExtraResources(CloudBlobContainer container, String resourceUuid, CardView cardView, CountDownLatch count, RoundedImageView plusBackground, TextView plusText){
            this.container = container;
            this.resourceUuid = resourceUuid;
            this.cardView = cardView;
            this.count = count;
            this.plusBackground = plusBackground;
            this.plusText = plusText;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Context context = getActivity();
            if(context == null){
                return null;
            }
            File fileDownload = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if(!fileDownload.exists()){
                fileDownload.mkdir();
            }

            String filePath = context.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;

            if(!isInsideFolder(fileDownload, filePath)){
                return null;
            }

            // An already cached file needs no work; onPostExecute still counts down.
            if(Globals.downloadedPaths.contains(filePath)){
                return null;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                CloudBlockBlob blob = container.getBlockBlobReference(resourceUuid);
                blob.downloadAttributes();
                blob.download(outputStream);

                try (OutputStream fileOutputStream = new FileOutputStream(filePath)) {
                    outputStream.writeTo(fileOutputStream);
                }
                outputStream.close();

                if(!Globals.downloadedPaths.contains(filePath)){
                    Globals.downloadedPaths.add(filePath);
                }

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aux) {
            // Runs once per task on the main thread, whatever happened in doInBackground.
            count.countDown();
        }

    }

    /**
     * Blocks a thread on a card's latch, then, on the main thread, enables the card and, for the
     * extra-resources constructor, shows the "+N" overlay.
     */
    private class AsyncTaskWaiter extends AsyncTask<Void, Void, Void> {
        private CountDownLatch count;
        private CardView cardView;
        private RoundedImageView plusBackground;
        private TextView plusText;
        private boolean extraResources = false;

        private AsyncTaskWaiter(CountDownLatch count, CardView cardView){
            this.count = count;
            this.cardView = cardView;
        }

        private AsyncTaskWaiter(CountDownLatch count, CardView cardView, RoundedImageView plusBackground, TextView plusText){
            this.count = count;
            this.cardView = cardView;
            this.plusBackground = plusBackground;
            this.plusText = plusText;
            // Only this constructor sets the flag, so the overlay views are touched only when they
            // were passed in.
            extraResources = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Returns once every download task for the card has counted down. If interrupted,
                // the stack trace is printed and the card is still enabled.
                count.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aux) {
            cardView.setEnabled(true);
            if(extraResources){
                plusBackground.setVisibility(View.VISIBLE);
                plusText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Downloads a card's audio file and then builds its player. Unlike the resource tasks, it
     * resolves the blob container itself from blobClient and the waypoint uuid.
     */
    private class AsyncTaskGetAudioFile extends AsyncTask<Void, Void, String> {
        private View parentView;
        private String resourceUuid;
        private String waypointUuid;
        private CardView cardView;

        private AsyncTaskGetAudioFile(View parentView, String resourceUuid, String waypointUuid, CardView cardView){
            this.parentView = parentView;
            this.resourceUuid = resourceUuid;
            this.waypointUuid = waypointUuid;
            this.cardView = cardView;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Context context = getActivity();
            if(context == null){
                return null;
            }
            File fileDownload = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if(!fileDownload.exists()){
                fileDownload.mkdir();
            }

            String filePath = context.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;

            if(!isInsideFolder(fileDownload, filePath)){
                return null;
            }

            // A cached path skips the download; onPostExecute still builds a player from the file
            // on disk.
            if(Globals.downloadedPaths.contains(filePath)){
                return filePath;
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                CloudBlobContainer blobContainer = blobClient.getContainerReference(waypointUuid);
                CloudBlockBlob blob = blobContainer.getBlockBlobReference(resourceUuid);
                blob.downloadAttributes();
                blob.download(outputStream);

                try (OutputStream fileOutputStream = new FileOutputStream(filePath)) {
                    outputStream.writeTo(fileOutputStream);
                }

                return filePath;
            } catch (Exception e) {
                // On failure nothing is shown: onPostExecute skips its null branch, so the card
                // stays disabled and its spinner is not stopped here.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String filepath) {
            // Any exception inside, for example a NumberFormatException when the duration metadata
            // is missing, leaves onPostExecute on the main thread.
            try {

                if(filepath != null) {

                    if(!Globals.downloadedPaths.contains(filepath)){
                        Globals.downloadedPaths.add(filepath);
                    }

                    RotateLoading localLoading = parentView.findViewById(R.id.groupLoading);

                    ImageView playButton = parentView.findViewById(R.id.playButton);
                    ImageView pauseButton = parentView.findViewById(R.id.pauseButton);
                    TextView audioTime = parentView.findViewById(R.id.audioTime);
                    SeekBar seekBar = parentView.findViewById(R.id.audioBar);

                    playButton.setImageResource(R.drawable.audio_play_button);
                    pauseButton.setImageResource(R.drawable.audio_pause_button);

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(filepath);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The duration is in milliseconds. Seconds are (d % 3600000) % 60000 / 1000
                    // and minutes are d / 60000. For 125500 ms: 125500 % 60000 = 5500, so 5
                    // seconds, and 125500 / 60000 = 2, shown as "2:05 min" because a one-digit
                    // value gets a leading zero.
                    String audioTimeText = String.valueOf(((Long.parseLong(duration) % (1000 * 60 * 60)) % (1000 * 60) / 1000));
                    long minutes = Long.parseLong(duration) / 60000;
                    if (audioTimeText.length() == 1)
                        audioTime.setText(minutes + ":0" + audioTimeText + " min");
                    else
                        audioTime.setText(minutes + ":" + audioTimeText + " min");

                    // The retriever is released once the duration is read; the player below reads
                    // the file on its own.
                    retriever.release();

                    playButton.setVisibility(View.VISIBLE);
                    audioTime.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);

                    AudioWife audioWife = new AudioWife();
                    // AudioWife is given the play and pause views and the seek bar from this card,
                    // so each card controls only its own file.
                    audioWife.init(getActivity(), Uri.parse(filepath)).setPlayView(playButton).setPauseView(pauseButton).setSeekBar(seekBar);

                    // Kept so onStop can pause it and later reloads or onDestroyView can release
                    // it.
                    audioPlayers.add(audioWife);

                    localLoading.stop();
                    // Enabling the card last means it can be opened only after the player is
                    // ready.
                    cardView.setEnabled(true);
                }
            } catch (Throwable t) {
                // Propagates any failure unchanged, including checked ones from release()
                throw sneakyThrow(t);
            }
        }

        /**
         * The unchecked cast to the type variable T is erased at runtime, and the compiler infers
         * T as RuntimeException at the call site, so a checked throwable can be thrown without a
         * throws clause. The method never returns normally; the RuntimeException return type only
         * lets callers write throw sneakyThrow(t) to end the flow.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

    /**
     * Players are only paused here, not released, so they stay usable if the fragment comes back
     * to the foreground.
     */
    @Override
    public void onStop() {
        if(!audioPlayers.isEmpty()){
            for (AudioWife audio: audioPlayers) {
                audio.pause();
            }
        }
        super.onStop();
    }

    /**
     * The listener is removed while the scroll view still exists, and players are released before
     * the views they control are destroyed.
     */
    @Override
    public void onDestroyView() {
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        releaseAudioPlayers();
        super.onDestroyView();
    }

    /**
     * Clearing after release keeps released players out of the list, so the next reload starts
     * with an empty list.
     */
    private void releaseAudioPlayers() {
        for (AudioWife audio : audioPlayers) {
            audio.release();
        }
        audioPlayers.clear();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements OnMenuNumberChangeListener becomes the listener; any other
        // host leaves the field unchanged.
        if (context instanceof ProfileFragment.OnMenuNumberChangeListener) {
            listener = (ProfileFragment.OnMenuNumberChangeListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
