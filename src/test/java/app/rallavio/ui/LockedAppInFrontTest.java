/*
 * Checks that a locked app in front when DataService starts is covered by PatternLockSystemWindow
 * for that package, with the lock flag set to 1. A wrong pattern is then rejected, and the stored
 * one saves "Lock" as "True" and closes the window.
 */
package app.rallavio.ui;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.rallavio.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockedAppInFrontTest {

    @Test
    public void lockedAppInFrontIsCoveredByThePatternLock() throws Exception {
        LockServiceSupport.setUpDevice();
        LockServiceSupport.inFront("com.whatsapp");
        LockServiceSupport.startService();
        Intent lock = LockServiceSupport.nextLock();
        assertEquals(PatternLockSystemWindow.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.whatsapp", lock.getStringExtra("Packagename"));
        assertEquals(1, LockServiceSupport.lockFlag());

        PatternLockSystemWindow window = Robolectric.buildActivity(PatternLockSystemWindow.class, lock).setup().get();
        // Drawing a pattern needs the view laid out, so the test waits for its width to become
        // positive.
        TestSupport.waitFor(() -> window.patternView.getWidth() > 0);
        assertTrue(window.view.isAttachedToWindow());
        // The dot image has a drawable set.
        assertNotNull(window.img_dot.getDrawable());
        TestSupport.drawPattern(window.patternView, 1, 2, 3, 4);
        assertEquals("Incorrect Pattern.", ShadowToast.getTextOfLatestToast());
        TestSupport.drawPattern(window.patternView, 1, 2, 3, 6);
        // The correct pattern stores "Lock" as "True" in the "pref" file before the window
        // finishes.
        assertEquals("True", window.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("Lock", null));
        assertTrue(window.isFinishing());
    }
}
