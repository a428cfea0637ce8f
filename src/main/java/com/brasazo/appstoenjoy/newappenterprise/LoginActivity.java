/*
 * Runs sign-in and account registration on one screen with two switchable panels. Sign-in uses
 * Firebase email/password auth and opens MainScreenActivity only when the email is verified;
 * otherwise a new verification email is sent. Registration checks the policy checkbox and the
 * form, creates the Firebase account, then registers the user with the backend through
 * pushNewUser. After that it sends a verification email and switches back to the login panel. A
 * shared non-cancelable progress dialog covers the sign-in and registration network steps. A
 * reset-password dialog sends Firebase reset emails on request.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.brasazo.appstoenjoy.newappenterprise.dialogs.ResetPasswordDialog;
import com.brasazo.appstoenjoy.newappenterprise.pojo.Respuesta2;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.utils.LanguageUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity holding both panels' views; passwordShown and registerPasswordShown track each password
 * field's visibility toggle separately.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText email;
    private EditText password;
    private Button next;
    private TextView resetPasswordButton;
    /**
     * Package-visible and recreated each time the reset dialog opens; sendResetEmailMessage and
     * dismissDialog read it and expect it to be set.
     */
    ResetPasswordDialog dialog;
    private  ImageButton seePassword;
    private ProgressDialog loadDialog;
    private boolean passwordShown = false;
    private boolean registerPasswordShown = false;

    //Register
    private EditText registerNameEditText;
    private EditText registerEmailEditText;
    private EditText registerPasswordEditText;
    private ImageButton registerShowPasswordButton;
    private TextView policyTextView;
    private TextView loginTextView;
    private TextView registerTextView;
    private Button registerButton;
    private ImageView loginUnder; private ImageView registerUnder;
    private ConstraintLayout loginMenu;private ConstraintLayout registerMenu;
    private ConstraintLayout loginLayout;private ConstraintLayout registerLayout;
    private CheckBox policyCheck;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Replaces the global holders, so no user or selected workspace from an earlier session
        // stays visible to screens opened after login.
        Globals.selectedWorkspaceId = new MutableLiveData<>();
        Globals.user = new MutableLiveData<>();
        // Built before getReferences attaches the click handlers that show it.
        setLoadDialog();
        this.getReferences();

        // A true showMessage extra shows the log_out_message_login notice, posted 300 ms later
        // through a Handler instead of from inside onCreate.
        if(getIntent().getBooleanExtra("showMessage",false)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUserMessage();
                }
            }, 300);
        }
    }

    private void setLoadDialog(){
        this.loadDialog = new ProgressDialog(this);
        this.loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.loadDialog.setMessage(getResources().getString(R.string.loading_text_global));
        this.loadDialog.setCancelable(false);
    }

    /**
     * Applies the saved previousLanguage from UserInfo before any resource is resolved; without
     * one, the context is used unchanged.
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
     * Left empty, so the back key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void showUserMessage(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertBuilder.setMessage(getResources().getString(R.string.log_out_message_login)).setPositiveButton(getResources().getString(R.string.ok_message_global),
                null).setCancelable(false).show();
    }

    /**
     * Binds both panels' views and attaches every click handler; setPolicy runs right after
     * policyTextView is found because it writes into that view.
     */
    private void getReferences(){
        this.email = (EditText) findViewById(R.id.emailEditTextLoginActivity);
        this.password = (EditText) findViewById(R.id.passwordEditTextLoginActivity);
        this.next = (Button) findViewById(R.id.nextButtonLoginActivity);
        this.next.setOnClickListener(view -> checkLogin());
        this.seePassword = (ImageButton) findViewById(R.id.seePasswordButton);
        this.seePassword.setOnClickListener(view -> changePassword());
        this.resetPasswordButton = (TextView) findViewById(R.id.resetPassword);
        this.resetPasswordButton.setOnClickListener(view -> openResetPasswordDialog());

        this.registerNameEditText = (EditText) findViewById(R.id.registerNameEditText);
        this.registerEmailEditText = (EditText) findViewById(R.id.registerEmailEditText);
        this.registerPasswordEditText = (EditText) findViewById(R.id.registerPasswordEditText);
        this.policyTextView = (TextView) findViewById(R.id.policyTextView);
        setPolicy();
        this.loginTextView = (TextView) findViewById(R.id.loginTextView);
        this.registerTextView = (TextView) findViewById(R.id.registerTextView);
        this.loginUnder = (ImageView) findViewById(R.id.loginUnder);
        this.registerUnder = (ImageView) findViewById(R.id.registerUnder);
        this.registerButton = (Button) findViewById(R.id.registerButton);
        this.registerButton.setOnClickListener(v -> registerAccount());
        this.loginMenu = (ConstraintLayout) findViewById(R.id.loginMenu);
        this.loginMenu.setOnClickListener(v -> showLoginLayout());
        this.registerMenu = (ConstraintLayout) findViewById(R.id.registerMenu);
        this.registerMenu.setOnClickListener(v -> showRegisterLayout());
        this.loginLayout = (ConstraintLayout) findViewById(R.id.loginLayout);
        this.registerLayout = (ConstraintLayout) findViewById(R.id.registerLayout);
        this.registerShowPasswordButton = (ImageButton) findViewById(R.id.registerShowPasswordButton);
        this.registerShowPasswordButton.setOnClickListener(view -> changeRegisterPassword());
        this.policyCheck = (CheckBox) findViewById(R.id.policyCheck);
    }

    /**
     * Validation runs in a fixed order: the policy checkbox first, then non-empty trimmed fields,
     * then the email pattern. Only input that passes all three reaches createNewUser. The password
     * is trimmed here just as checkLogin trims it before sign-in, so the same typed value works
     * for both.
     */
    private void registerAccount(){
        final String name = this.registerNameEditText.getText().toString().trim();
        final String email = this.registerEmailEditText.getText().toString().trim();
        String password = this.registerPasswordEditText.getText().toString().trim();
        if(this.policyCheck.isChecked()){
            if(name.length() == 0 || email.length() == 0 || password.length() == 0){
                showNotEmptyMessage();
            } else {
                final Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
                final Matcher mat = pattern.matcher(email);
                if(mat.matches()){
                    createNewUser(name, email, password);
                } else {
                    showBadEmailMessage();
                }
            }
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this);
            alertBuilder.setTitle(getResources().getString(R.string.error_title_global)).
                    setMessage(getResources().getString(R.string.terms_and_conditions_error)).setNegativeButton(getResources().getString(R.string.ok_message_global),
                    null).setCancelable(false).show();
        }
    }

    /**
     * On success Firebase also signs the new account in, and pushNewUser relies on that when it
     * reads getCurrentUser. Any unsuccessful task dismisses the spinner and shows the
     * email-already-used message.
     */
    public void createNewUser(final String name, final String email, String password){
        this.loadDialog.show();

        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email,password).addOnCompleteListener(task -> {
            if (task.isSuccessful()){
                pushNewUser(name, email);
            } else {
                loadDialog.dismiss();
                showAlreadyUseMessage();
            }
        });

    }

    /**
     * Registers the signed-in Firebase user with the backend under its uid. Any answer other than
     * respuesta 1, and any token or network failure, shows an error whose button calls this
     * method again with a new token.
     */
    public void pushNewUser(final String name, final String email){
        // Reads the user signed in by the account creation just before; a forced refresh supplies
        // a current token for the createUser call.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.getIdToken(true).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                showPushUserError(name, email);
                return;
            }
            Call<Respuesta2> call = ApiAdapter.getEndpointApi().createUser(task.getResult().getToken(), FirebaseAuth.getInstance().getCurrentUser().getUid() , name, email);
            call.enqueue(new Callback<Respuesta2>() {
                @Override
                public void onResponse(Call<Respuesta2> call, Response<Respuesta2> response) {
                    // On success the spinner is dismissed inside reSendVerificationEmail, which
                    // shows its notice while the view switches to the login panel.
                    if(response.body() != null && response.body().getRespuesta() == 1){
                        reSendVerificationEmail();
                        showLoginLayout();
                    } else {
                        showPushUserError(name,email);
                    }
                }

                @Override
                public void onFailure(Call<Respuesta2> call, Throwable t) {
                    showPushUserError(name,email);
                }
            });
        });
    }

    /**
     * Dismisses the spinner before the alert and shows it again for the retry on OK. Because the
     * alert is non-cancelable and has only this button, the user can leave it only by retrying.
     */
    private void showPushUserError(final String name, final String email){
        loadDialog.dismiss();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertBuilder.setTitle(getResources().getString(R.string.error_title_global))
                .setMessage(getResources().getString(R.string.error_message_global))
                .setPositiveButton(getResources().getString(R.string.ok_message_global),
                (d, which) -> { loadDialog.show(); pushNewUser(name, email); }).setCancelable(false).show();
    }

    private void showAlreadyUseMessage(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertBuilder.setTitle(getResources().getString(R.string.error_title_global)).
                setMessage(getResources().getString(R.string.email_already_used_login)).setNegativeButton(getResources().getString(R.string.ok_message_global),
                null).setCancelable(false).show();
    }

    /**
     * Shown by registerAccount when any trimmed register field is empty.
     */
    private void showNotEmptyMessage(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertBuilder.setTitle(getResources().getString(R.string.error_title_global)).
                setMessage(getResources().getString(R.string.empty_fields_error_login)).setNegativeButton(getResources().getString(R.string.ok_message_global),
                null).setCancelable(false).show();
    }

    /**
     * Shown when the register email fails the pattern check in registerAccount.
     */
    private void showBadEmailMessage(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertBuilder.setTitle(getResources().getString(R.string.error_title_global)).
                setMessage(getResources().getString(R.string.invalid_email_error_login)).setNegativeButton(getResources().getString(R.string.ok_message_global),
                null).setCancelable(false).show();
    }

    /**
     * Builds the accept text, terms link, joining text and privacy link as one spannable string.
     */
    private void setPolicy(){
        SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.accept_the_login));
        ssb.append(getResources().getString(R.string.terms_and_conditions_login));
        // Each span is set right after its text is appended, so its range is the current length
        // minus that text's length. If the accept text has 10 characters and the terms text 20,
        // the span covers 10 to 30. Later appends only add text at the end, so they do not shift
        // this range.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://company.example/terminos-y-condiciones/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }, ssb.length() - getResources().getString(R.string.terms_and_conditions_login).length(), ssb.length(), 0);
        ssb.append(getResources().getString(R.string.and_the_login));
        ssb.append(getResources().getString(R.string.privacy_policy_login));
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse("https://company.example/politica-privacidad/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }, ssb.length() - getResources().getString(R.string.privacy_policy_login).length(), ssb.length(), 0);
        // LinkMovementMethod lets the ClickableSpans receive taps; without it the text would show
        // but not react.
        this.policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.policyTextView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * An empty login email is passed to ResetPasswordDialog as a single space rather than an empty
     * string. Both button handlers are attached before showDialog.
     */
    private void openResetPasswordDialog(){
        String address = (email.getText().toString().matches("")) ? " " : email.getText().toString();
        dialog = new ResetPasswordDialog(this, address);
        this.dialog.cancelButton.setOnClickListener(view -> dismissDialog());
        this.dialog.resetButton.setOnClickListener(view -> sendResetEmailMessage());
        this.dialog.showDialog();

    }

    private void sendResetEmailMessage(){

        // Sends to whatever address is now in the dialog's field, which the user may have edited
        // from the prefilled value. A toast reports the outcome, and the dialog closes after
        // either result.
        FirebaseAuth.getInstance().sendPasswordResetEmail(this.dialog.editText.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.email_send_login),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.email_send_error_login),
                                    Toast.LENGTH_LONG).show();
                        }
                        dialog.dismisDialog();
                    }
                });

    }

    private void dismissDialog(){
        this.dialog.dismisDialog();
    }

    /**
     * A null transformation shows the typed characters and a new PasswordTransformationMethod
     * masks them again; the icon is swapped to match each state.
     */
    private void changePassword() {
        if(this.passwordShown){
            this.passwordShown = false;
            this.password.setTransformationMethod(new PasswordTransformationMethod());
            this.seePassword.setImageResource(R.drawable.hide_password);
        } else {
            this.passwordShown = true;
            this.password.setTransformationMethod(null);
            this.seePassword.setImageResource(R.drawable.see_password);
        }
    }

    /**
     * Same toggle for the register password field, with its own flag so the two fields switch
     * separately.
     */
    private void changeRegisterPassword() {
        if(this.registerPasswordShown){
            this.registerPasswordShown = false;
            this.registerPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
            this.registerShowPasswordButton.setImageResource(R.drawable.hide_password);
        } else {
            this.registerPasswordShown = true;
            this.registerPasswordEditText.setTransformationMethod(null);
            this.registerShowPasswordButton.setImageResource(R.drawable.see_password);
        }
    }

    /**
     * The spinner is shown first and dismissed again on empty input, so an empty field shows only
     * a toast.
     */
    private void checkLogin() {
        this.loadDialog.show();
        if(email.getText().toString().matches("") || password.getText().toString().matches("")){
            this.loadDialog.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields_error_login), Toast.LENGTH_SHORT).show();
        } else {

            // Passing this activity scopes the listener to it, so Firebase removes the listener
            // when the activity stops before sign-in completes.
            FirebaseAuth.getInstance().signInWithEmailAndPassword(
                            email.getText().toString(), password.getText().toString().trim()).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // An unverified user stays signed in to Firebase but gets a new
                        // verification email instead of entering the app.
                        if(FirebaseAuth.getInstance().getCurrentUser().isEmailVerified())
                            toMainScreenActivity();
                        else
                            reSendVerificationEmail();
                    } else {
                        loadDialog.dismiss();
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.user_password_error_login),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Dismisses the spinner, asks Firebase to send a verification email to the current user
     * without waiting for the result, and shows a notice with an empty title. Used both after
     * registration and when an unverified user signs in.
     */
    final void reSendVerificationEmail() {
        this.loadDialog.dismiss();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        user.sendEmailVerification();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertBuilder.setTitle("").setMessage(getResources().getString(R.string.verify_email_send_login)).setNegativeButton(getResources().getString(R.string.ok_message_global),
                null).setCancelable(false).show();

    }

    /**
     * Starts MainScreenActivity without finishing this activity.
     */
    private void toMainScreenActivity(){
        Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
        startActivity(intent);
    }

    /**
     * The active tab's text is at full opacity with its underline shown, and the other tab is at
     * 0.4 with its underline hidden; showRegisterLayout mirrors this. It is also called after a
     * successful registration.
     */
    final void showLoginLayout(){
        this.registerLayout.setVisibility(View.INVISIBLE); this.loginLayout.setVisibility(View.VISIBLE);
        this.loginTextView.setAlpha(1); this.loginUnder.setVisibility(View.VISIBLE);
        this.registerTextView.setAlpha((float) 0.4); this.registerUnder.setVisibility(View.INVISIBLE);
    }

    private void showRegisterLayout(){
        this.loginLayout.setVisibility(View.INVISIBLE); this.registerLayout.setVisibility(View.VISIBLE);
        this.registerTextView.setAlpha(1); this.registerUnder.setVisibility(View.VISIBLE);
        this.loginTextView.setAlpha((float) 0.4); this.loginUnder.setVisibility(View.INVISIBLE);
    }
}
