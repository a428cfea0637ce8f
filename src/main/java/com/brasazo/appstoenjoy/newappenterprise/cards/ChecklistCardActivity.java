/*
 * Displays one checklist post, passed in as a Waypoint in the launching Intent, for reading only.
 * The screen shows the place, author and local time, the tag chips, each check item with its
 * conform state and amount, and the task status or a response fragment when the waypoint has a
 * task. Comments load after a fresh Firebase ID token is obtained; each is decrypted with a key
 * derived from the workspace id and drawn by setComments, which rebuilds the list from the
 * in-memory comments field after every load, publish or delete. Each network action shows the
 * blocking loadDialog, gets a token, enqueues a Retrofit call and dismisses the dialog in each of
 * its callback branches. Completing the task, editing or deleting the post ends the screen with
 * RESULT_OK so the caller can refresh.
 */
package com.brasazo.appstoenjoy.newappenterprise.cards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.CreatePostActivity;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.checklist.CheckitemResourcesViewerActivity;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.PostMenuDialog;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.fragments.ResponseWaypointFragment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Borrado;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Checklist.CheckitemBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Comment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Tag;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.brasazo.appstoenjoy.newappenterprise.utils.TimeUtils;
import com.victor.loading.rotate.RotateLoading;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects a Serializable Waypoint under the "waypoint" extra, because onCreate reads it without a
 * null check; userId defaults to 0 and workgroupId to -1 when those extras are absent.
 */
public class ChecklistCardActivity extends AppCompatActivity {

    private ImageButton backButton, commentSendButton, menuButton;
    private TextView placeNameTextView, userNameTextView, timeTextView;
    private ChipGroup chipGroup;
    EditText commentsEditText;
    private PostMenuDialog dialog;
    private LinearLayout checkitemLinearLayout, commentsLinearLayout;
    ProgressDialog loadDialog;
    /**
     * Read when the activity is constructed, so a signed-in Firebase user must exist by then; the
     * email is used as the display name of comments published here, because the create response
     * returns only the new id.
     */
    String currentUserName = FirebaseAuth.getInstance().getCurrentUser().getEmail();
    RotateLoading rotateLoading;
    /**
     * Gates publishComment so a new comment cannot be prepended before the server list replaces
     * comments; it turns true once the fetch ends with a body or a failure, but stays false when
     * the token request fails, and publishing then does nothing.
     */
    Boolean commentsLoaded = false;
    private boolean fromPlace;
    /**
     * Sent only with the group delete request; -1 means no workgroup was passed.
     */
    private int workgroupId;
    /**
     * Either flag keeps the post menu hidden; fromNotification also limits comment deletion to the
     * user's own comments.
     */
    private boolean fromNotification, fromOffline;

