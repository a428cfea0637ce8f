/*
 * Lets the user pick one or more workgroups, a place, tags, measures, an assignee and an end date,
 * then passes all of it to OverviewActivity. Groups, places and tags come from local database
 * queries that are observed with the activity as lifecycle owner. Measures and assignable users
 * are queried again on a background thread each time the group selection changes. Every dropdown
 * opens and closes by animating its height to a size computed when its rows are built, and opening
 * one closes the others through dismissOtherLists. Next is enabled only once a place and at least
 * one group are chosen, and an OK result from the preview finishes this screen with OK as well.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.customPlacePicker.CustomPlacePickerActivity;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.CreateNewPlaceDialog;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.CustomDatePickerDialog;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.MeasureEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.PlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.TagEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.uploadEntities.UploadPlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.previews.OverviewActivity;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.victor.loading.rotate.RotateLoading;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Selection state lives in fields that are shared by the row builders (load*), the check and
 * select handlers, and toPreviewActivity, which copies it into the preview intent.
 */
public class GroupPlaceSelectorActivity extends AppCompatActivity {

    /**
     * Read from the intent with -1 as default; it scopes every database query and the tag creation
     * request, and is passed on to both the place picker and the preview.
     */
    private int workspaceId;

    private TextView groupName, placeName, tagName, newTag, nextButton, defaultMessage, newPlaceButton, measureName;
    private ImageButton backButton;
    private LinearLayout linearLayoutGroups, linearLayoutPlaces, linearLayoutTags, linearLayoutMeasures;
    private CardView cardViewListGroups, cardViewGroups, cardViewListPlaces, cardViewPlaces, cardViewTag, listTags, listMeasures, cardViewMeasure;
    private ImageView groupArrow, placeArrow, tagArrow, poiImage, measureArrow;
    private RotateLoading groupLoading, placeLoading, tagLoading, measureLoading;
    /**
     * Each flag is true while its dropdown is expanded; the show* methods flip it and read it to
     * decide whether a call opens or closes the list.
     */
    private boolean groupListShow = false, placesListShow = false, tagListShow = false, measureListShow = false;
    /**
     * Expanded heights in pixels, set by the matching load* method as a per-row dp height times at
     * most 5 rows; opening animates the height from 0 up to this value.
     */
    private int groupListSize, placesListSize, tagListSize, measureListSize;
    /**
     * -1 means no place is chosen yet; groupChecked reads it to decide whether checking a group
     * may enable Next.
     */
    private int placeId = -1;
    /**
     * True when the place came from the locally created list or from the place picker, false for a
     * synced place or one passed in by the caller; forwarded to the preview as is.
     */
    private boolean offlinePlace;
    private String stringPlaceName;

    /**
     * Replaced as a whole by the location based observer; loadPlaces renders it after the offline
     * places.
     */
    private List<PlaceEntity> places;
    /**
     * Replaced as a whole by the observer on locally created places, which also calls loadPlaces.
     */
    private List<UploadPlaceEntity> offlinePlaces;
    /**
     * Checked groups in check order; the label joins them in this order and the measure and user
     * queries take their ids.
     */
    private ArrayList<WorkgroupEntity> checkedGroups;
    /**
     * Checked tags; removal matches by tag id, not by object identity.
     */
    private ArrayList<TagEntity> checkedTags;
    /**
     * Checked measures; like the other checked lists it is an ArrayList so it can go into the
     * intent as a Serializable extra.
     */
    private ArrayList<MeasureEntity> checkedMeasures;
    private ProgressDialog loadDialog;

    private String poiText;
    /**
     * Data handed in by the previous screen that this activity never changes; it is only forwarded
     * to the preview when present.
     */
    private ArrayList<String> filePaths;
    private String lastAudioPath;
    /**
     * Stays an empty list unless the intent carries one, so toPreviewActivity can call isEmpty
     * without a null check.
     */
    private ArrayList<CheckItemEntity> checkitems;
    private int userId;
    private ConstraintLayout mainLayout, taskDateConstraintLayout;

    /**
     * Held in a field so that createNewTag can dismiss the same dialog whose button called it.
     */
    private CreateNewPlaceDialog dialog;

    private CardView cardViewUserTask;
    private ImageView userTaskArrow;
    private RotateLoading userTaskLoading;
    private TextView userTaskName;
    private CardView listTaskUsers;
    private LinearLayout linearLayoutTaskUsers;
    /**
     * Expanded height of the assignee list, computed in loadTaskUsers at 48dp per row.
     */
    private int userTaskListSize;
    private boolean userTaskListShow = false;
    /**
     * -1 means no assignee; getTaskUsers resets it to -1 whenever the checked groups change.
     */
    private int userTaskId = -1;
    private String userTaskNameString;

    //Fecha final
    private CardView endTaskCardView;
    private TextView endTaskName;
    /**
     * Null until the user accepts a date; getTaskUsers clears it along with the assignee.
     */
    private Date taskEndDate;
    private CustomDatePickerDialog endDateDialog;

