/*
 * Lets the user pick one of a workspace's checklists from the local database, answer each of its
 * check items with a conform/non-conform choice or an amount, and pass the answered items on to
 * GroupPlaceSelectorActivity. The checklists arrive through an observed LiveData query; each
 * non-empty emission rebuilds the dropdown, and picking an entry rebuilds the item rows. The rows,
 * checkitems and editTexts share one position index, which the radio, resources and result
 * callbacks depend on. Creating a new checklist triggers a server fetch whose results are written
 * to the local database on a background thread. When the next screen returns OK, this one finishes
 * with OK too.
 */
package com.brasazo.appstoenjoy.newappenterprise.checklist;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.LiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.brasazo.appstoenjoy.newappenterprise.GroupPlaceSelectorActivity;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckItemEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.CheckListEntity;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.relations.ChecklistCheckitems;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChecklistSelectorActivity extends AppCompatActivity {

    private ImageButton backButton;
    private TextView nextButton;

    private TextView newChecklistButton;
    private TextView checklistName;
    private RotateLoading checklistLoading;
    private RotateLoading checkitemLoading;
    private ImageView downArrow;
    private CardView checklistCard;
    private CardView checklistListCard;
    private LinearLayout checklistListLinearLayout;
    private LinearLayout checkitemLinearLayout;

    /**
     * Non-deleted items of the selected checklist in display order; index i matches editTexts and
     * the position captured by row i's listeners. Null until a checklist is chosen, which is why
     * the next button starts disabled.
     */
    private List<CheckItemEntity> checkitems;
    /**
     * Checklist whose items are currently shown; set only by changeChecklist.
     */
    private ChecklistCheckitems selectedChecklist;
    /**
     * Last non-empty emission of the observed query; empty emissions leave it unchanged.
     */
    private List<ChecklistCheckitems> checklists;
    /**
     * Amount boxes, one per entry of checkitems at the same index.
     */
    private List<EditText> editTexts;


    /**
     * True once any checklist has been picked; it enables the next button and makes leaving or
     * switching checklists ask for confirmation.
     */
    private boolean selected = false;
    /**
     * Whether the dropdown card is expanded; showHideList flips it.
     */
    private boolean listShow = false;
    /**
     * Expanded dropdown height in pixels, computed in loadChecklist and used as the animation end
     * point.
     */
    private int listSize;


    /**
     * -1 means no place was passed in; only then are the place extras left off the next intent.
     */
    private int placeId = -1;
    private String placeName;

    private int userId;
    private int workspaceId = -1;


    private void disableNextButton(){
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.4f);
    }

    private void enableNextButton(){
        nextButton.setEnabled(true);
        nextButton.setAlpha(1.0f);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_selector);

        // A missing userId extra becomes 0.
        userId = getIntent().getIntExtra("userId",0);
        String place = getIntent().getStringExtra("placeName");
        // The place extras are read only when placeName is present, so placeId stays -1 if only
        // placeId was sent.
        if (place != null){
            placeId = getIntent().getIntExtra("placeId",-1);
            placeName = getIntent().getStringExtra("placeName");
        }
        workspaceId = getIntent().getIntExtra("workspaceId",-1);


        getReferences();
        setListeners();
        disableNextButton();


        // Loads the checklists half a second after creation on this thread's looper; until then
        // the spinner started in getReferences keeps turning.
        new Handler().postDelayed(this::getCheckList,500);

    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Runs before resources load, so a saved previousLanguage in the UserInfo preferences
        // decides which locale every string on this screen comes from; with none, the device
        // locale is kept.
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String lang = sharedPreferences.getString("previousLanguage",null);

        if (lang != null){
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase,new Locale(lang)));
        }else{
            super.attachBaseContext(newBase);
        }

    }

    private void getReferences(){
        backButton = findViewById(R.id.backButton);
        nextButton = findViewById(R.id.nextButton);
        checklistName = findViewById(R.id.checklistName);
        newChecklistButton = findViewById(R.id.newChecklistButton);
        // The checklist spinner is started here and keeps turning until loadChecklist stops it.
        checklistLoading = findViewById(R.id.groupLoading);
        checklistLoading.start();
        checkitemLoading = findViewById(R.id.checkitemLoading);
        downArrow = findViewById(R.id.downArrow);
        checklistCard = findViewById(R.id.checklistCard);
        checklistListCard = findViewById(R.id.checklistListCard);
        checklistListLinearLayout = findViewById(R.id.checklistListLinearLayout);
        checkitemLinearLayout = findViewById(R.id.checkitemLinearLayout);

    }


    private void setListeners(){

        newChecklistButton.setOnClickListener(view -> {
            toNewChecklistActivity();
        });

        backButton.setOnClickListener(view -> {
            goBack();
        });

        checklistCard.setOnClickListener(view -> {
            showHideList();
        });

        nextButton.setOnClickListener(view -> {
            toGroupPlaceSelector();
        });

    }

    /**
     * Reachable only after a checklist is chosen, because the next button stays disabled until
     * changeChecklist, so checkitems and editTexts are set.
     */
    private void toGroupPlaceSelector(){

        boolean conformityChecked = true;

        //Add amount

        for (int i = 0; i < checkitems.size() ; i++){
            // Pairing by index works because loadCheckitems adds the item and its box in the same
            // step.
            CheckItemEntity checkItemEntity = checkitems.get(i);
            EditText amount = editTexts.get(i);

            // Empty text stores null so the check below falls back to the conformity answer.
            // Text that does not parse as a number, such as ".", stores null too.
            if (amount.getText().toString().isEmpty()){
                checkItemEntity.setAmount(null);
            }else{
                try {
                    checkItemEntity.setAmount(Double.valueOf(amount.getText().toString()));
                } catch (NumberFormatException e) {
                    checkItemEntity.setAmount(null);
                }
            }

        }

        // Every checkitem needs either a conformity answer or an amount
        for (CheckItemEntity checkItemEntity : checkitems){
            // A conforme of -1 is treated as unanswered. Example: conforme -1 with amount "3.5"
            // passes; conforme -1 with a blank box fails, and one such item blocks the whole list.
            if (checkItemEntity.getConforme() == -1 && checkItemEntity.getAmount() == null){
                conformityChecked = false;
                break;
            }
        }

        if (conformityChecked){

            Intent intent = new Intent(getApplicationContext(), GroupPlaceSelectorActivity.class);

            // The cast makes putExtra take the Serializable overload; checkitems is only ever
            // assigned an ArrayList in loadCheckitems.
            intent.putExtra("checkitems",(ArrayList) checkitems);
            intent.putExtra("userId",userId);
            intent.putExtra("workspaceId",workspaceId);

            if (placeId != -1){
                intent.putExtra("placeId",placeId);
                intent.putExtra("placeName",placeName);

            }

            // Request code 123 is handled in onActivityResult, which closes this screen with OK
            // when the next one succeeds.
            startActivityForResult(intent,123);

        }else{

            new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(getResources().getString(R.string.check_all_fields_error_checklist_selector))
                    .setNegativeButton(getResources().getString(R.string.ok_message_global),null)
                    .setCancelable(false)
                    .show();

        }
    }

    private void goBack(){

        // Once a checklist is picked the typed answers would be lost on exit, so the user must
        // confirm; before that it closes at once.
        if (selected){
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.unsaved_changes_warning_checkitem_resources))
                    .setPositiveButton(getResources().getString(R.string.exit_message_global), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismissActivity();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel_button_global),null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }else{
            dismissActivity();
        }

    }

    private void dismissActivity(){
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Collapses the list, disables the card and clears old rows before observing, so no stale
     * entry can be tapped while loading. If the query emits an empty list, the spinner keeps
     * turning and the card stays disabled.
     */
    private void getCheckList(){

        if(listShow){
            showHideList();
        }

        checklistCard.setEnabled(false);
        checklistListLinearLayout.removeAllViews();
        downArrow.setVisibility(View.INVISIBLE);
        checklistLoading.start();

        LiveData<List<ChecklistCheckitems>> task = OfflineDatabase.getDatabase(getApplicationContext()).checklistDao().getChecklists(workspaceId);
        task.removeObservers(this);

        task.observe(this,checklistCheckitems -> {
            if (!checklistCheckitems.isEmpty()){
                this.checklists = checklistCheckitems;
                loadChecklist();
            }
        });
    }

    private void loadChecklist(){

        // Called on every non-empty emission, so rows are rebuilt from scratch rather than
        // appended.
        checklistListLinearLayout.removeAllViews();

        if(listShow){
            showHideList();
        }

        // Show at most 5 rows of 48dp each
        Integer sizeDp;
        // Example: 3 checklists give 144 dp, 8 give 240 dp, and the rest scroll; applyDimension
        // multiplies by display density, so 144 dp becomes 288 px at density 2.0.
        if (checklists.size()<5)
            sizeDp = checklists.size()*48;
        else
            sizeDp = 5*48;

        listSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                sizeDp, getResources().getDisplayMetrics());

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        for (ChecklistCheckitems checklist : checklists){
            View item = inflater.inflate(R.layout.item_workgroup_list_map,null);
            TextView buttonText = item.findViewById(R.id.workgroupName);
            buttonText.setText(checklist.checklist.getChecklistName());
            // Each row's listener captures its own checklist entry.
            item.setOnClickListener(view -> {
                checklistSelected(checklist);
            });
            checklistListLinearLayout.addView(item);
        }

        // The spinner stops and the card is re-enabled only after all rows exist.
        checklistLoading.stop();
        downArrow.setVisibility(View.VISIBLE);
        checklistCard.setEnabled(true);

    }

    /**
     * The dropdown is collapsed first; if a checklist is already in use, switching asks for
     * confirmation because rebuilding the rows discards the answers already entered.
     */
    private void checklistSelected(ChecklistCheckitems checklist){

        showHideList();

        if (selected){
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.change_checklist_checklist_selector))
                    .setPositiveButton(getResources().getString(R.string.change_button_global), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            changeChecklist(checklist);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel_button_global),null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        }else{
            changeChecklist(checklist);
        }

    }

    /**
     * Marks the screen as selected and enables next before rebuilding the rows for the new
     * checklist.
     */
    private void changeChecklist(ChecklistCheckitems checklist){

        checklistName.setText(checklist.checklist.getChecklistName());
        selected = true;
        enableNextButton();
        selectedChecklist = checklist;

        checkitemLinearLayout.removeAllViews();

        loadCheckitems();

    }


    /**
     * Replaces checkitems and editTexts with new lists, so earlier positions and answers no longer
     * apply.
     */
    private void loadCheckitems(){

        editTexts = new ArrayList<>();
        checkitems = new ArrayList<>();

        // Position among the non-deleted checkitems shown
        int hmg = 0;

        List<CheckItemEntity> checkListItems = selectedChecklist.checkitems;
        LayoutInflater inflater = LayoutInflater.from(this);

        // Example: items A, B (deleted), C give A position 0 and C position 1; a separator follows
        // each row, so child indexes in checkitemLinearLayout do not equal positions.
        for (int i = 0; i < checkListItems.size() ; i++){

            CheckItemEntity checkItem = checkListItems.get(i);

            if (!checkItem.isDeleted()){
                View view = inflater.inflate(R.layout.item_checkitem,null);
                // The lambdas need an effectively final copy of the running position.
                int finalHmg = hmg;
                ((RadioGroup) view.findViewById(R.id.radioGroup)).setOnCheckedChangeListener((radioGroup, i1) -> checkgroupChanged(radioGroup,i1, finalHmg));

                EditText editText = view.findViewById(R.id.amountEditText);

                editTexts.add(editText);

                checkitems.add(checkItem);

                TextView checkitemName = view.findViewById(R.id.checkitemName);
                checkitemName.setText(checkItem.getCheckitemName());

                ImageButton resourcesButton = view.findViewById(R.id.resourcesButton);
                resourcesButton.setImageResource(R.drawable.gallery_button);
                resourcesButton.setOnClickListener(view1 -> {
                    addResources(finalHmg);
                });

                checkitemLinearLayout.addView(view);

                View separator = inflater.inflate(R.layout.item_white_separator_20,null);
                checkitemLinearLayout.addView(separator);

                hmg++;

            }


        }

    }

    private void checkgroupChanged(RadioGroup radioGroup, int i, int position){

        // Writes the answer straight into the entity held in checkitems, which is the object sent
        // on later.
        CheckItemEntity checkItemEntity = checkitems.get(position);

        // Any checked id other than the conform button, including -1 from a cleared group, records
        // 0.
        if (i == R.id.conformRadioButton)
            checkItemEntity.setConforme(1);
        else
            checkItemEntity.setConforme(0);

    }

    private void addResources(int position){

        // Sends the item with its position; the result under request code 200 replaces the entry
        // at that same position.
        CheckItemEntity checkItemEntity = checkitems.get(position);

        Intent intent = new Intent(getApplicationContext(), CheckitemResourcesActivity.class);
        intent.putExtra("checkitem",checkItemEntity);
        intent.putExtra("position",position);
        startActivityForResult(intent,200);

    }

    /**
     * The flag flips immediately and the card height animates between 0 and listSize over 300 ms;
     * each call starts from its end value, not from the current height.
     */
    private void showHideList() {

        if (listShow) {

            listShow = false;

            ValueAnimator mAnimator = ValueAnimator.ofInt(listSize, 0).setDuration(300);
            mAnimator.addUpdateListener(animation -> {
                Integer value = (Integer) animation.getAnimatedValue();
                checklistListCard.getLayoutParams().height = value.intValue();
                checklistListCard.requestLayout();
            });

            AnimatorSet set = new AnimatorSet();

            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.play(mAnimator);

            set.start();

        }else{

            listShow = true;

            ValueAnimator mAnimator = ValueAnimator.ofInt(0, listSize).setDuration(300);
            mAnimator.addUpdateListener(animation -> {
                Integer value = (Integer) animation.getAnimatedValue();
                checklistListCard.getLayoutParams().height = value.intValue();
                checklistListCard.requestLayout();
            });

            AnimatorSet set = new AnimatorSet();

            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.play(mAnimator);

            set.start();
        }

    }

    /**
     * Request code 120 makes onActivityResult refresh the checklists from the server when the new
     * checklist screen returns OK.
     */
    private void toNewChecklistActivity(){
        Intent intent = new Intent(getApplicationContext(),NewChecklistActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("workspaceId",workspaceId);
        startActivityForResult(intent,120);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Each branch needs RESULT_OK; any other result or request code goes to the superclass.
        if (requestCode == 120 && resultCode == RESULT_OK){
            refreshData();
        }else if (requestCode == 200 && resultCode == RESULT_OK){
            // The returned item is a deserialized object that takes the place of the old one at
            // its position; the position defaults to 0 if the extra is missing.
            int position = data.getIntExtra("position",0);
            CheckItemEntity checkItemEntity = (CheckItemEntity)data.getSerializableExtra("checkitem");
            checkitems.set(position,checkItemEntity);
        }else if (requestCode == 123 && resultCode == RESULT_OK){

            // An empty intent only carries RESULT_OK back to the caller.
            Intent response = new Intent();
            setResult(Activity.RESULT_OK, response);
            ChecklistSelectorActivity.this.finish();

        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void refreshData(){

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        // Asks Firebase for a forced-refresh ID token and sends it with the request; if getting
        // the token fails, nothing else happens.
        firebaseAuth.getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()){

                // The endpoint takes a list of workspace ids; only the current one is sent.
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(workspaceId);

                Call<List<ChecklistCheckitems>> call = ApiAdapter.getEndpointApi().getChecklistData(task.getResult().getToken(),ids);

                call.enqueue(new Callback<List<ChecklistCheckitems>>() {
                    @Override
                    public void onResponse(Call<List<ChecklistCheckitems>> call, Response<List<ChecklistCheckitems>> response) {

                        // A null body means nothing is stored, and a failed call is only logged.
                        if (response.body() != null)
                            new AsyncTaskAddChecklistData(response.body()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR ,getApplicationContext());
                    }

                    @Override
                    public void onFailure(Call<List<ChecklistCheckitems>> call, Throwable t) {
                        Log.d("RefreshingData","ErrorChecklistData: " + t.getLocalizedMessage());
                    }
                });

            }
        });

    }


    /**
     * Static so it holds no reference to the activity; it gets the application context as its
     * execute parameter and uses contexts[0] to open the database.
     */
    static class AsyncTaskAddChecklistData extends AsyncTask<Context, Void, Void> {

        private List<ChecklistCheckitems> checklists;

        AsyncTaskAddChecklistData(List<ChecklistCheckitems> checklists){
            this.checklists = checklists;
        }

        @Override
        protected Void doInBackground(Context... contexts) {

            // An empty response writes nothing.
            if (!checklists.isEmpty()){

                List<CheckListEntity> checklistEntities = new ArrayList<>();
                List<CheckItemEntity> checkitemEntities = new ArrayList<>();

                // Flattens each checklist and its items into two lists so each table gets one bulk
                // insert, with checklists written before their items.
                for (ChecklistCheckitems checklist : checklists){
                    checklistEntities.add(checklist.checklist);
                    checkitemEntities.addAll(checklist.checkitems);
                }

                //Add checklist to db
                OfflineDatabase.getDatabase(contexts[0]).checklistDao().insertChecklist(checklistEntities);

                //Add checkitems to db
                OfflineDatabase.getDatabase(contexts[0]).checklistDao().insertCheckitems(checkitemEntities);

            }

            return null;
        }
    }

}
