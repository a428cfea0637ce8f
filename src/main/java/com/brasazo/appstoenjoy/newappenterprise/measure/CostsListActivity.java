/*
 * Shows the cost entries of one measure in pages fetched from the backend, grouped under day
 * headers with a running money total per day, and lets the user edit each amount before sending
 * the changed ones back. onCreate reads the measure from the intent, then getValues loads the
 * first page, and reaching the bottom of the scroll view calls getMoreValues for the next one.
 * loadValues builds rows through inflateValue and inflateExtraValue, which record their EditTexts
 * in lists read by the same index as allCosts. Every edit reruns checkAllEditTexts to toggle the
 * save button, and updateCosts compares the same lists against the loaded costs to build the
 * request.
 */
package com.brasazo.appstoenjoy.newappenterprise.measure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostValue;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.CostValueBody;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.brasazo.appstoenjoy.newappenterprise.utils.MathUtils;
import com.victor.loading.rotate.RotateLoading;

import java.text.DateFormat;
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

public class CostsListActivity extends AppCompatActivity {
    private ScrollView scrollView;
    private ImageButton backButton;
    private ImageButton saveButton;
    private TextView nameTextView;
    RotateLoading loading;
    TextView noResultsLabel;
    LinearLayout linearLayout;
    /**
     * Body layout of the current day group; rows are added here until a cost from another day
     * opens a new group.
     */
    private LinearLayout previousLinearLayout;
    /**
     * Total label of the current day group, rewritten after each row with the day's running total.
     */
    private TextView lastMoneyTextView;
    ProgressDialog loadDialog;
    /**
     * Starts true so the scroll listener cannot request a page before the first request from
     * onCreate has finished; each load path sets it back to false on every outcome.
     */
    boolean loadingData = true;
    /**
     * Set once a page comes back empty or with fewer than limit items, which stops further
     * scroll-triggered loads.
     */
    boolean noMoreResults = false;
    /**
     * Offset for the next request, advanced by limit after each response with a body, so with
     * limit 20 the pages start at 0, 20, 40.
     */
    int currentOffSet = 0;
    int limit = 20;
    private int measureId;
    private String measureName;
    private boolean spaceEnabled;
    /**
     * Day of the last grouped cost; onCreate sets it to a date far in the past so the first cost
     * opens a group, and it is kept across pages so a day split between two pages continues in the
     * same group.
     */
    private Date previousDate;
    /**
     * Running total of amount times price for the current day group, reset to zero whenever a new
     * group starts.
     */
    private Double totalCost = 0.0;
    /**
     * Every cost loaded so far, in arrival order; updateCosts and checkAllEditTexts read index i
     * here together with index i of allEditTexts and allExtraEditTexts.
     */
    private ArrayList<CostValue> allCosts = new ArrayList<>();
    /**
     * One entry per built cost: its value field, or null when the cost's value is zero and no
     * value row was built.
     */
    private ArrayList<EditText> allEditTexts = new ArrayList<>();
    /**
     * One entry per built cost: its extra value field, or null when the extra value is zero and no
     * extra row was built.
     */
    private ArrayList<EditText> allExtraEditTexts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costs_list);
        setLoadingDialog();
        // -1 when the caller passes no id; the value is sent to the backend unchanged in every
        // request.
        measureId = getIntent().getIntExtra("measureId", -1);
        measureName = getIntent().getStringExtra("measureName");
        // Defaults to true, so the save button stays visible when the caller does not pass the
        // flag.
        spaceEnabled = getIntent().getBooleanExtra("spaceEnabled", true);
        // Must run before the visibility check and setListeners, which use saveButton and the
        // other views it looks up.
        getReferences();
        //Si el espacio no está habilitado, ocultamos el botón de guardar
        if(!spaceEnabled)saveButton.setVisibility(View.INVISIBLE);
        setListeners();
        // Parsed with the same pattern and UTC zone that loadValues uses for cost dates.
        DateFormat previousDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        previousDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            previousDate = previousDateFormat.parse("1900-01-01");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Adds a separator at the top of the list before any group is added.
        LayoutInflater previousInflater = LayoutInflater.from(getApplicationContext());
        View previousView = previousInflater.inflate(R.layout.separator, null);
        linearLayout.addView(previousView);
        getValues();
    }

    //Aplica el idioma guardado
    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the language code stored under previousLanguage; when it is absent the base
        // context is used unchanged.
        SharedPreferences preferences = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String previousLang = preferences.getString("previousLanguage", null);
        if(previousLang != null) {
            Locale locale = new Locale(previousLang);
            Context con = LanguageUtils.changeLanguage(newBase, locale);
            super.attachBaseContext(con);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Looks up the views and sets their starting state: the save button starts disabled until an
     * edit differs from the loaded values, and the spinner runs until the first page returns. Must
     * run after measureName is read, since the title is filled from it.
     */
    private void getReferences() {
        scrollView = findViewById(R.id.scrollView);
        backButton = findViewById(R.id.backButton);
        saveButton = findViewById(R.id.saveButton);
        disableSaveButton();
        nameTextView = findViewById(R.id.nameTextView);
        nameTextView.setText(measureName);
        loading = findViewById(R.id.groupLoading);
        loading.start();
        noResultsLabel = findViewById(R.id.noResultsLabel);
        linearLayout = findViewById(R.id.linearLayout);
    }

    private void setListeners() {
        backButton.setOnClickListener(view -> goBack());
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // The child's bottom equals the visible height plus the scroll offset only when
                // the view is scrolled to its end, so only reaching the bottom triggers a load.
                if (scrollView.getChildAt(0).getBottom() == (scrollView.getHeight() + scrollView.getScrollY())) {
                    if (!loadingData && !noMoreResults) {
                        getMoreValues();
                    }
                }
            }
        });
        // Saving is only reachable once checkAllEditTexts has enabled the button.
        saveButton.setOnClickListener(view -> updateCosts());
    }

    private void goBack() {
        finish();
    }

    /**
     * Loads the first page. A fresh ID token is forced and passed to the API with measureId, limit
     * and currentOffSet; on each outcome the spinner stops and loadingData is cleared so later
     * scrolling can load more.
     */
    private void getValues() {
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if(!task.isSuccessful()) {
                loading.stop();
                loadingData = false;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                return;
            }
            Call<List<CostValue>> call= ApiAdapter.getEndpointApi().getCostValues(task.getResult().getToken(), measureId, limit, currentOffSet);
            call.enqueue(new Callback<List<CostValue>>() {
                @Override
                public void onResponse(Call<List<CostValue>> call, Response<List<CostValue>> response) {
                    // A null body, as Retrofit gives for an error status, shows the error toast
                    // and leaves the offset unchanged.
                    List<CostValue> results = response.body();
                    loading.stop();
                    if(results == null) {
                        loadingData = false;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // An empty first page shows the no-results label and ends paging.
                    if(results.isEmpty()) {
                        noResultsLabel.setVisibility(View.VISIBLE);
                        noMoreResults = true;
                    } else {
                        // A short page means the server has no more items, e.g. 12 items with
                        // limit 20 ends paging after this page.
                        if(results.size() < limit) noMoreResults = true;
                        loadValues(results);
                    }
                    currentOffSet += limit;
                    loadingData = false;
                }

                @Override
                public void onFailure(Call<List<CostValue>> call, Throwable t) {
                    loading.stop();
                    loadingData = false;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /**
     * Same request as getValues for the next offset, but shows an inline loading row at the end of
     * the list instead of the spinner and removes it on every outcome. loadingData is set before
     * the token request, so repeated scroll events during the request are ignored.
     */
    private void getMoreValues() {
        loadingData = true;
        LayoutInflater inflaterLoading = LayoutInflater.from(getApplicationContext());
        View loadingView = inflaterLoading.inflate(R.layout.loading_indicator_cards_list, null);
        linearLayout.addView(loadingView);
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if(!task.isSuccessful()) {
                linearLayout.removeView(loadingView);
                loadingData = false;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                return;
            }
            Call<List<CostValue>> call= ApiAdapter.getEndpointApi().getCostValues(task.getResult().getToken(), measureId, limit, currentOffSet);
            call.enqueue(new Callback<List<CostValue>>() {
                @Override
                public void onResponse(Call<List<CostValue>> call, Response<List<CostValue>> response) {
                    linearLayout.removeView(loadingView);
                    List<CostValue> results = response.body();
                    if(results == null) {
                        loadingData = false;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(results.isEmpty()) {
                        noMoreResults = true;
                    } else {
                        if(results.size() < limit) noMoreResults = true;
                        loadValues(results);
                    }
                    currentOffSet += limit;
                    loadingData = false;
                }

                @Override
                public void onFailure(Call<List<CostValue>> call, Throwable t) {
                    linearLayout.removeView(loadingView);
                    loadingData = false;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    /**
     * Appends a page to the list. Each cost's creation date is parsed as yyyy-MM-dd in UTC; when
     * it falls on a different day than previousDate, a group header with the formatted date, its
     * row container and a separator are added and the running total restarts. The cost's rows then
     * go into the current group.
     */
    final void loadValues(List<CostValue> results) {
        allCosts.addAll(results);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        DateFormat costDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        costDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        for(CostValue cost : results) {
            try {
                // DateFormat.parse reads from the start of the string, so text after the
                // yyyy-MM-dd part is ignored; a value that does not parse lands in the catch and
                // builds no row.
                Date date = costDateFormat.parse(cost.getCreatedAt());
                if(!checkSameDay(previousDate, date)) {
                    previousDate = date;
                    View groupView = inflater.inflate(R.layout.item_cost_measure_list_group, null);
                    TextView dateTextView = groupView.findViewById(R.id.dateTextView);
                    dateTextView.setText(formatDate(date));
                    previousLinearLayout = groupView.findViewById(R.id.linearLayout);
                    lastMoneyTextView = groupView.findViewById(R.id.totalTextView);
                    linearLayout.addView(groupView);
                    View previousView = inflater.inflate(R.layout.separator, null);
                    linearLayout.addView(previousView);
                    totalCost = 0.0;
                }
                // A zero value gets no row, but a null is still added so the edit-text list keeps
                // one entry for this cost.
                if(cost.getValue() != 0) {
                    inflateValue(inflater, cost, date);
                } else {
                    allEditTexts.add(null);
                }
                // Same rule for the extra value: a zero gets no row, only a null entry.
                if(cost.getExtraValue() != 0) {
                    inflateExtraValue(inflater, cost, date);
                } else {
                    allExtraEditTexts.add(null);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one editable row for a cost's main value inside the current day group, adds value
     * times price to the group total and refreshes the total label, e.g. value 2.5 at price 4 adds
     * 10.0. Must run after loadValues has opened a group, since it writes into
     * previousLinearLayout and lastMoneyTextView.
     */
    private void inflateValue(LayoutInflater inflater, CostValue cost, Date date) {
        View valueView = inflater.inflate(R.layout.item_cost, null);
        TextView costTypeEditText = valueView.findViewById(R.id.costTypeEditText);
        costTypeEditText.setText(cost.getCostType());
        TextView costName = valueView.findViewById(R.id.costName);
        costName.setText(cost.getCostName());
        EditText costNumber = valueView.findViewById(R.id.costNumber);
        // Shows up to two decimals without trailing zeros, e.g. 3.0 as 3 and 1.234 as 1.23; the
        // comma replace turns output from comma-separator locales into the dot form that the step
        // buttons and updateCosts read back.
        DecimalFormat df = new DecimalFormat("0.##");
        totalCost += cost.getValue() * cost.getPrice();
        costNumber.setText(df.format(cost.getValue()).replace(",", "."));
        costNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke rechecks all rows, so the save button reflects the whole list and
                // not only this field.
                checkAllEditTexts();
            }
        });
        ImageButton plusButton = valueView.findViewById(R.id.plusButton);
        plusButton.setImageResource(R.drawable.plus_value);
        plusButton.setOnClickListener(view -> addOne(costNumber));
        ImageButton minusButton = valueView.findViewById(R.id.minusButton);
        minusButton.setImageResource(R.drawable.minus_value);
        minusButton.setOnClickListener(view -> removeOne(costNumber));
        // Added in the same order as allCosts, so updateCosts can pair it with its cost by index.
        allEditTexts.add(costNumber);
        previousLinearLayout.addView(valueView);
        lastMoneyTextView.setText(MathUtils.formatNumber(totalCost) + " " + Globals.currentSpaceCurrency);
        // Rows for costs older than fifteen whole days are shown dimmed and read-only.
        boolean changeable = check15Days(date);
        if(!changeable) {
            plusButton.setEnabled(false);
            plusButton.setAlpha((float) 0.4);
            minusButton.setEnabled(false);
            minusButton.setAlpha((float) 0.4);
            costNumber.setEnabled(false);
        }
    }

    /**
     * Same as inflateValue but for the extra value and extra price, with type and name in red so
     * extra rows stand apart from main rows; its field goes into allExtraEditTexts.
     */
    private void inflateExtraValue(LayoutInflater inflater, CostValue cost, Date date) {
        View valueView = inflater.inflate(R.layout.item_cost, null);
        TextView costTypeEditText = valueView.findViewById(R.id.costTypeEditText);
        costTypeEditText.setText(cost.getCostType());
        costTypeEditText.setTextColor(Color.parseColor("#fc0000"));
        TextView costName = valueView.findViewById(R.id.costName);
        costName.setText(cost.getCostName());
        costName.setTextColor(Color.parseColor("#fc0000"));
        EditText costNumber = valueView.findViewById(R.id.costNumber);
        DecimalFormat df = new DecimalFormat("0.##");
        totalCost += cost.getExtraValue() * cost.getExtraPrice();
        costNumber.setText(df.format(cost.getExtraValue()).replace(",", "."));
        costNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                checkAllEditTexts();
            }
        });
        ImageButton plusButton = valueView.findViewById(R.id.plusButton);
        plusButton.setImageResource(R.drawable.plus_value);
        plusButton.setOnClickListener(view -> addOne(costNumber));
        ImageButton minusButton = valueView.findViewById(R.id.minusButton);
        minusButton.setImageResource(R.drawable.minus_value);
        minusButton.setOnClickListener(view -> removeOne(costNumber));
        allExtraEditTexts.add(costNumber);
        previousLinearLayout.addView(valueView);
        lastMoneyTextView.setText(MathUtils.formatNumber(totalCost) + " " + Globals.currentSpaceCurrency);
        boolean changeable = check15Days(date);
        if(!changeable) {
            plusButton.setEnabled(false);
            plusButton.setAlpha((float) 0.4);
            minusButton.setEnabled(false);
            minusButton.setAlpha((float) 0.4);
            costNumber.setEnabled(false);
        }
    }

    /**
     * Steps the field up by 0.5. An empty field or a lone dot, which Double.valueOf would reject,
     * becomes 0.5; otherwise e.g. 2 becomes 2.5, formatted by MathUtils.removeTrailing with any
     * comma turned into a dot. Setting the text fires the field's watcher, so the save button
     * state updates.
     */
    private void addOne(EditText value) {
        String newString = value.getText().toString().replace(",", ".");
        if(newString.isEmpty()) {
            value.setText("0.5");
        } else if(newString.equals(".")) {
            value.setText("0.5");
        } else {
            Double newNumber = Double.valueOf(newString);
            newNumber = newNumber + 0.5;
            newString = MathUtils.removeTrailing(newNumber);
            newString = newString.replace(",", ".");
            value.setText(newString);
        }
    }

    /**
     * Steps the field down by 0.5 without going below zero: empty or a lone dot becomes 0, 3
     * becomes 2.5, and 0.3 becomes 0 because 0.3 minus 0.5 is negative.
     */
    private void removeOne(EditText value) {
        String newString = value.getText().toString().replace(",", ".");
        if(newString.isEmpty()) {
            value.setText("0");
        } else if(newString.equals(".")) {
            value.setText("0");
        } else {
            Double newNumber = Double.valueOf(newString);
            if(newNumber - 0.5 >= 0) {
                newNumber -= 0.5;
                newString = MathUtils.removeTrailing(newNumber);
                newString = newString.replace(",", ".");
                value.setText(newString);
            } else {
                value.setText("0");
            }
        }
    }

    /**
     * Collects the costs whose edited value or extra value differs from the loaded one and sends
     * them in one request with a fresh token and measureId. A field counts as unreadable when it
     * is empty, starts with a dot such as .5, or ends with a single trailing dot such as 3.; an
     * unreadable or absent field is sent as 0 when the other field changed. A response with
     * respuesta 1 returns RESULT_OK and closes the screen; any other outcome keeps it open with
     * the error toast.
     */
    private void updateCosts() {
        loadDialog.show();
        ArrayList<CostValueBody> changedCosts = new ArrayList<>();
        for(int i=0;i<allCosts.size();i++) {
            CostValue cost = allCosts.get(i);
            EditText value = allEditTexts.get(i);
            EditText extraValue = allExtraEditTexts.get(i);
            String newValue = "";
            String newExtraValue = "";
            if(value != null) newValue = value.getText().toString().replace(",", ".");
            if(extraValue != null) newExtraValue = extraValue.getText().toString().replace(",", ".");
            // Value unreadable or absent: only a changed extra value is sent, with the value as 0.
            if(newValue.isEmpty() || newValue.matches("^[.][0-9]*") || newValue.matches("^[0-9]+[.]{1}")) {
                if(!(newExtraValue.isEmpty() || newExtraValue.matches("^[.][0-9]*") || newExtraValue.matches("^[0-9]+[.]{1}"))) {
                    if (Double.valueOf(newExtraValue) != cost.getExtraValue()) {
                        changedCosts.add(new CostValueBody("0", newExtraValue, cost.getId()));
                    }
                }
            } else {
                // Value changed: the row is sent with the extra value, or with 0 when that field
                // is unreadable or absent.
                if(Double.valueOf(newValue) != cost.getValue()) {
                    if(!(newExtraValue.isEmpty() || newExtraValue.matches("^[.][0-9]*") || newExtraValue.matches("^[0-9]+[.]{1}"))) {
                        changedCosts.add(new CostValueBody(newValue, newExtraValue, cost.getId()));
                    } else {
                        changedCosts.add(new CostValueBody(newValue, "0", cost.getId()));
                    }
                } else {
                    // Value unchanged: the row is sent only if the extra value changed, carrying
                    // the unchanged value text as typed.
                    if(!(newExtraValue.isEmpty() || newExtraValue.matches("^[.][0-9]*") || newExtraValue.matches("^[0-9]+[.]{1}"))) {
                        if (Double.valueOf(newExtraValue) != cost.getExtraValue()) {
                            changedCosts.add(new CostValueBody(newValue, newExtraValue, cost.getId()));
                        }
                    }
                }
            }
        }
        // The non-cancelable dialog shown at the start blocks input until one of the branches
        // below dismisses it.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if(task.isSuccessful()) {
                CostBody body = new CostBody(task.getResult().getToken(), changedCosts, measureId);
                Call<Respuesta2> call= ApiAdapter.getEndpointApi().updateCosts(body);
                call.enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if(response.body() != null && response.body().getRespuesta() == 1) {
                            loadDialog.dismiss();
                            Intent i = new Intent();
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        } else {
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
            } else {
                loadDialog.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message_global), Toast.LENGTH_LONG).show();
            }
        });
    }

    // Activa el botón de guardar si algún valor ha cambiado
    private void checkAllEditTexts() {
        // Uses the same readability rules and comparisons as updateCosts and stops at the first
        // differing cost; when none differ, including after the user types a value back to its
        // loaded number, the button is disabled again.
        boolean changed = false;
        for(int i=0;i<allCosts.size();i++) {
            CostValue cost = allCosts.get(i);
            EditText value = allEditTexts.get(i);
            EditText extraValue = allExtraEditTexts.get(i);
            String newValue = "";
            String newExtraValue = "";
            if(value != null) newValue = value.getText().toString().replace(",", ".");
            if(extraValue != null) newExtraValue = extraValue.getText().toString().replace(",", ".");
            if(newValue.isEmpty() || newValue.matches("^[.][0-9]*") || newValue.matches("^[0-9]+[.]{1}")) {
                if(!(newExtraValue.isEmpty() || newExtraValue.matches("^[.][0-9]*") || newExtraValue.matches("^[0-9]+[.]{1}"))) {
                    if (Double.valueOf(newExtraValue) != cost.getExtraValue()) {
                        changed = true;
                        break;
                    }
                }
            } else {
                // A changed value alone is enough here; updateCosts also reads the extra field
                // only to build the request body.
                if(Double.valueOf(newValue) != cost.getValue()) {
                    changed = true;
                    break;
                } else {
                    if(!(newExtraValue.isEmpty() || newExtraValue.matches("^[.][0-9]*") || newExtraValue.matches("^[0-9]+[.]{1}"))) {
                        if (Double.valueOf(newExtraValue) != cost.getExtraValue()) {
                            changed = true;
                            break;
                        }
                    }
                }
            }
        }
        if(changed) {
            enableSaveButton();
        } else {
            disableSaveButton();
        }
    }

    /**
     * Compares the year, month and day fields as read by Calendar instances in the device's
     * default time zone.
     */
    private boolean checkSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Builds day-month-year joined by dashes, each part formatted in UTC, so a cost parsed as UTC
     * midnight shows its own day.
     */
    private String formatDate(Date date) {
        String date_format = "";
        SimpleDateFormat d = new SimpleDateFormat("dd", Locale.getDefault());
        d.setTimeZone(TimeZone.getTimeZone("UTC"));
        date_format += d.format(date.getTime()) + "-";
        SimpleDateFormat m = new SimpleDateFormat("MM", Locale.getDefault());
        m.setTimeZone(TimeZone.getTimeZone("UTC"));
        date_format += m.format(date.getTime()) + "-";
        SimpleDateFormat y = new SimpleDateFormat("yyyy", Locale.getDefault());
        y.setTimeZone(TimeZone.getTimeZone("UTC"));
        date_format += y.format(date.getTime());
        return date_format;
    }

    /**
     * Counts whole days since the date by truncating division, and the row stays editable up to 15
     * of them: 15 days and 23 hours gives 15 and is editable, 16 days gives 16 and is locked. A
     * date in the future gives a negative count and is editable.
     */
    private boolean check15Days(Date date) {
        boolean money;
        Date today = new Date();
        long milliseconds = today.getTime() - date.getTime();
        long seconds = milliseconds / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        int days = (int) (hours / 24);
        if(days > 15) {
            money = false;
        } else {
            money = true;
        }
        return money;
    }

    /**
     * Created first in onCreate so updateCosts can show it; it is not cancelable, so the user
     * cannot dismiss it while the update request is pending.
     */
    private void setLoadingDialog() {
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
    }

    /**
     * Dimmed to 40% opacity alongside disabling, the same look as locked rows.
     */
    private void disableSaveButton() {
        saveButton.setEnabled(false);
        saveButton.setAlpha((float) 0.4);
    }

    private void enableSaveButton() {
        saveButton.setEnabled(true);
        saveButton.setAlpha(1);
    }
}
