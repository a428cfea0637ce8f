/*
 * Collects a name, price, extra price and cost type for a new cost in a group passed in by the
 * caller, then creates that cost on the backend. onCreate reads the intent extras, binds views and
 * listeners, and fetches the workspace's cost types. Each backend call first gets a fresh Firebase
 * ID token and passes it to an ApiAdapter endpoint. loadTypes turns the shared types list into
 * rows of a collapsible list, whose height showHideTypeList animates between 0 and maxTypeHeight.
 * The user may create a new type, which reloads the list and clears the selection. Saving checks
 * the selection and the name, and returns RESULT_OK on success.
 */
package com.brasazo.appstoenjoy.newappenterprise.measure;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.DialogTwoInputs;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostGroup;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostType;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.victor.loading.rotate.RotateLoading;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state is kept in fields shared by the network callbacks, which run later on the main
 * thread and read the current selection and list state.
 */
public class NewCostActivity extends AppCompatActivity {

    private EditText priceEditText, extraPriceEditText, costNameEditText;

    private ImageButton backButton;

    private TextView nameTextView, groupNameTextView;

    private CardView saveButton;

    /**
     * Both names come straight from the intent and are only displayed.
     */
    private String measureName, selectedGroupName;

    /**
     * -1 means the caller passed no group; saveButtonTapped refuses to save in that case.
     */
    private int selectedGroupId;


    // Para la barra de carga
    private ProgressDialog loadDialog;

    // Para la query de tipos
    List<CostType> types;

    /**
     * Held in a field so the confirm handler can dismiss the same dialog it belongs to.
     */
    private DialogTwoInputs dialog;

    // Para saber si se debe de mostrar la lista o no
    boolean showTypeList = false;

    // Altura de la lista de tipos desplegada (hasta 5 elementos)
    private int maxTypeHeight = 0;

    /**
     * Holds one inflated row per cost type; reloadTypes empties it before rebuilding.
     */
    LinearLayout typeLinearLayout;
    ImageView typeDownArrow;
    /**
     * typeView is the header that toggles the list; typeList is the card whose height is animated.
     */
    private CardView typeView, typeList;
    TextView typeNameTextView;

    /**
     * -1 means no type chosen yet; typeSelected sets it and reloadTypes resets it.
     */
    private int selectedTypeId = -1;

    /**
     * Sent unchanged to both type endpoints; defaults to -1 when the extra is missing.
     */
    private int workspaceId = -1;

    private TextView newTypeTextView;

    /**
     * Spinner inside the type header, shown while types are being fetched.
     */
    RotateLoading rotateLoadingType;

    private List<CostGroup> groups;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before listeners are attached, and loadDialog must
        // exist before the fetch, because its error path calls loadDialog.dismiss().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cost);

        // Missing extras give null for the strings and -1 for the ints.
        measureName = getIntent().getStringExtra("measureName");
        selectedGroupId = getIntent().getIntExtra("selectedGroupId", -1);
        selectedGroupName = getIntent().getStringExtra("selectedGroupName");
        workspaceId = getIntent().getIntExtra("workspaceId", -1);

        getReferences();
        setListeners();
        setLoadingDialog();
        getGroupsAndTypes();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the stored language before the activity gets its context, so resources resolve in
        // that locale; with no stored value the system locale is used.
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String language = sharedPreferences.getString("previousLanguage", null);

