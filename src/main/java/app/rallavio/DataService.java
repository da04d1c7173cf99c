/*
 * Runs a background loop that, about once a second, finds the package in the foreground and
 * compares it with the package names stored in a local database table. When a listed package comes
 * to the front and the shared lock flag reads clear, the loop sets the flag and launches a lock
 * screen. That screen is either an activity in the selected theme package or a built-in window,
 * chosen by the saved lock type. The flag lives in a content provider row and is cleared, with a
 * local broadcast, when the home screen or an unlisted app other than the lock screen's package is
 * in front. The loop thread and the service share the running, pkg and newPkg fields and that flag
 * row.
 */
package app.rallavio;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import app.rallavio.ui.NewLogicSystemWindow;
import app.rallavio.ui.PatternLockSystemWindow;
import app.rallavio.utils.DataBase;
import app.rallavio.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class DataService extends Service {
    private String TAG = "DataService";
    private Context mcontext;
    private ActivityManager activityManager;
    Handler handler = new Handler();
    private Context context;
    String pkg;
    String newPkg;
    /**
     * Read by the loop thread on each pass and set to false in onDestroy; volatile makes that
     * write visible to the loop thread.
     */
    private volatile boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Each creation starts one new loop thread; pkg is still null when it is logged here.
     */
    public void onCreate() {
        super.onCreate();

        Log.e("service", "created");

        context = this;
        // Both context fields refer to this service, and the loop uses them interchangeably.
        mcontext = context;

        Log.e(TAG, "Package Name===>" + pkg);
        LockerThread thread = new LockerThread();
        Thread t1 = new Thread(thread);
        t1.start();

    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Ends this instance's loop after its current pass, then asks for the service to be started
     * again, so a later onCreate starts a fresh thread.
     */
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // Restart the service so monitoring keeps running
        startService(new Intent(this, DataService.class));

    }


    /**
     * Writes value into the "lock" column of every row the provider matches for this URI, since
     * the selection is null. Exceptions are printed and swallowed, so a failed write leaves the
     * flag as it was.
     */
    private void saveLockFlag(int value) {
        try {
            // Send Data to be updated to the table
            String URL = "content://app.rallavio.ThemeAppInfo/TblThemeAppInfoLock";
            Uri uri = Uri.parse(URL);

            ContentValues values = new ContentValues();
            values.put("lock", value);
            int rowsUpdated = getContentResolver().update(uri, values, null, null);
            Log.e(TAG, "Rows Affected==>" + rowsUpdated);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Walks every row and keeps column 1 of the last one. It returns the string "true" only when
     * that value is 1, and "false" otherwise, including for a null or empty cursor. Callers
     * compare the result case-insensitively against "True" or "False".
     */
    private String getLockFlag() {
        int res = 0;
        String URL = "content://app.rallavio.ThemeAppInfo/TblThemeAppInfoLock";
        Uri uri = Uri.parse(URL);
        Cursor c = getContentResolver().query(uri, null, null, null, "");

        if (c != null && c.getCount() > 0) {

            if (c.moveToFirst()) {

                do {
                    res = c.getInt(1);

                } while (c.moveToNext());

            }
        }
        if (c != null) c.close();
        if (res == 1) {
            return "true";
        } else
            return "false";


    }


    /**
     * Builds a one-element array holding the package of the top activity of the most recent task.
     * It depends on the activityManager field, which is assigned only inside the loop.
     */
    String[] getActivePackagesCompat() {
        final List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        final ComponentName componentName = taskInfo.get(0).topActivity;
        final String[] activePackages = new String[1];
        activePackages[0] = componentName.getPackageName();
        return activePackages;
    }


    /**
     * Gathers the packages of every process at foreground importance into a set, so a package
     * shared by several processes appears once.
     */
    String[] getActivePackages() {
        final Set<String> activePackages = new HashSet<String>();
        final List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        return activePackages.toArray(new String[activePackages.size()]);
    }




    /**
     * Each pass reads the foreground package, checks the home screen, matches the database list,
     * sleeps one second and then decides whether to clear the flag.
     */
    class LockerThread implements Runnable {
        public LockerThread() {

        }

        public void run() {

            while (running) {

                // Reassigned on every pass; this field is the manager the two active-package
                // helpers rely on.
                activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
                ActivityManager mActivityManager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
                String mPackageName;

                //==== Getting Current App
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    mPackageName = printForegroundTask();
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    mPackageName = mActivityManager.getRunningAppProcesses().get(0).processName;
                    Log.e("process 20", "" + mPackageName);

                } else {
                    mPackageName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
                    Log.e("process", "" + mPackageName);
                }

                //===== Detect Home Button
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // set the category to HOME
                intent.addCategory(Intent.CATEGORY_HOME);
                // get reference to PackageManager
                PackageManager pm = mcontext.getPackageManager();
                // now resolve the activity
                ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // holds the name of the current default home on this device
                String currentHomePackage = resolveInfo.activityInfo.packageName;

                // When the home screen is in front, this clears the flag and broadcasts before the
                // list check runs.
                compareForHomeButton(currentHomePackage, mPackageName);

                //====== Detect Home Button End

                if (getLockFlag().equalsIgnoreCase("True")) {


                }


                // Stays true unless the foreground package matches some row of the list during
                // this pass.
                boolean isOtherapp = true;
                DataBase db = new DataBase(context);

                db.open();
                Cursor cursor;

                cursor = db.fetchAll("getapppackage");
                cursor.moveToFirst();
                if (cursor != null && cursor.getCount() > 0) {

                    if (cursor.moveToFirst()) {

                        do {
                            // A case-insensitive match marks the app as listed. The lock screen
                            // opens only when the flag is still false, and the flag is set first,
                            // so a locked app that stays in front does not relaunch the screen
                            // every second.
                            if (mPackageName.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("packagename")))) {
                                isOtherapp = false;
                                if (getLockFlag().equalsIgnoreCase("False")) {
                                    saveLockFlag(1);
                                    Log.e("package name match", "" + mPackageName);
                                    // With is_disable set, no screen is launched, yet the flag has
                                    // already been set to 1.
                                    if (!Utils.getBooleanFromUserDefaults(DataService.this, "is_disable")) {
                                        // Lock type 0 takes the pattern path, using the theme's
                                        // ".ThemeActivityPattern" activity with the saved pattern,
                                        // or PatternLockSystemWindow. Any other value uses the
                                        // theme's ".ThemeActivity" with the saved password, or
                                        // NewLogicSystemWindow.
                                        if (Utils.getIntFromUserDefaults(DataService.this.context, "valid_locktype") == 0) {
                                            // newPkg records the package that owns the lock screen
                                            // about to open; the check after the sleep compares it
                                            // with the foreground package so that the lock screen
                                            // itself is not taken for another app.
                                            if (Utils.getFromUserDefaults(DataService.this.context, "SelectedThemePackageName").length() == 0) {
                                                pkg = "";
                                                newPkg = "app.rallavio";
                                            } else {
                                                pkg = Utils.getFromUserDefaults(DataService.this.context, "SelectedThemePackageName");
                                                newPkg = Utils.getFromUserDefaults(DataService.this.context, "SelectedThemePackageName");
                                            }
                                            boolean isInstalled = isPackageInstalled(pkg, pm);
                                            Log.d(TAG, "IS PACKAGE INSTALLED-" + isInstalled);
                                            if (isInstalled) {
                                                Intent pwdIntent = new Intent();
                                                // The target class is the theme package name plus a
                                                // fixed suffix; for example, a theme package x.y
                                                // opens x.y.ThemeActivityPattern. The extras carry
                                                // the locked package and the saved pattern.
                                                pwdIntent.setComponent(new ComponentName(pkg, pkg + ".ThemeActivityPattern"));
                                                // NEW_TASK is needed because the activity is started
                                                // from a Service context rather than from an
                                                // activity.
                                                pwdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                pwdIntent.putExtra("Packagename", mPackageName);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("Data", "Lock");
                                                bundle.putString("password", Utils.getFromUserDefaults(mcontext, "valid_pattern"));
                                                pwdIntent.putExtras(bundle);
                                                mcontext.startActivity(pwdIntent);
                                            } else {
                                                // The theme is not installed, so the built-in window
                                                // is used and newPkg is set back to the fallback
                                                // name that window is matched by.
                                                newPkg = "app.rallavio";
                                                Intent pwdIntent = new Intent(context, PatternLockSystemWindow.class);
                                                pwdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                pwdIntent.putExtra("Packagename", mPackageName);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("Data", "Lock");
                                                pwdIntent.putExtras(bundle);
                                                mcontext.startActivity(pwdIntent);
                                            }
                                        } else {
                                            if (Utils.getFromUserDefaults(DataService.this.context, "SelectedThemePackageName").length() == 0) {
                                                pkg = "";
                                                newPkg = "app.rallavio";
                                            } else {
                                                pkg = Utils.getFromUserDefaults(DataService.this.context, "SelectedThemePackageName");
                                                newPkg = Utils.getFromUserDefaults(DataService.this.context, "SelectedThemePackageName");
                                            }
                                            boolean isInstalled = isPackageInstalled(pkg, pm);
                                            Log.d(TAG, "IS PACKAGE INSTALLED-" + isInstalled);
                                            if (isInstalled) {
                                                Intent pwdIntent = new Intent();
                                                // Same launch as the pattern path, but to the
                                                // ".ThemeActivity" class and with the saved password
                                                // as the "password" extra.
                                                pwdIntent.setComponent(new ComponentName(pkg, pkg + ".ThemeActivity"));
                                                pwdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                pwdIntent.putExtra("Packagename", mPackageName);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("Data", "Lock");
                                                bundle.putString("password", Utils.getFromUserDefaults(mcontext, "valid_password"));
                                                pwdIntent.putExtras(bundle);
                                                mcontext.startActivity(pwdIntent);
                                            } else {
                                                newPkg = "app.rallavio";
                                                // Unlike the built-in pattern window, this intent
                                                // carries no "Data" bundle, only the locked package
                                                // name.
                                                Intent pwdIntent = new Intent(context, NewLogicSystemWindow.class);
                                                pwdIntent.putExtra("Packagename", mPackageName);
                                                pwdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                mcontext.startActivity(pwdIntent);
                                            }
                                        }
                                    }


                                }

                            }
                        } while (cursor.moveToNext());
                    }
                }

                cursor.close();
                db.close();


                try {
                    // Sets the one-second polling rate; an interruption is printed and the loop
                    // carries on.
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    e.printStackTrace();

                }

                // Clears the flag only when it is set, the foreground package differs from newPkg,
                // and no listed package matched on this pass. For example, with the flag at 1 and
                // an unlisted app opened, the flag becomes 0 and the broadcast goes out.
                // mPackageName was read before the sleep.
                if (getLockFlag().equalsIgnoreCase("True") && !mPackageName.equalsIgnoreCase(newPkg)) {
                    if (isOtherapp) {
                        Log.d(TAG, "UNLOCK-Its not locked app");
                        if (!getLockFlag().equalsIgnoreCase("False")) {
                            saveLockFlag(0);
                        }

                        // The broadcast is an ACTION_MAIN intent with a "some_msg" extra, sent
                        // through LocalBroadcastManager, so it reaches only receivers inside this
                        // app's process.
                        Intent i = new Intent(Intent.ACTION_MAIN)
                                .putExtra("some_msg", "I will be sent!");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

                    }
                }

            }

        }

    }

    /**
     * Returns true when the foreground package equals the default home package, after clearing the
     * flag if it is not already false and sending the same local broadcast as the loop's unlock
     * path.
     */
    public boolean compareForHomeButton(String homePackagename, String activePackage) {
        if (homePackagename.equals(activePackage)) {
            if (!getLockFlag().equalsIgnoreCase("False")) {
                saveLockFlag(0);
            }
            Log.e("current home page set", "true");
            Intent i = new Intent(Intent.ACTION_MAIN)
                    .putExtra("some_msg", "I will be sent!");
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            return true;
        }
        return false;
    }


    /**
     * Asks for daily usage stats over the last 1,000,000 ms, about 16.7 minutes, keys them by
     * last-used time, and returns the package with the latest time. Entries with equal times
     * overwrite one another, so the later one in the list wins. It returns the string "NULL" when
     * the query yields nothing.
     */
    private String printForegroundTask() {
        String currentApp = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            // Used below API 21; it takes the process name of the first running process as the
            // foreground package.
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            currentApp = tasks.get(0).processName;
        }

        Log.d(TAG, "Current App in foreground is: " + currentApp);
        return currentApp;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which this
     * method turns into false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
