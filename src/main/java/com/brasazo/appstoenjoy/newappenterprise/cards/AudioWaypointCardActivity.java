/*
 * Shows one audio waypoint post. It reads the waypoint and its context flags from the launching
 * Intent, fills the header, text, tags and task views, binds an AudioWife player to a local audio
 * file, and loads the post's comments from the API. Each network action first fetches a fresh
 * Firebase ID token, then enqueues a Retrofit call. The callback classes in this package handle
 * the result by reading and changing this activity's package-visible fields: actualComments,
 * commentViews, commentLayout, loadingComment and loadDialog. A successful delete, edit or task
 * completion finishes the card with RESULT_OK so the caller can refresh.
 */
package com.brasazo.appstoenjoy.newappenterprise.cards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.SeekBar;
import android.widget.TextView;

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

import nl.changer.audiowife.AudioWife;
import retrofit2.Call;

public class AudioWaypointCardActivity extends AppCompatActivity {

    private TextView placeName;
    private ImageButton backButton;
    private TextView poiName;
    private TextView poiTime;
    private ImageButton menuButton;
    /**
     * A new menu dialog is created on each showMenu call. Every menu action dismisses this
     * instance before it acts.
     */
    private PostMenuDialog dialog;
    private SeekBar audioSeekBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private TextView totalTime;
    /**
     * The group delete option in the menu is shown only when this flag is true.
     */
    private boolean fromPlace;
    /**
     * When true, the audio is read from the offline cache folder and the post menu stays hidden.
     */
    private boolean fromOffline;
    private TextView poiText;
    private ImageView sourceIcon;
    private ImageButton sendMessageButton;

    /**
     * A non-cancelable spinner shown while delete and publish calls run. It is package-visible so
     * the callbacks can dismiss it.
     */
    ProgressDialog loadDialog;

