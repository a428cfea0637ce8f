/*
 * Robolectric tests that drive the app from its launch through sign-in, registration, password
 * reset, the main screen's sync, forced update and workspace choice, and the settings screens.
 * Each test starts the app through AppRun, acts on real views by id, and checks the outcome in
 * toasts and dialogs, started activities, Globals, the Room database read with raw SQL, and the
 * backend read back through the app's own EndpointApi with a fresh ID token. Sent mails are found
 * in the outbox list that FirebaseAuth exposes, usually by comparing its size before and after an
 * action. The helper answer reads the latest dialog, so it has to run right after the action that
 * opens the dialog to check.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.brasazo.appstoenjoy.newappenterprise.localDatabase.entities.UserEntity;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UserNotifications;
import com.brasazo.appstoenjoy.newappenterprise.pojo.UserPreferences;
import com.brasazo.appstoenjoy.newappenterprise.restapi.ApiAdapter;
import com.brasazo.appstoenjoy.newappenterprise.restapi.EndpointApi;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import stub.backend.Accounts;

/**
 * Account, sync and settings jobs of the seeded accounts (stubs/seed.json) and of accounts the tests register, run
 * from the app's start against the sign-in stand-in (whose outbox holds the mails sent) and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // ---- launch, sign in, register, reset password, terms ----

    @Test
    public void launchEmptiesTheMapsAndDownloadsFolders() throws Exception {
        // Files are placed under the app's external files directory before launch, so the start-up
        // step has something to empty.
        File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // One file sits directly in maps and one a level down in downloads, which shows the
        // emptying reaches into subfolders.
        File map = write(new File(files, "maps/6b0f.png")), download = write(new File(files, "downloads/old/a.jpg"));
        // resourcesToUpload is not one of the emptied folders, so its file must survive.
        File kept = write(new File(files, "resourcesToUpload/b.jpg"));
        // Starting with the ANA credentials must end on the main screen, so the whole launch path
        // ran.
        assertEquals(MainScreenActivity.class, AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD).getClass());
        assertFalse(map.exists() || download.exists());
        // Only files go: the folders themselves, including the nested downloads/old, are still
        // there.
        assertTrue(new File(files, "maps").isDirectory() && new File(files, "downloads/old").isDirectory() && kept.exists());
    }

    @Test
    public void signInOpensTheMainScreen() throws Exception {
        LoginActivity login = login();
        signIn(login, AppRun.ANA, AppRun.ANA_PASSWORD);
        // Sign-in must start the main screen next.
        AppRun.next(MainScreenActivity.class);
        // The signed-in user is the account seeded for the ANA address, identified by its uid.
        assertEquals("uid-ana", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void signInMistakesStayOnLogin() throws Exception {
        LoginActivity login = login();
        // An empty password gets the empty-fields toast, not the wrong-password one.
        signIn(login, AppRun.ANA, "");
        assertEquals(string(R.string.empty_fields_error_login), ShadowToast.getTextOfLatestToast());
        // A non-empty wrong password gets its own toast text.
        signIn(login, AppRun.ANA, "wrong-pass");
        assertEquals(string(R.string.user_password_error_login), ShadowToast.getTextOfLatestToast());
        // The size is taken before the BEN sign-in, so the mail that sign-in sends is found at
        // exactly that index.
        int mails = outbox().size();
        // The BEN credentials are right, yet the app answers with the verification dialog and a
        // verify mail instead of opening the main screen.
        signIn(login, AppRun.BEN, AppRun.BEN_PASSWORD);
        answer(R.string.verify_email_send_login, Dialog.BUTTON_NEGATIVE);
        // Outbox entries are the action word and the address, e.g. "verify " followed by the BEN
        // address.
        assertEquals("verify " + AppRun.BEN, outbox().get(mails));
        // No activity was started by any of the three attempts, so the user stays on the login
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerCreatesTheAccountThatThenSignsIn() throws Exception {
        // A random address keeps the account new on every run, so registration never meets the
        // already-used case.
        String email = "new-" + UUID.randomUUID() + "@example.com";
        LoginActivity login = login();
        // The final true ticks the policy box, without which registration stops at the terms
        // error.
        register(login, "Nuria Vidal", email, "nuria-pass-3", true);
        answer(R.string.verify_email_send_login, Dialog.BUTTON_NEGATIVE);
        // The verification mail is the last one sent.
        assertEquals("verify " + email, last(outbox()));
        // After registering, the login form is shown again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
        // Registration leaves the new user as the current FirebaseAuth user, whose uid keys the
        // backend record.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Reading the record back from the backend shows registration stored the typed name and
        // address there.
        UserEntity stored = api().getUserData(token(), uid).execute().body().user;
        assertEquals("Nuria Vidal", stored.getUserName());
        assertEquals(email, stored.getEmail());

        // Once the mail's link is opened, the new account signs in to the main screen, which registers its push token.
        FirebaseAuth.getInstance().openVerificationLink(email);
        signIn(login, email, "nuria-pass-3");
        AppRun.next(MainScreenActivity.class);
        // The same uid shows that sign-in reached the account registration created.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The push token is registered without blocking the screen, so the test waits until the
        // backend lists Globals.firebaseToken for the new user id.
        AppRun.waitFor(() -> Accounts.pushTokens(stored.getUserId()).contains(Globals.firebaseToken));
    }

    @Test
    public void registerWithTheBackendOfflineShowsTheErrorWhoseOkRetries() throws Exception {
        String email = "new-" + UUID.randomUUID() + "@example.com";
        LoginActivity login = login();
        // The backend is down from here, so the registration below meets the failure.
        AppRun.backendFails(0);
        register(login, "Nuria Vidal", email, "nuria-pass-3", true);
        // The error dialog is the latest one shown.
        Dialog error = ShadowDialog.getLatestDialog();
        // Back must not dismiss it, so the only way out is its OK button.
        error.onBackPressed();
        assertTrue(error.isShowing());
        // The backend comes back before OK is tapped, so the retry that OK starts can succeed.
        AppRun.backendBack();
        // OK retries the registration; the verification dialog that follows shows the retry
        // succeeded.
        answer(R.string.error_message_global, Dialog.BUTTON_POSITIVE);
        answer(R.string.verify_email_send_login, Dialog.BUTTON_NEGATIVE);
        // The backend now holds the account under the current uid, so the retry stored it.
        assertEquals(email, api().getUserData(token(), FirebaseAuth.getInstance().getCurrentUser().getUid()).execute().body().user.getEmail());
    }

    @Test
    public void registerMistakesEachHaveTheirMessageAndCreateNothing() throws Exception {
        String email = "nobody-" + UUID.randomUUID() + "@example.com";
        // Taken before any attempt, since none of the four mistakes may send a mail.
        int mails = outbox().size();
        LoginActivity login = login();
        // With the policy box unticked the terms error comes first, even though every field is
        // valid.
        register(login, "Nuria Vidal", email, "pass-4", false);
        answer(R.string.terms_and_conditions_error, Dialog.BUTTON_NEGATIVE);
        // A name of only spaces counts as empty.
        register(login, "  ", email, "pass-4", true);
        answer(R.string.empty_fields_error_login, Dialog.BUTTON_NEGATIVE);
        // An address without a top-level domain is rejected as invalid.
        register(login, "Nuria Vidal", "nobody@example", "pass-4", true);
        answer(R.string.invalid_email_error_login, Dialog.BUTTON_NEGATIVE);
        // The ANA address is already registered, so a second account with it is refused.
        register(login, "Ana Otra", AppRun.ANA, "pass-4", true);
        answer(R.string.email_already_used_login, Dialog.BUTTON_NEGATIVE);
        assertEquals(mails, outbox().size());
        // No account was created for the new address, since signing in with it fails.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "pass-4").isSuccessful());
        // The refused attempt did not set the existing account's password to the typed one either.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(AppRun.ANA, "pass-4").isSuccessful());
    }

    @Test
    public void resetPasswordSendsTheMail() throws Exception {
        LoginActivity login = login();
        AppRun.click(login, R.id.resetPassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView field = dialog.findViewById(R.id.email), reset = dialog.findViewById(R.id.resetButton);
        // The reset button starts disabled and stays so while the field holds only spaces.
        assertFalse(reset.isEnabled());
        field.setText("  ");
        assertFalse(reset.isEnabled());
        field.setText(AppRun.BEN);
        // A registered address enables the button, and tapping it sends the reset mail.
        reset.performClick();
        AppRun.settle();
        assertEquals(string(R.string.email_send_login), ShadowToast.getTextOfLatestToast());
        assertEquals("reset " + AppRun.BEN, last(outbox()));
        // A successful send closes the dialog.
        assertFalse(dialog.isShowing());

        // Counted here because the unknown address below must add no mail.
        int mails = outbox().size();
        // The address typed in the login email field is copied into the dialog's field when it
        // opens.
        AppRun.type(login, R.id.emailEditTextLoginActivity, "nobody@example.com");
        AppRun.click(login, R.id.resetPassword);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("nobody@example.com", ((TextView) dialog.findViewById(R.id.email)).getText().toString());
        dialog.findViewById(R.id.resetButton).performClick();
        AppRun.settle();
        // An address with no account gets the error toast instead of the sent one.
        assertEquals(string(R.string.email_send_error_login), ShadowToast.getTextOfLatestToast());
        assertEquals(mails, outbox().size());
    }

    @Test
    public void termsAndPrivacyOpenInABrowser() throws Exception {
        LoginActivity login = login();
        // The policy text and its links belong to the register form, which the register menu
        // shows.
        AppRun.click(login, R.id.registerMenu);
        TextView policy = login.findViewById(R.id.policyTextView);
        assertEquals("I accept the terms and conditions and the privacy policy", policy.getText().toString());
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        // Exactly two spans: the first opens the terms, the second the privacy policy.
        assertEquals(2, links.length);
        links[0].onClick(policy);
        // Each intent is taken right after its own click, so the two are not mixed up.
        Intent terms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        links[1].onClick(policy);
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://company.example/terminos-y-condiciones/", terms.getDataString());
        assertEquals("https://company.example/politica-privacidad/", privacy.getDataString());
    }

    // ---- the main screen: sync, forced update, workspace ----

    @Test
    public void syncRegistersThePushTokenAndDownloadsOnlyOnceWithinTheHour() throws Exception {
        // Clearing the token makes anasPushToken wait for one obtained in this run, not a value
        // left by an earlier test.
        Globals.firebaseToken = "";
        MainScreenActivity main = (MainScreenActivity) AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        String pushToken = anasPushToken();
        // Beside DataRepositoryTest's rows: the maps, Ben as a user of Ana's workgroups, and both users' workgroup links.
        AppRun.waitFor(() -> count(main, "SELECT count(*) FROM user_workgroups") == 5);
        // Asserted at once rather than waited for, so these rows must already be stored by the
        // time the workgroup links are.
        assertEquals(1, count(main, "SELECT count(*) FROM workgroup_maps"));
        assertEquals(2, count(main, "SELECT count(*) FROM users"));
        // Places are waited for on their own, as they may arrive after the workgroup rows.
        AppRun.waitFor(() -> count(main, "SELECT count(*) FROM places") == 4);

        // Back on the main screen within the hour: the token is posted again, the data is not downloaded again.
        api().deleteAppToken(1, pushToken, token()).execute();
        // Emptying places locally makes a second download visible: if the resume fetched again,
        // the count would go back up.
        execute(main, "DELETE FROM places");
        // Pausing and resuming runs the main screen's resume work without a new launch.
        resume(main);
        // The token just deleted from the backend must be posted again on resume.
        AppRun.waitFor(() -> Accounts.pushTokens(1).contains(pushToken));
        // After the token is back and pending work settles, places is still empty, so nothing was
        // downloaded.
        AppRun.settle();
        assertEquals(0, count(main, "SELECT count(*) FROM places"));
    }

    @Test
    public void forcedUpdateOnlyWhenTheInstalledVersionIsNeitherPair() throws Exception {
        assertNull(updateDialogOnStart()); // the manifest's 1.1.5 (51) is the backend's current pair
        // Lowering both name and code gives an installed pair that matches neither pair the
        // backend accepts.
        installed("1.1.3", 49);
        Dialog update = updateDialogOnStart();
        // The update dialog ignores back, so the user cannot skip the update.
        update.onBackPressed();
        assertTrue(update.isShowing());
        // Its positive button opens the store page for the app's package.
        answer(R.string.update_available_message_splash, Dialog.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brasazo.appstoenjoy.newappenterprise", store.getDataString());
    }

    @Test
    public void updateRuleTakesEachVersionPairAsAWhole() throws Exception {
        installed("1.1.4", 50); // the revision pair
        // A matching revision pair starts without the update dialog.
        assertNull(updateDialogOnStart());
        installed("1.1.4", 51); // the revision's name with the current code
        // A name from one pair with the code of the other matches neither pair, so the dialog
        // shows.
        assertTrue(updateDialogOnStart().isShowing());
    }

    @Test
    public void mainScreenChoosesTheSavedWorkspace() throws Exception {
        // previousSpace in the UserInfo preferences is the workspace id the main screen reads at
        // start.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putInt("previousSpace", 2).commit();
        AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        // The selected workspace is filled after start, so the test waits until it is set.
        assertEquals(2, (int) AppRun.waitFor(Globals.selectedWorkspaceId::getValue));
        assertEquals("uid-ana", AppRun.waitFor(Globals.user::getValue).getUuid());
        // Feature flags and authorization follow the chosen workspace: in workspace 2 checklist
        // and costs are off and the user is not authorized.
        assertFalse(Globals.checklistEnabled || Globals.costsEnabled || Globals.isAuthorized);
        assertTrue(Globals.documentationEnabled && Globals.productionEnabled);
        // Currency and admin ids are copied into Globals from the same workspace.
        assertEquals("$", Globals.currentSpaceCurrency);
        assertEquals(2, Globals.currentSpaceAdminId);
        // The company admin id differs from the space's, so the two values are kept apart.
        assertEquals(1, Globals.currentCompanyAdminId);
    }

    @Test
    public void mainScreenChoosesTheFirstWorkspaceWhenTheSavedOneIsGone() throws Exception {
        // An id the user has no workspace for falls back to the first one.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putInt("previousSpace", 99).commit();
        AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        assertEquals(1, (int) AppRun.waitFor(Globals.selectedWorkspaceId::getValue));
        // The flags now follow workspace 1, where all three are on.
        assertTrue(Globals.checklistEnabled && Globals.costsEnabled && Globals.isAuthorized);
        // The fallback is written back, so the next start chooses workspace 1 directly.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).getInt("previousSpace", -1));
    }

    // ---- settings ----

    @Test
    public void emailPreferencesShowAndChangeTheBackendsValues() throws Exception {
        SettingsActivity settings = settings();
        // Read before touching the screen, so the switches can be compared with the backend's
        // stored values.
        UserPreferences before = api().getUserEmailPreferences(token(), 1).execute().body();
        CompoundButton weekly = settings.findViewById(R.id.weeklyEmailsSwitch), tasks = settings.findViewById(R.id.taskEmailsSwitch);
        // The switches are shown only once the preferences have loaded.
        AppRun.waitFor(() -> weekly.getVisibility() == View.VISIBLE && tasks.getVisibility() == View.VISIBLE);
        assertEquals(before.isPeriodicReport(), weekly.isChecked());
        assertEquals(before.isTaskEmail(), tasks.isChecked());

        // The test waits for the switch to be visible again, which marks the end of the update.
        tasks.performClick();
        AppRun.waitFor(() -> tasks.getVisibility() == View.VISIBLE);
        UserPreferences after = api().getUserEmailPreferences(token(), 1).execute().body();
        assertEquals(!before.isTaskEmail(), after.isTaskEmail());
        // Only the tapped preference changed; the weekly report kept its value.
        assertEquals(before.isPeriodicReport(), after.isPeriodicReport());

        AppRun.backendFails(0); // offline the switch goes back once and stays: no request loop toggles it
        tasks.performClick();
        AppRun.settle();
        // Ten rounds of 100 ms, each running the main looper, give a repeating revert-and-retry
        // cycle time to show itself.
        for (int step = 0; step < 10; step++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(after.isTaskEmail(), tasks.isChecked());
        }
    }

    @Test
    public void notificationPreferencesShowSaveAndAskBeforeLeaving() throws Exception {
        SettingsActivity settings = settings();
        AppRun.click(settings, R.id.manageNotificationsButton);
        ManageNotificationsActivity screen = AppRun.next(ManageNotificationsActivity.class);
        // The checkboxes are read only once the scroll view is visible after loading.
        AppRun.waitFor(() -> screen.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        UserNotifications stored = api().getUserNotifications(token(), 1).execute().body();
        CheckBox comment = screen.findViewById(R.id.newCommentCheckbox), assigned = screen.findViewById(R.id.assignedTaskCheckbox);
        assertEquals(stored.isNewComment(), comment.isChecked());
        assertEquals(stored.isAssignedTask(), assigned.isChecked());
        assertEquals(stored.isNewPost(), ((CheckBox) screen.findViewById(R.id.newPostCheckbox)).isChecked());

        // An unsaved change makes back ask first, and the negative answer keeps the screen open.
        comment.performClick();
        AppRun.click(screen, R.id.backButton);
        answer(R.string.unsaved_changes_warning_checkitem_resources, Dialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        // A second change, so the save has two flipped values to send.
        assigned.performClick();
        AppRun.click(screen, R.id.saveButton);
        // The screen finishing marks the end of the save.
        AppRun.waitFor(screen::isFinishing);
        UserNotifications saved = api().getUserNotifications(token(), 1).execute().body();
        assertEquals(!stored.isNewComment(), saved.isNewComment());
        assertEquals(!stored.isAssignedTask(), saved.isAssignedTask());
        // newPost was not touched and keeps its stored value.
        assertEquals(stored.isNewPost(), saved.isNewPost());
    }

    @Test
    public void changeLanguageRestartsTheAppInSpanishAndBack() throws Exception {
        SettingsActivity settings = settings();
        // The button of the current language is disabled, so the run starts in English.
        assertFalse(settings.findViewById(R.id.englishButton).isEnabled());
        AppRun.click(settings, R.id.spanishButton);
        answer(R.string.restarting_message_settings, Dialog.BUTTON_POSITIVE);
        // peek leaves the restart intent queued, so AppRun.next below can still take it.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the restart drop the activities already open.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The restart goes through the splash screen before the main screen.
        AppRun.next(SplashScreenActivity.class);
        MainScreenActivity main = AppRun.next(MainScreenActivity.class);
        // The tab's content description comes from resources, so the Spanish text shows the new
        // locale applies after the restart.
        assertEquals("Perfil", main.findViewById(R.id.navigation_profile).getContentDescription().toString());
        settings = settings(main);
        // Spanish is now the disabled button.
        assertFalse(settings.findViewById(R.id.spanishButton).isEnabled());
        // text reads down through first children, since the log-out view need not be a TextView
        // itself.
        assertEquals("Cerrar sesión", text(settings.findViewById(R.id.logOut)));

        // Switching back goes through the same dialog and restart path.
        AppRun.click(settings, R.id.englishButton);
        answer(R.string.restarting_message_settings, Dialog.BUTTON_POSITIVE);
        AppRun.next(SplashScreenActivity.class);
        main = AppRun.next(MainScreenActivity.class);
        assertEquals("Profile", main.findViewById(R.id.navigation_profile).getContentDescription().toString());
    }

    @Test
    public void logOutRemovesThePushTokenAndOpensLoginWithTheNotice() throws Exception {
        // Cleared so the token waited for is the one this session registers.
        Globals.firebaseToken = "";
        SettingsActivity settings = settings();
        String pushToken = anasPushToken();
        AppRun.click(settings, R.id.logOut);
        // Log-out starts login only after its work finishes, so the intent is waited for; peek
        // leaves it for AppRun.next.
        Intent login = AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The flags are compared exactly: a new task that clears the old one, and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        AppRun.next(LoginActivity.class);
        AppRun.settle();
        answer(R.string.log_out_message_login, Dialog.BUTTON_POSITIVE); // "Your session has been closed."
        // The session's token is gone from the backend's list for user id 1.
        assertFalse(Accounts.pushTokens(1).contains(pushToken));
        // No user stays signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void nearbyPlacesSwitchAsksAndReportsToTheMainScreen() throws Exception {
        MainScreenActivity main = (MainScreenActivity) AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        SettingsActivity settings = settings(main);
        CompoundButton nearby = settings.findViewById(R.id.notificationsSwitch);
        // Turning the switch on asks first, and declining leaves it off.
        nearby.performClick();
        answer(R.string.detect_nearby_places_dialog_settings, Dialog.BUTTON_NEGATIVE);
        assertFalse(nearby.isChecked());

        nearby.performClick();
        answer(R.string.detect_nearby_places_dialog_settings, Dialog.BUTTON_POSITIVE);
        // Leaving settings hands the choice back as result code 2 with the isChecked extra.
        AppRun.click(settings, R.id.backButton);
        assertEquals(2, shadowOf(settings).getResultCode());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("isChecked", false));
        AppRun.back(main);
    }

    // ---- helpers ----

    private static LoginActivity login() throws Exception {
        // Without credentials the app starts signed out and lands on the login screen.
        return (LoginActivity) AppRun.start(null, null);
    }

    private static void signIn(LoginActivity login, String email, String password) throws InterruptedException {
        AppRun.type(login, R.id.emailEditTextLoginActivity, email);
        AppRun.type(login, R.id.passwordEditTextLoginActivity, password);
        AppRun.click(login, R.id.nextButtonLoginActivity);
    }

    private static void register(LoginActivity login, String name, String email, String password, boolean policy) throws InterruptedException {
        // The register form is opened only when hidden, so several registrations can run in a row.
        if (login.findViewById(R.id.registerLayout).getVisibility() != View.VISIBLE) AppRun.click(login, R.id.registerMenu);
        AppRun.type(login, R.id.registerNameEditText, name);
        AppRun.type(login, R.id.registerEmailEditText, email);
        AppRun.type(login, R.id.registerPasswordEditText, password);
        CheckBox box = login.findViewById(R.id.policyCheck);
        // The box is clicked only when its state differs, which leaves it as asked whatever the
        // previous call set.
        if (box.isChecked() != policy) box.performClick();
        AppRun.click(login, R.id.registerButton);
    }

    /** The settings screen opened from the profile tab of Ana's main screen. */
    private static SettingsActivity settings() throws Exception {
        return settings((MainScreenActivity) AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD));
    }

    private static SettingsActivity settings(MainScreenActivity main) throws Exception {
        // The settings button is reached from the profile tab, and only after the user has loaded.
        AppRun.click(main, R.id.navigation_profile);
        AppRun.waitFor(Globals.user::getValue);
        AppRun.click(main, R.id.settingsButton);
        return AppRun.next(SettingsActivity.class);
    }

    /** The user leaves the main screen and comes back to it. */
    private static void resume(Activity main) throws InterruptedException {
        // Robolectric keeps the activity's controller in a private shadow field, read by
        // reflection so the same instance can be paused and resumed.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.pause().resume();
        AppRun.settle();
    }

    /** The dialog shown last once Ana's main screen has had the backend's answers (its data in Room), or null. */
    private static Dialog updateDialogOnStart() throws Exception {
        MainScreenActivity main = (MainScreenActivity) AppRun.start(AppRun.ANA, AppRun.ANA_PASSWORD);
        // Waiting for the places rows lets the start-up answers arrive, so any update dialog is
        // already shown.
        AppRun.waitFor(() -> count(main, "SELECT count(*) FROM places") == 4);
        return ShadowDialog.getLatestDialog();
    }

    /** The installed app's version name and code. */
    private static void installed(String name, int code) throws Exception {
        // Changes the package info Robolectric reports for the app, so later starts read the given
        // name and code.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionName = name;
        info.versionCode = code;
    }

    /** Checks the message of the dialog shown last and taps its button. */
    private static void answer(int message, int button) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is found by Android's own id in both dialog kinds; text reads into it if it
        // is a container.
        assertEquals(dialog.getContext().getString(message), text(dialog.findViewById(android.R.id.message)));
        (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)).performClick();
        AppRun.settle();
    }

    /** Ana's push token, once the main screen has registered it with the backend. */
    private static String anasPushToken() throws InterruptedException {
        // Returns null until the token is non-empty and the backend lists it for user 1, so
        // waitFor keeps waiting until both hold.
        return AppRun.waitFor(() -> !Globals.firebaseToken.isEmpty() && Accounts.pushTokens(1).contains(Globals.firebaseToken) ? Globals.firebaseToken : null);
    }

    private static String text(View view) {
        // Goes down through first children until it meets a TextView; a view that is neither a
        // TextView nor a ViewGroup fails the cast.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        return text(((ViewGroup) view).getChildAt(0));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static List<String> outbox() {
        // The field itself is returned, so later reads see mails added since, and sizes taken
        // earlier mark where new mails start.
        return FirebaseAuth.getInstance().outbox;
    }

    private static <T> T last(List<T> list) {
        // Fails on an empty list.
        return list.get(list.size() - 1);
    }

    private static File write(File file) throws Exception {
        // Creates the parent folders so nested paths such as downloads/old can be written.
        file.getParentFile().mkdirs();
        // One byte is enough for the file to exist.
        Files.write(file.toPath(), new byte[]{1});
        return file;
    }

    private static int count(Activity screen, String sql) {
        // Raw SQL on Room's open helper, so names are the stored table names; try-with-resources
        // closes the cursor.
        try (Cursor cursor = OfflineDatabase.getDatabase(screen).getOpenHelper().getReadableDatabase().query(sql)) {
            // Reads the first column of the first row, which suits count(*) queries.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static void execute(Activity screen, String sql) {
        OfflineDatabase.getDatabase(screen).getOpenHelper().getWritableDatabase().execSQL(sql);
    }

    private static EndpointApi api() {
        // The app's own shared EndpointApi, so test calls use the same base URL and backend.url
        // redirect as the screens.
        return ApiAdapter.getEndpointApi();
    }

    private static String token() {
        // getIdToken(true) asks for a refreshed token; a signed-in user is required, as
        // getCurrentUser is otherwise null.
        return FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).getResult().getToken();
    }
}
