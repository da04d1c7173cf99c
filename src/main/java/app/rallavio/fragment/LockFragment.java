/*
 * Shows, in a list, the installed launcher apps that are both on a fixed list of messaging package
 * names and in the locked-package list stored as JSON under the preference key "app"; tapping a
 * row toggles that app's lock row in the "getapppackage" table. initview caches the stored list
 * via getData and starts GetData, which on a background thread collects launchable apps with
 * unique labels, marks each one as locked when a flag=1 row exists, and sorts them by label.
 * onPostExecute then hands only the matching chat apps to the adapter. searchApps can instead show
 * any app from the full list whose label contains a keyword.
 */
package app.rallavio.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.rallavio.R;
import app.rallavio.adapter.MyAdapter;
import app.rallavio.model.App;
import app.rallavio.model.GlobalClass;
import app.rallavio.model.Themes;
import app.rallavio.utils.DataBase;
import app.rallavio.utils.Utils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LockFragment extends BaseFragment {
	ArrayList<Themes> arrayList;
	private MyAdapter adapter;
	private ListView lvapp;
	private CircularProgressView progressBar;
	private ArrayList<App> listpackage, listFilteredPackage;
	private String TAG = "LockFragment";
	/**
	 * Cached copy of the stored locked packages, filled once by getData in initview and used by
	 * isLocked; it stays empty when the preference is missing or empty.
	 */
	ArrayList<String> listLockPackages = new ArrayList<>();
	private ArrayList<String> tempListChatApps = new ArrayList<>();
	private ArrayList<App> listMessageApps = new ArrayList<>();

	public static Fragment newInstance() {
		return new LockFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_applock, container, false);
		initview(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void initview(View view) {
		Log.e("lock app", "lockappfragment");
		listpackage = new ArrayList<App>();
		adapter = new MyAdapter( getActivity());
		progressBar = (CircularProgressView) view.findViewById(R.id.progress_view);
		lvapp = (ListView) view.findViewById(R.id.list_apps);
		// Row taps go to mItemClickListener, which plays the optional sound and toggles the lock
		// row.
		lvapp.setOnItemClickListener(mItemClickListener);

		lvapp.setAdapter(adapter);
		// Runs before GetData starts, so isLocked already sees the cached list when onPostExecute
		// filters the apps.
		getData();
		new GetData().execute();
		// Filled after the task starts, but onPostExecute cannot run until initview has returned
		// on the main thread, so the list is complete by then.
		tempListChatApps.add("com.whatsapp");
		tempListChatApps.add("com.facebook.katana");
		tempListChatApps.add("com.facebook.lite");
		tempListChatApps.add("com.facebook.orca");
		tempListChatApps.add("com.bsb.hike");
		tempListChatApps.add("com.imo.android.imoim");
		tempListChatApps.add("jp.naver.line.android");
		tempListChatApps.add("com.skype.raider");
	}

	public void counterdisplay() {
		// Each row tap raises the static counter that is shared with the other screens.
		GlobalClass.globalvar++;
		Log.e("counter value", "" + GlobalClass.globalvar);
		if (GlobalClass.globalvar % 5 == 0) {
		}
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {

			Log.e(TAG, "====Clicked====");
			counterdisplay();

			// The lock sound plays only when the stored int for "param_valid_sound" is 0.
			int valid_sound = Utils.getIntFromUserDefaults(getActivity(), "param_valid_sound");
			if (valid_sound == 0) {
				MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.lock_sound);
				// The player releases itself when playback ends, so each tap's player is freed
				// once the sound has finished.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						player.release();
					}
				});
				mp.start();
			}

			// The adapter item's status decides the action: false inserts a flag "1" row, true
			// deletes that package's flag 1 rows.
			boolean isChecked = adapter.getItem(position).status;
			if (isChecked == false) {
				ContentValues values = new ContentValues();
				values.put("packagename", adapter.getItem(position).getAppsPackagename());
				values.put("flag", "1");
				DataBase db = new DataBase(getActivity());
				db.open();
				long id1 = db.insert("getapppackage", values);
				if (id1 != -1) {
					// The row is marked selected only when the insert returns a row id; a result
					// of -1 leaves the selection unchanged.
					adapter.setSelected(position, true);
					Log.e("", "Insert Method");
				} else {
					Log.e("", "Fail");
				}
				db.close();
			} else {
				DataBase db = new DataBase(getActivity());
				db.open();
				String where = DataBase.packagename + "='" + adapter.getItem(position).getAppsPackagename() + "' and "
						+ DataBase.flag + "=1";
				// Unlike the insert branch, the row is deselected after the delete whatever the
				// delete returned.
				db.delete("getapppackage", where);
				db.close();
				Log.e("", "Delete Method");
				adapter.setSelected(position, false);
			}
		}
	};

	public void searchApps(String keyword) {
		// Searches the full app list, not only the chat apps; for example, "calc" matches
		// "Calculator" because both sides are upper-cased, and an empty keyword matches every app.
		listFilteredPackage = new ArrayList<App>();
		listFilteredPackage.clear();
		for (int i = 0; i < listpackage.size(); i++) {
			if (listpackage.get(i).getAppname().toUpperCase().contains(keyword.toUpperCase())) {
				listFilteredPackage.add(listpackage.get(i));
			}
		}
		// The adapter then shows the filtered apps in place of the chat-app list.
		adapter.AddMydata(listFilteredPackage);
	}

	/*
	 * This function is used to return list of lock package inside arraylist "listLockPackages".
	 */
	private void getData() {
		String data = Utils.getFromUserDefaults(getActivity(), "app");
		if (data != null && !data.isEmpty()) {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			// Replaces the cached list with the parsed JSON array; when no preference is stored,
			// the field keeps its earlier value.
			listLockPackages = gson.fromJson(data, type);
			if (arrayList != null)
				Log.e(TAG, "JSON Array Size==>>" + listLockPackages.size());
		}
	}

	public boolean isLocked(String packagename) {
		// Checks only the copy cached in initview, so preference changes made later are not seen
		// here.
		return listLockPackages.contains(packagename);
	}

	public class GetData extends AsyncTask<String, String, String> {
		// Taken when the task is made, since getActivity() is null once the screen is left.
		private final Context context = getActivity();

		@Override
		protected String doInBackground(String... params) {
			// A new list is built on each run, so apps from an earlier run are not carried over.
			listpackage = new ArrayList<App>();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
			DataBase dataBase = new DataBase(context);
			dataBase.open();
			for (int i = 0; i < pkgAppsList.size(); i++) {
				String appname = pkgAppsList.get(i).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
				String pname = pkgAppsList.get(i).activityInfo.packageName;
				Drawable d = pkgAppsList.get(i).activityInfo.applicationInfo.loadIcon(context.getPackageManager());
				boolean isNewLabel = true;
				// Labels are compared ignoring case; for example, only the first of two entries
				// both labelled "Camera" is kept.
				for (int a = 0; a < listpackage.size(); a++) {
					App duplicateinfo = listpackage.get(a);
					if (duplicateinfo.getAppname().equalsIgnoreCase(appname)) {
						isNewLabel = false;
						break;
					}
				}
				// Entries whose package is app.rallavio and entries with a repeated label are
				// skipped before any table lookup.
				if (pname.equalsIgnoreCase("app.rallavio") || isNewLabel == false) {
					continue;
				} else {
					App packageinfo = new App();
					packageinfo.setAppname(appname);
					packageinfo.setAppsPackagename(pname);
					packageinfo.setAppsIcon(d);
					listpackage.add(packageinfo);
					// The app counts as locked when at least one row with this package and flag 1
					// exists.
					Cursor cursor = dataBase.fetch("getapppackage", DataBase.packagename + "='" + pname + "' AND "
							+ DataBase.flag + "=1");
					if (cursor != null && cursor.getCount() > 0) {
						packageinfo.status = true;
					} else {
						packageinfo.status = false;
					}
					cursor.close();
				}

			}
			dataBase.close();
			// The sort is case-sensitive: labels starting with upper-case letters come before
			// those starting with lower-case letters.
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
			progressBar.setVisibility(View.GONE);
			Log.e("listpacage count", "" + listpackage.get(0).getAppname());
			// Cleared before refilling, so the adapter receives only the matches from this run.
			listMessageApps.clear();

			// An app is kept only when its package is on the chat list and also in the cached
			// locked list.
			for (int i = 0; i < listpackage.size(); i++) {
				if (tempListChatApps.contains(listpackage.get(i).getAppsPackagename())
						&& isLocked(listpackage.get(i).getAppsPackagename())) {
					listMessageApps.add(listpackage.get(i));
				}
			}
			Log.e(TAG, "Message apps==>" + listMessageApps.size());
			adapter.AddMydata(listMessageApps);
		}
	}
}
