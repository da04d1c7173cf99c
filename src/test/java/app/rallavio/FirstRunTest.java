/*
 * Walks the first run through its screens: setting a pattern twice, the security question,
 * choosing apps to lock, and the dashboard that shows them, checking the preferences, provider
 * rows and table rows that each step writes. Further tests cover refused patterns, the DataBase
 * helper's insert, fetch and delete on getapppackage, and the content provider's info table and
 * its single lock row.
 */
package app.rallavio;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.rallavio.DataBaseManager.MyProvider;
import app.rallavio.ui.AppListActivity;
import app.rallavio.ui.DashBoardActivity;
import app.rallavio.ui.SecurityQuestionActivity;
import app.rallavio.ui.SetPatternActivity;
import app.rallavio.utils.DataBase;
import app.rallavio.view.PatternView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstRunSetsPatternQuestionAndLockedApps() throws Exception {
        TestSupport.installApp("com.whatsapp", "WhatsApp");
        TestSupport.installApp("org.telegram.messenger", "Telegram");
        // Three apps are installed, yet only two reach the app list below.
        TestSupport.installApp("com.example.notes", "Notes");

        SetPatternActivity setPattern = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        PatternView patternView = setPattern.findViewById(R.id.patternView);
        // Dots 1, 2, 3 and 6 make the top row and then the middle of the right column; the first
        // stroke only asks for confirmation.
        TestSupport.drawPattern(patternView, 1, 2, 3, 6);
        assertEquals("Draw pattern again to confirm", ((TextView) setPattern.findViewById(R.id.message)).getText().toString());
        TestSupport.drawPattern(patternView, 1, 2, 3, 6);
        // The saved pattern uses the digit form of the drawn dots.
        assertEquals("1236", TestSupport.prefs().getString("valid_pattern", null));
        assertEquals(0, TestSupport.prefs().getInt("valid_locktype", -1));
        // The provider returns the PASSWORD row holding the pattern and then the IS_LOCK row with
        // status 1, in that order.
        Cursor rows = setPattern.getContentResolver().query(MyProvider.CONTENT_URI, null, null, null, "");
        assertTrue(rows.moveToFirst());
        assertEquals("PASSWORD", rows.getString(rows.getColumnIndex("type")));
        assertEquals("1236", rows.getString(rows.getColumnIndex("datas")));
        assertTrue(rows.moveToNext());
        assertEquals("IS_LOCK", rows.getString(rows.getColumnIndex("type")));
        assertEquals(1, rows.getInt(rows.getColumnIndex("status")));
        Intent next = shadowOf(setPattern).getNextStartedActivity();
        assertEquals(SecurityQuestionActivity.class.getName(), next.getComponent().getClassName());

        SecurityQuestionActivity question = Robolectric.buildActivity(SecurityQuestionActivity.class, next).setup().get();
        question.findViewById(R.id.tv_submit).performClick();
        // Submitting with no answer shows a dialog and moves on to nothing.
        assertEquals("Please type your answer.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) question.findViewById(R.id.et_answer)).setText("Rex");
        question.findViewById(R.id.tv_submit).performClick();
        assertEquals("Rex", TestSupport.prefs().getString("SecurityAnswer", null));
        // The question saved is the one preselected on the screen, since the test never picks one.
        assertEquals("What is your pet\u2019s name?", TestSupport.prefs().getString("SecurityQuestion", null));
        next = shadowOf(question).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), next.getComponent().getClassName());

        AppListActivity appList = Robolectric.buildActivity(AppListActivity.class, next).setup().get();
        final ListView list = appList.findViewById(R.id.list_apps);
        // The app list fills in the background, so the test waits for its two rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals("Telegram", ((TextView) list.getChildAt(0).findViewById(R.id.txtappname)).getText().toString());
        // The second row starts ticked without any input.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.tgOnOff)).isChecked());
        TestSupport.prefs().edit().putInt("param_valid_sound", 1).commit();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.tgOnOff)).setChecked(false);
        // Reuses row 0's view for position 1 and then binds position 0 back into it; the box must
        // come back unticked, so the choice is kept outside the view.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        list.getAdapter().getView(0, row, list);
        assertFalse(((CheckBox) row.findViewById(R.id.tgOnOff)).isChecked());
        appList.findViewById(R.id.tv_ok).performClick();
        assertEquals("[\"com.whatsapp\"]", TestSupport.prefs().getString("app", null));
        DataBase db = new DataBase(appList).open();
        // Exactly one row is written, and it carries flag 1.
        assertEquals(1, db.fetchAll("getapppackage").getCount());
        assertEquals(1, db.fetch("getapppackage", "packagename='com.whatsapp' AND flag=1").getCount());
        next = shadowOf(appList).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());

        DashBoardActivity dashBoard = Robolectric.buildActivity(DashBoardActivity.class, next).setup().get();
        final GridView grid = dashBoard.findViewById(R.id.grid_applist);
        // The dashboard shows the one locked app plus the add tile.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        shadowOf(grid).populateItems();
        assertEquals("WhatsApp", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        assertTrue(grid.getChildAt(1).findViewById(R.id.lay_plus_icon).isShown());
    }

    @Test
    public void patternRulesRefuseShortAndMismatchedPatterns() {
        SetPatternActivity setPattern = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        PatternView patternView = setPattern.findViewById(R.id.patternView);
        TextView message = setPattern.findViewById(R.id.message);
        TestSupport.drawPattern(patternView, 1, 2, 3);
        // A three-dot stroke is refused with a toast, and the view is cleared.
        assertEquals("Please choose atleast 4 dots.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, patternView.getPattern().size());
        TestSupport.drawPattern(patternView, 1, 5, 9, 8);
        TestSupport.drawPattern(patternView, 1, 5, 9, 6);
        // A second stroke that differs from the first is refused.
        assertEquals("Try again!", message.getText().toString());
        assertEquals("Pattern not matched.", ShadowToast.getTextOfLatestToast());
        // The first pattern was dropped: drawing it again asks for confirmation anew.
        TestSupport.drawPattern(patternView, 1, 5, 9, 8);
        // After a mismatch the first stroke is forgotten, so the next one counts as a new first
        // stroke.
        assertEquals("Draw pattern again to confirm", message.getText().toString());
        assertEquals("", TestSupport.prefs().getString("valid_pattern", ""));
        // Nothing was saved and no next screen was started.
        assertNull(shadowOf(setPattern).getNextStartedActivity());
    }

    @Test
    public void dataBaseInsertsFetchesAndDeletesLockedPackages() {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication()).open();
        ContentValues values = new ContentValues();
        values.put(DataBase.packagename, "com.whatsapp");
        values.put(DataBase.flag, "1");
        // insert returns the new row id, which is positive on success.
        assertTrue(db.insert("getapppackage", values) > 0);
        values.put(DataBase.packagename, "com.skype.raider");
        db.insert("getapppackage", values);
        assertEquals(1, db.fetch("getapppackage", "packagename='com.whatsapp' AND flag=1").getCount());
        assertEquals(0, db.fetch("getapppackage", "packagename='com.whatsapp' AND flag=0").getCount());
        // The delete removes only the matching package's row, leaving the other one.
        db.delete("getapppackage", "packagename='com.whatsapp' and flag=1");
        Cursor rest = db.fetchAll("getapppackage");
        assertTrue(rest.moveToFirst());
        assertEquals("com.skype.raider", rest.getString(rest.getColumnIndex(DataBase.packagename)));
        assertEquals(1, rest.getCount());
        // Inserting into a missing table yields -1 rather than an exception.
        assertEquals(-1, db.insert("no_such_table", values));
        db.close();
    }

    @Test
    public void providerKeepsInfoRowsAndOneLockRow() {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("type", "PASSWORD");
        values.put("datas", "1236");
        // The returned URI ends in the new row's id, 1 for the first insert.
        assertEquals(1, Long.parseLong(resolver.insert(MyProvider.CONTENT_URI, values).getLastPathSegment()));
        Cursor info = resolver.query(MyProvider.CONTENT_URI, null, "type=?", new String[]{"PASSWORD"}, "");
        assertTrue(info.moveToFirst());
        assertEquals("1236", info.getString(info.getColumnIndex("datas")));

        android.net.Uri lockUri = android.net.Uri.parse("content://app.rallavio.ThemeAppInfo/TblThemeAppInfoLock");
        Cursor lock = resolver.query(lockUri, null, null, null, "");
        // The lock table already holds one row before any insert, with 0 in column 1.
        assertEquals(1, lock.getCount());
        assertTrue(lock.moveToFirst());
        assertEquals(0, lock.getInt(1));
        ContentValues locked = new ContentValues();
        locked.put("lock", 1);
        // Updating with no selection changes that single row, and a query afterwards still finds
        // only one row.
        assertEquals(1, resolver.update(lockUri, locked, null, null));
        lock = resolver.query(lockUri, null, null, null, "");
        assertTrue(lock.moveToFirst());
        assertEquals(1, lock.getInt(1));
        assertFalse(lock.moveToNext());
    }
}
