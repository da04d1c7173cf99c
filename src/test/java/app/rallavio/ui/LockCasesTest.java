/*
 * Runs DataService on the device that LockServiceSupport builds and checks which lock, if any, it
 * opens for the app in front. An app missing from the lock table gets none, and neither does a
 * locked app while "is_disable" is set. A valid_locktype of 1 gives the PIN window. A selected
 * theme gives that theme package's own pattern activity, which receives the stored pattern and the
 * locked package.
 */
package app.rallavio.ui;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import app.rallavio.R;
import app.rallavio.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockCasesTest {

    /**
     * The window keeps its content in a separate view, so the PIN field and button are looked up
     * there and not in the activity.
     */
    private static void enterPin(NewLogicSystemWindow window, String pin) {
        ((EditText) window.view.findViewById(R.id.et_pin)).setText(pin);
        window.view.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void otherAppsDisabledLockPinLockAndThemeApps() throws Exception {
        LockServiceSupport.setUpDevice();
        TestSupport.installApp("app.rallavio.theme.ocean", "Ocean");
        LockServiceSupport.inFront("com.example.notes");
        LockServiceSupport.startService();
        LockServiceSupport.letServiceRun();
        // Notes is not in the lock table, so after several rounds of the service loop nothing has
        // started and the lock flag stays 0.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, LockServiceSupport.lockFlag());

        TestSupport.prefs().edit().putBoolean("is_disable", true).commit();
        LockServiceSupport.inFront("com.whatsapp");
        LockServiceSupport.letServiceRun();
        // With "is_disable" set, even the locked WhatsApp is left uncovered.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        TestSupport.prefs().edit().putBoolean("is_disable", false).putInt("valid_locktype", 1).putString("valid_password", "4321").commit();
        // goHome waits for the flag to drop, so WhatsApp counts as opened again afresh.
        LockServiceSupport.goHome();
        LockServiceSupport.inFront("com.whatsapp");
        Intent lock = LockServiceSupport.nextLock();
        assertEquals(NewLogicSystemWindow.class.getName(), lock.getComponent().getClassName());
        NewLogicSystemWindow window = Robolectric.buildActivity(NewLogicSystemWindow.class, lock).setup().get();
        enterPin(window, "1111");
        assertEquals("Incorrect PIN.", ShadowToast.getTextOfLatestToast());
        enterPin(window, "4321");
        assertTrue(window.isFinishing());

        TestSupport.prefs().edit().putInt("valid_locktype", 0).putString("SelectedThemePackageName", "app.rallavio.theme.ocean").commit();
        LockServiceSupport.goHome();
        LockServiceSupport.inFront("com.whatsapp");
        Intent themed = LockServiceSupport.nextLock();
        // The theme's activity class is the theme package plus ".ThemeActivityPattern", and it
        // receives the stored pattern and the package to guard.
        assertEquals("app.rallavio.theme.ocean.ThemeActivityPattern", themed.getComponent().getClassName());
        assertEquals("1236", themed.getStringExtra("password"));
        assertEquals("com.whatsapp", themed.getStringExtra("Packagename"));
    }
}
