/*
 * Shows a scrolling list of preview cards for the posts (waypoints) of one place, fetched through
 * the Retrofit API five at a time, and opens the matching card screen when a card is tapped.
 * onCreate waits for the observed user, then takes the place and group context either from the
 * launch intent or from notification values in Globals, and calls getWaypointsData or
 * getNotificationWaypointData. Each response has its waypoint texts decrypted and is routed to one
 * of four inflaters that append views to linearLayout. Photo, video and audio cards download their
 * blobs from Azure storage on the thread pool into a downloads folder, using
 * Globals.downloadedPaths as a shared cache, while a CountDownLatch keeps each photo card disabled
 * until all its downloads end. Reaching the bottom of the list calls addMoreWaypoints, which is
 * guarded by loadingCards and noMoreCards and advances actualOffset.
 */
package com.brasazo.appstoenjoy.newappenterprise.previews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageButton;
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
import com.brasazo.appstoenjoy.newappenterprise.CreatePostActivity;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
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

/**
 * Screen state lives in the fields below: view references bound in getReferences, the Azure client
 * built in onCreate, the place and user context set once by the user observer, and the paging
 * flags read by both the scroll listener and checkLayoutHeight.
 */
public class WaypointsPreviewActivity extends AppCompatActivity {

    /**
     * Container for every card and for the temporary loading-indicator rows that addMoreWaypoints
     * removes again when its request ends.
     */
    LinearLayout linearLayout;

    private TextView placeNameTextView;
    private ImageButton backButton;
    private ImageButton newPost;
    private ScrollView scrollView;
    /**
     * Full-screen spinner for the first load; it is started in getReferences and stopped by
     * whichever branch of getWaypointsData or getNotificationWaypointData runs last.
     */
    RotateLoading loading;

    /**
     * Built once in onCreate from Globals.BLOB_AZURE_CHAIN; the photo loaders and
     * AsyncTaskGetAudioFile take their container references from blobClient.
     */
    private CloudStorageAccount storageAccount;
    private CloudBlobClient blobClient;

    private String placeName;
    private int placeId;
    /**
     * Starts empty and is replaced by the intent extra on the normal path; on the notification
     * path it stays empty, so card screens receive no workgroupId extra.
     */
    private ArrayList<Integer> selectedGroupIds = new ArrayList<>();

    /**
     * -1 means the user observer has not yet set up this screen; the observer checks it so its
     * setup runs once, and toCreateNewWaypoint checks it together with workspaceId.
     */
    private int userId = -1;
    private int workspaceId = -1;

    /**
     * Every player created by an audio card is kept here so onStop can pause them all and
     * onDestroy can release them.
     */
    private ArrayList<AudioWife> audioPlayers = new ArrayList<>();

    /**
     * True while a next-page request is in flight, so repeated scroll events at the bottom do not
     * start a second request for the same offset.
     */
    boolean loadingCards = false;
    /**
     * Once true, no bottom-of-list check requests another page; it is set by a short first page,
     * an empty later page, or the notification path.
     */
    boolean noMoreCards = false;

    /**
     * Offset of the next page to request; it starts at 5 because getWaypointsData always fetches
     * offset 0 with a page of five, and each non-empty later page adds 5, giving 5, 10, 15 and so
     * on.
     */
    int actualOffset = 5;
    /**
     * Page size sent to the API; actualOffset grows by a literal 5 and getWaypointsData compares
     * the first page against a literal 5, so those values move in step with this one.
     */
    private int limit = 5;

