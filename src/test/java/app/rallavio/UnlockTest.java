/*
 * Drives the app's own lock screens: the pattern lock at start-up, recovery through the security
 * question, changing the pattern and PIN from the dashboard and settings, PIN checks, and the lock
 * sound in the app list. Each test seeds SharedPreferences through TestSupport and builds each
 * next activity from the intent the one before started. Results are fed back with receiveResult to
 * check the chain of finishes. A stored pattern such as "1236" is matched by drawing dots 1, 2, 3
 * and 6.
 */
package app.rallavio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.rallavio.ui.AppListActivity;
import app.rallavio.ui.ChangePatternActivity;
import app.rallavio.ui.ChangePinActivity;
import app.rallavio.ui.DashBoardActivity;
import app.rallavio.ui.NewLogic;
import app.rallavio.ui.PatternLockActivity;
import app.rallavio.ui.SetPatternActivity;
import app.rallavio.ui.SettingActivity;
import app.rallavio.view.PatternView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    /**
     * Pops the intent that the activity started and asserts its target class, which fails if
     * nothing was started. The caller then builds the next activity from that same intent.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The shadow of this service records how long the last vibration lasted, in milliseconds.
     */
    private static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * ChangePinActivity and NewLogic both use et_pin and tv_ok, so one helper types and confirms a
     * PIN on either.
     */
    private static void enterPin(Activity activity, String pin) {
        ((EditText) activity.findViewById(R.id.et_pin)).setText(pin);
        activity.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void patternAtStartOpensDashboardAndBackClosesTheApp() {
        // commit writes the pattern at once, so it is in place before the activity reads it.
        TestSupport.prefs().edit().putString("valid_pattern", "1236").commit();
        SetPatternActivity start = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        // With a pattern stored, the start screen asks PatternLockActivity to check it.
        Intent lockRequest = next(start, PatternLockActivity.class);
        PatternLockActivity lock = Robolectric.buildActivity(PatternLockActivity.class, lockRequest).setup().get();
        // A volume key press starts nothing.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertNull(shadowOf(lock).getNextStartedActivity());
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back sends the user to the home screen through a CATEGORY_HOME intent instead of
        // finishing the lock, so the lock stays up.
        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(lock.isFinishing());
        PatternView patternView = lock.findViewById(R.id.patternView);
        TestSupport.drawPattern(patternView, 1, 2, 3, 4);
        assertEquals("Incorrect Pattern.", ShadowToast.getTextOfLatestToast());
        // Vibrate is unset, so a wrong pattern does not vibrate.
        assertEquals(0, shadowOf(vibrator()).getMilliseconds());
        // The lock reads "Vibrate" from the "pref" file on each attempt, so turning it on takes
        // effect for the next wrong pattern, which vibrates for 200 ms.
        lock.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("Vibrate", "Yes").commit();
        TestSupport.drawPattern(patternView, 1, 2, 3, 4);
        assertEquals(200, shadowOf(vibrator()).getMilliseconds());
        assertEquals(null, shadowOf(lock).getNextStartedActivity());

        TestSupport.drawPattern(patternView, 1, 2, 3, 6);
        // The stored pattern opens the dashboard.
        Intent dashRequest = next(lock, DashBoardActivity.class);
        DashBoardActivity dashBoard = Robolectric.buildActivity(DashBoardActivity.class, dashRequest).setup().get();
        // Back on the dashboard returns RESULT_OK. The lock passes that result on and finishes,
        // and the start screen then finishes too, so Back from the dashboard closes the whole app.
        dashBoard.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(dashBoard).getResultCode());
        shadowOf(lock).receiveResult(dashRequest, Activity.RESULT_OK, null);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(start).receiveResult(lockRequest, Activity.RESULT_OK, null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void forgottenPatternIsResetThroughTheSecurityQuestion() {
        // Recovery needs both a question and an answer stored.
        TestSupport.prefs().edit().putString("valid_pattern", "1236").putString("SecurityQuestion", "What is your favorite game")
                .putString("SecurityAnswer", "Chess").commit();
        // These extras mark a launch from the start screen, which is when the ivMore menu is
        // shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatternLockActivity.class)
                .putExtra("Data", "SetPatternActivity").putExtra("Packagename", "app.rallavio");
        PatternLockActivity lock = Robolectric.buildActivity(PatternLockActivity.class, intent).setup().get();
        assertTrue(lock.findViewById(R.id.ivMore).isShown());
        lock.findViewById(R.id.ivMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The first menu item opens the recovery dialog with the stored question.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("What is your favorite game", ((TextView) dialog.findViewById(R.id.tv_question)).getText().toString());

        // An empty answer and a wrong answer each raise an alert, and neither starts an activity.
        dialog.findViewById(R.id.send).performClick();
        assertEquals("Please Enter Answer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) dialog.findViewById(R.id.recoveryEmail)).setText("Go");
        dialog.findViewById(R.id.send).performClick();
        assertEquals("Wrong Answer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(lock).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.recoveryEmail)).setText("Chess");
        dialog.findViewById(R.id.send).performClick();
        Intent change = next(lock, ChangePatternActivity.class);
        // The right answer opens ChangePatternActivity marked as reached from the
        // forgotten-password path.
        assertTrue(change.getBooleanExtra("fromForgetPassword", false));

        ChangePatternActivity changePattern = Robolectric.buildActivity(ChangePatternActivity.class, change).setup().get();
        // The first drawing enters the new pattern and the second confirms it; a matching
        // confirmation saves it and finishes the screen.
        TestSupport.drawPattern(changePattern.findViewById(R.id.patternView), 1, 5, 9, 8);
        TestSupport.drawPattern(changePattern.findViewById(R.id.patternView), 1, 5, 9, 8);
        assertTrue(changePattern.isFinishing());

        // A fresh lock built from the same intent checks against the new pattern, so the old
        // 1-2-3-6 is now rejected and 1-5-9-8 opens the dashboard.
        PatternLockActivity nextStart = Robolectric.buildActivity(PatternLockActivity.class, intent).setup().get();
        TestSupport.drawPattern(nextStart.findViewById(R.id.patternView), 1, 2, 3, 6);
        assertEquals("Incorrect Pattern.", ShadowToast.getTextOfLatestToast());
        TestSupport.drawPattern(nextStart.findViewById(R.id.patternView), 1, 5, 9, 8);
        assertEquals(DashBoardActivity.class.getName(), shadowOf(nextStart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePatternSettingsAndPinLock() {
        TestSupport.prefs().edit().putString("valid_pattern", "1236").commit();
        DashBoardActivity dashBoard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        ListView drawer = dashBoard.findViewById(R.id.left_drawer);
        // While the lock type is pattern, drawer item 1 opens ChangePatternActivity; item 3 opens
        // settings.
        shadowOf(drawer).performItemClick(1);
        ChangePatternActivity changePattern = Robolectric.buildActivity(ChangePatternActivity.class, next(dashBoard, ChangePatternActivity.class)).setup().get();
        TestSupport.drawPattern(changePattern.findViewById(R.id.patternView), 2, 5, 8, 9);
        TestSupport.drawPattern(changePattern.findViewById(R.id.patternView), 2, 5, 8, 9);
        // Two matching drawings of 2-5-8-9 replace the stored pattern.
        assertEquals("2589", TestSupport.prefs().getString("valid_pattern", null));

        shadowOf(drawer).performItemClick(3);
        Intent settingsRequest = next(dashBoard, SettingActivity.class);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsRequest).setup().get();
        ((CheckBox) settings.findViewById(R.id.cb_lock)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.cb_sound)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.cb_vibrate)).setChecked(true);
        // Choosing PIN first opens ChangePinActivity to set the PIN.
        settings.findViewById(R.id.rb_pin).performClick();
        ChangePinActivity changePin = Robolectric.buildActivity(ChangePinActivity.class, next(settings, ChangePinActivity.class)).setup().get();
        enterPin(changePin, "4321");
        enterPin(changePin, "4321");
        assertTrue(changePin.isFinishing());
        // Back from settings returns RESULT_OK, and the dashboard then reports the lock as
        // disabled.
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(dashBoard).receiveResult(settingsRequest, Activity.RESULT_OK, null);
        assertEquals("Applock Disabled", ((TextView) dashBoard.findViewById(R.id.textView)).getText().toString());

        SetPatternActivity start = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        // With PIN as the lock type, the start screen opens NewLogic instead of the pattern lock
        // and tells it where the launch came from.
        Intent pinRequest = next(start, NewLogic.class);
        assertEquals("SetPatternActivity", pinRequest.getStringExtra("Data"));
        NewLogic pinLock = Robolectric.buildActivity(NewLogic.class, pinRequest).setup().get();
        // A wrong PIN shows a toast, vibrates for 200 ms because vibration is on, and clears the
        // field.
        enterPin(pinLock, "1234");
        assertEquals("Incorrect PIN.", ShadowToast.getTextOfLatestToast());
        assertEquals(200, shadowOf(vibrator()).getMilliseconds());
        assertEquals("", ((EditText) pinLock.findViewById(R.id.et_pin)).getText().toString());
        enterPin(pinLock, "4321");
        DashBoardActivity pinDashBoard = Robolectric.buildActivity(DashBoardActivity.class, next(pinLock, DashBoardActivity.class)).setup().get();
        ListView pinDrawer = pinDashBoard.findViewById(R.id.left_drawer);
        // The label of drawer item 1 follows the lock type, and the item now opens
        // ChangePinActivity.
        assertEquals("CHANGE PIN", pinDrawer.getAdapter().getItem(1));
        shadowOf(pinDrawer).performItemClick(1);
        next(pinDashBoard, ChangePinActivity.class);
    }

    @Test
    public void changePinRefusesEmptyAndMismatchedEntries() {
        // Built with no intent, as opened without extras.
        ChangePinActivity changePin = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        TextView message = changePin.findViewById(R.id.message);
        // An empty PIN is refused before any comparison.
        enterPin(changePin, "");
        assertEquals("Please enter a PIN.", message.getText().toString());
        enterPin(changePin, "1111");
        // A mismatch drops the first entry, so the next "2222" is taken as a new first entry and
        // only asks for confirmation.
        enterPin(changePin, "2222");
        assertEquals("PIN not matched. Enter a new PIN", message.getText().toString());
        enterPin(changePin, "2222");
        assertEquals("Enter PIN again to confirm", message.getText().toString());
        assertFalse(changePin.isFinishing());
        // The screen stays open and valid_locktype keeps its default of 0, so nothing was saved.
        assertEquals(0, TestSupport.prefs().getInt("valid_locktype", 0));
    }

    @Test
    public void lockSoundPlaysOnlyWhileSoundIsOn() throws Exception {
        TestSupport.installApp("com.whatsapp", "WhatsApp");
        TestSupport.installApp("com.skype.raider", "Skype");
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The info provider lets ShadowMediaPlayer accept any data source, and the create listener
        // collects one shadow for each player the app makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppListActivity appList = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final ListView list = appList.findViewById(R.id.list_apps);
        // The app list loads in the background, so the test waits until both installed apps are
        // listed.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.tgOnOff)).setChecked(false);
        // Switching an app's toggle off plays the lock sound once.
        assertEquals(1, players.size());
        players.get(0).invokeCompletionListener();
        // After playback completes, the player is released and reaches END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.cb_sound)).setChecked(false);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.tgOnOff)).setChecked(false);
        assertEquals(1, players.size());
        // With both toggles off, no app is left selected.
        assertEquals(0, appList.selectedApps.size());
    }
}
