/*
 * Before the screen is captured, the test waits until the app has stored a featured theme. It then
 * asserts that the launcher is the pattern-setup screen, that starting it started DataService,
 * that the setup prompt is shown and that the pattern view has a width.
 */
package app.rallavio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app from the launcher activity named in the manifest, with the stand-in
 * theme server up, prints what the first screen shows and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsAtTheLauncherActivity() throws Exception {
        TestSupport.startThemeServer();
        // The launcher is read from the package manager's launch intent rather than named, so the
        // test follows whatever the manifest declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.rallavio");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Waits until something has stored a non-empty FeaturedTheme preference, so the screen is
        // captured after that work is done; an absent key counts as not done yet.
        TestSupport.waitFor(() -> !TestSupport.prefs().getString("FeaturedTheme", "").isEmpty());

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("First screen (" + launcher.getSimpleName() + "):" + texts);
        // The bitmap takes the decor view's laid-out size, so setup() must have run layout first;
        // a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());

        assertEquals("app.rallavio.ui.SetPatternActivity", launcher.getName());
        // Takes the first service start that the activity recorded.
        assertEquals(DataService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(texts.toString().contains("Draw your unlock pattern first."));
        assertTrue(activity.findViewById(R.id.patternView).getWidth() > 0);
    }

    /**
     * Walks the views depth first and keeps only TextViews that are shown, including their
     * ancestors, so hidden labels stay out of the printed list.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
