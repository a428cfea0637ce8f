package com.brasazo.appstoenjoy.newappenterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

import stub.host.Services;

/**
 * Runs the app from its start as a user would, under Robolectric against the stand-ins: the app's threads (network,
 * Room) work in real time while the main looper runs in steps; each activity the app starts is built from its Intent.
 */
public final class AppRun {

    public static final String ANA = "ana@example.com", ANA_PASSWORD = "ana-pass-1";
    public static final String BEN = "ben@example.com", BEN_PASSWORD = "ben-pass-2";

    private static ActivityController<? extends Activity> current;

    private AppRun() {
    }

    /** Signs the seeded account in (none when email is null), sets a high-accuracy location fix with its permission,
     *  launches SplashScreenActivity and returns the screen it opens. */
    public static Activity start(String email, String password) throws Exception {
        Services.start();
        Field database = OfflineDatabase.class.getDeclaredField("offlineDatabase");
        database.setAccessible(true);
        database.set(null, null); // each test has its own files: no database of an earlier test
        FirebaseAuth.getInstance().signOut();
        if (email != null) FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locations = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4168);
        here.setLongitude(-3.7038);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        current = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        return next();
    }

    /** Waits for the app to start one of its activities and shows it, as Android would, over the current one. */
    public static Activity next() throws Exception {
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        if (current != null) current.pause();
        shown.setup();
        if (current != null) current.stop();
        current = shown;
        settle();
        return shown.get();
    }

    /** {@link #next()}, checking the screen's class. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Activity shown = next();
        assertEquals(type, shown.getClass());
        return type.cast(shown);
    }

    /** Runs the main looper for about half a second of real time, letting the app's threads answer. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the value is there (non-null, or true), for 15 seconds at most. */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) return result;
            Thread.sleep(50);
        }
        assertNotNull("nothing came within 15 s", null);
        return null;
    }

    public static void click(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        settle();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
