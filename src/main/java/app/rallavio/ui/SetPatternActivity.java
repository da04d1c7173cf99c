/*
 * Lets the user set a pattern lock by drawing the same pattern twice, and first sends them to the
 * existing lock screen when a lock is already stored. On creation it also refreshes the stored
 * theme lists. When online it posts to the themes endpoint and GetDataResponseHandler splits the
 * server's themes into installed and not installed; when offline it stores a list holding only the
 * default theme. A confirmed pattern is written to user defaults and, through saveToProvider, to
 * the content provider, then the security question screen opens. The activity closes when the lock
 * screen started with request code 3 returns RESULT_OK.
 */
package app.rallavio.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import app.rallavio.DataBaseManager.MyProvider;
import app.rallavio.DataService;
import app.rallavio.R;
import app.rallavio.model.Theme;
import app.rallavio.model.Themes;
import app.rallavio.utils.Urls;
import app.rallavio.utils.Utils;
import app.rallavio.view.PatternView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class SetPatternActivity extends ActionBarActivity {

    private PatternView patternView;
    private TextView message;
    /**
     * Holds the first accepted drawing; empty means the user is still on the first draw, so
     * onPatternDetected treats the next valid pattern as the one to keep for confirming.
     */
    private String tempPattern = "";
    /**
     * One Toast instance is reused and given new text with setText before each show.
     */
    Toast toast;
    private String TAG=SetPatternActivity.class.getSimpleName(),patternString;
    /**
     * Filled by GetDataResponseHandler: themes whose package is not installed go to
     * featuredThemeList, and installed ones plus the built-in default go to downLoadedThemeList.
     */
    ArrayList<Themes>featuredThemeList=new ArrayList<Themes>();
    ArrayList<Themes>downLoadedThemeList=new ArrayList<Themes>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_set_pattern);

        // With no connection no server list is fetched, so the stored downloaded list is replaced
        // by one holding only the default theme, which has an empty package name and isNative set.
        if (Utils.isInternetConnected(SetPatternActivity.this))
        getData();
        else {
            Themes themes=new Themes();
            themes.name="defaultTheme";
            themes.packagename = "";
            themes.themeImage = "";
            themes.isNative = true;

            downLoadedThemeList.add(themes);

            Gson gson = new Gson();
            String json = gson.toJson(downLoadedThemeList);
            Utils.saveDownLoadedTheme(SetPatternActivity.this,"DownLoadedTheme",json);
        }

        patternView = (PatternView) findViewById(R.id.patternView);
        message = (TextView) findViewById(R.id.message);
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);


        Log.e("get pattern","Type "+ Utils.getIntFromUserDefaults(SetPatternActivity.this,"valid_locktype"));
        // 0 is the type this screen saves for a confirmed pattern; for 0 the lock screen opens
        // only when a pattern is stored, while 1 opens NewLogic without that check. Both use
        // request code 3, which onActivityResult matches to close this screen.
        if ((Utils.getIntFromUserDefaults(SetPatternActivity.this, "valid_locktype") == 0)) {

            if (!Utils.getFromUserDefaults(SetPatternActivity.this, "valid_pattern").equals("")) {
                Log.e("PATTERN LOCK SET", " dfkds ");

                Intent i = new Intent(SetPatternActivity.this, PatternLockActivity.class);
                Bundle b = new Bundle();
                b.putString("Data", "SetPatternActivity");
                b.putString("Packagename", "app.rallavio");
                i.putExtras(b);
                startActivityForResult(i, 3);
            }


        } else if ((Utils.getIntFromUserDefaults(SetPatternActivity.this, "valid_locktype") == 1)) {


            Log.e("PIN LOCK SET", " dfkds ");
            Intent i = new Intent(SetPatternActivity.this, NewLogic.class);
            Bundle b = new Bundle();
            b.putString("Data", "SetPatternActivity");
            b.putString("Packagename", "app.rallavio");
            i.putExtras(b);
            startActivityForResult(i, 3);


        }

        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {
                // A pattern of 3 or fewer dots is rejected without moving the confirm cycle
                // forward; 4 dots is the smallest pattern accepted.
                if (patternView.getPattern().size() <= 3) {
                    toast.setText("Please choose atleast 4 dots.");
                    toast.show();
                    patternView.clearPattern();
                    message.setText("Draw your unlock pattern first.");
                } else {
                    String pattern = patternView.getPatternString();
                    // First valid draw: it is remembered and the grid is cleared so the same
                    // pattern can be drawn again.
                    if (TextUtils.isEmpty(tempPattern)) {
                        message.setText("Draw pattern again to confirm");
                        tempPattern = pattern;
                        patternView.clearPattern();
                    } else if (pattern.equals(tempPattern)) {

                        // Both draws matched, so lock type 0 and the pattern string are stored
                        // before leaving this screen.
                        Utils.saveIntToUserDefaults(SetPatternActivity.this,"valid_locktype",0);
                        Utils.saveToUserDefaults(SetPatternActivity.this, "valid_pattern", pattern);
                        Intent i = new Intent(SetPatternActivity.this,SecurityQuestionActivity.class);
                        Bundle b = new Bundle();
                        b.putString("Pattern", tempPattern);
                        i.putExtras(b);
                        startActivity(i);
                        // finish() only asks the activity to close, so saveToProvider below still
                        // runs in this callback and still sees tempPattern.
                        finish();
                        saveToProvider();


                    } else {
                        // A mismatch empties tempPattern, so the user starts over from the first
                        // draw rather than retrying only the confirmation.
                        message.setText("Try again!");
                        toast.setText("Pattern not matched.");
                        toast.show();

                        patternView.clearPattern();
                        tempPattern = "";
                    }
                }
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.e("start service", "---------------------------------true");
        // Runs on every onStart, so each return to this screen sends DataService another start
        // request.
        startService(new Intent(this, DataService.class));

    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 3 is the lock screen launched from onCreate; passing it means no new
        // pattern needs to be set here.
        if(resultCode== RESULT_OK) {
            if (requestCode == 3) {
                finish();
            }
        }
    }
    /**
     * Inserts two rows into MyProvider: the confirmed pattern as type PASSWORD and an IS_LOCK row
     * with status 1. It reads tempPattern, which at this point equals the confirmed pattern.
     */
    private void saveToProvider() {
        ContentValues values_for_pkg = new ContentValues();
        values_for_pkg.put("type", "PACKAGE");
        values_for_pkg.put("datas", "com.app");

        ContentValues values_for_pass = new ContentValues();
        values_for_pass.put("type", "PASSWORD");
        values_for_pass.put("datas", tempPattern);
        getContentResolver().insert(MyProvider.CONTENT_URI, values_for_pass);

        ContentValues values_for_IsLock = new ContentValues();
        values_for_IsLock.put("type", "IS_LOCK");
        values_for_IsLock.put("status", 1);
        getContentResolver().insert(MyProvider.CONTENT_URI, values_for_IsLock);

    }
    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // Posts with empty params; the reply arrives later in GetDataResponseHandler, independent
        // of the pattern flow.
        client.post(getApplicationContext(), Urls.GET_THEMES,params,new GetDataResponseHandler());

    }

    /**
     * Returns true when PackageManager has the package; an absent package throws
     * NameNotFoundException, which becomes false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public class GetDataResponseHandler extends AsyncHttpResponseHandler
    {


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e(TAG,"-"+new String(responseBody));
            Utils.saveToUserDefaults(SetPatternActivity.this, "Theme", new String(responseBody));
            Gson gson = new Gson();
            Theme data = gson.fromJson(new String(responseBody), Theme.class);

            Themes themes=new Themes();
            themes.name="defaultTheme";
            themes.packagename = "";
            themes.themeImage = "";
            themes.isNative = true;
            downLoadedThemeList.clear();
            featuredThemeList.clear();

            downLoadedThemeList.add(themes);

            for (int i = 0; i < data.listThemes.size(); i++) {
                PackageManager packageManager = SetPatternActivity.this.getPackageManager();

                boolean isInstalled = isPackageInstalled(data.listThemes.get(i).packagename, packageManager);
                Log.e(TAG," "+ i+ " "+isInstalled);
                if(isInstalled){
                    downLoadedThemeList.add(data.listThemes.get(i));
                }else{
                    featuredThemeList.add(data.listThemes.get(i));
                }
            }
            Log.e(TAG,"Total Theme==>"+data.listThemes.size());
            Log.e(TAG,"Downloaded Theme==>"+downLoadedThemeList.size());
            Log.e(TAG,"Featured Theme===>"+featuredThemeList.size());

            String downLoadedThemes = gson.toJson(downLoadedThemeList);
            Utils.saveDownLoadedTheme(SetPatternActivity.this,"DownLoadedTheme",downLoadedThemes);

            String featuredThemes = gson.toJson(featuredThemeList);
            Utils.saveFeaturedTheme(SetPatternActivity.this,"FeaturedTheme",featuredThemes);

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            error.printStackTrace();
            Log.e(TAG, "Status Code-" + statusCode);
        }
    }
}
