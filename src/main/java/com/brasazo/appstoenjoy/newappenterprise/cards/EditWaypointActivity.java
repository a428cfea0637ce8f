/*
 * An Android screen that loads one waypoint by the id passed in its intent and lets the user edit
 * its encrypted text, its tags, the user it is assigned to and an end date, then posts all of it
 * back. The flow runs onCreate, then getWaypointData (a fresh Firebase ID token, then the first
 * waypoint of the response), then setWaypointData, which fills the views and starts two parallel
 * requests for users and tags. Save stays disabled until both of those requests have succeeded.
 * The selection state lives in checkedTags, selectedUserId and selectedDate; the list callbacks,
 * the date dialog and the clear actions change it, and saveText reads it. On a successful save the
 * screen returns RESULT_OK and finishes.
 */
package com.brasazo.appstoenjoy.newappenterprise.cards;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.CustomDatePickerDialog;
import com.brasazo.appstoenjoy.newappenterprise.encryptor.Encryptor;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Tag;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UpdateWaypointBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UserInfo;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Waypoint;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.TimeUtils;
import com.victor.loading.rotate.RotateLoading;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditWaypointActivity extends AppCompatActivity {

    private ImageButton backButton;
    private ImageButton saveButton;
    private ConstraintLayout taskConstraintLayout;
    private ConstraintLayout textConstraintLayout;

    //Tags info
    private CardView tagView;
    private RotateLoading tagLoading;
    private LinearLayout tagLinearLayout;
    private CardView tagList;
    private ImageView tagArrow;
    private TextView tagName;
    /**
     * Tags currently selected for the waypoint; their ids are sent on save, and their names are
     * joined into the tagName label.
     */
    private ArrayList<Tag> checkedTags = new ArrayList<>();
    /**
     * Set when the user list has loaded; enableSaveButton needs both this flag and tagsLoaded.
     */
    private boolean taskLoaded = false;
    private boolean tagsLoaded = false;

    private boolean tagShow = false;
    /**
     * Pixel height of the expanded tag list, set in loadTags and used as the target of the
     * expand/collapse animation.
     */
    private int tagsHeight = 0;

    //Workspace Users Info
    private CardView taskView;
    private RotateLoading taskUserLoading;
    private LinearLayout taskLinearLayout;
    private CardView taskList;
    private ImageView taskUserArrow;
    private TextView taskUserName;
    /**
     * Id of the assigned user; null means the "no user" option is chosen.
     */
    private Integer selectedUserId;
    private boolean userTaskShow = false;
    private int userTasksHeight = 0;

    private CardView taskDate;
    private ImageButton taskDateDeleteButton;
    private TextView taskDateName;
    private CustomDatePickerDialog dateDialog;
    /**
     * Chosen end date; null means none, and then saveText sends a null date.
     */
    private Date selectedDate;

    private EditText editText;

    /**
     * Defaults to 0 when the intent carries no "waypointId" extra.
     */
    private int waypointId;
    private int userId;
    ProgressDialog loadDialog;

    Waypoint waypoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_waypoint);
        getReferences();
        setLoadDialog();
        waypointId = getIntent().getIntExtra("waypointId", 0);
        userId = getIntent().getIntExtra("userId", 0);
        // Save is blocked until both the tag and user lists have loaded, because the save body is
        // built from the selections made in those lists.
        disableSaveButton();
        getWaypointData();
    }

    private void getReferences() {
        backButton = findViewById(R.id.backButton);
        saveButton = findViewById(R.id.saveButton);

        backButton.setOnClickListener(view -> {
            goBack();
        });

        saveButton.setOnClickListener(view -> {
            saveText();
        });

        taskConstraintLayout = findViewById(R.id.taskConstraintLayout);
        // Both editing sections start hidden; setWaypointData decides which to show once the
        // waypoint is known.
        taskConstraintLayout.setVisibility(View.GONE);
        textConstraintLayout = findViewById(R.id.textConstraintLayout);
        textConstraintLayout.setVisibility(View.GONE);

        tagView = findViewById(R.id.tagView);
        tagView.setOnClickListener(view -> {
            showHideTags();
        });
        // The tag dropdown stays disabled until getTags succeeds, so tagsHeight is already
        // computed before the list can first be expanded.
        tagView.setEnabled(false);
        tagList = findViewById(R.id.tagList);
        tagName = findViewById(R.id.tagName);
        tagArrow = findViewById(R.id.tagArrow);
        tagLoading = findViewById(R.id.tagLoading);
        // The spinner keeps running until the tag request succeeds and its callback stops it.
        tagLoading.start();
        tagLinearLayout = findViewById(R.id.tagLinearLayout);

        taskView = findViewById(R.id.taskView);
        taskView.setOnClickListener(view -> {
            showHideUserTasks();
        });
        taskView.setEnabled(false);
        taskList = findViewById(R.id.taskList);
        taskUserName = findViewById(R.id.taskUserName);
        taskUserArrow = findViewById(R.id.taskUserArrow);
        taskUserLoading = findViewById(R.id.taskUserLoading);
        taskUserLoading.start();
        taskLinearLayout = findViewById(R.id.taskLinearLayout);

        taskDate = findViewById(R.id.taskDate);
        taskDate.setOnClickListener(view -> {
            openTaskDateSelector();
        });

        taskDateDeleteButton = findViewById(R.id.taskDateDeleteButton);
        taskDateDeleteButton.setOnClickListener(view -> {
            deleteTaskDate();
        });

        taskDateName = findViewById(R.id.taskDateName);

        editText = findViewById(R.id.editText);
    }

    /**
     * getIdToken(true) forces a token refresh before the request. A null body, a failed call or a
     * failed token task shows the error dialog. An empty list does nothing, so the loaders keep
     * spinning.
     */
    final void getWaypointData() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                final String token = task.getResult().getToken();

                Call<List<Waypoint>> call = ApiAdapter.getEndpointApi().getNotificationWaypointData(waypointId, token);
                call.enqueue(new Callback<List<Waypoint>>() {
                    @Override
                    public void onResponse(Call<List<Waypoint>> call, Response<List<Waypoint>> response) {
                        if (response.body() != null) {
                            if (!response.body().isEmpty()) {
                                // Only the first waypoint in the response is used.
                                waypoint = response.body().get(0);
                                setWaypointData(token);
                            }
                        } else {
                            showErrorDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Waypoint>> call, Throwable t) {
                        showErrorDialog();
                    }
                });
            } else {
                showErrorDialog();
            }
        });
    }

    final void setWaypointData(final String token) {
        // The free-text section is shown only for waypoints whose checklist flag is 0.
        if (waypoint.getIsChecklist()==0) {
            if (waypoint.getText()!=null) {

                //Decrypt Text
                String decryptKey = Encryptor.generateKey(waypoint.getWorkspaceId());
                String decryptText = Encryptor.decrypt(decryptKey, decryptKey, waypoint.getText());
                // If decryption yields null, the editor is left empty rather than showing the
                // stored ciphertext.
                if (decryptText!=null) {
                    editText.setText(decryptText);
                }
            }
            textConstraintLayout.setVisibility(View.VISIBLE);
        }
        //Set Dates
        if (waypoint.getExpireDate()!=null) {
            // Parses a UTC timestamp with milliseconds and a literal Z. A parse error leaves
            // selectedDate null and the label unchanged, only printing the stack trace.
            SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            apiFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                selectedDate = apiFormat.parse(waypoint.getExpireDate());
                String selectedName = TimeUtils.formatDateFromApiTaskStyle(waypoint.getExpireDate());
                taskDateName.setText(selectedName);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The task section is shown when completion is unknown (null) or false; a completed
        // waypoint keeps it hidden.
        if(waypoint.getCompleted() == null){
            taskConstraintLayout.setVisibility(View.VISIBLE);
        } else if (!waypoint.getCompleted()){
            taskConstraintLayout.setVisibility(View.VISIBLE);
        }

        //Get users
        getTaskUsers(token);

        //Get Tags
        getTags(token);
    }

    private void enableSaveButton(){
        // Whichever of the two loads finishes second is the one that actually enables the button.
        if(tagsLoaded && taskLoaded) {
            saveButton.setEnabled(true);
            saveButton.setAlpha(1.0f);
        }
    }

    private void disableSaveButton(){
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.4f);
    }

    /**
     * A null body or a failed call re-issues the same request with the same token, so the spinner
     * stays until a body arrives.
     */
    private void getTags(final String token) {
        Call<List<Tag>> call = ApiAdapter.getEndpointApi().getCustomTags(token, waypoint.getWorkspaceId());
        call.enqueue(new Callback<List<Tag>>() {
            @Override
            public void onResponse(Call<List<Tag>> call, Response<List<Tag>> response) {
                if (response.body() != null) {
                    loadTags(response.body());
                    tagLoading.stop();
                    tagArrow.setVisibility(View.VISIBLE);
                    // The loaded flag is set before enableSaveButton so that this call can pass
                    // its check when the user list is already loaded.
                    tagsLoaded = true;
                    tagView.setEnabled(true);
                    enableSaveButton();
                } else {
                    getTags(token);
                }
            }

            @Override
            public void onFailure(Call<List<Tag>> call, Throwable t) {
                getTags(token);
            }
        });
    }

    private void getTaskUsers(final String token) {
        // The users are requested by the waypoint's id, whereas the tags are requested by its
        // workspace id.
        Call<List<UserInfo>> call = ApiAdapter.getEndpointApi().getWorkgroupsUsers(token, waypoint.getId());

        call.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                if (response.body() != null) {
                    loadTaskUsers(response.body());
                    taskUserLoading.stop();
                    taskUserArrow.setVisibility(View.VISIBLE);
                    taskLoaded = true;
                    taskView.setEnabled(true);
                    enableSaveButton();
                } else{
                    getTaskUsers(token);
                }
            }

            @Override
            public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                getTaskUsers(token);
            }
        });
    }

    /**
     * Inflates one checkbox row per tag into tagLinearLayout, pre-checks the tags that the
     * waypoint already has, and sets tagsHeight for the dropdown.
     */
    private void loadTags(List<Tag> tags) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        for (final Tag tag : tags) {
            View view = inflater.inflate(R.layout.group_filter_item, null);

            //Get Tag Name
            TextView tagName = (TextView) view.findViewById(R.id.groupNameTextView);
            // The English name is used only when the device's display language is "English" and
            // the tag has one; otherwise the base name is shown.
            String languageDevice = Locale.getDefault().getDisplayLanguage();
            if (languageDevice.equals("English")) {
                if (tag.getTagNameEN() != null) {
                    tagName.setText(tag.getTagNameEN());
                } else {
                    tagName.setText(tag.getTagName());
                }
            } else {
                tagName.setText(tag.getTagName());
            }

            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            // Pre-selection matches by id against the waypoint's own tags. It runs before the
            // change listener is attached, so setChecked here does not call tagChecked and the tag
            // is not added twice.
            for (Tag tagWayponit : waypoint.getTags()) {
                if(tagWayponit.getId() == tag.getId()){
                    checkedTags.add(tagWayponit);
                    checkBox.setChecked(true);
                }
            }
            // Refreshes the label from checkedTags after each row that may have added a tag.
            if (!checkedTags.isEmpty()) {
                writeTagNames();
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    tagChecked(tag, b);
                }
            });

            // Tapping anywhere on the row toggles the checkbox, which then fires the listener
            // above.
            view.setOnClickListener(clickView -> {
                checkBox.setChecked(!checkBox.isChecked());
            });

            tagLinearLayout.addView(view);
        }

        // The list shows at most 5 rows of 60dp each. For example, 3 tags give 180dp and 8 tags
        // give 300dp, which is then converted to pixels for the screen density.
        Integer tagListH = tags.size() < 5 ? tags.size() : 5;
        tagListH = tagListH * 60;
        Resources r = getResources();
        tagsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tagListH, r.getDisplayMetrics());
    }

    /**
     * Builds the user dropdown: a first "no user" row, then one row per user, labelled with the
     * user name or, if that is null, the email.
     */
    private void loadTaskUsers(List<UserInfo> users) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        //Add No User
        View view = inflater.inflate(R.layout.item_workgroup_list_map, null);
        TextView userName = (TextView) view.findViewById(R.id.workgroupName);
        userName.setText(getString(R.string.no_user_select_edit_waypoint));
        view.setOnClickListener(anchorView -> {
            // Passing null selects the "no user" option in userTaskSelected.
            userTaskSelected(null);
        });
        taskLinearLayout.addView(view);
        
        for (final UserInfo user : users) {
            View workgroupListView = inflater.inflate(R.layout.item_workgroup_list_map, null);

            // The waypoint's current assignee is preselected, and its name (or email) is shown in
            // the collapsed header.
            if(waypoint.getUserTaskId() != null && waypoint.getUserTaskId() == user.getId()) {
                selectedUserId = user.getId();
                String id = user.getUserName() != null ? user.getUserName() : user.getEmail();
                taskUserName.setText(id);
            }
            TextView workgroupName = (TextView) workgroupListView.findViewById(R.id.workgroupName);
            String name = user.getEmail();
            if (user.getUserName() != null){
                name = user.getUserName();
            }
            workgroupName.setText(name);

            workgroupListView.setOnClickListener(anchorView -> {
                userTaskSelected(user);
            });

            taskLinearLayout.addView(workgroupListView);
        }

        // The "no user" row is counted with users.size()+1, capped at 5 rows of 48dp. For example,
        // 2 users give 3 rows (144dp), and 10 users give 5 rows (240dp).
        Integer tagListH = users.size()+1 < 5 ? users.size()+1 : 5;
        tagListH = tagListH * 48;
        Resources r = getResources();
        userTasksHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tagListH, r.getDisplayMetrics());
    }

    private void userTaskSelected(UserInfo user) {
        // Choosing no user also clears the end date and resets both labels to their prompts.
        // Choosing a user keeps any date already set.
        if(user == null) {
            selectedUserId = null;
            selectedDate = null;
            taskUserName.setText(getString(R.string.no_user_select_edit_waypoint));
            taskDateName.setText(getString(R.string.select_end_date_task_selector));
        } else {
            selectedUserId = user.getId();
            String name = user.getUserName() != null ? user.getUserName() : user.getEmail();
            taskUserName.setText(name);
        }

        // Collapses the dropdown after a choice, but only when it is open.
        if (userTaskShow) {
            showHideUserTasks();
        }
    }

    /**
     * Keeps checkedTags in step with a checkbox change and rebuilds the label.
     */
    private void tagChecked(Tag tag, boolean checked) {
        // Unchecking removes the first entry with the same id, since the list may hold the
        // waypoint's own Tag object rather than the one passed in. Checking appends the tag.
        if (!checked) {
            int tagPosToRemove = -1;
            for (int i=0; i<checkedTags.size(); i++) {
                if (checkedTags.get(i).getId() == tag.getId()) {
                    tagPosToRemove = i;
                    break;
                }
            }
            checkedTags.remove(tagPosToRemove);
        } else {
            checkedTags.add(tag);
        }

        // With no tags left, the label falls back to the prompt string.
        if (checkedTags.isEmpty()) {
            String defaultName = getResources().getString(R.string.select_tags_edit_waypint);
            tagName.setText(defaultName);
        } else {
            String name = "";
            for (int i=0; i<checkedTags.size(); i++) {
                Tag tagC = checkedTags.get(i);
                String languageDevice = Locale.getDefault().getDisplayLanguage();
                String tagNameNew = "";
                if (languageDevice.equals("English")) {
                    if (tagC.getTagNameEN() != null) {
                        tagNameNew = tagC.getTagNameEN();
                    } else {
                        tagNameNew = tagC.getTagName();
                    }
                } else {
                    tagNameNew = tagC.getTagName();
                }

                // Names are joined with ", " and there is no trailing separator. For example, tags
                // A, B and C give "A, B, C".
                if (i != (checkedTags.size()-1)) {
                    name = name + tagNameNew + ", ";
                } else {
                    name = name + tagNameNew;
                }
            }
            tagName.setText(name);
        }
    }

    /**
     * Flips tagShow first, then animates the list's layout height between 0 and tagsHeight over
     * 300ms. requestLayout on each frame applies the new height.
     */
    private void showHideTags() {
        if (tagShow) {
            tagShow = false;
            ValueAnimator anim = ValueAnimator.ofInt(tagsHeight, 0).setDuration(300);
            anim.addUpdateListener(valueAnimator -> {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = tagList.getLayoutParams();
                layoutParams.height = val;
                tagList.requestLayout();
            });
            AnimatorSet set = new AnimatorSet();
            Interpolator accelDecelInterpolator = new AccelerateDecelerateInterpolator();
            set.setInterpolator(accelDecelInterpolator);
            set.play(anim);
            set.start();

        } else {
            tagShow = true;
            ValueAnimator anim = ValueAnimator.ofInt(0, tagsHeight).setDuration(300);
            anim.addUpdateListener(valueAnimator -> {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = tagList.getLayoutParams();
                layoutParams.height = val;
                tagList.requestLayout();
            });
            AnimatorSet set = new AnimatorSet();
            Interpolator accelDecelInterpolator = new AccelerateDecelerateInterpolator();
            set.setInterpolator(accelDecelInterpolator);
            set.play(anim);
            set.start();
        }
    }

    /**
     * Same expand/collapse animation as showHideTags, driven by userTaskShow and userTasksHeight
     * for the user list.
     */
    private void showHideUserTasks() {
        if (userTaskShow) {
            userTaskShow = false;
            ValueAnimator anim = ValueAnimator.ofInt(userTasksHeight, 0).setDuration(300);
            anim.addUpdateListener(valueAnimator -> {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = taskList.getLayoutParams();
                layoutParams.height = val;
                taskList.requestLayout();
            });
            AnimatorSet set = new AnimatorSet();
            Interpolator accelDecelInterpolator = new AccelerateDecelerateInterpolator();
            set.setInterpolator(accelDecelInterpolator);
            set.play(anim);
            set.start();
        }
        else {
            userTaskShow = true;
            ValueAnimator anim = ValueAnimator.ofInt(0, userTasksHeight).setDuration(300);
            anim.addUpdateListener(valueAnimator -> {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = taskList.getLayoutParams();
                layoutParams.height = val;
                taskList.requestLayout();
            });
            AnimatorSet set = new AnimatorSet();
            Interpolator accelDecelInterpolator = new AccelerateDecelerateInterpolator();
            set.setInterpolator(accelDecelInterpolator);
            set.play(anim);
            set.start();
        }
    }

    private void openTaskDateSelector() {
        // The picker opens on the current date; the two null arguments are passed through as they
        // stand.
        Date date = new Date();
        dateDialog = new CustomDatePickerDialog(EditWaypointActivity.this, null, null, date);
        // A transparent window background, so only the dialog's own layout is drawn.
        dateDialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dateDialog.cancelButton.setOnClickListener(clickView -> dateDialog.dismisDialog());
        // Accept stores the date through getEndDate; cancel only closes the dialog.
        dateDialog.acceptButton.setOnClickListener(clickView -> getEndDate());

        dateDialog.showDialog();
    }

    /**
     * Stores the picked date, closes the dialog and shows the date as dd/MM/yyyy. The stored Date,
     * not this text, is what saveText sends.
     */
    private void getEndDate() {
        Date date = dateDialog.getDateFromPicker();
        selectedDate = date;
        dateDialog.dismisDialog();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String reportDate = simpleDateFormat.format(date);

        taskDateName.setText(reportDate);
    }

    /**
     * Builds the same comma-joined label as tagChecked, using the same English-name choice, from
     * the current checkedTags.
     */
    private void writeTagNames() {
        String name = "";
        for (int i=0; i<checkedTags.size(); i++) {
            Tag tagC = checkedTags.get(i);
            String languageDevice = Locale.getDefault().getDisplayLanguage();
            String tagNameNew = "";
            if (languageDevice.equals("English")) {
                if (tagC.getTagNameEN() != null) {
                    tagNameNew = tagC.getTagNameEN();
                } else {
                    tagNameNew = tagC.getTagName();
                }
            } else {
                tagNameNew = tagC.getTagName();
            }

            if (i != (checkedTags.size()-1)) {
                name = name + tagNameNew + ", ";
            } else {
                name = name + tagNameNew;
            }
        }
        tagName.setText(name);
    }

    private void goBack() {
        // Finishes without setting a result, so the caller receives the default canceled result.
        finish();
    }

    /**
     * Hides the keyboard and shows the blocking spinner. It then encrypts the text, gets a fresh
     * token, and sends ids, text, assignee and date in one update request.
     */
    private void saveText() {

        hideKeyboard();
        loadDialog.show();

        //Encrypt Text
        String encryptText = " ";
        if (!editText.getText().toString().isEmpty()) {
            // Uses the same workspace-derived key and argument pattern as the decrypt in
            // setWaypointData, so saved text can be read back by that call.
            String encryptKey = Encryptor.generateKey(waypoint.getWorkspaceId());
            encryptText = Encryptor.encrypt(encryptKey, encryptKey, editText.getText().toString());
        }

        // Copied to a final local so the token callback lambda can capture it.
        final String finalEncryptText = encryptText;

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ArrayList<Integer> tagsIds = new ArrayList<>();
                for (Tag tag : checkedTags) {
                    tagsIds.add(tag.getId());
                }
                SimpleDateFormat parseSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                // Only the day is kept from the picked date, and a fixed time of " 12:00:00" is
                // appended, giving "yyyy-MM-dd 12:00:00". No date gives null.
                String date = selectedDate!=null?parseSimpleDateFormat.format(selectedDate) + " 12:00:00":null;
                UpdateWaypointBody body = new UpdateWaypointBody(task.getResult().getToken(), waypoint.getId(), finalEncryptText, tagsIds,selectedUserId,date);
                Call<Respuesta2> call = ApiAdapter.getEndpointApi().updateWaypointData(body);
                call.enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if (response.body() != null) {
                            // A respuesta value of 1 means success. The screen then returns -1
                            // (RESULT_OK) to its caller and closes; any other value keeps it open
                            // with the error dialog.
                            if (response.body().getRespuesta() == 1) {
                                loadDialog.dismiss();
                                Intent intent = new Intent();
                                setResult(-1, intent);
                                EditWaypointActivity.this.finish();

                            } else {
                                showErrorDialog();
                            }
                        } else {
                            showErrorDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        showErrorDialog();
                    }
                });
            } else {
                showErrorDialog();
            }
        });
    }

    /**
     * Clears only the end date and its label; the assigned user stays as chosen.
     */
    public void deleteTaskDate() {
        selectedDate=null;
            taskDateName.setText(getString(R.string.select_end_date_task_selector));
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        // Does nothing when no view has focus, since there is no window token to hide the keyboard
        // from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Closes the spinner and shows a non-cancelable alert whose single button only dismisses it;
     * the screen stays open, so the user can retry.
     */
    final void showErrorDialog() {
        loadDialog.dismiss();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditWaypointActivity.this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.error_title_global));
        alertDialogBuilder.setMessage(getResources().getString(R.string.error_message_global));
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.ok_message_global), null).setCancelable(false).show();
    }

    /**
     * A spinner dialog that cannot be cancelled; saveText shows it, and either the success path or
     * showErrorDialog closes it.
     */
    private void setLoadDialog() {
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }
}
