/*
 * Lets the signed-in user view and change six notification switches stored on the server. On
 * creation it wires the views, starts the inline spinner and fetches the current settings with a
 * fresh Firebase ID token. A successful response fills the checkboxes and reveals the form. Saving
 * reads the checkboxes back as 1/0 flags and sends them with the fetched record's id and the user
 * id. The screen then closes on success, or shows an error dialog and stays open. The base context
 * is wrapped with the language saved in shared preferences, when one exists.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UserNotifications;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.victor.loading.rotate.RotateLoading;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManageNotificationsActivity extends AppCompatActivity {
    private ImageButton backButton, saveButton;
    /**
     * Holds -1 when the launching intent carries no "userId" extra, and is sent to the server as
     * is.
     */
    private int userId;//ID del usuario
    private ProgressDialog loadDialog;//Dialog de carga
    /**
     * Set only when the load returns a body; its id identifies the record that
     * saveNotificationPreferences updates.
     */
    UserNotifications userNotifications;//Modelo de las preferencias del usuario
    CheckBox newPostCheckbox, newCostCheckbox, newProductionCheckbox, newCommentCheckbox, assignedTaskCheckbox, completedTaskCheckbox;
    RotateLoading loading;
    ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_notifications);
        // Blocking spinner used only while saving; it cannot be cancelled, so the user cannot
        // press anything until a callback dismisses it.
        loadDialog = new ProgressDialog(this);
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        loadDialog.setCancelable(false);
        userId = getIntent().getIntExtra("userId", -1);
        // Must run before the fetch, because the fetch callbacks write to the checkboxes, spinner
        // and scroll view that this assigns, and it also starts the inline spinner.
        getReferences();//Obtener referencias de las vistas
        getUserNotificationPreferences();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //Leer idioma de preferencias compartidas
        SharedPreferences preferences = newBase.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Null when no language was stored, in which case the device locale is used unchanged.
        String language = preferences.getString("previousLanguage", null);
        if (language != null) {
            // Wrapping the context here, before onCreate, makes the layout and every getString
            // call resolve in the stored language.
            super.attachBaseContext(LanguageUtils.changeLanguage(newBase, new Locale(language)));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Obtener las preferencias de las notificaciones del usuario
     */
    final void getUserNotificationPreferences() {
        // Always requests a freshly refreshed ID token. Any failure (token, network or empty body)
        // stops the spinner and leaves the form hidden.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String idToken = task.getResult().getToken();
                // Sends the token with the user id; Retrofit on Android delivers these callbacks
                // on the main thread, so touching views inside them is allowed.
                ApiAdapter.getEndpointApi().getUserNotifications(idToken, userId).enqueue(new Callback<UserNotifications>() {
                    @Override
                    public void onResponse(Call<UserNotifications> call, Response<UserNotifications> response) {
                        // Retrofit gives a null body for non-2xx responses, so those fail as
                        // well.
                        if (response.body() != null) {
                            userNotifications = response.body();
                            newPostCheckbox.setChecked(userNotifications.isNewPost());
                            newCostCheckbox.setChecked(userNotifications.isNewCost());
                            newProductionCheckbox.setChecked(userNotifications.isNewProduction());
                            newCommentCheckbox.setChecked(userNotifications.isNewComment());
                            assignedTaskCheckbox.setChecked(userNotifications.isAssignedTask());
                            completedTaskCheckbox.setChecked(userNotifications.isCompletedTask());
                            loading.stop();
                            // The form becomes visible only here, so the user never sees
                            // checkboxes that do not yet reflect the server values.
                            scrollView.setVisibility(View.VISIBLE);
                        } else {
                            loading.stop();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserNotifications> call, Throwable t) {
                        loading.stop();
                    }
                });
            } else {
                loading.stop();
            }
        });
    }

    /**
     * Obtener referencias de las vistas
     */
    private void getReferences() {
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> {
            // Leaving discards any unsaved checkbox changes, so the user must confirm; the dialog
            // cannot be dismissed by tapping outside it.
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.unsaved_changes_warning_checkitem_resources))
                    .setPositiveButton(getResources().getString(R.string.exit_message_global), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes only on confirmation. The cancel button has a null listener,
                            // so it just closes the dialog and keeps the screen.
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel_button_global), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .show();
        });
        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(view -> {
            saveNotificationPreferences();
        });

        newPostCheckbox = findViewById(R.id.newPostCheckbox);
        newCostCheckbox = findViewById(R.id.newCostCheckbox);
        newProductionCheckbox = findViewById(R.id.newProductionCheckbox);
        newCommentCheckbox = findViewById(R.id.newCommentCheckbox);
        assignedTaskCheckbox = findViewById(R.id.assignedTaskCheckbox);
        completedTaskCheckbox = findViewById(R.id.completedTaskCheckbox);
        loading = findViewById(R.id.loading);
        // Keeps spinning until one of the fetch callbacks stops it, including on failure.
        loading.start();
        scrollView = findViewById(R.id.scrollView);
    }

    /**
     * Guardar nuevas preferencias de las notificaciones del usuario
     */
    private void saveNotificationPreferences() {
        // Shown before the token request, so the whole token and network round trip is covered.
        loadDialog.show();
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();
                    //Preferencias de las notificaciones
                    int newPost = newPostCheckbox.isChecked() ? 1 : 0;
                    int newCost = newCostCheckbox.isChecked() ? 1 : 0;
                    int newProduction = newProductionCheckbox.isChecked() ? 1 : 0;
                    int newComment = newCommentCheckbox.isChecked() ? 1 : 0;
                    int assignedTask = assignedTaskCheckbox.isChecked() ? 1 : 0;
                    int completedTask = completedTaskCheckbox.isChecked() ? 1 : 0;

                    // Each checkbox is sent as 1 when checked and 0 otherwise. For example, with
                    // only new posts and comments checked, the six flags are 1, 0, 0, 1, 0, 0.
                    ApiAdapter.getEndpointApi().updateUserNotifications(idToken, userNotifications.getId(), userId,
                            newPost, newCost, newProduction, newComment, assignedTask, completedTask).enqueue(new Callback<Respuesta2>() {
                        @Override
                        public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                            if (response.body() != null) {
                                // Dismissed before finish so the dialog does not outlive its
                                // activity window.
                                loadDialog.dismiss();
                                finish();//Cerrar activity
                            } else {
                                // A null body, from a non-2xx reply or an empty response, counts
                                // as a failed save.
                                showErrorDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<Respuesta2> call, Throwable t) {
                            // A network or conversion failure leaves the activity open with the
                            // user's choices intact, so they can press save again.
                            showErrorDialog();
                        }
                    });
                } else {
                    // The token could not be obtained, so nothing is sent.
                    showErrorDialog();
                }
            }
        });
    }

    /**
     * Mostrar dialog diciendo que no se pudo guardar las preferencias
     */
    private void showErrorDialog() {
        // Every save failure path ends here, so this dismisses the blocking spinner before the
        // error is shown.
        loadDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.error_title_global))
                .setMessage(getResources().getString(R.string.error_message_global))
                .setNegativeButton(getResources().getString(R.string.ok_message_global), null)
                .setCancelable(false)
                .show();
    }
}
