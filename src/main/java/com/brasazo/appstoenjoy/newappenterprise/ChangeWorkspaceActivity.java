/*
 * Lists the signed-in user's workspaces from the local database and lets the user switch the
 * active one. On creation it starts a spinner, then observes the workspace query until a non-empty
 * list arrives. It then stops observing and builds one row per workspace, checking the row whose
 * id matches the globally selected one. Tapping a different workspace saves its id to the
 * "UserInfo" preferences, copies its feature flags, admin ids and currency into Globals, posts the
 * new id and closes the screen. Before onCreate runs, the context is wrapped with the saved
 * language.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.Workspace;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.victor.loading.rotate.RotateLoading;

import java.util.List;
import java.util.Locale;

public class ChangeWorkspaceActivity extends AppCompatActivity {

    /**
     * Started in getReferences and stopped only once a non-empty workspace list arrives.
     */
    private RotateLoading rotateLoading;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_workspace);

        // Must run before getWorkspaces, because the observer callback uses linearLayout and
        // rotateLoading.
        getReferences();
        getWorkspaces();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Mode 0 is MODE_PRIVATE; with no saved "previousLanguage" the base context is used
        // unchanged.
        SharedPreferences prefs = base.getSharedPreferences("UserInfo", 0);
        String language = prefs.getString("previousLanguage", null); //getting language
        if (language != null) {
            Context config = LanguageUtils.changeLanguage(base, new Locale(language));
            super.attachBaseContext(config); //getting context for given language
        } else {
            super.attachBaseContext(base);
        }
    }

    private void getReferences() {
        linearLayout = findViewById(R.id.linearLayout);
        rotateLoading = findViewById(R.id.rotateLoading);
        rotateLoading.start();

        ImageButton backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> finish());
    }

    private void getWorkspaces() {
        // Needs a signed-in Firebase user, since getUid is called directly on getCurrentUser().
        LiveData<List<Workspace>> workspacesLiveData = OfflineDatabase.getDatabase(getApplicationContext())
                .workspaceDao().getWorkspaces(FirebaseAuth.getInstance().getCurrentUser().getUid());
        workspacesLiveData.observe(this, workspaces -> {
            // Empty emissions are ignored, so the spinner keeps turning and the observer stays
            // attached until rows exist. Removing the observer afterwards means later database
            // changes do not rebuild the list.
            if (!workspaces.isEmpty()) {
                workspacesLiveData.removeObservers(this);
                rotateLoading.stop();
                loadWorkspaces(workspaces);
            }
        });
    }

    private void loadWorkspaces(List<Workspace> workspaces) {
        // Clears any earlier rows so a rebuild does not duplicate them.
        linearLayout.removeAllViews();
        for (Workspace workspace: workspaces) {
            View inflatedLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_workspace_filter_list, null);

            TextView workspaceName = inflatedLayout.findViewById(R.id.workspaceName);
            workspaceName.setText(workspace.getWorkspaceName());

            ImageView check = inflatedLayout.findViewById(R.id.check);
            // While no workspace is selected, no row shows a check mark.
            if (Globals.selectedWorkspaceId.getValue() != null) {
                if (workspace.getWorkspaceId() == Globals.selectedWorkspaceId.getValue()) {
                    check.setImageResource(R.drawable.purple_check);
                    check.setVisibility(View.VISIBLE);
                }
            }

            inflatedLayout.setOnClickListener(view -> {
                workspaceSelected(workspace);
            });

            linearLayout.addView(inflatedLayout);
        }
    }

    private void workspaceSelected(Workspace workspace) {
        // Taps do nothing when no workspace is selected or the tapped one is already active; the
        // screen then stays open.
        if (Globals.selectedWorkspaceId.getValue() != null) {
            if (workspace.getWorkspaceId() != Globals.selectedWorkspaceId.getValue()) {
                SharedPreferences prefs = getSharedPreferences("UserInfo", 0);
                SharedPreferences.Editor edit = prefs.edit();
                // Stored under "previousSpace" in the same "UserInfo" file that attachBaseContext
                // reads.
                edit.putInt("previousSpace", workspace.getWorkspaceId());
                edit.apply();

                Globals.documentationEnabled = workspace.isDocumentationEnabled();
                Globals.checklistEnabled = workspace.isChecklistEnabled();
                Globals.productionEnabled = workspace.isProductionEnabled();
                Globals.costsEnabled = workspace.isCostEnabled();
                Globals.isAuthorized = workspace.isAuthorized();
                Globals.currentSpaceAdminId = workspace.getSpaceAdmin();
                Globals.currentCompanyAdminId = workspace.getCompanyAdmin();
                // postValue dispatches to observers later on the main thread. Because this handler
                // also runs on the main thread, the currency assigned on the next line is already
                // set when observers react.
                Globals.selectedWorkspaceId.postValue(workspace.getWorkspaceId());
                Globals.currentSpaceCurrency = workspace.getCurrency();
                finish();
            }
        }
    }
}
