/*
 * Lists the places of one workspace returned by getEmptyPlaces and lets the user delete them one
 * at a time. onCreate reads the workspace id from the intent, binds the views and builds a modal
 * progress dialog. It then calls getPlaces, which fetches a fresh Firebase ID token, enqueues the
 * Retrofit call and fills the linear layout with one inflated row per place. Each row's trash
 * button opens a confirmation dialog. Confirming calls deletePlace, which takes another fresh
 * token, calls deleteEmptyPlace and, on success, reloads the whole list through getPlaces. Every
 * error branch ends in showErrorDialog.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Place;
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
 * Activity whose state is the fetched place list and the workspace id; the list field is replaced
 * on each successful fetch.
 */
public class DeletePlace extends AppCompatActivity {

    private LinearLayout linearLayout;
    private RotateLoading loading;
    private TextView noResulsTextView;
    private ImageButton backButton;
    /**
     * Last list returned by getEmptyPlaces; loadPlaces iterates it, so it must be assigned before
     * loadPlaces runs.
     */
    private List<Place> places;
    /**
     * Workspace id sent to getEmptyPlaces; it stays -1 when the intent has no workspaceId extra,
     * and that -1 is then sent to the backend unchanged.
     */
    private int workspaceId = -1;
    /**
     * Non-cancelable spinner shown while a delete request is running; showErrorDialog and the
     * success branch of deletePlace dismiss it.
     */
    private ProgressDialog loadDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_place);
        // Read before getPlaces runs, because getPlaces sends this id with its request.
        this.workspaceId = getIntent().getIntExtra("workspaceId", -1);
        // Views must be bound before getPlaces, which clears the layout and starts the row spinner
        // straight away.
        this.getReferences();
        this.setLoadDialog();
        this.getPlaces();
    }

    /**
     * Runs before onCreate, so a saved previousLanguage from the UserInfo preferences decides the
     * locale used to resolve every string and layout; with none saved, the context is used
     * unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String language = prefs.getString("previousLanguage", null);
        if(language != null)
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(language)));
        else
            super.attachBaseContext(newBase);
    }

    /**
     * Built once and reused for every delete; setCancelable(false) means neither the back key nor
     * an outside tap closes it, so only code dismisses it.
     */
    private void setLoadDialog(){
        this.loadDialog = new ProgressDialog(this);
        this.loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        this.loadDialog.setCancelable(false);
    }

    private void getReferences(){
        this.linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        this.loading = (RotateLoading) findViewById(R.id.groupLoading);
        this.noResulsTextView = (TextView) findViewById(R.id.noResultsTextView);
        this.backButton = (ImageButton) findViewById(R.id.backButton);
        this.backButton.setOnClickListener(view -> this.goBack());
    }

    private void goBack(){
        this.finish();
    }

    /**
     * Resets the screen to its loading state and reloads the list. It is called from onCreate and
     * again after each successful delete, so old rows are removed first to avoid showing them
     * twice.
     */
    private void getPlaces(){
        this.linearLayout.removeAllViews();
        this.noResulsTextView.setVisibility(View.INVISIBLE);
        // The guard avoids restarting the spinner when it is already running.
        if(!this.loading.isStart())
            this.loading.start();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // getIdToken(true) forces a token refresh instead of reusing a cached one; the resulting
        // token is the first argument of the API call.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    Call<List<Place>> call1 = ApiAdapter.getEndpointApi().getEmptyPlaces(task.getResult().getToken(),workspaceId);
                    call1.enqueue(new Callback<List<Place>>() {
                        @Override
                        public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                            // Retrofit gives a null body for non-2xx responses, and that case is
                            // treated as an error. An empty list instead shows the no-results
                            // text, and only a non-empty list reaches loadPlaces.
                            places = response.body();
                            if(places != null){
                                if(places.isEmpty()){
                                    loading.stop();
                                    noResulsTextView.setVisibility(View.VISIBLE);
                                } else {
                                    loading.stop();
                                    loadPlaces();
                                }
                            } else {
                                loading.stop();
                                showErrorDialog();
                            }
                        }
                        @Override
                        public void onFailure(Call<List<Place>> call, Throwable t) {
                            loading.stop();
                            showErrorDialog();
                        }
                    });
                } else {
                    loading.stop();
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Inflates one item_delete_place row per place and appends it in list order. Each delete
     * button's lambda captures its own Place, so a click acts on that row's place even after the
     * places field is replaced.
     */
    private void loadPlaces(){
        LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
        for(Place place : this.places){
            View root = inflater.inflate(R.layout.item_delete_place, null);
            TextView placeName = (TextView) root.findViewById(R.id.placeName);
            placeName.setText(place.getName());
            ImageButton deleteButton = (ImageButton) root.findViewById(R.id.deleteButton);
            deleteButton.setImageResource(R.drawable.trash_can);
            deleteButton.setOnClickListener(v -> showDeletePlaceDialog(place));
            this.linearLayout.addView(root);
        }
    }

    /**
     * Shows a confirmation with the place name formatted into the message string. Only the
     * positive button calls deletePlace; the negative button's empty handler just lets the dialog
     * close.
     */
    private void showDeletePlaceDialog(final Place place){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DeletePlace.this);
        alertBuilder.setMessage(String.format(getResources().getString(R.string.delete_place_confirmation_delete_place), place.getName())).setPositiveButton(getResources().getString(R.string.delete_button_global),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deletePlace(place);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_button_global),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        AlertDialog dialog = alertBuilder.create();
        // Non-cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the blocking progress dialog, refreshes the token and asks the backend to delete the
     * place by id. A respuesta of 1 counts as success. Any other value, a null body, a network
     * failure or a token failure shows the error dialog.
     */
    private void deletePlace(final Place place){
        this.loadDialog.show();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()){
                    Call<Respuesta2> call = ApiAdapter.getEndpointApi().deleteEmptyPlace(task.getResult().getToken(),place.getId());
                    call.enqueue(new Callback<Respuesta2>() {
                        @Override
                        public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                            if(response.body() != null){
                                if(response.body().getRespuesta() == 1){
                                    // Dismissed before getPlaces, so the reload is shown by the
                                    // row spinner rather than the modal dialog.
                                    loadDialog.dismiss();
                                    getPlaces();
                                } else {
                                    showErrorDialog();
                                }
                            } else {
                                showErrorDialog();
                            }
                        }
                        @Override
                        public void onFailure(Call<Respuesta2> call, Throwable t) {
                            showErrorDialog();
                        }
                    });
                } else {
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Dismisses the progress dialog first so it does not stay over the alert, then shows a
     * non-cancelable generic error with a single OK button that only closes it.
     */
    private void showErrorDialog() {
        this.loadDialog.dismiss();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DeletePlace.this);
        alertBuilder.setTitle(getResources().getString(R.string.error_title_global)).
                setMessage(getResources().getString(R.string.error_message_global)).setNegativeButton(getResources().getString(R.string.ok_message_global),
                null).setCancelable(false).show();
    }
}
