// Host side of running the app here (not app code): "the start". Under Robolectric with native graphics it starts the
// stand-ins (Services), signs in the seeded account given as system property host.user=email:password (if any) through
// the sign-in stand-in, grants the permissions the manifest asks for, launches the manifest's launcher activity and then
// each activity the app starts. For every screen it prints the activity's class and the texts it shows and writes a PNG
// of it to target/screens/. Not named *Test, so plain `mvn test` leaves it out; README.md names the command:
//   mvn test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dhost.user=ana@example.com:ana-pass-1]
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    private static final int MAX_SCREENS = 10;
    private static final long STEP_MS = 100, SETTLE_MS = 3000, MAX_MS = 120000;
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        Services.start();
        String user = System.getProperty("host.user");
        if (user != null) {
            int colon = user.indexOf(':');
            Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(user.substring(0, colon), user.substring(colon + 1));
            if (!signIn.isSuccessful()) throw new IllegalStateException("Sign-in as " + user + " failed", signIn.getException());
            System.out.println("Signed in as " + user.substring(0, colon));
        }
        SCREENS.mkdirs();
        for (File old : SCREENS.listFiles()) old.delete();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();
        shadowOf(app).grantPermissions(packages.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent intent = packages.getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> shown = null;
        long end = System.currentTimeMillis() + MAX_MS;
        for (int screen = 1; intent != null && screen <= MAX_SCREENS && System.currentTimeMillis() < end; screen++) {
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            if (shown != null) shown.pause();
            next.setup();
            if (shown != null) shown.stop();
            shown = next;
            intent = settle(app);
            report(screen, shown.get());
        }
    }

    /** Runs the main looper in steps, letting the app's network and database threads work in real time, until the app
     *  starts one of its activities (returned) or SETTLE_MS pass (null). Intents for other apps are only printed. */
    private static Intent settle(Application app) throws InterruptedException {
        for (long time = 0; time < SETTLE_MS; time += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null) return started;
            if (started != null) System.out.println("Leaves the app: " + started);
            Thread.sleep(STEP_MS);
        }
        return null;
    }

    private static void report(int screen, Activity activity) throws Exception {
        System.out.println("Screen " + screen + ": " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(SCREENS, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png);
    }

    /** The texts of the visible TextViews (buttons and edit fields among them), an empty field's hint in its place. */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) System.out.println("  " + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