    /**
     * Forwarded to every card screen so it knows this list was opened from a post notification.
     */
    private boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waypoints_preview);

        // The storage account string is parsed before any card is inflated, because the photo and
        // audio loaders need blobClient.
        try{
            this.storageAccount = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN);
            this.blobClient = storageAccount.createCloudBlobClient();
        }catch(Exception e){
            // A failed parse is only logged, so storageAccount and blobClient stay null for the
            // rest of this screen's life.
            Log.d("AzureError", e.getMessage());
        }

        // Views must be bound before the observer is registered, since the observer writes to
        // placeNameTextView and newPost.
        getReferences();
        // The user LiveData is observed with this activity as lifecycle owner, so the callback can
        // fire several times; the userId == -1 check below limits the setup to the first non-null
        // user.
        Globals.user.observe(WaypointsPreviewActivity.this, entity -> {
            if(entity != null){
                if (userId == -1) {
                    this.userId = entity.getUserId();
                    // The global notification flag is consumed and cleared here, so a later
                    // opening of this screen takes the intent path instead.
                    if(Globals.newPostNotification){
                        fromNotification = true;
                        Globals.newPostNotification = false;

                        // New posts cannot be created from the notification view, so the button is
                        // hidden but keeps its space in the layout.
                        newPost.setVisibility(View.INVISIBLE);

                        workspaceId = Globals.newPostNotificationWorkspaceId;
                        placeName = Globals.notificationPlaceName;
                        placeNameTextView.setText(placeName);
                        placeId = Globals.notificationPlaceId;

                        // Place data comes from Globals here, not from the intent, and only the
                        // single notified waypoint is loaded.
                        getNotificationWaypointData();
                    }else{
                        // A missing workspaceId extra leaves -1, which keeps toCreateNewWaypoint
                        // from launching; a missing placeId becomes 0.
                        this.workspaceId = getIntent().getIntExtra("workspaceId", -1);
                        placeName = getIntent().getStringExtra("placeName");
                        placeId = getIntent().getIntExtra("placeId", 0);
                        selectedGroupIds = getIntent().getIntegerArrayListExtra("selectedGroupIds");
                        placeNameTextView.setText(placeName);
                        // Requests the first page only after userId and the place context are set,
                        // because the request and the cards depend on them.
                        getWaypointsData();
                    }
                }
            }
        });
    }

    //Applies the saved language to this activity
    @Override
    protected void attachBaseContext(Context base) {
        // The saved language is read from the same "UserInfo" preferences file and applied before
        // the base context is attached, so this activity's resources resolve in that locale.
        SharedPreferences sharedPreferences = base.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String lang = sharedPreferences.getString("previousLanguage", null);

        // A null value means no language was saved, and the base context is attached unchanged.
        if(lang != null){
            super.attachBaseContext(LanguageUtils.changeLanguage(base, new Locale(lang)));
        }else{
            super.attachBaseContext(base);
        }

    }

    /**
     * Binds the views, starts the page spinner, and installs the bottom-of-list listener and the
     * two button handlers.
     */
    private void getReferences(){
        linearLayout = findViewById(R.id.waypointCardLayout);
        backButton = findViewById(R.id.backButtonWaypointsPreview);
        newPost = findViewById(R.id.newPost);
        placeNameTextView = findViewById(R.id.placeNameWaypointsPreview);
        scrollView = findViewById(R.id.scrollView);

        loading = findViewById(R.id.loading);
        loading.start();

        // Fires on every scroll change of the ScrollView; it measures how far the bottom of its
        // last child is below the visible area.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // grab the last child placed in the ScrollView, we need it to determinate the bottom position.
                View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);

                // Example: a child bottom of 2400 px, a view height of 1000 px and scrollY 1400
                // give 0, the bottom; scrollY 1300 gives 100, still 100 px to go.
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                // if diff is zero, then the bottom has been reached
                if (diff == 0 && !loadingCards && !noMoreCards) {
                    Log.d("kkk", "Bottom");
                    // The flag is set before the indicator and request so that further scroll
                    // events during the request are ignored.
                    loadingCards = true;
                    // The indicator view is handed to addMoreWaypoints so its callbacks can remove
                    // exactly this row when the request ends.
                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_indicator_cards_list, null);
                    linearLayout.addView(v);
                    addMoreWaypoints(v);
                }
            }
        });

        // Back simply finishes the activity, with no result set.
        backButton.setOnClickListener(v -> dismiss());

        newPost.setOnClickListener(v -> toCreateNewWaypoint());
    }

    /**
     * Runs the same bottom test as the scroll listener without waiting for a scroll; it is posted
     * after each loaded page so a list that still ends exactly at the bottom requests the next
     * page by itself.
     */
    final void checkLayoutHeight(){
        View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));;
        if (diff == 0 && !loadingCards && !noMoreCards) {
            Log.d("kkk", "Height");
            loadingCards = true;
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_indicator_cards_list, null);
            linearLayout.addView(v);
            addMoreWaypoints(v);
        }
    }

    /**
     * Opens post creation only once the observer has filled userId and workspaceId; request code
     * 123 shares the onActivityResult handling used for the card screens.
     */
    private void toCreateNewWaypoint(){
        if(userId != -1 && workspaceId != -1){
            Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
            intent.putExtra("placeName", placeName);
            intent.putExtra("placeId", placeId);
            intent.putExtra("userId", userId);
            intent.putExtra("workspaceId", workspaceId);
            startActivityForResult(intent, 123);
        }
    }

    //*****************************************DATA REQUESTS*****************************************
    private void addMoreWaypoints(View v){
        // Requests the next page for the current place using actualOffset, appends the cards, and
        // then re-checks the bottom so paging can continue.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // getIdToken(true) forces a fresh Firebase ID token for each request, and that token is
        // sent with the API call.
        mAuth.getCurrentUser().getIdToken(true).addOnCompleteListener(task 	-> {
            if(task.isSuccessful()){
                String token = task.getResult().getToken();

                // The endpoint takes a list of place ids; this screen always sends a one-element
                // list with its own place.
                ArrayList<Integer> modalPlaceIds = new ArrayList<>();
                modalPlaceIds.add(placeId);

                Call<List<Waypoint>> call = ApiAdapter.getEndpointApi().getWaypointsData(token, modalPlaceIds, selectedGroupIds, limit, actualOffset);
                call.enqueue(new Callback<List<Waypoint>>() {
                    @Override
                    public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {
                        // The callback removes the indicator row in every branch, so the list
                        // never keeps a stale spinner after a response.
                        List<Waypoint> waypoints = response.body();
                        // A null body, as Retrofit gives for an unsuccessful HTTP response, clears
                        // loadingCards so a later scroll can retry the same offset; noMoreCards is
                        // left unchanged.
                        if(waypoints == null){
                            linearLayout.removeView(v);
                            loadingCards = false;
                            return;
                        }
                        if(!waypoints.isEmpty()){
                            for(Waypoint waypoint: waypoints){
                                //Decrypt waypoint text
                                if(waypoint.getText() != null){
                                    // The key is derived from the waypoint's own workspace id and
                                    // passed as both key arguments; if decryption returns null the
                                    // text stays as received.
                                    String workspaceKey = Encryptor.generateKey(waypoint.getWorkspaceId());
                                    String decryptedText = Encryptor.decrypt(workspaceKey, workspaceKey, waypoint.getText());
                                    if(decryptedText != null){
                                        waypoint.setText(decryptedText);
                                    }
                                }
                                // Card type is chosen in this order: resources == 1 gives a
                                // photo/video card, then isChecklist == 1 a checklist card, then a
                                // non-blank audio file an audio card, otherwise a text card; a
                                // waypoint with no audio and null text gets no card.
                                if(waypoint.getResources() == 1){
                                    inflatePhotoVideoWaypoint(waypoint);
                                }else if(waypoint.getIsChecklist() == 1){
                                    inflateChecklistWaypoint(waypoint);
                                }else{
                                    // matches takes a regex that must match the whole string, so
                                    // only a null name, a single space or an empty string count as
                                    // no audio; two spaces would still go to the audio card.
                                    if(waypoint.getAudioFile() == null || waypoint.getAudioFile().matches(" ") || waypoint.getAudioFile().matches("")){
                                        if(waypoint.getText() != null){
                                            inflateTextWaypoint(waypoint);
                                        }
                                    }else{
                                        inflateAudioWaypoint(waypoint);
                                    }
                                }
                            }
                            // The indicator is removed only after the new cards are appended; then
                            // the flag is cleared and the offset moves one page ahead, for example
                            // from 5 to 10.
                            linearLayout.removeView(v);
                            loadingCards = false;
                            actualOffset += 5;

                            // Posted through the main-thread Handler instead of called directly,
                            // so the new cards can be laid out before the bottom test reads their
                            // positions.
                            new Handler().postDelayed(() -> checkLayoutHeight(), 0);
                        }else{
                            // An empty page ends paging; loadingCards is left true as well, which
                            // also blocks any further request.
                            noMoreCards = true;
                            linearLayout.removeView(v);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                        // On network failure the indicator goes and loadingCards is cleared, so
                        // reaching the bottom again retries the same offset.
                        linearLayout.removeView(v);
                        loadingCards = false;
                    }
                });
            }else{
                // On token failure only the log changes, so the indicator row stays and
                // loadingCards stays true, and no further page is requested from this screen.
                Log.d("TokenError", task.getException().getMessage());
            }
        });
    }

    private void dismiss(){
        finish();
    }

    /**
     * Loads just the waypoint named by Globals.notificationWaypointId; paging is turned off
     * because this list is not offset-based.
     */
    private void getNotificationWaypointData(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    String token = task.getResult().getToken();
                    // This endpoint takes the waypoint id and token in that order, unlike the
                    // paged call, and returns a list that is rendered as-is.
                    Call<List<Waypoint>> call = ApiAdapter.getEndpointApi().getNotificationWaypointData(Globals.notificationWaypointId, token);
                    call.enqueue(new Callback<List<Waypoint>>() {
                        @Override
                        public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {
                            List<Waypoint> waypoints;
                            if(response.body() != null){
                                // The page spinner is stopped in every branch of this callback,
                                // including failure and a token error.
                                loading.stop();
                                waypoints = response.body();
                                // Setting noMoreCards here keeps the scroll listener from calling
                                // the paged endpoint with this screen's place.
                                noMoreCards = true;
                                for(Waypoint waypoint: waypoints){
                                    //Decrypt waypoint text
                                    if(waypoint.getText() != null){
                                        String workspaceKey = Encryptor.generateKey(waypoint.getWorkspaceId());
                                        String decryptedText = Encryptor.decrypt(workspaceKey, workspaceKey, waypoint.getText());
                                        if(decryptedText != null){
                                            waypoint.setText(decryptedText);
                                        }
                                    }
                                    if(waypoint.getResources() == 1){
                                        inflatePhotoVideoWaypoint(waypoint);
                                    }else if(waypoint.getIsChecklist() == 1){
                                        inflateChecklistWaypoint(waypoint);
                                    }else{
                                        if(waypoint.getAudioFile() == null || waypoint.getAudioFile().matches(" ") || waypoint.getAudioFile().matches("")){
                                            if(waypoint.getText() != null){
                                                inflateTextWaypoint(waypoint);
                                            }
                                        }else{
                                            inflateAudioWaypoint(waypoint);
                                        }
                                    }
                                }
                            }else{
                                loading.stop();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                            loading.stop();
                        }
                    });
                }else{
                    loading.stop();
                }
            }
        });
    }

    /**
     * Loads the first page (offset 0) for the place and selected groups, renders it, stops the
     * page spinner, then checks whether the list already sits at its bottom.
     */
    final void getWaypointsData(){
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser().getIdToken(true).addOnCompleteListener(task 	-> {
            if(task.isSuccessful()){
                String token = task.getResult().getToken();

                ArrayList<Integer> modalPlaceIds = new ArrayList<>();
                modalPlaceIds.add(placeId);

                // Offset 0 is fixed here; later pages use actualOffset, which is already one page
                // ahead.
                Call<List<Waypoint>> call = ApiAdapter.getEndpointApi().getWaypointsData(token, modalPlaceIds, selectedGroupIds, limit, 0);
                call.enqueue(new Callback<List<Waypoint>>() {
                    @Override
                    public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {
                        List<Waypoint> waypoints;
                        if(response.body() != null){
                            waypoints = response.body();

                            // A first page shorter than five means nothing more exists: with 3
                            // waypoints, noMoreCards becomes true and scrolling never asks for
                            // more; with exactly 5, paging stays on and a later empty page ends
                            // it.
                            if(waypoints.isEmpty() || waypoints.size() < 5){
                                noMoreCards = true;
                            }
                            for(Waypoint waypoint: waypoints){
                                //Decrypt waypoint text
                                if(waypoint.getText() != null){
                                    String workspaceKey = Encryptor.generateKey(waypoint.getWorkspaceId());
                                    String decryptedText = Encryptor.decrypt(workspaceKey, workspaceKey, waypoint.getText());
                                    if(decryptedText != null){
                                        waypoint.setText(decryptedText);
                                    }
                                }
                                if(waypoint.getResources() == 1){
                                    inflatePhotoVideoWaypoint(waypoint);
                                }else if(waypoint.getIsChecklist() == 1){
                                    inflateChecklistWaypoint(waypoint);
                                }else{
                                    if(waypoint.getAudioFile() == null || waypoint.getAudioFile().matches(" ") || waypoint.getAudioFile().matches("")){
                                        if(waypoint.getText() != null){
                                            inflateTextWaypoint(waypoint);
                                        }
                                    }else{
                                        inflateAudioWaypoint(waypoint);
                                    }
                                }
                            }
                            // The spinner is stopped only after all cards of the page are
                            // appended.
                            loading.stop();
                            // Queued like in addMoreWaypoints so the bottom test runs after the
                            // new cards are laid out.
                            new Handler().postDelayed(() -> checkLayoutHeight(), 0);
                        }else{
                            loading.stop();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                        // Failure is logged and the spinner stopped; noMoreCards stays false, but
                        // no request is made until a scroll reaches the bottom.
                        Log.d("ApiError", t.getMessage());
                        loading.stop();
                    }
                });
            }else{
                loading.stop();
            }
        });
    }

    //********************************************INFLATERS******************************************
    final void inflateTextWaypoint(Waypoint textWaypoint){
        // Builds a text card from the waypoint's author, local time, text, task overlay and
        // comment count, and appends it to the end of linearLayout, so cards keep the response
        // order.
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.preview_cards_text_item, null);

        TextView userName = v.findViewById(R.id.userName);
        userName.setText(textWaypoint.getUserName());

        TextView date = v.findViewById(R.id.dateTextView);
        // getTimePoi turns the stored UTC timestamp into local device time, or gives an empty
        // string if it cannot be parsed.
        String time = getTimePoi(textWaypoint.getCreatedAt());
        date.setText(time);

        ImageView profileImage = v.findViewById(R.id.userImage);
        // No user photo is loaded; every card shows the placeholder drawable.
        profileImage.setImageResource(R.drawable.no_user_image);

        TextView text = v.findViewById(R.id.poiText);
        text.setText(textWaypoint.getText());

        // The task overlay is drawn only for waypoints flagged as tasks; other cards keep the
        // layout's default visibility for those views.
        if(textWaypoint.isHaveTask()){
            setTaskOnView(textWaypoint, v);
        }

        //COMMENTS
        ImageView commentsImageView = v.findViewById(R.id.commentImageView);
        commentsImageView.setImageResource(R.drawable.comment_gray);

        TextView commentsNumber = v.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(textWaypoint.getnComments()));

        //MAIN CARD VIEW
        CardView mainCardView = v.findViewById(R.id.cardView);

        //GO TO CARD VIEW
        mainCardView.setOnClickListener(view -> toTextWaypoint(textWaypoint));

        linearLayout.addView(v);
    }

    final void inflateAudioWaypoint(Waypoint audioWaypoint){
        // Builds an audio card whose player controls are filled in by AsyncTaskGetAudioFile once
        // the audio file is on disk.
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.preview_cards_audio_item, null);

        TextView userName = v.findViewById(R.id.userName);
        userName.setText(audioWaypoint.getUserName());

        TextView date = v.findViewById(R.id.dateTextView);
        String time = getTimePoi(audioWaypoint.getCreatedAt());
        date.setText(time);

        ImageView profileImage = v.findViewById(R.id.userImage);
        profileImage.setImageResource(R.drawable.no_user_image);

        TextView text = v.findViewById(R.id.poiText);
        // Blank text, meaning null, empty or a single space, hides the text view instead of
        // showing an empty line.
        if(audioWaypoint.getText() == null || audioWaypoint.getText().matches("") || audioWaypoint.getText().matches(" ")){
            text.setVisibility(View.GONE);
        }else{
            text.setText(audioWaypoint.getText());
        }

        if(audioWaypoint.isHaveTask()){
            setTaskOnView(audioWaypoint, v);
        }

        //COMMENTS
        ImageView commentsImageView = v.findViewById(R.id.commentImageView);
        commentsImageView.setImageResource(R.drawable.comment_gray);

        TextView commentsNumber = v.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(audioWaypoint.getnComments()));

        //GROUP LOADING
        RotateLoading loading = v.findViewById(R.id.groupLoading);
        // Card-level spinner for the audio download; AsyncTaskGetAudioFile stops it on success and
        // on failure.
        loading.start();

        //MAIN CARD VIEW
        CardView mainCardView = v.findViewById(R.id.cardView);

        //GO TO CARD VIEW
        mainCardView.setOnClickListener(view -> toAudioWaypoint(audioWaypoint));
        // The card cannot be opened until the audio task finishes, and the task re-enables it in
        // both outcomes.
        mainCardView.setEnabled(false);

        //AUDIO FILE
        AsyncTaskGetAudioFile asyncTaskGetAudioFile = new AsyncTaskGetAudioFile(v, audioWaypoint.getAudioFile(), audioWaypoint.getUuid(), mainCardView);
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets several card downloads run at once
        // instead of one after another on AsyncTask's default serial executor.
        asyncTaskGetAudioFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The view is appended before the download ends; the task later looks up its controls
        // inside this same view.
        linearLayout.addView(v);
    }

    final void inflateChecklistWaypoint(Waypoint checklistWaypoint){
        // Checklist cards reuse the four-photo layout and put a fixed checklist drawable in the
        // first image slot; nothing is downloaded, so the card stays enabled.
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.preview_cards_4photo_item, null);

        RoundedImageView image1 = v.findViewById(R.id.image1);

        //MAIN CARD VIEW
        CardView mainCardView = v.findViewById(R.id.cardView);
        mainCardView.setOnClickListener(view -> toChecklistWaypoint(checklistWaypoint));

        image1.setImageResource(R.drawable.checklist);

        TextView userName = v.findViewById(R.id.userName);
        userName.setText(checklistWaypoint.getUserName());

        TextView date = v.findViewById(R.id.dateTextView);
        String time = getTimePoi(checklistWaypoint.getCreatedAt());
        date.setText(time);

        ImageView profileImage = v.findViewById(R.id.userImage);
        profileImage.setImageResource(R.drawable.no_user_image);

        TextView textNumber = v.findViewById(R.id.poiText);
        // The text line is hidden for checklists whatever the waypoint text is.
        textNumber.setVisibility(View.GONE);

        //COMMENTS
        TextView commentsNumber = v.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(checklistWaypoint.getnComments()));

        if(checklistWaypoint.isHaveTask()){
            setTaskOnView(checklistWaypoint, v);
        }

        ImageView commentsImageView = v.findViewById(R.id.commentImageView);
        commentsImageView.setImageResource(R.drawable.comment_gray);

        linearLayout.addView(v);
    }

    final void inflatePhotoVideoWaypoint(Waypoint photoVideoWaypoint){
        // Picks the layout by the number of resources: one to five use the layout with that many
        // slots, and any larger count uses the five-slot layout plus a "+N" overlay.
        View v;
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Example: 7 resources fall to the default branch, five are shown and the overlay reads
        // "+2".
        switch(photoVideoWaypoint.getResourcesList().size()){
            case 1:
                v = inflater.inflate(R.layout.preview_cards_1photo_item, null);
                getOneResource(photoVideoWaypoint, v);
                break;
            case 2:
                v = inflater.inflate(R.layout.preview_cards_2photo_item, null);
                getTwoResources(photoVideoWaypoint, v);
                break;
            case 3:
                v = inflater.inflate(R.layout.preview_cards_3photo_item, null);
                getThreeResources(photoVideoWaypoint, v);
                break;
            case 4:
                v = inflater.inflate(R.layout.preview_cards_4photo_item, null);
                getFourResources(photoVideoWaypoint, v);
                break;
            case 5:
                v = inflater.inflate(R.layout.preview_cards_5photo_item, null);
                getFiveResources(photoVideoWaypoint, v);
                break;
            default:
                v = inflater.inflate(R.layout.preview_cards_5photo_item, null);
                getMoreResources(photoVideoWaypoint, v);
                break;
        }
        TextView userName = v.findViewById(R.id.userName);
        userName.setText(photoVideoWaypoint.getUserName());

        TextView date = v.findViewById(R.id.dateTextView);
        String time = getTimePoi(photoVideoWaypoint.getCreatedAt());
        date.setText(time);

        ImageView profileImage = v.findViewById(R.id.userImage);
        profileImage.setImageResource(R.drawable.no_user_image);

        TextView text = v.findViewById(R.id.poiText);
        // Same blank rule as audio cards: null, empty or a single space hides the text view.
        if (photoVideoWaypoint.getText() == null || photoVideoWaypoint.getText().matches("") || photoVideoWaypoint.getText().matches(" ")) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(photoVideoWaypoint.getText());
        }

        TextView commentsNumber = v.findViewById(R.id.commentsNumber);
        commentsNumber.setText(String.valueOf(photoVideoWaypoint.getnComments()));

        if(photoVideoWaypoint.isHaveTask()){
            // Task views are looked up by the same ids in every photo layout, so setTaskOnView
            // works on any of them.
            setTaskOnView(photoVideoWaypoint, v);
        }

        ImageView commentsImageView = v.findViewById(R.id.commentImageView);
        commentsImageView.setImageResource(R.drawable.comment_gray);

        linearLayout.addView(v);
    }

    //*********************************WAYPOINT RESOURCES MANAGEMENT*********************************
    private void getOneResource(Waypoint photoVideoWaypoint, View v){
        // Shows one image or video slot with a placeholder and spinner, disables the card, and
        // starts one download plus a waiter that re-enables the card.
        RoundedImageView imageView = v.findViewById(R.id.imageView);

        RotateLoading loading = v.findViewById(R.id.groupLoading);

        //MAIN CARD VIEW
        CardView mainCardView = v.findViewById(R.id.cardView);
        // The click handler is installed now but does nothing until AsyncTaskWaiter enables the
        // card after the latch reaches zero.
        mainCardView.setOnClickListener(view -> toPhotoWaypoint(photoVideoWaypoint));
        mainCardView.setEnabled(false);

        ImageView video = v.findViewById(R.id.videoImageView);

        // A flat separator colour fills the slot until the downloaded bitmap replaces it.
        imageView.setImageResource(R.color.separator_color);

        loading.start();

        //RESOURCES
        CountDownLatch count = new CountDownLatch(photoVideoWaypoint.getResourcesList().size());

        // The latch starts at the size of the resource list, and each download task counts it down
        // once in onPostExecute, whether it succeeded or not.
        if (!photoVideoWaypoint.getResourcesList().isEmpty()) {
            try{
                // Blobs live in a container named by the waypoint uuid, and each resource is a
                // block blob named by its resource uuid.
                CloudBlobContainer container = blobClient.getContainerReference(photoVideoWaypoint.getUuid());
                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(0).getResourceUuid(), imageView, mainCardView, loading, video, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                //CALLING WAITER ASYNC TASK
                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, mainCardView);
                // The waiter runs on the thread pool too, so blocking on the latch never holds up
                // the UI thread.
                asyncTaskWaiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (URISyntaxException urISysntax){
                // If the container reference fails, the exception is printed and no download or
                // waiter is started.
                urISysntax.printStackTrace();
            }catch (StorageException storageException){
                storageException.printStackTrace();
            }
        }
    }

    private void getTwoResources(Waypoint photoVideoWaypoint, View v){
        // Two-slot version: resource 0 goes to the left slot and resource 1 to the right, each
        // with its own spinner and video badge.
        RoundedImageView imageView1 = v.findViewById(R.id.imageLeft);
        RoundedImageView imageView2 = v.findViewById(R.id.imageRight);

        ImageView video1 = v.findViewById(R.id.videoLeft);
        ImageView video2 = v.findViewById(R.id.videoRight);

        RotateLoading loading1 = v.findViewById(R.id.loadingLeft);
        RotateLoading loading2 = v.findViewById(R.id.loadingRight);

        //MAIN CARD VIEW
        CardView mainCardView = v.findViewById(R.id.cardView);
        mainCardView.setOnClickListener(view -> toPhotoWaypoint(photoVideoWaypoint));
        mainCardView.setEnabled(false);

        imageView1.setImageResource(R.color.separator_color);
        imageView2.setImageResource(R.color.separator_color);

        loading1.start();
        loading2.start();

        //RESOURCES
        CountDownLatch count = new CountDownLatch(photoVideoWaypoint.getResourcesList().size());

        // Both downloads share one latch of count 2, so the card is enabled only after both have
        // finished.
        if (!photoVideoWaypoint.getResourcesList().isEmpty()) {
            try {
                CloudBlobContainer container = blobClient.getContainerReference(photoVideoWaypoint.getUuid());
                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(0).getResourceUuid(), imageView1, mainCardView, loading1, video1, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources2 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(1).getResourceUuid(), imageView2, mainCardView, loading2, video2, count);
                asyncTaskGetResources2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                //CALLING WAITER ASYNC TASK
                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, mainCardView);
                asyncTaskWaiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (URISyntaxException e) {
                e.printStackTrace();
            }catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    private void getThreeResources(Waypoint photoVideoWaypoint, View v){
        // Three-slot version: resource 0 fills the large image and resources 1 and 2 the small
        // ones; the spinner ids come from the layout as named.
        RoundedImageView bigImage = v.findViewById(R.id.image1);
        RoundedImageView smallImage1 = v.findViewById(R.id.image2);
        RoundedImageView smallImage2 = v.findViewById(R.id.image3);

        ImageView video1 = v.findViewById(R.id.video1);
        ImageView video2 = v.findViewById(R.id.video2);
        ImageView video3 = v.findViewById(R.id.video3);

        RotateLoading bigImageLoading = v.findViewById(R.id.loading1);
        RotateLoading smallImage1Loading = v.findViewById(R.id.placeLoading);
        RotateLoading smallImage2Loading = v.findViewById(R.id.tagLoading);

        //MAIN CARD VIEW
        CardView mainCardView = v.findViewById(R.id.cardView);
        mainCardView.setOnClickListener(view -> toPhotoWaypoint(photoVideoWaypoint));
        mainCardView.setEnabled(false);

        bigImage.setImageResource(R.color.separator_color);
        smallImage1.setImageResource(R.color.separator_color);
        smallImage2.setImageResource(R.color.separator_color);

        bigImageLoading.start();
        smallImage1Loading.start();
        smallImage2Loading.start();

        //RESOURCES
        CountDownLatch count = new CountDownLatch(photoVideoWaypoint.getResourcesList().size());

        // Three downloads count down one shared latch of count 3 before AsyncTaskWaiter enables
        // the card.
        if (!photoVideoWaypoint.getResourcesList().isEmpty()) {
            try{
                CloudBlobContainer container = blobClient.getContainerReference(photoVideoWaypoint.getUuid());
                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(0).getResourceUuid(), bigImage, mainCardView, bigImageLoading, video1, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources2 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(1).getResourceUuid(), smallImage1, mainCardView, smallImage1Loading, video2, count);
                asyncTaskGetResources2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources3 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(2).getResourceUuid(), smallImage2, mainCardView, smallImage2Loading, video3, count);
                asyncTaskGetResources3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                //CALLING WAITER ASYNC TASK
                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, mainCardView);
                asyncTaskWaiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (URISyntaxException e) {
                e.printStackTrace();
            }catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    private void getFourResources(Waypoint photoVideoWaypoint, View v){
        // Four-slot version with the same mapping: first resource in the large slot, the next
        // three in the small slots in list order.
        RoundedImageView bigImage = v.findViewById(R.id.image1);
        RoundedImageView smallImage1 = v.findViewById(R.id.image2);
        RoundedImageView smallImage2 = v.findViewById(R.id.image3);
        RoundedImageView smallImage3 = v.findViewById(R.id.image4);

        ImageView video1 = v.findViewById(R.id.video1);
        ImageView video2 = v.findViewById(R.id.video2);
        ImageView video3 = v.findViewById(R.id.video3);
        ImageView video4 = v.findViewById(R.id.video4);

        RotateLoading bigImageLoading = v.findViewById(R.id.loading1);
        RotateLoading smallImage1Loading = v.findViewById(R.id.placeLoading);
        RotateLoading smallImage2Loading= v.findViewById(R.id.tagLoading);
        RotateLoading smallImage3Loading = v.findViewById(R.id.loading4);

        //MAIN CARD VIEW
        CardView mainCardView = v.findViewById(R.id.cardView);
        mainCardView.setOnClickListener(view -> toPhotoWaypoint(photoVideoWaypoint));
        mainCardView.setEnabled(false);

        bigImage.setImageResource(R.color.separator_color);
        smallImage1.setImageResource(R.color.separator_color);
        smallImage2.setImageResource(R.color.separator_color);
        smallImage3.setImageResource(R.color.separator_color);

        bigImageLoading.start();
        smallImage1Loading.start();
        smallImage2Loading.start();
        smallImage3Loading.start();

        //RESOURCES
        CountDownLatch count = new CountDownLatch(photoVideoWaypoint.getResourcesList().size());

        // The four downloads share one latch of count 4.
        if (!photoVideoWaypoint.getResourcesList().isEmpty()) {
            try{
                CloudBlobContainer container = blobClient.getContainerReference(photoVideoWaypoint.getUuid());
                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(0).getResourceUuid(), bigImage, mainCardView, bigImageLoading, video1, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources2 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(1).getResourceUuid(), smallImage1, mainCardView, smallImage1Loading, video2, count);
                asyncTaskGetResources2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources3 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(2).getResourceUuid(), smallImage2, mainCardView, smallImage2Loading, video3, count);
                asyncTaskGetResources3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources4 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(3).getResourceUuid(), smallImage3, mainCardView, smallImage3Loading, video4, count);
                asyncTaskGetResources4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                //CALLING WAITER ASYNC TASK
                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, mainCardView);
                asyncTaskWaiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (URISyntaxException e) {
                e.printStackTrace();
            }catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    private void getFiveResources(Waypoint photoVideoWaypoint, View v){
        // Five-slot version: the resource list index matches slot order, with image1 taking index
        // 0 and image5 index 4.
        RoundedImageView bigImage = v.findViewById(R.id.image1);
        RoundedImageView smallImage1 = v.findViewById(R.id.image2);
        RoundedImageView smallImage2 = v.findViewById(R.id.image3);
        RoundedImageView smallImage3 = v.findViewById(R.id.image4);
        RoundedImageView smallImage4 = v.findViewById(R.id.image5);

        ImageView video1 = v.findViewById(R.id.video1);
        ImageView video2 = v.findViewById(R.id.video2);
        ImageView video3 = v.findViewById(R.id.video3);
        ImageView video4 = v.findViewById(R.id.video4);
        ImageView video5 = v.findViewById(R.id.video5);

        RotateLoading bigImageLoading = v.findViewById(R.id.loading1);
        RotateLoading smallImage1Loading = v.findViewById(R.id.placeLoading);
        RotateLoading smallImage2Loading = v.findViewById(R.id.tagLoading);
        RotateLoading smallImage3Loading = v.findViewById(R.id.loading4);
        RotateLoading smallImage4Loading = v.findViewById(R.id.loading5);

        //MAIN CARD VIEW
        CardView mainCardView = v.findViewById(R.id.cardView);
        mainCardView.setOnClickListener(view -> toPhotoWaypoint(photoVideoWaypoint));
        mainCardView.setEnabled(false);

        bigImage.setImageResource(R.color.separator_color);
        smallImage1.setImageResource(R.color.separator_color);
        smallImage2.setImageResource(R.color.separator_color);
        smallImage3.setImageResource(R.color.separator_color);
        smallImage4.setImageResource(R.color.separator_color);

        bigImageLoading.start();
        smallImage1Loading.start();
        smallImage2Loading.start();
        smallImage3Loading.start();
        smallImage4Loading.start();

        //RESOURCES
        CountDownLatch count = new CountDownLatch(photoVideoWaypoint.getResourcesList().size());

        // The five downloads share one latch of count 5.
        if (!photoVideoWaypoint.getResourcesList().isEmpty()) {
            try{
                CloudBlobContainer container = blobClient.getContainerReference(photoVideoWaypoint.getUuid());
                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(0).getResourceUuid(), bigImage, mainCardView, bigImageLoading, video1, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources2 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(1).getResourceUuid(), smallImage1, mainCardView, smallImage1Loading, video2, count);
                asyncTaskGetResources2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources3 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(2).getResourceUuid(), smallImage2, mainCardView, smallImage2Loading, video3, count);
                asyncTaskGetResources3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources4 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(3).getResourceUuid(), smallImage3, mainCardView, smallImage3Loading, video4, count);
                asyncTaskGetResources4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources5 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(4).getResourceUuid(), smallImage4, mainCardView, smallImage4Loading, video5, count);
                asyncTaskGetResources5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                //CALLING WAITER ASYNC TASK
                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, mainCardView);
                asyncTaskWaiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (URISyntaxException e) {
                e.printStackTrace();
            }catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    private void getMoreResources(Waypoint photoVideoWaypoint, View v){
        // Used for more than five resources: the first five fill the slots, the rest are only
        // downloaded to disk, and the "+N" overlay appears once every download, shown or not, has
        // finished.
        RoundedImageView bigImage = v.findViewById(R.id.image1);
        RoundedImageView smallImage1 = v.findViewById(R.id.image2);
        RoundedImageView smallImage2 = v.findViewById(R.id.image3);
        RoundedImageView smallImage3 = v.findViewById(R.id.image4);
        RoundedImageView smallImage4 = v.findViewById(R.id.image5);
        RoundedImageView plusImage = v.findViewById(R.id.plusBackground);

        TextView plusTextView = v.findViewById(R.id.plusTextView);

        ImageView video1 = v.findViewById(R.id.video1);
        ImageView video2 = v.findViewById(R.id.video2);
        ImageView video3 = v.findViewById(R.id.video3);
        ImageView video4 = v.findViewById(R.id.video4);
        ImageView video5 = v.findViewById(R.id.video5);

        RotateLoading bigImageLoading = v.findViewById(R.id.loading1);
        RotateLoading smallImage1Loading = v.findViewById(R.id.placeLoading);
        RotateLoading smallImage2Loading = v.findViewById(R.id.tagLoading);
        RotateLoading smallImage3Loading = v.findViewById(R.id.loading4);
        RotateLoading smallImage4Loading = v.findViewById(R.id.loading5);

        //MAIN CARD VIEW
        CardView mainCardView = v.findViewById(R.id.cardView);
        mainCardView.setOnClickListener(view -> toPhotoWaypoint(photoVideoWaypoint));
        mainCardView.setEnabled(false);

        bigImage.setImageResource(R.color.separator_color);
        smallImage1.setImageResource(R.color.separator_color);
        smallImage2.setImageResource(R.color.separator_color);
        smallImage3.setImageResource(R.color.separator_color);
        smallImage4.setImageResource(R.color.separator_color);

        bigImageLoading.start();
        smallImage1Loading.start();
        smallImage2Loading.start();
        smallImage3Loading.start();
        smallImage4Loading.start();

        // The overlay background colour is set now, but the background and text only become
        // visible in AsyncTaskWaiter.onPostExecute.
        plusImage.setImageResource(R.color.color_primary_2);
        // N counts resources beyond the five shown; with 8 resources the text is "+3".
        String plus = "+" + (photoVideoWaypoint.getResourcesList().size() - 5);
        plusTextView.setText(plus);

        //RESOURCES
        CountDownLatch count = new CountDownLatch(photoVideoWaypoint.getResourcesList().size());

        // The latch covers every resource, not just the five shown, so the extra downloads also
        // hold the card disabled.
        if (!photoVideoWaypoint.getResourcesList().isEmpty()) {
            try {

                CloudBlobContainer container = blobClient.getContainerReference(photoVideoWaypoint.getUuid());

                //GET THE FIRST 5 RESOURCES
                AsyncTaskGetResources asyncTaskGetResources1 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(0).getResourceUuid(), bigImage, mainCardView, bigImageLoading, video1, count);
                asyncTaskGetResources1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources2 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(1).getResourceUuid(), smallImage1, mainCardView, smallImage1Loading, video2, count);
                asyncTaskGetResources2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources3 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(2).getResourceUuid(), smallImage2, mainCardView, smallImage2Loading, video3, count);
                asyncTaskGetResources3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources4 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(3).getResourceUuid(), smallImage3, mainCardView, smallImage3Loading, video4, count);
                asyncTaskGetResources4.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncTaskGetResources asyncTaskGetResources5 = new AsyncTaskGetResources(container, photoVideoWaypoint.getResourcesList().get(4).getResourceUuid(), smallImage4, mainCardView, smallImage4Loading, video5, count);
                asyncTaskGetResources5.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                //GET THE REMAINING RESOURCES
                for(int i = 5; i < photoVideoWaypoint.getResourcesList().size(); i ++) {
                    // Extra resources get no slot; AsyncTaskGetExtraResources only caches the file
                    // and counts the shared latch down.
                    AsyncTaskGetExtraResources asyncTaskGetExtraResources = new AsyncTaskGetExtraResources(container, photoVideoWaypoint.getResourcesList().get(i).getResourceUuid(), mainCardView, count, plusImage, plusTextView);
                    asyncTaskGetExtraResources.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                //CALLING WAITER ASYNC TASK
                AsyncTaskWaiter asyncTaskWaiter = new AsyncTaskWaiter(count, mainCardView, plusImage, plusTextView);
                // The four-argument waiter also makes the overlay visible after the latch opens.
                asyncTaskWaiter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }catch (URISyntaxException e) {
                e.printStackTrace();
            }catch (StorageException e) {
                e.printStackTrace();
            }
        }
    }

    //************************************************CARD*******************************************
    private void toPhotoWaypoint(Waypoint waypoint){
        // Opens the photo/video card screen with the user, waypoint and place context; "fromPlace"
        // is always true from this list.
        Intent intent = new Intent(getApplicationContext(), PhotoVideoWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", placeName);
        intent.putExtra("workspaceId", workspaceId);
        intent.putExtra("fromNotification", fromNotification);
        intent.putExtra("fromPlace", true);
        // Only the first selected group is forwarded, and only when a group was selected.
        if(!selectedGroupIds.isEmpty()){
            intent.putExtra("workgroupId",  selectedGroupIds.get(0));
        }
        // Request code 123 lets onActivityResult pass a RESULT_OK from the card screen back to
        // this screen's caller.
        startActivityForResult(intent,123);
    }

    private void toTextWaypoint(Waypoint waypoint){
        // Opens the text card screen with the same extras as the other card types.
        Intent intent = new Intent(getApplicationContext(), TextWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", placeName);
        intent.putExtra("workspaceId", workspaceId);
        intent.putExtra("fromNotification", fromNotification);
        intent.putExtra("fromPlace", true);
        if(!selectedGroupIds.isEmpty()){
            intent.putExtra("workgroupId",  selectedGroupIds.get(0));
        }
        startActivityForResult(intent,123);
    }

    private void toAudioWaypoint(Waypoint waypoint){
        // Opens the audio card screen with the same extras as the other card types.
        Intent intent = new Intent(getApplicationContext(), AudioWaypointCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", placeName);
        intent.putExtra("workspaceId", workspaceId);
        intent.putExtra("fromNotification", fromNotification);
        intent.putExtra("fromPlace", true);
        if(!selectedGroupIds.isEmpty()){
            intent.putExtra("workgroupId",  selectedGroupIds.get(0));
        }
        startActivityForResult(intent,123);
    }

    private void toChecklistWaypoint(Waypoint waypoint){
        // Opens the checklist card screen with the same extras as the other card types.
        Intent intent = new Intent(getApplicationContext(), ChecklistCardActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", waypoint);
        intent.putExtra("placeName", placeName);
        intent.putExtra("workspaceId", workspaceId);
        intent.putExtra("fromNotification", fromNotification);
        intent.putExtra("fromPlace", true);
        if(!selectedGroupIds.isEmpty()){
            intent.putExtra("workgroupId",  selectedGroupIds.get(0));
        }
        startActivityForResult(intent,123);
    }

    //************************************AFTER DELETING MANAGEMENT**********************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from any screen started with code 123 (a card or post creation) makes this
        // screen finish with RESULT_OK and an empty intent, passing the signal on to its own
        // caller; other results go to the superclass.
        if(requestCode == 123 && resultCode == RESULT_OK){
            setResult(RESULT_OK, new Intent());
            finish();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //********************************************ASYNC TASKS*****************************************
    private class AsyncTaskWaiter extends AsyncTask<Void, Void, Void>{
        /**
         * Waits on one card's latch in the background and then enables the card on the UI thread;
         * the second constructor also reveals the "+N" overlay.
         */
        CountDownLatch count;

        private CardView cardView;

        private RoundedImageView plusBackground;
        private TextView plusTextView;

        /**
         * Only the four-argument constructor sets this, so the two-argument waiter never touches
         * the overlay views, which stay null.
         */
        private boolean extraResources = false;

        private AsyncTaskWaiter(CountDownLatch count, CardView cardView) {
            this.count = count;
            this.cardView = cardView;
        }

        private AsyncTaskWaiter(CountDownLatch count, CardView cardView, RoundedImageView plusBackground, TextView plusTextView) {
            this.count = count;
            this.cardView = cardView;
            this.plusBackground = plusBackground;
            this.plusTextView = plusTextView;
            this.extraResources = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // await blocks a pool thread until every download task of the card has counted
                // down; each card with resources holds one pool thread this way.
                count.await();
            } catch(InterruptedException e){
                // An interruption is printed and the task still completes, so onPostExecute
                // enables the card anyway.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            cardView.setEnabled(true);
            if(extraResources){
                plusBackground.setVisibility(View.VISIBLE);
                plusTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class AsyncTaskGetResources extends AsyncTask<Void, Void, String> {

        private CloudBlobContainer container;
        private String resourceUuid;
        private RoundedImageView imageView;
        private CardView cardView;
        private RotateLoading loading;
        private CountDownLatch count;
        private ImageView video;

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
            ByteArrayOutputStream byteArrayOutputStream = null;
            CloudBlockBlob cloudBlockBlob = null;
            // mkdir creates only the last folder, which works because getExternalFilesDir already
            // returns an existing app folder.
            File folder = new File(getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if(!folder.exists()){
                folder.mkdir();
            }
            // The full local path is both the file target and the key in Globals.downloadedPaths.
            final String path = getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;
            // A cached path skips the network and goes straight to onPostExecute with the existing
            // file.
            if(!Globals.downloadedPaths.contains(path)){
                byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    cloudBlockBlob =  this.container.getBlockBlobReference(resourceUuid);
                    cloudBlockBlob.downloadAttributes();
                    // The whole blob is buffered in memory and then written to the file in one
                    // step.
                    cloudBlockBlob.download(byteArrayOutputStream);
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    byteArrayOutputStream.writeTo(fileOutputStream);
                    fileOutputStream.close();
                    byteArrayOutputStream.close();
                    return path;
                } catch (Exception e) {
                    // Any exception during download or write gives a null result, which
                    // onPostExecute treats as a failed slot.
                    return null;
                }
            }else{
                return path;
            }
        }

        @Override
        protected void onPostExecute(String resource) {
            if(resource != null){
                // The path is added to the shared cache on the UI thread, only after a successful
                // download or a cache hit.
                if(!Globals.downloadedPaths.contains(resource)){
                    Globals.downloadedPaths.add(resource);
                }
                Bitmap bitmap;
                // File type comes only from the end of the path, that is, of the resource uuid:
                // "jpg" or "jpeg" is decoded as a bitmap, "mp4" gets a video thumbnail and play
                // badge, and anything else shows the PDF icon.
                if(resource.endsWith("jpg") || resource.endsWith("jpeg")){
                    bitmap = BitmapFactory.decodeFile(resource);
                    imageView.setImageBitmap(bitmap);
                }else if(resource.endsWith("mp4")){
                    // FULL_SCREEN_KIND asks for a large thumbnail from the local file; the play
                    // badge over it marks the slot as video.
                    bitmap = ThumbnailUtils.createVideoThumbnail(resource, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    imageView.setImageBitmap(bitmap);
                    video.setImageResource(R.drawable.play_video);
                    video.setVisibility(View.VISIBLE);
                }else{
                    imageView.setImageResource(R.drawable.pdf_icon);
                }
                // Both branches stop the spinner and count down exactly once, so the waiter is
                // always released even when a download fails.
                loading.stop();
                count.countDown();
            }else{
                loading.stop();
                count.countDown();
            }
        }
    }

    private class AsyncTaskGetExtraResources extends AsyncTask<Void, Void, Void> {

        private CloudBlobContainer container;
        private String resourceUuid;
        private CardView cardView;
        private CountDownLatch count;

        private RoundedImageView plusBackground;
        private TextView plusTextView;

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
            ByteArrayOutputStream byteArrayOutputStream = null;
            CloudBlockBlob cloudBlockBlob = null;
            File folder = new File(getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if(!folder.exists()){
                folder.mkdir();
            }
            final String path = getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;
            if(!Globals.downloadedPaths.contains(path)){
                byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    cloudBlockBlob =  this.container.getBlockBlobReference(resourceUuid);
                    cloudBlockBlob.downloadAttributes();
                    cloudBlockBlob.download(byteArrayOutputStream);
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    byteArrayOutputStream.writeTo(fileOutputStream);
                    fileOutputStream.close();
                    byteArrayOutputStream.close();
                    // Unlike AsyncTaskGetResources, this task records the path from the background
                    // thread, since it has no onPostExecute display step.
                    if(!Globals.downloadedPaths.contains(path)){
                        Globals.downloadedPaths.add(path);
                    }
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resource) {
            // Counts down whatever the download result was, so the shared latch can always reach
            // zero.
            count.countDown();
        }
    }

    private class AsyncTaskGetAudioFile extends AsyncTask<Void, Void, String>{

        private View v;
        private String resourceUuid;
        private String waypointUuid;
        private CardView cardView;

        private AsyncTaskGetAudioFile(View v, String resourceUuid, String waypointUuid, CardView cardView) {
            this.v = v;
            this.resourceUuid = resourceUuid;
            this.waypointUuid = waypointUuid;
            this.cardView = cardView;
        }

        @Override
        protected String doInBackground(Void... voids) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            CloudBlockBlob cloudBlockBlob = null;
            CloudBlobContainer container;

            File folder = new File(getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if(!folder.exists()){
                folder.mkdir();
            }
            // The audio file name is used as the local file name and as the key in
            // Globals.downloadedPaths.
            final String path = getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resourceUuid;

            if(!Globals.downloadedPaths.contains(path)){
                byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    // The container reference is resolved here in the background from blobClient,
                    // rather than being passed in as for photos.
                    container = blobClient.getContainerReference(waypointUuid);
                    cloudBlockBlob =  container.getBlockBlobReference(resourceUuid);
                    cloudBlockBlob.downloadAttributes();
                    cloudBlockBlob.download(byteArrayOutputStream);
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    byteArrayOutputStream.writeTo(fileOutputStream);
                    fileOutputStream.close();
                    // A successful write returns the path; any exception returns null and leaves
                    // the card without a player.
                    return path;
                } catch (Exception e) {
                    return null;
                }
            }else{
                return path;
            }
        }

        @Override
        @SneakyThrows
        protected void onPostExecute(String resource) {
            if(resource != null){
                // The path is added to the shared cache only after the file exists on disk.
                if(!Globals.downloadedPaths.contains(resource)){
                    Globals.downloadedPaths.add(resource);
                }
                RotateLoading loading = v.findViewById(R.id.groupLoading);
                ImageView play = v.findViewById(R.id.playButton);
                ImageView pause = v.findViewById(R.id.pauseButton);
                TextView duration = v.findViewById(R.id.audioTime);
                SeekBar seekBar = v.findViewById(R.id.audioBar);

                play.setImageResource(R.drawable.audio_play_button);
                pause.setImageResource(R.drawable.audio_pause_button);

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(resource);
                // The duration metadata is a string in milliseconds and is parsed into outSeconds,
                // despite its name.
                long outSeconds = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                String format;
                // Seconds under 10 get a leading zero: 125000 ms gives 125000 / 60000 = 2 minutes
                // and 125000 % 60000 / 1000 = 5 seconds, shown as "2:05 min"; 75000 ms gives "1:15
                // min".
                if((outSeconds % 60000 / 1000) < 10){
                    format = (outSeconds / 60000) + ":0" + String.valueOf((outSeconds % 60000 / 1000));
                }else{
                    format = (outSeconds / 60000) + ":" + String.valueOf((outSeconds % 60000 / 1000));
                }
                duration.setText(format + " min");
                // The retriever is released once the duration is read, since it is not needed
                // again.
                mediaMetadataRetriever.release();

                //AUDIO PLAYER
                play.setVisibility(View.VISIBLE);
                // Only the play view is made visible; the pause view keeps its layout visibility
                // and is handed to the player below.
                duration.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);

                //AUDIO PLAYER
                AudioWife audioWife = new AudioWife();
                // The player is bound to this card's play and pause views and seek bar, reading
                // the local file through a parsed Uri.
                audioWife.init(getApplicationContext(), Uri.parse(resource))
                        .setPlayView(play)
                        .setPauseView(pause)
                        .setSeekBar(seekBar);

                // Kept in audioPlayers so onStop and onDestroy can reach every player this screen
                // created.
                audioPlayers.add(audioWife);

                loading.stop();
                // The card is enabled only after the player is ready, so opening it never races
                // the download.
                cardView.setEnabled(true);
            }else{
                ((RotateLoading) v.findViewById(R.id.groupLoading)).stop();
                // On failure the spinner stops and the card is enabled, but the player controls
                // stay hidden.
                cardView.setEnabled(true);
            }
        }
    }

    //********************************************TIME***********************************************
    private String getTimePoi(String poiTimeStamp){
        // Parses an ISO-style UTC timestamp with milliseconds and a literal trailing Z, then
        // formats it in the device time zone as day, full month name, year and 24-hour time in the
        // device locale.
        String time = "";
        try {
            SimpleDateFormat UTCFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            UTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = UTCFormat.parse(poiTimeStamp);

            SimpleDateFormat currentTimeZoneFormat = new SimpleDateFormat("d MMMM yyyy - HH:mm", Locale.getDefault());
            currentTimeZoneFormat.setTimeZone(TimeZone.getDefault());
            time = currentTimeZoneFormat.format(date);

        } catch (ParseException e) {
            // A parse failure is printed and the empty string is returned, so the card shows no
            // date.
            e.printStackTrace();
        }
        return time;
    }

    private String getTaskTime(String poiTimeStamp){
        // Same UTC parsing as getTimePoi, but the result is a short day/month/year date used for
        // task deadlines.
        String time = "";
        try {
            SimpleDateFormat UTCFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            UTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = UTCFormat.parse(poiTimeStamp);

            SimpleDateFormat currentTimeZoneFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            currentTimeZoneFormat.setTimeZone(TimeZone.getDefault());
            time = currentTimeZoneFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    //***********************************************TASK********************************************
    private void setTaskOnView(Waypoint waypoint, View v){
        //PROFILE IMAGE
        ImageView profileImageView = v.findViewById(R.id.userTaskImageView);
        // Shows the task overlay: a placeholder assignee image, a state icon, the assignee name
        // and, if there is an expire date, a coloured due-date row.
        profileImageView.setImageResource(R.drawable.no_user_image);
        profileImageView.setVisibility(View.VISIBLE);

        //TASK STATE
        ImageView taskState = v.findViewById(R.id.taskImageView);
        taskState.setVisibility(View.VISIBLE);
        // Starting icon: green check when completed, grey exclamation otherwise; the expire-date
        // block below may replace it.
        if(waypoint.getCompleted()){
            taskState.setImageResource(R.drawable.check_green);
        }else{
            taskState.setImageResource(R.drawable.exclamation_gray);
        }

        TextView userTaskName = v.findViewById(R.id.userTaskNameTextView);
        // A null assignee name leaves whatever text the layout already holds.
        if(waypoint.getUserTaskName() != null){
            userTaskName.setText(waypoint.getUserTaskName());
        }

        // With an expire date, colours mean: completed late is orange, completed on time is green,
        // open and past due is red, and open and not yet due keeps the grey icons.
        if(waypoint.getExpireDate() != null){
            //DATE LAYOUT
            ConstraintLayout dateLayout = v.findViewById(R.id.taskDateLayout);
            dateLayout.setVisibility(View.VISIBLE);

            //DATE
            TextView dateTextView = v.findViewById(R.id.expireDateTextView);
            dateTextView.setText(getTaskTime(waypoint.getExpireDate()));

            //CALENDAR
            ImageView calendarImageView = v.findViewById(R.id.calendarImageView);
            calendarImageView.setImageResource(R.drawable.calendar_gray);

            // The TimeUtils check gets the expire date first and the completed date second; a true
            // result selects the orange set, false the green set.
            if(waypoint.getCompleted()){
                //CHECK IF THE TASK WAS COMPLETED AFTER EXPIRE DATE
                if(TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null,
                        waypoint.getCompletedDate(), null)){
                    taskState.setImageResource(R.drawable.check_orange);
                    calendarImageView.setImageResource(R.drawable.calendar_orange);
                    dateTextView.setTextColor(getResources().getColor(R.color.color_secondary_2));
                }else{
                    taskState.setImageResource(R.drawable.check_green);
                    calendarImageView.setImageResource(R.drawable.calendar_green);
                    dateTextView.setTextColor(getResources().getColor(R.color.app_green_color));
                }
            }else{
                //TASK IS NOT COMPLETED, CHECK IF EXPIRE DATE IS BEFORE THE CURRENT DATE
                Date currentDate = new Date();
                // For open tasks the current time is passed as a Date in the fourth slot instead
                // of a string; a true result turns the icon, calendar and date red.
                if(TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null,
                        null, currentDate)){
                    taskState.setImageResource(R.drawable.exclamation_red);
                    calendarImageView.setImageResource(R.drawable.calendar_red);
                    dateTextView.setTextColor(getResources().getColor(R.color.app_red_color));
                }
            }


        }

        // A non-null response waypoint id shows the reply icon, whether or not an expire date
        // exists.
        if(waypoint.getResponseWaypointId() != null){
            ImageView responseIcon = v.findViewById(R.id.waypointResponseImageView);
            responseIcon.setImageResource(R.drawable.response_gray);
            responseIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // Each player is paused when the screen leaves view, so audio does not keep playing behind
        // another activity.
        if(!audioPlayers.isEmpty()){
            for(AudioWife audioPlayer: audioPlayers){
                audioPlayer.pause();
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // All players are released and the list cleared before destruction, so none outlive this
        // screen.
        for(AudioWife audioPlayer: audioPlayers){
            audioPlayer.release();
        }
        audioPlayers.clear();
        super.onDestroy();
    }
}
