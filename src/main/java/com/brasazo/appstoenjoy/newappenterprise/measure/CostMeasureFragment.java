/*
 * Shows the measures of the selected workspace, grouped by workgroup, and lets the user switch
 * each row between its production value (done times price) and its cost, with a fixed-cost section
 * that is visible only in cost mode. Observers of the global user and selected workspace call
 * checkPreviousSpace, which starts a load through refreshData. The load fetches a fresh ID token,
 * then the measures, then the fixed costs, one after another. loadMeasuresAndFixedCosts builds the
 * rows and totals, and showMeasureValues or showCostValues fills the amounts through the shared
 * textViews list, whose indices match the measures list. loadGeneration makes callbacks from a
 * superseded load do nothing.
 */
package com.brasazo.appstoenjoy.newappenterprise.measure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.Globals;
import com.brasazo.appstoenjoy.newappenterprise.R;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Costs.FixedCost;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Measure.Measure;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.victor.loading.rotate.RotateLoading;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.brasazo.appstoenjoy.newappenterprise.Globals.currentCompanyAdminId;
import static com.brasazo.appstoenjoy.newappenterprise.Globals.currentSpaceAdminId;
import static com.brasazo.appstoenjoy.newappenterprise.Globals.currentSpaceCurrency;
import static com.brasazo.appstoenjoy.newappenterprise.Globals.isAuthorized;
import static com.brasazo.appstoenjoy.newappenterprise.utils.MathUtils.formatNumber;

public class CostMeasureFragment extends Fragment {

    /**
     * Markers under the two menu tabs; the visible one marks the current mode.
     */
    private ImageView productionUnderView, costUnderView;

    /**
     * Last loaded measures, in server order; this order decides both the grouping and the
     * textViews indices.
     */
    private List<Measure> measures;
    private List<FixedCost> fixedCosts;

    private RotateLoading rotateLoading;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout linearLayout;
    private TextView productionTotalTextView, costTotalTextView, noResultsTextView, noCostTextView, noProductionTextView, noSpaces;

    private ConstraintLayout productionMenuView, costMenuView;

    private NestedScrollView scrollView;

    /**
     * -1 until the user observer delivers a user; checkPreviousSpace will not load before that.
     */
    private int userId = -1;
    /**
     * Workspace id of the last load started by checkPreviousSpace; an observed id equal to it
     * starts no new load, so the initial 0 also blocks a first load for workspace 0.
     */
    private int previousWorkspaceId = 0;
    private boolean userVisible = false;
    private Integer selectedWorkspaceId;

    /**
     * Raised whenever a load starts; callbacks of an older load are ignored.
     */
    private int loadGeneration = 0;

    /**
     * Running sums filled by loadMeasuresAndFixedCosts; both load paths reset them to 0 first,
     * otherwise a second load would add onto the previous totals.
     */
    private Double totalCost, totalProduction;

    /**
     * Amount TextView of each measure row, in the same order as measures, so index i of both lists
     * refers to the same row; reset before every load so old rows are not counted.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();

    /**
     * Group view for fixed costs, or null when there are none; showMeasureValues hides it and
     * showCostValues shows it.
     */
    private View fixedCostView = null;

    public static CostMeasureFragment newInstance() {
        return new CostMeasureFragment();
    }


