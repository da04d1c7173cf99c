package app.rallavio.ui;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import app.rallavio.DataService;
import app.rallavio.TestSupport;
import app.rallavio.utils.DataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device for the locking tests: WhatsApp installed and locked, Notes installed, a home app,
 * and usage stats that report the app in front. DataService's thread runs until the service is
 * destroyed, so each locking test class runs alone in its own JVM (surefire's reuseForks=false).
 */
public class LockServiceSupport {

    static final String HOME = "com.android.launcher";
    private static long lastUsed;

    static void setUpDevice() {
        TestSupport.installApp("com.whatsapp", "WhatsApp");
        TestSupport.installApp("com.example.notes", "Notes");
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = HOME;
        home.activityInfo.name = HOME + ".Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        DataBase db = new DataBase(RuntimeEnvironment.getApplication()).open();
        ContentValues values = new ContentValues();
        values.put(DataBase.packagename, "com.whatsapp");
        values.put(DataBase.flag, 1);
        db.insert("getapppackage", values);
        db.close();
        TestSupport.prefs().edit().putString("valid_pattern", "1236").commit();
    }

    /**
     * Brings the app to the front, as usage stats report it.
     */
    static void inFront(String packageName) {
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(++lastUsed).build());
    }

    /**
     * Starts DataService as SetPatternActivity starts it.
     */
    static ServiceController<DataService> startService() {
        SetPatternActivity start = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        Intent service = shadowOf(start).getNextStartedService();
        assertEquals(DataService.class.getName(), service.getComponent().getClassName());
        shadowOf(start).clearNextStartedActivities();
        return Robolectric.buildService(DataService.class, service).create();
    }

    /**
     * The next activity that the service starts, waiting up to 10 seconds for it.
     */
    static Intent nextLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Lets the service's thread go round its loop a few times.
     */
    static void letServiceRun() throws Exception {
        long end = System.nanoTime() + 2_500_000_000L;
        TestSupport.waitFor(() -> System.nanoTime() > end);
    }

    /**
     * Brings the home screen to the front and waits until the service has taken the lock flag
     * down.
     */
    static void goHome() throws Exception {
        inFront(HOME);
        TestSupport.waitFor(() -> lockFlag() == 0);
    }

    static int lockFlag() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://app.rallavio.ThemeAppInfo/TblThemeAppInfoLock"), null, null, null, "");
        assertTrue(cursor.moveToFirst());
        return cursor.getInt(1);
    }
}
