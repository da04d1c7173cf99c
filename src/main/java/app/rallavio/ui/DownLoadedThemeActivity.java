/*
 * Reads the theme list and the starting page from the launching intent and shows them in a pager.
 * On Apply, it stores the package name of the page currently on screen under
 * SelectedThemePackageName, then closes. The same list object feeds the adapter and is indexed by
 * Apply, so pager positions and list positions line up.
 */
package app.rallavio.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import app.rallavio.R;
import app.rallavio.adapter.ThemePagerAdapter;
import app.rallavio.model.Themes;
import app.rallavio.utils.Utils;

import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;

import java.util.ArrayList;

/**
 * The downloaded counterpart of ThemeActivity: Apply makes the shown theme the one in use.
 */
public class DownLoadedThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        // The caller must put an ArrayList of Themes under themeList; the cast relies on it.
        final ArrayList<Themes> myList = (ArrayList<Themes>) getIntent().getSerializableExtra("themeList");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Theme");

        final ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager_theme);
        viewpager.setPageTransformer(true, new RotateUpTransformer());
        viewpager.setAdapter(new ThemePagerAdapter(this, myList));
        // Without a selectedThemePosition extra the pager opens on the first theme.
        viewpager.setCurrentItem(getIntent().getIntExtra("selectedThemePosition", 0));

        findViewById(R.id.txt_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.saveToUserDefaults(DownLoadedThemeActivity.this, "SelectedThemePackageName",
                        myList.get(viewpager.getCurrentItem()).packagename);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like Back, so it closes without applying anything.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
