/*
 * Shows one text post, passed in the launching Intent as a Serializable Waypoint, with its place,
 * author, time, tags, optional task status and a comment thread loaded from the REST API. onCreate
 * reads the Intent extras, binds views and listeners, then gets a fresh Firebase ID token and uses
 * it to fetch comments; each comment is decrypted with a key derived from the workspace id and
 * drawn into commentLayout between separator views. The fields actualComments and commentViews are
 * shared by loading, posting and deleting: the first holds comment data in display order, the
 * second every inflated comment and separator so they can be removed or rebuilt. Posting waits
 * until the first load has finished. Deleting the post, or a RESULT_OK from editing or completing
 * its task, reports RESULT_OK to the caller and closes the screen.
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
import android.text.method.ScrollingMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.brasazo.appstoenjoy.newappenterprise.CreatePostActivity;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.PostMenuDialog;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.fragments.ResponseWaypointFragment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Borrado;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Comment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Tag;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.brasazo.appstoenjoy.newappenterprise.utils.TimeUtils;
import com.victor.loading.rotate.RotateLoading;

import java.io.Serializable;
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
 * Expects a non-null "waypoint" extra, because onCreate dereferences it in every setup step before
 * any network call.
 */
public class TextWaypointCardActivity extends AppCompatActivity {
    /**
     * Non-cancelable spinner shown for each network round trip (post deletion, comment deletion,
     * posting); every success and failure branch of those flows dismisses it.
     */
    ProgressDialog loadDialog;
    private TextView placeName;
    private ImageButton backButton;
    private TextView poiName;
    private TextView timeLabel;
    private ImageButton menuButton;
    private PostMenuDialog dialog;
    private TextView poiText;
    /**
     * From the "userId" extra, 0 if absent; compared with the post creator, the task assignee and
     * comment authors to decide which controls appear.
     */
    int userId;
    /**
     * fromPlace shows the group-delete menu entry; fromNotification and fromOffline hide the post
     * menu, and fromNotification also limits comment deletion to the user's own comments.
     */
    private boolean fromPlace;
    private boolean fromNotification;
    private boolean fromOffline;
    Waypoint waypoint;
    EditText messageText;
    private ImageButton sendMessageButton;
    private ImageView sourceIcon;

    LinearLayout commentLayout;
    /**
     * Null until the first comment fetch ends; then the server list, or an empty list on a
     * transport failure. publishComment adds new comments at index 0, so it stays in display
     * order.
     */
    List<Comment> actualComments;
    RotateLoading loadingComment;

    private ChipGroup chipGroup;

    /**
     * Read when the activity object is constructed, so a Firebase user must already be signed in;
     * used as the author name of comments posted from this screen.
     */
    String currentUserName = FirebaseAuth.getInstance().getCurrentUser().getEmail();

    /**
     * Gate for publishComment. It becomes true only after a successful fetch or a transport
     * failure, and stays false if the token request fails or the server answers with an error or
     * empty body, which keeps posting a no-op.
     */
    Boolean commentsLoaded = false;
    /**
     * Holds views in insertion order: one leading separator, then each comment view followed by
     * its own separator. openDeleteDialog relies on this pairing to find a comment's trailing
     * separator.
     */
    ArrayList<View> commentViews = new ArrayList<>();

