/*
 * Hosts the settings screen: language choice, sign-out, a notifications switch and two
 * email-preference switches kept in step with the server. attachBaseContext applies the saved
 * language before onCreate. onCreate then reads the userId extra, wires the views and, for a known
 * user (not -1), loads the email preferences. Each server call first fetches a refreshed Firebase
 * ID token, then enqueues a Retrofit request whose callback updates the views. An email switch
 * hides behind its spinner while a change is sent, and on failure it is set back with its listener
 * detached so the restore sends nothing. Choosing a language saves it and restarts the app.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UserPreferences;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;
import com.rm.rmswitch.RMSwitch;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    private CardView logOut, englishButton, spanishButton;
    private Boolean ignore = false;
    private RMSwitch notificationsSwitch;
    private ImageButton backButton;
    private TextView manageNotificationsButton;
    /**
     * Server id of the signed-in user, passed as the "userId" extra. It is -1 when the extra is
     * absent, which skips the email preferences, the notifications screen and the server-side
     * token removal on sign-out.
     */
    private int userId;

    /**
     * Looked up in getEmailPreferences, not getReferences, so they stay null when userId is -1.
     * The change and error methods are only reached through listeners set there, after these are
     * assigned.
     */
    RotateLoading weeklyEmailsLoading, taskEmailsLoading;
    SwitchCompat weeklyEmailsSwitch, taskEmailsSwitch;

    /**
     * Guards getEmailPreferences so the views are looked up, the spinners started and the
     * preferences fetched at most once per activity instance.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // -1 is the default used when the caller passed no id.
        userId = getIntent().getIntExtra("userId", -1);

        getReferences();

        if (userId != -1) {
            getEmailPreferences();
        }
    }

    /**
     * Runs before onCreate, so the locale chosen in the language dialog (stored as
     * "previousLanguage" in the "UserInfo" preferences) applies to every resource this activity
     * loads. With nothing stored, the system locale is kept.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Leer idioma seleccionado
        SharedPreferences userInfo = base.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String language = userInfo.getString("previousLanguage", null);

        if (language != null) {
            super.attachBaseContext(LanguageUtils.changeLanguage(base, new Locale(language)));
        } else {
            super.attachBaseContext(base);
        }
    }

    private void getEmailPreferences() {
        if (firstLoad) {
            firstLoad = false;
            weeklyEmailsLoading = findViewById(R.id.weeklyEmailsLoading);
            weeklyEmailsLoading.start();
            taskEmailsLoading = findViewById(R.id.taskEmailsLoading);
            taskEmailsLoading.start();

            weeklyEmailsSwitch = findViewById(R.id.weeklyEmailsSwitch);
            // The listeners are attached before loadEmailPreferences runs, which detaches them
            // while it sets the loaded values.
            weeklyEmailsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> changeWeeklyEmailPreferences(isChecked));
            taskEmailsSwitch = findViewById(R.id.taskEmailsSwitch);
            taskEmailsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> changeTaskEmailPreferences(isChecked));

            loadEmailPreferences();
        }
    }

    /**
     * Fetches a fresh ID token, then the saved email preferences. Any failure (token, HTTP error
     * body, network) stops the spinners and leaves the switches hidden.
     */
    final void loadEmailPreferences() {
        // getIdToken(true) forces a token refresh instead of reusing a cached one, so the request
        // waits on that round trip before it is even enqueued.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                String token = task1.getResult().getToken();
                ApiAdapter.getEndpointApi().getUserEmailPreferences(token, userId).enqueue(new Callback<UserPreferences>() {
                    @Override
                    public void onResponse(Call<UserPreferences> call, Response<UserPreferences> response) {
                        // body() is null for a non-2xx reply as well as for an empty one, so both
                        // fall to the else branch.
                        if (response.body() != null) {
                            // Peticion correcta
                            weeklyEmailsLoading.stop();
                            // The listener is detached while the loaded value is set, so the
                            // value is not sent back to the server.
                            weeklyEmailsSwitch.setOnCheckedChangeListener(null);
                            weeklyEmailsSwitch.setChecked(response.body().isPeriodicReport());
                            weeklyEmailsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> changeWeeklyEmailPreferences(isChecked));
                            weeklyEmailsSwitch.setVisibility(View.VISIBLE);
                            taskEmailsLoading.stop();
                            // Same for the task switch.
                            taskEmailsSwitch.setOnCheckedChangeListener(null);
                            taskEmailsSwitch.setChecked(response.body().isTaskEmail());
                            taskEmailsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> changeTaskEmailPreferences(isChecked));
                            taskEmailsSwitch.setVisibility(View.VISIBLE);
                        } else {
                            weeklyEmailsLoading.stop();
                            taskEmailsLoading.stop();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserPreferences> call, Throwable t) {
                        weeklyEmailsLoading.stop();
                        taskEmailsLoading.stop();
                    }
                });
            } else {
                weeklyEmailsLoading.stop();
                taskEmailsLoading.stop();
            }
        });
    }

    /**
     * Sends the new weekly-report setting as 1 (on) or 0 (off). The switch stays hidden behind its
     * spinner until the reply arrives, so it cannot be toggled again mid-request. Each of the
     * three failure paths passes !isChecked to handleWeeklyEmailError. For example, turning the
     * switch on and getting a null body calls it with false, and the switch shows off again.
     */
    private void changeWeeklyEmailPreferences(boolean isChecked) {
        weeklyEmailsSwitch.setVisibility(View.INVISIBLE);
        weeklyEmailsLoading.start();
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                String token = task1.getResult().getToken();
                ApiAdapter.getEndpointApi().updateUserEmailPreferences(token, userId, isChecked ? 1 : 0).enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if (response.body() != null) {
                            // Peticion correcta
                            weeklyEmailsLoading.stop();
                            weeklyEmailsSwitch.setVisibility(View.VISIBLE);
                        } else {
                            // Cambiar el estado del switch
                            handleWeeklyEmailError(!isChecked);
                        }
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        // Cambiar el estado del switch
                        handleWeeklyEmailError(!isChecked);
                    }
                });
            } else {
                // Cambiar el estado del switch
                handleWeeklyEmailError(!isChecked);
            }
        });
    }

    /**
     * Same cycle as changeWeeklyEmailPreferences, for task emails, through a separate endpoint.
     * Each switch has its own spinner, so both requests can be in flight at once without
     * disturbing each other's views.
     */
    private void changeTaskEmailPreferences(boolean isChecked) {
        taskEmailsSwitch.setVisibility(View.INVISIBLE);
        taskEmailsLoading.start();
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                String token = task1.getResult().getToken();
                ApiAdapter.getEndpointApi().updateUserTaskEmailPreferences(token, userId, isChecked ? 1 : 0).enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        if (response.body() != null) {
                            // Peticion correcta
                            taskEmailsLoading.stop();
                            taskEmailsSwitch.setVisibility(View.VISIBLE);
                        } else {
                            // Cambiar el estado del switch
                            handleTaskEmailError(!isChecked);
                        }
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                        // Cambiar el estado del switch
                        handleTaskEmailError(!isChecked);
                    }
                });
            } else {
                // Cambiar el estado del switch
                handleTaskEmailError(!isChecked);
            }
        });
    }

    /**
     * isChecked here is the value to restore, not the one that failed. The method also ends the
     * loading state that changeWeeklyEmailPreferences started, by stopping the spinner and showing
     * the switch again.
     */
    final void handleWeeklyEmailError(boolean isChecked) {
        // The listener is detached while the value is restored, so no new update is sent.
        weeklyEmailsSwitch.setOnCheckedChangeListener(null);
        weeklyEmailsSwitch.setChecked(isChecked);
        weeklyEmailsSwitch.setOnCheckedChangeListener((buttonView, checked) -> changeWeeklyEmailPreferences(checked));
        weeklyEmailsLoading.stop();
        weeklyEmailsSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the pre-change value from changeTaskEmailPreferences and ends its loading state in
     * the same way.
     */
    final void handleTaskEmailError(boolean isChecked) {
        // Like handleWeeklyEmailError, the listener is detached while the value is restored.
        taskEmailsSwitch.setOnCheckedChangeListener(null);
        taskEmailsSwitch.setChecked(isChecked);
        taskEmailsSwitch.setOnCheckedChangeListener((buttonView, checked) -> changeTaskEmailPreferences(checked));
        taskEmailsLoading.stop();
        taskEmailsSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the views that are used whether or not userId is known. The email views are handled
     * separately in getEmailPreferences.
     */
    private void getReferences() {
        logOut = findViewById(R.id.logOut);
        notificationsSwitch = findViewById(R.id.notificationsSwitch);
        backButton = findViewById(R.id.backButton);

        logOut.setOnClickListener(v -> logOut());
        backButton.setOnClickListener(v -> dismiss());
        notificationsSwitch.addSwitchObserver((switchView, isChecked) -> checkNotificationSwitch(isChecked));
        englishButton = findViewById(R.id.englishButton);
        englishButton.setOnClickListener(v -> changeToEnglish());
        spanishButton = findViewById(R.id.spanishButton);
        spanishButton.setOnClickListener(v -> changeToSpanish());
        manageNotificationsButton = findViewById(R.id.manageNotificationsButton);
        manageNotificationsButton.setOnClickListener(v -> toManageNotifications());

        // Only a default locale whose language displays as "English" counts as English, and every
        // other language is treated as Spanish. The active language's button is disabled and the
        // other is dimmed to 40% opacity.
        if (!Locale.getDefault().getDisplayLanguage().equals("English")) {
            spanishButton.setEnabled(false);
            englishButton.setAlpha(0.4f);
        } else {
            spanishButton.setAlpha(0.4f);
            englishButton.setEnabled(false);
        }
    }

    /**
     * Does nothing when userId is -1, because the next screen is given the id.
     */
    private void toManageNotifications() {
        if (userId != -1) {
            Intent toManageNotifications = new Intent(getApplicationContext(), ManageNotificationsActivity.class);
            toManageNotifications.putExtra("userId", userId);
            startActivity(toManageNotifications);
        }
    }

    /**
     * Asks for confirmation because applying the language means restarting the app.
     * setCancelable(false) means the dialog closes only through one of its two buttons, and cancel
     * just closes it.
     */
    private void changeToSpanish() {
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.restarting_message_settings))
                .setPositiveButton(getResources().getString(R.string.reset_message_global), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Guardar el nuevo idioma
                        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // apply() writes to disk asynchronously but updates the in-memory
                        // preferences at once. The splash screen's attachBaseContext therefore
                        // already reads "es" after the restart.
                        editor.putString("previousLanguage", "es");
                        editor.apply();

                        // Reiniciar variables globales
                        Globals.downloadedPaths = new ArrayList<>();
                        Globals.selectedWorkspaceId = new MutableLiveData<>();
                        Globals.user = new MutableLiveData<>();

                        Intent restartIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        // NEW_TASK with CLEAR_TASK finishes every activity in the task, so every
                        // screen is recreated under the new locale, starting from the splash
                        // screen.
                        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(restartIntent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Mirror of changeToSpanish that stores "en" instead of "es".
     */
    private void changeToEnglish() {
        AlertDialog.Builder builder =new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.restarting_message_settings))
                .setPositiveButton(getResources().getString(R.string.reset_message_global), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Guardar el nuevo idioma
                        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("previousLanguage", "en");
                        editor.apply();

                        // Reiniciar variables globales
                        Globals.downloadedPaths = new ArrayList<>();
                        Globals.selectedWorkspaceId = new MutableLiveData<>();
                        Globals.user = new MutableLiveData<>();

                        Intent restartIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(restartIntent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * For a known user, the device's push token (Globals.firebaseToken) is first removed on the
     * server. Sign-out happens only once a reply arrives, whatever its status. If the ID token
     * cannot be fetched or the request fails, the user stays signed in. With userId -1, it signs
     * out directly.
     */
    private void logOut() {
        if (userId != -1) {
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(task1 -> {
                if (!task1.isSuccessful()) {
                    return;
                }
                String token = task1.getResult().getToken();
                ApiAdapter.getEndpointApi().deleteAppToken(userId, Globals.firebaseToken, token).enqueue(new Callback<Respuesta2>() {
                    @Override
                    public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                        signOut();
                    }

                    @Override
                    public void onFailure(Call<Respuesta2> call, Throwable t) {
                    }
                });
            });
        } else {
            signOut();
        }
    }

    /**
     * Replaces the workspace and user holders with empty ones, then opens the login screen as the
     * only activity in a new task, with "showMessage" set to true.
     */
    final void signOut() {
        FirebaseAuth.getInstance().signOut();
        Globals.selectedWorkspaceId = new MutableLiveData<>();
        Globals.user = new MutableLiveData<>();

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("showMessage", true);
        startActivity(intent);
    }

    private void dismiss() {
        this.finish();
    }

    /**
     * Called by the notifications switch observer. Turning the switch on asks for confirmation
     * first, while turning it off is reported at once. Either way the state reaches the caller as
     * result code 2 with an "isChecked" extra, which is delivered when this activity finishes.
     */
    public void checkNotificationSwitch(boolean isChecked) {
        if (ignore) {
            ignore = false;
        } else {
            if (isChecked) {
                // Preguntar al usuario si está seguro
                AlertDialog.Builder builder =new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.detect_nearby_places_dialog_settings))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.accept_message_global), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Only an accepted choice sets the result here. A later call
                                // overwrites it, so the last result set before finish is the one
                                // delivered.
                                Intent intent = new Intent();
                                intent.putExtra("isChecked", isChecked);
                                setResult(2, intent);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel_button_global), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // Flips the switch back so it matches the choice that was not
                                // accepted.
                                notificationsSwitch.setChecked(!notificationsSwitch.isChecked());
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Devolver el estado del switch como resultado
                Intent intent = new Intent();
                intent.putExtra("isChecked", isChecked);
                setResult(2, intent);
            }
        }
    }
}
