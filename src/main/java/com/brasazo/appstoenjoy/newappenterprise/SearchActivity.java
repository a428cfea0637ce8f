/*
 * Builds a search-filter screen with four lists (tags, users, workgroups, places) and an optional
 * from/to date range. Each list is fetched from the backend with a fresh Firebase ID token and
 * inflated as checkbox rows inside a collapsible card. Each checkbox change updates one of four
 * checked lists, rewrites that card's summary text and enables or disables the search button. A
 * card stays disabled, with its spinner running, until its own fetch returns a body. Clicking a
 * card animates its list between zero and a height computed when the rows were loaded. Search
 * packs the ids and dates into an Intent for SearchResultActivity, and this screen finishes when
 * that one returns RESULT_OK.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.CustomDatePickerDialog;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Place;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Tag;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UserInfo;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Workgroup;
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
 * All filter state lives in the fields below. onCreate only passes savedInstanceState to super, so
 * each new instance starts from the Intent and four fresh fetches, with nothing selected.
 */
public class SearchActivity extends AppCompatActivity {
    private ImageButton backArrow;
    private CardView searchButton;
    private CardView tagView, userView, groupView, fromView, toView, placesView;

    private LinearLayout tagLinearLayout, userLinearLayout, groupLinearLayout, placesLinearLayout;
    private CardView tagList, userList, groupList, placesList;
    private RotateLoading tagLoading, userLoading, groupLoading, placesLoading;
    private ImageView tagArrow, userArrow, groupArrow, placesArrow;
    /**
     * Both ids are read from the launching Intent and default to -1 when absent. They go into the
     * fetch requests and are forwarded unchanged to SearchResultActivity.
     */
    private int userId, workspaceId;

    /**
     * Selections are kept in the order the user checked them, and that order drives both the
     * summary text and the order of ids sent on search. Unchecking removes an entry by matching
     * getId(), not by object identity.
     */
    private ArrayList<Tag> checkedTags = new ArrayList<>();
    private ArrayList<UserInfo> checkedUsers = new ArrayList<>();
    private ArrayList<Workgroup> checkedGroups = new ArrayList<>();
    private ArrayList<com.brasazo.appstoenjoy.newappenterprise.pojo.Place> checkedPlaces = new ArrayList<>();

    /**
     * Tracks whether each card's list is expanded. The flag is flipped before its animation
     * starts, so a second click always runs the opposite animation from its full start value.
     */
    private boolean tagShow = false, userShow = false, groupShow = false, placesShow = false;
    /**
     * Expanded heights in pixels, set by the load methods. They stay 0 until a fetch succeeds, and
     * the matching card is only enabled after that, so an expand never targets 0.
     */
    private int tagsHeight = 0, usersHeight = 0, groupsHeight = 0, placesHeight = 0;

    private TextView tagName, userName, groupName, placesName, fromName, toName;

