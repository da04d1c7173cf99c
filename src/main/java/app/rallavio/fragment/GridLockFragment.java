/*
 * Shows, in a grid, the installed launcher apps whose package is both on a fixed list of messaging
 * package names and in the locked-package list stored as JSON under the preference key "app".
 * onCreateView builds the view and starts GetData, which on a background thread collects
 * launchable apps, drops repeated labels, reads each app's lock flag from the "getapppackage"
 * table and sorts by label; its onPostExecute then calls populateDataIntoGrid. That method filters
 * the apps and appends an empty last item that opens UpdateAppListActivity when tapped. Tapping
 * any other cell asks whether to remove that app from the lock, then updates the table and the
 * preference list and rebuilds the grid.
 */
package app.rallavio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import app.rallavio.R;
import app.rallavio.adapter.AppListGridAdapter;
import app.rallavio.model.App;
import app.rallavio.model.GlobalClass;
import app.rallavio.model.Themes;
import app.rallavio.ui.DashBoardActivity;
import app.rallavio.ui.UpdateAppListActivity;
import app.rallavio.utils.DataBase;
import app.rallavio.utils.Utils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridLockFragment extends BaseFragment {
    ArrayList<Themes> arrayList;
    View view;
    private AppListGridAdapter adapter;
    private CircularProgressView progressBar;
    private GridView gridViewApps;
    /**
     * listpackage holds every launchable app gathered by GetData and is the source that
     * populateDataIntoGrid filters.
     */
    private ArrayList<App> listpackage, listFilteredPackage;
    private String TAG = "GridLockFragment";
    /**
     * Request code passed when UpdateAppListActivity is started and matched again in
     * onActivityResult.
     */
    private final int REQ_UPDATE_LIST = 111;
    /**
     * Package names compared exactly against each app's package in populateDataIntoGrid; filled at
     * the end of initview.
     */
    private ArrayList<String> tempListChatApps = new ArrayList<>();
    /**
     * Backs the grid: showDialog indexes this list by grid position, so it must be the same list
     * last handed to the adapter, with the empty last item at the end.
     */
    private ArrayList<App> listMessageApps = new ArrayList<>();

    public GridLockFragment() {
    }

    public static Fragment newInstance() {
        return new GridLockFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_grid_applock, container, false);
        // initview must run before the view is returned, because it wires the grid, the adapter
        // and the loading task to this inflated layout.
        initview(view);
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        initBannerAds(mAdView);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "REQUEST CODE-" + requestCode);
        // Only an OK result for request code 111 rebuilds the grid; any other result is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_UPDATE_LIST) {
                populateDataIntoGrid();
            }
        }
    }

    public void initview(View view) {
        Log.e("lock app", "lockappfragment");
        // A list exists before GetData finishes, so populateDataIntoGrid never reads a null field;
        // the task replaces this list with its own.
        listpackage = new ArrayList<>();
        adapter = new AppListGridAdapter(getActivity());
        progressBar = (CircularProgressView) view.findViewById(R.id.progress_view);
        gridViewApps = (GridView) view.findViewById(R.id.grid_applist);
        gridViewApps.setAdapter(adapter);
        getData();
        // The chat package list below is filled after the task starts, yet it is ready in time:
        // onPostExecute runs on the main thread, which cannot happen until initview has returned.
        new GetData().execute();
        gridViewApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the empty last item; for example, with 3 locked chat apps the
                // count is 4, so position 3 gives 3+1==4 and opens the update screen, while
                // positions 0 to 2 open the removal dialog.
                if (position + 1 != adapter.getCount()) {
                    showDialog(position);
                } else {
                    Intent intent = new Intent(getActivity(), UpdateAppListActivity.class);
                    // Started through the host activity with REQ_UPDATE_LIST, the code that
                    // onActivityResult checks.
                    getActivity().startActivityForResult(intent, REQ_UPDATE_LIST);
                }
            }
        });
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
    }

    public void counterdisplay() {
        // The counter is a static field shared across screens; on every fifth call (5, 10, 15 …)
        // the host's initAds runs, which requires the host to be a DashBoardActivity.
        GlobalClass.globalvar++;
        Log.e("counter value", "" + GlobalClass.globalvar);
        if (GlobalClass.globalvar % 5 == 0) {
            ((DashBoardActivity) getActivity()).initAds();
        }
    }

    /*
     * This function is used to return list of lock package inside arraylist "listLockPackages".
     */
    private ArrayList<String> getData() {
        // When the preference is missing or empty the method returns this new empty list, so
        // isLocked then reports false for every package.
        ArrayList<String> listLockPackages = new ArrayList<>();
        String data = Utils.getFromUserDefaults(getActivity(), "app");
        if (data != null && !data.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // Parses the stored JSON array of package names; a new list is built on every call, so
            // showDialog can remove from it before saving it back.
            listLockPackages = gson.fromJson(data, type);
            if (listLockPackages != null)
                Log.e(TAG, "JSON Array Size==>>" + listLockPackages.size());
        }
        return listLockPackages;
    }

    public boolean isLocked(String packagename) {
        // Reads and parses the preference on each call, so it always reflects the latest save made
        // by showDialog.
        return getData().contains(packagename);
    }

    public void showDialog(final int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Log.e(TAG, "Yes");
                        // The cached status picks the table action: false inserts a row with flag
                        // "1" for the package, true deletes that package's rows with flag 1.
                        boolean isChecked = listMessageApps.get(position).status;
                        if (isChecked == false) {
                            ContentValues values = new ContentValues();
                            values.put("packagename", listMessageApps.get(position).getAppsPackagename());
                            values.put("flag", "1");
                            DataBase db = new DataBase(getActivity());
                            db.open();
                            long id = db.insert("getapppackage", values);
                            if (id != -1) {
                                Log.e("", "Insert Method");
                            } else {
                                Log.e("", "Fail");
                            }
                            db.close();
                            // Keeps the in-memory status in line with the row just inserted, so a
                            // later tap takes the delete branch.
                            listMessageApps.get(position).status = true;
                        } else {
                            DataBase db = new DataBase(getActivity());
                            db.open();
                            String where = DataBase.packagename + "='" + listMessageApps.get(position).getAppsPackagename()
                                    + "' and " + DataBase.flag + "=1";
                            db.delete("getapppackage", where);
                            db.close();
                            Log.e("", "Delete Method");
                            // Mirrors the delete in memory, so a later tap takes the insert branch
                            // again.
                            listMessageApps.get(position).status = false;
                        }
                        // Whichever branch ran, the package is taken out of the stored list;
                        // remove(Object) drops its first occurrence and does nothing when it is
                        // absent.
                        ArrayList<String> listLockedapps = getData();
                        listLockedapps.remove(listMessageApps.get(position).getAppsPackagename());
                        Gson gson = new Gson();
                        String json = gson.toJson(listLockedapps);
                        // Saving the reduced list makes isLocked false for this package, so the
                        // rebuild below leaves it out of the grid.
                        Utils.saveToUserDefaults(getActivity(), "app", json);
                        populateDataIntoGrid();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        Log.e(TAG, "No");
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Both buttons share one listener, which tells them apart by the which argument.
        builder.setMessage("Remove From Lock?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).show();

    }

    private void populateDataIntoGrid() {
        // Cleared first so repeated rebuilds, after a removal or a return from the update screen,
        // do not pile up duplicate cells.
        listMessageApps.clear();
        for (int i = 0; i < listpackage.size(); i++) {
            // An app is shown only when its package is on the chat list and also in the stored
            // locked list; either condition alone is not enough.
            if (tempListChatApps.contains(listpackage.get(i).getAppsPackagename())
                    && isLocked(listpackage.get(i).getAppsPackagename())) {
                listMessageApps.add(listpackage.get(i));
            }
        }

        // The empty last item, marked isLastItem, is added on every rebuild, so the grid always
        // has at least one cell even when no chat app is locked.
        App app = new App();
        app.setAppId("");
        app.setAppname("");
        app.setAppsPackagename("");
        app.isLastItem = true;
        listMessageApps.add(app);
        Log.e(TAG, "Message apps==>" + listMessageApps.size());
        adapter.AddMydata(listMessageApps);
    }

    public class GetData extends AsyncTask<String, String, String> {
        // Taken when the task is made, since getActivity() is null once the screen is left.
        private final Context context = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown on the main thread before the background work starts and hidden
            // again in onPostExecute.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A new list is built on each run, so apps from an earlier run are not carried over.
            listpackage = new ArrayList<App>();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Asks the package manager for every activity that can start from the launcher.
            List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
            DataBase dataBase = new DataBase(context);
            dataBase.open();
            for (int i = 0; i < pkgAppsList.size(); i++) {
                String appname = pkgAppsList.get(i).activityInfo.applicationInfo
                        .loadLabel(context.getPackageManager()).toString();
                String pname = pkgAppsList.get(i).activityInfo.packageName;
                Drawable d = pkgAppsList.get(i).activityInfo.applicationInfo.loadIcon(context
                        .getPackageManager());
                // Labels are compared ignoring case; for example, if two launcher entries are both
                // labelled "Camera", only the first one found is kept.
                boolean isNewLabel = true;
                for (int a = 0; a < listpackage.size(); a++) {
                    App duplicateinfo = listpackage.get(a);
                    if (duplicateinfo.getAppname().equalsIgnoreCase(appname)) {
                        isNewLabel = false;
                        break;
                    }
                }
                // Entries whose package is app.rallavio and entries with a repeated label are
                // skipped without a table lookup.
                if (pname.equalsIgnoreCase("app.rallavio") || isNewLabel == false) {
                    continue;
                } else {
                    App packageinfo = new App();
                    packageinfo.setAppname(appname);
                    packageinfo.setAppsPackagename(pname);
                    packageinfo.setAppsIcon(d);
                    listpackage.add(packageinfo);
                    // The app counts as locked when the "getapppackage" table holds at least one
                    // row with this package and flag 1.
                    Cursor cursor = dataBase.fetch("getapppackage", DataBase.packagename + "='" + pname
                            + "' AND " + DataBase.flag + "=1");
                    if (cursor != null && cursor.getCount() > 0) {
                        packageinfo.status = true;
                    } else {
                        packageinfo.status = false;
                    }
                    cursor.close();
                }
            }
            dataBase.close();
            // String.compareTo is case-sensitive, so a label starting with "Z" sorts before one
            // starting with "a", since upper-case letters come first.
            Collections.sort(listpackage, new Comparator<App>() {
                public int compare(App object1, App object2) {
                    return object1.getAppname().compareTo(object2.getAppname());
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is hidden even when the screen has been left; only the grid rebuild
            // depends on isAdded.
            progressBar.setVisibility(View.GONE);
            // Once the screen is left there is no grid to fill.
            if (isAdded()) {
                populateDataIntoGrid();
            }
        }
    }

}
