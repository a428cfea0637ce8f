/*
 * Lets the user pick workgroups to share one waypoint with, then sends that choice to the server.
 * When the shared selected-workspace value delivers an id other than null or -1, the activity gets
 * a fresh Firebase ID token and asks the API for the shareable workgroups. It then builds one
 * checkbox row per group. Checking and unchecking rows adds and removes group ids in
 * selectedGroups, which also decides whether the save button is enabled. Saving gets another token
 * and posts the waypoint id with selectedGroups. A reply whose respuesta is 1 closes the screen,
 * and any other outcome shows a generic error dialog.
 */
package com.brasazo.appstoenjoy.newappenterprise.cards;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Workgroup;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareWaypointActivity extends AppCompatActivity {

    private ImageButton backButton;
    private ImageButton saveButton;
    private LinearLayout linearLayout;
    private TextView noResultsTextView;
    private RotateLoading loading;
    /**
     * Replaced by each successful groups fetch and read only by loadGroups to build the rows.
     */
    private List<Workgroup> groups;
    private ProgressDialog loadDialog;
    /**
     * Read from the "waypointId" intent extra, 0 when the extra is absent; userId below works the
     * same way with "userId".
     */
    private int waypointId;
    /**
     * Ids of the checked groups in the order they were checked, sent as-is by saveShare; cleared
     * whenever a new list arrives so it only ever holds ids of rows on screen.
     */
    private ArrayList<Integer> selectedGroups = new ArrayList<>();
    private int userId;
    /**
     * -1 means no workspace has been delivered yet; getGroups is only called once this holds a
     * real id.
     */
    private int workspaceId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_waypoint);

        userId = getIntent().getIntExtra("userId", 0);
        waypointId = getIntent().getIntExtra("waypointId", 0);

        getReferences();
        setLoadDialog();
        // Nothing is selected yet, so saving starts out impossible until groupChecked adds an id.
        disableSaveButton();

        // Each delivered workspace id other than null or -1 is stored and triggers a new fetch, so
        // switching workspace reloads the list.
        Globals.selectedWorkspaceId.observe(this, workspaceId -> {
            if (workspaceId != null && workspaceId != -1) {
                this.workspaceId = workspaceId;
                getGroups();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the language saved under "previousLanguage"
        // applies to every string this screen loads; with nothing saved the system locale is kept.
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String selectedLanguage = sharedPreferences.getString("previousLanguage",null);

        if (selectedLanguage != null){
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(selectedLanguage)));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    private void getReferences() {
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> goBack());

        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(view -> saveShare());

        linearLayout = findViewById(R.id.linearLayout);

        noResultsTextView = findViewById(R.id.noResultsTextView);

        loading = findViewById(R.id.groupLoading);
        // The spinner runs from creation until a groups request ends, and every branch of
        // getGroups stops it.
        loading.start();
    }

    private void saveShare() {
        // The dialog is not cancelable, so it blocks input until goBack on success or
        // showErrorDialog dismisses it.
        loadDialog.show();

        //Obtener el Tokken del User.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful()) {

                    String tokken = task.getResult().getToken();

                    Call<Respuesta2> call = ApiAdapter.getEndpointApi().shareWaypoint(tokken, waypointId, selectedGroups);
                    call.enqueue(new Callback<Respuesta2>() {
                        @Override
                        public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                            if (response.body() != null) {
                                // Only respuesta == 1 counts as success. Any other value, an empty
                                // body, a network failure or a token failure ends in
                                // showErrorDialog, which also dismisses the progress dialog.
                                if (response.body().getRespuesta() == 1) {
                                    loadDialog.dismiss();
                                    goBack();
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
            }
        });
    }

    private void getGroups() {
        //Obtener el Tokken del User.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String tokken = task.getResult().getToken();

                    // The request carries the workspace, waypoint and user ids together with the
                    // token.
                    Call<List<Workgroup>> call = ApiAdapter.getEndpointApi().getShareWorkgroups(tokken, workspaceId, waypointId, userId);
                    call.enqueue(new Callback<List<Workgroup>>() {
                        @Override
                        public void onResponse(Call<List<Workgroup>> call, Response<List<Workgroup>> response) {
                            if (response.body() != null) {
                                groups = response.body();
                                // Rows, the no-results text, the selection and the save button are
                                // all reset before new rows are built, so repeated fetches after
                                // workspace changes never stack rows or keep stale ids.
                                linearLayout.removeAllViews();
                                noResultsTextView.setVisibility(View.GONE);
                                selectedGroups.clear();
                                disableSaveButton();
                                if (groups.isEmpty()) {
                                    noResultsTextView.setVisibility(View.VISIBLE);
                                    loading.stop();
                                } else {
                                    loadGroups();
                                    loading.stop();
                                }
                            } else {
                                // Retrofit gives a null body for non-2xx replies, so a server
                                // error lands here and not in onFailure.
                                loading.stop();
                                showErrorDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Workgroup>> call, Throwable t) {
                            loading.stop();
                            showErrorDialog();
                        }
                    });
                } else {
                    loading.stop();
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Rows are appended to the container, which the caller empties before each new list.
     */
    private void loadGroups() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        for (Workgroup group : groups) {
            // Inflating with a null parent means the XML root's layout_* attributes are not
            // applied when the row is added to the container.
            View view = inflater.inflate(R.layout.group_filter_item, null);

            TextView groupNameTextView = view.findViewById(R.id.groupNameTextView);
            groupNameTextView.setText(group.getWorkgroupName());

            CheckBox checkBox = view.findViewById(R.id.checkBox);
            // Each listener captures its own group, so a toggle reports that group's id to
            // groupChecked.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupChecked(group, isChecked);
                }
            });

            // Tapping anywhere on the row flips the checkbox, which fires the listener above, so
            // row taps and checkbox taps update the selection the same way.
            view.setOnClickListener(view1 -> {
                checkBox.setChecked(!checkBox.isChecked());
            });

            linearLayout.addView(view);
        }
    }

    /**
     * Unchecking finds the first entry equal to the group's id and removes it by position, because
     * remove(int) on this list removes by index, not by value. Checking appends the id. For
     * example, with [5, 9], unchecking 5 finds index 0 and leaves [9] with save still enabled;
     * unchecking 9 then leaves [] and disables save.
     */
    private void groupChecked(Workgroup group, Boolean isChecked) {
        if (!isChecked) {
            int index = -1;
            for (int i = 0; i < selectedGroups.size(); i++) {
                if (selectedGroups.get(i) == group.getId()) {
                    index = i;
                    break;
                }
            }
            selectedGroups.remove(index);
        } else {
            selectedGroups.add(group.getId());
        }

        // The save button is enabled exactly when at least one group id is selected.
        if (selectedGroups.isEmpty()) {
            disableSaveButton();
        } else {
            enableSaveButton();
        }
    }

    private void goBack() {
        finish();
    }

    private void enableSaveButton() {
        saveButton.setEnabled(true);
        saveButton.setAlpha(1f);
    }

    private void disableSaveButton() {
        saveButton.setEnabled(false);
        // 0.4 alpha greys the button out so the disabled state is visible.
        saveButton.setAlpha(0.4f);
    }

    private void showErrorDialog() {
        // The progress dialog is dismissed first so it does not stay over the alert. The alert
        // cannot be cancelled, and OK only closes it while the activity stays open.
        loadDialog.dismiss();
        new AlertDialog.Builder(ShareWaypointActivity.this)
                .setTitle(getResources().getString(R.string.error_title_global))
                .setMessage(getResources().getString(R.string.error_message_global))
                .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
                .setCancelable(false)
                .show();
    }

    private void setLoadDialog() {
        // Built once in onCreate and reused by each saveShare call.
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }
}
