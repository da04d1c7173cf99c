/*
 * Shows a swipeable pager of theme cards passed in by the caller and lets the user open the store
 * page of the card in view to install it. The page in view sets selectedThemePackageName, which
 * the Apply button uses. Each onResume checks whether that package is now installed, saves it as
 * the selected theme if so, and refetches the server theme list. GetDataResponseHandler re-splits
 * that list into installed and not-installed themes, stores both, and either reloads the pager
 * with the not-installed ones or, when none are left, opens ThemeSelectorActivity.
 */
package app.rallavio.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.rallavio.R;
import app.rallavio.adapter.ThemePagerAdapter;
import app.rallavio.model.Theme;
import app.rallavio.model.Themes;
import app.rallavio.utils.Urls;
import app.rallavio.utils.Utils;

import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class ThemeActivity extends BaseActivity {
    private ViewPager viewpager;
    private ThemePagerAdapter adapter;
    private String selectedThemePackageName;
    private String TAG = ThemeActivity.class.getSimpleName();
    /**
     * Comes from the intent extra themeList; the pager shows it until a successful response swaps
     * in featuredThemeList.
     */
    ArrayList<Themes> themeList;
    /**
     * Read from the intent once and not updated by swiping, so every later adapter swap sends the
     * pager back to this index.
     */
    private int selectedThemePosition;
    private TextView tvApply;
    ArrayList<Themes> featuredThemeList = new ArrayList<Themes>();
    ArrayList<Themes> downLoadedThemeList = new ArrayList<Themes>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);
        Log.d(TAG, "com.shoppinglist.todo-" + appInstalledOrNot("com.shoppinglist.todo"));

        // The caller must supply themeList, since its size is read a few lines below;
        // selectedThemePosition defaults to 0 when absent.
        themeList = (ArrayList<Themes>) getIntent().getSerializableExtra("themeList");
        selectedThemePackageName = getIntent().getStringExtra("selectedThemePackageName");
        selectedThemePosition = getIntent().getIntExtra("selectedThemePosition", 0);

        Log.e(TAG, "Intent Package Name==>" + selectedThemePackageName);
        Log.e(TAG, "Intent Position==>" + selectedThemePosition);
        Log.e(TAG, "Theme List Size===>" + themeList.size());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setTitle("Select Theme");


        }
        tvApply = (TextView) findViewById(R.id.txt_apply);
        viewpager = (ViewPager) findViewById(R.id.viewpager_theme);
        viewpager.setPageTransformer(true, new RotateUpTransformer());
        adapter = new ThemePagerAdapter(ThemeActivity.this, themeList);
        viewpager.setAdapter(adapter);
        // Opens on the caller's chosen card; for example, 2 shows the third theme.
        viewpager.setCurrentItem(selectedThemePosition);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e(TAG, "Selected Theme==>" + themeList.get(position).name);
                Log.e(TAG, "Selecte Theme Package Name===>" + themeList.get(position).packagename);
                // Keeps the Apply target and the install check in onResume matched to the page in
                // view.
                selectedThemePackageName = themeList.get(position).packagename;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = selectedThemePackageName;
                try {
                    // The market scheme opens the store app; if no activity handles it,
                    // ActivityNotFoundException leads to the web store address for the same
                    // package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return, such as coming back from the store page, so a
        // theme installed there is saved as SelectedThemePackageName.
        PackageManager packageManager = ThemeActivity.this.getPackageManager();
        boolean isInstalled = isPackageInstalled(selectedThemePackageName, packageManager);
        if (isInstalled) {
            Utils.saveToUserDefaults(ThemeActivity.this, "SelectedThemePackageName", selectedThemePackageName);
        }
        // Refetches on every resume so the lists reflect any install done while away.
        getData();
    }

    /**
     * Same check as isPackageInstalled, used only for the debug log in onCreate.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.post(getApplicationContext(), Urls.GET_THEMES, params, new GetDataResponseHandler());
    }

    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public class GetDataResponseHandler extends AsyncHttpResponseHandler {


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG, "-" + new String(responseBody));
            Utils.saveToUserDefaults(ThemeActivity.this, "Theme", new String(responseBody));
            Gson gson = new Gson();
            Theme data = gson.fromJson(new String(responseBody), Theme.class);

            Themes themes = new Themes();
            themes.name = "defaultTheme";
            themes.packagename = "";
            themes.themeImage = "";
            themes.isNative = true;
            downLoadedThemeList.clear();
            featuredThemeList.clear();

            downLoadedThemeList.add(themes);

            for (int i = 0; i < data.listThemes.size(); i++) {
                PackageManager packageManager = ThemeActivity.this.getPackageManager();

                boolean isInstalled = isPackageInstalled(data.listThemes.get(i).packagename, packageManager);


                Log.e(TAG, " " + i + " " + isInstalled);
                if (isInstalled) {
                    downLoadedThemeList.add(data.listThemes.get(i));
                } else {
                    featuredThemeList.add(data.listThemes.get(i));
                }
            }
            Log.e(TAG, "onResume Total Theme==>" + data.listThemes.size());
            Log.e(TAG, "onResume Downloaded Theme==>" + downLoadedThemeList.size());
            Log.e(TAG, "onResume Featured Theme===>" + featuredThemeList.size());

            String downLoadedThemes = gson.toJson(downLoadedThemeList);
            Utils.saveDownLoadedTheme(ThemeActivity.this, "DownLoadedTheme", downLoadedThemes);

            String featuredThemes = gson.toJson(featuredThemeList);
            Utils.saveFeaturedTheme(ThemeActivity.this, "FeaturedTheme", featuredThemes);

            // While themes remain to install, the pager is rebuilt from them and
            // selectedThemePackageName points at the first one; for example, 4 server themes with
            // 1 installed leave 3 pages.
            if (featuredThemeList.size() > 0) {
                selectedThemePackageName = featuredThemeList.get(0).packagename;

                adapter = new ThemePagerAdapter(ThemeActivity.this, featuredThemeList);
                viewpager.setAdapter(adapter);
                // Reuses the intent's position; ViewPager moves an index past the end of the new,
                // possibly shorter list to its last page.
                viewpager.setCurrentItem(selectedThemePosition);
            } else {
                // Every server theme is installed, so the current package is saved and
                // ThemeSelectorActivity opens on top, leaving this activity on the back stack.
                Utils.saveToUserDefaults(ThemeActivity.this, "SelectedThemePackageName", selectedThemePackageName);
                Intent intent = new Intent(ThemeActivity.this, ThemeSelectorActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            error.printStackTrace();
            Log.e(TAG, "Status Code-" + statusCode);
        }
    }
}