    /**
     * Null until the user accepts a date in the matching dialog. A null date is sent to the
     * results screen as the string "null".
     */
    private Date fromDate, toDate;
    /**
     * Holds whichever date dialog was opened last. Both date flows share this field, and each
     * accept handler reads the picked date back from it.
     */
    private CustomDatePickerDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        userId = getIntent().getIntExtra("userId", -1);
        workspaceId = getIntent().getIntExtra("workspaceId", -1);
        // Views must be bound before the fetches start, because the fetch callbacks stop spinners
        // and enable cards that are looked up here.
        getReferences();
        // The four fetches run independently and may complete in any order. Each callback only
        // touches its own card, so the order does not matter.
        getTags();
        getUsers();
        getGroups();
        getPlaces();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate inflates anything, so resources resolve in the saved language. With
        // no saved value, the base context and system locale are used as they are.
        SharedPreferences preferences = base.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String previousLanguage = preferences.getString("previousLanguage", null);
        if (previousLanguage != null) {
            super.attachBaseContext(LanguageUtils.changeLanguage(base, new Locale(previousLanguage)));
        } else {
            super.attachBaseContext(base);
        }
    }

    private void getReferences(){
        backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(v -> {finish();});
        searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(v -> toSearchResultActivity());
        // Starts disabled because nothing is selected yet. Only a checkbox check or an accepted
        // date enables it again.
        disableSearchButton();
        tagView = findViewById(R.id.tagView);
        tagView.setOnClickListener(v -> showHideTags());
        // Each card stays unclickable until its list arrives, since its expand height is still 0
        // before then. The same holds for the user, group and places cards below.
        tagView.setEnabled(false);
        tagList = findViewById(R.id.tagList);
        tagLinearLayout = findViewById(R.id.tagLinearLayout);
        tagName = findViewById(R.id.tagName);
        tagArrow = findViewById(R.id.tagArrow);
        tagLoading = findViewById(R.id.tagLoading);
        // Each spinner runs until its fetch callback stops it, on success, null body or failure
        // alike.
        tagLoading.start();
        userView = findViewById(R.id.userView);
        userView.setOnClickListener(v -> showHideUsers());
        userView.setEnabled(false);
        userList = findViewById(R.id.userList);
        userLinearLayout = findViewById(R.id.userLineaLayout);
        userName = findViewById(R.id.userName);
        userArrow = findViewById(R.id.userArrow);
        userLoading = findViewById(R.id.userLoading);
        userLoading.start();
        groupView = findViewById(R.id.groupView);
        groupView.setOnClickListener(v -> showHideGroups());
        groupView.setEnabled(false);
        groupList = findViewById(R.id.groupList);
        groupLinearLayout = findViewById(R.id.groupLinearLayout);
        groupName = findViewById(R.id.groupName);
        groupArrow = findViewById(R.id.groupArrow);
        groupLoading = findViewById(R.id.groupLoading);
        groupLoading.start();
        placesView = findViewById(R.id.placesView);
        placesView.setOnClickListener(v -> showHidePlaces());
        placesView.setEnabled(false);
        placesList = findViewById(R.id.placesList);
        placesLinearLayout = findViewById(R.id.placesLinearLayout);
        placesName = findViewById(R.id.placesName);
        placesArrow = findViewById(R.id.placesArrow);
        placesLoading = findViewById(R.id.placesLoading);
        placesLoading.start();
        fromView = findViewById(R.id.fromView);
        // The from and to cards are clickable at once, because their dialogs need no fetched data.
        fromView.setOnClickListener(v-> showFromDateDialog());
        fromName = findViewById(R.id.fromName);
        toView = findViewById(R.id.toView);
        toView.setOnClickListener(v -> showToDateDialog());
        toName = findViewById(R.id.toName);
    }

    /**
     * This method can only disable the button. After a list becomes empty it checks all six
     * filters and turns search off only when none is set. Enabling is done directly by the check
     * and date handlers.
     */
    private void checkSearchButton(){
        if(checkedTags.isEmpty() && checkedUsers.isEmpty() && checkedGroups.isEmpty() && checkedPlaces.isEmpty() && fromDate == null && toDate == null){
            disableSearchButton();
        }
    }

    private void getPlaces(){
        // Every fetch first asks Firebase for a force-refreshed ID token, so a signed-in user is
        // required here. A failed token task, a response with a null body, or a network failure
        // all stop the loader and leave the header disabled.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    // The token is passed as the first argument. Places are requested for both the
                    // workspace and the user.
                    ApiAdapter.getEndpointApi().getSearchPlaces(task.getResult().getToken(), workspaceId, userId).enqueue(new Callback<List<Place>>() {
                        @Override
                        public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                            if(response.body() != null){
                                // Rows are added before the card is enabled, so placesHeight is
                                // already set by the time a click can expand the list.
                                loadPlaces(response.body());
                                placesLoading.stop();
                                placesArrow.setVisibility(View.VISIBLE);
                                placesView.setEnabled(true);
                            }
                            else{
                                placesLoading.stop();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Place>> call, Throwable t) {
                            placesLoading.stop();
                        }
                    });
                }
                else{
                    placesLoading.stop();
                }
            }
        });
    }

    /**
     * Inflates one checkbox row per place into placesLinearLayout, reusing the group row layout,
     * and then sizes the expanded card. An empty list adds no rows and leaves the height at 0.
     */
    private void loadPlaces(List<com.brasazo.appstoenjoy.newappenterprise.pojo.Place> places){
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        for (com.brasazo.appstoenjoy.newappenterprise.pojo.Place place : places) {
            // The row is inflated with a null parent, so attributes on the row root that need a
            // parent are not turned into layout params. addView then attaches the row to the list.
            View itemView = layoutInflater.inflate(R.layout.group_filter_item, null);
            TextView name = itemView.findViewById(R.id.groupNameTextView);
            name.setText(place.getName());
            CheckBox checkBox = itemView.findViewById(R.id.checkBox);
            // Each listener captures its own place, so a change reports exactly the item of that
            // row to placeChecked.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    placeChecked(place, isChecked);
                }
            });
            // Clicking anywhere on the row toggles the box, which fires the listener above. A row
            // click and a box click therefore take the same path.
            itemView.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
            placesLinearLayout.addView(itemView);
        }

        // Each row gets 60dp and the card is capped at five rows. For example, 3 places give 180dp
        // and 8 places give 300dp, so the card is never taller than five rows.
        Integer heightDp = places.size() < 5 ? places.size() * 60 : 5 * 60;
        Resources r = getResources();
        // Converts dp to pixels with the screen density. At density 2.0, 180dp becomes 360px, and
        // the float is truncated when it is stored.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightDp,
                r.getDisplayMetrics()
        );
        placesHeight =(int) px;
    }

    private void getTags(){
        // Same fetch pattern as getPlaces. Tags are requested by workspace only, with no
        // userId.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    ApiAdapter.getEndpointApi().getAllTags(task.getResult().getToken(), workspaceId).enqueue(new Callback<List<Tag>>() {
                        @Override
                        public void onResponse(Call<List<Tag>> call, Response<List<Tag>> response) {
                            if(response.body() != null){
                                // As with places, rows and tagsHeight are set before tagView
                                // becomes clickable.
                                loadTags(response.body());
                                tagLoading.stop();
                                tagArrow.setVisibility(View.VISIBLE);
                                tagView.setEnabled(true);
                            }
                            else{
                                tagLoading.stop();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Tag>> call, Throwable t) {
                            tagLoading.stop();
                        }
                    });
                }
                else{
                    tagLoading.stop();
                }
            }
        });
    }

    /**
     * Builds the tag rows the same way loadPlaces does, but picks each label by language.
     */
    private void loadTags(List<Tag> tags) {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        for (Tag tag : tags) {
            View itemView = layoutInflater.inflate(R.layout.group_filter_item, null);
            TextView name = itemView.findViewById(R.id.groupNameTextView);
            // The English name is used only when the default locale's display language reads
            // exactly "English" and the tag has one. Otherwise the base tag name is shown.
            if(Locale.getDefault().getDisplayLanguage().equals("English"))
            {
                if(tag.getTagNameEN() != null){
                    name.setText(tag.getTagNameEN());
                }
                else{
                    name.setText(tag.getTagName());
                }
            }
            else{
                name.setText(tag.getTagName());
            }
            CheckBox checkBox = itemView.findViewById(R.id.checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    tagChecked(tag, isChecked);
                }
            });
            // Row clicks toggle the checkbox, so tagChecked runs once for every click, wherever it
            // lands.
            itemView.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
            tagLinearLayout.addView(itemView);
        }

        // Uses the same five-row cap: 12 tags give 300dp, the same as 5 tags.
        Integer heightDp = tags.size() < 5 ? tags.size() * 60 : 5 * 60;
        Resources r = getResources();
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightDp,
                r.getDisplayMetrics()
        );
        tagsHeight =(int) px;
    }

    /**
     * Applies one checkbox change to checkedTags and rebuilds the card label from the whole list
     * each time, not incrementally.
     */
    private void tagChecked(Tag tag, boolean isChecked) {
        // Rows start unchecked and the listener fires only on a real change, so an uncheck always
        // follows a check of the same row and its id is found. remove is called with this int
        // index, not with the object.
        int delete = -1;
        if(!isChecked){
            for (int i = 0; i < checkedTags.size(); i++) {
                if(checkedTags.get(i).getId() == tag.getId()){
                    delete = i;
                    break;
                }
            }
            checkedTags.remove(delete);
        }
        else{
            checkedTags.add(tag);
            // Any new check enables search. An uncheck only affects the button when this list
            // becomes empty, below.
            enableSearchButton();
        }

        // When the list is empty, the prompt text comes back and checkSearchButton decides whether
        // any other filter still holds.
        if(checkedTags.isEmpty()){
            tagName.setText(getResources().getString(R.string.select_tags_edit_waypint));
            checkSearchButton();
        }
        else{
            // Joins the names with ", " and no trailing separator, so two tags A and B read "A,
            // B".
            String names = "";
            for (int i = 0; i < checkedTags.size(); i++) {
                Tag selectedTag = checkedTags.get(i);
                String name;
                // Uses the same language rule as loadTags, so the summary matches the row labels.
                if(Locale.getDefault().getDisplayLanguage().equals("English"))
                {
                    if(selectedTag.getTagNameEN() != null){
                        name = selectedTag.getTagNameEN();
                    }
                    else{
                        name = selectedTag.getTagName();
                    }
                }
                else{
                    name = selectedTag.getTagName();
                }
                if(i != checkedTags.size() - 1){
                    names += name + ", ";
                }
                else{
                    names += name;
                }
            }
            tagName.setText(names);
        }
    }

    private void getUsers(){
        // Same fetch pattern. Users are requested by workspace only.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    ApiAdapter.getEndpointApi().getFilterUsers(task.getResult().getToken(), workspaceId).enqueue(new Callback<List<UserInfo>>() {
                        @Override
                        public void onResponse(Call<List<UserInfo>> call, Response<List<UserInfo>> response) {
                            if(response.body() != null){
                                // Rows and usersHeight are set before userView is enabled.
                                loadUsers(response.body());
                                userLoading.stop();
                                userArrow.setVisibility(View.VISIBLE);
                                userView.setEnabled(true);
                            }
                            else{
                                userLoading.stop();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<UserInfo>> call, Throwable t) {
                            userLoading.stop();
                        }
                    });
                }
                else{
                    userLoading.stop();
                }
            }
        });
    }

    /**
     * Row labels show getUserName() directly, with no fallback. The summary in userChecked falls
     * back to the email instead.
     */
    private void loadUsers(List<UserInfo> users) {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        for (UserInfo user : users) {
            View itemView = layoutInflater.inflate(R.layout.group_filter_item, null);
            TextView name = itemView.findViewById(R.id.groupNameTextView);
            name.setText(user.getUserName());
            CheckBox checkBox = itemView.findViewById(R.id.checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    userChecked(user, isChecked);
                }
            });
            itemView.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
            userLinearLayout.addView(itemView);
        }

        // Uses the same 60dp-per-row sizing with a five-row cap as the other lists.
        Integer heightDp = users.size() < 5 ? users.size() * 60 : 5 * 60;
        Resources r = getResources();
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightDp,
                r.getDisplayMetrics()
        );
        usersHeight =(int) px;
    }

    /**
     * Keeps checkedUsers in step with one checkbox change, with the same remove-by-id and
     * rebuild-label steps as tagChecked.
     */
    private void userChecked(UserInfo user, boolean isChecked) {
        int delete = -1;
        if(!isChecked){
            for (int i = 0; i < checkedUsers.size(); i++) {
                if(checkedUsers.get(i).getId() == user.getId()){
                    delete = i;
                    break;
                }
            }
            checkedUsers.remove(delete);
        }
        else{
            checkedUsers.add(user);
            // Checking any user enables search immediately.
            enableSearchButton();
        }

        // When the last user is unchecked, the prompt returns and the other filters are rechecked.
        if(checkedUsers.isEmpty()){
            userName.setText(getResources().getString(R.string.select_users_search));
            checkSearchButton();
        }
        else{
            String names = "";
            for (int i = 0; i < checkedUsers.size(); i++) {
                UserInfo selectedUser = checkedUsers.get(i);
                // The summary starts from the email and switches to the user name when there is
                // one, so a user without a name is still listed.
                String name = selectedUser.getEmail();
                if(selectedUser.getUserName() != null){
                    name = selectedUser.getUserName();
                }
                if(i != checkedUsers.size() - 1){
                    names += name + ", ";
                }
                else{
                    names += name;
                }
            }
            userName.setText(names);
        }
    }

    /**
     * Uses the same fetch pattern. Workgroups are requested for both the workspace and the user,
     * like places.
     */
    private void getGroups(){
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    ApiAdapter.getEndpointApi().getFilterWorkgroups(task.getResult().getToken(), workspaceId, userId).enqueue(new Callback<List<Workgroup>>() {
                        @Override
                        public void onResponse(Call<List<Workgroup>> call, Response<List<Workgroup>> response) {
                            if(response.body() != null){
                                // Rows and groupsHeight are set before groupView becomes
                                // clickable.
                                loadGroups(response.body());
                                groupLoading.stop();
                                groupArrow.setVisibility(View.VISIBLE);
                                groupView.setEnabled(true);
                            }
                            else{
                                groupLoading.stop();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Workgroup>> call, Throwable t) {
                            groupLoading.stop();
                        }
                    });
                }
                else{
                    groupLoading.stop();
                }
            }
        });
    }

    /**
     * Builds one checkbox row per workgroup, labelled with its workgroup name, and sizes the card
     * with the same five-row cap.
     */
    private void loadGroups(List<Workgroup> groups) {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        for (Workgroup group : groups) {
            View itemView = layoutInflater.inflate(R.layout.group_filter_item, null);
            TextView name = itemView.findViewById(R.id.groupNameTextView);
            name.setText(group.getWorkgroupName());
            CheckBox checkBox = itemView.findViewById(R.id.checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupChecked(group, isChecked);
                }
            });
            itemView.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
            groupLinearLayout.addView(itemView);
        }

        Integer heightDp = groups.size() < 5 ? groups.size() * 60 : 5 * 60;
        Resources r = getResources();
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightDp,
                r.getDisplayMetrics()
        );
        groupsHeight =(int) px;
    }

    /**
     * Applies one checkbox change to checkedGroups, matching by getId() on uncheck, and rebuilds
     * the label.
     */
    private void groupChecked(Workgroup group, boolean isChecked) {
        int delete = -1;
        if(!isChecked){
            for (int i = 0; i < checkedGroups.size(); i++) {
                if(checkedGroups.get(i).getId() == group.getId()){
                    delete = i;
                    break;
                }
            }
            checkedGroups.remove(delete);
        }
        else{
            checkedGroups.add(group);
            enableSearchButton();
        }

        // An empty selection restores the prompt and lets checkSearchButton decide whether search
        // stays on.
        if(checkedGroups.isEmpty()){
            groupName.setText(getResources().getString(R.string.select_groups_search));
            checkSearchButton();
        }
        else{
            String names = "";
            for (int i = 0; i < checkedGroups.size(); i++) {
                Workgroup selectedGroup = checkedGroups.get(i);
                // Joins the selected names in check order with ", " between them.
                if(i != checkedGroups.size() - 1){
                    names += selectedGroup.getWorkgroupName() + ", ";
                }
                else{
                    names += selectedGroup.getWorkgroupName();
                }
            }
            groupName.setText(names);
        }
    }

    /**
     * Applies one checkbox change to checkedPlaces and rebuilds the places summary the same way
     * the other check handlers do.
     */
    private void placeChecked(com.brasazo.appstoenjoy.newappenterprise.pojo.Place place, boolean isChecked) {
        int delete = -1;
        if(!isChecked){
            for (int i = 0; i < checkedPlaces.size(); i++) {
                if(checkedPlaces.get(i).getId() == place.getId()){
                    delete = i;
                    break;
                }
            }
            checkedPlaces.remove(delete);
        }
        else{
            checkedPlaces.add(place);
            enableSearchButton();
        }

        // When the last place is unchecked, the prompt comes back and the remaining filters are
        // checked.
        if(checkedPlaces.isEmpty()){
            placesName.setText(getResources().getString(R.string.select_places_search));
            checkSearchButton();
        }
        else{
            String names = "";
            for (int i = 0; i < checkedPlaces.size(); i++) {
                com.brasazo.appstoenjoy.newappenterprise.pojo.Place selectedPlace = checkedPlaces.get(i);
                // The summary lists the place names in the order they were checked, separated by
                // ", ".
                if(i != checkedPlaces.size() - 1){
                    names += selectedPlace.getName() + ", ";
                }
                else{
                    names += selectedPlace.getName();
                }
            }
            placesName.setText(names);
        }
    }

    /**
     * Animates the tag card's height over 300ms, from 0 to tagsHeight when the list was hidden and
     * from tagsHeight to 0 when it was shown.
     */
    private void showHideTags() {
        if(tagShow){
            tagShow = false;
            // Collapsing always starts from the full height, even if an expand is still running.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(tagsHeight, 0).setDuration(300);
            valueAnimator.addUpdateListener(animation -> {
                // get the new height.
                int value = (int) animation.getAnimatedValue();
                // Each frame writes the value into the card's existing layout params.
                // requestLayout makes the new height get measured, and without it the card would
                // not visibly resize.
                ViewGroup.LayoutParams layoutParams = tagList.getLayoutParams();
                layoutParams.height = value;
                tagList.requestLayout();
            });
            AnimatorSet animatorSet = new AnimatorSet();
            // The interpolator sits on the set, so the height change eases in and out.
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(valueAnimator);
            animatorSet.start();
        }
        else{
            tagShow = true;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, tagsHeight).setDuration(300);
            valueAnimator.addUpdateListener(animation -> {
                // get the new height.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = tagList.getLayoutParams();
                layoutParams.height = value;
                tagList.requestLayout();
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(valueAnimator);
            animatorSet.start();
        }

    }

    /**
     * Works like showHideTags, but on userList, userShow and usersHeight.
     */
    private void showHideUsers(){
        if(userShow){
            userShow = false;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(usersHeight, 0).setDuration(300);
            valueAnimator.addUpdateListener(animation -> {
                // get the new height.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = userList.getLayoutParams();
                layoutParams.height = value;
                userList.requestLayout();
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(valueAnimator);
            animatorSet.start();
        }
        else{
            userShow = true;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, usersHeight).setDuration(300);
            valueAnimator.addUpdateListener(animation -> {
                // get the new height.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = userList.getLayoutParams();
                layoutParams.height = value;
                userList.requestLayout();
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(valueAnimator);
            animatorSet.start();
        }
    }

    /**
     * Works like showHideTags, but on groupList, groupShow and groupsHeight.
     */
    private void showHideGroups(){
        if(groupShow){
            groupShow = false;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(groupsHeight, 0).setDuration(300);
            valueAnimator.addUpdateListener(animation -> {
                // get the new height.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = groupList.getLayoutParams();
                layoutParams.height = value;
                groupList.requestLayout();
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(valueAnimator);
            animatorSet.start();
        }
        else{
            groupShow = true;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, groupsHeight).setDuration(300);
            valueAnimator.addUpdateListener(animation -> {
                // get the new height.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = groupList.getLayoutParams();
                layoutParams.height = value;
                groupList.requestLayout();
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(valueAnimator);
            animatorSet.start();
        }
    }

    /**
     * Works like showHideTags, but on placesList, placesShow and placesHeight.
     */
    private void showHidePlaces(){
        if(placesShow){
            placesShow = false;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(placesHeight, 0).setDuration(300);
            valueAnimator.addUpdateListener(animation -> {
                // get the new height.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = placesList.getLayoutParams();
                layoutParams.height = value;
                placesList.requestLayout();
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(valueAnimator);
            animatorSet.start();
        }
        else{
            placesShow = true;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, placesHeight).setDuration(300);
            valueAnimator.addUpdateListener(animation -> {
                // get the new height.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = placesList.getLayoutParams();
                layoutParams.height = value;
                placesList.requestLayout();
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(valueAnimator);
            animatorSet.start();
        }
    }

    /**
     * Opens the picker for the start date with null, toDate and the current fromDate.
     * showToDateDialog mirrors this with fromDate, null and toDate, so each dialog receives the
     * other end of the range plus its own current value.
     */
    private void showFromDateDialog(){
        dialog = new CustomDatePickerDialog(this, null, toDate, fromDate);
        // A transparent window background means only the dialog's own layout is drawn.
        dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.cancelButton.setOnClickListener(v -> {dialog.dismisDialog();});
        // Accept goes through getFromDate, which reads the picker before closing the dialog.
        // Cancel just closes it and leaves fromDate unchanged.
        dialog.acceptButton.setOnClickListener(v -> getFromDate());
        dialog.showDialog();
    }

    /**
     * Stores the picked start date, shows it on the card and enables search.
     */
    private void getFromDate(){
        fromDate = dialog.getDateFromPicker();
        dialog.dismisDialog();
        // The on-screen format is day/month/year, while toSearchResultActivity sends
        // year-month-day. The pattern uses the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = simpleDateFormat.format(fromDate);
        fromName.setText(formattedDate);
        enableSearchButton();
    }

    /**
     * Opens the end-date picker with fromDate in the second slot and the current toDate last.
     */
    private void showToDateDialog(){
        dialog = new CustomDatePickerDialog(this, fromDate, null, toDate);
        dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.cancelButton.setOnClickListener(v -> {dialog.dismisDialog();});
        dialog.acceptButton.setOnClickListener(v -> getToDate());
        dialog.showDialog();
    }

    /**
     * Stores the picked end date, shows it in the same day/month/year format and enables search.
     */
    private void getToDate(){
        toDate = dialog.getDateFromPicker();
        dialog.dismisDialog();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDate = simpleDateFormat.format(toDate);
        toName.setText(formattedDate);
        enableSearchButton();
    }

    /**
     * Packs the filters into Intent extras: both ids, the dates as yyyy-MM-dd or the string
     * "null", and four Integer lists of selected ids in check order.
     */
    private void toSearchResultActivity(){
        Intent intent = new Intent(getApplicationContext(), SearchResultActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("workspaceId", workspaceId);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if(fromDate != null){
            intent.putExtra("fromDate", simpleDateFormat.format(fromDate));
        }
        else{
            // Both branches put a String, so the receiver can read the extra the same way whether
            // or not a date was picked.
            intent.putExtra("fromDate", "null");
        }
        if(toDate != null){
            intent.putExtra("toDate", simpleDateFormat.format(toDate));
        }
        else{
            intent.putExtra("toDate", "null");
        }

        // Only ids are sent, not the objects. An empty selection still sends an empty list rather
        // than leaving the extra out.
        ArrayList<Integer> tagsId = new ArrayList<>();
        for (Tag tag:checkedTags) {
            tagsId.add(tag.getId());
        }
        // An ArrayList is Serializable, so putExtra stores this list as a Serializable extra.
        intent.putExtra("tagIds", tagsId);

        ArrayList<Integer> groupsId = new ArrayList<>();
        for (Workgroup group:checkedGroups) {
            groupsId.add(group.getId());
        }
        intent.putExtra("groupIds", groupsId);

        ArrayList<Integer> usersId = new ArrayList<>();
        for (UserInfo user:checkedUsers) {
            usersId.add(user.getId());
        }
        intent.putExtra("userIds", usersId);

        ArrayList<Integer> placesId = new ArrayList<>();
        for (com.brasazo.appstoenjoy.newappenterprise.pojo.Place place:checkedPlaces) {
            placesId.add(place.getId());
        }
        intent.putExtra("placeIds", placesId);

        // Request code 123 lets onActivityResult recognise this launch.
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the results screen closes this one too. Any other result leaves the
        // filters in place so the user can adjust them.
        if(requestCode == 123 && resultCode == RESULT_OK){
            finish();
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The disabled state blocks clicks and dims the button to 40% alpha. enableSearchButton
     * restores full opacity.
     */
    private void disableSearchButton(){
        searchButton.setEnabled(false);
        searchButton.setAlpha(0.4f);
    }

    private void enableSearchButton(){
        searchButton.setEnabled(true);
        searchButton.setAlpha(1f);
    }
}
