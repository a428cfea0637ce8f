/*
 * Shows one measure's name, description, amount done, produced value and cost total, and opens its
 * map, cost entry, cost list and production list screens. There are two ways in. When
 * Globals.newCostProductionNotification is set, it waits for the first non-null user from
 * Globals.user, then fetches the measure for Globals.notificationMeasureId with a refreshed
 * Firebase token and disables the map and cost buttons. Otherwise the measure, user id and
 * workspace id come from intent extras. getReferences reads measure, so it runs only after measure
 * is set. Every child screen is started with request code 250, and one that returns RESULT_OK
 * makes this screen return RESULT_OK and close too.
 */
package com.brasazo.appstoenjoy.newappenterprise.measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.auth.FirebaseAuth;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.Measure;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.brasazo.appstoenjoy.newappenterprise.utils.MathUtils;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeasureDescriptionActivity extends AppCompatActivity {
    /**
     * Set either from the intent extra or from the API response. It is null until then, and
     * getReferences and the navigation methods dereference it.
     */
    Measure measure;
    /**
     * -1 means the user is not known yet. The observer relies on this so that it loads the measure
     * only once.
     */
    int userId = -1;
    /**
     * Only the intent path sets this, so on the notification path -1 is what gets forwarded to the
     * cost and map screens.
     */
    private int workspaceId = -1;
    /**
     * Not reassigned anywhere in this class, so the list screens always receive true.
     */
    private boolean spaceEnabled = true;
    ProgressDialog loadDialog;

    private ImageButton backButton;
    private TextView descriptionTextView,totalTextView,nameTextView,costListTextView,productionListTextView;
    private CardView toMapButton,costButton;
    TextView costTextView,producedTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_description);


        setLoadDialog();
        // Notification path: the spinner stays up until getMeasureData either succeeds or calls
        // loadFailed.
        if(Globals.newCostProductionNotification) {
            loadDialog.show();
            Globals.user.observe(MeasureDescriptionActivity.this,(userEnt)->{

                        // Globals.user can emit more than once. The userId check lets only the
                        // first non-null user trigger a load. Clearing the flag means the next
                        // time this screen opens, it takes the intent path.
                        if(userEnt == null || userId != -1) return;
                        userId = userEnt.getUserId();
                        Globals.newCostProductionNotification = false;
                        getMeasureData();
                    });
        }else{
            measure = (Measure) getIntent().getSerializableExtra("measure");
            userId =getIntent().getIntExtra("userId",-1);
            workspaceId = getIntent().getIntExtra("workspaceId",-1);
            getReferences();
            // Money values are hidden unless the user is globally authorized or is the space or
            // company admin. Example: isAuthorized false, userId 7 and currentSpaceAdminId 7
            // leaves both values visible.
            if(!Globals.isAuthorized && !(Globals.currentSpaceAdminId == userId || Globals.currentCompanyAdminId ==userId)){
                producedTextView.setVisibility(View.INVISIBLE);
                costTextView.setVisibility(View.INVISIBLE);
            }




        }



    }

    /**
     * Not cancelable, so the user cannot dismiss it mid-load. It closes only through a successful
     * response, loadFailed or limitCheckCostButtons.
     */
    private void setLoadDialog(){
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }



    /**
     * A status of 2 disables the matching button at 40% opacity. When both statuses are 2, the
     * combined message replaces the single ones. Example: measureStatus 2 and costStatus 1
     * disables only the map button, shows the map-limit message, and still dismisses the spinner.
     */
    private void limitCheckCostButtons(int measureStatus,int costStatus){
        String messageError="";
        if(measureStatus==2) {
            toMapButton.setEnabled(false);
            toMapButton.setAlpha((float) 0.4);

            messageError = getResources().getString(R.string.measure_limit_reached_measure_map);

        }
        if(costStatus ==2){
            costButton.setEnabled(false);
            costButton.setAlpha((float) 0.4);

            messageError =getResources().getString(R.string.limit_cost_reached_cost);

        }
        if(measureStatus==2 && costStatus ==2){
            messageError = getResources().getString(R.string.cost_measure_limit_reached);

        }
        loadDialog.dismiss();
        if(measureStatus==2 || costStatus==2) {

            new AlertDialog.Builder(MeasureDescriptionActivity.this)
                    .setTitle(getResources().getString(R.string.limit_reached))
                    .setMessage(messageError)
                    .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
                    .setCancelable(false)
                    .show();

        }
    }

    // Loads the measure with a fresh token and closes the screen if loading fails
    final  void getMeasureData(){



            // getCurrentUser() is dereferenced directly, so a signed-in user is required. Passing
            // true forces a fresh token instead of a cached one.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener((task)->{

                if(task.isSuccessful()){
                    // The fresh token and userId go with the notification's measure id, and
                    // Retrofit delivers these callbacks on the main thread on Android.
                    ApiAdapter.getEndpointApi().getMeasureData(Globals.notificationMeasureId,task.getResult().getToken(),userId)
                            .enqueue(new Callback<Measure>() {
                                @Override
                                public void onResponse(Call<Measure> call, Response<Measure> response) {
                                    // A null body, as with an error status, closes the
                                    // screen.
                                    if(response.body()!=null){
                                        measure = response.body();

                                        // Views must be bound before the buttons are disabled or
                                        // the money values hidden. Otherwise those fields would
                                        // still be null.
                                        getReferences();
                                        limitButtonFromNotification();
                                        // Unlike the intent path, which uses the Globals admin
                                        // ids, this check uses the measure's own adminId and
                                        // authorized flag. Here an authorized value of 0 means the
                                        // user is not authorized.
                                        if(measure.getAdminId() !=userId && measure.getAuthorized()==0){
                                            producedTextView.setVisibility(View.INVISIBLE);
                                            costTextView.setVisibility(View.INVISIBLE);
                                        }

                                        // The dialog is dismissed here once a measure has loaded.
                                        // If loading fails, it is dismissed and the screen closes.
                                        loadDialog.dismiss();
                                    } else{
                                        loadFailed();
                                    }

                                }

                                @Override
                                public void onFailure(Call<Measure> call, Throwable t) {
                                    loadFailed();


                                }
                            });

                }else{
                    // The token request failed, so no API call is made and the screen closes.
                    loadFailed();
                }
            });



    }
    @Override
    protected void attachBaseContext(Context newBase) {

        // This runs before onCreate, so the saved language applies to every resource loaded
        // afterwards. A null code keeps the device locale.
        String languageCode = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE).getString("previousLanguage", null);
        if (languageCode != null) {
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(languageCode)));

        } else {
            super.attachBaseContext(newBase);
        }

    }
    @SuppressLint("SetTextI18n")
    final  void getReferences(){


        backButton = findViewById(R.id.backButton);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        totalTextView = findViewById(R.id.totalTextView);
        nameTextView = findViewById(R.id.nameTextView);
        descriptionTextView.setText(measure.getMeasureDesc());
        // Example: done 12.5 with type name "m" shows the formatted 12.5 followed by " m".
        totalTextView.setText(MathUtils.formatNumber(measure.getDone()) + " "+ measure.getMeasureTypeName());
        nameTextView.setText(measure.getMeasureName());
        backButton.setOnClickListener(e->goBack());

        toMapButton  = findViewById(R.id.toMapButton);
        toMapButton.setOnClickListener(view -> toMap());

        costListTextView = findViewById(R.id.costListTextView);
        costListTextView.setOnClickListener(view -> toCostList());

        productionListTextView = findViewById(R.id.productionListTextView);
        productionListTextView.setOnClickListener(view -> toMeasuresList());

        costButton = findViewById(R.id.costButton);
        costButton.setOnClickListener(view -> toCosts());

        producedTextView = findViewById(R.id.producedTextView);
        // Produced value is done × price. Example: 12.5 × 4 gives 50, which is formatted and
        // followed by the current space currency.
        producedTextView.setText(MathUtils.formatNumber(measure.getDone()*measure.getPrice())+ " "+ Globals.currentSpaceCurrency);

        costTextView = findViewById(R.id.costTextView);
        costTextView.setText(MathUtils.formatNumber(measure.getCostTotal())+ " "+Globals.currentSpaceCurrency);

    }

    /**
     * On the notification path both actions are always disabled, whatever the limit statuses are.
     */
    final void limitButtonFromNotification(){
        toMapButton.setEnabled(false);
        toMapButton.setAlpha((float) 0.4);
        costButton.setEnabled(false);
        costButton.setAlpha((float) 0.4);

    }
    private void toCostList() {
        Intent intent = new Intent(getApplicationContext(),CostsListActivity.class);
        intent.putExtra("measureId",measure.getId());
        intent.putExtra("measureName",measure.getMeasureName());
        intent.putExtra("spaceEnabled",spaceEnabled);

        // All four navigation methods use request code 250, so onActivityResult treats their
        // results the same way.
        startActivityForResult(intent,250);
    }

    private void toMeasuresList(){
        Intent intent = new Intent(getApplicationContext(),MeasureListActivity.class);
        intent.putExtra("measureId",measure.getId());
        intent.putExtra("measureTypeId",measure.getMeasureTypeId());
        intent.putExtra("measureName",measure.getMeasureName());
        intent.putExtra("measureCost",measure.getPrice());
        intent.putExtra("measureType",measure.getMeasureTypeName());
        intent.putExtra("spaceEnabled",spaceEnabled);
        startActivityForResult(intent,250);
    }
    private  void toCosts(){
        Intent intent = new Intent(getApplicationContext(),CostsActivity.class);
        intent.putExtra("measureId",measure.getId());
        intent.putExtra("measureName",measure.getMeasureName());
        intent.putExtra("userId",userId);
        intent.putExtra("workspaceId",workspaceId);
        startActivityForResult(intent,250);
    }


    private void toMap(){
        Intent intent = new Intent(getApplicationContext(), MeasureMapActivity.class);
        // The whole measure object goes as a serializable extra, while the other screens get only
        // individual fields.
        intent.putExtra("measure", measure);
        intent.putExtra("userId",userId);
        intent.putExtra("workspaceId",workspaceId);
        startActivityForResult(intent,250);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes success back up and closes, so a chain of screens unwinds to the caller. Any
        // other result or code goes to the default handling.
        if(requestCode == 250 && resultCode == Activity.RESULT_OK){
            setResult(RESULT_OK,new Intent());
            finish();
        }else{
            super.onActivityResult(requestCode,resultCode,data);
        }
    }


    private void goBack(){
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void checkCostMeasureLimit(){}

    /**
     * Used by all three failure branches, so a failed load never leaves the non-cancelable spinner
     * on a half-built screen.
     */
    private void loadFailed(){
        loadDialog.dismiss();
        finish();
    }
}
