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

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;

import com.brasazo.appstoenjoy.newappenterprise.localDatabase.OfflineDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import stub.backend.Backend;
import stub.host.Services;

/**
 * Runs the app from its start as a user would, under Robolectric against the stand-ins: the app's threads (network,
 * Room) work in real time while the main looper runs in steps; each activity the app starts is built from its Intent.
 */
public final class AppRun {

    public static final String ANA = "ana@example.com", ANA_PASSWORD = "ana-pass-1";
    public static final String BEN = "ben@example.com", BEN_PASSWORD = "ben-pass-2";

    private static ActivityController<? extends Activity> current;
    private static HttpServer backend, failing;

    private AppRun() {
    }

    /** Starts a backend stand-in fresh from the seed, signs the seeded account in (none when email is null), sets a high-accuracy location fix with its permission,
     *  launches SplashScreenActivity and returns the screen it opens. */
    public static Activity start(String email, String password) throws Exception {
        // Room 2.2's InvalidationTracker.syncTriggers gives up while another disk thread's sync is pending, so a row
        // landing then can go unnoticed by a live query (the map stays empty): the app's disk work runs on one thread.
        ExecutorService disk = Executors.newSingleThreadExecutor();
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                disk.execute(runnable);
            }
        });
        Services.start();
        if (backend != null) backend.stop(0);
        backend = Backend.start(0); // each test starts from the seed
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.getAddress().getPort());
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

    /** Goes back from the current screen, which the app has finished, to caller (the screen that started it), as Android
     *  would: caller is restarted, gets the result in onActivityResult if one was set, and is resumed. */
    public static <T extends Activity> T back(T caller) throws Exception {
        Activity done = current.get();
        org.junit.Assert.assertTrue(done + " is not finishing", done.isFinishing());
        ActivityController<? extends Activity> below = org.robolectric.util.ReflectionHelpers.getField(shadowOf(caller), "controller");
        current.pause();
        below.restart();
        if (shadowOf(done).getResultCode() != Activity.RESULT_CANCELED || shadowOf(done).getResultIntent() != null)
            shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        below.resume();
        current.stop().destroy();
        current = below;
        settle();
        return caller;
    }

    /** Scrolls the view to y as a finger would. Android tells the window's scroll listeners on the next drawn frame,
     *  which Robolectric doesn't draw, so they are told here. */
    /** Points the app at a server that answers every request with this HTTP status, or, for 0, at a port nothing
     *  listens on (as offline); backendBack() points it at the stand-in again. */
    public static void backendFails(int status) throws IOException {
        backendBack();
        int port;
        if (status == 0) {
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        } else {
            failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            failing.createContext("/", exchange -> {
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            failing.start();
            port = failing.getAddress().getPort();
        }
        System.setProperty("backend.url", "http://127.0.0.1:" + port);
    }

    public static void backendBack() {
        if (failing != null) failing.stop(0);
        failing = null;
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.getAddress().getPort());
    }

    public static void scroll(android.view.View view, int y) throws InterruptedException {
        view.scrollTo(0, y);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
        settle();
    }

    /** Pulls an enabled SwipeRefreshLayout down as a finger would: its spinner shows and the app's refresh listener runs.
     *  On Android the spinner's drawn animation calls the listener; Robolectric doesn't draw, so it is called here. */
    public static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws InterruptedException {
        org.junit.Assert.assertTrue("the list can't be pulled now", layout.isEnabled());
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                org.robolectric.util.ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        settle();
    }
}