    /**
     * Lists are created before the intent is read so that missing extras leave empty, non-null
     * defaults, and getReferences must run before any view field is used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_place_selector);

        //Inicializar variables
        places = new ArrayList<>();
        offlinePlaces = new ArrayList<>();
        checkedGroups = new ArrayList<>();
        checkedTags = new ArrayList<>();
        checkedMeasures = new ArrayList<>();
        checkitems = new ArrayList<>();
        filePaths = new ArrayList<>();

        getReferences();

        // Defaults to 0 when the caller sends no user id; it filters the group and user queries.
        userId = getIntent().getIntExtra("userId", 0);
        // Next starts disabled even when a place arrives in the intent, because no group is
        // checked yet.
        disableNextButton();

        // The placeName extra alone decides whether the caller preselected a place; placeId falls
        // back to -1 if only the name was sent, and such a place is treated as synced.
        if(getIntent().getStringExtra("placeName") != null){
            placeId = getIntent().getIntExtra("placeId", -1);
            stringPlaceName = getIntent().getStringExtra("placeName");
            placeName.setText(stringPlaceName);
            offlinePlace = false;
            defaultMessage.setVisibility(View.INVISIBLE);
            poiImage.setVisibility(View.VISIBLE);
            placeName.setVisibility(View.VISIBLE);
        }

        if(getIntent().getStringExtra("poiText") != null){
            poiText = getIntent().getStringExtra("poiText");
        }

        if(getIntent().getStringExtra("lastAudioPath") != null){
            lastAudioPath = getIntent().getStringExtra("lastAudioPath");
        }

        if(getIntent().getStringArrayListExtra("filePaths") != null){
            filePaths = getIntent().getStringArrayListExtra("filePaths");
        }

        // The extra is cast straight to an ArrayList of CheckItemEntity, so the caller must put
        // exactly that type.
        if(getIntent().getSerializableExtra("checkitems") != null){
            checkitems = (ArrayList<CheckItemEntity>) getIntent().getSerializableExtra("checkitems");
        }

        workspaceId = getIntent().getIntExtra("workspaceId", -1);

        setLoadingDialog();

        // Observers are attached on the main thread 200 ms after creation; until their first
        // results arrive the spinners started in getReferences keep running and the headers stay
        // disabled.
        new Handler().postDelayed(()-> setObservers(), 200);
    }

    /**
     * Wraps the base context with the language saved under previousLanguage in the UserInfo
     * preferences before any resource is loaded, so every string on this screen uses that locale;
     * with no saved value the system locale stays.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String previousLanguage = preferences.getString("previousLanguage", null);
        if (previousLanguage != null) {
            super.attachBaseContext(LanguageUtils.changeLanguage( newBase, new Locale(previousLanguage)));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Binds views and click handlers. Each dropdown header starts disabled, and only its load*
     * method enables it again. The group, place and tag spinners start here, while the measure and
     * assignee spinners start in getMeasures and getTaskUsers.
     */
    private void getReferences(){
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v-> finish());
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(v-> toPreviewActivity());
        mainLayout = findViewById(R.id.mainLayout);
        // Tapping the background collapses whichever dropdown is open; passing true for all five
        // means none is kept.
        mainLayout.setOnClickListener(v-> dismissOtherLists(true, true, true, true, true));

        //Grupos
        cardViewGroups = findViewById(R.id.cardViewGroups);
        cardViewGroups.setOnClickListener(v-> showGroupsList());
        cardViewGroups.setEnabled(false);
        cardViewListGroups = findViewById(R.id.listGroups);
        linearLayoutGroups = findViewById(R.id.linearLayoutGroups);
        groupName = findViewById(R.id.groupNameTextView);
        groupArrow = findViewById(R.id.groupArrow);
        groupLoading = findViewById(R.id.groupLoading);
        groupLoading.start();

        //Lugares
        cardViewPlaces = findViewById(R.id.cardViewPlace);
        cardViewPlaces.setOnClickListener(v-> showPlacesList());
        cardViewPlaces.setEnabled(false);
        cardViewListPlaces = findViewById(R.id.listPlaces);
        linearLayoutPlaces = findViewById(R.id.linearLayoutPlaces);
        placeName = findViewById(R.id.placeName);
        placeArrow = findViewById(R.id.placeArrow);
        placeLoading = findViewById(R.id.placeLoading);
        placeLoading.start();
        newPlaceButton = findViewById(R.id.newPlace);
        newPlaceButton.setOnClickListener(v-> toPlacePickerActivity());
        defaultMessage = findViewById(R.id.defaultMessage);
        poiImage = findViewById(R.id.poiImage);

        //Etiquetas
        cardViewTag = findViewById(R.id.cardViewTag);
        cardViewTag.setOnClickListener(v-> showTagList());
        cardViewTag.setEnabled(false);
        listTags = findViewById(R.id.listTags);
        newTag = findViewById(R.id.newTag);
        newTag.setOnClickListener(v-> openNewTagDialog());
        tagArrow = findViewById(R.id.tagArrow);
        tagLoading = findViewById(R.id.tagLoading);
        tagLoading.start();
        linearLayoutTags = findViewById(R.id.tagLinearLayout);
        tagName = findViewById(R.id.tagName);

        //Usuarios para asignar la tarea
        cardViewUserTask = findViewById(R.id.cardViewUserTask);
        cardViewUserTask.setOnClickListener(v -> showUserTaskList());
        cardViewUserTask.setEnabled(false);
        userTaskArrow = findViewById(R.id.userTaskArrow);
        userTaskLoading = findViewById(R.id.userTaskLoading);
        userTaskName = findViewById(R.id.userTaskName);
        listTaskUsers = findViewById(R.id.listTaskUsers);
        linearLayoutTaskUsers = findViewById(R.id.linearLayoutTaskUsers);
        taskDateConstraintLayout = findViewById(R.id.taskDateConstraintLayout);

        //Fecha final
        endTaskCardView = findViewById(R.id.endTaskCardView);
        endTaskCardView.setOnClickListener(v -> showEndDateSeletector());
        endTaskName = findViewById(R.id.endTaskName);

