/*
 * Checks how the app fetches, lists, buys and applies themes, running its activities under
 * Robolectric against the theme server that TestSupport starts before each test. The fetch splits
 * the server's list into two JSON arrays in SharedPreferences: "DownLoadedTheme" holds
 * defaultTheme plus each theme whose package is installed, and "FeaturedTheme" holds the rest.
 * Tests read those arrays back by name and drive the selector's two grids, which lead to
 * ThemeActivity for a featured theme or DownLoadedThemeActivity for an installed one. The
 * selector's check mark follows "SelectedThemePackageName".
 */
package app.rallavio;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.rallavio.model.Themes;
import app.rallavio.ui.DashBoardActivity;
import app.rallavio.ui.DownLoadedThemeActivity;
import app.rallavio.ui.ThemeActivity;
import app.rallavio.ui.ThemeSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /**
     * Runs before every test, so every expected list assumes the server is reachable and Ocean is
     * already installed.
     */
    @Before
    public void serverUpAndOceanInstalled() throws Exception {
        TestSupport.startThemeServer();
        TestSupport.installApp("app.rallavio.theme.ocean", "Ocean");
    }

    /**
     * Parses the array stored under the key into Themes objects and joins their names with single
     * spaces. A missing key reads as "[]" and gives an empty result. Forest and Sunset give
     * "Forest Sunset", and the trim drops the trailing space.
     */
    private static String names(String key) {
        StringBuilder names = new StringBuilder();
        for (Themes theme : new Gson().fromJson(TestSupport.prefs().getString(key, "[]"), Themes[].class)) {
            names.append(theme.name).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Opens the dashboard, which fetches the theme list, and waits for it.
     */
    private static void fetchThemes() throws Exception {
        Robolectric.buildActivity(DashBoardActivity.class).setup();
        // The dashboard fetches in the background, so setup alone does not leave the lists filled;
        // the test polls until a featured list has been stored.
        TestSupport.waitFor(() -> !TestSupport.prefs().getString("FeaturedTheme", "").isEmpty());
    }

    private static GridView grid(ThemeSelectorActivity selector, int id) {
        GridView grid = selector.findViewById(id);
        // Lays out the adapter's item views; without this the grid has no children, so getChildAt
        // and getChildCount would not reflect the adapter.
        shadowOf(grid).populateItems();
        return grid;
    }

    /**
     * A theme counts as in use when the img_select view inside its item is visible.
     */
    private static boolean checked(GridView grid, int position) {
        return grid.getChildAt(position).findViewById(R.id.img_select).getVisibility() == View.VISIBLE;
    }

    @Test
    public void fetchSplitsInstalledAndFeaturedThemes() throws Exception {
        fetchThemes();
        // Ocean is installed, so it joins defaultTheme in the downloaded list, while the
        // uninstalled Forest and Sunset go to the featured list.
        assertEquals("defaultTheme Ocean", names("DownLoadedTheme"));
        assertEquals("Forest Sunset", names("FeaturedTheme"));
    }

    @Test
    public void offlineOnlyTheDefaultThemeIsSaved() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the dashboard does not fetch, so it saves defaultTheme alone,
        // leaves the featured list unset and gives the test nothing to wait for.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(DashBoardActivity.class).setup();
        assertEquals("defaultTheme", names("DownLoadedTheme"));
        assertEquals("", TestSupport.prefs().getString("FeaturedTheme", ""));
    }

    @Test
    public void selectorShowsBothListsWithTheDefaultInUse() throws Exception {
        fetchThemes();
        ThemeSelectorActivity selector = Robolectric.buildActivity(ThemeSelectorActivity.class).setup().get();
        GridView downloaded = grid(selector, R.id.grid_downloaded);
        assertEquals(2, downloaded.getChildCount());
        // No theme has been selected yet, so the check mark sits on defaultTheme at position 0 and
        // not on Ocean.
        assertTrue(checked(downloaded, 0));
        assertTrue(!checked(downloaded, 1));
        assertEquals(2, grid(selector, R.id.grid_featured).getChildCount());
    }

    @Test
    public void featuredThemeIsBoughtFromTheStoreAndThenUsed() throws Exception {
        fetchThemes();
        ThemeSelectorActivity selector = Robolectric.buildActivity(ThemeSelectorActivity.class).setup().get();
        // Clicks the first featured item, which is Forest.
        shadowOf(grid(selector, R.id.grid_featured)).performItemClick(0);
        Intent open = shadowOf(selector).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("app.rallavio.theme.forest", open.getStringExtra("selectedThemePackageName"));
        assertEquals(0, open.getIntExtra("selectedThemePosition", -1));

        ActivityController<ThemeActivity> theme = Robolectric.buildActivity(ThemeActivity.class, open).setup();
        // Forest is not installed, so Apply opens its store listing through a market URI instead
        // of applying it.
        theme.get().findViewById(R.id.txt_apply).performClick();
        Intent store = shadowOf(theme.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=app.rallavio.theme.forest", store.getDataString());

        TestSupport.installApp("app.rallavio.theme.forest", "Forest");
        // Installing the package and then pausing and resuming the activity acts like a return
        // from the store; on resume the activity finds the package and selects it.
        theme.pause().resume();
        assertEquals("app.rallavio.theme.forest", TestSupport.prefs().getString("SelectedThemePackageName", null));
        // The lists are rebuilt in the background: Forest moves from featured to downloaded and
        // leaves Sunset alone in the featured list.
        TestSupport.waitFor(() -> names("DownLoadedTheme").equals("defaultTheme Ocean Forest"));
        assertEquals("Sunset", names("FeaturedTheme"));
    }

    @Test
    public void downloadedThemeIsAppliedAndTheCheckMarkMoves() throws Exception {
        fetchThemes();
        ActivityController<ThemeSelectorActivity> selector = Robolectric.buildActivity(ThemeSelectorActivity.class).setup();
        // Clicks the image inside Ocean's item at position 1 rather than performing an item click
        // on the grid.
        grid(selector.get(), R.id.grid_downloaded).getChildAt(1).findViewById(R.id.ivtheme).performClick();
        Intent open = shadowOf(selector.get()).getNextStartedActivity();
        assertEquals(DownLoadedThemeActivity.class.getName(), open.getComponent().getClassName());

        DownLoadedThemeActivity downloaded = Robolectric.buildActivity(DownLoadedThemeActivity.class, open).setup().get();
        downloaded.findViewById(R.id.txt_apply).performClick();
        // Applying an installed theme stores its package and closes the screen.
        assertTrue(downloaded.isFinishing());
        assertEquals("app.rallavio.theme.ocean", TestSupport.prefs().getString("SelectedThemePackageName", null));
        // The selector rereads the selection on resume, so the check mark moves from defaultTheme
        // to Ocean.
        selector.pause().resume();
        GridView grid = grid(selector.get(), R.id.grid_downloaded);
        assertTrue(!checked(grid, 0));
        assertTrue(checked(grid, 1));
    }
}