    /**
     * From the "workgroupId" extra, -1 if absent; sent only with the group delete request.
     */
    private int workgroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_waypoint_card);
        // Keeps the soft keyboard closed when the screen opens even though the comment field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        userId = getIntent().getIntExtra("userId", 0);
        waypoint = (Waypoint) getIntent().getSerializableExtra("waypoint");
        fromPlace = getIntent().getBooleanExtra("fromPlace", false);
        workgroupId = getIntent().getIntExtra("workgroupId", -1);

        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        fromOffline = getIntent().getBooleanExtra("fromOffline", false);

        // getReferences must run first: setListeners, setTags and disableMessageButton all use the
        // views it assigns.
        getReferences();
        setListeners();
        setLoadingDialog();
        setTags();
        // The send button starts disabled and is enabled only once the text watcher sees non-blank
        // input.
        disableMessageButton();

        checkTask();

        // getIdToken(true) forces a token refresh, so the comment request carries a current token.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String idToken = task.getResult().getToken();
                Call<List<Comment>> commentListCall = ApiAdapter.getEndpointApi().getCommentsV2(waypoint.getId(), idToken);
                commentListCall.enqueue(new Callback<List<Comment>>() {
                    @Override
                    public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {
                        List<Comment> commentList = response.body();
                        // On an error status or missing body, only the spinner is hidden;
                        // actualComments stays null and commentsLoaded stays false, so the send
                        // button does nothing.
                        if (!response.isSuccessful() || commentList == null) {
                            loadingComment.setVisibility(View.INVISIBLE);
                            return;
                        }
                        actualComments = commentList;
                        // An empty thread leaves the spinner INVISIBLE, keeping its space; a
                        // non-empty one uses GONE, so the comments take its place.
                        if (commentList.isEmpty()) {
                            loadingComment.setVisibility(View.INVISIBLE);
                        } else {
                            loadingComment.setVisibility(View.GONE);
                            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                            // Builds the layout as leading separator plus comment and separator
                            // pairs; for two comments that is five views: separator, comment 1,
                            // separator, comment 2, separator.
                            View separator = inflater.inflate(R.layout.separator, null);
                            commentViews.add(separator);
                            commentLayout.addView(separator);
                            for (Comment comment : commentList) {
                                inflateTextComment(comment);
                                View separator0 = inflater.inflate(R.layout.separator, null);
                                commentViews.add(separator0);
                                commentLayout.addView(separator0);
                            }
                        }
                        commentsLoaded = true;
                    }

                    @Override
                    public void onFailure(Call<List<Comment>> call, Throwable t) {
                        loadingComment.setVisibility(View.INVISIBLE);
                        // A transport failure counts as an empty thread, so the user can still
                        // post the first comment.
                        actualComments = new ArrayList<>();
                        commentsLoaded = true;
                    }
                });
            } else {
                // A token failure is only logged; the thread stays empty and posting stays
                // blocked.
                String errorMessage = task.getException().getMessage();
                Log.d("TokenError", String.valueOf(errorMessage));
                loadingComment.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Renders task state only when the waypoint has a task. The icon is set only when
     * getCompleted() is non-null: a green check if completed, a gray exclamation if not. With an
     * expire date, the date row appears and colours are chosen from
     * TimeUtils.checkIfFirstDateAfterSecond: for a completed task, a true result against the
     * completed date gives orange and false gives green; for an open task, a true result against
     * the current time gives red, otherwise the gray icons stay.
     */
    private void checkTask() {
        if (waypoint.isHaveTask()) {
            if (waypoint.getCompleted() != null) {
                ImageView taskImageView = (ImageView) findViewById(R.id.taskImageView);
                taskImageView.setVisibility(View.VISIBLE);
                if (waypoint.getCompleted()) {
                    taskImageView.setImageResource(R.drawable.check_green);
                } else {
                    taskImageView.setImageResource(R.drawable.exclamation_gray);
                }

                if (waypoint.getExpireDate() != null) {
                    ConstraintLayout dateLayout = (ConstraintLayout) findViewById(R.id.taskDateLayout);
                    dateLayout.setVisibility(View.VISIBLE);

                    TextView dateTextView = (TextView) findViewById(R.id.expireDateTextView);
                    dateTextView.setText(TimeUtils.formatDateFromApiTaskStyle(waypoint.getExpireDate()));

                    ImageView dateImageView = (ImageView) findViewById(R.id.calendarImageView);
                    dateImageView.setImageResource(R.drawable.calendar_gray);

                    // getCompleted() is known to be non-null here because this block sits inside
                    // the null check above, so unboxing is defined.
                    if (waypoint.getCompleted()) {
                        if (TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, waypoint.getCompletedDate(), null)) {
                            taskImageView.setImageResource(R.drawable.check_orange);
                            dateImageView.setImageResource(R.drawable.calendar_orange);
                            dateTextView.setTextColor(getResources().getColor(R.color.color_secondary_2));
                        } else {
                            taskImageView.setImageResource(R.drawable.check_green);
                            dateImageView.setImageResource(R.drawable.calendar_green);
                            dateTextView.setTextColor(getResources().getColor(R.color.app_green_color));
                        }

                    } else {
                        Date currentDate = new Date();
                        if (TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(), null, null, currentDate)) {
                            taskImageView.setImageResource(R.drawable.exclamation_red);
                            dateImageView.setImageResource(R.drawable.calendar_red);
                            dateTextView.setTextColor(getResources().getColor(R.color.app_red_color));
                        }
                    }
                }
            }

            // Runs whether or not the completion flag is set. An existing response waypoint is
            // shown in a fragment; otherwise the assignee row with its optional end-task button is
            // added.
            if (waypoint.getResponseWaypointId() != null) {
                addResponseWaypoint();
            } else {
                addCompleteTaskButton();
            }
        }

    }

    private void addResponseWaypoint() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ResponseWaypointFragment fragment = ResponseWaypointFragment.newInstance(waypoint.getResponseWaypointId(), userId);
        // Skips the add when taskFrameLayout already hosts a fragment, for example one restored by
        // the FragmentManager after recreation, so two responses are never stacked.
        if (fragmentManager.findFragmentById(R.id.taskFrameLayout) == null) {
            fragmentManager.beginTransaction().add(R.id.taskFrameLayout, fragment).commit();
        }
    }

    /**
     * Inflates the assignee row into taskFrameLayout. The end-task button remains usable only when
     * the current user is the assignee and the completion flag is explicitly false; a null flag, a
     * completed task or another user hides it.
     */
    private void addCompleteTaskButton() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.taskFrameLayout);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.item_complete_task, null);
        ImageView profileImageView = (ImageView) view.findViewById(R.id.userImageImageView);
        profileImageView.setImageResource(R.drawable.no_user_image);

        ImageView separatorImageView = (ImageView) view.findViewById(R.id.separatorImageView);
        separatorImageView.setImageResource(R.color.separator_color);

        TextView userNameTextView = (TextView) view.findViewById(R.id.userTaskNameTextView);
        if (waypoint.getUserTaskName() != null) {
            userNameTextView.setText(waypoint.getUserTaskName());
        }
        CardView endTaskButton = (CardView) view.findViewById(R.id.endTaskButton);

        // getUserTaskId() is unboxed, so a task waypoint reaching this row must carry an assignee
        // id.
        if (waypoint.getUserTaskId().intValue() == userId) {
            if (waypoint.getCompleted() != null) {
                if (waypoint.getCompleted()) {
                    endTaskButton.setVisibility(View.GONE);
                } else {
                    endTaskButton.setOnClickListener(view1 -> endTask());
                }
            } else {
                endTaskButton.setVisibility(View.GONE);
            }
        } else {
            endTaskButton.setVisibility(View.GONE);
        }
        frameLayout.addView(view);
    }

    /**
     * Opens CreatePostActivity in task-completion mode with the ids it needs; request code 123
     * routes its result to onActivityResult.
     */
    private void endTask() {
        Intent MyIntent = new Intent(getApplicationContext(), CreatePostActivity.class);
        MyIntent.putExtra("completeTask", true);
        MyIntent.putExtra("taskId", waypoint.getTaskId());
        MyIntent.putExtra("placeId",  waypoint.getPlaceId());
        MyIntent.putExtra("userId", userId);
        MyIntent.putExtra("workspaceId", waypoint.getWorkspaceId());
        MyIntent.putExtra("waypointId", waypoint.getId());
        startActivityForResult(MyIntent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 123 is shared by endTask and toEditWaypoint, so a RESULT_OK from either closes this
        // screen and returns the waypoint id, letting the caller refresh that post.
        if( requestCode == 123 && resultCode == Activity.RESULT_OK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("waypointId", waypoint.getId());
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wraps the base context with the language saved under "previousLanguage" in the "UserInfo"
     * preferences before any resource is resolved, so layouts and strings load in that locale;
     * with no saved value the system locale is used.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences pref = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String lang = pref.getString("previousLanguage", null);
        if (lang != null) {
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(lang)));
        }else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Non-cancelable, so back or an outside tap cannot hide the spinner while a request is still
     * running.
     */
    private void setLoadingDialog() {
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }

    /**
     * Binds views and fills them from the waypoint, then starts the comment spinner that the fetch
     * callbacks later hide.
     */
    private void getReferences() {
        placeName = findViewById(R.id.placeName);
        placeName.setText(waypoint.getPlaceName());

        backButton = findViewById(R.id.backButtonWaypointTextCard);
        poiName = findViewById(R.id.poiNameTextCard);
        poiName.setText(waypoint.getUserName());
        timeLabel = findViewById(R.id.timeLabelTextCard);
        String timePoi = getTimePoi(waypoint.getCreatedAt());
        timeLabel.setText(timePoi);
        menuButton = findViewById(R.id.menuButton);
        messageText = findViewById(R.id.commentTextViewTextCard);
        sendMessageButton = findViewById(R.id.sendCommentTextCard);
        // The post menu appears only for the creator, the current space or company admin, or when
        // Globals.isAuthorized is set, and never when the screen was opened from a notification or
        // offline.
        if ((waypoint.getCreatedBy()==userId || userId== Globals.currentSpaceAdminId || Globals.isAuthorized || userId==Globals.currentCompanyAdminId) && !fromNotification && !fromOffline) {
            menuButton.setVisibility(View.VISIBLE);
        }
        poiText = findViewById(R.id.textViewWaypointTextCard);
        poiText.setText(waypoint.getText());
        // A movement method lets long post text scroll inside its TextView instead of being cut
        // off.
        poiText.setMovementMethod(new ScrollingMovementMethod());

        commentLayout = (LinearLayout) findViewById(R.id.linearLayout);

        sourceIcon = (ImageView) findViewById(R.id.sourceIcon);
        // Only a value of 1 switches to the phone icon; any other value keeps the icon defined in
        // the layout.
        if (waypoint.getFromMobile() == 1) {
            sourceIcon.setImageResource(R.drawable.phone_icon);
        }

        loadingComment = (RotateLoading) findViewById(R.id.rotateLoadingComments);
        loadingComment.start();

        chipGroup = (ChipGroup) findViewById(R.id.chipGroup);
    }

    /**
     * afterTextChanged checks the trimmed text, so input such as three spaces keeps the send
     * button disabled.
     */
    private void setListeners() {
        backButton.setOnClickListener(view -> dismiss());
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (messageText.getText().toString().trim().isEmpty()) {
                    disableMessageButton();
                } else {
                    enableMessageButton();
                }
            }
        });
        menuButton.setOnClickListener(view -> showMenu());
        sendMessageButton.setOnClickListener(view -> publishComment());
    }

    /**
     * Adds one chip per tag. The English name is used only when the default locale's display
     * language equals "English" and that name is non-null; otherwise the default tag name is used.
     * An empty tag list hides the chip group.
     */
    private void setTags() {
        if (waypoint.getTags().isEmpty()) {
            chipGroup.setVisibility(View.GONE);
        } else {
            for (Tag tag : waypoint.getTags()) {
                Chip chip = new Chip(TextWaypointCardActivity.this);
                String language = Locale.getDefault().getDisplayLanguage();
                if (language.equals("English")) {
                    if (tag.getTagNameEN() != null) {
                        chip.setText(tag.getTagNameEN());
                    } else {
                        chip.setText(tag.getTagName());
                    }
                } else {
                    chip.setText(tag.getTagName());
                }
                chip.setChipBackgroundColorResource(R.color.color_primary_2);
                chip.setTextColor(Color.WHITE);
                chipGroup.addView(chip);
            }
        }
    }

    /**
     * Builds a fresh PostMenuDialog on each tap and wires its four entries; group deletion is
     * offered only when the screen was opened with fromPlace.
     */
    private void showMenu() {
        dialog = new PostMenuDialog(this);
        dialog.deleteLayout.setOnClickListener(view -> deleteWaypoint());
        dialog.shareLayout.setOnClickListener(view -> toShareWaypoint());
        dialog.editLayout.setOnClickListener(view -> toEditWaypoint());
        dialog.deleteGroupLayout.setOnClickListener(view -> deleteGroupWaypoint());
        if (!fromPlace) {
            dialog.deleteGroupLayout.setVisibility(View.GONE);
        }

        // A transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.showDialog();
    }

    /**
     * Passes the current text and tags so the editor starts pre-filled; a RESULT_OK from it comes
     * back through request code 123.
     */
    private void toEditWaypoint() {
        dialog.dismisDialog();
        Intent MyIntent = new Intent(getApplicationContext(), EditWaypointActivity.class);
        MyIntent.putExtra("userId", userId);
        MyIntent.putExtra("waypointId", waypoint.getId());
        MyIntent.putExtra("text", poiText.getText().toString());
        MyIntent.putExtra("previousTags", (Serializable) waypoint.getTags());
        startActivityForResult(MyIntent, 123);
    }

    /**
     * Share opens with plain startActivity because no result is handled for it.
     */
    private void toShareWaypoint() {
        dialog.dismisDialog();
        Intent MyIntent = new Intent(getApplicationContext(), ShareWaypointActivity.class);
        MyIntent.putExtra("userId", userId);
        MyIntent.putExtra("waypointId", waypoint.getId());
        startActivity(MyIntent);
    }

    /**
     * Asks for confirmation in a non-cancelable dialog, so only its buttons close it. On confirm
     * it gets a token and deletes the post; only a successful response sets RESULT_OK with an
     * empty Intent and finishes, and every other outcome just hides the spinner and leaves the
     * user on the screen.
     */
    private void deleteWaypoint() {
        dialog.dismisDialog();
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.delete_post_message_card));

        builder1.setPositiveButton(
                getResources().getString(R.string.delete_button_global),
                (dialog, id) -> {
                    loadDialog.show();
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            Call<Borrado> call = ApiAdapter.getEndpointApi().deleteWaypoint(waypoint.getId(), idToken);
                            call.enqueue(new Callback<Borrado>() {
                                @Override
                                public void onResponse(Call<Borrado> call, Response<Borrado> response) {
                                    loadDialog.dismiss();
                                    if (!response.isSuccessful()) {
                                        return;
                                    }
                                    Intent returnIntent = new Intent();
                                    setResult(Activity.RESULT_OK,returnIntent);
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
                    });

                });

        builder1.setNegativeButton(
                getResources().getString(R.string.cancel_button_global),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.setCancelable(false);
        alert11.show();
    }

    /**
     * Same confirm-then-delete flow as deleteWaypoint, but it calls deleteGroupPost with the token
     * first, then the waypoint id and the workgroup id from the Intent, which is -1 when that
     * extra was absent.
     */
    private void deleteGroupWaypoint() {
        dialog.dismisDialog();
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.delete_post_group_message_card));

        builder1.setPositiveButton(
                getResources().getString(R.string.delete_button_global),
                (dialog, id) -> {
                    loadDialog.show();

                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            Call<Borrado> call = ApiAdapter.getEndpointApi().deleteGroupPost(idToken, this.waypoint.getId(), this.workgroupId);
                            call.enqueue(new Callback<Borrado>() {
                                @Override
                                public void onResponse(Call<Borrado> call, Response<Borrado> response) {
                                    loadDialog.dismiss();
                                    if (!response.isSuccessful()) {
                                        return;
                                    }
                                    Intent returnIntent = new Intent();
                                    setResult(Activity.RESULT_OK,returnIntent);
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
                    });

                });

        builder1.setNegativeButton(
                getResources().getString(R.string.cancel_button_global),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.setCancelable(false);
        alert11.show();
    }

    /**
     * Does nothing until the first comment load has ended. Otherwise it gets a token, encrypts the
     * text, sends it, and on success rebuilds the whole thread with the new comment at the top.
     */
    private void publishComment() {
        if (commentsLoaded) {
            loadDialog.show();
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
                String message = messageText.getText().toString();
                Date actualDate = Calendar.getInstance().getTime();
                // Formats the current time in UTC with a literal Z; at 14:05:09.123 local time in
                // a UTC+2 zone this yields a string ending in T12:05:09.123Z.
                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String isoDate = isoFormat.format(actualDate);

                // The timestamp is built before this check, but a token failure returns after only
                // dismissing the spinner, so the typed text stays in the field.
                if (!task.isSuccessful()) {
                    loadDialog.dismiss();
                    return;
                }
                String firebaseToken = task.getResult().getToken();

                // Encrypts with a key derived from the workspace id, passed as both arguments,
                // matching the decryption in inflateTextComment so the posted text can be read
                // back.
                String encryptionKey = Encryptor.generateKey(waypoint.getWorkspaceId());
                String comment = Encryptor.encrypt(encryptionKey, encryptionKey, message);

                Comment comentario = new Comment(firebaseToken, waypoint.getId(), comment, userId, " ", isoDate);
                Call<Respuesta> call = ApiAdapter.getEndpointApi().createNewComment2(comentario);
                call.enqueue(new Callback<Respuesta>() {
                    @Override
                    public void onResponse(Call<Respuesta> call, Response<Respuesta> response) {

                        if (!response.isSuccessful() || response.body() == null) {
                            loadDialog.dismiss();
                            return;
                        }
                        // The first element of the response list is cast to Integer and used as
                        // the new comment's id, which openDeleteDialog later sends to the server.
                        int commentID = (Integer) response.body().getRespuesta().get(0);
                        // The local copy keeps the encrypted text; inflateTextComment decrypts it
                        // when the thread is redrawn.
                        Comment commentObj = new Comment(commentID, waypoint.getId(), comment, userId, " ", isoDate, currentUserName);
                        actualComments.add(0, commentObj);
                        // recargar
                        for(View v : commentViews) {
                            commentLayout.removeView(v);
                        }
                        commentViews = new ArrayList<>();
                        loadingComment.setVisibility(View.GONE);
                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                        View separator = inflater.inflate(R.layout.separator, null);
                        commentViews.add(separator);
                        commentLayout.addView(separator);
                        for (Comment comment1 : actualComments) {
                            inflateTextComment(comment1);
                            View separator0 = inflater.inflate(R.layout.separator, null);
                            commentViews.add(separator0);
                            commentLayout.addView(separator0);
                        }
                        //fin recargar
                        messageText.setText("");
                        disableMessageButton();
                        loadDialog.dismiss();
                        // Re-applies the hidden keyboard mode after posting so the keyboard does
                        // not reopen.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
     * Besides blocking clicks, the 0.4 alpha dims the button so its disabled state is visible.
     */
    final void disableMessageButton() {
        sendMessageButton.setEnabled(false);
        sendMessageButton.setAlpha(0.4f);
    }

    private void enableMessageButton() {
        sendMessageButton.setEnabled(true);
        sendMessageButton.setAlpha(1.0f);
    }

    /**
     * Decrypts the comment in place, keeping the stored text when decryption returns null, then
     * inflates a row with one styled line "name comment date" and registers it in commentViews.
     * For user name "u" and text "hi", boldText is "u " spanning 0 to 2, lightText "hi " is
     * searched from 2 and spans 2 to 5, and the date follows.
     */
    final void inflateTextComment(Comment comment) {
        String encryptionKey = Encryptor.generateKey(waypoint.getWorkspaceId());
        String message = Encryptor.decrypt(encryptionKey, encryptionKey, comment.getComment());
        if (message!=null) {
            comment.setComment(message);
        }
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        View view = inflater.inflate(R.layout.text_comment_layout, null);

        commentViews.add(view);

        ImageView image = (ImageView) view.findViewById(R.id.imageViewTextCommentLayout);
        image.setImageResource(R.drawable.no_user_image);

        TextView name = (TextView) view.findViewById(R.id.textViewTextCommentLayout);
        final String boldText = comment.getUserName()+" ";
        final String lightText = comment.getComment()+" ";
        String dateString = getTimePoi(comment.getCreatedAt());
        final String complete = boldText + lightText + dateString;
        Spannable s = new SpannableString(complete);
        int index = complete.indexOf(boldText);
        int end = index + boldText.length();
        s.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.userNameCommentStyle), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int lightIndex = complete.indexOf(lightText, end);
        int lightEnd = lightIndex+lightText.length();
        s.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.commentContentCommentStyle), lightIndex, lightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The date is searched from the start of the string; when getTimePoi returns "" on a parse
        // failure, indexOf gives 0 and the span is empty.
        int dateIndex = complete.indexOf(dateString);
        int dateEnd = dateIndex+dateString.length();
        s.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.dateCommentStyle), dateIndex, dateEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setText(s);

        ImageButton delete = (ImageButton) view.findViewById(R.id.deleteButtonTextCommentLayout);
        delete.setImageResource(R.drawable.trash_can);

        // Hides and disables delete when opened from a notification for another user's comment, or
        // when the user is neither the comment author, the post creator, the space admin nor the
        // company admin; Globals.isAuthorized is not considered here.
        if ((fromNotification && comment.getCreatedBy() != userId) || (comment.getCreatedBy()!=userId && userId!=waypoint.getCreatedBy() && userId!= Globals.currentSpaceAdminId && userId!=Globals.currentCompanyAdminId)) {
                delete.setVisibility(View.INVISIBLE);
                delete.setEnabled(false);
        }
        // The listener is attached even to a hidden button, but setEnabled(false) keeps it from
        // firing.
        delete.setOnClickListener(view1 -> {
            // Passes the row view itself so the delete flow can find and remove it and its
            // trailing separator.
            openDeleteDialog(view, comment.getId());
        });
        commentLayout.addView(view);
    }

    /**
     * After the server confirms, removes the comment from actualComments by id, removes its row
     * and the separator after it, and removes the leading separator when no comments remain. A
     * failed response only hides the spinner.
     */
    private void openDeleteDialog(final View profile, final Integer commentId) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.delete_comment_message_card));

        builder1.setPositiveButton(
                getResources().getString(R.string.delete_button_global),
                (dialog, id) -> {
                    loadDialog.show();
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            Call<Borrado> call = ApiAdapter.getEndpointApi().deleteComment(commentId, idToken);
                            call.enqueue(new Callback<Borrado>() {
                                @Override
                                public void onResponse(Call<Borrado> call, Response<Borrado> response) {
                                    if (!response.isSuccessful()) {
                                        loadDialog.dismiss();
                                        return;
                                    }
                                    int wantedPosition = -1;
                                    for (int i=0; i<actualComments.size(); i++) {
                                        // Scans the whole list, so if an id appears more than once
                                        // the last matching index is the one removed.
                                        if (actualComments.get(i).getId() == commentId.intValue()) {
                                            wantedPosition = i;
                                        }
                                    }

                                    if (wantedPosition >= 0) {
                                        actualComments.remove(wantedPosition);
                                    }
                                    commentLayout.removeView(profile);
                                    // Relies on the pairing in commentViews: the view right after
                                    // a comment row is that comment's own separator.
                                    commentLayout.removeView(commentViews.get(commentViews.indexOf(profile)+1));
                                    // With no comments left, the leading separator at index 0 is
                                    // removed as well, so no stray line remains.
                                    if (actualComments.isEmpty()) {
                                        loadingComment.setVisibility(View.INVISIBLE);
                                        commentLayout.removeView(commentViews.get(0));
                                    }
                                    loadDialog.dismiss();
                                }

                                @Override
                                public void onFailure(Call<Borrado> call, Throwable t) {
                                    loadDialog.dismiss();
                                }
                            });
                        } else {
                            loadDialog.dismiss();
                        }
                    });

                });

        builder1.setNegativeButton(
                getResources().getString(R.string.cancel_button_global),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.setCancelable(false);
        alert11.show();
    }

    /**
     * Back closes without setting a result, so the caller gets RESULT_CANCELED.
     */
    private void dismiss() {
        finish();
    }

    /**
     * Parses the server's UTC ISO timestamp and reformats it as "d MMMM yyyy - HH:mm" in the
     * device zone and locale, so a time of 12:05:00.000Z shows as 14:05 in a UTC+2 zone. On a
     * parse failure it prints the stack trace and returns "".
     */
    private String getTimePoi(String dateString) {
        try {
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = isoFormat.parse(dateString);
            SimpleDateFormat outFormat = new SimpleDateFormat("d MMMM yyyy - HH:mm", Locale.getDefault());
            outFormat.setTimeZone(TimeZone.getDefault());
            String goal = outFormat.format(date);
            return goal;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
