/*
 * Shows a read-only summary of a point of interest before it is stored for upload, then saves it
 * to the local database when the user publishes. onCreate reads everything from the launching
 * Intent: place, task, groups, tags, measures, optional checklist items, text, audio path and
 * media file paths. It fills the text views, and after a short delay it builds the media grid and
 * audio player. Publishing fetches the last known device location, then a worker thread writes an
 * upload waypoint row followed by its child rows: checklist items and their files, or else the
 * waypoint's audio or media files. The worker then finishes the activity with RESULT_OK. The
 * shared fields connect setup to saving: setTags adds automatic tags to checkedTags, and
 * loadResources sets poiText, audioPath and filePaths, which saveWaypointOnDatabase later reads.
 */
package com.brasazo.appstoenjoy.newappenterprise.previews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.checklist.CheckitemResourcesActivity;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.MeasureEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.TagEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadCheckitemsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadResourcesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadWaypointEntity;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import lombok.SneakyThrows;
import nl.changer.audiowife.AudioWife;

/**
 * Setup in onCreate runs in a fixed order: view lookup, Intent extras, text summaries, listeners,
 * the loading dialog, then the delayed media loading. Saving starts only from the publish button.
 */
public class OverviewActivity extends AppCompatActivity {

    /**
     * Image slots for the five preview layouts, one group for each count from one to five files.
     * load1Image to load5Images fill them by index.
     */
    private RoundedImageView singleImage, doubleLeft, doubleRight,
        three1, three2, three3,
        quadra1, quadra2, quadra3, quadra4,
        five1, five2, five3, five4, five5;

    /**
     * Play overlays shown over the matching image slot when that slot holds an mp4 thumbnail, plus
     * the play and pause controls handed to the audio player.
     */
    private ImageView videoSingleImage,
        doubleVideoLeft, doubleVideoRight,
        threeVideo1, threeVideo2, threeVideo3,
        quadraVideo1, quadraVideo2, quadraVideo3, quadraVideo4,
        fiveVideo1, fiveVideo2, fiveVideo3, fiveVideo4, fiveVideo5,
        playAudio, pauseAudio;

    /**
     * Grid containers for two, three, four and five files. The one matching the file count is made
     * visible. The audioPlayer container is shown only when an audio path was passed.
     */
    private ConstraintLayout doubleImages, threeImages, quadraImages, fiveImages, audioPlayer;

    private TextView publishButton, placeNameTextView, poiTextTextView, groupNameTextView,
            measureNameTextView, tagNameTextView, audioTimer, taskNameTextView, plusTextView;

    private SeekBar seekBar;

    private ImageButton backButton;

    private RoundedImageView plusBackground;

    private LinearLayout linearLayout;

    /**
     * Starts empty, so the isEmpty check in saveWaypointOnDatabase works when no filePaths extra
     * was passed. loadResources replaces it with the Intent list.
     */
    private ArrayList<String> filePaths = new ArrayList<>();

    /**
     * Both lists come from Intent extras. checkedTags is extended by setTags, and both are joined
     * into id strings when the waypoint is saved.
     */
    private ArrayList<TagEntity> checkedTags;
    private ArrayList<WorkgroupEntity> checkedGroups;
    /**
     * Filled by setTags and setMeasures as names are listed. The save step builds its tag string
     * from checkedTags and its measure string from measureIds.
     */
    private ArrayList<Integer> tagIds = new ArrayList<>();
    private ArrayList<Integer> measureIds = new ArrayList<>();
    /**
     * Stays empty unless a checkitems extra is present. Whether it is empty decides if checklist
     * rows or waypoint resources are saved.
     */
    private ArrayList<CheckItemEntity> checkitems = new ArrayList<>();

    private ProgressDialog loadDialog;