        //Linea/s de inspeccion
        cardViewMeasure = findViewById(R.id.cardViewMeasure);
        cardViewMeasure.setOnClickListener(v-> showMeasureList());
        cardViewMeasure.setEnabled(false);
        listMeasures = findViewById(R.id.listMeasures);
        linearLayoutMeasures = findViewById(R.id.linearLayoutMeasures);
        measureName = findViewById(R.id.measureName);
        measureArrow = findViewById(R.id.measureArrow);
        measureLoading = findViewById(R.id.measureLoading);
    }

    /**
     * One non-cancelable spinner shared by tag creation and the preview launch, so it must exist
     * before either can run; onCreate builds it after the intent is read.
     */
    private void setLoadingDialog(){
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }

    /**
     * Copies every selection into the preview intent. The optional values are added only when
     * present, so the preview sees them as absent otherwise, and lastAudioPath is sent under the
     * key audioPath. Request code 123 is matched in onActivityResult, and the spinner is shown and
     * dismissed within this same main thread call.
     */
    private void toPreviewActivity(){
        loadDialog.show();
        Intent i = new Intent(getApplicationContext(), OverviewActivity.class);
        i.putExtra("offlinePlace", offlinePlace);
        i.putExtra("placeName", stringPlaceName);
        i.putExtra("placeId", placeId);
        i.putExtra("checkedGroups", checkedGroups);
        i.putExtra("checkedTags", checkedTags);
        i.putExtra("checkedMeasures", checkedMeasures);
        i.putExtra("userId", userId);
        i.putExtra("workspaceId", workspaceId);
        i.putExtra("userTaskId", userTaskId);
        i.putExtra("userTaskNameString", userTaskNameString);
        if(poiText != null){
            i.putExtra("poiText", poiText);
        }
        if(lastAudioPath != null){
            i.putExtra("audioPath", lastAudioPath);
        }

        if(!filePaths.isEmpty()){
            i.putExtra("filePaths", filePaths);
        }

        if(!checkitems.isEmpty()){
            i.putExtra("checkitems", checkitems);
        }

        if(taskEndDate != null){
            i.putExtra("taskEndDate", taskEndDate);
        }

        startActivityForResult(i, 123);
        loadDialog.dismiss();
    }

    /**
     * Open dropdowns are closed first; request code 20 is handled in onActivityResult, which
     * treats the returned place as a locally created one.
     */
    private void toPlacePickerActivity(){
        dismissOtherLists(true, true, true, true, true);
        Intent i = new Intent(getApplicationContext(), CustomPlacePickerActivity.class);
        i.putExtra("workspaceId", workspaceId);
        i.putExtra("userId", userId);
        startActivityForResult(i, 20);
    }

    /**
     * Reuses the new place dialog with tag texts; its create button sends the typed text to
     * createNewTag, and the close button only dismisses it.
     */
    private void openNewTagDialog(){
        dismissOtherLists(true, true, true, true, true);
        dialog = new CreateNewPlaceDialog(GroupPlaceSelectorActivity.this, null);
        dialog.buttonText.setText(getResources().getString(R.string.create_tag_title_selector));
        dialog.dialogName.setText(getResources().getString(R.string.tag_name_selector));
        dialog.closeButton.setOnClickListener(v -> dialog.dismisDialog());
        dialog.addPlaceButton.setOnClickListener(v-> createNewTag(dialog.placeNameEditText.getText().toString()));
        dialog.closeButton.setImageResource(R.drawable.grey_cross);
        dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.showDialog();
    }

    /**
     * Closes the input dialog and shows the spinner, then asks Firebase for a fresh ID token
     * (getIdToken(true) forces a refresh) and sends the token, workspaceId and name to the
     * createNewTag endpoint. Every failure path, whether the token, the network or an empty body,
     * ends in showErrorMessage, which also removes the spinner.
     */
    private void createNewTag(String tagName){
        dialog.dismisDialog();
        loadDialog.show();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful()) {

                    ApiAdapter.getEndpointApi().createNewTag(task.getResult().getToken(),
                            workspaceId, tagName).enqueue(new Callback<Respuesta2>() {
                        @Override
                        public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                            // A response counts as success whenever it has a body, whatever its
                            // HTTP status.
                            if(response.body() != null){
                                GroupPlaceSelectorActivity.this.loadDialog.dismiss();

                                // The insert runs on a plain thread because database writes are
                                // kept off the main thread; this method does not touch the tag
                                // views, so a new row only appears through the tag query observed
                                // in setObservers.
                                new Thread(()->{
                                    // The value returned in the response body is stored as the new
                                    // tag's id, together with the typed name and the current
                                    // workspace.
                                    TagEntity tagEntity = new TagEntity(response.body().getRespuesta(), tagName,
                                            workspaceId, true, false);
                                    OfflineDatabase.getDatabase(getApplicationContext()).tagDao().insertTag(tagEntity);
                                }).start();
                            }else{
                                showErrorMessage();
                            }
                        }

                        @Override
                        public void onFailure(Call<Respuesta2> call, Throwable t) {
                            showErrorMessage();
                        }
                    });

                } else {
                    showErrorMessage();
                }
            }
        });
    }

    /**
     * Dismisses the spinner first so it does not stay behind the alert; the alert cannot be
     * cancelled from outside and its only button just closes it.
     */
    private void showErrorMessage() {
        loadDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.error_title_global))
                .setMessage(getResources().getString(R.string.error_message_global))
                .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
                .setCancelable(false)
                .show();
    }

    /**
     * Code 20 brings a place from the picker, which is stored as offline and enables Next only if
     * a group is already checked. Code 123 with OK means the preview finished, so OK is passed
     * back and this screen closes too, unwinding the flow. Anything else goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 20 && resultCode == RESULT_OK){
            placeId = data.getIntExtra("placeId", -1);
            Log.d("kkk", "PlaceId: " + placeId);
            stringPlaceName = data.getStringExtra("placeName");
            offlinePlace = true;
            placeName.setText(stringPlaceName);
            defaultMessage.setVisibility(View.INVISIBLE);
            poiImage.setVisibility(View.VISIBLE);
            placeName.setVisibility(View.VISIBLE);

            if(!checkedGroups.isEmpty()){
                enableNextButton();
            }
        }else if(requestCode == 123 && resultCode == RESULT_OK){
            Intent resultData = new Intent();
            setResult(RESULT_OK, resultData);
            finish();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A new picker dialog is built on every tap, with the current date handed to it; accept reads
     * the picked date through getEndDate, and cancel keeps the earlier value.
     */
    private void showEndDateSeletector(){
        Date currentDate = new Date();
        endDateDialog = new CustomDatePickerDialog(GroupPlaceSelectorActivity.this, null, null, currentDate);
        endDateDialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        endDateDialog.cancelButton.setOnClickListener(v -> endDateDialog.dismisDialog());
        endDateDialog.acceptButton.setOnClickListener(v -> getEndDate());
        endDateDialog.showDialog();
    }

    /**
     * Stores the picked date and shows it as a two-digit day, two-digit month and four-digit year
     * joined by slashes, using the default locale of the formatter.
     */
    private void getEndDate(){
        taskEndDate = endDateDialog.getDateFromPicker();
        endDateDialog.dismisDialog();

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        endTaskName.setText(formatter.format(taskEndDate));
    }

    /**
     * Toggles the group list. Closing fades alpha from 1 to 0 while height shrinks from
     * groupListSize to 0. Opening first closes every other list, then fades in while growing from
     * 0 to groupListSize. Both animators run together for 300 ms with ease-in-out, and the flag
     * flips before the animation starts.
     */
    private void showGroupsList(){
        if(groupListShow){
            groupListShow = false;
            ValueAnimator placeHolderAnimator = ValueAnimator.ofFloat(1f, 0);
            placeHolderAnimator.setDuration(300);
            placeHolderAnimator.addUpdateListener(animation -> {
                Float alpha = (float) animation.getAnimatedValue();
                cardViewListGroups.setAlpha(alpha);
                cardViewListGroups.requestLayout();
            });

            ValueAnimator textHolderAnimator = ValueAnimator.ofInt(groupListSize, 0);
            textHolderAnimator.setDuration(300);
            textHolderAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                // Writing the layout height each frame is what sizes the card, so with no groups
                // groupListSize is 0 and the list opens to zero height.
                cardViewListGroups.getLayoutParams().height = height;
                cardViewListGroups.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(placeHolderAnimator, textHolderAnimator);
            animatorSet.start();
        }else{
            groupListShow = true;
            dismissOtherLists(false, true, true, true, true);

            ValueAnimator placeHolderAnimator = ValueAnimator.ofFloat(0, 1f);
            placeHolderAnimator.setDuration(300);
            placeHolderAnimator.addUpdateListener(animation -> {
                Float alpha = (float) animation.getAnimatedValue();
                cardViewListGroups.setAlpha(alpha);
                cardViewListGroups.requestLayout();
            });

            ValueAnimator textHolderAnimator = ValueAnimator.ofInt(0, groupListSize);
            textHolderAnimator.setDuration(300);
            textHolderAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                cardViewListGroups.getLayoutParams().height = height;
                cardViewListGroups.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(placeHolderAnimator, textHolderAnimator);
            animatorSet.start();
        }
    }

    /**
     * Same toggle as the group list, applied to the place list and placesListSize; opening keeps
     * only the place list out of dismissOtherLists.
     */
    private void showPlacesList(){
        if(placesListShow){
            placesListShow = false;
            ValueAnimator placeHolderAnimator = ValueAnimator.ofFloat(1f, 0);
            placeHolderAnimator.setDuration(300);
            placeHolderAnimator.addUpdateListener(animation -> {
                Float alpha = (float) animation.getAnimatedValue();
                cardViewListPlaces.setAlpha(alpha);
                cardViewListPlaces.requestLayout();
            });

            ValueAnimator textHolderAnimator = ValueAnimator.ofInt(placesListSize, 0);
            textHolderAnimator.setDuration(300);
            textHolderAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                cardViewListPlaces.getLayoutParams().height = height;
                cardViewListPlaces.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(placeHolderAnimator, textHolderAnimator);
            animatorSet.start();
        }else{
            placesListShow = true;
            dismissOtherLists(true, false, true, true, true);

            ValueAnimator placeHolderAnimator = ValueAnimator.ofFloat(0, 1f);
            placeHolderAnimator.setDuration(300);
            placeHolderAnimator.addUpdateListener(animation -> {
                Float alpha = (float) animation.getAnimatedValue();
                cardViewListPlaces.setAlpha(alpha);
                cardViewListPlaces.requestLayout();
            });

            ValueAnimator textHolderAnimator = ValueAnimator.ofInt(0, placesListSize);
            textHolderAnimator.setDuration(300);
            textHolderAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                cardViewListPlaces.getLayoutParams().height = height;
                cardViewListPlaces.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.playTogether(placeHolderAnimator, textHolderAnimator);
            animatorSet.start();
        }
    }

    /**
     * Unlike groups and places, the tag list animates only its height and keeps its alpha
     * unchanged.
     */
    private void showTagList(){
        if(tagListShow){
            tagListShow = false;

            ValueAnimator textHolderAnimator = ValueAnimator.ofInt(tagListSize, 0);
            textHolderAnimator.setDuration(300);
            textHolderAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                listTags.getLayoutParams().height = height;
                listTags.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(textHolderAnimator);
            animatorSet.start();
        }else{
            // The other lists are closed before the flag is set, so dismissOtherLists cannot call
            // back into this method.
            dismissOtherLists(true, true, false, true, true);
            tagListShow = true;

            ValueAnimator textHolderAnimator = ValueAnimator.ofInt(0, tagListSize);
            textHolderAnimator.setDuration(300);
            textHolderAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                listTags.getLayoutParams().height = height;
                listTags.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(textHolderAnimator);
            animatorSet.start();
        }
    }

    /**
     * Same height-only toggle for the measure list; opening passes false in the last, measure,
     * position of dismissOtherLists.
     */
    private void showMeasureList(){
        if(measureListShow){
            measureListShow = false;

            ValueAnimator textHolderAnimator = ValueAnimator.ofInt(measureListSize, 0);
            textHolderAnimator.setDuration(300);
            textHolderAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                listMeasures.getLayoutParams().height = height;
                listMeasures.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(textHolderAnimator);
            animatorSet.start();
        }else{
            dismissOtherLists(true, true, true, true, false);
            measureListShow = true;

            ValueAnimator textHolderAnimator = ValueAnimator.ofInt(0, measureListSize);
            textHolderAnimator.setDuration(300);
            textHolderAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                listMeasures.getLayoutParams().height = height;
                listMeasures.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(textHolderAnimator);
            animatorSet.start();
        }
    }

    /**
     * Same height-only toggle for the assignee list, whose rows are 48dp rather than 60dp high.
     */
    private void showUserTaskList(){
        if(userTaskListShow){
            userTaskListShow = false;

            ValueAnimator textHolderAnimator = ValueAnimator.ofInt(userTaskListSize, 0);
            textHolderAnimator.setDuration(300);
            textHolderAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                listTaskUsers.getLayoutParams().height = height;
                listTaskUsers.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(textHolderAnimator);
            animatorSet.start();
        }else{
            dismissOtherLists(true, true, true, false, true);
            userTaskListShow = true;

            ValueAnimator textHolderAnimator = ValueAnimator.ofInt(0, userTaskListSize);
            textHolderAnimator.setDuration(300);
            textHolderAnimator.addUpdateListener(animation -> {
                int height = (int) animation.getAnimatedValue();
                listTaskUsers.getLayoutParams().height = height;
                listTaskUsers.requestLayout();
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(textHolderAnimator);
            animatorSet.start();
        }
    }

    /**
     * Each argument set to true means close that list if it is open, and callers pass false for
     * the list they are about to open. The order is group, place, tag, user task, measure, so the
     * measure flag is last. Closing works by calling the list's toggle again, for example
     * showPlacesList passes (true, false, true, true, true).
     */
    private void dismissOtherLists(boolean groupList, boolean placeList, boolean tagList, boolean userTaskList, boolean measureList){
        if(groupListShow && groupList){
            showGroupsList();
        }

        if(placesListShow && placeList){
            showPlacesList();
        }

        if(tagListShow && tagList){
            showTagList();
        }

        if(userTaskListShow && userTaskList){
            showUserTaskList();
        }

        if(measureListShow && measureList){
            showMeasureList();
        }
    }

    /**
     * The lowered alpha is the only visual sign that Next is disabled.
     */
    private void disableNextButton(){
        nextButton.setAlpha(0.4f);
        nextButton.setEnabled(false);
    }

    private void enableNextButton(){
        nextButton.setAlpha(1f);
        nextButton.setEnabled(true);
    }

    /**
     * Selects a synced place and closes the list. Next depends on a place plus at least one group,
     * and the group half of that rule is checked here while groupChecked checks the place half.
     */
    private void placeSelected(PlaceEntity placeEntity){
        placeId = placeEntity.getPlaceId();
        offlinePlace = false;
        stringPlaceName = placeEntity.getPlaceName();
        placeName.setText(placeEntity.getPlaceName());
        defaultMessage.setVisibility(View.INVISIBLE);
        poiImage.setVisibility(View.VISIBLE);
        placeName.setVisibility(View.VISIBLE);

        if(placesListShow){
            showPlacesList();
        }

        if(!checkedGroups.isEmpty()){
            enableNextButton();
        }
    }

    /**
     * Same as placeSelected, except the place is marked offline, so the preview receives
     * offlinePlace true.
     */
    private void offlinePlaceSelected(UploadPlaceEntity uploadPlaceEntity){
        placeId = uploadPlaceEntity.getPlaceId();
        offlinePlace = true;
        stringPlaceName = uploadPlaceEntity.getPlaceName();
        placeName.setText(uploadPlaceEntity.getPlaceName());
        defaultMessage.setVisibility(View.INVISIBLE);
        poiImage.setVisibility(View.VISIBLE);
        placeName.setVisibility(View.VISIBLE);

        if(placesListShow){
            showPlacesList();
        }

        if(!checkedGroups.isEmpty()){
            enableNextButton();
        }
    }

    /**
     * Called from each group checkbox listener. Unchecking removes the entry with the same
     * workgroup id and disables Next when none remain, while checking adds the entity and enables
     * Next if a place is already chosen. The label then lists the names, so checking A, B and C
     * gives "A, B, C". Measures and assignable users are reloaded for the new set, which also
     * clears the chosen assignee and end date.
     */
    private void groupChecked(WorkgroupEntity workgroupEntity, Boolean aBoolean){
        if(!aBoolean){
            int position = -1;
            // The loop stops at the first entry whose id matches, so only one entry is removed per
            // uncheck.
            for(int i = 0; i < checkedGroups.size(); i++){
                if(checkedGroups.get(i).getWorkgroupId() == workgroupEntity.getWorkgroupId()){
                    position = i;
                }

                if(position != -1){
                    break;
                }
            }
            checkedGroups.remove(position);

            if(checkedGroups.isEmpty()){
                disableNextButton();
            }
        }else{
            checkedGroups.add(workgroupEntity);
            if(placeId != -1){
                enableNextButton();
            }
        }

        if(checkedGroups.isEmpty()){
            // With nothing checked the label goes back to the select group prompt.
            groupName.setText(getResources().getString(R.string.select_group_selector));
        }else{
            String text = "";

            for(int i = 0; i < checkedGroups.size(); i++){
                WorkgroupEntity entity = checkedGroups.get(i);

                // A separator follows every name except the last, so a single group shows as just
                // its name.
                if(i != checkedGroups.size() - 1){
                    text = text + entity.getWorkgroupName() + ", ";
                }else{
                    text = text + entity.getWorkgroupName();
                }
            }
            groupName.setText(text);
        }
        // Both reloads run on every check change, including the one that leaves no group checked,
        // in which case the queries get an empty id list.
        getMeasures();
        getTaskUsers();
    }

    /**
     * Same id-based add and remove as groupChecked; measures do not affect Next. With nothing
     * checked the label returns to its prompt, and otherwise the names are joined with ", ".
     */
    private void measureChecked(MeasureEntity measureEntity, Boolean aBoolean){
        if(!aBoolean){
            int position = -1;
            for(int i = 0; i < checkedMeasures.size(); i++){
                if(checkedMeasures.get(i).getMeasureId() == measureEntity.getMeasureId()){
                    position = i;
                }

                if(position != -1){
                    break;
                }
            }
            checkedMeasures.remove(position);
        }else{
            checkedMeasures.add(measureEntity);
        }

        if(checkedMeasures.isEmpty()){
            measureName.setText(getResources().getString(R.string.select_line_item_selector));
        }else{
            String text = "";

            for(int i = 0; i < checkedMeasures.size(); i++){
                MeasureEntity entity = checkedMeasures.get(i);

                if(i != checkedMeasures.size() - 1){
                    text = text + entity.getMeasureName() + ", ";
                }else{
                    text = text + entity.getMeasureName();
                }
            }
            measureName.setText(text);
        }
    }

    /**
     * Same add and remove by tag id. For the label each tag shows its English name when the
     * default locale's language displays as English and that name exists, and its base name
     * otherwise.
     */
    private void tagChecked(TagEntity tagEntity, Boolean aBoolean){
        if(!aBoolean){
            int position = -1;
            for(int i = 0; i < checkedTags.size(); i++){
                if(checkedTags.get(i).getTagId() == tagEntity.getTagId()){
                    position = i;
                    break;
                }
            }
            checkedTags.remove(position);
        }else{
            checkedTags.add(tagEntity);
        }

        if(checkedTags.isEmpty()){
            tagName.setText(getResources().getString(R.string.select_tags_selector));
        }else{
            String text = "";

            for(int i = 0; i < checkedTags.size(); i++){
                TagEntity entity = checkedTags.get(i);

                String textToAdd;
                // getDisplayLanguage names the language in the default locale's own language, so
                // this is "English" for an English default locale.
                if(Locale.getDefault().getDisplayLanguage().equals("English")){
                    if(entity.getTagNameEN() != null){
                        textToAdd = entity.getTagNameEN();
                    }else{
                        textToAdd = entity.getTagName();
                    }
                }else{
                    textToAdd = entity.getTagName();
                }

                if(i != checkedTags.size() - 1){
                    text = text + textToAdd + ", ";
                }else{
                    text = text + textToAdd;
                }
            }
            tagName.setText(text);
        }
    }

    /**
     * Closes the assignee list, stores the id and shows the user name, or the email when the name
     * is null. It also reveals the end date section, which getTaskUsers hides again whenever
     * groups change.
     */
    private void userTaskSelected(UserEntity userEntity){
        if(userTaskListShow){
            showUserTaskList();
        }

        userTaskId = userEntity.getUserId();
        String stringName = userEntity.getEmail();
        if(userEntity.getUserName() != null) {
            stringName = userEntity.getUserName();
        }
        userTaskName.setText(stringName);
        // Kept apart from the TextView so the preview receives the same name that is shown here.
        userTaskNameString = stringName;
        taskDateConstraintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches four database observers: groups for this workspace and user, synced places ordered
     * around the last known location, locally created places, and tags. Both place observers write
     * their own field and call loadPlaces, which rebuilds from both fields, so whichever result
     * arrives later shows both sets.
     */
    private void setObservers(){
        OfflineDatabase database = OfflineDatabase.getDatabase(getApplicationContext());
        database.workgroupDao().getWorkspaceWorkgroupsWithoutMap(workspaceId, userId).observe(GroupPlaceSelectorActivity.this, workgroupEntities ->
                loadGroups(workgroupEntities));

        //Obtenemos la lista de lugares
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        try{
            // Synced places are queried only when a last location is available; if the task fails
            // or the location is null, that observer is never attached and only locally created
            // places appear.
            mFusedLocationClient.getLastLocation().addOnCompleteListener(task -> {
                if(task.isSuccessful() && task.getResult() != null){
                    double latitude = task.getResult().getLatitude();
                    double longitude = task.getResult().getLongitude();

                    database.placeDao().getWorkspacePlaces(workspaceId, latitude, longitude).observe(GroupPlaceSelectorActivity.this, placesList -> {
                        places = placesList;
                        loadPlaces();
                    });
                }
            });
        }catch (SecurityException ignored){}

        //Obtenemos la lista de lugares offLine
        database.placeDao().getWorkspaceUploadPlaces(workspaceId).observe(GroupPlaceSelectorActivity.this, uploadPlaceEntities -> {
            offlinePlaces = uploadPlaceEntities;
            loadPlaces();
        });

        database.tagDao().getWorkspaceTags(workspaceId).observe(GroupPlaceSelectorActivity.this, tagEntities ->
                loadTags(tagEntities));
    }

    /**
     * Collapses and empties the measure list, starts its spinner and disables the header while the
     * query runs. The group ids are copied on the main thread first, so the background task never
     * reads checkedGroups. The query runs through AsyncTask.execute and its result goes back to
     * loadMeasures on the UI thread.
     */
    private void getMeasures(){
        if(measureListShow){
            showMeasureList();
        }
        linearLayoutMeasures.removeAllViews();
        measureLoading.start();
        measureArrow.setVisibility(View.INVISIBLE);
        cardViewMeasure.setEnabled(false);

        ArrayList<Integer> workgroupList = new ArrayList<>();
        for(WorkgroupEntity entity: checkedGroups){
            workgroupList.add(entity.getWorkgroupId());
        }

        //Cargamos en segundo plano las mediciones
        AsyncTask.execute(()-> {
            List<MeasureEntity> measures = OfflineDatabase.getDatabase(getApplicationContext()).measureDao().getSelectedWorgroupMeasures(workgroupList);
            runOnUiThread(()-> loadMeasures(measures));
        });
    }

    /**
     * Resets everything tied to the assignee, namely id, name, label, end date and the hidden date
     * section, because the assignable users depend on the checked groups. Then it reloads the
     * users for the current group ids off the main thread.
     */
    private void getTaskUsers(){
        if(userTaskListShow){
            showUserTaskList();
        }

        linearLayoutTaskUsers.removeAllViews();
        userTaskArrow.setVisibility(View.INVISIBLE);
        userTaskLoading.start();
        cardViewUserTask.setEnabled(false);

        taskDateConstraintLayout.setVisibility(View.GONE);
        userTaskName.setText(R.string.select_user_task_selector);
        endTaskName.setText(R.string.select_end_date_task_selector);
        userTaskId = -1;
        userTaskNameString = null;
        taskEndDate = null;

        ArrayList<Integer> workgroupList = new ArrayList<>();
        for(WorkgroupEntity entity: checkedGroups){
            workgroupList.add(entity.getWorkgroupId());
        }

        AsyncTask.execute(()-> {
            // The current userId is passed together with the group ids, so the query can filter on
            // both.
            List<UserEntity> users = OfflineDatabase.getDatabase(getApplicationContext()).userDao().getTaskWorkgroupUsers(workgroupList, userId);
            runOnUiThread(()-> loadTaskUsers(users));
        });
    }

    /**
     * Rebuilds all group rows on every emission. An open list is collapsed first, because its
     * stored height is about to be replaced. A tap on a row toggles its checkbox, and the checkbox
     * listener routes the change to groupChecked.
     */
    private void loadGroups(List<WorkgroupEntity> groupsList){
        if(groupListShow){
            showGroupsList();
        }
        linearLayoutGroups.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        for (WorkgroupEntity group: groupsList) {
            final View item = mInflater.inflate(R.layout.group_filter_item, null);

            TextView textView = item.findViewById(R.id.groupNameTextView);
            textView.setText(group.getWorkgroupName());

            CheckBox checkBox = item.findViewById(R.id.checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupChecked(group, isChecked);
                }
            });

            item.setOnClickListener(v-> checkBox.setChecked(!checkBox.isChecked()));

            // contains relies on WorkgroupEntity equality to find groups checked before this
            // reload.
            if(checkedGroups.contains(group)){
                checkBox.setChecked(true);
            }

            linearLayoutGroups.addView(item);
        }

        // Height is 60dp per row for at most 5 rows; 3 groups give 180dp and 8 groups give 300dp,
        // which at a density of 2.0 is 360px and 600px.
        int amount;
        if(groupsList.size() < 5){
            amount = groupsList.size();
        }else {
            amount = 5;
        }
        groupListSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60 * amount, getResources().getDisplayMetrics());

        // Only after the rows exist is the header enabled and the arrow shown in place of the
        // spinner.
        groupLoading.stop();
        groupArrow.setVisibility(View.VISIBLE);
        cardViewGroups.setEnabled(true);
    }

    /**
     * Rebuilds the place list from both fields, with locally created places first and synced
     * places after, both using the same row layout and icon. Rows are 53dp high and the list opens
     * to at most 5 rows, so 2 offline plus 4 synced places give 6, which caps at 5 and gives
     * 265dp.
     */
    private void loadPlaces(){
        if(placesListShow){
            showPlacesList();
        }
        linearLayoutPlaces.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());

        //Lugares offline
        for (UploadPlaceEntity uploadPlaceEntity: offlinePlaces) {
            final View item = mInflater.inflate(R.layout.place_item, null);

            TextView textView = item.findViewById(R.id.placeName);
            textView.setText(uploadPlaceEntity.getPlaceName());
            // This local view shadows the poiImage field, so only the row's icon is set, not the
            // header's.
            ImageView poiImage = item.findViewById(R.id.poiImage);
            poiImage.setImageResource(R.drawable.purple_poi);

            item.setOnClickListener(v-> offlinePlaceSelected(uploadPlaceEntity));

            linearLayoutPlaces.addView(item);
        }

        //Lugares online
        for (PlaceEntity place: places) {
            final View item = mInflater.inflate(R.layout.place_item, null);

            TextView textView = item.findViewById(R.id.placeName);
            textView.setText(place.getPlaceName());
            ImageView poiImage = item.findViewById(R.id.poiImage);
            poiImage.setImageResource(R.drawable.purple_poi);

            item.setOnClickListener(v-> placeSelected(place));

            linearLayoutPlaces.addView(item);
        }

        int amount;
        // The count adds both lists, so the height cap applies to the combined list.
        if((places.size() + offlinePlaces.size()) < 5){
            amount = places.size() + offlinePlaces.size();
        }else {
            amount = 5;
        }
        placesListSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53 * amount, getResources().getDisplayMetrics());

        placeLoading.stop();
        placeArrow.setVisibility(View.VISIBLE);
        cardViewPlaces.setEnabled(true);
    }

    /**
     * Rebuilds the tag rows on every emission of the tag query, including the one caused by
     * createNewTag's insert. Row labels follow the same English name rule as tagChecked, and the
     * height is 60dp per row up to 5 rows.
     */
    private void loadTags(List<TagEntity> tagList){
        if(tagListShow){
            showTagList();
        }
        linearLayoutTags.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        for (TagEntity tagEntity: tagList) {
            final View item = mInflater.inflate(R.layout.group_filter_item, null);

            TextView textView = item.findViewById(R.id.groupNameTextView);
            if(Locale.getDefault().getDisplayLanguage().equals("English")){
                if(tagEntity.getTagNameEN() != null){
                    textView.setText(tagEntity.getTagNameEN());
                }else{
                    textView.setText(tagEntity.getTagName());
                }
            }else{
                textView.setText(tagEntity.getTagName());
            }

            CheckBox checkBox = item.findViewById(R.id.checkBox);
            // Tags checked before a reload are shown as checked again after the list is rebuilt,
            // before the listener is set so that they are not added a second time.
            if(checkedTags.contains(tagEntity)){
                checkBox.setChecked(true);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    tagChecked(tagEntity, isChecked);
                }
            });

            item.setOnClickListener(v-> checkBox.setChecked(!checkBox.isChecked()));

            linearLayoutTags.addView(item);
        }

        int amount;
        if(tagList.size() < 5){
            amount = tagList.size();
        }else {
            amount = 5;
        }
        tagListSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60 * amount, getResources().getDisplayMetrics());

        tagLoading.stop();
        tagArrow.setVisibility(View.VISIBLE);
        cardViewTag.setEnabled(true);
    }

    /**
     * Adds measure rows without clearing the layout, relying on getMeasures having emptied it just
     * before. Measures already in checkedMeasures are ticked before the listener is attached, so
     * measureChecked does not run for them. Height is 60dp per row capped at 5, for example 7
     * measures give 300dp.
     */
    private void loadMeasures(List<MeasureEntity> measureList){
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        for (MeasureEntity measureEntity: measureList) {
            final View item = mInflater.inflate(R.layout.group_filter_item, null);

            TextView textView = item.findViewById(R.id.groupNameTextView);
            textView.setText(measureEntity.getMeasureName());

            CheckBox checkBox = item.findViewById(R.id.checkBox);
            if(checkedMeasures.contains(measureEntity)){
                checkBox.setChecked(true);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    measureChecked(measureEntity, isChecked);
                }
            });

            item.setOnClickListener(v-> checkBox.setChecked(!checkBox.isChecked()));

            linearLayoutMeasures.addView(item);
        }

        int amount;
        if(measureList.size() < 5){
            amount = measureList.size();
        }else {
            amount = 5;
        }
        measureListSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60 * amount, getResources().getDisplayMetrics());

        measureLoading.stop();
        measureArrow.setVisibility(View.VISIBLE);
        cardViewMeasure.setEnabled(true);
    }

    /**
     * Adds one row per assignable user using the workgroup map item layout, relying on
     * getTaskUsers having emptied the layout. A row shows the user name, or the email when the
     * name is null, and a tap goes to userTaskSelected. Rows are 48dp, so 2 users give 96dp, and 6
     * or more give 240dp.
     */
    private void loadTaskUsers(List<UserEntity> usersList){
        LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
        for (UserEntity userTask: usersList) {
            final View item = mInflater.inflate(R.layout.item_workgroup_list_map, null);

            TextView textView = item.findViewById(R.id.workgroupName);
            String stringName = userTask.getEmail();
            if(userTask.getUserName() != null) {
                stringName = userTask.getUserName();
            }
            textView.setText(stringName);

            item.setOnClickListener(v-> userTaskSelected(userTask));

            linearLayoutTaskUsers.addView(item);
        }

        int amount;
        if(usersList.size() < 5){
            amount = usersList.size();
        }else {
            amount = 5;
        }
        userTaskListSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48 * amount, getResources().getDisplayMetrics());

        // Re-enabling the header here ends the disabled state set by getTaskUsers, so the list
        // cannot open while the query is still running.
        userTaskLoading.stop();
        userTaskArrow.setVisibility(View.VISIBLE);
        cardViewUserTask.setEnabled(true);
    }
}
