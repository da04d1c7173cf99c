/*
 * Builds the selectable list by scanning launcher activities. It keeps packages that are in
 * CHAT_APPS, not already in the saved lock list and not yet added, then sorts them by label. The
 * saved lock list is read from the JSON under app into listLockPackages, which the adapter extends
 * as apps are checked. On OK, the extended list is written back as JSON. A getapppackage row with
 * flag 1 is then inserted for each app whose status is set, and the screen closes with RESULT_OK.
 */
package app.rallavio.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import app.rallavio.R;
import app.rallavio.adapter.LockUnLockAppAdapter;
import app.rallavio.model.App;
import app.rallavio.utils.DataBase;
import app.rallavio.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the installed messaging apps that are not locked yet. LockUnLockAppAdapter adds each
 * checked app to listLockPackages and marks it in listMessageApps; OK locks them.
 */
public class UpdateAppListActivity extends BaseActivity {

    /**
     * Only these package names can appear in the list; other installed apps are ignored even if
     * they have a launcher entry.
     */
    private static final List<String> CHAT_APPS = Arrays.asList("com.google.android.talk", "com.whatsapp",
            "com.facebook.katana", "com.facebook.lite", "com.facebook.orca", "com.bsb.hike", "com.imo.android.imoim",
            "jp.naver.line.android", "kik.android", "com.google.android.apps.messaging", "com.skype.raider",
            "com.google.android.apps.fireball", "messenger.social.chat.apps", "org.telegram.messenger",
            "org.thunderdog.challegram", "com.mywispi.wispiapp", "org.thoughtcrime.securesms", "com.calea.echo",
            "com.jb.gosms", "com.kakao.talk", "com.facebook.mlite", "ch.threema.app", "com.mywickr.wickr2", "com.wire",
            "com.icq.mobile.client", "com.p1.chompsms", "xyz.klinker.messenger", "com.juphoon.justalk", "com.nimbuzz",
            "ws.coverme.im", "com.textra");

    public ArrayList<String> listLockPackages = new ArrayList<>();
    public ArrayList<App> listMessageApps = new ArrayList<>();
    public ArrayList<String> selectedApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        // The list is built synchronously in onCreate, so the progress view is hidden from the
        // start.
        findViewById(R.id.progress_view).setVisibility(View.GONE);

        String json = Utils.getFromUserDefaults(this, "app");
        // With nothing saved, listLockPackages stays a new empty list, so every installed app from
        // CHAT_APPS is offered.
        if (!json.isEmpty()) {
            listLockPackages = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
            }.getType());
        }

        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<String> listed = new ArrayList<>();
        // An app with several launcher activities appears here several times; listed keeps it to
        // one row per package.
        for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
            String pname = info.activityInfo.packageName;
            if (CHAT_APPS.contains(pname) && !listLockPackages.contains(pname) && !listed.contains(pname)) {
                App app = new App();
                app.setAppname(info.activityInfo.applicationInfo.loadLabel(pm).toString());
                app.setAppsPackagename(pname);
                app.setAppsIcon(info.activityInfo.applicationInfo.loadIcon(pm));
                listMessageApps.add(app);
                listed.add(pname);
            }
        }
        Collections.sort(listMessageApps, new Comparator<App>() {
            @Override
            public int compare(App o1, App o2) {
                // Labels compare case-sensitively, so a label starting with Z sorts before one
                // starting with a.
                return o1.getAppname().compareTo(o2.getAppname());
            }
        });

        LockUnLockAppAdapter adapter = new LockUnLockAppAdapter(this);
        ((ListView) findViewById(R.id.list_apps)).setAdapter(adapter);
        adapter.AddMydata(listMessageApps);

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before the rows are written; the list includes the packages the adapter
                // added as apps were checked.
                Utils.saveToUserDefaults(UpdateAppListActivity.this, "app", new Gson().toJson(listLockPackages));
                DataBase db = new DataBase(UpdateAppListActivity.this);
                db.open();
                for (App app : listMessageApps) {
                    if (app.status) {
                        ContentValues cv = new ContentValues();
                        cv.put(DataBase.packagename, app.getAppsPackagename());
                        cv.put(DataBase.flag, 1);
                        // The list holds only packages that were not in the lock list when the
                        // screen opened, so each row inserted here is for a newly checked app.
                        db.insert("getapppackage", cv);
                    }
                }
                // The DataBase object is local to this click, so its connection is closed before
                // the screen finishes.
                db.close();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