    /**
     * True for production mode, false for cost mode; it picks which show method runs after a load
     * finishes.
     */
    private boolean productionSelected = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cost_measure, container, false);

        productionMenuView = view.findViewById(R.id.productionMenuView);
        costMenuView = view.findViewById(R.id.costMenuView);

        productionUnderView = view.findViewById(R.id.productionUnderView);
        costUnderView = view.findViewById(R.id.costUnderView);

        productionTotalTextView = view.findViewById(R.id.productionTotalTextView);
        costTotalTextView = view.findViewById(R.id.costTotalTextView);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        scrollView = view.findViewById(R.id.scrollView);
        // Stays hidden until a show method finds measures to display.
        scrollView.setVisibility(View.INVISIBLE);

        linearLayout = view.findViewById(R.id.linearLayout);

        noCostTextView = view.findViewById(R.id.noCostTextView);
        noProductionTextView = view.findViewById(R.id.noProductionTextView);

        noSpaces = view.findViewById(R.id.noSpaces);

        noResultsTextView = view.findViewById(R.id.noResultsTextView);

        rotateLoading = view.findViewById(R.id.rotateLoading);
        // The spinner runs from the start because no data is present yet; refreshData restarts it,
        // and the first load path stops it.
        rotateLoading.start();

        productionMenuView.setOnClickListener(v -> setProductionView());
        costMenuView.setOnClickListener(v -> setCostView());

        productionTotalTextView.setText("0 " + currentSpaceCurrency);
        costTotalTextView.setText( "0 " + currentSpaceCurrency);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads through the swipe indicator instead of the central
                // spinner, and it keeps the current list on screen until the new data arrives.
                reloadMeasureAndCostData();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both observers store their value and then call checkPreviousSpace, so a load starts only
        // once both a user and a workspace id have arrived, whatever order they come in.
        Globals.user.observe(this, user -> {
            if (user != null) {
                this.userId = user.getUserId();
                checkPreviousSpace();
            }
        });

        Globals.selectedWorkspaceId.observe(this, workspaceId -> {
            if (workspaceId != null) {
                this.selectedWorkspaceId = workspaceId;
                checkPreviousSpace();
            }
        });
    }

    /**
     * Starts a load only when a user is known, a workspace id has been observed, the fragment is
     * marked visible, and the workspace differs from the one last loaded. Example: workspace 5 is
     * loaded and 5 is observed again, so nothing happens; then 7 arrives and previousWorkspaceId
     * becomes 7 before refreshData runs.
     */
    public void checkPreviousSpace() {
        if (userId != -1 && selectedWorkspaceId != null && userVisible && selectedWorkspaceId != previousWorkspaceId) {
            previousWorkspaceId = selectedWorkspaceId;
            refreshData();
        }
    }

    /**
     * Only stores the flag; a load begins at the next user or workspace event that reaches
     * checkPreviousSpace.
     */
    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    /**
     * Resets the screen to a loading state: it hides the content and messages, clears the row list
     * and the totals, and restarts the spinner before choosing what to load.
     */
    private void refreshData() {
        scrollView.setVisibility(View.INVISIBLE);

        noCostTextView.setVisibility(View.INVISIBLE);
        noProductionTextView.setVisibility(View.INVISIBLE);
        noResultsTextView.setVisibility(View.INVISIBLE);
        noSpaces.setVisibility(View.INVISIBLE);

        textViews = new ArrayList<>();

        swipeRefreshLayout.setRefreshing(false);
        rotateLoading.start();

        totalCost = totalProduction = 0d;
        fixedCostView = null;

        productionTotalTextView.setText("0 " + currentSpaceCurrency);
        costTotalTextView.setText("0 " + currentSpaceCurrency);

        // Totals are shown only if isAuthorized is set or the user is the space or company admin;
        // the same check hides the amounts of each row in loadMeasuresAndFixedCosts.
        if (isAuthorized || currentSpaceAdminId == userId || currentCompanyAdminId == userId) {
            productionTotalTextView.setVisibility(View.VISIBLE);
            costTotalTextView.setVisibility(View.VISIBLE);
        } else {
            productionTotalTextView.setVisibility(View.INVISIBLE);
            costTotalTextView.setVisibility(View.INVISIBLE);
        }

        // A workspace id of -1 shows the no-spaces message. Raising loadGeneration here turns any
        // load still in flight into a no-op, so a late response cannot fill the list afterwards.
        if (selectedWorkspaceId == -1) {
            loadGeneration++;
            swipeRefreshLayout.setEnabled(false);
            rotateLoading.stop();
            noSpaces.setVisibility(View.VISIBLE);
        } else {
            getMeasureAndCostData();
        }
    }

    /**
     * First-load path: the tabs and pull-to-refresh stay disabled until the fixed costs arrive.
     * Each call takes a new generation number, and every callback returns at once if a newer load
     * has started since.
     */
    private void getMeasureAndCostData() {

        productionMenuView.setEnabled(false);
        costMenuView.setEnabled(false);
        swipeRefreshLayout.setEnabled(false);

        final int generation = ++loadGeneration;

        // The token request passes true, so a fresh ID token is fetched for each load and then
        // sent with both API calls.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (generation != loadGeneration) {
                    return;
                }
                if (task.isSuccessful()) {

                    Call<List<Measure>> call = ApiAdapter.getEndpointApi().getAllMeasures(task.getResult().getToken(), userId, selectedWorkspaceId);
                    call.enqueue(new Callback<List<Measure>>() {
                        @Override
                        public void onResponse(Call<List<Measure>> call, Response<List<Measure>> response) {

                            if (generation != loadGeneration) {
                                return;
                            }

                            // A null body, such as one from an error status, counts as an empty
                            // list, not as a failure.
                            measures = response.body() != null ? response.body() : new ArrayList<>();

                            // Fixed costs are requested only after the measures succeed, so both
                            // lists come from the same load before anything is drawn.
                            Call<List<FixedCost>> fixedCostsCall = ApiAdapter.getEndpointApi().getFixedCosts(task.getResult().getToken(), selectedWorkspaceId);
                            fixedCostsCall.enqueue(new Callback<List<FixedCost>>() {
                                @Override
                                public void onResponse(Call<List<FixedCost>> call, Response<List<FixedCost>> response) {

                                    if (generation != loadGeneration) {
                                        return;
                                    }

                                    fixedCosts = response.body() != null ? response.body() : new ArrayList<>();

                                    rotateLoading.stop();

                                    loadMeasuresAndFixedCosts();

                                    productionMenuView.setEnabled(true);
                                    costMenuView.setEnabled(true);
                                    swipeRefreshLayout.setEnabled(true);

                                    // Applies the amounts for whichever tab was active, because
                                    // the rows built above have no amount text yet.
                                    if (productionSelected) {
                                        showMeasureValues();
                                    } else {
                                        showCostValues();
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<FixedCost>> call, Throwable t) {
                                    // A network failure restarts the whole chain with a new
                                    // generation and no delay, as long as this load is still
                                    // current.
                                    if (generation == loadGeneration) getMeasureAndCostData();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<List<Measure>> call, Throwable t) {
                            if (generation == loadGeneration) getMeasureAndCostData();
                        }
                    });
                } else {
                    // A failed token request also starts the chain again; the generation check at
                    // the top of this callback has already passed for this load.
                    getMeasureAndCostData();
                }
            }
        });
    }

    /**
     * Acts only on an actual switch: it moves the marker and rewrites the amounts of the existing
     * rows without fetching again.
     */
    private void setProductionView() {
        if (!productionSelected) {
            productionSelected = true;

            productionUnderView.setVisibility(View.VISIBLE);
            costUnderView.setVisibility(View.INVISIBLE);

            showMeasureValues();
        }
    }

    private void setCostView() {
        if (productionSelected) {
            productionSelected = false;

            costUnderView.setVisibility(View.VISIBLE);
            productionUnderView.setVisibility(View.INVISIBLE);

            showCostValues();
        }
    }

    /**
     * Pull-to-refresh path: like getMeasureAndCostData, but the list stays visible and the swipe
     * indicator, not the spinner, ends the wait. Its totals and textViews reset must happen before
     * loadMeasuresAndFixedCosts runs, so the sums start from zero and the row indices start at 0.
     */
    public void reloadMeasureAndCostData() {
        totalCost = totalProduction = 0d;
        fixedCostView = null;

        productionMenuView.setEnabled(false);
        costMenuView.setEnabled(false);

        textViews = new ArrayList<>();

        final int generation = ++loadGeneration;

        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (generation != loadGeneration) {
                    return;
                }
                if (task.isSuccessful()) {

                    Call<List<Measure>> call = ApiAdapter.getEndpointApi().getAllMeasures(task.getResult().getToken(), userId, selectedWorkspaceId);
                    call.enqueue(new Callback<List<Measure>>() {
                        @Override
                        public void onResponse(Call<List<Measure>> call, Response<List<Measure>> response) {

                            if (generation != loadGeneration) {
                                return;
                            }

                            measures = response.body() != null ? response.body() : new ArrayList<>();

                            Call<List<FixedCost>> fixedCostsCall = ApiAdapter.getEndpointApi().getFixedCosts(task.getResult().getToken(), selectedWorkspaceId);
                            fixedCostsCall.enqueue(new Callback<List<FixedCost>>() {
                                @Override
                                public void onResponse(Call<List<FixedCost>> call, Response<List<FixedCost>> response) {

                                    if (generation != loadGeneration) {
                                        return;
                                    }

                                    fixedCosts = response.body() != null ? response.body() : new ArrayList<>();

                                    // Ends the swipe indicator only when the fixed costs have
                                    // arrived, so it stays on through retries.
                                    swipeRefreshLayout.setRefreshing(false);

                                    loadMeasuresAndFixedCosts();

                                    productionMenuView.setEnabled(true);
                                    costMenuView.setEnabled(true);

                                    if (productionSelected) {
                                        showMeasureValues();
                                    } else {
                                        showCostValues();
                                    }
                                }

                                @Override
                                public void onFailure(Call<List<FixedCost>> call, Throwable t) {
                                    // Retries go through reloadMeasureAndCostData, which resets
                                    // the totals and textViews again before the next attempt.
                                    if (generation == loadGeneration) reloadMeasureAndCostData();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<List<Measure>> call, Throwable t) {
                            if (generation == loadGeneration) reloadMeasureAndCostData();
                        }
                    });
                } else {
                    reloadMeasureAndCostData();
                }
            }
        });
    }

    /**
     * Rebuilds the whole list: a separator, then a header group for each workgroup with its
     * measure rows, then one fixed-cost group. It adds every measure amount to the totals, but
     * leaves the amount text of measure rows empty for showMeasureValues or showCostValues to
     * fill.
     */
    public void loadMeasuresAndFixedCosts() {

        linearLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View separatorView = inflater.inflate(R.layout.item_20_spinner_separator, null);
        linearLayout.addView(separatorView);

        // Starts at -1 so the first measure opens a group; after that only consecutive measures
        // with the same workgroup id share a group. With ids 1, 1, 2, 1 the result is three
        // groups, with workgroup 1 appearing twice.
        int parentId = -1;

        LinearLayout viewLinearLayout = null;

        for (Measure measure : measures) {

            // start a new group section whenever the workgroup changes
            if (measure.getWorkgroupId() != parentId) {

                parentId = measure.getWorkgroupId();

                View groupView = inflater.inflate(R.layout.item_measure_cost_group_view, null);

                viewLinearLayout = groupView.findViewById(R.id.linearLayout);

                TextView groupNameTextView = groupView.findViewById(R.id.groupNameTextView);
                groupNameTextView.setText(measure.getWorkgroupName());

                linearLayout.addView(groupView);


                View separatorViewItem = inflater.inflate(R.layout.item_20_spinner_separator, null);
                linearLayout.addView(separatorViewItem);

            }

            View itemView = inflater.inflate(R.layout.item_measure_cost, null);
            itemView.setOnClickListener(v -> toMeasureDescription(measure));

            TextView measureNameTextView = itemView.findViewById(R.id.measureNameTextView);
            measureNameTextView.setText(measure.getMeasureName());

            TextView measureMoneyTextView = itemView.findViewById(R.id.measureMoneyTextView);
            // The textViews list grows in the same order as measures, which keeps index i matching
            // measures.get(i) in the show methods.
            textViews.add(measureMoneyTextView);

            if (!isAuthorized && currentSpaceAdminId != userId && currentCompanyAdminId != userId) {
                measureMoneyTextView.setVisibility(View.INVISIBLE);
            }

            viewLinearLayout.addView(itemView);

            // Both totals are built in the same pass. Example: done 4 at price 2.5 adds 10 to
            // production, and a cost total of 6 adds 6 to cost.
            totalCost = totalCost + measure.getCostTotal();
            totalProduction = totalProduction + measure.getDone() * measure.getPrice();
        }

        // Fixed costs count only toward the cost total and have no production value; their amounts
        // are written here because they never change with the mode.
        if (!fixedCosts.isEmpty()) {

            fixedCostView = inflater.inflate(R.layout.item_measure_cost_group_view, null);

            TextView groupNameTextView = fixedCostView.findViewById(R.id.groupNameTextView);
            groupNameTextView.setText(getResources().getString(R.string.fixed_cost_cost_measure));

            LinearLayout localLinearLayout = fixedCostView.findViewById(R.id.linearLayout);

            linearLayout.addView(fixedCostView);

            View separatorViewTop = inflater.inflate(R.layout.item_20_spinner_separator, null);
            linearLayout.addView(separatorViewTop);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Dates are read as yyyy-MM-dd at midnight UTC, so the day count in
            // calculateFixedMoney is measured from UTC midnights.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            for (FixedCost fixedCost : fixedCosts) {

                try {

                    Date startDate = sdf.parse(fixedCost.getStartDate());
                    Date endDate = sdf.parse(fixedCost.getEndDate());

                    Double money = calculateFixedMoney(startDate, endDate, fixedCost.getDailyPrice());

                    totalCost = totalCost + money;

                    View itemView = inflater.inflate(R.layout.item_measure_cost, null);

                    TextView measureNameTextView = itemView.findViewById(R.id.measureNameTextView);
                    measureNameTextView.setText(fixedCost.getCostName());

                    TextView measureMoneyTextView = itemView.findViewById(R.id.measureMoneyTextView);
                    measureMoneyTextView.setText(formatNumber(money) + " " + currentSpaceCurrency);

                    if (!isAuthorized && currentSpaceAdminId != userId && currentCompanyAdminId != userId) {
                        measureMoneyTextView.setVisibility(View.INVISIBLE);
                    }

                    localLinearLayout.addView(itemView);

                } catch (Exception e) {
                    // A cost whose dates fail to parse is logged and skipped: it gets no row and
                    // adds nothing to the total.
                    Log.d("kkk", "ErrorParseDate: " + e.getMessage());
                }

            }
        }


        // The totals are written only after both loops have finished, so they include fixed costs
        // that cost mode shows and production mode hides.
        costTotalTextView.setText(formatNumber(totalCost) + " " + currentSpaceCurrency);
        productionTotalTextView.setText(formatNumber(totalProduction) + " " + currentSpaceCurrency);
    }

    /**
     * Opens the detail screen for the tapped measure with request code 987, which onActivityResult
     * checks.
     */
    private void toMeasureDescription(Measure measure) {

        Intent intent = new Intent(getActivity(), MeasureDescriptionActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("workspaceId", selectedWorkspaceId);
        intent.putExtra("measure", measure);

        startActivityForResult(intent, 987);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result reloads through refreshData directly, bypassing the same-workspace check in
        // checkPreviousSpace, so edits made on the detail screen appear.
        if (requestCode == 987 && resultCode == Activity.RESULT_OK) {
            refreshData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Writes done times price into each measure row and hides the fixed-cost group. When measures
     * is empty, the no-results text shows even if fixed costs were loaded.
     */
    private void showMeasureValues() {

        if (measures.isEmpty()) {
            scrollView.setVisibility(View.INVISIBLE);
            noResultsTextView.setVisibility(View.VISIBLE);
        } else {
            noResultsTextView.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.VISIBLE);

            if (fixedCostView != null) {
                fixedCostView.setVisibility(View.GONE);
            }

            // Indexes textViews by measure position, so it needs the rows from the most recent
            // loadMeasuresAndFixedCosts.
            for (int i = 0; i < measures.size(); i++) {

                Measure measure = measures.get(i);

                textViews.get(i).setText(formatNumber(measure.getDone() * measure.getPrice()) + " " + currentSpaceCurrency);
            }
        }
    }

    /**
     * Writes each measure's cost total into its row and shows the fixed-cost group, under the same
     * empty rule as showMeasureValues.
     */
    private void showCostValues() {

        if (measures.isEmpty()) {
            scrollView.setVisibility(View.INVISIBLE);
            noResultsTextView.setVisibility(View.VISIBLE);
        } else {
            noResultsTextView.setVisibility(View.INVISIBLE);
            scrollView.setVisibility(View.VISIBLE);

            if (fixedCostView != null) {
                fixedCostView.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < measures.size(); i++) {
                Measure measure = measures.get(i);

                textViews.get(i).setText(formatNumber(measure.getCostTotal() ) + " " + currentSpaceCurrency);
            }
        }
    }

    /**
     * Charges the daily price for each day from the start date through today, counting both the
     * first and the last day and stopping at the end date. Before the start it charges 0. Example:
     * 2.5 days after the start, diff divided by 86,400,000 ms gives 2, so 3 days are charged,
     * which is 30 at a daily price of 10. A start and end on the same day charge 1 day once that
     * day has begun.
     */
    private Double calculateFixedMoney(Date startDate, Date endDate, Double dailyPrice) {

        Date current = new Date();

        if (current.compareTo(startDate) < 0) { //current < startDate
            return 0d;
        } else if (current.compareTo(endDate) <= 0) { //current <= endDate
            long diff = current.getTime() - startDate.getTime();
            int days = (int) (diff / (24*60*60*1000));
            return dailyPrice * (days + 1);
        } else { //current > endDate
            long diff = endDate.getTime() - startDate.getTime();
            int days = (int) (diff / (24*60*60*1000));
            return dailyPrice * (days + 1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
