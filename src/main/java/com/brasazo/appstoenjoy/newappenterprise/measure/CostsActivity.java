/*
 * Shows the costs of one measure sorted into cost groups and lets the user enter an amount, and an
 * optional extra amount, for each cost before uploading the non-zero ones. onCreate reads the ids
 * from the intent, then getGroups fetches the groups with a fresh Firebase ID token, fills the
 * drop-down list, selects the first group and calls getCosts, which rebuilds the rows through
 * loadCosts. Three parallel lists (allCosts, allEditTexts, allExtraEditTexts) share indexes and
 * keep entries from every group visited, so amounts typed in one group survive a switch and are
 * all sent together. Saving runs checkCostLimit, then uploadCosts, and on success finishes with
 * RESULT_OK.
 */
package com.brasazo.appstoenjoy.newappenterprise.measure;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.Cost;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostGroup;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostValueBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.brasazo.appstoenjoy.newappenterprise.utils.MathUtils;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CostsActivity extends AppCompatActivity {

    //Global
    ProgressDialog loadDialog;

    //Class
    List<Cost> costs;
    /**
     * Cost groups returned by the server; loadGroups builds one row per entry and getGroups
     * selects the first one by default.
     */
    List<CostGroup> groups;

    ImageView downArrow;

    /**
     * True while a getCosts request or rebuild is in progress; showHideList refuses to open the
     * group list meanwhile.
     */
    boolean loadingData = false;
    /**
     * Pixel height of the open group list, computed by loadGroups; it stays 0 until groups arrive,
     * which is harmless because groupNameCard is disabled until then.
     */
    private int maxHeight = 0;
    /**
     * Whether the group list is open; flipped at the start of each animation rather than at its
     * end.
     */
    private boolean showList = false;

    //Utils
    private CardView groupListCard;
    /**
     * linearLayout receives the cost section and is cleared by getCosts; groupLinearLayout
     * receives one row per group.
     */
    private LinearLayout linearLayout, groupLinearLayout;

    //Intent
    private int workspaceId, userId, measureId;
    /**
     * Shown as the screen title and forwarded to NewCostActivity.
     */
    private String measureName;

    /**
     * The selected group: getCosts requests costs for costGroupId, loadCosts shows costGroupName
     * as the section header, and toNewCost forwards both.
     */
    int costGroupId;
    String costGroupName;

    //EditTexts
    private ArrayList<Cost> allCosts = new ArrayList<>();
    /**
     * allEditTexts.get(i) is the amount field currently on screen for allCosts.get(i); it is
     * swapped for the new EditText each time that cost's row is rebuilt.
     */
    private ArrayList<EditText> allEditTexts = new ArrayList<>();
    /**
     * Same index as allCosts; holds null for a cost shown without an extra-price row, so the three
     * lists always have equal length.
     */
    private ArrayList<EditText> allExtraEditTexts = new ArrayList<>();

    //Buttons
    private ImageButton backButton, saveCostsButton;

    //TextViews
    private TextView nameTextView;
    TextView groupName;

    //Loadings
    RotateLoading groupLoading, loading;

    /**
     * Tapping it opens or closes the group list; it stays disabled until getGroups has a non-empty
     * list.
     */
    CardView groupNameCard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costs);

        setLoadingDialog();

        // Missing int extras fall back to -1 and are sent to the server as they are.
        Intent intent = getIntent();
        userId = intent.getIntExtra("userId", -1);
        workspaceId = intent.getIntExtra("workspaceId", -1);
        measureId = intent.getIntExtra("measureId", -1);
        measureName = intent.getStringExtra("measureName");

        // Must follow the intent read, because getReferences puts measureName into the title, and
        // must precede setListeners, which attaches to the views it finds.
        getReferences();
        setListeners();

        // Starts the load chain: groups first, then the costs of the first group.
        getGroups();
    }

    /**
     * Applies the language saved under "previousLanguage" in the "UserInfo" preferences before any
     * resources are resolved; with no saved value the context is used unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase){
        SharedPreferences preferences = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String language = preferences.getString("previousLanguage", null);

        if(language != null) {
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(language)));
        }else{
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Besides finding views, sets the start state: group card and save button disabled, both
     * spinners running until their data arrives.
     */
    private void getReferences(){
        backButton = findViewById(R.id.backButton);

        groupNameCard = findViewById(R.id.groupNameCard);
        groupNameCard.setEnabled(false);

        saveCostsButton = findViewById(R.id.saveCostsButton);
        disableConfirmButton();

        nameTextView = findViewById(R.id.nameTextView);
        nameTextView.setText(measureName);

        groupListCard = findViewById(R.id.groupListCard);

        groupLoading = findViewById(R.id.groupLoading);
        groupLoading.start();
        loading = findViewById(R.id.loading);
        loading.start();

        downArrow = findViewById(R.id.downArrow);
        groupName = findViewById(R.id.groupNameTextView);

        linearLayout = findViewById(R.id.linearLayout);
        groupLinearLayout = findViewById(R.id.groupLinearLayout);
    }

    private void setListeners(){
        groupNameCard.setOnClickListener((v) -> showHideList());

        backButton.setOnClickListener((v) -> goBack());

        saveCostsButton.setOnClickListener((v) -> saveCostButtonTapped());
    }

    /**
     * Opens NewCostActivity for the selected group with request code 37, the code onActivityResult
     * checks before reloading.
     */
    private void toNewCost(){
        Intent intent = new Intent(getApplicationContext(), NewCostActivity.class);
        intent.putExtra("measureName", measureName);
        intent.putExtra("selectedGroupId", costGroupId);
        intent.putExtra("selectedGroupName", costGroupName);
        intent.putExtra("workspaceId", workspaceId);
        startActivityForResult(intent, 37);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the new-cost screen reloads; getCosts rebuilds the rows and the
        // parallel lists restore any amounts already typed.
        if(requestCode == 37 && resultCode == Activity.RESULT_OK){
            getCosts();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Not cancelable, so the back key cannot dismiss the spinner while a save is in flight.
     */
    private void setLoadingDialog(){
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }

    private void saveCostButtonTapped(){
        // The dialog is not cancelable. It stays up while checkCostLimit runs and is
        // dismissed only by an upload result or one of the two dialogs.
        loadDialog.show();
        checkCostLimit();
    }

    // Asks the server once; 1 = allowed, 2 = limit reached
    private void checkCostLimit(){
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        // getIdToken(true) forces a refreshed token; the limit check runs only when that task
        // succeeds.
        Task<GetTokenResult> task = user.getIdToken(true);
        task.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()) {
                    Call<Respuesta2> call = ApiAdapter.getEndpointApi().checkCostLimit(task.getResult().getToken(), workspaceId, userId, 5);
                    call.enqueue(new Callback<Respuesta2>() {
                        @Override
                        public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                            if (response.body() != null) {
                                if (response.body().getRespuesta() == 1) {
                                    uploadCosts();
                                } else if (response.body().getRespuesta() == 2) {
                                    showLimitDialog();
                                } else {
                                    // Any code other than 1 or 2 is handled as an error.
                                    showErrorDialog();
                                }
                            } else {
                                // An empty body or a failure shows the error dialog.
                                showErrorDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<Respuesta2> call, Throwable t) {
                            showErrorDialog();
                        }
                    });
                }else{
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Collects one CostValueBody per cost that has a value, then sends them with a fresh token;
     * every branch dismisses loadDialog.
     */
    private void uploadCosts(){
        ArrayList<CostValueBody> costValueBodies = new ArrayList<>();
        // Only costs with a non-zero amount in either field are sent
        for(int i = 0; i < allCosts.size(); i++) {
            // Index i is valid in all three lists because loadCosts adds one entry to each for
            // every new cost.
            String arrayValue = allEditTexts.get(i).getText().toString();
            String extraArrayValue ="";
            if(allExtraEditTexts.get(i) != null){
                extraArrayValue = allExtraEditTexts.get(i).getText().toString();
            }

            int costId = allCosts.get(i).getId();

            // A field counts as no value when it is empty, all zeros ("0", "000"), starts with a
            // dot (".", ".5") or is digits followed by one trailing dot ("5."); "0.0" and "1.5"
            // count. For example amount "2" with extra "" gives (id, "2", "0"), amount "0" with
            // extra "1.5" gives (id, "0", "1.5"), and both "0" sends nothing for that cost.
            if(!arrayValue.isEmpty() && !arrayValue.matches("^[0]+") && !arrayValue.matches("^[.][0-9]*") && !arrayValue.matches("^[0-9]+[.]{1}")){
                if(extraArrayValue.isEmpty() || extraArrayValue.matches("^[0]+") || extraArrayValue.matches("^[.][0-9]*") || extraArrayValue.matches("^[0-9]+[.]{1}")){
                    costValueBodies.add(new CostValueBody(costId, arrayValue, "0"));
                }else{
                    costValueBodies.add(new CostValueBody(costId, arrayValue, extraArrayValue));
                }
            }else if(!extraArrayValue.isEmpty() && !extraArrayValue.matches("^[0]+") && !extraArrayValue.matches("^[.][0-9]*") && !extraArrayValue.matches("^[0-9]+[.]{1}")){
                costValueBodies.add(new CostValueBody(costId, "0", extraArrayValue));
            }
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        // A second token is requested here; the body carries it with the collected entries,
        // measureId and userId.
        Task<GetTokenResult> task = user.getIdToken(true);
        task.addOnCompleteListener((vTask) -> {
            if(vTask.isSuccessful()){
                CostBody costBody = new CostBody(vTask.getResult().getToken(), costValueBodies, measureId, userId);
                Call<Respuesta2> call = ApiAdapter.getEndpointApi().uploadCosts(costBody);
                call.enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        // Only respuesta 1 counts as saved; RESULT_OK tells the caller the upload
                        // succeeded before this screen closes.
                        if(response.body() != null && response.body().getRespuesta() == 1){
                            loadDialog.dismiss();
                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }else{
                            loadDialog.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        loadDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                    }
                });
            }else{
                loadDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shown when the server answers 2; nothing is uploaded and the OK button only closes the
     * dialog, leaving the entered amounts in place.
     */
    private void showLimitDialog(){
        loadDialog.dismiss();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.error_title_global))
                .setMessage(getResources().getString(R.string.limit_cost_reached_cost))
                .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
                .setCancelable(false)
                .show();
    }

    /**
     * Shared end point for a failed token, a failed call, an empty body or an unexpected code
     * during the limit check.
     */
    private void showErrorDialog(){
        loadDialog.dismiss();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.error_title_global))
                .setMessage(getResources().getString(R.string.error_message_global))
                .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
                .setCancelable(false)
                .show();
    }

    private void goBack(){
        finish();
    }

    /**
     * Loads the groups once at start; on a failed token it returns without changing the UI.
     */
    private void getGroups(){
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        Task<GetTokenResult> task = user.getIdToken(true);
        task.addOnCompleteListener((idTask) ->{
            if(!idTask.isSuccessful()){
                return;
            }
            Call<List<CostGroup>> call = ApiAdapter.getEndpointApi().getCostGroups(idTask.getResult().getToken(), workspaceId);
            call.enqueue(new Callback<List<CostGroup>>() {
                @Override
                public void onResponse(Call<List<CostGroup>> call, Response<List<CostGroup>> response) {
                    groups = response.body();
                    // A null or empty list leaves the card disabled and loads no costs.
                    if(groups != null && !groups.isEmpty()) {
                        loadGroups();
                        groupLoading.stop();
                        groupName.setText(groups.get(0).getName());
                        costGroupId = groups.get(0).getId();
                        costGroupName = groups.get(0).getName();
                        downArrow.setVisibility(View.VISIBLE);
                        groupName.setVisibility(View.VISIBLE);
                        groupNameCard.setEnabled(true);
                        // Called only after costGroupId is set, since getCosts requests costs for
                        // that id.
                        getCosts();
                    }
                }

                @Override
                public void onFailure(Call<List<CostGroup>> call, Throwable t) {
                    groupLoading.stop();
                    loading.stop();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /**
     * Animates groupListCard's height between 0 and maxHeight over 300 ms with an
     * accelerate-decelerate curve. Closing always runs; opening is skipped while loadingData is
     * true, so the list cannot be opened during a cost reload.
     */
    private void showHideList() {
         if(showList) {
             showList = false;
             ValueAnimator valueAnimator = ValueAnimator
                     .ofInt(maxHeight, 0)
                     .setDuration(300);

             valueAnimator.addUpdateListener(animation -> {
                 final Integer value = (Integer) animation.getAnimatedValue();
                 // Changing the layout params alone does not redraw; requestLayout applies the new
                 // height on each frame.
                 groupListCard.getLayoutParams().height = value;
                 groupListCard.requestLayout();
             });

             AnimatorSet animatorSet = new AnimatorSet();
             animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
             animatorSet.play(valueAnimator);
             animatorSet.start();
         }else{
             if(!loadingData) {
                 showList = true;
                 ValueAnimator valueAnimator = ValueAnimator
                         .ofInt(0, maxHeight)
                         .setDuration(300);
                 valueAnimator.addUpdateListener(animation -> {
                     final Integer value = (Integer) animation.getAnimatedValue();
                     groupListCard.getLayoutParams().height = value;
                     groupListCard.requestLayout();
                 });

                 AnimatorSet animatorSet = new AnimatorSet();
                 animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                 animatorSet.play(valueAnimator);
                 animatorSet.start();
             }
         }
    }

    /**
     * Sizes the open list at 48 dp per group, capped at five rows, and converts to pixels by
     * screen density: 3 groups give 144 dp, 7 groups give 240 dp, which is 480 px at density 2.0.
     * Rows are appended without clearing, and only getGroups calls this.
     */
    final void loadGroups(){
        Integer plusDp = 48;
        if(groups.size() < 5){
            plusDp *= groups.size();
        }else{
            plusDp *= 5;
        }
        final int newPlusDp = plusDp;
        Resources resources = getResources();
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newPlusDp, resources.getDisplayMetrics());

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        for(CostGroup group: groups){
            View view = inflater.inflate(R.layout.item_workgroup_list_map, null);

            TextView name = view.findViewById(R.id.workgroupName);
            name.setText(group.getName());

            // Each row captures its own group, so a tap selects exactly that entry.
            view.setOnClickListener((iView) -> groupSelected(group));

            groupLinearLayout.addView(view);
        }
    }

    /**
     * The list is open when a row is tapped, so showHideList closes it here before the new group's
     * costs load.
     */
    private void groupSelected(CostGroup group){
        groupName.setText(group.getName());
        costGroupName = group.getName();
        costGroupId = group.getId();
        showHideList();
        getCosts();
    }

    /**
     * Clears the visible rows but keeps the parallel lists, so amounts entered for other groups
     * are kept and still uploaded.
     */
    final void getCosts(){
        linearLayout.removeAllViews();
        // This is set before the request and cleared when the request ends.
        loadingData = true;
        // Avoids restarting a spinner that is already running.
        if(!loading.isStart()){
            loading.start();
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        Task<GetTokenResult> task = user.getIdToken(true);
        task.addOnCompleteListener((idTask) -> {
            if(!idTask.isSuccessful()){
                loading.stop();
                loadingData = false;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                return;
            }
            Call<List<Cost>> call = ApiAdapter.getEndpointApi().getCosts(idTask.getResult().getToken(), costGroupId);
            call.enqueue(new Callback<List<Cost>>() {
                @Override
                public void onResponse(Call<List<Cost>> call, Response<List<Cost>> response) {
                    // loadingData is cleared only after loadCosts, so the rebuild itself counts as
                    // loading.
                    costs = response.body();
                    loading.stop();
                    if(costs != null) {
                        loadCosts();
                    }else{
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                    }
                    loadingData = false;
                }

                @Override
                public void onFailure(Call<List<Cost>> call, Throwable t) {
                    loading.stop();
                    loadingData = false;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /**
     * Dimmed to 40% opacity as well as disabled so the state is visible.
     */
    private void disableConfirmButton(){
        saveCostsButton.setAlpha((float) 0.4);
        saveCostsButton.setEnabled(false);
    }

    private void enableConfirmButton(){
        saveCostsButton.setAlpha((float) 1);
        saveCostsButton.setEnabled(true);
    }

    /**
     * Builds a header carrying the group name with its total hidden, then fills the header's own
     * inner list with one row per cost, an extra row in red when the cost has an extra price, and
     * a final row that opens NewCostActivity.
     */
    final void loadCosts(){
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        View separatorView;

        View measureView = inflater.inflate(R.layout.item_cost_measure_list_group, null);

        TextView dateTextView = measureView.findViewById(R.id.dateTextView);
        dateTextView.setText(costGroupName);

        TextView totalTextView = measureView.findViewById(R.id.totalTextView);
        totalTextView.setText("");
        totalTextView.setVisibility(View.INVISIBLE);
        linearLayout.addView(measureView);

        separatorView = inflater.inflate(R.layout.separator, null);
        linearLayout.addView(separatorView);

        LinearLayout listLinearLayout = measureView.findViewById(R.id.linearLayout);

        boolean arraysHere;
        // Only meaningful when arraysHere is true; otherwise it may hold a stale index that the
        // callees ignore.
        int positionInArray = 0;

        for (Cost cost : costs) {
            // contains and indexOf depend on Cost.equals; a cost already seen reuses its index and
            // earlier text, a new one is appended to all three lists.
            if(allCosts.contains(cost)){
                arraysHere = true;
                positionInArray = allCosts.indexOf(cost);
            }else{
                allCosts.add(cost);
                arraysHere = false;
            }

            loadCost(listLinearLayout, cost, arraysHere, positionInArray, inflater);

            // A new cost without an extra price gets a null placeholder to keep indexes aligned; a
            // cost seen before keeps whatever its slot already holds.
            if(cost.getExtraPrice() != 0){
                loadExtraCost(listLinearLayout, cost, arraysHere, positionInArray, inflater);
            }else if(!arraysHere){
                allExtraEditTexts.add(null);
            }

            separatorView = inflater.inflate(R.layout.separator, null);
            listLinearLayout.addView(separatorView);
        }
        View newCostView = inflater.inflate(R.layout.item_new_cost, null);
        newCostView.setOnClickListener((v)-> toNewCost());
        ImageView newCostSeparator = newCostView.findViewById(R.id.newCostSeparator);
        newCostSeparator.setBackgroundColor(getResources().getColor(R.color.separator_color));
        listLinearLayout.addView(newCostView);
    }

    /**
     * For a cost seen before, copies the earlier field's text into the new field and replaces the
     * list entry, so uploadCosts and checkEditTexts read the field now on screen.
     */
    private void loadCost(LinearLayout listLinearLayout, Cost cost, boolean arraysHere, int position, LayoutInflater inflater){
        View costView = inflater.inflate(R.layout.item_cost, null);

        EditText amountEditText = costView.findViewById(R.id.costNumber);
        if(arraysHere){
            if(allEditTexts.get(position) != null){
                amountEditText.setText(allEditTexts.get(position).getText().toString());
            }
            allEditTexts.set(position, amountEditText);
        }else {
            allEditTexts.add(amountEditText);
        }

        // Added after the restored text is set, so restoring does not fire the watcher or change
        // the save button.
        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String numberString = amountEditText.getText().toString();
                // A blank field triggers a full rescan because other fields may still hold values;
                // a non-blank field enables saving directly.
                if(numberString.isEmpty() || numberString.matches("^[0]+") || numberString.matches("^[.][0-9]*") || numberString.matches("^[0-9]+[.]{1}")){
                    checkEditTexts();
                }else{
                    enableConfirmButton();
                }
            }
        });

        ImageButton costButtonPlus = costView.findViewById(R.id.plusButton);
        costButtonPlus.setImageResource(R.drawable.plus_value);

        // Plus and minus step the field by 0.5 through addOne and removeOne.
        costButtonPlus.setOnClickListener((v) -> addOne(amountEditText));

        ImageButton costButtonMinus = costView.findViewById(R.id.minusButton);
        costButtonMinus.setImageResource(R.drawable.minus_value);

        costButtonMinus.setOnClickListener((v)-> removeOne(amountEditText));

        TextView costTypeTextView = costView.findViewById(R.id.costTypeEditText);
        costTypeTextView.setText(cost.getCostType());

        TextView costNameTextView = costView.findViewById(R.id.costName);
        costNameTextView.setText(cost.getCostName());

        listLinearLayout.addView(costView);
    }

    /**
     * Same pattern as loadCost but for the extra-price field and allExtraEditTexts, preceded by
     * its own separator and with the type and name drawn in red.
     */
    private void loadExtraCost(LinearLayout listLinearLayout, Cost cost, boolean arraysHere, int position, LayoutInflater inflater){
        listLinearLayout.addView(inflater.inflate(R.layout.separator, null));
        View costView2 = inflater.inflate(R.layout.item_cost, null);

        EditText amountEditText2 = costView2.findViewById(R.id.costNumber);
        if(arraysHere){
            // The slot holds null when this cost was shown earlier without an extra row, so there
            // is no text to copy.
            if(allExtraEditTexts.get(position) != null) {
                amountEditText2.setText(allExtraEditTexts.get(position).getText().toString());
            }
            allExtraEditTexts.set(position, amountEditText2);
        }else {
            allExtraEditTexts.add(amountEditText2);
        }

        amountEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String numberString = amountEditText2.getText().toString();
                if(numberString.isEmpty() || numberString.matches("^[0]+") || numberString.matches("^[.][0-9]*") || numberString.matches("^[0-9]+[.]{1}")){
                    checkEditTexts();
                }else{
                    enableConfirmButton();
                }
            }
        });

        ImageButton costButtonPlus2 = costView2.findViewById(R.id.plusButton);
        costButtonPlus2.setImageResource(R.drawable.plus_value);

        costButtonPlus2.setOnClickListener((v) -> addOne(amountEditText2));

        ImageButton costButtonMinus2 = costView2.findViewById(R.id.minusButton);
        costButtonMinus2.setImageResource(R.drawable.minus_value);

        costButtonMinus2.setOnClickListener((v)-> removeOne(amountEditText2));

        TextView costTypeTextView2 = costView2.findViewById(R.id.costTypeEditText);
        costTypeTextView2.setTextColor(Color.parseColor("#fc0000"));
        costTypeTextView2.setText(cost.getCostType());

        TextView costNameTextView2 = costView2.findViewById(R.id.costName);
        costNameTextView2.setTextColor(Color.parseColor("#fc0000"));
        costNameTextView2.setText(cost.getCostName());

        listLinearLayout.addView(costView2);
    }

    /**
     * Commas become dots so "1,5" parses as 1.5; empty or "." becomes "0.5", otherwise "1.5"
     * becomes 2.0 and is formatted by MathUtils.removeTrailing. Any other text must parse as a
     * number, since Double.valueOf throws NumberFormatException otherwise.
     */
    private void addOne(EditText editText){
        String amountString = editText.getText().toString().replace(",", ".");
        if(amountString.isEmpty()){
            editText.setText("0.5");
        }else if(amountString.equals(".")){
            editText.setText("0.5");
        }else {
            double amount = Double.valueOf(amountString);
            amount = amount + 0.5;
            amountString = MathUtils.removeTrailing(amount);
            editText.setText(amountString.replace(",", "."));
        }
    }

    /**
     * Steps down by 0.5 and never below zero: "2" becomes 1.5, while "0.3" becomes "0" because 0.3
     * - 0.5 is negative.
     */
    private void removeOne(EditText editText){
        String amountString = editText.getText().toString().replace(",", ".");
        if(amountString.isEmpty()){
            editText.setText("0");
        }else if(amountString.equals(".")){
            editText.setText("0");
        }else {
            double amount = Double.valueOf(amountString);
            if (amount - 0.5 >= 0) {
                amount = amount - 0.5;
                amountString = MathUtils.removeTrailing(amount);
                editText.setText(amountString.replace(",", "."));
            } else {
                editText.setText("0");
            }
        }
    }

    /**
     * Uses the same no-value test as uploadCosts, scanning amount fields first and then extra
     * fields, where null counts as empty; the save button ends up enabled only when at least one
     * cost would be sent.
     */
    private void checkEditTexts(){
        boolean allEmpty = true;

        for(EditText editText: allEditTexts){
            String amountString = editText.getText().toString();
            if(!amountString.isEmpty() && !amountString.matches("^[0]+") && !amountString.matches("^[.][0-9]*") && !amountString.matches("^[0-9]+[.]{1}")){
                allEmpty = false;
                break;
            }
        }
        if(allEmpty){
            for(EditText editText2: allExtraEditTexts){
                String amountString2 = "";
                if(editText2 != null){
                    amountString2 = editText2.getText().toString();
                }
                if(!amountString2.isEmpty() && !amountString2.matches("^[0]+") && !amountString2.matches("^[.][0-9]*") && !amountString2.matches("^[0-9]+[.]{1}")){
                    allEmpty = false;
                    break;
                }
            }
            if(allEmpty){
                disableConfirmButton();
            }else{
                enableConfirmButton();
            }
        }else{
            enableConfirmButton();
        }
    }
}