    Waypoint waypoint;
    int userId;
    LinearLayout commentLayout;
    RotateLoading loadingComment;
    private int workgroupId;
    /**
     * Read when the activity is constructed, so a Firebase user must already be signed in.
     * Comments added locally after publishing show this email as their author.
     */
    String currentUserName = FirebaseAuth.getInstance().getCurrentUser().getEmail();
    EditText messageText;
    /**
     * Stays null until the load callback, or a token failure, sets it. The publish callback
     * inserts at index 0 and the delete callback removes entries.
     */
    List<Comment> actualComments;
    /**
     * Set to true after any outcome of the first comment load. publishComment ignores clicks until
     * then, so actualComments is non-null when the publish callback adds to it.
     */
    Boolean commentsLoaded = false;
    /**
     * Holds the views added to commentLayout for comments: one leading separator, then each
     * comment view followed by its own separator. The delete callback depends on this order.
     */
    ArrayList<View> commentViews = new ArrayList<>();
    private boolean fromNotification = false;
    private ChipGroup chipGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_waypoint_card);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Missing extras default to userId 0 and workgroupId -1. The waypoint extra must be
        // present, because every later step dereferences it.
        userId = getIntent().getIntExtra("userId", 0);
        waypoint = (Waypoint) getIntent().getSerializableExtra("waypoint");
        fromPlace = getIntent().getBooleanExtra("fromPlace", false);
        workgroupId = getIntent().getIntExtra("workgroupId", -1);
        fromNotification = getIntent().getBooleanExtra("fromNotification",false);
        fromOffline = getIntent().getBooleanExtra("fromOffline",false);

        // This must run before setListeners, setTags and disableMessageButton, because those use
        // the views it looks up.
        getReferences();

        setListeners();

        setTags();

        setLoadingDialog();

        // The send button starts disabled. The text watcher enables it only once the field holds
        // non-blank text.
        disableMessageButton();

        checkTask();

        // Offline posts read from cacheResources/<uuid>/<audioFile>. Other posts read from
        // downloads/<audioFile>. Both paths are under the app's external files directory.
        String path;
        if (fromOffline){
            path = this.getExternalFilesDir(null).getAbsolutePath() + "/cacheResources/" + waypoint.getUuid() + "/" + waypoint.getAudioFile();
        }else {
            path = this.getExternalFilesDir(null).getAbsolutePath() + "/downloads/" + waypoint.getAudioFile();
        }
        // Binds the shared AudioWife player to this card's play, pause, seek and duration views.
        // onDestroy releases it.
        AudioWife.getInstance().init(getApplicationContext(), Uri.parse(path))
                .setPlayView(playButton)
                .setPauseView(pauseButton)
                .setSeekBar(audioSeekBar)
                .setTotalTimeView(totalTime);

        // getIdToken(true) forces a token refresh. The comments request is sent only after the
        // token arrives.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(task ->{
                    if (task.isSuccessful()){
                        Call<List<Comment>> call = ApiAdapter.getEndpointApi().getCommentsV2(waypoint.getId(), task.getResult().getToken());
                        call.enqueue(new CommentsLoadCallback(AudioWaypointCardActivity.this));
                    }else {
                        Log.d("TokenError", String.valueOf(task.getException().getMessage()));
                        loadingComment.stop();
                        actualComments = new ArrayList<>();
                        commentsLoaded = true;
                    }
                });

    }

    /**
     * Runs only for posts with a task. When the completion state is known, it shows a status icon.
     * If there is also an expire date, it shows the date and colors it: a completed task turns
     * orange when checkIfFirstDateAfterSecond(expire, completed) is true and green otherwise, and
     * a pending task turns red when the same check against today is true and otherwise stays gray.
     * After that it embeds either the response post or the complete-task panel.
     */
    private void checkTask() {

        if (waypoint.isHaveTask()){

            if (waypoint.getCompleted()!=null){

                ImageView taskImageView = findViewById(R.id.taskImageView);
                taskImageView.setVisibility(View.VISIBLE);
                if (waypoint.getCompleted()){
                    taskImageView.setImageResource(R.drawable.check_green);
                }else {
                    taskImageView.setImageResource(R.drawable.exclamation_gray);
                }

                if (waypoint.getExpireDate()!=null){
                    ConstraintLayout taskDateLayout = findViewById(R.id.taskDateLayout);
                    taskDateLayout.setVisibility(View.VISIBLE);
                    TextView expireDateTextView = findViewById(R.id.expireDateTextView);
                    expireDateTextView.setText(TimeUtils.formatDateFromApiTaskStyle(waypoint.getExpireDate()));
                    ImageView calendarImageView = findViewById(R.id.calendarImageView);
                    calendarImageView.setImageResource(R.drawable.calendar_gray);

                    if (waypoint.getCompleted()){

                        if (TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(),null, waypoint.getCompletedDate(),null)){

                            taskImageView.setImageResource(R.drawable.check_orange);
                            calendarImageView.setImageResource(R.drawable.calendar_orange);
                            expireDateTextView.setTextColor(getResources().getColor(R.color.color_secondary_2));

                        }else {
                            taskImageView.setImageResource(R.drawable.check_green);
                            calendarImageView.setImageResource(R.drawable.calendar_green);
                            expireDateTextView.setTextColor(getResources().getColor(R.color.app_green_color));
                        }
                    }else {

                        Date todayDate = new Date();
                        if (TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(),null,null, todayDate)){
                            taskImageView.setImageResource(R.drawable.exclamation_red);
                            calendarImageView.setImageResource(R.drawable.calendar_red);
                            expireDateTextView.setTextColor(getResources().getColor(R.color.app_red_color));
                        }
                    }
                }
            }

            // A task that already has a response post shows that post. Otherwise it shows the
            // assignee panel.
            if (waypoint.getResponseWaypointId()!=null){
                addResponseWaypoint();
            }else {
                addCompleteTaskButton();
            }
        }
    }


    private void addResponseWaypoint() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        ResponseWaypointFragment responseWaypointFragment = ResponseWaypointFragment.newInstance(waypoint.getResponseWaypointId(), userId);
        // The fragment is added only when the container is empty, so a restored fragment after
        // recreation is not added a second time.
        if (fragmentManager.findFragmentById(R.id.taskFrameLayout) == null) {
            fragmentManager.beginTransaction().add(R.id.taskFrameLayout, responseWaypointFragment).commit();
        }
    }

    /**
     * Inflates the assignee panel. The end-task button stays visible only when the current user is
     * the assignee and getCompleted() is false. Example: assignee equals userId and completed is
     * null gives a hidden button; completed is false gives a visible, clickable button.
     */
    private void addCompleteTaskButton() {

        FrameLayout taskFrameLayout = findViewById(R.id.taskFrameLayout);

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_complete_task, null);

        ImageView imageView = view.findViewById(R.id.userImageImageView);
        imageView.setImageResource(R.drawable.no_user_image);

        ImageView separatorImageView = view.findViewById(R.id.separatorImageView);
        separatorImageView.setImageResource(R.color.separator_color);

        TextView userNameTextView = view.findViewById(R.id.userTaskNameTextView);

        if (waypoint.getUserTaskName()!=null){
            userNameTextView.setText(waypoint.getUserTaskName());
        }

        CardView endTaskCardView = view.findViewById(R.id.endTaskButton);

        if (waypoint.getUserTaskId() == userId){

            if (waypoint.getCompleted()!=null){
                if (waypoint.getCompleted()){
                    endTaskCardView.setVisibility(View.GONE);
                } else {

                    endTaskCardView.setOnClickListener(v -> {
                        endTask();
                    });
                }
            }else {
                endTaskCardView.setVisibility(View.GONE);
            }
        }else{
            endTaskCardView.setVisibility(View.GONE);
        }

        taskFrameLayout.addView(view);
    }

    /**
     * Opens CreatePostActivity in complete-task mode with the ids it needs. The result comes back
     * to onActivityResult under request code 123.
     */
    private void endTask() {

        Intent intent = new Intent(getApplicationContext(), CreatePostActivity.class);
        intent.putExtra("completeTask",true);
        intent.putExtra("taskId", waypoint.getTaskId());
        intent.putExtra("placeId", waypoint.getPlaceId());
        intent.putExtra("userId",userId);
        intent.putExtra("workspaceId",waypoint.getWorkspaceId());
        intent.putExtra("waypointId",waypoint.getId());
        startActivityForResult(intent, 123);
    }

    /**
     * endTask and toEditWaypoint both use request code 123. RESULT_OK (-1) from either one
     * finishes this card with the waypoint id in the result. Any other result goes to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode==123){

            if (resultCode==-1){
                Intent intent = new Intent();
                intent.putExtra("waypointId",waypoint.getId());
                setResult(-1,intent);
                finish();
            }else {
                super.onActivityResult(requestCode, resultCode, data);
            }

        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Releases the AudioWife player that onCreate bound to this activity's views.
     */
    @Override
    protected void onDestroy() {
        AudioWife.getInstance().release();
        super.onDestroy();
    }

    /**
     * Runs before onCreate. When the "UserInfo" preferences hold a previousLanguage, the context
     * is wrapped in that locale, so the layout and strings resolve in it. With no stored value,
     * the system locale is used.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("UserInfo", 0);
        String previousLanguage = prefs.getString("previousLanguage", null);
        if (previousLanguage != null){
            Locale locale = new Locale(previousLanguage);
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase,locale));
        }else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * The dialog is only built here. Publish, delete and group delete show it, and their callbacks
     * dismiss it.
     */
    private void setLoadingDialog() {
        loadDialog = new ProgressDialog(AudioWaypointCardActivity.this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }


    /**
     * Looks up the views and fills them from the waypoint. It needs waypoint and userId already
     * read from the Intent.
     */
    private void getReferences() {
        placeName =(TextView) findViewById(R.id.placeName);
        placeName.setText(waypoint.getPlaceName());
        backButton = findViewById(R.id.backButtonAudioWaypointCard);
        poiName = findViewById(R.id.poiNameAudioCard);
        poiName.setText(waypoint.getUserName());
        poiTime = findViewById(R.id.timeLabelAudioCard);
        poiTime.setText(getTimePoi(waypoint.getCreatedAt()));
        menuButton= findViewById(R.id.deleteButtonAudioWaypointCard);
        messageText = findViewById(R.id.commentEditTextAudioCard);
        sendMessageButton = findViewById(R.id.sendCommentAudioCard);
        // The menu appears for the post author, the current space admin, the company admin, or
        // when Globals.isAuthorized is set, and never when the card was opened from a notification
        // or offline.
        if ((waypoint.getCreatedBy() == userId || userId == Globals.currentSpaceAdminId || Globals.isAuthorized || userId == Globals.currentCompanyAdminId) && !fromNotification && !fromOffline){
            menuButton.setVisibility(View.VISIBLE);
        }
        poiText = findViewById(R.id.textViewAudioWaypointCard);
        // matches() tests the whole string. The text is hidden when it is null, empty, or exactly
        // one space; a value of two spaces is still shown.
        if (waypoint.getText() == null || waypoint.getText().matches(" ") || waypoint.getText().matches("")){
            poiText.setVisibility(View.GONE);
        }else {
            poiText.setText(waypoint.getText());
            poiText.setMovementMethod(new ScrollingMovementMethod());
        }
        playButton = findViewById(R.id.playButtonAudioWaypointCard);
        pauseButton = findViewById(R.id.pauseButtonAudioWaypointCard);
        audioSeekBar = findViewById(R.id.seekBarAudioPreview);
        totalTime = findViewById(R.id.audioDurationAudioCard);
        commentLayout = findViewById(R.id.linearLayout);
        sourceIcon = findViewById(R.id.sourceIcon);
        // Only a value of 1 swaps in the phone icon. Any other value keeps the layout's default
        // icon.
        if (waypoint.getFromMobile()==1){
            sourceIcon.setImageResource(R.drawable.phone_icon);
        }
        loadingComment = findViewById(R.id.rotateLoadingComments);
        // The spinner keeps running until CommentsLoadCallback, or a token failure, hides it.
        loadingComment.start();
        chipGroup = findViewById(R.id.chipGroup);
    }

    /**
     * Wires the back button, the comment field watcher, the send button and the menu button.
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

                // The text is trimmed before the check. For example, "   " keeps the button
                // disabled, while " a " enables it.
                if (messageText.getText().toString().trim().isEmpty()){
                    disableMessageButton();
                }else {
                    enableMessageButton();
                }
            }
        });
       sendMessageButton.setOnClickListener(view -> publishComment());
       menuButton.setOnClickListener(view -> showMenu());
    }

    /**
     * With no tags the chip row is hidden. Otherwise each tag becomes a white-text chip. The
     * English name is used only when the default locale's display language is "English" and the
     * tag has an English name; in all other cases the base name is used.
     */
    private void setTags() {

        if (waypoint.getTags().isEmpty()){
            chipGroup.setVisibility(View.GONE);
        }else {

            for (Tag tag: waypoint.getTags()){
                Chip chip = new Chip(this);

                if (Locale.getDefault().getDisplayLanguage().equals("English")){
                    if (tag.getTagNameEN()!=null){
                        chip.setText(tag.getTagNameEN());
                    }else {
                        chip.setText(tag.getTagName());
                    }
                }else {
                    chip.setText(tag.getTagName());
                }

                chip.setChipBackgroundColorResource(R.color.color_primary_2);
                chip.setTextColor(Color.WHITE);
                chipGroup.addView(chip);
            }
        }
    }


    /**
     * Builds a new menu dialog on each call and routes its four actions. The window background is
     * set to fully transparent so only the dialog's own layout is drawn.
     */
    private void showMenu() {

        dialog = new PostMenuDialog(AudioWaypointCardActivity.this);
        dialog.deleteLayout.setOnClickListener(view -> deleteWaypoint());
        dialog.shareLayout.setOnClickListener(view -> toShareWaypoint());
        dialog.editLayout.setOnClickListener(view -> toEditWaypoint());
        dialog.deleteGroupLayout.setOnClickListener(view -> deleteGroupWaypoint());
        if (!fromPlace){
            dialog.deleteGroupLayout.setVisibility(View.GONE);
        }
        dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.showDialog();
    }

    /**
     * After the user confirms, it gets a token and asks the server to delete the post for
     * workgroupId. That value is -1 when the extra was absent. If the token fails, only the
     * spinner is hidden and no message is shown.
     */
    private void deleteGroupWaypoint() {

        dialog.dismisDialog();

        AlertDialog.Builder deleteDialogConfirm = new AlertDialog.Builder(AudioWaypointCardActivity.this);
        deleteDialogConfirm.setMessage(getResources().getString(R.string.delete_post_group_message_card)).setPositiveButton(getResources().getString(R.string.delete_button_global), (dialog, which) -> {
            loadDialog.show();
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()){

                            Call<Borrado> call = ApiAdapter.getEndpointApi().deleteGroupPost( task.getResult().getToken(), waypoint.getId(), workgroupId);
                            call.enqueue(new GroupDeleteCallback(AudioWaypointCardActivity.this));

                        }else {
                            loadDialog.dismiss();
                        }
                    });
        }).setNegativeButton(getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = deleteDialogConfirm.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Passes the text currently shown and the current tag list to the editor. It uses request code
     * 123, so a successful edit also finishes this card.
     */
    private void toEditWaypoint() {

        dialog.dismisDialog();

        Intent intent = new Intent(getApplicationContext(), EditWaypointActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypointId", waypoint.getId());
        intent.putExtra("text", poiText.getText().toString());
        intent.putExtra("previousTags", (Serializable) waypoint.getTags());
        startActivityForResult(intent,123);
    }

    /**
     * Opens the share screen. No result is expected from it.
     */
    private void toShareWaypoint() {

        dialog.dismisDialog();

        Intent intent = new Intent(getApplicationContext(), ShareWaypointActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("waypointId", waypoint.getId());
        startActivity(intent);
    }

    /**
     * Works the same as deleteGroupWaypoint but deletes only this waypoint. Success is handled by
     * WaypointDeleteCallback.
     */
    private void deleteWaypoint() {

        dialog.dismisDialog();

        AlertDialog.Builder deleteDialogConfirm = new AlertDialog.Builder(AudioWaypointCardActivity.this);
        deleteDialogConfirm.setMessage(getResources().getString(R.string.delete_post_message_card)).setPositiveButton(getResources().getString(R.string.delete_button_global), (dialog, which) -> {
            loadDialog.show();
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()){

                            Call<Borrado> call = ApiAdapter.getEndpointApi().deleteWaypoint( waypoint.getId(), task.getResult().getToken());
                            call.enqueue(new WaypointDeleteCallback(AudioWaypointCardActivity.this));

                        }else {
                            loadDialog.dismiss();
                        }
                    });
        }).setNegativeButton(getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = deleteDialogConfirm.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Does nothing until the first comment load has finished. It stamps the comment with the
     * current time in the same UTC pattern that getTimePoi parses, so the local copy shows its
     * time the same way server comments do. It encrypts the text with a key derived from the
     * workspace id and passes that encrypted text and timestamp to the callback, which rebuilds
     * the list without fetching comments again.
     */
    private void publishComment() {

        if (commentsLoaded){

            loadDialog.show();

            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()){
                            loadDialog.dismiss();
                            return;
                        }
                        String messageComment = messageText.getText().toString();
                        Date currentTime = Calendar.getInstance().getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        TimeZone utcZone = TimeZone.getTimeZone("UTC");
                        sdf.setTimeZone(utcZone);
                        String formatedDate = sdf.format(currentTime);
                        String key = Encryptor.generateKey(waypoint.getWorkspaceId());
                        // The same generated value fills both key arguments. inflateTextComment
                        // decrypts with the same pair.
                        String encryption = Encryptor.encrypt(key,key,messageComment);
                        Comment comment = new Comment(task.getResult().getToken(),waypoint.getId(),encryption,userId," ",formatedDate);
                        Call<Respuesta> call = ApiAdapter.getEndpointApi().createNewComment2(comment);
                        call.enqueue(new CommentPublishCallback(AudioWaypointCardActivity.this,encryption,formatedDate));
                    });
        }
    }

    /**
     * Package-visible so CommentPublishCallback can disable the button again after a send. An
     * alpha of 0.4 dims the button.
     */
    final void disableMessageButton(){
        sendMessageButton.setEnabled(false);
        sendMessageButton.setAlpha((float) 0.4);
    }

   private void enableMessageButton(){
        sendMessageButton.setEnabled(true);
        sendMessageButton.setAlpha((float) 1);
   }


    private void dismiss() {
        finish();
    }

    /**
     * Replaces the comment's stored text with the decrypted value when decrypt returns non-null;
     * otherwise the stored text is shown as is. It appends the view to commentViews and
     * commentLayout. The caller then adds the separator that follows it.
     */
    final void inflateTextComment(Comment comment){

        String key = Encryptor.generateKey(waypoint.getWorkspaceId());
        String decryptedText = Encryptor.decrypt(key,key,comment.getComment());

        if (decryptedText!=null){
            comment.setComment(decryptedText);
        }

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.text_comment_layout,null);
        commentViews.add(view);
        ImageView imageView = view.findViewById(R.id.imageViewTextCommentLayout);
        imageView.setImageResource(R.drawable.no_user_image);
        TextView textView = view.findViewById(R.id.textViewTextCommentLayout);
        String userName = comment.getUserName() + " ";
        String commentText = comment.getComment() + " ";
        String dateTime = getTimePoi(comment.getCreatedAt());
        // Builds one string, "name comment date", and styles each part with its own span. Example:
        // userName "u " covers 0–2 and commentText "hi " covers 2–5. The comment search starts at
        // index 2, so it finds the comment even when its text equals the name.
        String totalString = userName+commentText+dateTime;
        Spannable spannable = new SpannableString(totalString);
        int from = totalString.indexOf(userName);
        int to = from + userName.length();
        spannable.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.userNameCommentStyle),from,to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        from = totalString.indexOf(commentText, to);
        to = from + commentText.length();
        spannable.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.commentContentCommentStyle),from,to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        from = totalString.indexOf(dateTime);
        to = from + dateTime.length();
        spannable.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.dateCommentStyle),from,to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        ImageButton deleteImageButton = view.findViewById(R.id.deleteButtonTextCommentLayout);
        deleteImageButton.setImageResource(R.drawable.trash_can);
        // From a notification, only the user's own comments can be deleted. Otherwise the author
        // of the comment or post and the space or company admin can delete. For everyone else the
        // button is hidden and disabled.
        if (fromNotification && comment.getCreatedBy() != userId){
            deleteImageButton.setVisibility(View.INVISIBLE);
            deleteImageButton.setEnabled(false);
        }else {
            if (comment.getCreatedBy() == userId || userId == waypoint.getCreatedBy() || userId == Globals.currentSpaceAdminId || userId == Globals.currentCompanyAdminId){

            }else {
                deleteImageButton.setVisibility(View.INVISIBLE);
                deleteImageButton.setEnabled(false);
            }
        }

        // The listener is attached even when the button is disabled, but a disabled button does
        // not receive clicks.
        deleteImageButton.setOnClickListener(view1 -> openDeleteDialog(view,comment.getId()));
        commentLayout.addView(view);
    }

    /**
     * After confirmation it deletes the comment by id. It passes the view so the callback can
     * remove that view and the separator after it.
     */
    private void openDeleteDialog(View view, Integer id) {

        AlertDialog.Builder deleteDialogConfirm = new AlertDialog.Builder(AudioWaypointCardActivity.this);
        deleteDialogConfirm.setMessage(getResources().getString(R.string.delete_comment_message_card)).setPositiveButton(getResources().getString(R.string.delete_button_global), (dialog, which) -> {
            loadDialog.show();
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()){

                            Call<Borrado> call = ApiAdapter.getEndpointApi().deleteComment( id, task.getResult().getToken());
                            call.enqueue(new CommentDeleteCallback(AudioWaypointCardActivity.this,id,view));

                        }else {
                            loadDialog.dismiss();
                        }
                    });
        }).setNegativeButton(getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = deleteDialogConfirm.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Parses a UTC timestamp in the API pattern and renders it in the device's zone as "d MMMM
     * yyyy - HH:mm". For example, a value ending in T10:15:00.000Z shows 12:15 on a UTC+2 device.
     * It returns "" when parsing fails.
     */
    private String getTimePoi(String originTime) {
        try {
            SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            TimeZone utcZone = TimeZone.getTimeZone("UTC");
            sdf.setTimeZone(utcZone);
            Date parsedDate = sdf.parse(originTime);
            sdf = new SimpleDateFormat("d MMMM yyyy - HH:mm", Locale.getDefault());
            TimeZone localZone = TimeZone.getDefault();
            sdf.setTimeZone(localZone);
            String finalDateString = sdf.format(parsedDate);
            return finalDateString;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