    /**
     * workspaceId and userTaskId default to -1 when missing, and -1 for userTaskId means no task
     * is attached. userId and placeId default to 0.
     */
    private int workspaceId, userId, userTaskId, placeId;
    private Date taskEndDate;
    /**
     * poiText is set only in loadResources, to "" when no text was passed. audioPath stays null
     * without an audioPath extra, and the save step relies on that null.
     */
    private String poiText, audioPath, placeName, userTaskNameString;
    private boolean offlinePlace;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);

        // View lookups must run right after setContentView and before any method below touches a
        // view field.
        getReferences();

        workspaceId = getIntent().getIntExtra("workspaceId", -1);
        userId = getIntent().getIntExtra("userId", 0);
        userTaskId = getIntent().getIntExtra("userTaskId", -1);
        userTaskNameString = getIntent().getStringExtra("userTaskNameString");
        if(getIntent().getSerializableExtra("taskEndDate") != null) taskEndDate = (Date)getIntent().getSerializableExtra("taskEndDate");
        placeName = getIntent().getStringExtra("placeName");
        placeNameTextView.setText(placeName);
        placeId = getIntent().getIntExtra("placeId", 0);
        // Tells the saved waypoint whether placeId refers to a place created offline. The value is
        // passed through unchanged to UploadWaypointEntity.
        offlinePlace = (boolean)getIntent().getBooleanExtra("offlinePlace", false);

        // The casts assume the extras are ArrayLists of these entity types. checkedGroups and
        // checkedTags must be non-null, because setGroupNames and setTags iterate them without
        // checks.
        checkedGroups = (ArrayList<WorkgroupEntity>)getIntent().getSerializableExtra("checkedGroups");
        checkedTags = (ArrayList<TagEntity>)getIntent().getSerializableExtra("checkedTags");
        ArrayList<MeasureEntity> checkedMeasures  = (ArrayList<MeasureEntity>)getIntent().getSerializableExtra("checkedMeasures");
        // The checkedMeasures extra must be present, since isEmpty is called on it directly. With
        // no measures, measureNameTextView keeps its layout text and measureIds stays empty.
        if(!checkedMeasures.isEmpty()){
            setMeasures(checkedMeasures);
        }
        // The checklist is built only when the extra exists. Otherwise checkitems keeps its empty
        // default, which the save step treats as no checklist.
        if(getIntent().getSerializableExtra("checkitems") != null) {
            checkitems = (ArrayList<CheckItemEntity>)getIntent().getSerializableExtra("checkitems");
            setCheckitems();
        }

        // setTags must run before any save, because it appends the automatic tags that end up in
        // the uploaded tag id string.
        setTaskInfo();
        setTags();
        setGroupNames();

        setListeners();

        setLoadingDialog();

        // The dialog is not cancelable, so the user cannot press publish before loadResources has
        // set poiText, which the save step reads.
        loadDialog.show();
        // Posting the media work 200 ms later lets onCreate return so the spinner can be drawn.
        // The bitmap decoding and thumbnail creation that follow run on the main thread.
        new Handler().postDelayed(() -> loadResources(), 200);
    }

    /**
     * Runs before onCreate. If the "UserInfo" preferences hold a "previousLanguage" code, the base
     * context is wrapped by LanguageUtils with that locale, so getString calls in this screen use
     * it. Otherwise the context is used as is.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPref = newBase.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String language = sharedPref.getString("previousLanguage", null);
        if(language != null){
            Locale local = new Locale(language);
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, local));
        }else{
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Builds one read-only row per checklist item in list order, each followed by a 20-unit white
     * separator, then shows the container.
     */
    private void setCheckitems(){
        LayoutInflater inflater = LayoutInflater.from(this);
        for(int i = 0; i < checkitems.size(); i++){
            CheckItemEntity checkitem = checkitems.get(i);
            View view = inflater.inflate(R.layout.item_checkitem, null);

            TextView checkitemName = (TextView) view.findViewById(R.id.checkitemName);
            checkitemName.setText(checkitem.getCheckitemName());

            ImageButton resourcesButton = (ImageButton) view.findViewById(R.id.resourcesButton);
            resourcesButton.setImageResource(R.drawable.gallery_button);
            // A copy of the loop index is needed because the lambda can only capture an
            // effectively final variable. Each row opens its own item by position.
            int finalI = i;
            resourcesButton.setOnClickListener(v -> seeCheckResources(finalI));
            // INVISIBLE keeps the button's space so rows stay aligned. It is hidden only when the
            // item has both empty text and no files.
            if(checkitem.getText().equals("") && checkitem.getFilePaths().isEmpty()) resourcesButton.setVisibility(View.INVISIBLE);
            RadioButton conformRadioButton = (RadioButton) view.findViewById(R.id.conformRadioButton);
            // Both radio buttons are disabled because this screen only displays answers.
            conformRadioButton.setEnabled(false);
            RadioButton notConformRadioButton = (RadioButton) view.findViewById(R.id.notConformRadioButton);
            notConformRadioButton.setEnabled(false);

            // conforme 1 checks conform and 0 checks not-conform. Any other value leaves both
            // unchecked.
            if(checkitem.getConforme() == 1){
                conformRadioButton.setChecked(true);
            }else if(checkitem.getConforme() == 0){
                notConformRadioButton.setChecked(true);
            }

            EditText amountEditText = (EditText) view.findViewById(R.id.amountEditText);
            // A null amount hides the field entirely (GONE). A present amount is shown as text and
            // locked.
            if(checkitem.getAmount() != null) {
                amountEditText.setText(String.valueOf(checkitem.getAmount()));
                amountEditText.setEnabled(false);
            }else{
                amountEditText.setVisibility(View.GONE);
            }

            linearLayout.addView(view);

            View white20 = inflater.inflate(R.layout.item_white_separator_20, null);
            linearLayout.addView(white20);
        }

        linearLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the item's resources screen with the item, its index and disabled=true, so it opens
     * read-only.
     */
    private void seeCheckResources(int v){
        CheckItemEntity checkitem = checkitems.get(v);

        Intent intent = new Intent(getApplicationContext(), CheckitemResourcesActivity.class);
        intent.putExtra("checkitem", checkitem);
        intent.putExtra("position", v);
        intent.putExtra("disabled", true);
        startActivity(intent);
    }

    /**
     * Collects measure ids for saving and joins the names with ", ". Example: names A, B, C give
     * "A, B, C", because the last item gets no separator.
     */
    private void setMeasures(ArrayList<MeasureEntity> checkedMeasures){
        String measureNames = "";
        for(int i = 0; i < checkedMeasures.size(); i++){
            MeasureEntity measure = checkedMeasures.get(i);
            measureIds.add(measure.getMeasureId());
            if(i != checkedMeasures.size() -1){
                measureNames = measureNames + measure.getMeasureName() + ", ";
            }else{
                measureNames = measureNames + measure.getMeasureName();
            }
        }
        measureNameTextView.setText(measureNames);
    }

    /**
     * Task text is shown only when userTaskId is not -1. With no end date the shorter string
     * resource is used.
     */
    private void setTaskInfo(){
        if(userTaskId != -1){
            if(taskEndDate != null) {
                // The end date is formatted day first, so a deadline of 5 March 2024 shows as
                // 05/03/2024.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                taskNameTextView.setText(getString(R.string.task_assigned_with_date_overview, userTaskNameString,
                        sdf.format(taskEndDate)));
            }else{
                taskNameTextView.setText(getString(R.string.task_assigned_without_date_overview, userTaskNameString));
            }
        }
    }

    /**
     * Appends automatic tags to the tags the user checked, based on which extras exist: text gives
     * id 4, audio id 3, checklist id 6, photo id 1, video id 2, and a task id 7. The combined list
     * is then shown and later saved.
     */
    private void setTags(){
        if(getIntent().getStringExtra("poiText") != null) {
            // Each automatic tag is created with the current workspaceId and the localized name
            // from resources, so its name shows in the display language.
            TagEntity tagEntity = new TagEntity(4, getResources().getString(R.string.text_tag_name), workspaceId, false, false);
            checkedTags.add(tagEntity);
        }
        if(getIntent().getStringExtra("audioPath") != null) {
            TagEntity tagEntity = new TagEntity(3, getResources().getString(R.string.audio_tag_name), workspaceId, false, false);
            checkedTags.add(tagEntity);
        }

        if((ArrayList<CheckItemEntity>)getIntent().getSerializableExtra("checkitems") != null) {
            TagEntity tagEntity = new TagEntity(6, getResources().getString(R.string.checklist_tag_name), workspaceId, false, false);
            checkedTags.add(tagEntity);
        }
        boolean photo = false;
        boolean video = false;
        // Media type is judged by file suffix only. Any mp4 sets video, and any jpeg or jpg sets
        // photo, so a list with both adds both tags, each once.
        if(getIntent().getStringArrayListExtra("filePaths") != null) {
            for(String file : getIntent().getStringArrayListExtra("filePaths")){
                if(file.endsWith("mp4")) video = true;
                if(file.endsWith("jpeg") || file.endsWith("jpg")) photo = true;
            }
            if(photo == true){
                TagEntity tagEntity = new TagEntity(1, getResources().getString(R.string.photo_tag_name), workspaceId, false, false);
                checkedTags.add(tagEntity);
            }
            if(video == true){
                TagEntity tagEntity = new TagEntity(2, getResources().getString(R.string.video_tag_name), workspaceId, false, false);
                checkedTags.add(tagEntity);
            }
        }
        // Reads the extra again with the same -1 default that onCreate uses for userTaskId.
        if(getIntent().getIntExtra("userTaskId", -1) != -1) {
            TagEntity taskEntity = new TagEntity(7, getResources().getString(R.string.task_tag_name), workspaceId, false, false);
            checkedTags.add(taskEntity);
        }

        // Builds the comma-separated tag list in the same way setMeasures does for measures.
        String tagNames = "";
        for(int i = 0; i < checkedTags.size(); i++){
            TagEntity tag = checkedTags.get(i);
            tagIds.add(tag.getTagId());
            String tagName;
            // English names are used only when the default locale's display language is exactly
            // "English" and the tag has an English name. Otherwise the base name is shown.
            if(Locale.getDefault().getDisplayLanguage().equals("English")){
                if(tag.getTagNameEN() != null){
                    tagName = tag.getTagNameEN();
                }else {
                    tagName = tag.getTagName();
                }
            }else{
                tagName = tag.getTagName();
            }
            if(i != checkedTags.size() -1){
                tagNames = tagNames + tagName + ", ";
            }else{
                tagNames = tagNames + tagName;
            }
        }
        tagNameTextView.setText(tagNames);
    }

    private void setLoadingDialog(){
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        // Not cancelable, so it blocks back presses until dismissed by loadResources,
        // showErrorDialog or the save thread.
        loadDialog.setCancelable(false);

    }

    /**
     * Runs once on the main thread, posted from onCreate. It sets poiText, audioPath and filePaths
     * from the Intent, so these fields reflect the extras only after this call.
     */
    private void loadResources(){
        // Missing text becomes "" and the text view is removed. The save step treats "" and " " as
        // no text and stores " " instead.
        if(getIntent().getStringExtra("poiText") != null) {
            poiText = getIntent().getStringExtra("poiText");
            poiTextTextView.setText(poiText);
        } else{
            poiText = "";
            poiTextTextView.setVisibility(View.GONE);
        }
        if(getIntent().getStringExtra("audioPath") != null) {
            audioPath = getIntent().getStringExtra("audioPath");
            setAudioPlayer();
        }
        // Decoding bitmaps and video thumbnails for the grid happens here, which is why the
        // loading dialog is shown around this call.
        if(getIntent().getStringArrayListExtra("filePaths") != null) {
            filePaths = getIntent().getStringArrayListExtra("filePaths");
            setResources();
        }
        loadDialog.dismiss();
    }

    /**
     * Uses the last known location, not a fresh fix. A null result, a failed task or a missing
     * location permission (SecurityException) all lead to the error dialog instead of saving.
     */
    private void publishPost(){
        loadDialog.show();
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        try{
            fusedLocationProviderClient.getLastLocation()
                .addOnCompleteListener(task -> {
                    // The location is stored as "latitude,longitude", for example "40.4,-3.7".
                    if (task.isSuccessful() && task.getResult() != null) {
                        String location = task.getResult().getLatitude() + "," + task.getResult().getLongitude();
                        saveWaypointOnDatabase(location);
                    }else{
                        showErrorDialog();
                    }
                });
        } catch (SecurityException e)  {
            showErrorDialog();
        }
    }

    /**
     * Dismisses the loading dialog first so the user can act again. The OK button only closes the
     * alert, so publishing can be retried.
     */
    private void showErrorDialog(){
        loadDialog.dismiss();
        new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.error_title_global))
            .setMessage(getResources().getString(R.string.error_message_global))
            .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
            .setCancelable(false)
            .show();
    }

    /**
     * Database inserts run on a new thread, and finishing is posted back to the UI thread. The
     * waypoint row is inserted first, because its generated id is the parent key for every child
     * row.
     */
    private void saveWaypointOnDatabase(String location){
        // A new random lowercase UUID becomes the waypoint's id string, and the current time is
        // its date.
        new Thread(() -> {
            String waypointId = UUID.randomUUID().toString().toLowerCase();
            Date date = Calendar.getInstance().getTime();
            // Joins group ids with a trailing comma, then strips it. Example: groups 2 and 5 give
            // "2,5,", then "2,5". At least one group is required, or the substring end index
            // becomes -1 and throws.
            String groupIds = "";
            Iterator it = checkedGroups.iterator();
            while(it.hasNext()){
                WorkgroupEntity workgroup = (WorkgroupEntity)it.next();
                groupIds = groupIds + workgroup.getWorkgroupId() + ",";
            }
            groupIds = groupIds.substring(0, groupIds.length() - 1);
            String tagIds = "";
            it = checkedTags.iterator();
            while(it.hasNext()){
                TagEntity tagEntity = (TagEntity)it.next();
                tagIds = tagIds + tagEntity.getTagId() + ",";
            }
            // Uses checkedTags, which already holds the automatic tags from setTags. Like groups,
            // it needs at least one tag to strip the trailing comma.
            tagIds = tagIds.substring(0, tagIds.length() - 1);
            // Starts with a space, so no measures gives " ". Example: ids 3 and 8 give " 3,8," and
            // then " 3,8", keeping the leading space.
            String measureIdsString = " ";
            it = measureIds.iterator();
            while(it.hasNext()){
                measureIdsString = measureIdsString + (int)it.next() + ",";
            }
            if(measureIdsString.length() > 1) measureIdsString = measureIdsString.substring(0, measureIdsString.length() - 1);

            String encryptedText;
            // Text is encrypted with a key derived from workspaceId, and that key is passed as
            // both of the first two arguments. Blank text is stored as " " unencrypted.
            if(!poiText.equals("") && !poiText.equals(" ")){
                String keyString = Encryptor.generateKey(workspaceId);
                encryptedText = Encryptor.encrypt(keyString, keyString, poiText);
            }else{
                encryptedText = " ";
            }

            // Only records whether a checklist is attached; the flag is true exactly when
            // checkitems is non-empty.
            boolean checklistId;
            if(checkitems.isEmpty()){
                checklistId = false;
            } else {
                checklistId = true;
            }
            UploadWaypointEntity uploadWaypoint = new UploadWaypointEntity(waypointId, placeId, offlinePlace, workspaceId, groupIds, tagIds, measureIdsString, userId, date, checklistId, encryptedText, location, userTaskId, taskEndDate, false);
            // The returned row id links child rows to this waypoint. The child inserts cast it to
            // int.
            long uploadWaypointId = OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().insertUploadWaypoint(uploadWaypoint);
            // A checklist takes precedence: with checklist items present, the waypoint-level audio
            // and media files are not saved, only each item's own files.
            if(!checkitems.isEmpty()){
                saveCheckitems(uploadWaypointId);
            }else if(audioPath != null || !filePaths.isEmpty()){
                saveWaypointResources(uploadWaypointId);
            }
            // Closing the dialog, setting RESULT_OK and finishing must happen on the UI thread,
            // and only after all inserts above have returned.
            runOnUiThread(() -> {
                loadDialog.dismiss();
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            });
        }).start();
    }

    /**
     * Inserts one upload row per checklist item under the waypoint, then that item's files under
     * the new row id. It runs on the save thread.
     */
    private void saveCheckitems(long uploadWaypointId){
        for(CheckItemEntity checkitem: checkitems){
            // A missing amount is stored as 0, so a blank amount cannot be told apart from 0 once
            // saved.
            double amount = 0;
            if(checkitem.getAmount() != null) amount = checkitem.getAmount();

            UploadCheckitemsEntity uploadCheckitemsEntity = new UploadCheckitemsEntity((int)uploadWaypointId, checkitem.getCheckitemId(), checkitem.getConforme(), amount, checkitem.getText());
            long uploadCheckitemId = OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().insertUploadCheckitem(uploadCheckitemsEntity);
            if(!checkitem.getFilePaths().isEmpty()){
                saveCheckitemResources(checkitem.getFilePaths(), uploadCheckitemId);
            }
        }
    }

    /**
     * All file rows for one item are collected first and inserted with a single batch call.
     */
    private void saveCheckitemResources(ArrayList<String> checkitemFilePaths, long uploadCheckitemId){
        ArrayList<UploadCheckitemResourcesEntity> resourcesList = new ArrayList<>();
        for(String filePath: checkitemFilePaths){
            String resourceId = UUID.randomUUID().toString().toLowerCase();
            // The stored resource id keeps the file's extension, dot included: "/x/photo.jpg"
            // gives "<uuid>.jpg". A path with no dot makes lastIndexOf return -1, and
            // substring(-1) throws.
            String fileExtension = filePath.substring(filePath.lastIndexOf("."));
            resourceId += fileExtension;
            UploadCheckitemResourcesEntity uploadCheckitemResourcesEntity = new UploadCheckitemResourcesEntity((int)uploadCheckitemId, resourceId, filePath, false);
            resourcesList.add(uploadCheckitemResourcesEntity);
        }
        OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().insertUploadCheckitemResources(resourcesList);
    }

    /**
     * Stores the waypoint's own files when there is no checklist. Ids are built the same way as in
     * saveCheckitemResources.
     */
    private void saveWaypointResources(long uploadWaypointId){
        ArrayList<UploadResourcesEntity> resourcesList = new ArrayList<>();
        // When an audio path exists, only the audio row is added. The media files in filePaths are
        // skipped in that case by the else branch.
        if(audioPath != null){
            Log.d("kkk", "A\u00f1adiendo audioFile");
            String resourceId = UUID.randomUUID().toString().toLowerCase();
            String fileExtension = audioPath.substring(audioPath.lastIndexOf("."));
            resourceId += fileExtension;
            UploadResourcesEntity uploadResources = new UploadResourcesEntity((int)uploadWaypointId, resourceId, audioPath, false);
            resourcesList.add(uploadResources);
        }else if(!filePaths.isEmpty()){
            for(String filePath: filePaths){
                String resourceId = UUID.randomUUID().toString().toLowerCase();
                String fileExtension = filePath.substring(filePath.lastIndexOf("."));
                resourceId += fileExtension;
                UploadResourcesEntity uploadResources = new UploadResourcesEntity((int)uploadWaypointId, resourceId, filePath, false);
                resourcesList.add(uploadResources);
            }
        }
        OfflineDatabase.getDatabase(getApplicationContext()).uploadWaypointDao().insertUploadWaypointResources(resourcesList);
    }

    /**
     * Picks the grid matching the file count. Counts above five use the five-slot grid, which
     * shows the first five and a "+N" badge.
     */
    private void setResources(){
        switch (filePaths.size()) {
            case 1:
                load1Image();
                break;
            case 2:
                load2Images();
                break;
            case 3:
                load3Images();
                break;
            case 4:
                load4Images();
                break;
            case 5:
                load5Images();
                break;
            default:
                load5Images();
                break;
        }
    }

    /**
     * Opens the full preview at the tapped index with the whole list, even files beyond the five
     * shown. Request code 40 tags the result.
     */
    private void toPreviewResources(int pos){
        Intent intent = new Intent(getApplicationContext(), Preview.class);
        intent.putExtra("currentPosition", pos);
        intent.putExtra("filePaths", filePaths);
        startActivityForResult(intent, 40);
    }

    /**
     * jpg or jpeg files are decoded at full size, mp4 files get a full-screen-kind thumbnail plus
     * the play overlay, and any other suffix shows the pdf icon.
     */
    private void load1Image(){

        singleImage.setVisibility(View.VISIBLE);
        String file = filePaths.get(0);
        if(file.endsWith("jpg") || file.endsWith("jpeg")) {
            Bitmap bitmap = BitmapFactory.decodeFile(file);
            singleImage.setImageBitmap(bitmap);
        }else if(file.endsWith("mp4")) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            singleImage.setImageBitmap(bitmap);
            videoSingleImage.setVisibility(View.VISIBLE);
        }else {
            singleImage.setImageResource(R.drawable.pdf_icon);
        }
        singleImage.setOnClickListener(v -> toPreviewResources(0));

    }

    /**
     * Same per-file rules as load1Image, applied to two slots. The switch maps index i to the slot
     * and its overlay, and each slot opens the preview at its own index.
     */
    private void load2Images(){

        doubleImages.setVisibility(View.VISIBLE);
        for(int i = 0; i < 2; i++){
            ImageView view = null;
            ImageView videoView = null;
            switch (i){
                case 0:
                    view = doubleLeft;
                    videoView = doubleVideoLeft;
                    break;
                case 1:
                    view = doubleRight;
                    videoView = doubleVideoRight;
                    break;
            }
            String file = filePaths.get(i);
            if(file.endsWith("jpg") || file.endsWith("jpeg")) {
                Bitmap bitmap = BitmapFactory.decodeFile(file);
                view.setImageBitmap(bitmap);
            }else if(file.endsWith("mp4")) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                view.setImageBitmap(bitmap);
                videoView.setVisibility(View.VISIBLE);
            }else {
                view.setImageResource(R.drawable.pdf_icon);
            }
            int finalI = i;
            view.setOnClickListener(v -> toPreviewResources(finalI));
        }

    }

    /**
     * Three-slot version of load2Images, with identical per-file handling and index mapping.
     */
    private void load3Images(){

        threeImages.setVisibility(View.VISIBLE);
        for(int i = 0; i < 3; i++){
            ImageView view = null;
            ImageView videoView = null;
            switch (i){
                case 0:
                    view = three1;
                    videoView = threeVideo1;
                    break;
                case 1:
                    view = three2;
                    videoView = threeVideo2;
                    break;
                case 2:
                    view = three3;
                    videoView = threeVideo3;
                    break;
            }
            String file = filePaths.get(i);
            if(file.endsWith("jpg") || file.endsWith("jpeg")) {
                Bitmap bitmap = BitmapFactory.decodeFile(file);
                view.setImageBitmap(bitmap);
            }else if(file.endsWith("mp4")) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                view.setImageBitmap(bitmap);
                videoView.setVisibility(View.VISIBLE);
            }else {
                view.setImageResource(R.drawable.pdf_icon);
            }
            int finalI = i;
            view.setOnClickListener(v -> toPreviewResources(finalI));
        }

    }

    /**
     * Four-slot version of load2Images, with identical per-file handling and index mapping.
     */
    private void load4Images(){

        quadraImages.setVisibility(View.VISIBLE);
        for(int i = 0; i < 4; i++){
            ImageView view = null;
            ImageView videoView = null;
            switch (i){
                case 0:
                    view = quadra1;
                    videoView = quadraVideo1;
                    break;
                case 1:
                    view = quadra2;
                    videoView = quadraVideo2;
                    break;
                case 2:
                    view = quadra3;
                    videoView = quadraVideo3;
                    break;
                case 3:
                    view = quadra4;
                    videoView = quadraVideo4;
                    break;
            }
            String file = filePaths.get(i);
            if(file.endsWith("jpg") || file.endsWith("jpeg")) {
                Bitmap bitmap = BitmapFactory.decodeFile(file);
                view.setImageBitmap(bitmap);
            }else if(file.endsWith("mp4")) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                view.setImageBitmap(bitmap);
                videoView.setVisibility(View.VISIBLE);
            }else {
                view.setImageResource(R.drawable.pdf_icon);
            }
            int finalI = i;
            view.setOnClickListener(v -> toPreviewResources(finalI));
        }

    }

    /**
     * Fills the first five slots only. This layout is also used for larger lists, and the badge
     * below covers the rest.
     */
    private void load5Images(){

        fiveImages.setVisibility(View.VISIBLE);
        for(int i = 0; i < 5; i++){
            ImageView view = null;
            ImageView videoView = null;
            switch (i){
                case 0:
                    view = five1;
                    videoView = fiveVideo1;
                    break;
                case 1:
                    view = five2;
                    videoView = fiveVideo2;
                    break;
                case 2:
                    view = five3;
                    videoView = fiveVideo3;
                    break;
                case 3:
                    view = five4;
                    videoView = fiveVideo4;
                    break;
                case 4:
                    view = five5;
                    videoView = fiveVideo5;
                    break;
            }

            String file = filePaths.get(i);
            if(file.endsWith("jpg") || file.endsWith("jpeg")) {
                Bitmap bitmap = BitmapFactory.decodeFile(file);
                view.setImageBitmap(bitmap);
            }else if(file.endsWith("mp4")) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                view.setImageBitmap(bitmap);
                videoView.setVisibility(View.VISIBLE);
            }else {
                view.setImageResource(R.drawable.pdf_icon);
            }
            int finalI = i;
            view.setOnClickListener(v -> toPreviewResources(finalI));
        }
        // The badge counts the files not shown. Example: 8 files show five slots and "+3".
        if(filePaths.size() > 5){
            plusBackground.setVisibility(View.VISIBLE);
            plusBackground.setImageResource(R.color.color_primary_2);
            String plusTextString = "+" + (filePaths.size() - 5);
            plusTextView.setText(plusTextString);
            plusTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * SneakyThrows lets the checked exceptions from the player and metadata calls propagate
     * without a throws clause.
     */
    @SneakyThrows
    private void setAudioPlayer(){
        audioPlayer.setVisibility(View.VISIBLE);
        // AudioWife is a singleton, initialized with this activity and the file URI, and wired to
        // the play view, pause view and seek bar so it drives them.
        AudioWife.getInstance().init(this, Uri.parse(audioPath))
                .setPlayView(playAudio)
                .setPauseView(pauseAudio)
                .setSeekBar(seekBar);
        // The duration metadata is a millisecond string. Example: 75000 ms gives 75000 % 60000 =
        // 15000, then 15, shown as "0:15 min". 5000 ms gives "5", which is padded to "0:05 min".
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(audioPath);
        // Only the seconds part of the duration is shown
        String seconds = String.valueOf((Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) % 60000) / 1000);
        if(seconds.length() == 1){
            audioTimer.setText("0:0" + seconds + " min");
        } else {
            audioTimer.setText("0:" + seconds + " min");
        }
        mmr.release();
    }

    /**
     * Joins group names with ", " and no trailing separator, like setMeasures.
     */
    private void setGroupNames(){
        String groupNames = "";
        for(int i = 0; i < checkedGroups.size(); i++){
            WorkgroupEntity groupEntity = checkedGroups.get(i);
            if(i == checkedGroups.size() -1){
                groupNames = groupNames + groupEntity.getWorkgroupName();
            }else{
                groupNames = groupNames + groupEntity.getWorkgroupName() + ", ";
            }
        }
        groupNameTextView.setText(groupNames);
    }

    /**
     * Back closes the screen with no result set. Publish starts the location lookup and save.
     */
    private void setListeners(){
        backButton.setOnClickListener(v -> finish());
        publishButton.setOnClickListener(v -> publishPost());
    }

    /**
     * Binds every view field used by this class to the layout ids in activity_overview. audioTimer
     * reads the id audioTime.
     */
    private void getReferences(){
        singleImage = (RoundedImageView) findViewById(R.id.singleImage);
        doubleLeft = (RoundedImageView) findViewById(R.id.doubleLeft);
        doubleRight = (RoundedImageView) findViewById(R.id.doubleRight);
        three1 = (RoundedImageView) findViewById(R.id.three1);
        three2 = (RoundedImageView) findViewById(R.id.three2);
        three3 = (RoundedImageView) findViewById(R.id.three3);
        quadra1 = (RoundedImageView) findViewById(R.id.quadra1);
        quadra2 = (RoundedImageView) findViewById(R.id.quadra2);
        quadra3 = (RoundedImageView) findViewById(R.id.quadra3);
        quadra4 = (RoundedImageView) findViewById(R.id.quadra4);
        five1 = (RoundedImageView) findViewById(R.id.five1);
        five2 = (RoundedImageView) findViewById(R.id.five2);
        five3 = (RoundedImageView) findViewById(R.id.five3);
        five4 = (RoundedImageView) findViewById(R.id.five4);
        five5 = (RoundedImageView) findViewById(R.id.five5);

        videoSingleImage = (ImageView) findViewById(R.id.videoSingleImage);
        doubleVideoLeft = (ImageView) findViewById(R.id.doubleVideoLeft);
        doubleVideoRight = (ImageView) findViewById(R.id.doubleVideoRight);
        threeVideo1 = (ImageView) findViewById(R.id.threeVideo1);
        threeVideo2 = (ImageView) findViewById(R.id.threeVideo2);
        threeVideo3 = (ImageView) findViewById(R.id.threeVideo3);
        quadraVideo1 = (ImageView) findViewById(R.id.quadraVideo1);
        quadraVideo2 = (ImageView) findViewById(R.id.quadraVideo2);
        quadraVideo3 = (ImageView) findViewById(R.id.quadraVideo3);
        quadraVideo4 = (ImageView) findViewById(R.id.quadraVideo4);
        fiveVideo1 = (ImageView) findViewById(R.id.fiveVideo1);
        fiveVideo2 = (ImageView) findViewById(R.id.fiveVideo2);
        fiveVideo3 = (ImageView) findViewById(R.id.fiveVideo3);
        fiveVideo4 = (ImageView) findViewById(R.id.fiveVideo4);
        fiveVideo5 = (ImageView) findViewById(R.id.fiveVideo5);


        doubleImages = (ConstraintLayout) findViewById(R.id.doubleImages);
        threeImages = (ConstraintLayout) findViewById(R.id.threeImages);
        quadraImages = (ConstraintLayout) findViewById(R.id.quadraImages);
        fiveImages = (ConstraintLayout) findViewById(R.id.fiveImages);

        plusTextView = (TextView) findViewById(R.id.plusTextView);
        plusBackground = (RoundedImageView) findViewById(R.id.plusBackground);

        audioPlayer = (ConstraintLayout) findViewById(R.id.audioPlayer);
        playAudio = (ImageView) findViewById(R.id.playAudio);
        pauseAudio = (ImageView) findViewById(R.id.pauseAudio);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        audioTimer = (TextView) findViewById(R.id.audioTime);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        backButton = (ImageButton) findViewById(R.id.backButton);
        publishButton = (TextView) findViewById(R.id.publishButton);


        groupNameTextView = (TextView) findViewById(R.id.groupNameTextView);
        placeNameTextView = (TextView) findViewById(R.id.placeNameTextView);
        poiTextTextView = (TextView) findViewById(R.id.poiTextTextView);
        measureNameTextView = (TextView) findViewById(R.id.measureNameTextView);
        tagNameTextView = (TextView) findViewById(R.id.tagNameTextView);
        taskNameTextView = (TextView) findViewById(R.id.taskNameTextView);

    }

}
