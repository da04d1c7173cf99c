/*
 * Lists the installed launcher apps whose package is in a fixed set of messaging-app packages, and
 * stores the user's choice. onCreate builds that set, wires the OK button and starts GetData.
 * GetData collects, de-duplicates and sorts every launcher app into listpackage on a background
 * thread; its onPostExecute keeps the matches, preselects them in selectedApps and hands them to
 * the adapter. OK saves selectedApps as JSON in user defaults, syncs each match's status into the
 * getapppackage table through updateData, then opens the dashboard. searchApps filters the full
 * listpackage, and counterdisplay shows an interstitial on every fifth call.
 */
package app.rallavio.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.rallavio.R;
import app.rallavio.adapter.AppListAdapter;
import app.rallavio.model.App;
import app.rallavio.model.GlobalClass;
import app.rallavio.utils.DataBase;
import app.rallavio.utils.Utils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListActivity extends BaseActivity {

    private String TAG = "AppListActivity";
    private AppListAdapter adapter;
    private ListView lvapp;
    /**
     * listpackage holds every collected launcher app sorted by label; listFilteredPackage is
     * rebuilt on each search.
     */
    private ArrayList<App> listpackage, listFilteredPackage;
    private CircularProgressView progressBar;
    /**
     * Package names that count as messaging apps, matched exactly and case-sensitively against
     * each collected package.
     */
    private ArrayList<String> tempListChatApps = new ArrayList<>();
    private TextView tvOk;
    /**
     * The messaging apps found on the device and their package names, both filled together in
     * onPostExecute.
     */
    public ArrayList<App> listMessageApps=new ArrayList<>();
    public ArrayList<String> selectedApps=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);


        // Order here does not matter, because onPostExecute only calls contains() on this list.
        tempListChatApps.add("com.google.android.talk");
        tempListChatApps.add("com.whatsapp");
        tempListChatApps.add("com.facebook.katana");
        tempListChatApps.add("com.facebook.lite");
        tempListChatApps.add("com.facebook.orca");
        tempListChatApps.add("com.bsb.hike");
        tempListChatApps.add("com.imo.android.imoim");
        tempListChatApps.add("jp.naver.line.android");
        tempListChatApps.add("kik.android");
        tempListChatApps.add("com.google.android.apps.messaging");
        tempListChatApps.add("com.skype.raider");
        tempListChatApps.add("com.google.android.apps.fireball");
        tempListChatApps.add("messenger.social.chat.apps");
        tempListChatApps.add("org.telegram.messenger");
        tempListChatApps.add("org.thunderdog.challegram");
        tempListChatApps.add("com.mywispi.wispiapp");
        tempListChatApps.add("org.thoughtcrime.securesms");

        tempListChatApps.add("com.calea.echo");
        tempListChatApps.add("com.jb.gosms");
        tempListChatApps.add("com.kakao.talk");
        tempListChatApps.add("com.facebook.mlite");
        tempListChatApps.add("ch.threema.app");
        tempListChatApps.add("com.mywickr.wickr2");
        tempListChatApps.add("com.wire");
        tempListChatApps.add("com.icq.mobile.client");
        tempListChatApps.add("com.p1.chompsms");
        tempListChatApps.add("xyz.klinker.messenger");
        tempListChatApps.add("com.juphoon.justalk");
        tempListChatApps.add("com.nimbuzz");
        tempListChatApps.add("ws.coverme.im");
        tempListChatApps.add("com.textra");


        // The button can be tapped before GetData finishes; both lists are then still empty, and
        // the saved JSON is an empty array.
        tvOk=(TextView)findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e(TAG, "Message List Size=====================>" + selectedApps.size());
                Log.e(TAG, "Message List Size1=====================>" + listMessageApps.size());

                // The stored key app holds a JSON array of package-name strings, written before
                // the table update and before finish().
                Gson gson = new Gson();
                String json = gson.toJson(selectedApps);
                Utils.saveToUserDefaults(AppListActivity.this, "app", json);
                Log.e(TAG, "Json String==>" + json);

                updateData(listMessageApps);

                // finish() removes this screen from the back stack, so going back from the
                // dashboard does not return here.
                Intent in = new Intent(AppListActivity.this, DashBoardActivity.class);
                startActivity(in);
                finish();

            }
        });


        // The list must exist before GetData runs; the task then replaces it with a fresh list on
        // its own thread.
        listpackage = new ArrayList<App>();
        adapter = new AppListAdapter(AppListActivity.this);
        progressBar = (CircularProgressView) findViewById(R.id.progress_view);

        lvapp = (ListView) findViewById(R.id.list_apps);
        lvapp.setAdapter(adapter);
        new GetData().execute();


    }

    /**
     * doInBackground returns null; the results travel through the activity fields listpackage,
     * listMessageApps and selectedApps.
     */
    public class GetData extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {

            String pname = null;
            boolean isNewLabel;
            listpackage = new ArrayList<App>();
            List<ResolveInfo> pkgAppsList;
            String appname;
            // A launcher query returns one ResolveInfo per launchable activity, so an app with two
            // launcher icons shows up twice before the label check below.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
            DataBase dataBase = new DataBase(AppListActivity.this);
            dataBase.open();
            for (int i = 0; i < pkgAppsList.size(); i++) {
                appname = pkgAppsList
                        .get(i).activityInfo.applicationInfo.loadLabel(
                                AppListActivity.this.getPackageManager())
                        .toString();
                pname = pkgAppsList.get(i).activityInfo.packageName;
                Drawable d = pkgAppsList.get(i).activityInfo.applicationInfo
                        .loadIcon(AppListActivity.this.getPackageManager());
                // The label check ignores case, so of the labels Notes and notes only the first
                // one seen is kept; the inner scan makes this quadratic in the number of
                // activities.
                isNewLabel = true;
                // skip apps whose label is already listed
                for (int k = 0; k < listpackage.size(); k++) {
                    App duplicateinfo = listpackage.get(k);
                    if (duplicateinfo.getAppname().equalsIgnoreCase(appname)) {
                        isNewLabel = false;
                        break;
                    }
                }
                // The app's own package is left out of the list.
                if (!pname.equalsIgnoreCase("app.rallavio")) {
                    if (isNewLabel) {
                        App packageinfo = new App();
                        packageinfo.setAppname(appname);
                        packageinfo.setAppsPackagename(pname);
                        packageinfo.setAppsIcon(d);
                        listpackage.add(packageinfo);
                        dataBase.fetch("getapppackage", DataBase.packagename + "='" + pname + "' AND " + DataBase.flag + "=1");
                        // Every listed app starts checked, so updateData inserts it when OK is
                        // tapped unless its status changes first.
                        packageinfo.status = true;
                    }
                }
            }
            dataBase.close();


            // String.compareTo is case-sensitive, so uppercase labels sort before lowercase ones:
            // Zoom comes before apps.
            Collections.sort(listpackage, new Comparator<App>() {
                @Override
                public int compare(App o1, App o2) {
                    return o1.getAppname().compareTo(o2.getAppname());
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground, so the view and adapter updates below
            // are allowed here.
            progressBar.setVisibility(View.GONE);


            Log.e("listpacage count", "" + listpackage.get(0).getAppname());

            // Cleared so that the message list holds only this run's matches.
            listMessageApps.clear();

            for (int i = 0; i < listpackage.size(); i++) {

                // Only exact package matches are kept, and each one is also added to selectedApps,
                // so every messaging app found starts selected.
                if(tempListChatApps.contains(listpackage.get(i).getAppsPackagename())){
                    listMessageApps.add(listpackage.get(i));
                    selectedApps.add(listpackage.get(i).getAppsPackagename());
                }


            }
            Log.e(TAG, "Message apps==>" + listMessageApps.size());
            // The adapter shows only the messaging apps, not the full listpackage.
            adapter.AddMydata(listMessageApps);


        }
    }

    /**
     * Increments the shared static counter and calls initAds when the counter reaches a multiple
     * of five: 1 to 4 do nothing, 5 loads an ad, and 10 loads the next. The counter lives in
     * GlobalClass, so it keeps counting across activity instances in the same process.
     */
    public void counterdisplay() {
        GlobalClass.globalvar++;
        Log.e("counter value", "" + GlobalClass.globalvar);
        if (GlobalClass.globalvar % 5 == 0) {
            initAds();
        }
    }

    /**
     * Searches the full launcher list, not just the messaging apps, by case-insensitive substring:
     * the search not matches the label Notes, and an empty search matches every label. The
     * adapter's data is replaced with the result.
     */
    public void searchApps(String searchText) {

        listFilteredPackage = new ArrayList<App>();
        listFilteredPackage.clear();

        for (int i = 0; i < listpackage.size(); i++) {

            if (listpackage.get(i).getAppname().toUpperCase().contains(searchText.toUpperCase())) {
                listFilteredPackage.add(listpackage.get(i));
            }
        }
        adapter.AddMydata(listFilteredPackage);

    }

    @Override
    public void onBackPressed() {
        // The caller sees a successful result even when the user presses back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }


    /**
     * Syncs the getapppackage table with each app's status: true inserts a row with flag 1, and
     * false deletes that package's rows with flag 1. A database is opened and closed for each app,
     * and an insert result of -1 marks failure, which is only logged.
     */
    private void updateData(ArrayList<App> listmessageapps){

        for (int i = 0; i <listmessageapps.size(); i++) {
            boolean ischecked = listmessageapps.get(i).status;
            if (ischecked) {
                ContentValues cv = new ContentValues();
                cv.put("packagename", listmessageapps.get(i).getAppsPackagename());
                cv.put("flag", "1");
                DataBase db = new DataBase(AppListActivity.this);
                db.open();
                long id = db.insert("getapppackage", cv);
                if (id != -1) {
                    Log.e("", "Insert Method");
                } else {
                    Log.e("", "Fail");
                }
                db.close();
            } else {

                DataBase db = new DataBase(AppListActivity.this);
                db.open();
                // Matching only rows with flag=1 leaves rows that have any other flag for the same
                // package in place.
                String where = DataBase.packagename + "=" + "'" + listmessageapps.get(i).getAppsPackagename() + "'" + " and " + DataBase.flag + "=1";
                db.delete("getapppackage", where);
                db.close();
                Log.e("", "Delete Method");
            }
        }
    }
}
