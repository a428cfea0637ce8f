/*
 * Shows one post (a waypoint) with its photo and video files, text, tags, task status and comment
 * thread. The author or an admin can edit, share or delete the post, and users can add or delete
 * comments. onCreate reads the waypoint and its flags from the launching Intent, wires up the
 * views and builds a ViewPager with one page per resource from local file paths. It then fetches
 * comments asynchronously after getting a fresh Firebase ID token. Loaded comments live in
 * actualComments and are mirrored by commentViews, the ordered comment and separator views placed
 * in layout; publishing or deleting a comment updates both. Each server action shows loadDialog,
 * dismisses it on every success and failure path, and a successful delete or child-activity result
 * finishes with RESULT_OK.
 */
package com.brasazo.appstoenjoy.newappenterprise.cards;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.CreatePostActivity;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.customLists.MyPageAdapter;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.PostMenuDialog;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.fragments.PhotoFragment;
import com.brasazo.appstoenjoy.newappenterprise.fragments.ResponseWaypointFragment;
import com.brasazo.appstoenjoy.newappenterprise.fragments.VideoFragment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Borrado;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Comment;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Resource;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Tag;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.previews.Preview;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.brasazo.appstoenjoy.newappenterprise.utils.TimeUtils;
import com.rd.PageIndicatorView;
import com.victor.loading.rotate.RotateLoading;

import java.io.Serializable;
import java.text.DateFormat;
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
 * Implements both fragment callbacks so that tapping a photo, or a video's full-screen control,
 * opens the same Preview screen at the page currently shown.
 */
