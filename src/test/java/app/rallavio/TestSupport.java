/*
 * Helpers shared by the tests. installApp registers a package with a label, an icon and a launcher
 * entry; drawPattern sends one finger stroke to a PatternView through real touch events; waitFor
 * idles the main looper until a condition holds; startThemeServer starts the theme server once.
 * prefs gives the default shared preferences that both the tests and the app's screens read and
 * write.
 */
package app.rallavio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import app.rallavio.view.PatternView;
import themeserver.ThemeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the device's apps, drawing on a PatternView, waiting for background
 * work, and the stand-in theme server.
 */
public class TestSupport {

    /**
     * Remembers that the server was started, so later tests don't start it again on the same port;
     * the method is synchronized to guard the check.
     */
    private static boolean serverUp;

    public static synchronized void startThemeServer() throws Exception {
        if (!serverUp) {
            ThemeServer.start(8089);
            serverUp = true;
        }
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Installs an app with a launcher activity.
     */
    public static void installApp(String packageName, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = app;
        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    /**
     * Draws the dots numbered 1 to 9, row by row, with one finger stroke.
     */
    public static void drawPattern(PatternView view, int... dots) {
        // The touch points come from the view's size, so a view that is not laid out would put
        // every dot at 0,0.
        assertTrue("the pattern view is laid out", view.getWidth() > 0);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Uses the same centres as PatternView: for dot 6, (6-1)%3 = 2 and (6-1)/3 = 1, so the
            // point is at 2.5/3 of the width and 1.5/3 of the height.
            float x = view.getWidth() * ((dots[i] - 1) % 3 + 0.5f) / 3;
            float y = view.getHeight() * ((dots[i] - 1) / 3 + 0.5f) / 3;
            // The first dot starts the stroke with a down event and each later dot is a move
            // event; the up event lands on the last dot one millisecond later, so even a one-dot
            // stroke is complete.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs the work that the listener posted after the up event, before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 20000 ms; each pass idles the main looper first, so results posted
        // from background threads are delivered before the condition is checked.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to finish between polls.
            Thread.sleep(20);
        }
    }
}
