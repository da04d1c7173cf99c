/*
 * Covers DashBoardActivity: the on/off switch and its is_disable preference, the permission panel
 * that the usage-stats mode and the overlay grant control, the drawer and help screens, and the
 * grid of locked apps. Locked apps live in two places, a JSON array under the "app" preference and
 * rows of the getapppackage table, and the grid tests check both after each change. The grid loads
 * in the background, so waitForGrid polls the adapter count before reading tiles. The last test
 * holds back that background load until the activity is destroyed.
 */
package app.rallavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import app.rallavio.fragment.GridLockFragment;
import app.rallavio.ui.ChangePatternActivity;
import app.rallavio.ui.DashBoardActivity;
import app.rallavio.ui.HelpActivity;
import app.rallavio.ui.SettingActivity;
import app.rallavio.ui.ThemeSelectorActivity;
import app.rallavio.ui.UpdateAppListActivity;
import app.rallavio.utils.DataBase;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Each call takes the next recorded start off the queue, so calls must follow the order in
     * which the screens were started.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * WhatsApp and Telegram locked, Skype installed but not locked; returns the dashboard with
     * its grid loaded.
     */
    private static DashBoardActivity dashBoardWithLockedApps() throws Exception {
        TestSupport.installApp("com.whatsapp", "WhatsApp");
        TestSupport.installApp("org.telegram.messenger", "Telegram");
        TestSupport.installApp("com.skype.raider", "Skype");
        // Seeds the preference array and the database rows with the same two packages, so both
        // stores agree before the dashboard starts.
        TestSupport.prefs().edit().putString("app", "[\"com.whatsapp\",\"org.telegram.messenger\"]").commit();
        DataBase db = new DataBase(RuntimeEnvironment.getApplication()).open();
        for (String packageName : new String[]{"com.whatsapp", "org.telegram.messenger"}) {
            ContentValues values = new ContentValues();
            values.put(DataBase.packagename, packageName);
            values.put(DataBase.flag, 1);
            db.insert("getapppackage", values);
        }
        db.close();
        DashBoardActivity dashBoard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Three tiles: the two locked apps plus the add tile, whose plus icon is checked in the
        // grid test.
        waitForGrid(dashBoard, 3);
        return dashBoard;
    }

    private static GridView waitForGrid(final Activity activity, final int tiles) throws Exception {
        // The grid is looked up again on each poll and the count compared, because the adapter
        // fills only after background work posts back to the main looper.
        TestSupport.waitFor(() -> ((GridView) activity.findViewById(R.id.grid_applist)).getAdapter().getCount() == tiles);
        GridView grid = activity.findViewById(R.id.grid_applist);
        // The view exists only once the items are populated, so getChildAt can return tiles.
        shadowOf(grid).populateItems();
        return grid;
    }

    private static String tileName(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.tv_app_name)).getText().toString();
    }

    @Test
    public void switchTurnsTheLockOffAndOn() {
        DashBoardActivity dashBoard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        SwitchCompat lockSwitch = dashBoard.findViewById(R.id.tgAppLockOnOff);
        TextView status = dashBoard.findViewById(R.id.textView);
        assertEquals("Applock Enabled", status.getText().toString());
        lockSwitch.performClick();
        assertEquals("Applock Disabled", status.getText().toString());
        // Each default is the opposite of the expected value, so a missing key fails the check
        // instead of passing by chance.
        assertTrue(TestSupport.prefs().getBoolean("is_disable", false));
        lockSwitch.performClick();
        assertEquals("Applock Enabled", status.getText().toString());
        assertFalse(TestSupport.prefs().getBoolean("is_disable", true));
    }

    @Test
    public void permissionPanelShowsEachMissingPermission() {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Marks usage-stats access as ignored for this app's uid; with no overlay grant either,
        // both permission rows show.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<DashBoardActivity> controller = Robolectric.buildActivity(DashBoardActivity.class).setup();
        DashBoardActivity dashBoard = controller.get();
        assertEquals(View.VISIBLE, dashBoard.layoutapp.getVisibility());
        assertEquals(View.VISIBLE, dashBoard.layoutscreen.getVisibility());
        dashBoard.txtapp.performClick();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(dashBoard).getNextStartedActivity().getAction());
        dashBoard.txtscreen.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(dashBoard).getNextStartedActivity().getAction());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Pausing and resuming makes the activity check again, so it picks up the granted mode;
        // with the overlay still missing, layoutmain stays visible.
        controller.pause().resume();
        assertEquals(View.GONE, dashBoard.layoutapp.getVisibility());
        assertEquals(View.VISIBLE, dashBoard.layoutmain.getVisibility());
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        // Only once both grants exist does layoutmain hide.
        assertEquals(View.GONE, dashBoard.layoutmain.getVisibility());
    }

    @Test
    public void drawerOptionsAndHelpOpenTheirScreens() throws Exception {
        DashBoardActivity dashBoard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        ListView drawer = dashBoard.findViewById(R.id.left_drawer);
        // The drawer's rows must be populated before its child count and texts can be read.
        shadowOf(drawer).populateItems();
        String[] options = {"APPLOCK", "CHANGE PATTERN", "CHANGE THEME", "SETTINGS"};
        assertEquals(options.length, drawer.getChildCount());
        for (int i = 0; i < options.length; i++) {
            assertEquals(options[i], ((TextView) drawer.getChildAt(i)).getText().toString());
        }
        shadowOf(drawer).performItemClick(0);
        // With nothing locked, the grid shown by the first option holds only the add tile.
        waitForGrid(dashBoard, 1);
        assertTrue(dashBoard.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GridLockFragment);
        shadowOf(drawer).performItemClick(1);
        assertEquals(ChangePatternActivity.class.getName(), nextStarted(dashBoard));
        shadowOf(drawer).performItemClick(2);
        assertEquals(ThemeSelectorActivity.class.getName(), nextStarted(dashBoard));
        shadowOf(drawer).performItemClick(3);
        // The settings screen is started for a result, so its request code is read from the
        // for-result queue before its class is checked.
        assertEquals(114, shadowOf(dashBoard).getNextStartedActivityForResult().requestCode);
        assertEquals(SettingActivity.class.getName(), nextStarted(dashBoard));
        shadowOf(dashBoard).clickMenuItem(R.id.action_help);
        assertEquals(HelpActivity.class.getName(), nextStarted(dashBoard));
    }

    @Test
    public void gridRemovesAndAddsLockedApps() throws Exception {
        DashBoardActivity dashBoard = dashBoardWithLockedApps();
        GridView grid = dashBoard.findViewById(R.id.grid_applist);
        assertEquals("Telegram", tileName(grid, 0));
        // The second seeded app is on the first tile, so the grid's order is not the stored order.
        assertEquals("WhatsApp", tileName(grid, 1));
        assertTrue(grid.getChildAt(2).findViewById(R.id.lay_plus_icon).isShown());

        shadowOf(grid).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove From Lock?", shadowOf(dialog).getMessage().toString());
        // Cancelling the dialog leaves all three tiles in place.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(3, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        // Confirming removes the app from the grid, from the preference array and from the table,
        // as the next checks show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        grid = waitForGrid(dashBoard, 2);
        assertEquals("WhatsApp", tileName(grid, 0));
        assertEquals("[\"com.whatsapp\"]", TestSupport.prefs().getString("app", null));
        DataBase db = new DataBase(dashBoard).open();
        assertEquals(0, db.fetch("getapppackage", "packagename='org.telegram.messenger'").getCount());

        shadowOf(grid).performItemClick(1);
        // Tile 1 is now the add tile; tapping it starts the update list for a result.
        assertEquals(111, shadowOf(dashBoard).getNextStartedActivityForResult().requestCode);
        Intent update = shadowOf(dashBoard).getNextStartedActivity();
        assertEquals(UpdateAppListActivity.class.getName(), update.getComponent().getClassName());
        UpdateAppListActivity updateList = Robolectric.buildActivity(UpdateAppListActivity.class, update).setup().get();
        ListView list = updateList.findViewById(R.id.list_apps);
        shadowOf(list).populateItems();
        // The list shows the installed apps that are not locked: the one just removed and the one
        // never locked.
        assertEquals(2, list.getChildCount());
        assertEquals("Skype", ((TextView) list.getChildAt(0).findViewById(R.id.txtappname)).getText().toString());
        ((CheckBox) list.getChildAt(0).findViewById(R.id.tgOnOff)).setChecked(true);
        // Binds position 0 again into the other row's view, as recycling while scrolling would;
        // the saved result below shows that the tick survived it.
        list.getAdapter().getView(0, list.getChildAt(1), list);
        updateList.findViewById(R.id.tv_ok).performClick();
        // The new package is added after the one already locked.
        assertEquals("[\"com.whatsapp\",\"com.skype.raider\"]", TestSupport.prefs().getString("app", null));
        assertEquals(Activity.RESULT_OK, shadowOf(updateList).getResultCode());
        assertEquals(1, db.fetch("getapppackage", "packagename='com.skype.raider' AND flag=1").getCount());

        // Handing the OK result back to the dashboard reloads the grid, which now shows the added
        // app first.
        shadowOf(dashBoard).receiveResult(update, Activity.RESULT_OK, null);
        grid = waitForGrid(dashBoard, 3);
        assertEquals("Skype", tileName(grid, 0));
    }

    @Test
    public void gridReloadsOnlyWhenAppsWereAdded() throws Exception {
        DashBoardActivity dashBoard = dashBoardWithLockedApps();
        GridView grid = dashBoard.findViewById(R.id.grid_applist);
        // Uninstalls a locked app after the grid has loaded; rebinding its tile still shows the
        // label loaded earlier.
        shadowOf(dashBoard.getPackageManager()).removePackage("com.whatsapp");
        View tile = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals("WhatsApp", ((TextView) tile.findViewById(R.id.tv_app_name)).getText().toString());
        shadowOf(grid).performItemClick(2);
        Intent update = shadowOf(dashBoard).getNextStartedActivity();
        TestSupport.prefs().edit().putString("app", "[\"com.whatsapp\"]").commit();
        // A cancelled result must not reload the grid, even though the preference has changed.
        shadowOf(dashBoard).receiveResult(update, Activity.RESULT_CANCELED, null);
        // An always-true condition idles the main looper once, so any reload that was queued would
        // already have run.
        TestSupport.waitFor(() -> true);
        assertEquals(3, ((GridView) dashBoard.findViewById(R.id.grid_applist)).getAdapter().getCount());
        shadowOf(dashBoard).receiveResult(update, Activity.RESULT_OK, null);
        // Only the OK result reloads the grid, which drops to two tiles to match the changed
        // preference.
        waitForGrid(dashBoard, 2);
    }

    @Test
    public void leavingTheDashboardWhileTheGridLoadsCrashesNothing() {
        List<Runnable> loads = new ArrayList<>();
        // Queues each AsyncTask body instead of running it, so the load can be run after the
        // activity is gone.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Robolectric.buildActivity(DashBoardActivity.class).setup().pause().stop().destroy();
        // Setup starts exactly one background load.
        assertEquals(1, loads.size());
        loads.get(0).run();
        // Runs the held load and then its main-thread follow-up on the destroyed activity; the
        // test passes if neither throws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