public class PhotoVideoWaypointCardActivity extends AppCompatActivity implements PhotoFragment.OnTouchPhotoListener,
        VideoFragment.onVideoFullScreenTouchedListener {

    /**
     * Evaluated when the activity object is constructed, so a signed-in Firebase user must exist
     * by then. It is used only as the author name of a comment this screen has just posted.
     */
    String currentUserName = FirebaseAuth.getInstance().getCurrentUser().getEmail();
    private ImageButton backButton;
    private TextView poiName;
    private TextView timeLabel;
    private ImageButton menuButton;
    private ImageButton sendMessageButton;
    EditText messageText;
    private TextView poiText;
    /**
     * Compared against post, comment and task owner ids and the Globals admin ids to decide which
     * menus and buttons appear; it defaults to 0 when the extra is absent.
     */
    int userId;
    Waypoint waypoint;
    LinearLayout layout;
    /**
     * Gates publishComment, which appends to actualComments. It becomes true only after the
     * initial fetch returns a list or fails at network level, the two paths that assign
     * actualComments.
     */
    Boolean commentsLoaded = false;
    ProgressDialog loadDialog;
    /**
     * Only when true does the post menu offer the group delete option.
     */
    private boolean fromPlace;
    /**
     * Sent with the group delete request; -1 when the launching Intent gave none.
     */
    private int workgroupId;
    private PostMenuDialog dialog;
    /**
     * Hides the post menu and limits comment deletion to the user's own comments.
     */
    private boolean fromNotification;
    /**
     * Hides the post menu and makes resource paths point into the per-waypoint cache folder
     * instead of the downloads folder.
     */
    private boolean fromOffline;
    private ViewPager viewPager;
    private PageIndicatorView pageIndicatorView;
    /**
     * Comments in display order, newest inserted at index 0 when posted here; null until the
     * initial fetch succeeds.
     */
    List<Comment> actualComments;
    /**
     * One absolute file path per resource in resource order, so index i matches ViewPager page i;
     * the whole list is handed to Preview.
     */
    private ArrayList<String> previewPaths = new ArrayList<>();
    RotateLoading loadingComment;
    /**
     * Views added to layout for comments, in order: one leading separator, then a comment view
     * followed by its separator for each comment, e.g. [sep, c1, sep, c2, sep]. Comment deletion
     * relies on each comment view being directly followed by its separator.
     */
    ArrayList<View> commentViews = new ArrayList<>();
    private TextView placeName;
    private ImageView sourceIcon;
    private ChipGroup chipGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens even though the comment field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_photovideo_waypoint_card);
        userId = getIntent().getIntExtra("userId", 0);
        // The waypoint must be present; nearly every method below dereferences it without a null
        // check.
        waypoint = (Waypoint) getIntent().getSerializableExtra("waypoint");
        fromPlace = getIntent().getBooleanExtra("fromPlace",false);
        workgroupId = getIntent().getIntExtra("workgroupId",-1);
        fromNotification = getIntent().getBooleanExtra("fromNotification",false);
        fromOffline = getIntent().getBooleanExtra("fromOffline",false);
        // getReferences must run first because setListeners, setTags and checkTask use the views
        // it looks up. setLoadingDialog must precede the loop below because addFragments dismisses
        // loadDialog.
        getReferences();
        setListeners();
        setTags();
        setLoadingDialog();
        checkTask();
        // Example: resources with uuids A and B give <external files>/downloads/A and <external
        // files>/downloads/B, or <external files>/cacheResources/<waypoint uuid>/A and so on when
        // fromOffline is set.
        for(Resource r : waypoint.getResourcesList()){

            if(fromOffline){
                previewPaths.add(this.getExternalFilesDir(null).getAbsolutePath()+"/"+
                        "cacheResources"+"/"+waypoint.getUuid()+"/"+r.getResourceUuid());
            }else{
                previewPaths.add(this.getExternalFilesDir(null).getAbsolutePath()+"/"+
                        "downloads"+"/"+r.getResourceUuid());
            }

            // Called inside the loop, so the adapter is rebuilt from all paths collected so far.
            // After the last resource the pager holds one page per resource; with no resources it
            // is never called and the pager stays empty.
            addFragments(previewPaths);
        }
        // Passing true forces a token refresh before the comments request, which carries the token
        // as a parameter.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            ApiAdapter.getEndpointApi().getCommentsV2(waypoint.getId(),task.getResult().getToken()).enqueue(new Callback<List<Comment>>() {
                                @Override
                                public void onResponse(Call<List<Comment>> call, Response<List<Comment>> response) {

                                    List<Comment> comments = response.body();
                                    // On an HTTP error or empty body, only the spinner is hidden.
                                    // commentsLoaded stays false, so the send button does nothing
                                    // on this screen.
                                    if(!response.isSuccessful() || comments == null){
                                        loadingComment.setVisibility(View.INVISIBLE);
                                        return;
                                    }
                                    actualComments = comments;
                                    // An empty list adds no separator, so commentViews stays empty
                                    // until a comment is published. INVISIBLE keeps the spinner's
                                    // space while GONE in the other branch collapses it.
                                    if(comments.isEmpty()){
                                        loadingComment.setVisibility(View.INVISIBLE);
                                    }else{
                                        loadingComment.setVisibility(View.GONE);
                                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                                        // The leading separator sits above the first comment;
                                        // publishComment and openDeleteDialog assume it is
                                        // commentViews[0].
                                        View viewComment = inflater.inflate(R.layout.separator,null);
                                        commentViews.add(viewComment);
                                        layout.addView(viewComment);

                                        for(Comment comment : comments){
                                            // inflateTextComment adds the comment view to both
                                            // commentViews and layout before the separator that
                                            // follows it is added here.
                                            inflateTextComment(comment);
                                            View viewComment2 = inflater.inflate(R.layout.separator,null);
                                            commentViews.add(viewComment2);
                                            layout.addView(viewComment2);
                                        }
                                    }

                                    // Set only after all views exist, so a comment cannot be
                                    // published into a half-built list.
                                    commentsLoaded = true;

                                }

                                @Override
                                public void onFailure(Call<List<Comment>> call, Throwable t) {
                                    loadingComment.setVisibility(View.INVISIBLE);
                                    // A network failure still enables publishing, starting from an
                                    // empty list.
                                    actualComments = new ArrayList<>();
                                    commentsLoaded = true;
                                }
                            });
                        } else {
                            // When no token could be obtained, commentsLoaded stays false and
                            // comments cannot be sent.
                            Log.d("TokenError", String.valueOf(task.getException().getMessage()));
                            loadingComment.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    /**
     * Only runs for posts that carry a task. A non-null completion flag shows a green check or a
     * gray exclamation, and an expiry date adds a date row whose colours are then refined. Either
     * way, the task area below gets either the response post or the complete-task card.
     */
    private void checkTask() {
        if(waypoint.isHaveTask()){
            // getCompleted is a Boolean; null shows no status icon and no date row, but the
            // response or complete-task section is still added.
            if(waypoint.getCompleted() != null){
                ImageView imageView = (ImageView) findViewById(R.id.taskImageView);
                imageView.setVisibility(View.VISIBLE);
                if(waypoint.getCompleted()){
                    imageView.setImageResource(R.drawable.check_green);
                }else{
                    imageView.setImageResource(R.drawable.exclamation_gray);
                }

                if(waypoint.getExpireDate() != null){
                    ConstraintLayout taskDateLayout = (ConstraintLayout) findViewById(R.id.taskDateLayout);
                    taskDateLayout.setVisibility(View.VISIBLE);

                    TextView expireDate = (TextView) findViewById(R.id.expireDateTextView);
                    expireDate.setText(TimeUtils.formatDateFromApiTaskStyle(waypoint.getExpireDate()));

                    ImageView calendarImageView = (ImageView) findViewById(R.id.calendarImageView);
                    calendarImageView.setImageResource(R.drawable.calendar_gray);

                    // Non-null here because of the enclosing check. TimeUtils compares the expiry
                    // date with the completion date to choose orange (the existing comment:
                    // expired but completed) or green.
                    if(waypoint.getCompleted()){
                        if(TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(),null,waypoint.getCompletedDate(),null)){

                            //Ha caducado pero se ha completado
                            imageView.setImageResource(R.drawable.check_orange);
                            calendarImageView.setImageResource(R.drawable.calendar_orange);
                            expireDate.setTextColor(getResources().getColor(R.color.color_secondary_2));
                        }else{
                            imageView.setImageResource(R.drawable.check_green);
                            calendarImageView.setImageResource(R.drawable.calendar_green);
                            expireDate.setTextColor(getResources().getColor(R.color.app_green_color));
                        }
                    }else {
                        // For an open task, today is passed as the second date; when the
                        // comparison holds, icon, calendar and date text turn red, otherwise the
                        // gray icons and default text colour remain.
                        Date today = new Date();
                        if(TimeUtils.checkIfFirstDateAfterSecond(waypoint.getExpireDate(),null,null,today)){
                            imageView.setImageResource(R.drawable.exclamation_red);
                            calendarImageView.setImageResource(R.drawable.calendar_red);
                            expireDate.setTextColor(getResources().getColor(R.color.app_red_color));
                        }
                    }

                }
            }
            // A response waypoint id means the task already has an answering post, shown as a
            // fragment; otherwise the complete-task card is inflated into the same frame.
            if(waypoint.getResponseWaypointId() != null){
                addResponseWaypoint();
            }else{
                addCompleteTaskButton();
            }
        }
    }

    /**
     * Embeds the response post in taskFrameLayout, passing the response id and the current user id
     * to the fragment.
     */
    private void addResponseWaypoint() {
        FragmentManager fm = getSupportFragmentManager();
        ResponseWaypointFragment responseWaypointFragment = ResponseWaypointFragment
                .newInstance(waypoint.getResponseWaypointId(),userId);

        // Skips the add when the frame already holds a fragment, for example one restored by the
        // FragmentManager after recreation, so it is never added twice.
        if (fm.findFragmentById(R.id.taskFrameLayout) == null) {
            fm.beginTransaction()
                    .add(R.id.taskFrameLayout, responseWaypointFragment)
                    .commit();
        }
    }

    /**
     * Inflates the assignee card into taskFrameLayout. The end button stays visible and clickable
     * only when the current user is the assignee and the completion flag is explicitly false; a
     * true or null flag, or another user, hides it.
     */
    private void addCompleteTaskButton() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.taskFrameLayout);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.item_complete_task,null);

        ImageView userImage = (ImageView) view.findViewById(R.id.userImageImageView);
        userImage.setImageResource(R.drawable.no_user_image);

        ImageView separator = (ImageView) view.findViewById(R.id.separatorImageView);
        separator.setImageResource(R.color.separator_color);

        TextView userTaskName = (TextView) view.findViewById(R.id.userTaskNameTextView);
        // A null name leaves the layout's default text in place.
        if(waypoint.getUserTaskName()!=null)
             userTaskName.setText(waypoint.getUserTaskName());

        CardView endTaskButton = (CardView) view.findViewById(R.id.endTaskButton);

        if(waypoint.getUserTaskId() == userId){
            if(waypoint.getCompleted() != null){
                if(waypoint.getCompleted()){
                    //Si ya se completó y sólo si es el mismo user
                    endTaskButton.setVisibility(View.GONE);
                }else{
                    endTaskButton.setOnClickListener((button)->{
                        endTask();
                    });
                }
            }else{
                endTaskButton.setVisibility(View.GONE);
            }
        }else{
            //Si no es el mismo user no lo ves
            endTaskButton.setVisibility(View.GONE);
        }

        frameLayout.addView(view);
    }

    /**
     * Opens CreatePostActivity in complete-task mode with the task, place, user, workspace and
     * waypoint ids. Request code 123 is shared with editing, and a RESULT_OK for it finishes this
     * screen.
     */
    private void endTask() {
        Intent intent = new Intent(getApplicationContext(),CreatePostActivity.class);
        intent.putExtra("completeTask",true);
        intent.putExtra("taskId",waypoint.getTaskId());
        intent.putExtra("placeId",waypoint.getPlaceId());
        intent.putExtra("userId",userId);
        intent.putExtra("workspaceId",waypoint.getWorkspaceId());
        intent.putExtra("waypointId",waypoint.getId());
        startActivityForResult(intent,123);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String language= sharedPreferences.getString("previousLanguage",null);
        if(language != null){
            Context context= LanguageUtils.changeLanguage(newBase,new Locale(language));
            super.attachBaseContext(context);
        }else{
            super.attachBaseContext(newBase);
        }

    }

    /**
     * A single non-cancelable spinner reused by every network action and dismissed by
     * addFragments; it is never shown during onCreate itself.
     */
    private void setLoadingDialog() {
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(this.getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        //force portrait when the device reports landscape
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Looks up the views and fills the header from the waypoint: place, author name, creation time
     * and the source icon.
     */
    private void getReferences() {
        placeName = (TextView) findViewById(R.id.placeName);
        placeName.setText(waypoint.getPlaceName());
        backButton = (ImageButton) findViewById(R.id.backButtonWaypointCard);
        poiName = (TextView) findViewById(R.id.poiNamePhotoVideoCard);
        poiName.setText(waypoint.getUserName());
        timeLabel = (TextView) findViewById(R.id.timeLabelPhotoCard);
        timeLabel.setText(getTimePoi(waypoint.getCreatedAt()));
        menuButton = (ImageButton) findViewById(R.id.menuButton);
        sendMessageButton = (ImageButton) findViewById(R.id.sendCommentPhotoCard);
        messageText = (EditText) findViewById(R.id.commentTextViewPhotoCard);
        // Creator, space admin, company admin or a globally authorized user may see the
        // edit/delete menu, but never when opened from a notification or offline copy.
        if(waypoint.getCreatedBy() == userId || userId == Globals.currentSpaceAdminId
                || Globals.isAuthorized || userId == Globals.currentCompanyAdminId) {
            if(!fromNotification && !fromOffline){
                //NO DEJAR EDITAR/BORRAR SI ES NOTIFICACIÓN O LE LLEGA OFFLINE
                menuButton.setVisibility(View.VISIBLE);
            }
        }
        poiText = (TextView) findViewById(R.id.textViewWaypointCard);
        // matches requires the whole string to match, so only null, "" or exactly one space hide
        // the text. Two spaces, for example, still show an empty-looking TextView.
        if(waypoint.getText() == null || waypoint.getText().matches(" ") || waypoint.getText().matches("")){
            poiText.setVisibility(View.GONE);
        }else{
            poiText.setText(waypoint.getText());
            // Lets long post text scroll inside its TextView.
            poiText.setMovementMethod(new ScrollingMovementMethod());
        }

        viewPager = (ViewPager)findViewById(R.id.viewPagerWaypointCard);
        pageIndicatorView = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        // Made visible only by addFragments, so a post without resources never shows the
        // indicator.
        pageIndicatorView.setVisibility(View.INVISIBLE);
        layout = (LinearLayout) findViewById(R.id.linearLayout);
        // The send button starts disabled and is enabled only by the text watcher once non-blank
        // text is typed.
        disableMessageButton();
        sourceIcon = (ImageView) findViewById(R.id.sourceIcon);
        // Only the value 1 switches to the phone icon; any other value keeps the layout's default
        // icon.
        if(waypoint.getFromMobile() == 1){
            sourceIcon.setImageResource(R.drawable.phone_icon);
        }

        loadingComment = (RotateLoading) findViewById(R.id.rotateLoadingComments);
        // The spinner keeps running until the comment fetch in onCreate finishes or the token
        // fails.
        loadingComment.start();

        chipGroup = (ChipGroup) findViewById(R.id.chipGroup);
    }

    private void setListeners() {
        // The back arrow behaves exactly like the system back key; both just finish.
        backButton.setOnClickListener((button)->{
            dismiss();
        });

        // Listener para cuando escribe el usuario en el campo de comentario
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //Solo se habilita el envío si el mensaje no está vacío
                if(messageText.getText().toString().trim().isEmpty()){
                    disableMessageButton();
                }else{
                    enableMessageButton();
                }
            }
        });

        sendMessageButton.setOnClickListener((button)->{
            publishComment();
        });

        menuButton.setOnClickListener((imageButton)->{
            showMenu();
        });
    }

    /**
     * Adds one white-on-primary Chip per tag, or hides the group when there are none; getTags must
     * return a non-null list.
     */
    private void setTags() {
        if(waypoint.getTags().isEmpty()){
            chipGroup.setVisibility(View.GONE);
        }else{
            for(Tag tag : waypoint.getTags()){
                Chip chip2 = new Chip(this);

                // getDisplayLanguage names the default locale's language in that same locale, so
                // only English locales give "English". They use the English tag name when it
                // exists; every other case falls back to the default name.
                if(Locale.getDefault().getDisplayLanguage().equals("English")) {
                    if(tag.getTagNameEN()!=null){
                        chip2.setText(tag.getTagNameEN());
                    }else{
                        chip2.setText(tag.getTagName());
                    }
                }else{
                    chip2.setText(tag.getTagName());
                }
                chip2.setChipBackgroundColorResource(R.color.color_primary_2);
                chip2.setTextColor(Color.WHITE);
                chipGroup.addView(chip2);
            }
        }

    }

    /**
     * A new PostMenuDialog is built on each open and kept in the dialog field so each handler can
     * close it before acting.
     */
    private void showMenu() {
        dialog = new PostMenuDialog(this);
        dialog.deleteLayout.setOnClickListener((v)->{
            deleteWaypoint();
        });
        dialog.shareLayout.setOnClickListener((v)->{
            toShareWaypoint();
        });
        dialog.editLayout.setOnClickListener((v)->{
            toEditWaypoint();
        });
        dialog.deleteGroupLayout.setOnClickListener((v)->{
            deleteGroupWaypoint();
        });

        // Group deletion needs the workgroup context, which is only offered when the screen was
        // opened from a place.
        if(!fromPlace)
            dialog.deleteGroupLayout.setVisibility(View.GONE);

        // Makes the dialog window background transparent so only the dialog's own layout is drawn.
        dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.showDialog();
    }

    /**
     * After the menu closes, asks for confirmation. On confirm it refreshes the token and calls
     * deleteGroupPost with the token, post id and workgroupId. Only a successful response finishes
     * the screen with RESULT_OK; token, HTTP or network failure just dismiss the spinner and leave
     * the screen open.
     */
    private void deleteGroupWaypoint() {
        dialog.dismisDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.delete_post_group_message_card))
                .setPositiveButton(this.getResources().getString(R.string.delete_button_global), (dialog, id) -> {
                    loadDialog.show();
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        String idToken = task.getResult().getToken();
                                        ApiAdapter.getEndpointApi()
                                                .deleteGroupPost(idToken,waypoint.getId(),workgroupId)
                                                .enqueue(new Callback<Borrado>() {
                                                    @Override
                                                    public void onResponse(Call<Borrado> call,
                                                                           Response<Borrado> response) {
                                                        loadDialog.dismiss();
                                                        // The spinner was already dismissed above, so an
                                                        // unsuccessful response leaves the screen unchanged
                                                        // with no message.
                                                        if(!response.isSuccessful())
                                                            return;
                                                        Intent data = new Intent();
                                                        setResult(RESULT_OK, data);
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
                })
                .setNegativeButton(this.getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        // Non-cancelable, so the user must choose delete or cancel explicitly.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens the edit screen with the displayed text and current tags. Request code 123 means a
     * successful edit also finishes this screen, handing the waypoint id back.
     */
    private void toEditWaypoint() {
        dialog.dismisDialog();
        Intent intent = new Intent(getApplicationContext(),EditWaypointActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("waypointId",waypoint.getId());
        intent.putExtra("text",poiText.getText().toString());
        // The cast selects the Serializable overload of putExtra for the tag list.
        intent.putExtra("previousTags",(Serializable)waypoint.getTags());
        startActivityForResult(intent,123);
    }

    /**
     * Launched with startActivity, so sharing returns no result and this screen stays as it is.
     */
    private void toShareWaypoint() {
        dialog.dismisDialog();
        Intent intent = new Intent(getApplicationContext(),ShareWaypointActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("waypointId",waypoint.getId());
        startActivity(intent);
    }

    /**
     * Does nothing until commentsLoaded is true. It then refreshes the token, encrypts the text,
     * posts it, and on success rebuilds the whole comment list with the new comment first.
     */
    private void publishComment() {
        if(commentsLoaded){
            loadDialog.show();
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        public void onComplete(@NonNull Task<GetTokenResult> task) {

                            if (!task.isSuccessful()) {
                                loadDialog.dismiss();
                                return;
                            }
                            String text = messageText.getText().toString();
                            Date date = Calendar.getInstance().getTime();
                            // Builds the creation time in UTC with the same pattern getTimePoi
                            // parses, so the new comment's time displays like those from the
                            // server.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String stringDate = dateFormat.format(date);
                            // The key is derived from the post's workspace id and passed as both
                            // of the first two arguments; inflateTextComment decrypts with the
                            // same pair.
                            String pass = Encryptor.generateKey(waypoint.getWorkspaceId());
                            String textEncrypt = Encryptor.encrypt(pass,pass,text);

                            // The request Comment carries the fresh token and a single space in
                            // the fifth field; the copy added locally below keeps the same values.
                            Comment comment = new Comment(task.getResult().getToken(),
                                    waypoint.getId(),
                                    textEncrypt,
                                    userId,
                                    " ",
                                    stringDate);

                            ApiAdapter.getEndpointApi().createNewComment2(comment).enqueue(new Callback<Respuesta>() {
                                @Override
                                public void onResponse(Call<Respuesta> call, Response<Respuesta> response) {
                                    Respuesta respuesta = response.body();
                                    if(!response.isSuccessful() || respuesta == null){
                                        loadDialog.dismiss();
                                        return;
                                    }
                                    // The id of the new comment is read from the first element of
                                    // the response list, which must be a boxed Integer.
                                    int commentId = (Integer) respuesta.getRespuesta().get(0);
                                    Comment c = new Comment(commentId,
                                            waypoint.getId(),
                                            textEncrypt,
                                            userId,
                                            " ",
                                            stringDate,
                                            currentUserName);

                                    // Prepending puts the newest comment on top. Every existing
                                    // comment and separator view is removed and commentViews
                                    // replaced, so the list is rebuilt in the original sep,
                                    // comment, sep order.
                                    actualComments.add(0,c);
                                    for(View view : commentViews)
                                        layout.removeView(view);
                                    commentViews = new ArrayList<>();

                                    loadingComment.setVisibility(View.GONE);
                                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                                    View viewComment = inflater.inflate(R.layout.separator,null);
                                    commentViews.add(viewComment);
                                    layout.addView(viewComment);

                                    for(Comment savedComment : actualComments){
                                        // Each saved comment runs through inflateTextComment
                                        // again, which repeats the decrypt step and keeps the
                                        // stored text whenever decrypt returns null.
                                        inflateTextComment(savedComment);
                                        View viewComment2 = inflater.inflate(R.layout.separator,null);
                                        commentViews.add(viewComment2);
                                        layout.addView(viewComment2);
                                    }

                                    // Clearing the field also fires afterTextChanged; the explicit
                                    // disable guarantees the button is off either way.
                                    messageText.setText("");
                                    disableMessageButton();
                                    loadDialog.dismiss();
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                }

                                @Override
                                public void onFailure(Call<Respuesta> call, Throwable t) {
                                    loadDialog.dismiss();

                                }
                            });
                        }
                    });

        }
    }

    /**
     * Same confirm, token and spinner flow as the group delete, but calls deleteWaypoint with only
     * the post id and token; success finishes with RESULT_OK so the caller can refresh.
     */
    private void deleteWaypoint() {
        dialog.dismisDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.delete_post_message_card))
                .setPositiveButton(this.getResources().getString(R.string.delete_button_global), (dialog, id) -> {
                    loadDialog.show();
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        ApiAdapter.getEndpointApi().deleteWaypoint(waypoint.getId(),task.getResult().getToken()).enqueue(new Callback<Borrado>() {
                                            @Override
                                            public void onResponse(Call<Borrado> call, Response<Borrado> response) {
                                                loadDialog.dismiss();
                                                if(!response.isSuccessful())
                                                    return;
                                                Intent data = new Intent();
                                                setResult(RESULT_OK, data);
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
                })
                .setNegativeButton(this.getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Disabled sends are also dimmed to 40% opacity as a visual cue.
     */
    final void disableMessageButton(){
        sendMessageButton.setEnabled(false);
        sendMessageButton.setAlpha(0.4f);
    }

    private void enableMessageButton() {
        sendMessageButton.setEnabled(true);
        sendMessageButton.setAlpha(1f);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so unless one was set earlier the caller receives
        // RESULT_CANCELED.
        dismiss();
    }

    private void dismiss(){
        finish();
    }

    /**
     * Builds one page per path: VideoFragment when the path ends in ".mp4", PhotoFragment
     * otherwise. Both are created with false, and the pager adapter is replaced with the new list.
     */
    private void addFragments(ArrayList<String> filePaths) {

        ArrayList<Fragment> fragments = new ArrayList<>();
        for (String path:filePaths) {

            // With no dot, lastIndexOf gives -1 and max turns it into 0, so the whole path is
            // compared and the file becomes a photo. The check is case-sensitive: ".../x.mp4" is a
            // video, ".../x.MP4" a photo.
            String extension = path.substring(Math.max(path.lastIndexOf("."), 0));
            if(extension.equals(".mp4")){
                fragments.add(VideoFragment.newInstance(path,false));
            }else{
                fragments.add(PhotoFragment.newInstance(path,false));
            }
        }

        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
        // Keeping every page alive means swiping back never recreates a photo or video fragment.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        pageIndicatorView.setVisibility(View.VISIBLE);
        loadDialog.dismiss();
    }

    /**
     * Decrypts the comment in place, builds one styled line of user name, comment text and time,
     * sets delete permissions, and adds the view to commentViews and layout. The caller adds the
     * separator that follows.
     */
    final void inflateTextComment(Comment comment){

        String pass = Encryptor.generateKey(waypoint.getWorkspaceId());
        // A null result keeps the comment's stored text; otherwise the decrypted text overwrites
        // the Comment object, which is shared with actualComments.
        String commentEncrypt = Encryptor.decrypt(pass,pass,comment.getComment());

        if(commentEncrypt != null)
            comment.setComment(commentEncrypt);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View commentView = inflater.inflate(R.layout.text_comment_layout,null);

        commentViews.add(commentView);
        ImageView userImage = (ImageView) commentView.findViewById(R.id.imageViewTextCommentLayout);
        userImage.setImageResource(R.drawable.no_user_image);

        TextView textView = (TextView) commentView.findViewById(R.id.textViewTextCommentLayout);
        String userName = comment.getUserName() + " ";
        String textComment = comment.getComment() + " ";
        String textDate = getTimePoi(comment.getCreatedAt());

        String allText = userName + textComment + textDate;

        Spannable textPrueba = new SpannableString(allText);

        // allText starts with userName, so this index is 0 and the name span covers the name plus
        // its trailing space.
        int startIndex1 = allText.indexOf(userName);
        int endIndex1 = startIndex1 + userName.length();
        textPrueba.setSpan(new TextAppearanceSpan(getApplicationContext(),
                        R.style.userNameCommentStyle),
                startIndex1,
                endIndex1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Searching from the end of the name means a comment identical to the name is still
        // located correctly. Example: name "Ana" and text "Ana" give "Ana Ana …", so the second
        // span starts at 4.
        int startIndex2 = allText.indexOf(textComment, endIndex1);
        int endIndex2 = startIndex2 + textComment.length();
        textPrueba.setSpan(new TextAppearanceSpan(getApplicationContext(),
                        R.style.commentContentCommentStyle),
                startIndex2,
                endIndex2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // If getTimePoi failed to parse, textDate is empty, indexOf returns 0 and this span is
        // zero-length.
        int startIndex3 = allText.indexOf(textDate);
        int endIndex3 = startIndex3 + textDate.length();
        textPrueba.setSpan(new TextAppearanceSpan(getApplicationContext(),
                        R.style.dateCommentStyle),
                startIndex3,
                endIndex3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(textPrueba);

        ImageButton deleteButton = (ImageButton) commentView.findViewById(R.id.deleteButtonTextCommentLayout);
        deleteButton.setImageResource(R.drawable.trash_can);

        // Opened from a notification, only the user's own comments can be deleted. Otherwise the
        // post author and the space and company admins may also delete. Hidden buttons are
        // disabled, so the listener below never fires for them.
        if(fromNotification && comment.getCreatedBy() != userId){
            deleteButton.setVisibility(View.INVISIBLE);
            deleteButton.setEnabled(false);
        }else{
            if(comment.getCreatedBy() != userId && userId != waypoint.getCreatedBy()
                    && userId != Globals.currentSpaceAdminId && userId != Globals.currentCompanyAdminId){
                deleteButton.setVisibility(View.INVISIBLE);
                deleteButton.setEnabled(false);
            }
        }

        deleteButton.setOnClickListener((button)->{
            // Passes the view itself so the delete can locate it and its following separator in
            // commentViews.
            openDeleteDialog(commentView,comment.getId());
        });

        layout.addView(commentView);
    }

    /**
     * After confirmation and a successful server delete, removes the comment from actualComments
     * and its view plus trailing separator from layout and commentViews. A failed token, HTTP
     * error or network error only dismisses the spinner.
     */
    private void openDeleteDialog(View view, Integer idComment) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.delete_comment_message_card))
                .setPositiveButton(this.getResources().getString(R.string.delete_button_global), (dialog, id) -> {
                    loadDialog.show();
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        ApiAdapter.getEndpointApi().deleteComment(idComment,task.getResult().getToken()).enqueue(new Callback<Borrado>() {
                                            @Override
                                            public void onResponse(Call<Borrado> call, Response<Borrado> response) {
                                                if(!response.isSuccessful()){
                                                    loadDialog.dismiss();
                                                    return;
                                                }
                                                int toRemove = -1;
                                                // The loop keeps the last index with a matching id;
                                                // only that entry is removed.
                                                for(int i = 0;i<actualComments.size();i++){
                                                    if(actualComments.get(i).getId() == idComment.intValue()){
                                                        toRemove = i;
                                                    }
                                                }
                                                if(toRemove >= 0){
                                                    actualComments.remove(toRemove);
                                                }
                                                // Remove the comment view and the separator that follows it
                                                int viewIndex = commentViews.indexOf(view);
                                                layout.removeView(view);
                                                if(viewIndex >= 0 && viewIndex + 1 < commentViews.size()){
                                                    layout.removeView(commentViews.get(viewIndex + 1));
                                                    commentViews.remove(viewIndex + 1);
                                                    commentViews.remove(viewIndex);
                                                }
                                                // When the last comment goes, commentViews is
                                                // [sep0]; that leading separator leaves the layout
                                                // but stays in the list until a publish rebuilds it.
                                                if(actualComments.isEmpty()){
                                                    loadingComment.setVisibility(View.INVISIBLE);
                                                    layout.removeView(commentViews.get(0));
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
                                }
                            });
                })
                .setNegativeButton(this.getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Create the AlertDialog object and show it
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    //On Touch Photo
    @Override
    public void onTouchPhoto() {
        // Preview receives every path plus the current page; request code 50 lets it report the
        // page to return to.
        Intent intent = new Intent(getApplicationContext(), Preview.class);
        intent.putExtra("filePaths",previewPaths);
        intent.putExtra("currentPosition",viewPager.getCurrentItem());
        startActivityForResult(intent,50);
    }

    @Override
    public void onVideoFullScreenTouched() {
        Intent intent = new Intent(getApplicationContext(), Preview.class);
        intent.putExtra("filePaths",previewPaths);
        intent.putExtra("currentPosition",viewPager.getCurrentItem());
        startActivityForResult(intent,50);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 50 && resultCode == Activity.RESULT_OK){
            int position = data.getIntExtra("currentPosition",0);
            viewPager.setCurrentItem(position);

        }else if(requestCode == 123 && resultCode == Activity.RESULT_OK){
            Intent intent = new Intent();
            intent.putExtra("waypointId",waypoint.getId());
            setResult(RESULT_OK,intent);
            finish();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Parses a UTC timestamp in the API pattern and reformats it in the device's time zone and
     * locale as "d MMMM yyyy - HH:mm". Example: 10:30 UTC on a device at UTC+2 shows 12:30. A
     * parse error is logged and an empty string returned.
     */
    private String getTimePoi(String createdAt) {

        Date date;
        // Stays empty when parsing fails, which callers such as inflateTextComment must tolerate.
        String textDate = new String();

        try {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = originalFormat.parse(createdAt);
            DateFormat targetFormat = new SimpleDateFormat("d MMMM yyyy - HH:mm", Locale.getDefault());
            targetFormat.setTimeZone(TimeZone.getDefault());
            textDate = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return textDate;
    }
}
