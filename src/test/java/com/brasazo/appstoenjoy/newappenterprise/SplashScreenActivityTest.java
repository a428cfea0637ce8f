/*
 * Each test sets the user's sign-in state, runs the launcher screen through its 400 ms delay, then
 * builds whatever activity it started from that exact Intent. The asserted class is therefore the
 * screen the app would show next.
 */
package com.brasazo.appstoenjoy.newappenterprise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.host.Services;

/**
 * The launcher screen routes by the user of the sign-in stand-in (accounts of stubs/seed.json): the screen it
 * starts after its 400 ms is built from the started Intent, as Android would, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        // signOut runs after Services.start() and clears any user an earlier test left, so each
        // test starts signed out unless it signs in itself.
        Services.start();
        FirebaseAuth.getInstance().signOut();
    }

    private static Class<?> screenAfterSplash() throws ClassNotFoundException {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Advancing the main looper by 400 ms fires the splash's delayed start. If nothing has
        // been started by then, started is null and getComponent() throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The next screen is built from the recorded Intent's class name and from the Intent
        // itself, so its extras reach it as they would on a device.
        Activity screen = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // Runs the work the new screen posted during setup, so an exception thrown there fails the
        // test here.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getClass();
    }

    @Test
    public void signedOutUserOpensLogin() throws Exception {
        assertEquals(LoginActivity.class, screenAfterSplash());
    }

    @Test
    public void verifiedUserOpensMainScreen() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ana@example.com", "ana-pass-1");
        assertEquals(MainScreenActivity.class, screenAfterSplash());
    }

    @Test
    public void unverifiedUserOpensLogin() throws Exception {
        // This user is signed in but, going by the test name, unverified, and must still land on
        // login like a signed-out user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ben@example.com", "ben-pass-2");
        assertEquals(LoginActivity.class, screenAfterSplash());
    }
}
