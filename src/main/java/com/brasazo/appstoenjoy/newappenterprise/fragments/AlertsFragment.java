/*
 * Shows a paged list of alert cards for the selected workspace. Two observed values, the signed-in
 * user and the selected workspace, feed checkPreviousSpace, which calls refreshData when the
 * workspace changes. Pages are fetched through the REST adapter with a freshly refreshed Firebase
 * ID token and turned into card views by loadAlert. Scrolling to the bottom, or a list shorter
 * than the screen, asks for the next page. Card media is downloaded from Azure blob storage on
 * background tasks into a local downloads folder, and the shared Globals.downloadedPaths list lets
 * later cards reuse those files.
 */
package com.brasazo.appstoenjoy.newappenterprise.fragments;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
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
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Alert;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Resource;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.WorkgroupName;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.victor.loading.rotate.RotateLoading;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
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

public class AlertsFragment extends Fragment {
    /**
     * userId stays -1 until a user arrives, and no load starts before that. previousSpaceId holds
     * the last workspace that was loaded; it starts at 0, so the first selected id other than 0
     * triggers the first load.
     */
    private int userId =-1, previousSpaceId= 0;
    private CloudBlobClient blobClient;
    private String tokenId;
    private CloudStorageAccount storageAccount;
    private TextView noSpaces;
    private NestedScrollView scrollView;
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    private boolean userVisible = false;
    /**
     * Null until the workspace observer first fires. The value -1 means there is no workspace and
     * shows the noSpaces message instead of alerts.
     */
    private Integer selectedWorkspaceId;
    /**
     * Holds every audio player created by the audio-card tasks, so they can be released when the
     * list is rebuilt or the view is destroyed.
     */
    ArrayList<AudioWife> audioPlayers = new ArrayList<>();
    /**
     * loadingCards blocks a second page request while one is in flight. noMoreCards is set once a
     * page returns fewer than 5 alerts, and it stops further paging until the next refresh.
     */
    boolean loadingCards= true, noMoreCards= false;
    /**
     * Offset of the next page to request. The first page always uses offset 0, so this starts at 5
     * and grows by 5 after each non-empty extra page.
     */
    int actualOffset=5;
    private int limit=5;
    /**
     * Separate pool for AsyncTaskWaiter, so its blocking await does not hold a thread of the pool
     * that runs the downloads it is waiting for.
     */
    private final ExecutorService waiterExecutor = Executors.newCachedThreadPool();
    LinearLayout linearLayout;
    RotateLoading rotateLoading;
    TextView noAlerts;
    SwipeRefreshLayout swipeRefreshLayout;

    public AlertsFragment() { }

    public static AlertsFragment newInstance() {
        AlertsFragment fragment = new AlertsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The blob client is built once per fragment. If the connection string fails to parse,
        // only the stack trace is printed and blobClient stays null.
        try {
            storageAccount = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN);
            blobClient = storageAccount.createCloudBlobClient();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_alerts, container, false);

        rotateLoading  = (RotateLoading) v.findViewById(R.id.groupLoading);
        rotateLoading.start();

        linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout);
        noAlerts = (TextView) v.findViewById(R.id.textView);
        noSpaces = (TextView) v.findViewById(R.id.noSpaces);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        scrollView = (NestedScrollView) v.findViewById(R.id.scrollView);
        // Pull-to-refresh reloads the first page in place, without clearing the list first as
        // refreshData does.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadAlerts();
            }
        });

        // Load the next page once the list is scrolled to the bottom
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Fires only when the content's bottom lines up exactly with the viewport's
                // bottom, which means fully scrolled down. The guard then marks a load in progress
                // and appends a spinner row, which addMoreAlerts removes when it finishes.
                if (scrollView.getChildAt(0).getBottom() == (scrollView.getHeight() + scrollView.getScrollY())) {
                    if(!loadingCards && !noMoreCards){
                        swipeRefreshLayout.setEnabled(false);
                        loadingCards= true;
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View loadingView = inflater.inflate(R.layout.loading_indicator_cards_list,null);
                        linearLayout.addView(loadingView);
                        addMoreAlerts(loadingView);
                    }
                }
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
        // Refresh stays off until the first page has loaded, because getAlerts turns it back on.
        swipeRefreshLayout.setEnabled(false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both observers are tied to this fragment's lifecycle and both go through
        // checkPreviousSpace, so a load waits until user, workspace and visibility are all known,
        // whichever of them arrives last.
        Globals.user.observe(this, new Observer<UserEntity>() {
            @Override
            public void onChanged(UserEntity userEntity) {
                if(userEntity!= null){
                    userId = userEntity.getUserId();
                    checkPreviousSpace();
                }
            }
        });
        Globals.selectedWorkspaceId.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer mSelectedWorkspaceId) {
                if(mSelectedWorkspaceId != null){
                    selectedWorkspaceId = mSelectedWorkspaceId;
                    checkPreviousSpace();
                }
            }
        });
    }

    public void checkPreviousSpace(){
        // Loads only once all three conditions hold, and only when the workspace differs from the
        // one last loaded. Setting the same workspace again, or a new user in the same workspace,
        // does not reload.
        if( userId!= -1 && selectedWorkspaceId !=null && userVisible){
            if(selectedWorkspaceId!= previousSpaceId){
                previousSpaceId = selectedWorkspaceId;
                refreshData();
            }
        }
    }

    public void setUserVisible(boolean isVisible){
        // Only stores the flag. A load happens on the next call to checkPreviousSpace.
        userVisible = isVisible;
    }
    private void refreshData(){
        // Resets every paging flag and releases the old audio players before fetching, so nothing
        // from the previous workspace stays on screen or keeps playing.
        linearLayout.removeAllViews();
        rotateLoading.start();
        noAlerts.setVisibility(View.INVISIBLE);
        noSpaces.setVisibility(View.INVISIBLE);
        swipeRefreshLayout.setEnabled(false);
        loadingCards= true;
        actualOffset=5;
        releaseAudioPlayers();
        audioPlayers = new ArrayList<>();
        noMoreCards= false;

        // The observer only stores non-null values, so this is reached with a workspace id set. A
        // value of -1 ends here with the no-spaces message and makes no request.
        if(selectedWorkspaceId.intValue() == -1){
            rotateLoading.stop();
            noSpaces.setVisibility(View.VISIBLE);
        }else{
            getAlerts();
        }
    }

    private void reloadAlerts(){
        loadingCards= true;
        noMoreCards= false;
        // Passing true to getIdToken forces a fresh token on each request. The first page is
        // fetched again from offset 0 with the same page size.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    String tokenId = task.getResult().getToken();
                    Call<List<Alert>> alerts = ApiAdapter.getEndpointApi().getAlerts(selectedWorkspaceId,userId, tokenId, 0, limit);
                    alerts.enqueue(new Callback<List<Alert>>() {
                        @Override
                        public void onResponse(Call<List<Alert>> call, Response<List<Alert>> response) {
                            List<Alert> alerts = response.body();
                            // A null body means the server answered without a usable list. The
                            // current cards stay, and only the refresh spinner and the loading
                            // flag are reset.
                            if(alerts == null){
                                swipeRefreshLayout.setRefreshing(false);
                                loadingCards= false;
                                return;
                            }

                            // The list is hidden while it is emptied and rebuilt, then shown again
                            // once the new cards are added.
                            linearLayout.setVisibility(View.INVISIBLE);
                            linearLayout.removeAllViews();

                            if(alerts.isEmpty()){
                                noAlerts.setVisibility(View.VISIBLE);
                                noMoreCards= true;
                            }else{
                                noAlerts.setVisibility(View.INVISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(getActivity());
                                View view =inflater.inflate(R.layout.item_separator_alerts_list_white,null);
                                linearLayout.addView(view);
                                for (Alert a: alerts) {
                                    loadAlert(a);
                                    view = inflater.inflate(R.layout.item_separator_alerts_list_white,null);
                                    linearLayout.addView(view);


                                }
                            }
                            // A page shorter than 5 means the server has no more alerts. For
                            // example, 3 results set noMoreCards and stop scroll paging.
                            if(alerts.size()< 5 ){
                                noMoreCards= true;
                            }
                            linearLayout.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                            loadingCards= false;
                            // The next scroll-triggered page starts after the first five again,
                            // because this reload replaced the whole list.
                            actualOffset=5;
                            // The loop above runs on the main thread, so the audio tasks it starts
                            // cannot finish before this line. Their players therefore go into the
                            // new list, and only the players of the removed cards are released.
                            releaseAudioPlayers();
                            audioPlayers = new ArrayList<>();

                            // The check runs 100 ms later so the cards just added have had a
                            // chance to be laid out before their height is measured.
                            final Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                checkLayoutHeight();
                            }, 100);
                        }

                        @Override
                        public void onFailure(Call<List<Alert>> call, Throwable e) {
                            swipeRefreshLayout.setRefreshing(false);
                            loadingCards= false;
                        }
                    });
                }
            }
        });


    }

    // Loads more alerts while the list doesn't fill the visible area
    final void checkLayoutHeight(){

        // Uses <= rather than ==, so it also fires when the content is shorter than the viewport.
        // That keeps loading pages until the screen is filled or the server runs out.
        if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
            // Each page it loads ends by posting this check again, so a short list keeps filling
            // one page at a time.
            if( !loadingCards && !noMoreCards){
                swipeRefreshLayout.setEnabled(false);
                loadingCards= true;
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View loadingView = inflater.inflate(R.layout.loading_indicator_cards_list,null);
                linearLayout.addView(loadingView);
                addMoreAlerts(loadingView);
            }
        }
    }

    /**
     * Requests the page at actualOffset and appends its cards after the existing ones. loadingView
     * is the spinner row added by the caller, and every server response or failure removes it.
     */
    private void addMoreAlerts(View loadingView){

        Log.d("ggg","MoreAlerts");
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if(task.isSuccessful()){
                            String tokenId = task.getResult().getToken();
                            // Example: after the first page, actualOffset is 5, so this asks for
                            // alerts 5 to 9. A full page moves the offset to 10.
                            Call<List<Alert>> alerts = ApiAdapter.getEndpointApi().getAlerts(selectedWorkspaceId,userId, tokenId, actualOffset, limit);
                            alerts.enqueue(new Callback<List<Alert>>() {
                                @Override
                                public void onResponse(Call<List<Alert>> call, Response<List<Alert>> response) {
                                    List<Alert> alerts = response.body();
                                    // A null body ends the attempt without changing the offset, so
                                    // the same page is asked for again on the next scroll.
                                    if(alerts == null){
                                        linearLayout.removeView(loadingView);
                                        swipeRefreshLayout.setEnabled(true);
                                        loadingCards= false;
                                        return;
                                    }

                                    if(alerts.isEmpty()){
                                        linearLayout.removeView(loadingView);
                                        noMoreCards= true;
                                    }else{
                                        linearLayout.removeView(loadingView);
                                        // The offset grows by a fixed 5, not by the number of
                                        // alerts returned. A short page also sets noMoreCards just
                                        // below, so no later request uses that offset.
                                        actualOffset=actualOffset+5;

                                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                                        for (Alert a: alerts) {
                                            loadAlert(a);
                                            View view =inflater.inflate(R.layout.item_separator_alerts_list_white,null);
                                            linearLayout.addView(view);
                                        }
                                    }
                                    // Refresh is turned back on only after a page attempt
                                    // finishes, because it was turned off while this page loaded.
                                    if(alerts.size()< 5){
                                        noMoreCards= true;
                                    }
                                    swipeRefreshLayout.setEnabled(true);
                                    loadingCards= false;

                                    final Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        checkLayoutHeight();
                                    }, 100);
                                }

                                @Override
                                public void onFailure(Call<List<Alert>> call, Throwable e) {
                                    linearLayout.removeView(loadingView);
                                    swipeRefreshLayout.setEnabled(true);
                                    loadingCards= false;
                                    Log.d("ApiError", e.getMessage());
                                }
                            });
                        }else{
                            Log.d("TokenError", task.getException().getMessage());
                        }
                    }
                });
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * First-page load used by refreshData. Unlike reloadAlerts, it appends to the list that
     * refreshData has just emptied and stops the central spinner when done.
     */
    private void getAlerts(){
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    // The token is stored in the field here, while the other two loaders keep
                    // theirs in local variables.
                    tokenId= task.getResult().getToken();
                    Call<List<Alert>> alerts = ApiAdapter.getEndpointApi().getAlerts(selectedWorkspaceId,userId, tokenId, 0, limit);
                    alerts.enqueue(new Callback<List<Alert>>() {
                        @Override
                        public void onResponse(Call<List<Alert>> call, Response<List<Alert>> response) {
                            // On a null body nothing changes, so the spinner keeps turning and
                            // paging stays locked.
                            if(response.body()!= null){
                                List<Alert> alerts = response.body();

                                if(alerts.isEmpty()){
                                    noAlerts.setVisibility(View.VISIBLE);
                                }else{
                                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                                    View view = inflater.inflate(R.layout.item_separator_alerts_list_white,null);
                                    linearLayout.addView(view);
                                    for (Alert a: alerts) {
                                        loadAlert(a);
                                        view = inflater.inflate(R.layout.item_separator_alerts_list_white,null);
                                        linearLayout.addView(view);
                                    }
                                }
                                if(alerts.size()< 5 ){
                                    noMoreCards= true;
                                }
                                // These flags are cleared only after every card of the page is
                                // added. That way the delayed height check sees the finished page
                                // and may request the next one.
                                swipeRefreshLayout.setEnabled(true);
                                loadingCards= false;
                                rotateLoading.stop();

                                final Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    checkLayoutHeight();
                                }, 100);
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Alert>> call, Throwable e) {
                            rotateLoading.stop();
                            swipeRefreshLayout.setEnabled(true);
                            Log.d("ApiError", e.getMessage() );
                        }
                    });
                }else{
                    Log.d("FirebaseError", task.getException().getMessage() );
                }
            }
        });

    }

    /**
     * Turns one alert into one card view appended to linearLayout. The waypoint text is decrypted
     * in place before any card reads it.
     */
    final void loadAlert(Alert alert){
        Waypoint wp = alert.getWaypointData();

        // The key is derived from the workspace id and passed as both decrypt arguments. If
        // decryption returns null, the stored text is kept as it is.
        String encryptionKey= Encryptor.generateKey(wp.getWorkspaceId());
        String decryptedText = Encryptor.decrypt(encryptionKey,encryptionKey,wp.getText());
        if(decryptedText != null) {
            wp.setText(decryptedText);
        }

        // The card type is picked by priority: resources flag 1 means media, then checklist, then
        // an audio file name that is neither empty nor a single space, then plain text. A waypoint
        // matching none of these adds no card. toWaypoint applies the same order.
        if(wp.getResources()==1){
            inflatePhotoAlert(alert);
        }else if(wp.getIsChecklist()==1){
            inflateChecklistAlert(alert);
        }else if(wp.getAudioFile()!= null && !wp.getAudioFile().matches(" ") && !wp.getAudioFile().matches("")){
            inflateAudioAlert(alert);
        }else if(wp.getText()!=null){
            inflateTextAlert(alert);
        }
    }

    /**
     * Builds the one-line heading "userName + fixed label + placeName + group part" and styles
     * each of its four parts with a text appearance span.
     */
    private void setNameFormat(TextView textView, String userName, String placeName, List<WorkgroupName> lista){

        String alertFixedName=getResources().getString(R.string.add_post_alerts);
        // The group part always starts with " - ". Names are joined with ", " and there is no
        // separator after the last one. Groups [g1, g2] give " - g1, g2", and an empty list leaves
        // just " - ".
        String groupNames= " - ";
        for (int i = 0; i< lista.size(); i++){
            if(i!= lista.size()-1){
                groupNames += lista.get(i).getWorkgroupName()+ ", ";
            }else{
                groupNames += lista.get(i).getWorkgroupName();
            }
        }

        String alertAllText = userName +alertFixedName+ placeName+groupNames;

        Spannable spanText = new SpannableString(alertAllText);

        // Each span's start is found with indexOf in the assembled text, and its end is start plus
        // the part's length.
        int startIndexName = alertAllText.indexOf(userName);
        int endIndexName = startIndexName + userName.length();
        spanText.setSpan(new TextAppearanceSpan(getActivity(),R.style.userNameCommentStyle),startIndexName,endIndexName,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startIndexAlert = alertAllText.indexOf(alertFixedName);
        int endIndexAlert = startIndexAlert + alertFixedName.length();
        spanText.setSpan(new TextAppearanceSpan(getActivity(),R.style.commentContentCommentStyle),startIndexAlert,endIndexAlert,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startIndexPlace = alertAllText.indexOf(placeName);
        int endIndexPlace = startIndexPlace + placeName.length();
        spanText.setSpan(new TextAppearanceSpan(getActivity(),R.style.userNameCommentStyle),startIndexPlace,endIndexPlace,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startIndexGroup = alertAllText.indexOf(groupNames);
        int endIndexGroup = startIndexGroup + groupNames.length();
        spanText.setSpan(new TextAppearanceSpan(getActivity(),R.style.userNameCommentStyle),startIndexGroup,endIndexGroup,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spanText);
    }

    /**
     * Reuses the photo layout, hides its text and shows a fixed checklist image in the first slot.
     */
    private void inflateChecklistAlert(Alert a){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.item_photo_notification,null);

        TextView tvUserName = (TextView)view.findViewById(R.id.userName);
        setNameFormat(tvUserName,a.getUserName(),a.getWaypointData().getPlaceName(),a.getGroupNames());

        TextView tvDate = (TextView) view.findViewById(R.id.date);
        tvDate.setText(getTimePoi(a.getCreatedAt()));

        TextView poiText = (TextView)view.findViewById(R.id.poiText);
        poiText.setVisibility(View.GONE);

        RoundedImageView image1 = (RoundedImageView) view.findViewById(R.id.image1);
        image1.setImageResource(R.drawable.checklist);

        view.setOnClickListener(v -> toWaypoint(a.getWaypointData()));
        linearLayout.addView(view);

    }

    /**
     * Media card with up to three preview slots. The card stays disabled until every resource,
     * including the ones beyond three, has finished or failed to download.
     */
    private void inflatePhotoAlert(Alert a){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.item_photo_notification,null);

        TextView tvUserName = (TextView)view.findViewById(R.id.userName);
        setNameFormat(tvUserName,a.getUserName(),a.getWaypointData().getPlaceName(),a.getGroupNames());

        TextView tvDate = (TextView) view.findViewById(R.id.date);
        tvDate.setText(getTimePoi(a.getCreatedAt()));

        TextView poiText = (TextView)view.findViewById(R.id.poiText);
        // The caption is hidden when the text is exactly empty or a single space. Any other value,
        // including null, is passed to setText.
        if(!" ".equals(a.getWaypointData().getText()) && !"".equals(a.getWaypointData().getText())) {
            poiText.setText(a.getWaypointData().getText());
        }else{
            poiText.setVisibility(View.GONE);
        }

        RoundedImageView image1 = (RoundedImageView) view.findViewById(R.id.image1);
        RoundedImageView image2 = (RoundedImageView) view.findViewById(R.id.image2);
        RoundedImageView image3 = (RoundedImageView) view.findViewById(R.id.image3);

        ImageView video1 = (ImageView) view.findViewById(R.id.video1);
        ImageView video2 = (ImageView) view.findViewById(R.id.video2);
        ImageView video3 = (ImageView) view.findViewById(R.id.video3);

        RotateLoading groupLoading  = (RotateLoading) view.findViewById(R.id.loading1);
        RotateLoading placeLoading  = (RotateLoading) view.findViewById(R.id.placeLoading);
        RotateLoading tagLoading  = (RotateLoading) view.findViewById(R.id.tagLoading);

        RoundedImageView plusBackground = (RoundedImageView) view.findViewById(R.id.plusBackground);
        TextView plusTextView = (TextView) view.findViewById(R.id.plusTextView);

        try {
            List<Resource> resources = a.getWaypointData().getResourcesList();
            // The latch is sized to the total number of resources. Each download task counts it
            // down once, whether the download succeeded or not, so the waiter always sees it reach
            // zero. An empty list gives a zero count, and the waiter finishes right away.
            CountDownLatch latch = new CountDownLatch(resources.size());
            CloudBlobContainer container = blobClient.getContainerReference(a.getWaypointData().getUuid());

            // The waiter gets the total count so it can show the "+N" badge once all downloads are
            // done.
            AsyncTaskWaiter waiter = new AsyncTaskWaiter(view, latch, plusBackground, plusTextView, resources.size());
            waiter.executeOnExecutor(waiterExecutor);
            AsyncTaskGetResources asyncTaskGetResources;

            // The first three resources get a preview, the rest are only downloaded
            for(int i =0; i< resources.size(); i++){

                // Indexes 0, 1 and 2 map to the three image slots, each with its own spinner and
                // video-icon view. Any higher index is only downloaded into the cache.
                if(i==0) {
                    image1.setImageResource(R.color.separator_color);
                    groupLoading.start();
                    asyncTaskGetResources = new AsyncTaskGetResources(container, resources.get(i).getResourceUuid(), image1, groupLoading,video1, latch);
                    asyncTaskGetResources.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else if(i==1){
                    image2.setImageResource(R.color.separator_color);
                    placeLoading.start();
                    asyncTaskGetResources = new AsyncTaskGetResources(container, resources.get(i).getResourceUuid(), image2, placeLoading,video2, latch);
                    asyncTaskGetResources.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else if(i==2){
                    image3.setImageResource(R.color.separator_color);
                    tagLoading.start();
                    asyncTaskGetResources = new AsyncTaskGetResources(container, resources.get(i).getResourceUuid(), image3,tagLoading,video3, latch);
                    asyncTaskGetResources.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    // Extra resources are fetched even though they are not shown, so their files
                    // are already local when the waypoint is opened.
                    AsyncTaskGetExtraResources extraResources= new AsyncTaskGetExtraResources(container, resources.get(i).getResourceUuid(), latch);
                    extraResources.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }

            view.setOnClickListener(v -> toWaypoint(a.getWaypointData()));
            // Disabled here and enabled by AsyncTaskWaiter, so a tap cannot open the waypoint
            // while its files are still downloading. Any exception above leaves the card out of
            // the list entirely.
            view.setEnabled(false);
            linearLayout.addView(view);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (StorageException e) {
            e.printStackTrace();
        }

    }

    private void inflateTextAlert(Alert a){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.item_text_notification,null);


        TextView tvUserName = (TextView)view.findViewById(R.id.userName);
        setNameFormat(tvUserName,a.getUserName(),a.getWaypointData().getPlaceName(),a.getGroupNames());

        TextView tvDate = (TextView) view.findViewById(R.id.date);
        tvDate.setText(getTimePoi(a.getCreatedAt()));

        TextView poiText = (TextView)view.findViewById(R.id.poiText);
        if(!" ".equals(a.getWaypointData().getText()) && !"".equals(a.getWaypointData().getText())) {
            poiText.setText(a.getWaypointData().getText());
        }else{
            poiText.setVisibility(View.GONE);
        }

        view.setOnClickListener(v -> toWaypoint(a.getWaypointData()));
        linearLayout.addView(view);

    }

    /**
     * Audio card. Its player controls are filled in by AsyncTaskGetAudioFile once the file is on
     * disk, and until then the card stays disabled with its spinner running.
     */
    private void inflateAudioAlert(Alert a){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.item_audio_notification,null);

        TextView tvUserName = (TextView)view.findViewById(R.id.userName);
        setNameFormat(tvUserName,a.getUserName(),a.getWaypointData().getPlaceName(),a.getGroupNames());

        TextView tvDate = (TextView) view.findViewById(R.id.date);
        tvDate.setText(getTimePoi(a.getCreatedAt()));

        TextView poiText = (TextView)view.findViewById(R.id.poiText);

        RotateLoading groupLoading  = (RotateLoading) view.findViewById(R.id.groupLoading);
        groupLoading.start();

        if(!" ".equals(a.getWaypointData().getText()) && !"".equals(a.getWaypointData().getText())) {
            poiText.setText(a.getWaypointData().getText());
        }else{
            poiText.setVisibility(View.GONE);
        }
        view.setOnClickListener(v -> toWaypoint(a.getWaypointData()));
        // The same view is passed as both the view to fill and the view to enable.
        view.setEnabled(false);
        AsyncTaskGetAudioFile asyncTaskGetAudioFile = new AsyncTaskGetAudioFile(view, a.getWaypointData().getAudioFile(),a.getWaypointData().getUuid(), view);
        asyncTaskGetAudioFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        linearLayout.addView(view);

    }

    /**
     * Opens the detail screen that matches the card type, chosen in the same order as loadAlert,
     * and passes the user id, the waypoint and its place name.
     */
    private void toWaypoint(Waypoint wp){
        Intent intent = null;

        if(wp.getResources()==1){
            intent = new Intent(getActivity().getApplicationContext(), PhotoVideoWaypointCardActivity.class);
        }else if(wp.getIsChecklist()==1){
            intent = new Intent(getActivity().getApplicationContext(), ChecklistCardActivity.class);
        }else if(wp.getAudioFile()!= null && !wp.getAudioFile().matches("") && !wp.getAudioFile().matches(" ")){
            intent = new Intent(getActivity().getApplicationContext(), AudioWaypointCardActivity.class);
        }else if(wp.getText()!=null){
            intent = new Intent(getActivity().getApplicationContext(), TextWaypointCardActivity.class);
        }
        intent.putExtra("userId", userId);
        intent.putExtra("waypoint", wp);
        intent.putExtra("placeName", wp.getPlaceName());
        startActivity(intent);
    }

    /**
     * Fetches one audio file from the waypoint's blob container into the downloads folder. It
     * returns the local path, or null on any failure, and on success wires up a player on the
     * card.
     */
    private class AsyncTaskGetAudioFile extends AsyncTask<Void, Void, String> {
        private View v;
        private String resourceUuid, waypointUuid;
        private View mainView;
        /**
         * Resolved when the task is created, so the fragment must be attached to an activity at
         * that moment.
         */
        private Context appContext = getActivity().getApplicationContext();

        private AsyncTaskGetAudioFile(View v, String resourceUuid, String waypointUuid, View mainView) {
            this.v = v;
            this.resourceUuid = resourceUuid;
            this.waypointUuid = waypointUuid;
            this.mainView = mainView;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Every download task uses the same downloads folder under the app's external files
            // directory, with the blob name as the file name.
            File folder = new File(appContext.getExternalFilesDir(null).getAbsolutePath()+ "/downloads/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            final String resourcePath = appContext.getExternalFilesDir(null).getAbsolutePath()+ "/downloads/"+resourceUuid;
            // A path already in the shared list is reused without going to the network. The list
            // lives in Globals, so it outlives this fragment.
            if(Globals.downloadedPaths.contains(resourcePath)){
                return resourcePath;
            }
            // The blob is read fully into memory and only then written to the file.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            CloudBlockBlob blob2 = null;
            try {
                // Rejects names whose canonical path would fall outside the downloads folder, such
                // as one containing "..". Such a card gets null and stays disabled.
                if (!isInDownloadsFolder(folder, resourceUuid)) {
                    return null;
                }
                CloudBlobContainer container = blobClient.getContainerReference(waypointUuid);
                blob2 = container.getBlockBlobReference(resourceUuid);
                blob2.downloadAttributes();
                blob2.download(outputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(resourcePath)) {
                    outputStream.writeTo(fileOutputStream);
                }
                return resourcePath;
            } catch (Exception e) {
                Log.d("kkk", e.getMessage());
                return null;
            }
        }

        @SneakyThrows
        @Override
        protected void onPostExecute(String address) {
            // A null result leaves the card disabled with its spinner running.
            if(address!= null){
                if(!Globals.downloadedPaths.contains(address)){
                    Globals.downloadedPaths.add(address);
                }
                RotateLoading groupLoading  = (RotateLoading) v.findViewById(R.id.groupLoading);
                ImageView playAudio = (ImageView) v.findViewById(R.id.playAudio);
                ImageView pauseAudio = (ImageView) v.findViewById(R.id.pauseAudio);
                TextView audioTime = (TextView) v.findViewById(R.id.audioTime);
                SeekBar seekBar = (SeekBar) v.findViewById(R.id.seekBar);

                playAudio.setImageResource(R.drawable.audio_play_button);
                pauseAudio.setImageResource(R.drawable.audio_pause_button);

                // The duration metadata is in milliseconds. For 125000 ms, minutes is 2 and
                // seconds is "5", padded to "2:05 min".
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(address);
                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long dur = Long.parseLong(duration);
                String seconds = String.valueOf((dur % 60000 / 1000));
                long minutes = dur / 60000;

                if(seconds.length()==1){
                    audioTime.setText(minutes+":0"+seconds+" min");
                }else{
                    audioTime.setText(minutes+":"+seconds+" min");
                }

                mediaMetadataRetriever.release();
                playAudio.setVisibility(View.VISIBLE);
                audioTime.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);

                // The play, pause and seek views are bound to the local file. The player is kept
                // in audioPlayers so it can be released later.
                AudioWife audioWife = new AudioWife();
                audioWife.init(getActivity(),Uri.parse(address))
                        .setPlayView(playAudio)
                        .setPauseView(pauseAudio)
                        .setSeekBar(seekBar);
                audioPlayers.add(audioWife);

                groupLoading.stop();
                // Enabling the card only at the end means a failed download leaves it unclickable.
                mainView.setEnabled(true);
            }
        }
    }

    /**
     * Downloads one media resource for a preview slot and picks the preview by the file name's
     * ending. It counts the shared latch down in every case.
     */
    private class AsyncTaskGetResources extends AsyncTask<Void, Void, String> {
        private CloudBlobContainer container;
        private String resourceUuid;
        private RoundedImageView imageView;
        private CountDownLatch count;
        private RotateLoading loading;
        private ImageView video;
        private Context appContext = getActivity().getApplicationContext();

        private AsyncTaskGetResources(CloudBlobContainer container, String resourceUuid, RoundedImageView imageView, RotateLoading loading, ImageView video, CountDownLatch count) {
            this.container = container;
            this.resourceUuid = resourceUuid;
            this.imageView = imageView;
            this.loading = loading;
            this.count = count;
            this.video=video;
        }

        @Override
        protected String doInBackground(Void... params) {
            File folder = new File(appContext.getExternalFilesDir(null).getAbsolutePath()+ "/downloads/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            final String resourcePath = appContext.getExternalFilesDir(null).getAbsolutePath()+ "/downloads/"+resourceUuid;
            // A cached path skips the download. onPostExecute still builds the preview from the
            // file on disk.
            if(Globals.downloadedPaths.contains(resourcePath)){
                return resourcePath;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            CloudBlockBlob blob2 = null;
            try {
                if (!isInDownloadsFolder(folder, resourceUuid)) {
                    return null;
                }
                blob2 = container.getBlockBlobReference(resourceUuid);
                blob2.downloadAttributes();

                blob2.download(outputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(resourcePath)) {
                    outputStream.writeTo(fileOutputStream);
                }
                outputStream.close();
                return resourcePath;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String address) {
            if(address!= null) {
                if(!Globals.downloadedPaths.contains(address)){
                    Globals.downloadedPaths.add(address);
                }
                Bitmap bmp= null;
                // The local path ends with the resource name, so its extension decides the
                // preview: jpg or jpeg are decoded directly, mp4 gets a frame thumbnail plus the
                // play icon, and anything else shows the pdf icon.
                if(address.endsWith("jpg") || address.endsWith("jpeg")){
                    bmp = BitmapFactory.decodeFile(address);
                    imageView.setImageBitmap(bmp);
                }else if(address.endsWith("mp4")){
                    bmp =  ThumbnailUtils.createVideoThumbnail(address,MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    imageView.setImageBitmap(bmp);
                    video.setImageResource(R.drawable.play_video);
                    video.setVisibility(View.VISIBLE);
                }else{
                    imageView.setImageResource(R.drawable.pdf_icon);
                }
                loading.stop();
            }
            // Runs even when address is null, so a failed download still lets the waiter finish
            // and enable the card.
            count.countDown();
        }
    }

    /**
     * Downloads a resource beyond the third into the shared cache, with no preview. It only counts
     * down the latch.
     */
    private class AsyncTaskGetExtraResources extends AsyncTask<Void, Void, Void> {
        private CloudBlobContainer container;
        private  String resourceUuid;
        private CountDownLatch count;
        private Context appContext = getActivity().getApplicationContext();

        private AsyncTaskGetExtraResources(CloudBlobContainer container, String resourceUuid, CountDownLatch count) {
            this.container = container;
            this.resourceUuid = resourceUuid;
            this.count = count;
        }

        @Override
        protected Void doInBackground(Void... params) {
            File folder = new File(appContext.getExternalFilesDir(null).getAbsolutePath()+ "/downloads/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            final String resourcePath = appContext.getExternalFilesDir(null).getAbsolutePath()+ "/downloads/"+resourceUuid;
            if(Globals.downloadedPaths.contains(resourcePath)){
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            CloudBlockBlob blob2 = null;
            try {
                if (!isInDownloadsFolder(folder, resourceUuid)) {
                    return null;
                }
                blob2 = container.getBlockBlobReference(resourceUuid);
                blob2.downloadAttributes();
                blob2.download(outputStream);
                try (FileOutputStream fileOutputStream = new FileOutputStream(resourcePath)) {
                    outputStream.writeTo(fileOutputStream);
                }
                outputStream.close();

                // Unlike the preview task, this one records the path on its background thread,
                // because it has no result to pass on.
                if(!Globals.downloadedPaths.contains(resourcePath)){
                    Globals.downloadedPaths.add(resourcePath);
                }

            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void address) {
            // Counted down on the main thread after every attempt, whether it succeeded, was
            // skipped or failed.
            count.countDown();
        }
    }

    /**
     * Waits until every resource task of one media card has counted down. It then enables the card
     * and, when there are more than three resources, shows a "+N" badge.
     */
    private class AsyncTaskWaiter extends AsyncTask<Void, Void, Void>{
        private View v;
        private CountDownLatch countDownLatch;
        private RoundedImageView plusBackground;
        private TextView plusTextView;
        private int resourcesNumber;

        private AsyncTaskWaiter(View v, CountDownLatch countDownLatch, RoundedImageView plusBackground, TextView plusTextView, int resourcesNumber) {
            this.v = v;
            this.countDownLatch = countDownLatch;
            this.plusBackground = plusBackground;
            this.plusTextView = plusTextView;
            this.resourcesNumber= resourcesNumber;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Blocks a thread from waiterExecutor until the latch reaches zero. An interrupt
                // ends the wait early and goes on to onPostExecute.
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only three previews fit. Five resources give the badge text "+2", and three or fewer
            // show no badge.
            if(resourcesNumber>3){
                plusBackground.setImageResource(R.color.color_primary_2);
                String number="+"+(resourcesNumber-3);
                plusTextView.setText(number);
                plusBackground.setVisibility(View.VISIBLE);
                plusTextView.setVisibility(View.VISIBLE);
            }
            v.setEnabled(true);
        }
    }

    /**
     * Removes the scroll listener from the old scroll view and stops any audio before the view
     * hierarchy goes away.
     */
    @Override
    public void onDestroyView() {
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        releaseAudioPlayers();
        super.onDestroyView();
    }

    /**
     * Releases each player and empties the list in place. Callers that also assign a new list do
     * so right after this.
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
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnAlertPressedListener {
        void onAlertPressed(Uri uri);
    }

    /**
     * Returns true only when the canonical path of name inside folder still starts with the
     * folder's canonical path plus a separator. A null name or an I/O error gives false, which
     * makes the download tasks return without fetching.
     */
    private boolean isInDownloadsFolder(File folder, String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return new File(folder, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Parses the server timestamp as UTC with milliseconds and a literal Z. It then formats it in
     * the device time zone and locale as day, full month name, year, then hour and minute.
     */
    private String getTimePoi(String dateString){

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = formatter.parse(dateString);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMMM yyyy - HH:mm",Locale.getDefault());
            dateFormatter.setTimeZone(TimeZone.getDefault());

            String date2 = dateFormatter.format(date);

            return date2;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An unparseable or differently shaped timestamp gives an empty date line instead of an
        // exception.
        return "";
    }

}
