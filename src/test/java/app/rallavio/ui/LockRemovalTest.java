/*
 * Checks that the pattern window DataService opens is taken away when the home screen comes to the
 * front or a call rings, and that the service's thread ends once the service is destroyed.
 */
package app.rallavio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.rallavio.DataService;
import app.rallavio.TestSupport;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockRemovalTest {

    @Test
    public void homeScreenAndRingingCallTakeTheLockAway() throws Exception {
        LockServiceSupport.setUpDevice();
        LockServiceSupport.inFront("com.whatsapp");
        ServiceController<DataService> service = LockServiceSupport.startService();
        PatternLockSystemWindow window = Robolectric.buildActivity(PatternLockSystemWindow.class, LockServiceSupport.nextLock()).setup().get();
        // The lock content is added as a separate view, so the test checks that the view is
        // attached and later detached.
        assertTrue(window.view.isAttachedToWindow());
        // A bare ACTION_MAIN broadcast does not dismiss the lock; it takes the home app actually
        // reported in front by usage stats.
        window.sendBroadcast(new Intent(Intent.ACTION_MAIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isFinishing());
        LockServiceSupport.inFront(LockServiceSupport.HOME);
        // The service thread notices the change on its own schedule, so the test polls until the
        // window finishes.
        TestSupport.waitFor(window::isFinishing);
        assertFalse(window.view.isAttachedToWindow());
        // Removal also resets the lock flag to 0.
        assertEquals(0, LockServiceSupport.lockFlag());

        LockServiceSupport.inFront("com.whatsapp");
        Intent lock = LockServiceSupport.nextLock();
        PatternLockSystemWindow again = Robolectric.buildActivity(PatternLockSystemWindow.class, lock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());
        TelephonyManager telephony = (TelephonyManager) again.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call dismisses the window once the main looper has run the call-state
        // listener.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertFalse(again.view.isAttachedToWindow());

        service.destroy();
        // After destroy, the test waits until no thread shows a stack frame from DataService or
        // any class whose name begins with it.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(DataService.class.getName())));
    }
}