    Waypoint waypoint;
    /**
     * The single source for the drawn comment list: replaced wholesale by the fetched list,
     * prepended on publish and pruned on delete, each time followed by setComments.
     */
    List<Comment> comments = new ArrayList<>();
    private ImageView sourceImage;
    /**
     * Compared against the post creator, the task user, comment authors and the space and company
     * admin ids to decide which controls appear.
     */
    int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_card);
        // Keeps the keyboard closed when the screen opens even though the comment field is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        userId = getIntent().getIntExtra("userId", 0);
        waypoint = (Waypoint) getIntent().getSerializableExtra("waypoint");
        fromPlace = getIntent().getBooleanExtra("fromPlace", false);
        workgroupId = getIntent().getIntExtra("workgroupId", -1);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        fromOffline = getIntent().getBooleanExtra("fromOffline", false);

        // getReferences must run first, because every later step reads the view fields it assigns;
        // disableMessageButton makes the send button start disabled until text is typed.
        getReferences();
        setListeners();
        setLoadingDialog();
        setTags();
        disableMessageButton();
        // May put a ResponseWaypointFragment or an inflated complete-task row into
        // taskFrameLayout.
        checkTask();

        placeNameTextView.setText(waypoint.getPlaceName());
        userNameTextView.setText(waypoint.getUserName());
        // getTimePoi gives an empty string when the timestamp cannot be parsed, so the time line
        // is then blank.
        timeTextView.setText(getTimePoi(waypoint.getCreatedAt()));

        //Validar si puede editar post
        if (waypoint.getCreatedBy() == userId || userId == Globals.currentSpaceAdminId || Globals.isAuthorized || userId == Globals.currentCompanyAdminId) {
            // Even privileged users get no menu when the screen was opened from a notification or
            // offline; this is the only place menuButton is made visible.
            if (!fromNotification && !fromOffline) {
                menuButton.setVisibility(View.VISIBLE);
            }
        }

        // Any value other than 1 keeps the source image from the layout.
        if (waypoint.getFromMobile() == 1) {
            sourceImage.setImageResource(R.drawable.phone_icon);
        }

        // Check items are drawn synchronously; getComments returns at once and fills the list
        // later from its callbacks.
        setCheckitems();
        getComments();
    }

    /**
     * Sets the task status icon and due-date colors, then fills taskFrameLayout; with a null
     * completed flag neither the icon nor the date row appears, but the frame is still filled.
     */
    private void checkTask() {
        if (waypoint.isHaveTask()) {
            //Checks para ver el estado de la tarea
            if (waypoint.getCompleted() != null) {
                ImageView statusImage = findViewById(R.id.taskImageView);
                statusImage.setVisibility(View.VISIBLE);
                if (waypoint.getCompleted()) {
                    statusImage.setImageResource(R.drawable.check_green);
                } else {
                    statusImage.setImageResource(R.drawable.exclamation_gray);
                }

                // Without an expire date only the check or gray exclamation icon shows, with no
                // date row.
                if (waypoint.getExpireDate() != null) {
                    ConstraintLayout notConformLayout = findViewById(R.id.taskDateLayout);
                    notConformLayout.setVisibility(View.VISIBLE);
                    TextView expireDateText = findViewById(R.id.expireDateTextView);
                    expireDateText.setText(TimeUtils.formatDateFromApiTaskStyle(waypoint.getExpireDate()));
                    ImageView calendarImage = findViewById(R.id.calendarImageView);
                    calendarImage.setImageResource(R.drawable.calendar_gray);
                    // When checkIfFirstDateAfterSecond returns true for the expire date against
                    // the completion date, icon, calendar and text turn orange; otherwise green.
                    if (waypoint.getCompleted()) {
                        if (TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, waypoint.getCompletedDate(), null)) {
                            statusImage.setImageResource(R.drawable.check_orange);
                            calendarImage.setImageResource(R.drawable.calendar_orange);
                            expireDateText.setTextColor(getResources().getColor(R.color.color_secondary_2));
                        } else {
                            statusImage.setImageResource(R.drawable.check_green);
                            calendarImage.setImageResource(R.drawable.calendar_green);
                            expireDateText.setTextColor(getResources().getColor(R.color.app_green_color));
                        }
                    } else {
                        // Compares the expire date with the current time; when the helper returns
                        // false, the gray exclamation and gray calendar set above stay.
                        Date date = new Date();
                        if (TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, null, date)) {
                            statusImage.setImageResource(R.drawable.exclamation_red);
                            calendarImage.setImageResource(R.drawable.calendar_red);
                            expireDateText.setTextColor(getResources().getColor(R.color.app_red_color));
                        }
                    }
                }
            }

            // A task with a response waypoint id shows that post through the fragment; otherwise
            // the complete-task row is shown.
            if (waypoint.getResponseWaypointId() != null) {
                addResponseWaypoint();
            } else {
                addCompleteTaskButton();
            }
        }
    }

    private void addResponseWaypoint() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ResponseWaypointFragment rwf = ResponseWaypointFragment.newInstance(waypoint.getResponseWaypointId(), userId);
        // After re-creation the FragmentManager restores a fragment already in the container, so
        // adding only into an empty slot avoids stacking a second copy.
        if (fragmentManager.findFragmentById(R.id.taskFrameLayout) == null) {
            fragmentManager.beginTransaction().add(R.id.taskFrameLayout, rwf).commit();
        }
    }

    /**
     * Builds the row naming the task user; the complete button is shown and wired only when that
     * user is the current user and the completed flag is false, and hidden when the flag is true
     * or null.
     */
    private void addCompleteTaskButton() {
        FrameLayout taskFrameLayout = findViewById(R.id.taskFrameLayout);

        View taskLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_complete_task, null);
        ImageView userImage = taskLayout.findViewById(R.id.userImageImageView);
        userImage.setImageResource(R.drawable.no_user_image);
        ImageView imageView = taskLayout.findViewById(R.id.separatorImageView);
        // A color resource set as the image draws the separator as a solid block of that color.
        imageView.setImageResource(R.color.separator_color);
        TextView userNameText = taskLayout.findViewById(R.id.userTaskNameTextView);

        if (waypoint.getUserTaskName() != null) {
            userNameText.setText(waypoint.getUserTaskName());
        }

        CardView completeTaskButton = taskLayout.findViewById(R.id.endTaskButton);

        // A different task user never sees the button, whatever the completion state.
        if (waypoint.getUserTaskId() == userId) {

            if (waypoint.getCompleted() != null) {
                if (waypoint.getCompleted()) {
                    completeTaskButton.setVisibility(View.GONE);
                } else {
                    completeTaskButton.setOnClickListener(v -> {
                        endTask();
                    });
                }
            } else {
                completeTaskButton.setVisibility(View.GONE);
            }

        } else {
            completeTaskButton.setVisibility(View.GONE);
        }

        // Appended on each call; onCreate calls this once per launch.
        taskFrameLayout.addView(taskLayout);

    }

    /**
     * Opens the post editor in completion mode with the ids it needs; request code 123 is shared
     * with editing, so either result is handled the same way.
     */
    private void endTask() {
        Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
        intent.putExtra("completeTask", true);
        intent.putExtra("taskId", waypoint.getTaskId());
        intent.putExtra("placeId", waypoint.getPlaceId());
        intent.putExtra("userId", userId);
        intent.putExtra("workspaceId", waypoint.getWorkspaceId());
        intent.putExtra("waypointId", waypoint.getId());
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful completion or edit closes this screen and hands the waypoint id back to the
        // caller; other results go to super so fragments still receive theirs.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("waypointId", waypoint.getId());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the saved language applies to every resource this screen
        // resolves.
        SharedPreferences myPrefs = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String language = myPrefs.getString("previousLanguage", null);
        // With no saved language the system locale is kept.
        if (language != null) {
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(language)));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    //Obtiene las referencias
    private void getReferences() {
        backButton = findViewById(R.id.backButton);
        commentSendButton = findViewById(R.id.commentSendButton);
        menuButton = findViewById(R.id.menuButton);
        placeNameTextView = findViewById(R.id.placeNameTextView);
        userNameTextView = findViewById(R.id.userNameTextView);
        timeTextView = findViewById(R.id.timeTextView);
        chipGroup = findViewById(R.id.chipGroup);
        commentsEditText = findViewById(R.id.commentEditText);
        checkitemLinearLayout = findViewById(R.id.checkitemLinearLayout);
        commentsLinearLayout = findViewById(R.id.commentsLinearLayout);
        rotateLoading = findViewById(R.id.rotateLoading);
        // The spinner starts here and is stopped in each branch of getComments.
        rotateLoading.start();
        sourceImage = findViewById(R.id.sourceImage);
    }

    private void setListeners() {
        backButton.setOnClickListener(v -> goBack());

        commentsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means whitespace-only text disables sending, e.g. "   " disables the
                // button; publishComment still sends the untrimmed text.
                if (!commentsEditText.getText().toString().trim().isEmpty()) {
                    enableMessageButton();
                } else {
                    disableMessageButton();
                }
            }
        });

        menuButton.setOnClickListener(v -> {
            showMenu();
        });

        commentSendButton.setOnClickListener(v -> publishComment());
    }

    /**
     * Not cancelable, so the user cannot leave it open-ended mid request; each network path
     * dismisses it itself.
     */
    private void setLoadingDialog() {
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }

    /**
     * With no tags the whole chip group is removed from the layout.
     */
    private void setTags() {
        if (waypoint.getTags().isEmpty()) {
            chipGroup.setVisibility(View.GONE);
        } else {
            for (Tag i : waypoint.getTags()) {
                Chip chip = new Chip(this);
                // getDisplayLanguage returns the name in the default locale, so this matches only
                // when the device language is English; a missing English name falls back to the
                // base tag name.
                if (Locale.getDefault().getDisplayLanguage().equals("English")){
                    if (i.getTagNameEN() != null){
                        chip.setText(i.getTagNameEN());
                    } else {
                        chip.setText(i.getTagName());
                    }
                } else {
                    chip.setText(i.getTagName());
                }
                chip.setChipBackgroundColorResource(R.color.color_primary_2);
                chip.setTextColor(Color.WHITE);
                chipGroup.addView(chip);
            }
        }
    }


    /**
     * Adds one read-only row per check item followed by a separator, so N items give 2N children
     * in checkitemLinearLayout.
     */
    private void setCheckitems() {
        LayoutInflater inflater = LayoutInflater.from(this);

        for (CheckitemBody ci : waypoint.getCheckitems()) {
            View checkitemView = inflater.inflate(R.layout.item_checkitem, null);

            TextView checkitemName = checkitemView.findViewById(R.id.checkitemName);
            checkitemName.setText(ci.getName());

            ImageButton resourceButton = checkitemView.findViewById(R.id.resourcesButton);
            resourceButton.setImageResource(R.drawable.gallery_button);

            resourceButton.setOnClickListener(v -> seeCheckitemResources(ci));

            // The resources button is hidden (INVISIBLE, so the row keeps its spacing) only when
            // the text is null, "" or a single space and the resource count is 0; e.g. text " "
            // with 0 resources hides it, while text "" with 2 resources keeps it.
            if (ci.getText() != null) {
                if (ci.getText().equals("") || ci.getText().equals(" ")) {
                    if (ci.getResources() == 0){
                        resourceButton.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (ci.getResources() == 0){
                    resourceButton.setVisibility(View.INVISIBLE);
                }
            }

            RadioButton confornRadioButton = checkitemView.findViewById(R.id.conformRadioButton);
            confornRadioButton.setEnabled(false);
            RadioButton nonConformRadioButton = checkitemView.findViewById(R.id.notConformRadioButton);
            nonConformRadioButton.setEnabled(false);
            // 1 checks conform, 0 checks not conform, and any other value leaves both unchecked;
            // both radios are disabled because this screen only displays answers.
            if (ci.getConforme() == 1) {
                confornRadioButton.setChecked(true);
            } else if (ci.getConforme() == 0) {
                nonConformRadioButton.setChecked(true);
            }

            EditText amountText = checkitemView.findViewById(R.id.amountEditText);
            // Items without an amount drop the field entirely instead of showing an empty box.
            if (ci.getAmount() != null) {
                amountText.setText(String.valueOf(ci.getAmount()));
                amountText.setEnabled(false);
            } else {
                amountText.setVisibility(View.GONE);
            }

            checkitemLinearLayout.addView(checkitemView);

            View separator = inflater.inflate(R.layout.item_white_separator_20, null);
            checkitemLinearLayout.addView(separator);
        }


    }

    /**
     * Passes the item and the waypoint uuid to the viewer.
     */
    private void seeCheckitemResources(CheckitemBody checkitem) {
        Intent intent = new Intent(getApplicationContext(), CheckitemResourcesViewerActivity.class);
        intent.putExtra("checkitem", checkitem);
        intent.putExtra("uuid", waypoint.getUuid());
        startActivity(intent);
    }


    private void getComments() {
        // Passing true forces a token refresh on every fetch rather than reusing a cached token.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener((task) -> {
            if (task.isSuccessful()) {
                String idToken = task.getResult().getToken();

                Call<List<Comment>> call = ApiAdapter.getEndpointApi().getCommentsV2(waypoint.getId(), idToken);
                call.enqueue(new Callback<List<Comment>>() {
                    @Override
                    public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                        // A null body goes through the same path as a network failure: spinner
                        // stopped, commentsLoaded set and the list left empty.
                        if (response.body() != null) {
                            comments = response.body();
                            rotateLoading.stop();
                            rotateLoading.setVisibility(View.GONE);
                            setComments();
                            commentsLoaded = true;
                        } else {
                            // onFailure never reads the throwable, so passing null is harmless
                            // here.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Comment>> call, Throwable t) {
                        rotateLoading.stop();
                        rotateLoading.setVisibility(View.GONE);
                        commentsLoaded = true;
                    }
                });
            } else {
                // On token failure commentsLoaded stays false, which keeps publishComment inactive
                // for this screen.
                Log.d("TokenError", String.valueOf(task.getException().getMessage()));
                rotateLoading.stop();
                rotateLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears and redraws the whole list so the views always match the order and content of
     * comments; each comment is followed by a separator.
     */
    final void setComments() {
        commentsLinearLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        for (Comment c : comments) {
            inflateTextComment(c);
            View separatorView = inflater.inflate(R.layout.separator, null);
            commentsLinearLayout.addView(separatorView);
        }

        commentsLoaded = true;
    }

    private void inflateTextComment(Comment comment) {
        // The same derived key is passed as both key arguments, for decryption here and for
        // encryption in publishComment.
        String key = Encryptor.generateKey(waypoint.getWorkspaceId());
        String desencryptedString = Encryptor.decrypt(key, key, comment.getComment());

        // A successful decrypt replaces the text inside the list entry itself; when decrypt
        // returns null the stored text is shown unchanged.
        if (desencryptedString != null){
            comment.setComment(desencryptedString);
        }

        View commentLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.text_comment_layout, null);
        ImageView imageView = commentLayout.findViewById(R.id.imageViewTextCommentLayout);
        imageView.setImageResource(R.drawable.no_user_image);

        TextView commentInfo = commentLayout.findViewById(R.id.textViewTextCommentLayout);

        // The trailing spaces separate the three styled parts of one string.
        String nameText = comment.getUserName() + " ";
        String commentaryText = comment.getComment() + " ";
        String dateText = getTimePoi(comment.getCreatedAt());

        String finalText = nameText + commentaryText + dateText;


        // The name is found from index 0 and the comment is searched from the end of the name, so
        // identical text is not matched twice; e.g. name "ab " spans 0 to 3, comment "ok " spans 3
        // to 6, and the date starts at 6.
        Spannable str = new SpannableString(finalText);
        int start = finalText.indexOf(nameText);
        int finish = start + nameText.length();
        str.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.userNameCommentStyle), start, finish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = finalText.indexOf(commentaryText, finish);
        finish = start + commentaryText.length();
        str.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.commentContentCommentStyle), start, finish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = finalText.indexOf(dateText);
        finish = start + dateText.length();
        str.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.dateCommentStyle), start, finish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentInfo.setText(str);

        ImageButton deleteButton = commentLayout.findViewById(R.id.deleteButtonTextCommentLayout);
        deleteButton.setImageResource(R.drawable.trash_can);

        // From a notification only the user's own comments can be deleted; the button is also
        // disabled so the listener set below cannot fire.
        if (fromNotification && comment.getCreatedBy() != userId){
            deleteButton.setVisibility(View.INVISIBLE);
            deleteButton.setEnabled(false);
        } else {
            // Otherwise the author, the post creator and the space or company admin may delete a
            // comment.
            if (comment.getCreatedBy() != userId && userId != waypoint.getCreatedBy() && userId != Globals.currentSpaceAdminId && userId != Globals.currentCompanyAdminId) {
                deleteButton.setVisibility(View.INVISIBLE);
                deleteButton.setEnabled(false);
            }
        }

        // The id is captured per row, so each button deletes its own comment.
        deleteButton.setOnClickListener(v -> {
            openDeleteDialog(commentLayout, comment.getId());
        });

        commentsLinearLayout.addView(commentLayout);
    }

    private void showMenu() {
        // Kept in a field so the menu handlers can dismiss this dialog before acting.
        dialog = new PostMenuDialog(this);
        dialog.deleteLayout.setOnClickListener(v -> deleteWaypoint());
        dialog.shareLayout.setOnClickListener(v -> toShareWaypoint());
        dialog.editLayout.setOnClickListener(v -> toEditWaypoint());
        dialog.deleteGroupLayout.setOnClickListener(v -> deleteGroupWaypoint());

        // Group deletion is offered only when the screen was opened from a place.
        if (!fromPlace) {
            dialog.deleteGroupLayout.setVisibility(View.GONE);
        }

        // The transparent window background lets the dialog layout's own shape show.
        dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.showDialog();
    }

    /**
     * Uses request code 123, so a successful edit also closes this screen through
     * onActivityResult.
     */
    private void toEditWaypoint() {
        dialog.dismisDialog();
        Intent intent = new Intent(getApplicationContext(), EditWaypointActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypointId", waypoint.getId());
        // The result comes back through onActivityResult.
        startActivityForResult(intent, 123);
    }

    private void deleteGroupWaypoint() {
        dialog.dismisDialog();
        // Asks for confirmation; a non-cancelable dialog forces an explicit choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete_post_group_message_card))
                .setPositiveButton(getResources().getString(R.string.delete_button_global), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadDialog.show();
                        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(@NonNull Task<GetTokenResult> task) {
                                // Each failing branch only dismisses the loading dialog, leaving
                                // the user on this screen.
                                if (!task.isSuccessful()) {
                                    loadDialog.dismiss();
                                    return;
                                }
                                String idToken = task.getResult().getToken();
                                Call<Borrado> call = ApiAdapter.getEndpointApi().deleteGroupPost(idToken, waypoint.getId(), workgroupId);
                                call.enqueue(new Callback<Borrado>() {
                                    @Override
                                    public void onResponse(Call<Borrado> call, Response<Borrado> response) {
                                        loadDialog.dismiss();
                                        // A non-2xx response keeps the screen open with no
                                        // message.
                                        if (!response.isSuccessful()) {
                                            return;
                                        }
                                        // Success returns RESULT_OK with an empty Intent, unlike
                                        // task completion, which adds the waypoint id.
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(Call<Borrado> call, Throwable t) {
                                        loadDialog.dismiss();
                                    }
                                });
                            }
                        });

                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alertDialog = builder.create();
        // Cancel does nothing; the dialog closes itself.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void toShareWaypoint() {
        dialog.dismisDialog();
        // Started without a result, so sharing never closes this screen.
        Intent intent = new Intent(getApplicationContext(), ShareWaypointActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypointId", waypoint.getId());
        startActivity(intent);
    }

    /**
     * Same confirm, token, request and finish sequence as the group delete, but removes the post
     * through deleteWaypoint without a workgroup id.
     */
    private void deleteWaypoint() {
        dialog.dismisDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete_post_message_card))
                .setPositiveButton(getResources().getString(R.string.delete_button_global), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadDialog.show();
                        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(@NonNull Task<GetTokenResult> task) {
                                if (task.isSuccessful()) {
                                    String idToken = task.getResult().getToken();
                                    Call<Borrado> call = ApiAdapter.getEndpointApi().deleteWaypoint(waypoint.getId(), idToken);
                                    call.enqueue(new Callback<Borrado>() {
                                        @Override
                                        public void onResponse(Call<Borrado> call, Response<Borrado> response) {
                                            loadDialog.dismiss();
                                            // A non-2xx response only clears the loading dialog.
                                            if (!response.isSuccessful()) {
                                                return;
                                            }
                                            Intent intent = new Intent();
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(Call<Borrado> call, Throwable t) {
                                            loadDialog.dismiss();
                                        }
                                    });
                                } else {
                                    loadDialog.dismiss();
                                }
                            }
                        });

                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * After the server confirms, removes the comment by id from comments and redraws; on failure
     * the list is left untouched.
     */
    private void openDeleteDialog(View view, Integer commentId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete_comment_message_card))
                .setPositiveButton(getResources().getString(R.string.delete_button_global), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        loadDialog.show();
                        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(@NonNull Task<GetTokenResult> task) {

                                if (!task.isSuccessful()) {
                                    loadDialog.dismiss();
                                    return;
                                }
                                String idToken = task.getResult().getToken();

                                Call<Borrado> call = ApiAdapter.getEndpointApi().deleteComment(commentId, idToken);
                                call.enqueue(new Callback<Borrado>() {
                                    @Override
                                    public void onResponse(Call<Borrado> call, Response<Borrado> response) {
                                        if (!response.isSuccessful()) {
                                            loadDialog.dismiss();
                                            return;
                                        }
                                        // The loop keeps the last matching index; with no match
                                        // nothing is removed and the unchanged list is still
                                        // redrawn.
                                        int index = -1;
                                        for (int i = 0; i < comments.size(); i++) {
                                            if (comments.get(i).getId() == commentId) {
                                                index = i;
                                            }
                                        }
                                        if (index >= 0) {
                                            comments.remove(index);
                                        }
                                        // Redrawn from comments, not by removing the row view, so
                                        // the separators stay paired with rows.
                                        setComments();
                                        loadDialog.dismiss();
                                        hideKeyboard(ChecklistCardActivity.this);
                                    }

                                    @Override
                                    public void onFailure(Call<Borrado> call, Throwable t) {
                                        loadDialog.dismiss();
                                    }
                                });

                            }
                        });
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void publishComment() {
        // Does nothing until the initial comment fetch has finished.
        if (commentsLoaded) {
            loadDialog.show();

            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener((task) -> {
                if (!task.isSuccessful()) {
                    loadDialog.dismiss();
                    return;
                }
                // Read when the token arrives, so text typed meanwhile is included.
                String comentario = commentsEditText.getText().toString();

                //Obtener fecha
                Date currentTime = Calendar.getInstance().getTime();
                // Timestamp pattern with a literal Z, formatted in UTC to match what getTimePoi
                // parses.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String finalDate = simpleDateFormat.format(currentTime);

                String key = Encryptor.generateKey(waypoint.getWorkspaceId());
                // Encrypted with the workspace key, as inflateTextComment expects.
                String encryptedString = Encryptor.encrypt(key, key, comentario);

                // The token travels inside the Comment body instead of as a separate argument.
                Comment newComment = new Comment(task.getResult().getToken(), waypoint.getId(), encryptedString, userId, " ", finalDate);

                Call<Respuesta> call = ApiAdapter.getEndpointApi().createNewComment2(newComment);
                call.enqueue(new Callback<Respuesta>() {
                    @Override
                    public void onResponse(Call<Respuesta> call, Response<Respuesta> response) {
                        // A null body ends the attempt, keeping the typed text so the user can
                        // retry.
                        if (response.body() == null) {
                            loadDialog.dismiss();
                            return;
                        }
                        // The first element of the response is taken as the new comment id.
                        int commentId = response.body().getRespuesta().get(0);
                        String userName = currentUserName;
                        Comment createdComment = new Comment(commentId, waypoint.getId(), encryptedString, userId, " ", finalDate, userName);
                        // Stored encrypted, as fetched comments are, and inserted at index 0 so it
                        // appears first; the redraw decrypts it for display.
                        comments.add(0, createdComment);
                        setComments();
                        // Clearing the text does disable the button through the watcher; the
                        // explicit call also covers the state directly.
                        commentsEditText.setText("");
                        disableMessageButton();
                        loadDialog.dismiss();
                        hideKeyboard(ChecklistCardActivity.this);
                    }

                    @Override
                    public void onFailure(Call<Respuesta> call, Throwable t) {
                        loadDialog.dismiss();
                    }
                });
            });

        }
    }

    /**
     * Static so it can be called from the callbacks with the activity instance.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    final void disableMessageButton() {
        commentSendButton.setEnabled(false);
        // Reduced alpha is the only visual cue that sending is disabled.
        commentSendButton.setAlpha((float) 0.4);
    }

    private void enableMessageButton() {
        commentSendButton.setEnabled(true);
        commentSendButton.setAlpha((float) 1.0);
    }

    /**
     * Finishes without setting a result, so the caller gets RESULT_CANCELED.
     */
    private void goBack() {
        finish();
    }

    // Convierte la fecha UTC de la API a la zona horaria del dispositivo
    private String getTimePoi(String timeStamp) {
        // Parses an API UTC timestamp and renders it in the device time zone as "d MMMM yyyy -
        // HH:mm" with the month name in the default locale; e.g. a value at 18:30 UTC shows 15:30
        // on a device three hours behind UTC.
        String timeToReturn = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            // A ParseException leaves the empty string as the result.
            date = sdf.parse(timeStamp);
            SimpleDateFormat sdf2 = new SimpleDateFormat("d MMMM yyyy - HH:mm", Locale.getDefault());
            sdf2.setTimeZone(TimeZone.getDefault());
            // Formatting in TimeZone.getDefault is what moves the time from UTC to device time.
            timeToReturn = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeToReturn;
    }

}