        if(language != null){
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(language)));
        }else{
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Also writes the intent values into the header texts, so it must run after the extras are
     * read.
     */
    private void getReferences(){
        nameTextView = findViewById(R.id.nameTextView);
        nameTextView.setText(measureName);

        backButton = findViewById(R.id.backButton);
        saveButton = findViewById(R.id.saveButton);

        groupNameTextView = findViewById(R.id.groupNameTextView);
        groupNameTextView.setText(selectedGroupName);

        priceEditText = findViewById(R.id.priceEditText);
        extraPriceEditText = findViewById(R.id.extraPriceEditText);
        costNameEditText = findViewById(R.id.costNameEditText);

        typeView = findViewById(R.id.typeView);
        typeList = findViewById(R.id.typeList);
        typeNameTextView = findViewById(R.id.typeNameTextView);
        rotateLoadingType = findViewById(R.id.rotateLoadingType);
        // Started at once; getGroupsAndTypes stops it on success and on every failure path.
        rotateLoadingType.start();
        typeDownArrow = findViewById(R.id.typeDownArrow);
        typeLinearLayout = findViewById(R.id.typeLinearLayout);
        newTypeTextView = findViewById(R.id.newTypeTextView);
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while a request is pending; success handlers
     * and error helpers hide it.
     */
    private void setLoadingDialog(){
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }

    private void setListeners(){
        backButton.setOnClickListener(v -> finish());
        saveButton.setOnClickListener(v -> saveButtonTapped());
        typeView.setOnClickListener(v -> showHideTypeList());
        newTypeTextView.setOnClickListener(v -> openNewTypeDialog());
    }

    /**
     * A fresh dialog is built on each tap; confirm passes the raw text of both fields, unchecked,
     * to createNewTypeDialog.
     */
    private void openNewTypeDialog(){
        dialog = new DialogTwoInputs(this);
        dialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.mainTextView.setText(getResources().getString(R.string.dialog_title_new_cost));
        dialog.firstTextView.setText(getResources().getString(R.string.name_text_new_cost));
        dialog.secondTextView.setText(getResources().getString(R.string.abbreviation_text_new_cost));
        dialog.buttonText.setText(getResources().getString(R.string.create_text_global));
        dialog.closeButton.setOnClickListener(v -> dialog.dismisDialog());
        dialog.confirmButton.setOnClickListener(v -> createNewTypeDialog(dialog.firstEditText.getText().toString(), dialog.secondEditText.getText().toString()));
        dialog.showDialog();
    }

    /**
     * Closes the input dialog first, then blocks the screen with the loader while the token is
     * refreshed (forceRefresh true) and the type is created.
     */
    private void createNewTypeDialog(String typeName, String typeShortName){
        dialog.dismisDialog();
        loadDialog.show();

        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    ApiAdapter.getEndpointApi().createNewCostType(task.getResult().getToken(), workspaceId, typeName, typeShortName).enqueue(new Callback<Respuesta2>() {
                        @Override
                        public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                            // Any non-null body counts as success here; the respuesta value is not
                            // read.
                            if(response.body() != null){
                                loadDialog.dismiss();
                                // The loader is dismissed before the reload, so the list refreshes
                                // without blocking the screen.
                                reloadTypes();
                            }else{
                                showErrorMessage();
                            }
                        }

                        @Override
                        public void onFailure(Call<Respuesta2> call, Throwable t) {
                            showErrorMessage();
                        }
                    });
                }else{
                    showErrorMessage();
                }
            }
        });
    }

    /**
     * Used for errors while creating or loading types; showError is its counterpart for saving a cost.
     */
    private void showErrorMessage(){
        loadDialog.dismiss();
        new AlertDialog.Builder(NewCostActivity.this)
                .setTitle(getResources().getString(R.string.error_title_global))
                .setMessage(getResources().getString(R.string.error_message_global))
                .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
                .setCancelable(false)
                .show();
    }

    /**
     * Toggles the type list by animating its layout height over 300 ms, calling requestLayout on
     * every frame. The flag flips at once, not when the animation ends, so a quick second tap
     * starts the reverse animation. If maxTypeHeight is still 0, opening animates from 0 to 0 and
     * the list stays hidden.
     */
    final void showHideTypeList(){
        if(showTypeList){
            showTypeList = false;
            ValueAnimator animatorHeight = ValueAnimator.ofInt(maxTypeHeight, 0).setDuration(300);

            animatorHeight.addUpdateListener(valueAnimator -> {
                int val = (int) valueAnimator.getAnimatedValue();
                typeList.getLayoutParams().height = val;
                typeList.requestLayout();

            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(animatorHeight);
            animatorSet.start();
        }else{
            showTypeList = true;

            ValueAnimator animatorHeight = ValueAnimator.ofInt(0, maxTypeHeight).setDuration(300);

            animatorHeight.addUpdateListener(valueAnimator -> {
                int val = (int) valueAnimator.getAnimatedValue();
                typeList.getLayoutParams().height = val;
                typeList.requestLayout();

            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.play(animatorHeight);
            animatorSet.start();
        }
    }

    /**
     * Initial load of cost types for the workspace; both the token failure and the request failure
     * stop the spinner before showing the error.
     */
    private void getGroupsAndTypes(){
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(taskToken -> {
            if(!taskToken.isSuccessful()){
                rotateLoadingType.stop();
                showErrorMessage();
                return;
            }
            ApiAdapter.getEndpointApi().getCostTypes(taskToken.getResult().getToken(), workspaceId).enqueue(new Callback<List<CostType>>() {
                @Override
                public void onResponse(Call<List<CostType>> call, Response<List<CostType>> response) {
                    // Retrofit gives a null body for non-2xx responses as well, so this one check
                    // covers them.
                    types = response.body();
                    if(types == null){
                        rotateLoadingType.stop();
                        showErrorMessage();
                        return;
                    }
                    loadTypes();
                    rotateLoadingType.stop();
                    // The arrow appears only after a successful load.
                    typeDownArrow.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Call<List<CostType>> call, Throwable t) {
                    rotateLoadingType.stop();
                    showErrorMessage();
                }
            });
        });
    }

    /**
     * Same fetch as getGroupsAndTypes, but it also rebuilds an already filled list and drops the
     * current selection.
     */
    private void reloadTypes(){
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(taskToken -> {
            if(!taskToken.isSuccessful()){
                showErrorMessage();
                return;
            }
            ApiAdapter.getEndpointApi().getCostTypes(taskToken.getResult().getToken(), workspaceId).enqueue(new Callback<List<CostType>>() {
                @Override
                public void onResponse(Call<List<CostType>> call, Response<List<CostType>> response) {
                    types = response.body();
                    if(types == null){
                        showErrorMessage();
                        return;
                    }

                    // Collapses an open list before rebuilding. The collapse reads maxTypeHeight
                    // now, so it starts from the old height before loadTypes recomputes it.
                    if(showTypeList) {
                        showHideTypeList();
                    }

                    typeDownArrow.setVisibility(View.INVISIBLE);
                    // Start and stop run in the same synchronous call, so the spinner is not
                    // really visible during the rebuild.
                    rotateLoadingType.start();
                    typeNameTextView.setText(getResources().getString(R.string.select_unit_new_cost));
                    // A previously chosen type may no longer match the rebuilt rows, so the user
                    // must choose again.
                    selectedTypeId = -1;
                    // loadTypes only appends rows, so without this every reload would duplicate
                    // the list.
                    typeLinearLayout.removeAllViews();
                    loadTypes();
                    rotateLoadingType.stop();
                    typeDownArrow.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Call<List<CostType>> call, Throwable t) {
                    showErrorMessage();
                }
            });
        });
    }

    /**
     * Caps the open height at five rows of 48 dp. For example, 3 types give 144 dp and 8 types
     * give 240 dp, which is 480 px on a display with density 2.0.
     */
    final void loadTypes(){
        int groupCount = types.size() < 5? types.size() : 5;
        int groupHeight = groupCount * 48;
        maxTypeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, groupHeight, getResources().getDisplayMetrics());

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        for(CostType type : types){

            View item = inflater.inflate(R.layout.item_workgroup_list_map, null);
            TextView workgroupName = item.findViewById(R.id.workgroupName);

            // Nombre del tipo según el idioma
            if(Locale.getDefault().getDisplayLanguage().equals("English")){
                if(type.getCostTypeNameLongEN() != null){
                    workgroupName.setText(type.getCostTypeNameLongEN());
                }else{
                    workgroupName.setText(type.getCostTypeNameLong());
                }
            }else{
                workgroupName.setText(type.getCostTypeNameLong());
            }

            // Each row's lambda captures its own type, so a tap selects that exact entry.
            item.setOnClickListener(v -> typeSelected(type));
            typeLinearLayout.addView(item);
        }
    }

    /**
     * Uses the same naming rule as the rows, stores the id, then calls the toggle to collapse the
     * list, which is open whenever a row can be tapped.
     */
    private void typeSelected(CostType type){
        if(Locale.getDefault().getDisplayLanguage().equals("English")){
            if(type.getCostTypeNameLongEN() != null){
                typeNameTextView.setText(type.getCostTypeNameLongEN());
            }else{
                typeNameTextView.setText(type.getCostTypeNameLong());
            }
        }else{
            typeNameTextView.setText(type.getCostTypeNameLong());
        }

        selectedTypeId = type.getId();

        showHideTypeList();
    }

    private void saveButtonTapped(){
        // Checked before any field is read; the group can only come from the intent, while the
        // type must be picked from the list.
        if(selectedGroupId == -1 || selectedTypeId == -1){
            new AlertDialog.Builder(NewCostActivity.this)
                    .setTitle("")
                    .setMessage(getResources().getString(R.string.select_group_unit_error_new_cost))
                    .setPositiveButton(getResources().getString(R.string.ok_message_global), null)
                    .setCancelable(false)
                    .show();
        }else{
            // Fields are trimmed. Only the name is required, and prices are sent as strings
            // without parsing.
            final String price = priceEditText.getText().toString().trim();
            final String extraPrice = extraPriceEditText.getText().toString().trim();
            final String costName = costNameEditText.getText().toString().trim();

            if(costName.isEmpty()){
                new AlertDialog.Builder(NewCostActivity.this)
                        .setTitle("")
                        .setMessage(getResources().getString(R.string.empty_fields_error_global))
                        .setPositiveButton(getResources().getString(R.string.ok_message_global), null)
                        .setCancelable(false)
                        .show();
            }else{
                loadDialog.show();
                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if(task.isSuccessful()){
                            final String priceS;
                            final String extraPriceS;

                            // Empty prices default to "0"; for example, price "" and extra "2.5"
                            // are sent as "0" and "2.5".
                            if(price.isEmpty()){
                                priceS = "0";
                            }else{
                                priceS = price;
                            }

                            if(extraPrice.isEmpty()){
                                extraPriceS = "0";
                            }else{
                                extraPriceS = extraPrice;
                            }

                            ApiAdapter.getEndpointApi().createCost(task.getResult().getToken(), selectedGroupId, selectedTypeId, costName, priceS, extraPriceS).enqueue(new Callback<Respuesta2>() {
                                @Override
                                public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                                    // Success needs both a body and respuesta equal to 1. The
                                    // empty result intent only signals RESULT_OK so the caller can
                                    // react.
                                    if(response.body() != null && response.body().getRespuesta() == 1){
                                        loadDialog.dismiss();

                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();

                                    }else{
                                        showError();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Respuesta2> call, Throwable t) {
                                    showError();
                                }
                            });
                        }else{
                            showError();
                        }
                    }
                });
            }
        }
    }

    /**
     * Error dialog for the save path, with an empty title; it hides the loader first so the dialog
     * is not shown over it.
     */
    private void showError(){
        loadDialog.dismiss();
        new AlertDialog.Builder(NewCostActivity.this)
                .setTitle("")
                .setMessage(getResources().getString(R.string.error_message_global))
                .setPositiveButton(getResources().getString(R.string.ok_message_global), null)
                .setCancelable(false)
                .show();
    }

}
