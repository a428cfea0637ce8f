/*
 * Keeps an offline copy of the signed-in user's server data in sync. refreshData obtains a fresh
 * Firebase ID token and stores it in idToken. It then starts a version check and push-token
 * registration and, when the hourly gate allows, the user-data download. getUserData fans out into
 * workgroup, user-workgroup, tag, place and checklist requests, and measures are requested only
 * once workgroups arrive. Each response goes to a static AsyncTask that writes into
 * OfflineDatabase on the thread pool; the requests are independent, so their writes land in no
 * fixed order.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckListEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.MeasureEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.PlaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.TagEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserWorkgroupsEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserWorkspacesEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkgroupMapEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.WorkspaceEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.ChecklistCheckitems;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.UserWorkspaces;
import com.brasazo.appstoenjoy.newappenterprise.pojo.MobileVersion;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Offline.WorkgroupData;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataRepository {
    /**
     * Holds the Activity that serves as the database context for every background task and as the
     * host window for the update dialog.
     */
    private Activity context;
    /**
     * Empty until the first token callback succeeds; every authenticated request reads it, so
     * those requests must only start from inside refreshData's callback.
     */
    private String idToken;
    private String userUuid;
    /**
     * Starts at zero, so the first refreshData on a new instance always passes the hourly gate;
     * the gate is per instance, not shared across instances.
     */
    private long lastRefresh = 0;

    /**
     * The cast throws ClassCastException if a non-Activity Context is passed. userUuid identifies
     * the user both for the data download and for the push-token post.
     */
    public DataRepository(Context context, String userUuid) {
        this.context = (Activity) context;
        this.userUuid = userUuid;
    }


    /**
     * Needs a signed-in Firebase user, because getCurrentUser() is dereferenced without a check.
     * getIdToken(true) forces a refresh rather than reusing a cached token. If the token task
     * fails, nothing else runs and nothing is logged.
     */
    public void refreshData() {
        Log.d("RefreshingData", "RefreshingData");

        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    Log.d("RefreshingData", "Token");

                    // The token must be stored before checkSession and getUserData run, since both
                    // read idToken; checkMobileVersion does not use it.
                    idToken = task.getResult().getToken();

                    checkMobileVersion();

                    checkSession();

                    // Full data download at most once per hour
                    if (System.currentTimeMillis() - lastRefresh > 3600000) {
                        // The timestamp is set before the download starts, so a download that
                        // later fails still blocks another attempt for an hour. Example: a second
                        // call 1,800,000 ms after the first gives a difference below 3600000 and
                        // skips the download, while the token, version and session steps still
                        // run.
                        lastRefresh = System.currentTimeMillis();
                        getUserData();
                    }
                }
            }
        });
    }

    /**
     * Retrofit gives a null body for unsuccessful HTTP responses, so those are ignored like
     * failures. The user and workspace rows are stored first, and further requests go out only
     * when at least one workspace came back.
     */
    private void getUserData() {
        ApiAdapter.getEndpointApi().getUserData(idToken, userUuid).enqueue(new Callback<UserWorkspaces>() {
            @Override
            public void onResponse(Call<UserWorkspaces> call, Response<UserWorkspaces> response) {
                if (response.body() != null) {
                    Log.d("RefreshingData", "User data");
                    new AsyncTaskAddUserData(response.body()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                    if (!response.body().workspaces.isEmpty()) {
                        ArrayList<Integer> workspaceIds = new ArrayList<>();
                        for (WorkspaceEntity workspace : response.body().workspaces) {
                            workspaceIds.add(workspace.getWorkspaceId());
                        }
                        // The numeric user id from the server, not userUuid, is what the workgroup
                        // endpoints take.
                        Integer userId = response.body().user.getUserId();

                        // These five requests run in parallel and complete in any order; only
                        // measures depend on another response, and they are chained from
                        // getWorkgroupData.
                        getWorkgroupData(workspaceIds, userId);
                        getUserWorkgroupsData(workspaceIds, userId);
                        getTagsData(workspaceIds);
                        getPlacesData(workspaceIds);
                        getChecklistData(workspaceIds);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserWorkspaces> call, Throwable t) {
                Log.d("RefreshingData", "ErrorUserData: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches the users of the given workspaces together with their workgroup ids. Both this task
     * and AsyncTaskAddWorkgroupData call refreshUserWorkgroups for the current user from
     * independent tasks, so which one writes last is not fixed.
     */
    private void getUserWorkgroupsData(ArrayList<Integer> workspaceIds, Integer userId) {
        ApiAdapter.getEndpointApi().getUserWorkgroups(idToken, userId, workspaceIds).enqueue(new Callback<List<UserEntity>>() {
            @Override
            public void onResponse(Call<List<UserEntity>> call, Response<List<UserEntity>> response) {
                if (response.body() != null) {
                    Log.d("RefreshingData", "UsersWorkgroups data");
                    new AsyncTaskAddUserWorkgroupsData(response.body()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                }
            }

            @Override
            public void onFailure(Call<List<UserEntity>> call, Throwable t) {
                Log.d("RefreshingData", "ErrorUserWorkgroupsData: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Stores the workgroups, then collects their ids to request measures. An empty list stores
     * nothing and requests no measures.
     */
    private void getWorkgroupData(ArrayList<Integer> workspaceIds, Integer userId) {
        ApiAdapter.getEndpointApi().getWorkgroupsData(idToken, userId, workspaceIds).enqueue(new Callback<List<WorkgroupData>>() {
            @Override
            public void onResponse(Call<List<WorkgroupData>> call, Response<List<WorkgroupData>> response) {
                if (response.body() != null) {
                    Log.d("RefreshingData", "Workgroup data");
                    new AsyncTaskAddWorkgroupData(response.body(), userId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                    if (!response.body().isEmpty()) {
                        ArrayList<Integer> workgroupIds = new ArrayList<>();
                        for (WorkgroupData workgroup : response.body()) {
                            // Ids are gathered in response order. Example: workgroups 10 and 11
                            // produce [10, 11] as the measures query.
                            workgroupIds.add(workgroup.getId());
                        }
                        getMeasuresData(workgroupIds);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<WorkgroupData>> call, Throwable t) {
                Log.d("RefreshingData", "ErrorWorkgroupsData: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Requests the measures for the given workgroup ids and hands a non-null body to
     * AsyncTaskAddMeasuresData.
     */
    private void getMeasuresData(ArrayList<Integer> workgroupIds) {
        ApiAdapter.getEndpointApi().getMeasuresData(idToken, workgroupIds).enqueue(new Callback<List<MeasureEntity>>() {
            @Override
            public void onResponse(Call<List<MeasureEntity>> call, Response<List<MeasureEntity>> response) {
                if (response.body() != null) {
                    Log.d("RefreshingData", "Measures data");
                    new AsyncTaskAddMeasuresData(response.body()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                }
            }

            @Override
            public void onFailure(Call<List<MeasureEntity>> call, Throwable t) {
                Log.d("RefreshingData", "ErrorMeasuresData: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Requests tags for all workspaces in one call and stores a non-null body.
     */
    private void getTagsData(ArrayList<Integer> workspaceIds) {
        ApiAdapter.getEndpointApi().getTagsData(idToken, workspaceIds).enqueue(new Callback<List<TagEntity>>() {
            @Override
            public void onResponse(Call<List<TagEntity>> call, Response<List<TagEntity>> response) {
                if (response.body() != null) {
                    Log.d("RefreshingData", "Tags data");
                    new AsyncTaskAddTagsData(response.body()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                }
            }

            @Override
            public void onFailure(Call<List<TagEntity>> call, Throwable t) {
                Log.d("RefreshingData", "ErrorTagsData: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Requests places for all workspaces in one call and stores a non-null body.
     */
    private void getPlacesData(ArrayList<Integer> workspaceIds) {
        ApiAdapter.getEndpointApi().getPlacesData(idToken, workspaceIds).enqueue(new Callback<List<PlaceEntity>>() {
            @Override
            public void onResponse(Call<List<PlaceEntity>> call, Response<List<PlaceEntity>> response) {
                if (response.body() != null) {
                    Log.d("RefreshingData", "Places data");
                    new AsyncTaskAddPlacesData(response.body()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                }
            }

            @Override
            public void onFailure(Call<List<PlaceEntity>> call, Throwable t) {
                Log.d("RefreshingData", "ErrorPlacesData: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Requests checklists with their items for all workspaces and stores a non-null body.
     */
    private void getChecklistData(ArrayList<Integer> workspaceIds) {
        ApiAdapter.getEndpointApi().getChecklistData(idToken, workspaceIds).enqueue(new Callback<List<ChecklistCheckitems>>() {
            @Override
            public void onResponse(Call<List<ChecklistCheckitems>> call, Response<List<ChecklistCheckitems>> response) {
                if (response.body() != null) {
                    Log.d("RefreshingData", "Checklist data");
                    new AsyncTaskAddChecklistData(response.body()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                }
            }

            @Override
            public void onFailure(Call<List<ChecklistCheckitems>> call, Throwable t) {
                Log.d("RefreshingData", "ErrorChecklistData: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Needs no token. It compares the installed versionName and versionCode, both as strings,
     * against the server's current pair and its revision pair. An unsuccessful response or failed
     * call shows nothing.
     */
    private void checkMobileVersion() {
        ApiAdapter.getEndpointApi().getMobileVersion().enqueue(new Callback<MobileVersion>() {
            @Override
            public void onResponse(Call<MobileVersion> call, Response<MobileVersion> response) {
                if (response.body() != null) {
                    Log.d("RefreshingData", "MobileVersion data");
                    try {
                        MobileVersion mobileVersion = response.body();
                        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        String installedVersion = info.versionName;
                        String installedBuild = String.valueOf(info.versionCode);

                        // Ask to update unless the installed build matches the current or the revision release
                        if ((!installedVersion.equals(mobileVersion.getAndroidVersion()) || !installedBuild.equals(mobileVersion.getAndroidBuild())) &&
                                (!installedVersion.equals(mobileVersion.getAndroidVersionRevision()) || !installedBuild.equals(mobileVersion.getAndroidBuildRevision()))) {
                            showUpdateMessage(mobileVersion);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Only reachable if the app's own package cannot be found; it is printed
                        // and no dialog is shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<MobileVersion> call, Throwable t) {
                Log.d("RefreshingData", "ErrorMobile: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Showing a dialog on a finishing or destroyed Activity raises a window error, hence the early
     * return. isDestroyed exists only from API 17, so older devices check isFinishing alone.
     */
    public void showUpdateMessage(final MobileVersion actualVersion) {
        if (this.context.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.context.isDestroyed())) {
            return;
        }
        // The dialog has no negative button and is not cancelable, so the positive button is the
        // only way to leave it.
        new AlertDialog.Builder(this.context)
                .setTitle(this.context.getResources().getString(R.string.update_available_splash))
                .setMessage(this.context.getResources().getString(R.string.update_available_message_splash))

                .setPositiveButton(this.context.getResources().getString(R.string.update_text_global), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the server-supplied store link with ACTION_VIEW, so whichever app
                        // handles that URI is launched.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actualVersion.getAndroidStoreLink())));
                    }
                })

                .setCancelable(false)

                .show();
    }

    /**
     * Gets the Firebase instance token, keeps it in Globals.firebaseToken for other code, and
     * posts it with userUuid and idToken. The reply is only logged, and a failed instance-id task
     * is dropped silently.
     */
    private void checkSession() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener((task) -> {
                    if (task.isSuccessful()) {
                        final String registrationToken = task.getResult().getToken();
                        Globals.firebaseToken = registrationToken;

                        // Both tokens travel with this post: registrationToken identifies the
                        // device for push messages, and idToken authenticates the call.
                        ApiAdapter.getEndpointApi().postFirebaseToken(this.userUuid, registrationToken, idToken).enqueue(new Callback<Respuesta2>() {
                            @Override
                            public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                                Log.d("RefreshingData", "Sesion data");
                            }

                            @Override
                            public void onFailure(Call<Respuesta2> call, Throwable t) {
                                Log.d("RefreshingData", "ErrorSendFirebaseToken: " + t.getLocalizedMessage());
                            }
                        });

                    }
                });
    }

    /**
     * Takes the context as the first execute argument; every task here is started with the
     * Activity. A null user stores nothing, and a null workspace list stores only the user.
     */
    private static class AsyncTaskAddUserData extends AsyncTask<Context, Void, Void> {
        private UserWorkspaces userWorkspaces;

        AsyncTaskAddUserData(UserWorkspaces userWithWorkspaces) {
            this.userWorkspaces = userWithWorkspaces;
        }

        @Override
        protected Void doInBackground(Context... context) {
            if (this.userWorkspaces.user != null) {
                OfflineDatabase.getDatabase(context[0]).userDao().insertUser(this.userWorkspaces.user);
                if (this.userWorkspaces.workspaces != null) {
                    OfflineDatabase.getDatabase(context[0]).workspaceDao().insertWorkspaces(this.userWorkspaces.workspaces);
                    List<UserWorkspacesEntity> userWorkspacesEntities = new ArrayList<>();
                    for (WorkspaceEntity workspace : this.userWorkspaces.workspaces) {
                        // Each link row copies the workspace's authorized flag. Example: user 7
                        // with workspaces 1 and 2 yields rows (7,1) and (7,2).
                        UserWorkspacesEntity uwe = new UserWorkspacesEntity(this.userWorkspaces.user.getUserId(), workspace.getWorkspaceId(), workspace.isAuthorized());
                        userWorkspacesEntities.add(uwe);
                    }
                    // The whole link list goes to refreshUserWorkspaces in one call under the
                    // user's id.
                    OfflineDatabase.getDatabase(context[0]).userDao().refreshUserWorkspaces(this.userWorkspaces.user.getUserId(), userWorkspacesEntities);
                }
            }

            return null;
        }
    }

    /**
     * An empty list makes no database call, leaving stored rows unchanged.
     */
    private static class AsyncTaskAddUserWorkgroupsData extends AsyncTask<Context, Void, Void> {
        private List<UserEntity> users;

        AsyncTaskAddUserWorkgroupsData(List<UserEntity> usersWithWorkgroups) {
            this.users = usersWithWorkgroups;
        }

        @Override
        protected Void doInBackground(Context... context) {
            if (!this.users.isEmpty()) {
                // Each user's row is inserted before its own link list is passed to
                // refreshUserWorkgroups, one call per user. Example: user 5 with workgroup ids [3,
                // 8] yields rows (5,3) and (5,8).
                for (UserEntity user : this.users) {
                    OfflineDatabase.getDatabase(context[0]).userDao().insertUser(user);
                    ArrayList<UserWorkgroupsEntity> userWorkgroups = new ArrayList<>();
                    for (Integer workgroupId : user.getWorkgroupIds()) {
                        UserWorkgroupsEntity uwe = new UserWorkgroupsEntity(user.getUserId(), workgroupId);
                        userWorkgroups.add(uwe);
                    }
                    OfflineDatabase.getDatabase(context[0]).userDao().refreshUserWorkgroups(user.getUserId(), userWorkgroups);
                }
            }

            return null;
        }
    }

    /**
     * Keeps the requesting userId, because the server's workgroup records carry no user of their
     * own.
     */
    private static class AsyncTaskAddWorkgroupData extends AsyncTask<Context, Void, Void> {
        private List<WorkgroupData> workgroupsData;
        private Integer userId;

        AsyncTaskAddWorkgroupData(List<WorkgroupData> workgroupsData, Integer userId) {
            this.workgroupsData = workgroupsData;
            this.userId = userId;
        }

        @Override
        protected Void doInBackground(Context... context) {
            // An empty response writes nothing, so workgroups and links stored by an earlier
            // refresh stay in place.
            if (!this.workgroupsData.isEmpty()) {
                ArrayList<WorkgroupMapEntity> maps = new ArrayList<>();
                ArrayList<WorkgroupEntity> workgroups = new ArrayList<>();
                ArrayList<UserWorkgroupsEntity> userWorkgroups = new ArrayList<>();

                // One pass builds all three lists. Every returned workgroup becomes a link for
                // userId, and the maps of all workgroups are flattened into one list. Example:
                // workgroups 10 and 11 for user 7 yield links (7,10) and (7,11).
                for (WorkgroupData data : this.workgroupsData) {
                    WorkgroupEntity workgroup = new WorkgroupEntity(data.getId(), data.getWorkgroupName(), data.getWorkspaceId(), data.getHaveMap());
                    workgroups.add(workgroup);
                    maps.addAll(data.getMaps());
                    UserWorkgroupsEntity uwe = new UserWorkgroupsEntity(userId, data.getId());
                    userWorkgroups.add(uwe);
                }

                // Workgroups are written before their maps and the user's links, in this fixed
                // order within the task.
                OfflineDatabase.getDatabase(context[0]).workgroupDao().insertWorkgroups(workgroups);
                OfflineDatabase.getDatabase(context[0]).workgroupDao().insertMaps(maps);
                OfflineDatabase.getDatabase(context[0]).userDao().refreshUserWorkgroups(this.userId, userWorkgroups);
            }
            return null;
        }
    }

    private static class AsyncTaskAddMeasuresData extends AsyncTask<Context, Void, Void> {
        private List<MeasureEntity> measures;

        AsyncTaskAddMeasuresData(List<MeasureEntity> measures) {
            this.measures = measures;
        }

        @Override
        protected Void doInBackground(Context... context) {
            // Skips the database entirely on an empty list; otherwise all measures go through one
            // insertMeasures call.
            if (!this.measures.isEmpty()) {
                OfflineDatabase.getDatabase(context[0]).measureDao().insertMeasures(this.measures);
            }
            return null;
        }
    }

    private static class AsyncTaskAddTagsData extends AsyncTask<Context, Void, Void> {
        private List<TagEntity> tags;

        AsyncTaskAddTagsData(List<TagEntity> tags) {
            this.tags = tags;
        }

        @Override
        protected Void doInBackground(Context... context) {
            // Skips the database entirely on an empty list; otherwise all tags go through one
            // insertTags call.
            if (!this.tags.isEmpty()) {
                OfflineDatabase.getDatabase(context[0]).tagDao().insertTags(this.tags);
            }
            return null;
        }
    }

    private static class AsyncTaskAddPlacesData extends AsyncTask<Context, Void, Void> {
        private List<PlaceEntity> places;

        AsyncTaskAddPlacesData(List<PlaceEntity> places) {
            this.places = places;
        }

        @Override
        protected Void doInBackground(Context... context) {
            // Skips the database entirely on an empty list; otherwise all places go through one
            // insertPlaces call.
            if (!this.places.isEmpty()) {
                OfflineDatabase.getDatabase(context[0]).placeDao().insertPlaces(this.places);
            }
            return null;
        }
    }

    private static class AsyncTaskAddChecklistData extends AsyncTask<Context, Void, Void> {
        private List<ChecklistCheckitems> checklists;

        AsyncTaskAddChecklistData(List<ChecklistCheckitems> checklists) {
            this.checklists = checklists;
        }

        @Override
        protected Void doInBackground(Context... context) {
            // An empty list makes no database call.
            if (!this.checklists.isEmpty()) {
                ArrayList<CheckListEntity> lists = new ArrayList<>();
                ArrayList<CheckItemEntity> items = new ArrayList<>();

                // Splits each checklist-with-items pair into a flat list of checklists and a flat
                // list of all their items. Example: two checklists with 3 and 4 items give 2
                // checklist rows and 7 item rows.
                for (ChecklistCheckitems list : this.checklists) {
                    lists.add(list.checklist);
                    items.addAll(list.checkitems);
                }
                // Checklists are inserted before their items, each as one batch.
                OfflineDatabase.getDatabase(context[0]).checklistDao().insertChecklist(lists);
                OfflineDatabase.getDatabase(context[0]).checklistDao().insertCheckitems(items);
            }
            return null;
        }
    }


}
