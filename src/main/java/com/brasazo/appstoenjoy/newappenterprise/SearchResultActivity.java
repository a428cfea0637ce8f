/*
 * Shows a paged list of waypoint cards that match the filters passed in the launching Intent. Each
 * page request first fetches a fresh Firebase ID token, then asks the REST API for `limit`
 * waypoints starting at `actualOffset`. Each waypoint becomes a photo/video, checklist, audio or
 * text card. Media cards download their blobs from Azure storage on the thread-pool executor into
 * the app's external "downloads" folder, and Globals.downloadedPaths lets later requests for the
 * same file skip the download. A CountDownLatch per photo card keeps that card disabled until its
 * downloads finish. The flags loadingCards and noMoreCards gate paging, and an OK result from any
 * detail screen opened with request code 123 closes this screen with OK.
 */
package com.brasazo.appstoenjoy.newappenterprise;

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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.brasazo.appstoenjoy.newappenterprise.cards.AudioWaypointCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.cards.ChecklistCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.cards.PhotoVideoWaypointCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.cards.TextWaypointCardActivity;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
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

import lombok.SneakyThrows;

import nl.changer.audiowife.AudioWife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchResultActivity extends AppCompatActivity {

    /**
     * Parsed from Globals.BLOB_AZURE_CHAIN in onCreate. If parsing throws, this field and
     * blobClient both stay null.
     */
    private CloudStorageAccount storageAccount;
    /**
     * Shared by every resource and audio download task to get the container named after a
     * waypoint's uuid.
     */
    private CloudBlobClient blobClient;
    /**
     * Full-screen spinner for the first page only. It is started in getReferences and stopped when
     * getWaypoints gets a response with a body, or fails.
     */
    private RotateLoading loading;
    /**
     * Every card, and the temporary loading row added by getMoreWaypoints, is appended here in
     * arrival order.
     */
    private LinearLayout linearLayout;
    private TextView noResults;
    /**
     * Starts true because onCreate issues the first request right away. A further page is
     * requested only while this is false, and it is set true before each request so repeated
     * scroll events cannot start a second one.
     */
    private boolean loadingCards = true;
    /**
     * Set once a page returns fewer than `limit` items, zero included. Nothing in this class
     * clears it again, so paging stops for the rest of the activity's life.
     */
    private boolean noMoreCards = false;
    /**
     * Offset of the next page. It advances by `limit` after every response that has a body, so
     * successive requests use 0, 5, 10 and so on.
     */
    private int actualOffset = 0;
    /**
     * Page size sent to the API. It is also the threshold for spotting the last page: a page of 3
     * with a limit of 5 means no more data.
     */
    private int limit = 5;
    private ScrollView scrollView;
    /**
     * This and the other filter fields are read once from the Intent and passed to
     * getFilterWaypoints unchanged on every page. List extras that were not supplied are null.
     */
    private ArrayList<Integer> tagIds;
    private ArrayList<Integer> groupIds;
    private ArrayList<Integer> userIds;
    /**
     * Defaults to -1 when the Intent lacks the extra. It is forwarded both to the API and to each
     * detail screen.
     */
    private int userId;
    private int workspaceId;
    private ArrayList<Integer> placeIds;
    private String fromDate;
    private String toDate;
    private ImageView backButton;
    /**
     * Holds every player created for an audio card, so onStop can pause them all and onDestroy can
     * release them.
     */
    private ArrayList<AudioWife> audioPlayers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // The extras must be read before getWaypoints runs, because each request builds its query
        // from these fields.
        userId = getIntent().getIntExtra("userId", -1);
        workspaceId = getIntent().getIntExtra("workspaceId", -1);
        tagIds = getIntent().getIntegerArrayListExtra("tagIds");
        groupIds = getIntent().getIntegerArrayListExtra("groupIds");
        userIds = getIntent().getIntegerArrayListExtra("userIds");
        placeIds = getIntent().getIntegerArrayListExtra("placeIds");
        fromDate = getIntent().getStringExtra("fromDate");
        toDate = getIntent().getStringExtra("toDate");

        // A failure here is only logged. Later downloads then call through a null blobClient, and
        // the photo helpers catch only URISyntaxException and StorageException.
        try {
            storageAccount = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN);
            blobClient = storageAccount.createCloudBlobClient();
        }catch (Exception e){
            Log.d("AzureError", e.getMessage());
        }

        // Order matters: the response callbacks of getWaypoints use loading, linearLayout and
        // noResults, so those views must be bound first.
        getReferences();
        getWaypoints();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so it cannot use the Intent. It reads the language saved under
        // "previousLanguage" in the "UserInfo" preferences.
        String actualLanguage = newBase.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("previousLanguage", null);
        if(actualLanguage != null){
            // Wraps the base context in one set to the saved locale, so this activity's resources
            // resolve in that language. With no saved value, the system locale applies.
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(actualLanguage)));
        }else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Binds the views, starts the first-page spinner, wires the back button to finish(), and
     * installs the paging scroll listener.
     */
    private void getReferences(){
        loading = findViewById(R.id.loading);
        loading.start();
        linearLayout = findViewById(R.id.linearLayout);
        noResults = findViewById(R.id.noResults);
        scrollView = findViewById(R.id.scrollView);

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> SearchResultActivity.this.finish());

        // Loads the next page once the list is scrolled to the bottom
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Equality holds when the viewport's bottom edge reaches the content's bottom
                // edge. For example, a child bottom of 2000 equals a height of 800 plus a scrollY
                // of 1200.
                if((scrollView.getChildAt(0).getBottom() == (scrollView.getHeight() + scrollView.getScrollY()))){
                    // Both flags are checked, and loadingCards is set, before the request. The
                    // listener fires on every scroll step, and without this check one swipe would
                    // queue several requests for the same offset.
                    if(!loadingCards && !noMoreCards){
                        loadingCards = true;
                        getMoreWaypoints();
                    }
                }
            }
        });
    }

    /**
     * Uses <= rather than the listener's == so that it also fires when the content is shorter than
     * the viewport, where no scroll can happen. For example, a child bottom of 600 with a height
     * of 800 and scrollY of 0 triggers another page.
     */
    private void checkLayoutHeight(){
        if(scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())){
            if(!loadingCards && !noMoreCards){
                loadingCards = true;
                getMoreWaypoints();
            }
        }
    }

    /**
     * Requests the first page. Unlike getMoreWaypoints, it reports an empty result or a failed
     * call through the noResults text.
     */
    private void getWaypoints(){

        // Passing true forces a token refresh on every call. The token string becomes the first
        // argument of the API call.
        FirebaseAuth.getInstance()
                .getCurrentUser()
                .getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        // When the token task fails, no request is sent, and the spinner and
                        // loadingCards keep their current state.
                        if (task.isSuccessful()) {
                            Call<List<Waypoint>> getWaypoints = ApiAdapter.getEndpointApi()
                                    .getFilterWaypoints(task.getResult().getToken(), limit, actualOffset, userId, tagIds, userIds, groupIds, placeIds, fromDate, toDate, workspaceId);
                            getWaypoints.enqueue(new Callback<List<Waypoint>>() {
                                @Override
                                public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {

                                    // Retrofit gives a null body for an unsuccessful HTTP status.
                                    // In that case nothing here changes: the spinner keeps running
                                    // and loadingCards stays true.
                                    if (response.body() != null) {

                                        loading.stop();

                                        // An empty first page means the filters matched nothing,
                                        // so the message is shown and paging is switched off.
                                        if (response.body().isEmpty()){
                                            noResults.setVisibility(View.VISIBLE);
                                            noMoreCards = true;
                                        } else {
                                            // A short page, such as 3 items when the limit is 5,
                                            // is taken as the last page, but its items are still
                                            // shown.
                                            if(response.body().size() < limit){
                                                noMoreCards = true;
                                            }
                                            loadWaypoints(response.body());
                                        }
                                        loadingCards = false;
                                        // The offset advances by the full limit even after a short
                                        // page. This has no effect because noMoreCards already
                                        // blocks further requests.
                                        actualOffset = actualOffset + limit;

                                        // Keeps loading while the cards do not fill the screen
                                        Handler handler = new Handler();
                                        // Posting with zero delay defers the check to a later turn
                                        // of the main thread's message queue instead of running it
                                        // inline in this callback.
                                        handler.postDelayed(() -> checkLayoutHeight(), 0);

                                    }

                                }

                                @Override
                                public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                                    // A failed first request shows the no-results message.
                                    // loadingCards stays true, so scrolling does not retry.
                                    loading.stop();
                                    noResults.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Decrypts each waypoint's text in place, then builds exactly one card type per waypoint in
     * list order. The first matching check wins.
     */
    private void loadWaypoints(List<Waypoint> waypoints){

        for(Waypoint waypoint : waypoints){

            if(waypoint.getText() != null){
                // The key is derived from the waypoint's workspace id and passed as both of
                // decrypt's first two arguments.
                String key = Encryptor.generateKey(waypoint.getWorkspaceId());
                String text = Encryptor.decrypt(key, key, waypoint.getText());
                // When decrypt returns null, the stored text is left as it came from the server.
                if(text != null){
                    waypoint.setText(text);
                }
            }

            // A resources value of 1 selects the media card before any other check, so such a
            // waypoint never gets a checklist or audio card.
            if(waypoint.getResources() == 1){
                inflatePhotoVideoWaypoint(waypoint);
            } else {
                if(waypoint.getIsChecklist() == 1){
                    inflateChecklistWaypoint(waypoint);
                } else if (waypoint.getAudioFile() != null && !waypoint.getAudioFile().matches(" ") && !waypoint.getAudioFile().matches("")){
                    inflateAudioWaypoint(waypoint);
                } else if (waypoint.getText() != null) {
                    inflateTextWaypoint(waypoint);
                }
            }

        }

    }

    /**
     * Reuses the four-photo layout and fills only its first image with the checklist drawable.
     * Nothing is downloaded here, so the card stays clickable from the start.
     */
    private void inflateChecklistWaypoint(Waypoint waypoint){

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        View view = inflater.inflate(R.layout.preview_cards_4photo_item, null);

        RoundedImageView image1 = view.findViewById(R.id.image1);
        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toChecklistWaypoint(waypoint));
        image1.setImageResource(R.drawable.checklist);

        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView dateTextView = view.findViewById(R.id.dateTextView);
        dateTextView.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView poiText = view.findViewById(R.id.poiText);
        // The checklist card shows no text line, even when the waypoint has text.
        poiText.setVisibility(View.GONE);

        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));

        // Task details are added only to waypoints flagged with a task. setTaskOnView expects the
        // task views to exist in this layout.
        if(waypoint.isHaveTask()){
            setTaskOnView(waypoint, view);
        }

        ImageView commentImageView = view.findViewById(R.id.commentImageView);
        commentImageView.setImageResource(R.drawable.comment_gray);

        linearLayout.addView(view);

    }

    /**
     * Requests the next page when scrolling or the height check asks for one. A loading row at the
     * end of the list stands in for the full-screen spinner.
     */
    private void getMoreWaypoints(){

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View loadingLayout = inflater.inflate(R.layout.loading_indicator_cards_list, null);
        // The row is added before the token request, so it stays visible during the whole round
        // trip.
        linearLayout.addView(loadingLayout);

        FirebaseAuth.getInstance()
                .getCurrentUser()
                .getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            Call<List<Waypoint>> getWaypoints = ApiAdapter.getEndpointApi()
                                    .getFilterWaypoints(task.getResult().getToken(), limit, actualOffset, userId, tagIds, userIds, groupIds, placeIds, fromDate, toDate, workspaceId);
                            getWaypoints.enqueue(new Callback<List<Waypoint>>() {
                                @Override
                                public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {

                                    // Removed before the new cards are added, so the loading row
                                    // does not end up between the old cards and the new ones.
                                    linearLayout.removeView(loadingLayout);

                                    if (response.body() != null) {
                                        // An empty later page only ends paging. The no-results
                                        // text is not shown because cards from earlier pages are
                                        // already visible.
                                        if (response.body().isEmpty()){
                                            noMoreCards = true;
                                        } else {
                                            if(response.body().size() < limit){
                                                noMoreCards = true;
                                            }
                                            loadWaypoints(response.body());
                                        }
                                        loadingCards = false;
                                        actualOffset = actualOffset + limit;

                                        // Keeps loading while the cards do not fill the screen
                                        Handler handler = new Handler();
                                        // If this page still leaves the content shorter than the
                                        // viewport, the deferred check requests yet another page.
                                        handler.postDelayed(() -> checkLayoutHeight(), 0);
                                    }

                                }

                                @Override
                                public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                                    linearLayout.removeView(loadingLayout);
                                    // Only loadingCards is reset and actualOffset is unchanged, so
                                    // the next scroll to the bottom retries the same offset.
                                    loadingCards = false;
                                }
                            });
                        }
                    }
                });

    }

    /**
     * A text-only card. The possibly decrypted text goes straight into poiText, and the card is
     * clickable from the start.
     */
    private void inflateTextWaypoint(Waypoint waypoint){

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.preview_cards_text_item, null);

        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView dateTextView = view.findViewById(R.id.dateTextView);
        dateTextView.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView poiText = view.findViewById(R.id.poiText);
        poiText.setText(waypoint.getText());

        if(waypoint.isHaveTask()){
            setTaskOnView(waypoint, view);
        }

        ImageView commentImageView = view.findViewById(R.id.commentImageView);
        commentImageView.setImageResource(R.drawable.comment_gray);

        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toTextWaypoint(waypoint));

        linearLayout.addView(view);
    }

    /**
     * Builds an audio card whose player controls are set up only after AsyncTaskGetAudioFile has
     * the file locally.
     */
    private void inflateAudioWaypoint(Waypoint waypoint){

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.preview_cards_audio_item, null);

        TextView userName = view.findViewById(R.id.userName);
        userName.setText(waypoint.getUserName());

        TextView dateTextView = view.findViewById(R.id.dateTextView);
        dateTextView.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView poiText = view.findViewById(R.id.poiText);
        // The text line is hidden when the text is null, empty or exactly one space.
        if (waypoint.getText() != null && !waypoint.getText().matches("") && !waypoint.getText().matches(" ")){
            poiText.setText(waypoint.getText());
        }else {
            poiText.setVisibility(View.GONE);
        }

        if(waypoint.isHaveTask()){
            setTaskOnView(waypoint, view);
        }

        ImageView commentImageView = view.findViewById(R.id.commentImageView);
        commentImageView.setImageResource(R.drawable.comment_gray);

        TextView commentsNumber = view.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(waypoint.getnComments()));

        RotateLoading groupLoading = view.findViewById(R.id.groupLoading);
        groupLoading.start();

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toAudioWaypoint(waypoint));
        // Disabled until the audio download task finishes. The task re-enables the card on both
        // success and failure.
        cardView.setEnabled(false);

        // The waypoint's audioFile value is the blob name and the local file name, and the
        // waypoint uuid names the container.
        AsyncTaskGetAudioFile task = new AsyncTaskGetAudioFile(view, waypoint.getAudioFile(), waypoint.getUuid(), cardView);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        linearLayout.addView(view);
    }


    /**
     * Picks a layout by the number of resources and lets the matching helper start the downloads.
     * The shared header, text, task and comment views are then filled the same way as for other
     * cards.
     */
    private void inflatePhotoVideoWaypoint(Waypoint waypoint){
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        View view;
        // Counts 1 to 5 get a layout with that many slots. Six or more use the five-slot layout
        // with a "+N" overlay, and an empty list also falls to default, where getMoreResources
        // starts no downloads.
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

        TextView dateTextView = view.findViewById(R.id.dateTextView);
        dateTextView.setText(getTimePoi(waypoint.getCreatedAt()));

        ImageView userImage = view.findViewById(R.id.userImage);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView poiText = view.findViewById(R.id.poiText);
        if (waypoint.getText() != null && !waypoint.getText().matches("") && !waypoint.getText().matches(" ")){
            poiText.setText(waypoint.getText());
        }else {
            poiText.setVisibility(View.GONE);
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
     * Shows a placeholder colour and spinner in the single slot, starts its download, and starts a
     * waiter that enables the card once the download has counted down.
     */
    private void getOneResource(Waypoint waypoint, View view){

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);

        RoundedImageView imageView = view.findViewById(R.id.imageView);
        RotateLoading loading = view.findViewById(R.id.groupLoading);

        ImageView videoImageView = view.findViewById(R.id.videoImageView);

        imageView.setImageResource(R.color.separator_color);
        loading.start();

        // The latch count equals the resource count, which is 1 on this path. That matches the one
        // download task started below, and each task counts down exactly once in onPostExecute.
        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        try {
            // The container is named after the waypoint's uuid, and each resource's uuid names its
            // blob within it.
            CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());
            AsyncTaskGetResources getResources = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), imageView, cardView, loading, videoImageView, countDownLatch);
            getResources.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskWaiter waiter = new AsyncTaskWaiter(countDownLatch, cardView);
            waiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getOneResource with two slots: resource 0 goes to the left image, resource 1 to
     * the right, and both count down the same latch.
     */
    private void getTwoResources(Waypoint waypoint, View view){

        RoundedImageView imageLeft = view.findViewById(R.id.imageLeft);
        RoundedImageView imageRight = view.findViewById(R.id.imageRight);

        ImageView videoLeft = view.findViewById(R.id.videoLeft);
        ImageView videoRight = view.findViewById(R.id.videoRight);

        RotateLoading loadingLeft = view.findViewById(R.id.loadingLeft);
        RotateLoading loadingRight = view.findViewById(R.id.loadingRight);

        CardView cardView = view.findViewById(R.id.cardView);
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);

        imageLeft.setImageResource(R.color.separator_color);
        imageRight.setImageResource(R.color.separator_color);

        loadingLeft.start();
        loadingRight.start();

        // With two resources the count is 2, so the waiter enables the card only after both the
        // left and right tasks report back, successful or not.
        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        try {
            CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());
            AsyncTaskGetResources getImageLeft = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), imageLeft, cardView, loadingLeft, videoLeft, countDownLatch);
            getImageLeft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskGetResources getImageRight = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), imageRight, cardView, loadingRight, videoRight, countDownLatch);
            getImageRight.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskWaiter waiter = new AsyncTaskWaiter(countDownLatch, cardView);
            waiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow with three slots. The second and third spinners are bound to the layout ids
     * placeLoading and tagLoading as they stand.
     */
    private void getThreeResources(Waypoint waypoint, View view){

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
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);

        image1.setImageResource(R.color.separator_color);
        image2.setImageResource(R.color.separator_color);
        image3.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();
        loading3.start();

        // The count of 3 matches the three download tasks started below.
        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        try {
            CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());
            AsyncTaskGetResources getImage1 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), image1, cardView, loading1, video1, countDownLatch);
            getImage1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskGetResources getImage2 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), image2, cardView, loading2, video2, countDownLatch);
            getImage2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskGetResources getImage3 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), image3, cardView, loading3, video3, countDownLatch);
            getImage3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskWaiter waiter = new AsyncTaskWaiter(countDownLatch, cardView);
            waiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow with four slots, with resource i shown in slot i+1.
     */
    private void getFourResources(Waypoint waypoint, View view){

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
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
        cardView.setEnabled(false);

        image1.setImageResource(R.color.separator_color);
        image2.setImageResource(R.color.separator_color);
        image3.setImageResource(R.color.separator_color);
        image4.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();
        loading3.start();
        loading4.start();

        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        try {
            CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());
            AsyncTaskGetResources getImage1 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), image1, cardView, loading1, video1, countDownLatch);
            getImage1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskGetResources getImage2 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), image2, cardView, loading2, video2, countDownLatch);
            getImage2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskGetResources getImage3 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), image3, cardView, loading3, video3, countDownLatch);
            getImage3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskGetResources getImage4 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(), image4, cardView, loading4, video4, countDownLatch);
            getImage4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskWaiter waiter = new AsyncTaskWaiter(countDownLatch, cardView);
            waiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow with five slots. This is the largest count that shows every resource.
     */
    private void getFiveResources(Waypoint waypoint, View view){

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
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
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

        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        try {
            CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());
            AsyncTaskGetResources getImage1 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), image1, cardView, loading1, video1, countDownLatch);
            getImage1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskGetResources getImage2 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), image2, cardView, loading2, video2, countDownLatch);
            getImage2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskGetResources getImage3 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), image3, cardView, loading3, video3, countDownLatch);
            getImage3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskGetResources getImage4 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(), image4, cardView, loading4, video4, countDownLatch);
            getImage4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskGetResources getImage5 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(4).getResourceUuid(), image5, cardView, loading5, video5, countDownLatch);
            getImage5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AsyncTaskWaiter waiter = new AsyncTaskWaiter(countDownLatch, cardView);
            waiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        }
    }

    /**
     * For six or more resources: the first five fill the slots, and the rest are fetched by
     * AsyncTaskGetExtraResources. The "+N" overlay appears only once every download has finished.
     */
    private void getMoreResources(Waypoint waypoint, View view){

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
        cardView.setOnClickListener(v -> toPhotoWaypoint(waypoint));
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
        // N is the number of resources without a slot. With 8 resources the overlay reads "+3".
        plusTextView.setText("+" + (waypoint.getResourcesList().size() - 5));

        // Counts every resource, not just the five shown. With 8 resources, five slot tasks and
        // three extra tasks each count down once, and the waiter wakes after the eighth.
        CountDownLatch countDownLatch = new CountDownLatch(waypoint.getResourcesList().size());

        if(!waypoint.getResourcesList().isEmpty()){
            try {
                CloudBlobContainer container = blobClient.getContainerReference(waypoint.getUuid());
                AsyncTaskGetResources getImage1 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(0).getResourceUuid(), image1, cardView, loading1, video1, countDownLatch);
                getImage1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources getImage2 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(1).getResourceUuid(), image2, cardView, loading2, video2, countDownLatch);
                getImage2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources getImage3 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(2).getResourceUuid(), image3, cardView, loading3, video3, countDownLatch);
                getImage3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources getImage4 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(3).getResourceUuid(), image4, cardView, loading4, video4, countDownLatch);
                getImage4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources getImage5 = new AsyncTaskGetResources(container, waypoint.getResourcesList().get(4).getResourceUuid(), image5, cardView, loading5, video5, countDownLatch);
                getImage5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Resources beyond the fifth are only downloaded, not shown
                for(int i = 5; i < waypoint.getResourcesList().size(); i++){
                    AsyncTaskGetExtraResources getExtraResources = new AsyncTaskGetExtraResources(container, waypoint.getResourcesList().get(i).getResourceUuid(), cardView, countDownLatch, plusBackground, plusTextView);
                    getExtraResources.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                // This constructor also receives the overlay views, so the waiter reveals them
                // when it enables the card.
                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(countDownLatch, cardView, plusBackground, plusTextView);
                asyncTaskWaiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Downloads one resource that has no slot on the card, saving it so it is already local later.
     * Its only visible effect is counting down the card's latch.
     */
    private class AsyncTaskGetExtraResources extends AsyncTask<Void,Void,Void>{

        private CloudBlobContainer container;
        private String resourceUuid;
        private CardView cardView;
        private CountDownLatch count;
        private RoundedImageView plusBackground;
        private TextView plusTextView;

        private AsyncTaskGetExtraResources(CloudBlobContainer container, String resourceUuid, CardView cardView, CountDownLatch count, RoundedImageView plusBackground, TextView plusTextView){
            this.container = container;
            this.resourceUuid = resourceUuid;
            this.cardView = cardView;
            this.count = count;
            this.plusBackground = plusBackground;
            this.plusTextView = plusTextView;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Creates only the final "downloads" directory. The external files directory itself is
            // expected to exist already.
            File folder = new File(SearchResultActivity.this.getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if(!folder.exists()) {
                folder.mkdir();
            }

            String path = SearchResultActivity.this.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;

            // A path already recorded as downloaded skips the network call. onPostExecute still
            // counts down, so the latch total stays correct.
            if(Globals.downloadedPaths.contains(path)){
                return null;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try {

                CloudBlockBlob blockBlob = container.getBlockBlobReference(resourceUuid);
                // Fetches the blob's properties before downloading its content into memory.
                blockBlob.downloadAttributes();
                blockBlob.download(byteArrayOutputStream);
                // The whole blob is buffered in memory, then written to the file named by the
                // resource uuid. Try-with-resources closes the file stream even if the write
                // throws.
                try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                    byteArrayOutputStream.writeTo(fileOutputStream);
                }
                byteArrayOutputStream.close();

                // The path is recorded only after a successful write. Any exception skips this
                // step and is ignored, so a failed file stays unrecorded and can be fetched again.
                if(!Globals.downloadedPaths.contains(path)){
                    Globals.downloadedPaths.add(path);
                }

            } catch (Exception e){

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread and counts down whether the download worked or not, so one
            // failure cannot leave the waiter blocked.
            count.countDown();
        }
    }


    /**
     * Downloads one resource shown in a card slot. doInBackground returns the local file path, or
     * null on failure, and onPostExecute fills the slot from that file.
     */
    private class AsyncTaskGetResources extends AsyncTask<Void,Void,String>{

        private CloudBlobContainer container;
        private String resourceUuid;
        private RoundedImageView imageView;
        private CardView cardView;
        private RotateLoading loading;
        private CountDownLatch count;
        private ImageView video;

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

            File folder = new File(SearchResultActivity.this.getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if(!folder.exists()) {
                folder.mkdir();
            }

            String path = SearchResultActivity.this.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;

            // A file already recorded is reused without touching the network.
            if(Globals.downloadedPaths.contains(path)){
                return path;
            }


            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try {

                CloudBlockBlob blockBlob = container.getBlockBlobReference(resourceUuid);
                blockBlob.downloadAttributes();
                blockBlob.download(byteArrayOutputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                    byteArrayOutputStream.writeTo(fileOutputStream);
                }
                byteArrayOutputStream.close();

                // The path is returned without being recorded here. onPostExecute adds it to
                // Globals.downloadedPaths on the main thread.
                return path;

            } catch (Exception e){
                Log.e("AzureError", "Resource download failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String fileUri) {
            if(fileUri != null){

                if(!Globals.downloadedPaths.contains(fileUri)) {
                    Globals.downloadedPaths.add(fileUri);
                }

                // The preview type comes from the path's suffix, which is the end of the resource
                // uuid. For example, "x.mp4" gets a video thumbnail and "x.pdf" gets the PDF icon.
                if(fileUri.endsWith("jpg") || fileUri.endsWith("jpeg")) {
                    File imgFile = new File(fileUri);
                    Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    imageView.setImageBitmap(bitmap);
                }else if (fileUri.endsWith("mp4")){
                    // A full-screen-kind thumbnail is taken from the local video file, and the
                    // play overlay marks the slot as a video.
                    Bitmap bMap = ThumbnailUtils.createVideoThumbnail(fileUri, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    imageView.setImageBitmap(bMap);
                    video.setImageResource(R.drawable.play_video);
                    video.setVisibility(View.VISIBLE);
                }else {
                    // Any suffix other than jpg, jpeg or mp4 is shown with the PDF icon.
                    imageView.setImageResource(R.drawable.pdf_icon);
                }

                loading.stop();

                // Each task counts down exactly once, here or in the failure branch, matching the
                // latch count set from the resource list size.
                count.countDown();

            }else{

                // On failure, the slot keeps its placeholder colour but still stops its spinner
                // and counts down.
                loading.stop();
                count.countDown();

            }
        }
    }


    /**
     * Downloads a waypoint's audio file, then fills in its card's duration label and player
     * controls, and enables the card.
     */
    private class AsyncTaskGetAudioFile extends AsyncTask<Void,Void,String>{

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
            File folder = new File(SearchResultActivity.this.getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if(!folder.exists()) {
                folder.mkdir();
            }

            String path = SearchResultActivity.this.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;

            if(Globals.downloadedPaths.contains(path)){
                return path;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            try {

                // Unlike the resource tasks, this task gets its container itself, on the
                // background thread, from the waypoint uuid.
                CloudBlobContainer container = blobClient.getContainerReference(waypointUuid);
                CloudBlockBlob blockBlob = container.getBlockBlobReference(resourceUuid);
                blockBlob.downloadAttributes();
                blockBlob.download(byteArrayOutputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                    byteArrayOutputStream.writeTo(fileOutputStream);
                }

                // A successful download returns its path. Recording the path is left to
                // onPostExecute.
                return path;

            } catch (Exception e){
                return null;
            }
        }

        /**
         * Lombok's SneakyThrows lets checked exceptions from this body propagate without a throws
         * clause, which the onPostExecute override could not declare.
         */
        @SneakyThrows
        @Override
        protected void onPostExecute(String fileUri) {
            if(fileUri != null){

                if(!Globals.downloadedPaths.contains(fileUri)) {
                    Globals.downloadedPaths.add(fileUri);
                }

                RotateLoading groupLoading = parentView.findViewById(R.id.groupLoading);
                ImageView playButton = parentView.findViewById(R.id.playButton);
                ImageView pauseButton = parentView.findViewById(R.id.pauseButton);
                TextView audioTime = parentView.findViewById(R.id.audioTime);
                SeekBar audioBar = parentView.findViewById(R.id.audioBar);

                playButton.setImageResource(R.drawable.audio_play_button);
                pauseButton.setImageResource(R.drawable.audio_pause_button);

                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                // Reads metadata from the local file path that doInBackground returned.
                metadataRetriever.setDataSource(fileUri);

                // The duration is in milliseconds. For example, 125000 ms gives 2 minutes and a
                // remainder of 5000 ms, which is 5 seconds.
                long durationMillis = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                String audioMinutes = String.valueOf(durationMillis / 60000);
                String audioDuration = String.valueOf((durationMillis%60000)/1000);

                // Single-digit seconds are zero-padded, so 2 minutes 5 seconds shows as "2:05 min"
                // rather than "2:5 min".
                if (audioDuration.length() == 1){
                    audioTime.setText(audioMinutes + ":0" + audioDuration + " min");
                }else {
                    audioTime.setText(audioMinutes + ":" + audioDuration + " min");
                }

                metadataRetriever.release();

                playButton.setVisibility(View.VISIBLE);
                audioTime.setVisibility(View.VISIBLE);
                audioBar.setVisibility(View.VISIBLE);

                // The player is bound to this card's play, pause and seek views, then stored so
                // lifecycle callbacks can pause and release it.
                final AudioWife audioWife = new AudioWife();
                audioWife.init(SearchResultActivity.this.getApplicationContext(), Uri.parse(fileUri)).setPlayView(playButton).setPauseView(pauseButton).setSeekBar(audioBar);
                audioPlayers.add(audioWife);

                groupLoading.stop();
                // The card becomes clickable only once its player is ready.
                cardView.setEnabled(true);

            } else {
                // On failure, the card is still enabled and its spinner stopped, but the play
                // controls and duration are not made visible here.
                RotateLoading groupLoading = parentView.findViewById(R.id.groupLoading);
                groupLoading.stop();
                cardView.setEnabled(true);
            }
        }
    }

    // Enables the card once every download counted by the latch has finished
    private class AsyncTaskWaiter extends AsyncTask<Void,Void,Void>{

        /**
         * Shared with every download task of the same card. It reaches zero once each of them has
         * run onPostExecute.
         */
        private CountDownLatch count;
        private CardView cardView;
        private RoundedImageView plusBackground;
        private TextView plusTextView;
        /**
         * True only through the four-argument constructor, which getMoreResources uses to reveal
         * the "+N" overlay.
         */
        private boolean extraResources = false;

        private AsyncTaskWaiter(CountDownLatch count, CardView cardView){
            this.count = count;
            this.cardView = cardView;
        }

        private AsyncTaskWaiter(CountDownLatch count, CardView cardView, RoundedImageView plusBackground, TextView plusTextView){
            this.count = count;
            this.cardView = cardView;
            this.plusBackground = plusBackground;
            this.plusTextView = plusTextView;
            this.extraResources = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Blocks a thread-pool thread until the last download counts down. If interrupted,
                // it falls through and the card is enabled anyway.
                count.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the wait, so changing views here is allowed.
            cardView.setEnabled(true);
            if(extraResources){
                plusBackground.setVisibility(View.VISIBLE);
                plusTextView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Opens the photo/video detail screen with the current user id, the whole waypoint, and its
     * place name. Request code 123 is shared with the other three detail screens.
     */
    private void toPhotoWaypoint(Waypoint waypoint){
        Intent intent = new Intent(SearchResultActivity.this.getApplicationContext(), PhotoVideoWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    /**
     * Same extras and request code as toPhotoWaypoint, but for the text detail screen.
     */
    private void toTextWaypoint(Waypoint waypoint){
        Intent intent = new Intent(SearchResultActivity.this.getApplicationContext(), TextWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    /**
     * Same extras and request code, for the audio detail screen. The card calls this only once the
     * audio task has enabled it.
     */
    private void toAudioWaypoint(Waypoint waypoint) {
        Intent intent = new Intent(SearchResultActivity.this.getApplicationContext(), AudioWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    /**
     * Same extras and request code, for the checklist detail screen.
     */
    private void toChecklistWaypoint(Waypoint waypoint){
        Intent intent = new Intent(SearchResultActivity.this.getApplicationContext(), ChecklistCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", waypoint.getPlaceName());
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any detail screen that returns OK makes this screen finish with OK and an empty Intent,
        // passing the result to its own caller. Other results go to the default handling.
        if(requestCode == 123 && resultCode == RESULT_OK){
            this.setResult(RESULT_OK, new Intent());
            SearchResultActivity.this.finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns a UTC timestamp with milliseconds and a literal Z into "d MMMM yyyy - HH:mm" in the
     * device's time zone and locale. For example, 14:30 UTC shows as 15:30 on a device one hour
     * ahead.
     */
    private String getTimePoi(String createdAt){

        try{
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = originalFormat.parse(createdAt);
            SimpleDateFormat newFormat = new SimpleDateFormat("d MMMM yyyy - HH:mm", Locale.getDefault());
            newFormat.setTimeZone(TimeZone.getDefault());
            return newFormat.format(date);
        }catch (ParseException ex){
            ex.printStackTrace();
            // Text that does not parse is logged and shown as an empty date, not as an error.
            return "";
        }

    }

    /**
     * Parses the same UTC format as getTimePoi but keeps only "dd/MM/yyyy" in the device zone. A
     * deadline of 23:30 UTC therefore shows the next day on a device two hours ahead.
     */
    private String getTaskTime(String expireDate){

        try{
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = originalFormat.parse(expireDate);
            SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            newFormat.setTimeZone(TimeZone.getDefault());
            return newFormat.format(date);
        }catch (ParseException ex){
            ex.printStackTrace();
            return "";
        }

    }

    /**
     * Adds a task's assignee, status icon, deadline and response marker to a card. The view must
     * contain all the task view ids used below.
     */
    private void setTaskOnView(Waypoint waypoint, View view){

        ImageView userTaskImageView = view.findViewById(R.id.userTaskImageView);
        userTaskImageView.setImageResource(R.drawable.no_user_image);
        userTaskImageView.setVisibility(View.VISIBLE);

        ImageView taskImageView = view.findViewById(R.id.taskImageView);
        taskImageView.setVisibility(View.VISIBLE);

        // Default status before any deadline check: a green check if completed, a grey exclamation
        // if not. The deadline block below may replace these.
        if(waypoint.getCompleted()){
            taskImageView.setImageResource(R.drawable.check_green);
        }else {
            taskImageView.setImageResource(R.drawable.exclamation_gray);
        }

        TextView userTaskNameTextView = view.findViewById(R.id.userTaskNameTextView);
        // When there is no assignee name, the text view keeps whatever the layout gives it.
        if(waypoint.getUserTaskName() != null){
            userTaskNameTextView.setText(waypoint.getUserTaskName());
        }

        if(waypoint.getExpireDate() != null){
            ConstraintLayout taskDateLayout = view.findViewById(R.id.taskDateLayout);
            taskDateLayout.setVisibility(View.VISIBLE);

            TextView expireDateTextView = view.findViewById(R.id.expireDateTextView);
            expireDateTextView.setText(getTaskTime(waypoint.getExpireDate()));

            ImageView calendarImageView = view.findViewById(R.id.calendarImageView);
            calendarImageView.setImageResource(R.drawable.calendar_gray);

            if(waypoint.getCompleted()){
                // For a completed task, TimeUtils compares the expire date with the completed
                // date. True gives the orange icon, calendar and text colour, and false gives
                // green.
                if(TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, waypoint.getCompletedDate(), null)){
                    taskImageView.setImageResource(R.drawable.check_orange);
                    calendarImageView.setImageResource(R.drawable.calendar_orange);
                    expireDateTextView.setTextColor(getResources().getColor(R.color.color_secondary_2));
                } else {
                    taskImageView.setImageResource(R.drawable.check_green);
                    calendarImageView.setImageResource(R.drawable.calendar_green);
                    expireDateTextView.setTextColor(getResources().getColor(R.color.app_green_color));
                }
            } else {
                // For an open task, the comparison uses the current time. True turns the icon,
                // calendar and date text red, and false keeps the grey exclamation and calendar.
                Date date = new Date();
                if(TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, null, date)){
                    taskImageView.setImageResource(R.drawable.exclamation_red);
                    calendarImageView.setImageResource(R.drawable.calendar_red);
                    expireDateTextView.setTextColor(getResources().getColor(R.color.app_red_color));
                }
            }

        }

        // Any non-null response waypoint id shows the response icon. Its value is not used here.
        if(waypoint.getResponseWaypointId() != null){
            ImageView waypointResponseImageView = view.findViewById(R.id.waypointResponseImageView);
            waypointResponseImageView.setImageResource(R.drawable.response_gray);
            waypointResponseImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // Pauses every audio player when the screen is no longer visible. The players are kept, so
        // playback can resume from the same card.
        if( ! audioPlayers.isEmpty() ){
            for(AudioWife audioWife : audioPlayers){
                audioWife.pause();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases every player created by the audio tasks before the activity goes away.
        for(AudioWife audioWife : audioPlayers){
            audioWife.release();
        }
        super.onDestroy();
    }
}
