/*
 * Sets up the toolbar, both grids and the featured click listener once in onCreate. onResume
 * rebuilds both adapters from the JSON lists stored under DownLoadedTheme and FeaturedTheme.
 * Tapping a featured theme opens ThemeActivity with the whole featured list, the tapped theme's
 * package name and its position. That screen can then page through the same list, starting at the
 * tapped theme.
 */
package app.rallavio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.rallavio.R;
import app.rallavio.adapter.DownLoadedThemeAdapter;
import app.rallavio.adapter.FeaturedThemeAdapter;
import app.rallavio.model.Themes;
import app.rallavio.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The downloaded themes, with a check mark on the one in use, and the featured ones, both read
 * from the lists saved after the theme fetch.
 */
public class ThemeSelectorActivity extends BaseActivity {

    private GridView gridDownloaded, gridFeatured;
    /**
     * Kept as a field because the click listener indexes it; onResume replaces it together with
     * the adapter, so positions always refer to the list on screen.
     */
    private ArrayList<Themes> featuredThemeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selector);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Change Theme");

        gridDownloaded = (GridView) findViewById(R.id.grid_downloaded);
        gridFeatured = (GridView) findViewById(R.id.grid_featured);
        gridFeatured.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ThemeSelectorActivity.this, ThemeActivity.class);
                intent.putExtra("themeList", featuredThemeList);
                intent.putExtra("selectedThemePackageName", featuredThemeList.get(position).packagename);
                // The position matches the index in the list passed above, since both come from
                // featuredThemeList.
                intent.putExtra("selectedThemePosition", position);
                startActivity(intent);
            }
        });
    }

    /**
     * Re-read on each return, so that an applied or newly installed theme shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gridDownloaded.setAdapter(new DownLoadedThemeAdapter(this, readThemes("DownLoadedTheme")));
        featuredThemeList = readThemes("FeaturedTheme");
        gridFeatured.setAdapter(new FeaturedThemeAdapter(this, featuredThemeList));
    }

    private ArrayList<Themes> readThemes(String key) {
        ArrayList<Themes> list = new Gson().fromJson(Utils.getFromUserDefaults(this, key),
                new TypeToken<ArrayList<Themes>>() {
                }.getType());
        // When nothing has been saved under the key, Gson yields null, so an empty list is
        // returned and the grid shows no themes instead of failing.
        return list != null ? list : new ArrayList<Themes>();
    }
}
