/*
 * Shows one response waypoint: who posted it, when, and any photos/videos, audio clip or encrypted
 * text attached to it. After the view exists, getWaypointData fetches the waypoint with a Firebase
 * ID token, and loadWaypointData fills the header and picks what media to fetch. Media files are
 * downloaded from an Azure blob container named by the waypoint UUID into the app's external
 * "downloads" folder, on background threads. The UI is then updated back on the main thread.
 * Globals.downloadedPaths is shared app-wide and lets a file that is already cached skip the
 * download.
 */
package com.brasazo.appstoenjoy.newappenterprise.fragments;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.customLists.MyPageAdapter;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Resource;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.previews.Preview;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.TimeUtils;
import com.rd.PageIndicatorView;
import com.victor.loading.rotate.RotateLoading;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import lombok.SneakyThrows;
import nl.changer.audiowife.AudioWife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseWaypointFragment extends Fragment {

    private ConstraintLayout waypointInfoConstraintLayout;
    private RotateLoading mainLoading;

    private TextView userNameTextView;
    private TextView dateTextView;

    private TextView textTextView;

    private ConstraintLayout photoConstraintLayout;
    private ViewPager photoViewPager;
    private PageIndicatorView pageIndicatorView;
    private RotateLoading photosLoading;

    private ConstraintLayout audioConstraintLayout;
    private RotateLoading audioLoading;
    private ImageView playImageView;
    private ImageView pauseImageView;
    private SeekBar audioSeekBar;
    private TextView audioTimeTextView;

    private int waypointId;

    private int userId;

    private ArrayList<String> previewPaths = new ArrayList<>();

    private AudioWife audioWife;

    /**
     * Packs both ids into the argument bundle so they survive fragment re-creation; onCreate reads
     * them back.
     */
    public static ResponseWaypointFragment newInstance(int waypointId, int userId){
        ResponseWaypointFragment fragment = new ResponseWaypointFragment();
        Bundle args = new Bundle();
        args.putInt("waypointId", waypointId);
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    public ResponseWaypointFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; a missing key yields -1.
        waypointId = this.getArguments().getInt("waypointId", -1);
        userId = this.getArguments().getInt("userId", -1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Releases the AudioWife player built in setAudioFile, if audio was ever loaded, so
        // playback does not outlive the view.
        if (audioWife != null) {
            audioWife.release();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_response_waypoint, container, false);
        waypointInfoConstraintLayout = view.findViewById(R.id.waypointInfoConstraintLayout);
        mainLoading = view.findViewById(R.id.mainLoading);
        mainLoading.start();
        userNameTextView = view.findViewById(R.id.userNameTextView);
        dateTextView = view.findViewById(R.id.dateTextView);

        textTextView = view.findViewById(R.id.textTextView);

        photoConstraintLayout = view.findViewById(R.id.photoConstraintLayout);
        photoViewPager = view.findViewById(R.id.photoViewPager);
        pageIndicatorView = view.findViewById(R.id.pageIndicatorView);
        photosLoading = view.findViewById(R.id.photosLoading);

        audioConstraintLayout = view.findViewById(R.id.audioConstraintLayout);

        audioLoading = view.findViewById(R.id.audioLoading);
        playImageView = view.findViewById(R.id.playImageView);
        pauseImageView = view.findViewById(R.id.pauseImageView);
        audioSeekBar = view.findViewById(R.id.audioSeekBar);
        audioTimeTextView = view.findViewById(R.id.audioTimeTextView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after every view field is bound in onCreateView, since the callbacks
        // write to those views.
        getWaypointData();
    }

    final void getWaypointData(){
        // getIdToken(true) forces a token refresh before each request; the token is passed to the
        // REST call as its first argument.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()){
                        ApiAdapter.getEndpointApi().getResponseWaypoint(task.getResult().getToken(), waypointId, 1).enqueue(new Callback<List<Waypoint>>() {
                            @Override
                            public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {
                                if (response.body() != null){
                                    // Only the first waypoint of the list is shown, and nothing is
                                    // drawn if the view was destroyed while the request was in
                                    // flight.
                                    if (!response.body().isEmpty() && getView() != null){
                                        loadWaypointData(response.body().get(0));
                                    }
                                } else {
                                    mainLoading.stop();
                                }
                            }

                            @Override
                            public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                                mainLoading.stop();
                            }
                        });
                    } else {
                        mainLoading.stop();
                    }
                });
    }

    final void loadWaypointData(Waypoint waypoint){
        mainLoading.stop();
        mainLoading.setVisibility(View.GONE);

        userNameTextView.setText(waypoint.getUserName());
        dateTextView.setText(TimeUtils.formatDateFromApiPostDateStyle(waypoint.getCreatedAt()));
        waypointInfoConstraintLayout.setVisibility(View.VISIBLE);

        // Photos/videos and audio are exclusive: audio is fetched only when the resource flag is
        // not 1 and the audio name is neither "" nor a single space.
        if (waypoint.getResources() == 1){
            getWaypointResources(waypoint);
        } else if (!waypoint.getAudioFile().equals("") && !waypoint.getAudioFile().equals(" ")){
            getAudioFile(waypoint);
        }
        // Text is handled separately from media, so a waypoint can show text together with either
        // photos or audio.
        if (waypoint.getText() != null){
            if (!waypoint.getText().equals("") && !waypoint.getText().equals(" ")){
                setText(waypoint.getText(), waypoint.getWorkspaceId());
            }
        }
    }

    /**
     * Fans out one background download per resource and one waiter thread that shows the pages
     * after all downloads end.
     */
    private void getWaypointResources(Waypoint waypoint) {
        photoConstraintLayout.setVisibility(View.VISIBLE);
        photosLoading.start();
        try {
            CloudBlobContainer container = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN)
                    .createCloudBlobClient().getContainerReference(waypoint.getUuid());
            // The latch counts one per resource; getWaypointResource counts down exactly once on
            // every exit path, so the waiter cannot hang. With an empty list, the count is 0 and
            // await returns at once.
            CountDownLatch latch = new CountDownLatch(waypoint.getResourcesList().size());
            for (Resource resource : waypoint.getResourcesList()){
                AsyncTask.execute(() -> getWaypointResource(resource, container, latch));
            }
            // Show the resources once every download has finished
            AsyncTask.execute(() -> {
                try {
                    latch.await();
                    // The activity may be gone by the time all downloads finish, so the UI update
                    // is dropped in that case.
                    if (getActivity() != null){
                        getActivity().runOnUiThread(() -> loadWaypointResources(waypoint));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            Log.d("kkk", "ResponseWaypointFragmentPhotoError: " + e.getMessage());
        }
    }

    /**
     * Runs on a background thread; downloads one blob to downloads/<resourceUuid> unless that path
     * is already cached, and always counts the latch down once.
     */
    private void getWaypointResource(Resource resource, CloudBlobContainer container, CountDownLatch latch) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            latch.countDown();
            return;
        }
        File photoDirectory = new File(activity.getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
        // mkdir creates only the last level, which is enough because getExternalFilesDir already
        // exists.
        if (!photoDirectory.exists()) {
            photoDirectory.mkdir();
        }

        String resourcePath = activity.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resource.getResourceUuid();
        // Rejects a resource name that would resolve outside the downloads folder, e.g. one
        // containing "../".
        if (!isInsideDirectory(photoDirectory, new File(resourcePath))) {
            Log.d("kkk", "ResponseWaypointFragmentDownloadPhotoError: invalid resource name");
            latch.countDown();
            return;
        }
        // A path in Globals.downloadedPaths means this or an earlier screen already wrote the
        // file, so the network call is skipped.
        if (!Globals.downloadedPaths.contains(resourcePath)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                CloudBlockBlob blob = container.getBlockBlobReference(resource.getResourceUuid());
                blob.downloadAttributes();
                // The whole blob is buffered in memory before any bytes are written, so a failed
                // download leaves no partial file at the final path.
                blob.download(baos);
                try (FileOutputStream fos = new FileOutputStream(resourcePath)) {
                    baos.writeTo(fos);
                }
            } catch (Exception e) {
                Log.d("kkk", "ResponseWaypointFragmentDownloadPhotoError: " + e.getMessage());
                // On failure the path is not added to the cache, so a later visit retries the
                // download.
                latch.countDown();
                return;
            }
        }
        // Reached both after a fresh download and on a cache hit; the contains check keeps the
        // shared list free of duplicates.
        if (!Globals.downloadedPaths.contains(resourcePath)){
            Globals.downloadedPaths.add(resourcePath);
        }
        latch.countDown();
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first. The trailing
     * separator stops a sibling folder from passing: with base "/x/downloads/", "/x/downloads2/a"
     * fails while "/x/downloads/a" passes. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void loadWaypointResources(Waypoint waypoint) {
        if (getView() != null){
            // Rebuilt from disk on each load, so only files that really exist become pages. Page
            // index and preview index stay aligned because both come from this one list.
            previewPaths.clear();
            for (Resource resource : waypoint.getResourcesList()) {
                File resourceFile = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + resource.getResourceUuid());
                File resourceDirectory = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
                if (isInsideDirectory(resourceDirectory, resourceFile) && resourceFile.exists()) {
                    previewPaths.add(resourceFile.getAbsolutePath());
                }
            }

            ArrayList<Fragment> fragments = new ArrayList<>();
            for (String path : previewPaths){
                // The file type is decided by the ".mp4" suffix alone; every other file is shown
                // as a photo. Preview mode is off so the video page keeps its full-screen button.
                if (path.endsWith(".mp4")){
                    fragments.add(VideoFragment.newInstance(path, false));
                } else {
                    fragments.add(PhotoFragment.newInstance(path, false));
                }
            }
            photosLoading.stop();

            MyPageAdapter myPageAdapter = new MyPageAdapter(getActivity().getSupportFragmentManager(), fragments);
            // The limit equals the page count, so every page fragment stays alive while swiping.
            photoViewPager.setOffscreenPageLimit(fragments.size());
            photoViewPager.setAdapter(myPageAdapter);
            pageIndicatorView.setVisibility(View.VISIBLE);

            for (Fragment fragment : fragments){
                if (fragment instanceof PhotoFragment){
                    ((PhotoFragment) fragment).imageView.setOnClickListener(view -> toPreviewResources());
                }
                if (fragment instanceof VideoFragment){
                    ((VideoFragment) fragment).fullScreen.setOnClickListener(view -> toPreviewResources());
                }
            }
        }
    }

    /**
     * Downloads the single audio blob on a background thread, then hands the file name to
     * setAudioFile on the main thread.
     */
    private void getAudioFile(Waypoint waypoint) {
        audioConstraintLayout.setVisibility(View.VISIBLE);
        audioLoading.start();

        try {
            CloudBlobContainer container = CloudStorageAccount.parse(Globals.BLOB_AZURE_CHAIN)
                    .createCloudBlobClient().getContainerReference(waypoint.getUuid());
            AsyncTask.execute(() -> {
                FragmentActivity context = getActivity();
                if (context == null) {
                    return;
                }
                File audioDirectory = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
                if (!audioDirectory.exists()) {
                    audioDirectory.mkdir();
                }
                String audioPath = context.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + waypoint.getAudioFile();
                if (!isInsideDirectory(audioDirectory, new File(audioPath))) {
                    Log.d("kkk", "ResponseWaypointFragmentAudioError: invalid audio file name");
                    return;
                }
                // Reuses the shared cache the same way photo downloads do; a failed download is
                // only logged.
                if (!Globals.downloadedPaths.contains(audioPath)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        CloudBlockBlob blob = container.getBlockBlobReference(waypoint.getAudioFile());
                        blob.downloadAttributes();
                        blob.download(baos);
                        try (FileOutputStream fos = new FileOutputStream(audioPath)) {
                            baos.writeTo(fos);
                        }
                    } catch (Exception e) {
                        Log.d("kkk", "ResponseWaypointFragmentAudioError: " + e.getMessage());
                    }
                }
                // setAudioFile is posted even after a failed download; its exists() check then
                // leaves the player unbuilt and the spinner running.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> setAudioFile(waypoint.getAudioFile()));
                }
            });
        } catch (Exception e) {
            Log.d("kkk", "ResponseWaypointFragmentAudioError: " + e.getMessage());
        }
    }

    @SneakyThrows
    private void setAudioFile(String audioFileName) {
        if (getView() != null){
            File audioFile = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + audioFileName);
            File audioDirectory = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/downloads/");
            if (isInsideDirectory(audioDirectory, audioFile) && audioFile.exists()) {
                audioLoading.stop();

                playImageView.setVisibility(View.VISIBLE);
                audioSeekBar.setVisibility(View.VISIBLE);
                audioTimeTextView.setVisibility(View.VISIBLE);

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(audioFile.getAbsolutePath());
                // Duration metadata is in milliseconds. For example, 125000 ms gives seconds
                // (125000 % 60000) / 1000 = 5 and minutes 125000 / 60000 = 2, shown as "2:05 min".
                long durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                String lengthInSeconds = String.valueOf((durationMs%60000)/1000);
                String lengthInMinutes = String.valueOf(durationMs/60000);
                // A one-digit seconds value gets a leading zero so the clock keeps two second
                // digits.
                if(lengthInSeconds.length()==1){
                    audioTimeTextView.setText(lengthInMinutes+":0"+lengthInSeconds+" min");
                }else {
                    audioTimeTextView.setText(lengthInMinutes+":"+lengthInSeconds+" min");
                }
                retriever.release();

                // AudioWife drives playback through the play and pause views and the seek bar; it
                // is released in onDestroyView.
                audioWife = new AudioWife();
                audioWife
                        .init(getActivity().getApplicationContext(),  Uri.parse(audioFile.getAbsolutePath()))
                        .setPlayView(playImageView)
                        .setPauseView(pauseImageView)
                        .setSeekBar(audioSeekBar);
            }
        }
    }

    private void setText(String text, int workspaceId) {
        if (text != null) {
            // The key is derived from the workspace id and passed as both key arguments to
            // decrypt; a null result leaves the text view hidden.
            String key = Encryptor.generateKey(workspaceId);
            String decryptedText = Encryptor.decrypt(key, key, text);
            if (decryptedText != null){
                textTextView.setText(decryptedText);
                textTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void toPreviewResources(){
        Intent intent = new Intent(getActivity().getApplicationContext(), Preview.class);
        // Sends the same ordered path list the pager was built from, plus the visible page, so the
        // preview opens on the same item.
        intent.putExtra("filePaths", previewPaths);
        intent.putExtra("currentPosition", photoViewPager.getCurrentItem());
        startActivityForResult(intent, 50);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 matches toPreviewResources; on OK the pager jumps to the position the
        // preview screen returned, defaulting to 0.
        if (requestCode == 50 && getActivity().RESULT_OK == resultCode){
            photoViewPager.setCurrentItem(data.getIntExtra("currentPosition", 0));
        } else super.onActivityResult(requestCode, resultCode, data);
    }
}
