/*
 * Lets a user compose a post from free text, photos taken with the camera or picked from the
 * gallery, or one hold-to-record audio clip. The post is then either handed on to a place
 * selector, or, when launched to complete a task, saved straight into the offline database with
 * the current location. In normal mode the screen stays locked until Globals supplies both the
 * user and the workspace. It then counts today's waypoints and checklist waypoints and locks
 * posting or the checklist once either count reaches two. Shared fields such as filePaths,
 * audioRecorded, lastAudioPath and postEnabled decide which buttons are on: adding files disables
 * the microphone, and a recorded clip disables the image buttons. The MediaRecorder must be
 * prepared again after every release before the next press can record.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.brasazo.appstoenjoy.newappenterprise.checklist.ChecklistSelectorActivity;
import com.brasazo.appstoenjoy.newappenterprise.customCamera.NewCustomCameraActivity;
import com.brasazo.appstoenjoy.newappenterprise.customLists.RecyclerViewAdapter;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadTaskEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadWaypointEntity;
import com.brasazo.appstoenjoy.newappenterprise.previews.Preview;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.SneakyThrows;
import nl.changer.audiowife.AudioWife;

public class CreatePostActivity extends AppCompatActivity{

    private ImageButton backButton;
    private TextView nextButton;
    private EditText poiText;
    private ImageButton cameraButton;
    private ImageButton galleryButton;
    private ImageButton microphoneButton;
    private ConstraintLayout audioPlayer;
    private ImageView playAudio;
    private ImageView pauseAudio;
    private SeekBar audioSeekBar;
    private ImageButton deleteAudio;
    private TextView audioTime;
    private ConstraintLayout recordingTimer;
    private TextView recordingTime;
    private ImageView recordingImage;
    private ImageButton checklistButton;

    private ProgressDialog loadDialog;

    private MediaRecorder recorder;
    /**
     * Path of the file the current recorder writes to. setAudioRecorder sets it each time a new
     * recorder is prepared and resetAudioRecorder clears it. It is sent on or saved only while
     * audioRecorded is true.
     */
    private String lastAudioPath = null;
    /**
     * Stops the recorder from being stopped twice. Whichever of the touch release or the timer's
     * onFinish ends the recording first sets it, so the other one skips its stop and release.
     */
    private boolean finishRecording = false;
    private boolean hasRecordAudioPermission = false;
    /**
     * Becomes true only in displayAudioPlayer, once a finished clip is shown. While true, pressing
     * the microphone shows a toast instead of recording.
     */
    private boolean audioRecorded = false;

    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerViewAdapter;
    private RecyclerView.LayoutManager recyclerViewLayoutManager;

    private CountDownTimer timer;
    /**
     * Number of timer ticks since recording started, shown as elapsed seconds in the recording
     * timer.
     */
    private int count = 0;

    private boolean firstLoad = true;

    /**
     * Ordered local paths of the attached photos, passed to the adapter through changeFilePaths.
     * The edit-preview result replaces this list with a new object, and the adapter is handed the
     * new list at that point.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    /**
     * -1 means the user is not known yet. Navigation and the limit check do nothing until it is
     * set.
     */
    private int userId = -1;

    private String placeName;

    /**
     * Boxed so that null can mean no workspace value has arrived yet. A value of -1 means no
     * workspace, and the layout stays disabled.
     */
    private Integer selectedWorkspaceId;
    /**
     * Last workspace that checkWorkspaceId acted on, so that a repeated emission of the same id
     * does not run the limit check again.
     */
    private int previousWorkspaceId = 0;

    private int placeId = -1;

    /**
     * Time of the microphone press. It is used on release to throw away presses shorter than one
     * second.
     */
    private Long startRecordingTime;

    private boolean completeTask;
    private int taskId;

    private int waypointId;

    /**
     * False while the post options are locked by the daily limit. enablePreviewButton checks it,
     * so adding content cannot turn the next button back on while the options are locked.
     */
    private boolean postEnabled = true;

    /**
     * -1 means the count is still loading. changeLimitButton waits until both counts are set
     * before it changes any button or shows the dialog.
     */
    private int waypointCount = -1;
    private int checklistWaypointCount = -1;

    /**
     * Dialog, views, listeners and grid are set up before the mode is chosen, because both
     * branches below call methods that touch those views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        setLoadingDialog();
        getReferences();
        setListeners();
        setRecyclerView();

        /*Set audio*/
        if (ContextCompat.checkSelfPermission(CreatePostActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            hasRecordAudioPermission = true;
            // The recorder is prepared ahead of time, so the first press on the microphone can
            // call start() at once. Without the permission it is prepared later, in
            // onRequestPermissionsResult.
            setAudioRecorder();
        }

        // Task-completion mode takes every id from the intent, using -1 when an extra is missing.
        // It never observes Globals, so the daily-limit check does not run in this mode.
        completeTask = getIntent().getBooleanExtra("completeTask", false);
        if (completeTask) {
            taskId = getIntent().getIntExtra("taskId", -1);
            placeId = getIntent().getIntExtra("placeId", -1);
            userId = getIntent().getIntExtra("userId", -1);
            selectedWorkspaceId = getIntent().getIntExtra("workspaceId", -1);
            waypointId = getIntent().getIntExtra("waypointId", -1);

            /*Set complete task layout*/
            nextButton.setText(getResources().getString(R.string.complete_task_button_create_post));

            // The checklist is hidden in this mode because the next button completes the task
            // directly.
            checklistButton.setVisibility(View.INVISIBLE);

            /*Enable post button*/
            enablePreviewButton();
        }
        else {
            /*Disable next button*/
            disablePreviewButton();

            /*Disable layout until all data is loaded and checked*/
            disableLayout();

            /*Set place name -eg: 'Dispensa inferiore'*/
            if (getIntent().getStringExtra("placeName") != null) {
                // placeId is read only together with a place name. Without one it stays -1, and no
                // place is passed to the selectors.
                placeName = getIntent().getStringExtra("placeName");
                placeId = getIntent().getIntExtra("placeId", -1);
            }

            /*Check the workspaceId*/
            Globals.selectedWorkspaceId.observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer workspaceId) {
                    // Both observers feed checkWorkspaceId, which acts only once both the user and
                    // the workspace are known. The order in which the two arrive therefore does
                    // not matter.
                    if (workspaceId != null) {
                        selectedWorkspaceId = workspaceId;
                        checkWorkspaceId();
                    }
                }
            });

            // A null user is ignored, so userId keeps its last value or -1.
            Globals.user.observe(this, user -> {
                if (user != null) {
                    userId = user.getUserId();
                    checkWorkspaceId();
                }
            });
        }
    }

    /**
     * Wraps the base context in the language saved under "previousLanguage" in the UserInfo
     * preferences, so this screen's resources load in that language. With nothing saved, the
     * system context is used unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String previousLanguage = prefs.getString("previousLanguage", null);

        if (previousLanguage != null) {
            Locale locale = new Locale(previousLanguage);

            Context c = LanguageUtils.changeLanguage(newBase, locale);
            super.attachBaseContext(c);
        }
        else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Runs the limit check only when the user is known and the workspace id has changed since the
     * last run. For example, with user 7 and workspace 3 arriving, previousWorkspaceId goes from 0
     * to 3, both counts reset to -1 and checkWaypointLimit runs. A second emission of 3 is
     * ignored, while a switch to -1 locks the layout.
     */
    private void checkWorkspaceId() {
        // The boxed workspace id is unboxed for the comparison with the int, which is safe here
        // because of the null check just before it.
        if (userId != -1 && selectedWorkspaceId != null && selectedWorkspaceId != previousWorkspaceId) {
            previousWorkspaceId = selectedWorkspaceId;
            if (selectedWorkspaceId != -1) {
                waypointCount = -1;
                checklistWaypointCount = -1;
                checkWaypointLimit();
            }
            else {
                disableLayout();
            }
        }
    }

    /**
     * Counts the waypoints this user saved today in this workspace, using a window from today's
     * midnight to tomorrow's midnight. Posts and checklist waypoints are counted separately, and
     * changeLimitButton then applies the daily limit of two to each.
     */
    private void checkWaypointLimit() {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 000);
        Date today = calendar.getTime();

        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        // Adding one to DAY_OF_YEAR relies on the lenient default of GregorianCalendar. On the
        // last day of the year, the day past the end rolls over into January 1 of the next year.
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
        cal.set(Calendar.HOUR_OF_DAY, 00);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
        cal.set(Calendar.MILLISECOND, 000);
        Date tomorrow = cal.getTime();

        // The two queries differ only in their boolean argument. Their results fill waypointCount
        // and checklistWaypointCount respectively.
        LiveData<List<UploadWaypointEntity>> userWaypointList = OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().checkSpaceUserWaypointLimit(userId, selectedWorkspaceId, false, today, tomorrow);
        LiveData<List<UploadWaypointEntity>> userChecklistWaypointList = OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().checkSpaceUserWaypointLimit(userId, selectedWorkspaceId, true, today, tomorrow);

        userWaypointList.removeObservers(this);
        userChecklistWaypointList.removeObservers(this);

        // When Globals.documentationEnabled is set, the post count is forced to 0, so the post
        // limit never applies and the query result is not observed.
        if (Globals.documentationEnabled) {
            waypointCount = 0;
            changeLimitButton();
        }
        else {
            // The observer removes itself after the first result. A later insert into the table
            // therefore does not recount and show the limit dialog again.
            userWaypointList.observe(this, uploadWaypointEntities -> {
                waypointCount = uploadWaypointEntities.size();
                changeLimitButton();
                userWaypointList.removeObservers(this);
            });
        }

        // Same pattern for the checklist count, controlled by Globals.checklistEnabled.
        if (Globals.checklistEnabled) {
            checklistWaypointCount = 0;
            changeLimitButton();
        }
        else {
            userChecklistWaypointList.observe(this, uploadChecklistEntities -> {
                checklistWaypointCount = uploadChecklistEntities.size();
                changeLimitButton();
                userChecklistWaypointList.removeObservers(this);
            });
        }
    }

    /**
     * Locks text, images and audio and clears postEnabled. The checklist button is left as it is,
     * so each of the two limits can be applied on its own.
     */
    private void disablePostOptions() {
        postEnabled = false;
        poiText.setEnabled(false);
        disableImageButtons();
        disableAudioButton();
    }

    /**
     * Full lock used before the counts are known and when there is no workspace.
     */
    private void disableLayout() {
        disablePostOptions();
        disableChecklistButton();
    }

    private void enablePostOptions() {
        postEnabled = true;
        poiText.setEnabled(true);
        enableImageButtons();
        enableAudioButton();
    }

    /**
     * Unlocks everything, including the checklist button.
     */
    private void enableLayout() {
        enablePostOptions();
        enableChecklistButton();
    }

    /**
     * May be called up to twice per check, once for each count, and does nothing until both are
     * set. For example, with 2 posts and 0 checklists, posting is locked, the checklist stays on
     * and the post-limit message is used. With 2 and 2, the combined message replaces the separate
     * ones. The dialog shows when either count is at least two.
     */
    private void changeLimitButton() {
        if (waypointCount != -1 && checklistWaypointCount != -1) {
            Log.d("kkk", "Waypoint: " + waypointCount + " - Checklist: " + checklistWaypointCount);

            String postMessage = "";

            if (waypointCount >= 2) {
                disablePostOptions();
                postMessage = getResources().getString(R.string.limit_post_reached_overview);
            }
            else {
                enablePostOptions();
                // Focus goes back to the text field so the user can start typing as soon as
                // posting is allowed.
                poiText.requestFocus();
            }

            if (checklistWaypointCount >= 2) {
                disableChecklistButton();
                postMessage = getResources().getString(R.string.limit_checklist_reached_overview);
            }
            else {
                enableChecklistButton();
            }

            // This check comes after the two single-limit branches, so its message overwrites
            // whichever one they set.
            if (waypointCount >= 2 && checklistWaypointCount >= 2) {
                postMessage = getResources().getString(R.string.limit_post_check_reached);
            }

            if (waypointCount >= 2 || checklistWaypointCount >= 2) {
                new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.limit_reached))
                        .setMessage(postMessage)
                        .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * The spinner cannot be cancelled by the user, and showErrorDialog dismisses it before showing
     * the error.
     */
    private void setLoadingDialog() {
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }

    /**
     * Two-column grid over filePaths. Tapping an item opens the preview, and tapping its cross
     * removes it.
     */
    private void setRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        recyclerViewLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        recyclerViewAdapter = new RecyclerViewAdapter(getApplicationContext(), filePaths);
        recyclerView.setAdapter(recyclerViewAdapter);

        recyclerViewAdapter.setOnCrossTappedListener(new RecyclerViewAdapter.RecyclerViewCrossListener() {
            @Override
            public void onCrossTapped(int position) {
                // Removing the last file unlocks audio, and the checklist below its daily limit. The
                // next button is locked only if the text is also blank.
                filePaths.remove(position);
                // The adapter is given the list again and then told about the single removal, so
                // the remaining items animate into place.
                recyclerViewAdapter.changeFilePaths(filePaths);
                recyclerViewAdapter.notifyItemRemoved(position);
                if (filePaths.isEmpty()) {
                    if (poiText.getText().toString().replaceAll("(?m)^[ \t]*\r?\n", "").replaceAll("\\s+", "").length() == 0) {
                        disablePreviewButton();
                    }
                    // The checklist is unlocked again only while today's checklist count is below
                    // the limit of two.
                    if (checklistWaypointCount < 2) {
                        enableChecklistButton();
                    }
                    enableAudioButton();
                }
            }

            @Override
            public void onRecyclerViewTapped(int position) {
                toPreviewFiles(position);
            }
        });
    }

    /**
     * Sends the whole list with the tapped position and editing allowed. Request code 254 is
     * handled in onActivityResult, where an edited list replaces filePaths.
     */
    private void toPreviewFiles(int currentPosition) {
        Intent intent = new Intent(getApplicationContext(), Preview.class);
        intent.putExtra("filePaths", filePaths);
        intent.putExtra("currentPosition", currentPosition);
        intent.putExtra("showEdit", true);
        startActivityForResult(intent, 254);
    }

    /**
     * Each call builds a fresh MediaRecorder that writes to a new file, named by the current
     * milliseconds, under resourcesToUpload, and prepares it. A released recorder cannot be
     * reused, so this must run after every release and before the next start.
     */
    private void setAudioRecorder() {
        finishRecording = false;
        File audioDirectory = new File(getExternalFilesDir(null).getAbsolutePath() + "/resourcesToUpload/");
        if (!audioDirectory.exists()) {
            // mkdir creates only the last folder, inside the app's external files directory.
            audioDirectory.mkdir();
        }
        String recordPath = getExternalFilesDir(null).getAbsolutePath() + "/resourcesToUpload/" + System.currentTimeMillis() + ".mp3";

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(recordPath);
        // lastAudioPath always points at the file of the newest prepared recorder, even before
        // anything has been recorded into it.
        lastAudioPath = recordPath;
        try {
            // If prepare fails, the exception is only printed and lastAudioPath still points at
            // the new path.
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes without setting a result, so the caller receives the default cancelled result.
     */
    private void dismiss() {
        finish();
    }

    private void getReferences() {
        backButton = findViewById(R.id.backButton);
        nextButton = findViewById(R.id.nextButton);
        poiText = findViewById(R.id.editText);
        poiText.requestFocus();
        cameraButton = findViewById(R.id.cameraButton);
        galleryButton = findViewById(R.id.galleryButton);
        microphoneButton = findViewById(R.id.microphoneButton);
        audioPlayer = findViewById(R.id.audioPlayer);
        playAudio = findViewById(R.id.playButton);
        pauseAudio = findViewById(R.id.pauseButton);
        audioSeekBar = findViewById(R.id.seekBar);
        deleteAudio = findViewById(R.id.deleteAudio);
        audioTime = findViewById(R.id.audioTime);
        recordingTimer = findViewById(R.id.recordingTimer);
        recordingTime = findViewById(R.id.recordingTime);
        recordingImage = findViewById(R.id.recordingImage);
        checklistButton = findViewById(R.id.checklistButton);
    }

    private void setListeners() {

        galleryButton.setOnClickListener(view -> {
            openImagePicker();
        });

        // Hold to record: pressing starts recording and releasing stops it. Returning true on
        // ACTION_DOWN consumes the gesture, so the listener also receives the matching ACTION_UP.
        microphoneButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (!audioRecorded) {
                            if (hasRecordAudioPermission) {
                                startRecordingTime = System.currentTimeMillis();
                                startRecording();
                            }
                            else {
                                // Request code 10 is answered in onRequestPermissionsResult, which
                                // prepares a recorder. The user then has to press again to record.
                                ActivityCompat.requestPermissions(CreatePostActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_previous_audio_create_post), Toast.LENGTH_LONG).show();
                        }

                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        // If nothing was started on press, because a clip already exists or
                        // permission was missing, the release returns false and is not consumed.
                        if (!audioRecorded && hasRecordAudioPermission) {
                            long currentTime = System.currentTimeMillis();
                            // Example: pressed at 1000 ms and released at 1700 ms gives 700 ms, so
                            // the clip is thrown away. The recorder is released without calling
                            // stop() and a fresh one is prepared.
                            if (currentTime - startRecordingTime < 1000) {
                                finishRecording = true;
                                /*Remove timer*/
                                recordingTimer.setVisibility(View.GONE);

                                timer.cancel();

                                recorder.release();

                                /*Notify the recording*/
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.hold_to_record_create_post), Toast.LENGTH_LONG).show();

                                setAudioRecorder();
                            }
                            else {
                                // finishRecording is already true when the 31-second timer has
                                // ended the recording, in which case the release only returns.
                                if (!finishRecording) {
                                    finishRecording = true;
                                    /*Remove timer*/
                                    recordingTimer.setVisibility(View.GONE);

                                    timer.cancel();
                                    recorder.stop();
                                    recorder.release();

                                    // The player is shown only if the recorder actually produced a
                                    // file.
                                    File f = new File(lastAudioPath);
                                    /*Set up audio player*/
                                    if (f.exists()) {
                                        displayAudioPlayer();
                                    }
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                    default:
                        return false;
                }
            }});

        poiText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The first replaceAll removes lines that hold only spaces or tabs, and the second
                // removes all remaining whitespace. A length of 0 therefore means the text is
                // blank: for example, "  \n\t" becomes "".
                if (poiText.getText().toString().replaceAll("(?m)^[ \t]*\r?\n", "").replaceAll("\\s+", "").length() == 0) {
                    // Blank text disables the next button only when there are no files and no
                    // recorded audio.
                    if (filePaths.isEmpty() && !audioRecorded) {
                        disablePreviewButton();
                    }
                }
                else {
                    // Any visible text enables the next button, unless postEnabled is false.
                    enablePreviewButton();
                }
            }
        });

        backButton.setOnClickListener(view -> {
            dismiss();
        });

        cameraButton.setOnClickListener(view -> {
            checkCameraPermissions();
        });

        deleteAudio.setOnClickListener(view -> {
            resetAudioRecorder();
        });

        nextButton.setOnClickListener(view -> {
            toGroupPlaceSelector();
        });

        checklistButton.setOnClickListener(view -> {
            toChecklistSelector();
        });
    }

    /**
     * Does nothing until the user and workspace are known. Request code 123 is shared with the
     * place selector, and a successful result from either finishes this screen too.
     */
    private void toChecklistSelector() {
        if (userId != -1 && selectedWorkspaceId != null) {
            Intent intent = new Intent(getApplicationContext(), ChecklistSelectorActivity.class);
            intent.putExtra("userId", userId);
            if (placeId != -1) {
                intent.putExtra("placeId", placeId);
                intent.putExtra("placeName", placeName);
            }
            intent.putExtra("workspaceId", selectedWorkspaceId);
            startActivityForResult(intent, 123);
        }
    }

    /**
     * In task mode, the next button saves the post locally instead of opening the selector.
     * Otherwise each extra is added only when it has content, so the selector can tell a missing
     * item by the absence of its key.
     */
    private void toGroupPlaceSelector() {
        if (completeTask) {
            completeTask();
        }
        else if (userId != -1 && selectedWorkspaceId != null) {
            Intent intent = new Intent(getApplicationContext(), GroupPlaceSelectorActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("workspaceId", selectedWorkspaceId);
            // The blank check uses the stripped text, but the original text, with its line breaks,
            // is what gets sent.
            if (poiText.getText().toString().replaceAll("(?m)^[ \t]*\r?\n", "").replaceAll("\\s+", "").length() != 0)  {
                intent.putExtra("poiText", poiText.getText().toString());
            }

            if (placeId != -1) {
                intent.putExtra("placeId", placeId);
                intent.putExtra("placeName", placeName);
            }

            if (audioRecorded) {
                intent.putExtra("lastAudioPath", lastAudioPath);
            }

            if (!filePaths.isEmpty()) {
                intent.putExtra("filePaths", filePaths);
            }

            startActivityForResult(intent, 123);
        }
    }

    /**
     * Runs off the main thread. With no content, only the task completion is stored, with -1 as
     * the waypoint id. With content, the last known location is fetched first, and nothing is
     * saved unless a location comes back.
     */
    private void completeTask() {
        AsyncTask.execute(() -> {
            String text = poiText.getText().toString().replaceAll("(?m)^[ \t]*\r?\n", "").replaceAll("\\s+", "");
            // Content means non-blank text, a recorded clip or at least one photo.
            boolean hasContents = text.length() != 0 || audioRecorded || !filePaths.isEmpty();

            Date complitionDate = Calendar.getInstance().getTime();

            if (hasContents) {
                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
                try {
                    // Throws SecurityException without location permission, which is handled below
                    // with the error dialog.
                    Task<Location> locationResult = fusedLocationProviderClient.getLastLocation();
                    locationResult.addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            // The completion listener of the location task runs on the main
                            // thread, so the database work is moved to another background thread.
                            AsyncTask.execute(() -> {
                                String latitudeLongitudeText = null;

                                // A failed task, or a null result when no last location is known,
                                // saves nothing and shows the error dialog instead.
                                if (task.isSuccessful() && task.getResult() != null) {
                                    // Stored as "latitude,longitude" text.
                                    latitudeLongitudeText = task.getResult().getLatitude() + "," + task.getResult().getLongitude();

                                    String uuid = UUID.randomUUID().toString().toLowerCase();

                                    String textContent;
                                    if (text.length() != 0) {
                                        // The key is derived from the workspace id and passed as
                                        // both of the first two arguments. The full, unstripped
                                        // text is what gets encrypted.
                                        String encryptionKey = Encryptor.generateKey(selectedWorkspaceId);
                                        textContent = Encryptor.encrypt(encryptionKey, encryptionKey, poiText.getText().toString());
                                    }
                                    else {
                                        // Blank text is stored as a single space.
                                        textContent = " ";
                                    }

                                    /*Save post on internal database*/
                                    /* textContent is an encrypted version of poiText content*/
                                    UploadWaypointEntity uploadWaypointEntity = new UploadWaypointEntity(uuid, placeId, selectedWorkspaceId, userId, complitionDate, textContent, latitudeLongitudeText, true);

                                    // The row id returned by the insert links the resources and
                                    // the task row to this waypoint.
                                    long uploadWaypointId = OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().insertUploadWaypoint(uploadWaypointEntity);

                                    if (audioRecorded || !filePaths.isEmpty()) {
                                        saveWaypointResources(uploadWaypointId);
                                    }

                                    addUploadTask(uploadWaypointId, complitionDate);
                                }
                                else {
                                    showErrorDialog();
                                }
                            });
                        }
                    });
                } catch(SecurityException e){
                    showErrorDialog();
                }
            }
            else {
                addUploadTask(-1, complitionDate);
            }
        });
    }

    /**
     * Stores either the recorded clip or the photos, never both: the audio branch wins when both
     * exist, which the layout already prevents. Each resource name is a random UUID plus the
     * original extension. For example, "/x/photo.jpeg" becomes "<uuid>.jpeg". The long row id is
     * narrowed to int for the entity.
     */
    private void saveWaypointResources(long waypointId) {
        ArrayList<UploadResourcesEntity> offlineResourcesList = new ArrayList<>();

        /*Prepare list for adding on local database*/
        if (audioRecorded) {
            String resourceUuid = UUID.randomUUID().toString().toLowerCase();
            /*Save .mp3*/
            String resourceName = resourceUuid + lastAudioPath.substring(lastAudioPath.lastIndexOf("."));
            offlineResourcesList.add(new UploadResourcesEntity((int) waypointId, resourceName, lastAudioPath, false));
        }
        else if (!filePaths.isEmpty()) {
            for (String s : filePaths) {
                String resourceUuid = UUID.randomUUID().toString().toLowerCase();
                String resourceName = resourceUuid + s.substring(s.lastIndexOf("."));

                offlineResourcesList.add(new UploadResourcesEntity((int) waypointId, resourceName, s, false));
            }
        }
        OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().insertUploadWaypointResources(offlineResourcesList);
    }

    /**
     * Stores the task completion, linking the task and waypoint ids from the intent, the
     * completion date and the local waypoint row, which is -1 when the post had no content. It
     * then reports success and closes. It is called from a background thread, so the closing steps
     * are posted to the UI thread.
     */
    private void addUploadTask(long uploadWaypointId, Date complitionDate) {
        /*Add task as completed*/
        UploadTaskEntity uploadTaskEntity = new UploadTaskEntity(taskId, waypointId, complitionDate, (int) uploadWaypointId);
        OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().insertUploadTask(uploadTaskEntity);

        runOnUiThread(() -> {
            setResult(RESULT_OK, new Intent());
            finish();
        });
    }

    /**
     * Called from background threads and location callbacks, so both the dismiss and the dialog
     * are posted to the UI thread.
     */
    private void showErrorDialog() {
        runOnUiThread(() -> {
            loadDialog.dismiss();
            new AlertDialog.Builder(CreatePostActivity.this).setTitle(getResources().getString(R.string.error_title_global))
                    .setMessage(getResources().getString(R.string.error_message_global))
                    .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * Deletes the recorded file, tears down playback and unlocks images, and the checklist below
     * its daily limit. A new recorder is prepared, which sets lastAudioPath again.
     */
    private void resetAudioRecorder() {
        /*Remove audio from device*/
        File file = new File(lastAudioPath);
        // The boolean result of delete is ignored.
        file.delete();

        // Releases the shared AudioWife player, which is still bound to the deleted file, and puts
        // the play and pause icons back in their idle state.
        AudioWife.getInstance().release();
        pauseAudio.setVisibility(View.GONE);
        playAudio.setVisibility(View.VISIBLE);

        // The next button is locked again only if the text is blank too, since no files can exist
        // while a clip does.
        if (poiText.getText().toString().replaceAll("(?m)^[ \t]*\r?\n", "").replaceAll("\\s+", "").length() == 0) {
            disablePreviewButton();
        }

        lastAudioPath = null;

        enableImageButtons();
        if (checklistWaypointCount < 2) {
            enableChecklistButton();
        }

        audioPlayer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        audioRecorded = false;

        /*Prepare another audio file*/
        setAudioRecorder();
    }

    /**
     * Without documentation mode, at most one file is allowed in total. With it, the camera can
     * fill the list up to ten. Example: with documentation on and 3 files, the camera is told it
     * may take 7 more. CAMERA and RECORD_AUDIO are requested together, and the camera opens only
     * if both are granted.
     */
    private void checkCameraPermissions() {
        if (filePaths.size() >= 1 && !Globals.documentationEnabled) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.max_limit_files_reached), Toast.LENGTH_LONG).show();
        }
        else {
            if (filePaths.size() == 10) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_limit_error_create_post), Toast.LENGTH_LONG).show();
            }
            else {
                Dexter.withActivity(this)
                        .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                                if (multiplePermissionsReport.areAllPermissionsGranted()) {
                                    Intent intent = new Intent(getApplicationContext(), NewCustomCameraActivity.class );
                                    int maxNumberOfPhotos;
                                    if (!Globals.documentationEnabled) {
                                        maxNumberOfPhotos = 1;
                                        Log.d("kkk", "NotEnabled");
                                    }
                                    else {
                                        maxNumberOfPhotos = 10;
                                    }
                                    intent.putExtra("maxNumberOfPhotos", maxNumberOfPhotos - filePaths.size());
                                    startActivityForResult(intent, 100);
                                }
                                else {
                                    Toast.makeText(CreatePostActivity.this, getResources().getString(R.string.camera_permissions_error_create_post), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                                // Continuing lets the system permission dialog appear again,
                                // without showing a separate rationale first.
                                permissionToken.continuePermissionRequest();
                            }

                        }).check();
            }
        }
    }

    /**
     * Multi-select for images only, with no camera in the picker and a limit of the slots left out
     * of ten. The result comes back through ImagePicker.shouldHandle in onActivityResult.
     */
    private void openImagePicker() {
        if (filePaths.size() == 10) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_limit_error_create_post), Toast.LENGTH_LONG).show();
        }
        else {
            ImagePicker.create(this)
                    .folderMode(false)
                    .multi()
                    .toolbarFolderTitle("Capertas")
                    .toolbarImageTitle("Pulsa para seleccionar")
                    .toolbarArrowColor(Color.BLACK)
                    .includeVideo(false)
                    .limit(10 - filePaths.size())
                    .showCamera(false)
                    .start();
        }
    }

    /**
     * Starts the prepared recorder and a timer of 31000 ms that ticks each second. The first tick
     * fires at once and shows 0:00, and onFinish stops the recording if the user is still holding.
     */
    private void startRecording() {
        finishRecording = false;
        recorder.start();

        count = 0;
        /*Set timer*/
        recordingTime.setText("0:00");
        recordingImage.setAlpha(0f);
        recordingTimer.setVisibility(View.VISIBLE);
        timer = new CountDownTimer(31000, 1000) {
            @Override
            public void onTick(long l) {

                // Zero-pads single digits: a count of 7 shows "0:07" and a count of 12 shows
                // "0:12".
                if (count < 10) {
                    recordingTime.setText("0:0" + count);
                }
                else {
                    recordingTime.setText("0:" + count);
                }

                // Even ticks fade the recording icon in and odd ticks fade it out, each over 500
                // ms, so the icon blinks once every two seconds.
                if (count % 2 == 0) {
                    ValueAnimator fadeOut = ValueAnimator.ofFloat(0, 1).setDuration(500);
                            fadeOut.addUpdateListener(valueAnimator -> {
                                Float progress = (Float) valueAnimator.getAnimatedValue();
                                recordingImage.setAlpha(progress);
                            });

                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                            animatorSet.play(fadeOut);
                            animatorSet.start();
                }
                else {
                    ValueAnimator fadeOut = ValueAnimator.ofFloat(1, 0).setDuration(500);
                    fadeOut.addUpdateListener(valueAnimator -> {
                        Float progress = (Float) valueAnimator.getAnimatedValue();
                        recordingImage.setAlpha(progress);
                    });

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.play(fadeOut);
                    animatorSet.start();
                }

                count++;
            }

            @Override
            public void onFinish() {
                // Skipped when the release has already stopped the recorder, since finishRecording
                // is then true.
                if (!finishRecording) {
                    /*Remove timer*/
                    recordingTimer.setVisibility(View.GONE);

                    finishRecording = true;
                    recorder.stop();
                    recorder.release();
                    File f = new File(lastAudioPath);

                    /*Set up audio player*/
                    if (f.exists()) {
                        displayAudioPlayer();
                    }
                }
            }
        }.start();
    }

    /**
     * Only request code 10, from the microphone press, is handled here. An empty result array, as
     * when the request is cancelled, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 10) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(R.string.audio_permissions_error_create_post), Toast.LENGTH_LONG).show();
            }
            else {
                hasRecordAudioPermission = true;
                setAudioRecorder();
            }
        }
    }

    /**
     * 100 is the camera, 254 the preview, the image picker is matched by its own check, and 123 is
     * the checklist or place selector. Any other result goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ArrayList<String> returnedPaths = data.getStringArrayListExtra("filePaths");

            // The old size is where the new items start. Example: with 2 existing files and 3
            // returned, items 2 to 4 are reported as inserted.
            int dataRange = filePaths.size();

            filePaths.addAll(returnedPaths);

            disableAudioButton();
            enablePreviewButton();

            recyclerViewAdapter.changeFilePaths(filePaths);
            recyclerViewAdapter.notifyItemRangeInserted(dataRange, returnedPaths.size());
        }
        else if (requestCode == 254 && resultCode == RESULT_OK) {
            // Without an edit, the list is left as it was, because the preview only reports an
            // edited list.
            if (data.getBooleanExtra("photoEdited", false)) {
                filePaths = data.getStringArrayListExtra("filePaths");
                recyclerViewAdapter.changeFilePaths(filePaths);
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
        else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            List<Image> imagesFromPicker = ImagePicker.getImages(data);

            int dataRange = filePaths.size();

            for (Image i: imagesFromPicker) {
                boolean alreadyExists = false;

                // The comparison uses the picker's original path. Kept images are stored under a
                // new compressed path, so this only catches paths that were added to the list
                // unchanged.
                for (String s: filePaths) {
                    if (s.equals(i.getPath())) {
                        alreadyExists = true;
                    }
                }

                // Duplicates and paths ending in "png" are skipped with the file-type toast. Every
                // other image is scaled to fit within 1280 by 1280, and only the compressed file's
                // path is kept.
                if (!alreadyExists && !i.getPath().endsWith("png")) {
                    try {
                        String fileName = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/resourcesToUpload/" + System.currentTimeMillis() + ".jpeg";
                        File compressedImageFile = new Compressor(getApplicationContext())
                                .setMaxHeight(1280)
                                .setMaxWidth(1280)
                                .setDestinationDirectoryPath(fileName)
                                .compressToFile(new File(i.getPath()));

                        filePaths.add(compressedImageFile.getAbsolutePath());
                    }
                    catch (Exception e) {
                        // A failed compression is logged and that image is left out, while the
                        // others are still added.
                        Log.d("kkk", e.getMessage());
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_type_error_create_post), Toast.LENGTH_LONG).show();
                }
            }

            disableAudioButton();
            disableChecklistButton();
            enablePreviewButton();

            recyclerViewAdapter.changeFilePaths(filePaths);
            // The count of inserted items is however many were actually added, which can be fewer
            // than the number picked.
            recyclerViewAdapter.notifyItemRangeInserted(dataRange, filePaths.size() - dataRange);
        }
        else if (requestCode == 123 && resultCode == RESULT_OK) {
            // A successful selector result means the post was handled there, so this screen closes
            // as well.
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing in task mode, so the complete button stays usable even when the post is empty.
     */
    private void disablePreviewButton() {
        if (!completeTask) {
            nextButton.setAlpha(0.4f);
            nextButton.setEnabled(false);
        }
    }

    /**
     * Does nothing while postEnabled is false, so the daily limit cannot be bypassed by adding
     * content.
     */
    private void enablePreviewButton() {
        if (postEnabled) {
            nextButton.setAlpha(1f);
            nextButton.setEnabled(true);
        }
    }

    private void disableAudioButton() {
        microphoneButton.setAlpha(0.4f);
        microphoneButton.setEnabled(false);
    }

    private void enableAudioButton() {
        microphoneButton.setAlpha(1f);
        microphoneButton.setEnabled(true);
    }

    private void disableImageButtons() {
        galleryButton.setAlpha(0.4f);
        galleryButton.setEnabled(false);
        cameraButton.setAlpha(0.4f);
        cameraButton.setEnabled(false);
    }

    private void enableImageButtons() {
        galleryButton.setAlpha(1f);
        galleryButton.setEnabled(true);
        cameraButton.setAlpha(1f);
        cameraButton.setEnabled(true);
    }

    @SneakyThrows
    private void displayAudioPlayer() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(lastAudioPath);
        String durationStr = mediaMetadataRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Keeps only the seconds within the minute. Example: 12500 ms becomes 12, shown as "0:12
        // min", and 4200 ms becomes 4, shown as "0:04 min". The recording timer ends at about 31
        // seconds, so the minute part shown stays 0.
        long duration = Long.parseLong( durationStr ) % 60000 / 1000;

        String durationText = String.valueOf(duration);
        if (durationText.length() == 1) {
            audioTime.setText("0:0" + durationText + " min");
        }
        else {
            audioTime.setText("0:" + durationText + " min");
        }

        mediaMetadataRetriever.release();

        // Binds the shared AudioWife player to this clip and to the screen's play, pause and seek
        // controls. resetAudioRecorder releases it again.
        AudioWife.getInstance().init(this, Uri.parse(lastAudioPath))
                .setPlayView(playAudio)
                .setPauseView(pauseAudio)
                .setSeekBar(audioSeekBar);

        audioPlayer.setVisibility(View.VISIBLE);
        // The clip takes the place of the photo grid. Images and the checklist are locked because
        // a post holds either audio or photos.
        recyclerView.setVisibility(View.INVISIBLE);

        enablePreviewButton();

        disableImageButtons();
        disableChecklistButton();

        // Set last, after the player is ready. From here on, the microphone refuses a new
        // recording until the clip is deleted.
        audioRecorded = true;
    }

    private void disableChecklistButton() {
        checklistButton.setEnabled(false);
        checklistButton.setAlpha(0.4f);
    }

    private void enableChecklistButton() {
        checklistButton.setEnabled(true);
        checklistButton.setAlpha(1f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (firstLoad) {
            firstLoad = false;
        }
        super.onResume();
    }
}
