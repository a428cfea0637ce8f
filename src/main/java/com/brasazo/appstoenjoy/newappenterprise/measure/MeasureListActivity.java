/*
 * Shows the stored waypoint readings of one measure, grouped by calendar day, and lets the user
 * change the values of recent hand-entered readings before saving them. onCreate reads the
 * measure's extras, builds the views and calls getValues, which gets a Firebase ID token and then
 * the waypoint list; loadValues turns that list into day groups, and insertMeasure adds one
 * editable row per waypoint that has a total. allMeasureWaypoints and allEditTexts are filled in
 * step, so index i in one matches index i in the other, and checkAllEditTexts and updateMeasures
 * depend on that pairing.
 */
package com.brasazo.appstoenjoy.newappenterprise.measure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureUploadBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureWaypoint;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.MeasureWaypointBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.brasazo.appstoenjoy.newappenterprise.utils.MathUtils;
import com.victor.loading.rotate.RotateLoading;

import java.text.DecimalFormat;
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

public class MeasureListActivity extends AppCompatActivity {

    private ImageButton backButton, saveButton;
    private TextView nameTextView, noResultsTextView;
    private RotateLoading loading;
    private LinearLayout linearLayout;
    /**
     * Raw list from the server, in server order; goToMap searches it by position, so it also holds
     * the waypoints without a total that never get a row.
     */
    private List<MeasureWaypoint> measureWaypoints = new ArrayList<>();
    private int measureId, measureTypeId;
    private ProgressDialog loadDialog;
    /**
     * Inner container of the day group being built; insertMeasure adds rows to whichever group
     * loadValues created last.
     */
    private LinearLayout previousLinearLayout;
    /**
     * Money label of that same current group, rewritten after every row insertMeasure adds to it.
     */
    private TextView lastMoneyTextView;
    /**
     * Day of the last group header; starts at 1900-01-01 in onCreate so the first waypoint always
     * opens a new group.
     */
    private Date previousDate;
    /**
     * totalProduced is the running money total of the current day group and is reset to 0 on each
     * new day; measureCost is the price per unit, 0 when the extra is missing.
     */
    private Double totalProduced = 0.0, measureCost;
    private String measureName, measureType;
    /**
     * Only waypoints with a non-null total, added in the same order as their EditText in
     * allEditTexts.
     */
    private ArrayList<MeasureWaypoint> allMeasureWaypoints = new ArrayList<>();
    private ArrayList<EditText> allEditTexts = new ArrayList<>();
    /**
     * When false the save button is hidden; it defaults to true if the extra is absent.
     */
    private boolean spaceEnabled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_list);

        setLoadingDialog();

        // Missing extras fall back to -1 for both ids, 0 for the cost and true for spaceEnabled.
        measureId = getIntent().getIntExtra("measureId",-1);
        measureTypeId = getIntent().getIntExtra("measureTypeId",-1);
        measureName = getIntent().getStringExtra("measureName");
        measureType = getIntent().getStringExtra("measureType");
        measureCost = getIntent().getDoubleExtra("measureCost",0);
        spaceEnabled = getIntent().getBooleanExtra("spaceEnabled",true);


        // Must run after the extras are read, since it shows measureName in the header, and before
        // the spaceEnabled check, which needs saveButton assigned.
        getReferences();

        if(!spaceEnabled){
            saveButton.setVisibility(View.INVISIBLE);
        }

        setListeners();

        //Comprovar fechas
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        format1.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Parsed as UTC midnight, so checkSameDay fails for the first real waypoint and it starts
        // a group.
        try {
            previousDate = format1.parse("1900-01-01");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Leading separator above the first day group.
        View noteView = LayoutInflater.from(getApplicationContext()).inflate( R.layout.separator,null);
        linearLayout.addView(noteView);

        getValues();

    }

    /**
     * Wraps the base context with the language saved under "previousLanguage" in the "UserInfo"
     * preferences before any resource is resolved, so every string on this screen uses it; with no
     * saved value the system context is used unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
        String previuosLanguage = sharedPreferences.getString("previousLanguage",null);
        if(previuosLanguage != null){
            Locale locale = new Locale(previuosLanguage);

            Context context = LanguageUtils.changeLanguage(newBase,locale);
            super.attachBaseContext(context);
        }else{
            super.attachBaseContext(newBase);
        }
    }

    private void getReferences() {
        backButton = (ImageButton) findViewById(R.id.backButton);
        saveButton = (ImageButton) findViewById(R.id.saveButton);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        noResultsTextView = (TextView) findViewById(R.id.noResults);
        linearLayout = findViewById(R.id.linearLayout);
        loading = (RotateLoading) findViewById(R.id.loading);
        // The spinner keeps running until getValues gets a response or fails.
        loading.start();

        nameTextView.setText(measureName);

        // Save starts disabled; only checkAllEditTexts enables it, once some value differs from
        // its stored total.
        disableSaveButton();
    }

    private void setListeners() {
        backButton.setOnClickListener(v -> {
            goBack();
        });

        saveButton.setOnClickListener(v -> {
            updateMeasures();
        });
    }

    /**
     * Forces a token refresh and passes the token with measureId to the waypoint endpoint; both
     * steps are asynchronous, so the rows appear only when the callbacks run.
     */
    private void getValues() {
        // Any failure stops the spinner and shows the error message.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    ApiAdapter.getEndpointApi().getMeasureWaypoints(task.getResult().getToken(),measureId).enqueue(new Callback<List<MeasureWaypoint>>() {
                        @Override
                        public void onResponse(Call<List<MeasureWaypoint>> call, Response<List<MeasureWaypoint>> response) {
                            if(response.body() != null){
                                measureWaypoints = response.body();

                                loading.stop();
                                // An empty list shows the no-results text and builds no rows,
                                // while a null body counts as an error.
                                if(measureWaypoints.isEmpty()){
                                    noResultsTextView.setVisibility(View.VISIBLE);
                                }else{
                                    loadValues();
                                }
                            }else{
                                loading.stop();
                                showErrorMessage();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<MeasureWaypoint>> call, Throwable t) {
                            loading.stop();
                            showErrorMessage();
                        }
                    });
                }else{
                    loading.stop();
                    showErrorMessage();
                }
            }
        });
    }

    /**
     * Walks the waypoints in server order and opens a new group each time a waypoint falls on a
     * different day from the group before, so a later waypoint returning to an earlier day gets a
     * second group for that day.
     */
    private void loadValues() {
        LayoutInflater inflater = LayoutInflater.from(this);

        //Comprovar Fechas
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        for (MeasureWaypoint measureWaypoint : measureWaypoints) {
            try {
                Date currentDate = format.parse(measureWaypoint.getCreatedAt());

                if (!checkSameDay(previousDate, currentDate)) {

                    previousDate = currentDate;

                    View dateView = inflater.inflate(R.layout.item_cost_measure_list_group, null);
                    TextView dateTextView = dateView.findViewById(R.id.dateTextView);
                    dateTextView.setText(formatDate(currentDate));

                    // Rows added after this go into this group's inner layout, and
                    // lastMoneyTextView becomes the label that insertMeasure updates.
                    previousLinearLayout = dateView.findViewById(R.id.linearLayout);

                    lastMoneyTextView = dateView.findViewById(R.id.totalTextView);
                    linearLayout.addView(dateView);

                    View noteView = inflater.inflate(R.layout.separator, null);
                    linearLayout.addView(noteView);

                    // Restart the money total so each group shows only its own day's sum.
                    totalProduced = 0.0;
                }
                // Waypoints without a total get no row and stay out of allMeasureWaypoints; they
                // remain in measureWaypoints, where goToMap picks them up.
                if (measureWaypoint.getTotal() != null) {
                    insertMeasure(inflater, measureWaypoint,currentDate);
                    allMeasureWaypoints.add(measureWaypoint);
                }
            }catch (Exception e){
                // Any exception for one waypoint, such as an unparsable date, is logged and that
                // waypoint is skipped; the loop continues.
                Log.d("kkk",e.getMessage());
            }
        }
    }

    /**
     * Builds one row: type label, a time link that opens the map, an editable value with plus and
     * minus buttons, then adds the waypoint's money to the group total.
     */
    private void insertMeasure(LayoutInflater inflater, MeasureWaypoint measureWaypoint,Date currentDate) {
        View costView = inflater.inflate(R.layout.item_cost, null);
        TextView textView = costView.findViewById(R.id.costTypeEditText);
        textView.setText(measureType);

        TextView costName = (TextView) costView.findViewById(R.id.costName);
        costName.setText(formatHour(currentDate));
        costName.setTextColor(getResources().getColor(R.color.color_secondary_1));
        costName.setOnClickListener(v -> {
            goToMap(measureWaypoint);
        });

        EditText costNumber = (EditText) costView.findViewById(R.id.costNumber);
        // Added before loadValues appends the waypoint to allMeasureWaypoints, keeping both lists
        // at the same index.
        allEditTexts.add(costNumber);

        // "0.##" keeps at most two decimals, e.g. 2.456 becomes 2.46 and 3.0 becomes 3; the
        // replace turns a locale's decimal comma into a dot so later Double.valueOf calls can
        // parse the text.
        costNumber.setText(new DecimalFormat("0.##").format(measureWaypoint.getTotal()).replace(",", "."));

        costNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-checks every row to decide whether save is enabled.
                checkAllEditTexts();
            }
        });

        ImageButton plusButton = (ImageButton) costView.findViewById(R.id.plusButton);
        plusButton.setImageResource(R.drawable.plus_value);
        plusButton.setOnClickListener(v -> {
            addOne(costNumber);
        });

        ImageButton minusButton = (ImageButton) costView.findViewById(R.id.minusButton);
        minusButton.setImageResource(R.drawable.minus_value);
        minusButton.setOnClickListener(v -> {
            removeOne(costNumber);
        });

        previousLinearLayout.addView(costView);
        // Adds cost times stored total to the group sum; with measureCost 2.0 and totals 3 then
        // 1.5 the sum goes 6.0 then 9.0. Later edits in the field do not change this label.
        totalProduced += (measureCost * measureWaypoint.getTotal());
        lastMoneyTextView.setText(MathUtils.formatNumber(totalProduced) + " " + Globals.currentSpaceCurrency);

        // Rows older than 15 days, or whose getByHand() is 0, are read-only: both buttons are
        // dimmed and the field disabled. Their fields stay in allEditTexts and are still compared.
        if (!check15Days(currentDate) || measureWaypoint.getByHand() == 0) {
            plusButton.setEnabled(false);
            plusButton.setAlpha(0.4f);

            minusButton.setEnabled(false);
            minusButton.setAlpha(0.4f);

            costNumber.setEnabled(false);
        }
    }

    /**
     * Collects the tapped waypoint and the run of total-less waypoints right after it in
     * measureWaypoints, stopping at the next one that has a total; for A(5), p, p, B(2), tapping A
     * sends A, p, p.
     */
    private void goToMap(MeasureWaypoint measureWaypoint) {
        int position = measureWaypoints.indexOf(measureWaypoint);
        ArrayList<MeasureWaypoint> selectedMeasureWaypoints = new ArrayList<>();

        while (position < measureWaypoints.size()){
            MeasureWaypoint currentWaypoint = measureWaypoints.get(position);
            if(currentWaypoint.getTotal() == null || currentWaypoint.getId() == measureWaypoint.getId()){
                selectedMeasureWaypoints.add(currentWaypoint);
            }else{
                break;
            }
            position++;
        }

        if(!selectedMeasureWaypoints.isEmpty()){
            Intent intent = new Intent(getApplicationContext(),MeasureMapViewerActivity.class);
            // Passed as a Serializable extra and read back under the same key by
            // MeasureMapViewerActivity.
            intent.putExtra("selectedWaypoints",selectedMeasureWaypoints);
            intent.putExtra("measureTypeId",measureTypeId);
            startActivity(intent);
        }

    }

    /**
     * Sends only the values that differ from their stored totals, paired by index with
     * allMeasureWaypoints; rows with empty or half-typed text are left out.
     */
    private void updateMeasures() {
        loadDialog.show();
        ArrayList<MeasureWaypointBody> measuresToUpload = new ArrayList<>();

        for(int i = 0; i < allMeasureWaypoints.size(); i++){
            MeasureWaypoint currentWaypoint = allMeasureWaypoints.get(i);
            EditText currentEditText = allEditTexts.get(i);

            String measureText = "";
            if(currentEditText != null){
                measureText = currentEditText.getText().toString().replace(",",".");
            }

            // The two patterns skip text starting with a dot (".5") or ending with one ("3."), as
            // well as empty text.
            if(!measureText.isEmpty() && !measureText.matches("^[.][0-9]*") && !measureText.matches("^[0-9]+[.]{1}")){
                // Compared as doubles, so "2.50" equals a stored 2.5 and is not sent.
                if(Double.valueOf(measureText) != currentWaypoint.getTotal().doubleValue()){
                    measuresToUpload.add(new MeasureWaypointBody(currentWaypoint.getId(),Double.valueOf(measureText)));
                }
            }
        }

        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    // The token travels inside the body together with measureId and the changed
                    // values.
                    MeasureUploadBody measureUploadBody = new MeasureUploadBody(task.getResult().getToken(),measureId,measuresToUpload);
                    ApiAdapter.getEndpointApi().updateMeasureValues(measureUploadBody).enqueue(new Callback<Respuesta2>() {
                        @Override
                        public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                            if(response.body() != null){
                                // Only a response code of 1 counts as success; it closes the
                                // dialog, returns RESULT_OK to the caller and finishes.
                                if(response.body().getRespuesta() == 1){
                                    loadDialog.dismiss();
                                    Intent intent = new Intent();
                                    setResult(Activity.RESULT_OK,intent);
                                    finish();
                                }else{
                                    showErrorMessage();
                                }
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
     * Dismisses the progress dialog first so the non-cancelable alert is left alone; getValues
     * also calls this when the progress dialog was never shown.
     */
    private void showErrorMessage(){
        loadDialog.dismiss();

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.error_title_global))
                .setMessage(getResources().getString(R.string.error_message_global))
                .setPositiveButton(getResources().getString(R.string.ok_message_global), null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }


    /**
     * Steps up by 0.5: empty text or "." becomes "0.5", "2" becomes 2.5. Setting the text fires
     * the row's TextWatcher, so the save button state follows.
     */
    private void addOne(EditText costNumber) {
        String costString = costNumber.getText().toString().replace(",", ".");

        if (costString.isEmpty()) {
            costNumber.setText("0.5");
        } else {
            if(costString.equals(".")){
                costNumber.setText("0.5");
            }else{
                double costDouble = Double.valueOf(costString);
                costNumber.setText(MathUtils.removeTrailing(costDouble + 0.5).replace(",", "."));
            }
        }
    }

    /**
     * Steps down by 0.5 without going below zero: "1" gives 0.5, while "0.3", empty text and "."
     * all give "0".
     */
    private void removeOne(EditText costNumber) {
        String costString = costNumber.getText().toString().replace(",", ".");

        if (costString.isEmpty()) {
            costNumber.setText("0");
        } else {
            if(costString.equals(".")){
                costNumber.setText("0");
            }else{
                double costDouble = Double.valueOf(costString);
                if (costDouble - 0.5 >= 0) {
                    costNumber.setText(MathUtils.removeTrailing(costDouble - 0.5).replace(",", "."));
                } else {
                    costNumber.setText("0");
                }
            }
        }
    }

    // The save button is enabled only while some valid value differs from its stored total
    private void checkAllEditTexts() {
        // Uses the same text rules as updateMeasures, so save is enabled exactly when an upload
        // would carry at least one value; the loop stops at the first difference.
        boolean allCorrect = true;
        for(int i = 0; i < allMeasureWaypoints.size(); i++){
            MeasureWaypoint currentWaypoint = allMeasureWaypoints.get(i);
            EditText currentEditText = allEditTexts.get(i);

            String measureText = "";
            if(currentEditText != null){
                measureText = currentEditText.getText().toString().replace(",",".");
            }

            if(!measureText.isEmpty() && !measureText.matches("^[.][0-9]*") && !measureText.matches("^[0-9]+[.]{1}")){
                if(Double.valueOf(measureText) != currentWaypoint.getTotal().doubleValue()){
                    allCorrect = false;
                    break;
                }
            }
        }

        if(allCorrect){
            disableSaveButton();
        }else{
            enableSaveButton();
        }
    }

    /**
     * Compares year and day of year in the device's default time zone, ignoring the time; readings
     * at 00:10 and 23:50 of one date count as the same day.
     */
    private boolean checkSameDay(Date date1, Date date2) {
        boolean areSameDay = false;
        Calendar a = Calendar.getInstance();
        Calendar b = Calendar.getInstance();

        a.setTime(date1);
        b.setTime(date2);

        if(a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR))
            areSameDay = true;

        return areSameDay;
    }

    /**
     * Builds dd-MM-yyyy in the device's default time zone.
     */
    private String formatDate(Date currentDate) {
        String day = new SimpleDateFormat("dd", Locale.getDefault()).format(currentDate.getTime());
        String month = new SimpleDateFormat("MM", Locale.getDefault()).format(currentDate.getTime());
        String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(currentDate.getTime());

        return day + "-" + month + "-" + year;
    }

    /**
     * Builds HH:mm:ss on a 24-hour clock in the device's default time zone.
     */
    private String formatHour(Date currentDate) {
        String hour = new SimpleDateFormat("HH", Locale.getDefault()).format(currentDate.getTime());
        String min = new SimpleDateFormat("mm", Locale.getDefault()).format(currentDate.getTime());
        String sec = new SimpleDateFormat("ss", Locale.getDefault()).format(currentDate.getTime());

        return hour + ":" + min + ":" + sec;
    }

    /**
     * Counts whole days since the reading by integer division of milliseconds by 86,400,000,
     * dropping partial days: 15 days and 20 hours gives 15 and stays editable, 16 days does not. A
     * future date gives a negative count and is editable.
     */
    private boolean check15Days(Date currentDate) {
        boolean canEdit = false;
        Date now = new Date();
        long diff = (now.getTime() - currentDate.getTime());
        long daysDifference = (diff / (1000 * 60 * 60 * 24));

        if ((int) daysDifference <= 15) {
            canEdit = true;
        }

        return canEdit;
    }

    private void goBack() {
        finish();
    }

    /**
     * Non-cancelable spinner shown while saving; dismissed on success or by showErrorMessage.
     */
    private void setLoadingDialog(){
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }

    /**
     * Dimmed to 40% opacity as well as disabled, like the read-only row buttons.
     */
    private void disableSaveButton(){
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.4f);
    }

    private void enableSaveButton(){
        saveButton.setEnabled(true);
        saveButton.setAlpha(1f);
    }
}
