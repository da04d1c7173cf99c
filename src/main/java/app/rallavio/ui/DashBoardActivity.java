/*
 * Runs the main screen of an app lock: a navigation drawer, a switch that stores whether locking
 * is disabled, and a content frame that holds GridLockFragment. On create it sets the drawer
 * labels and wires the views. Online, it fetches a theme list and splits it into installed and
 * not-installed themes. Offline, it saves a list holding only a built-in default theme. On API 22
 * and up it shows panels asking for usage access and overlay permission. Checkpermission runs on
 * each resume while flag is false. onActivityResult refreshes the switch or the fragment when
 * other screens return.
 */
package app.rallavio.ui;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.rallavio.R;
import app.rallavio.adapter.DrawerOptionsAdapter;
import app.rallavio.fragment.GridLockFragment;
import app.rallavio.model.Theme;
import app.rallavio.model.Themes;
import app.rallavio.utils.Urls;
import app.rallavio.utils.Utils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Random;

public class DashBoardActivity extends BaseActivity {

	private String TAG = "DashBoardActivity";
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;

	private ListView lvOptions;

	private SwitchCompat tgAppLockOnOff;
	private TextView tvAppLockStatus;

	/**
	 * Drawer labels by position. DrawerItemClickListener maps positions 0 to 3 to these entries,
	 * and setNavigationItem rewrites index 1 in place, so the order added in onCreate must be
	 * kept.
	 */
	private ArrayList<String> mDrawerOptions = new ArrayList<String>();

	/**
	 * onActivityResult forwards results with this code to the hosted fragment, and on RESULT_OK it
	 * reloads that fragment.
	 */
	private int REQUEST_FOR_ACTIVITY_CODE = 111;

	private DrawerOptionsAdapter mAdapter;
	/**
	 * Server themes whose package is not installed, refilled on each successful response.
	 */
	ArrayList<Themes> featuredThemeList = new ArrayList<Themes>();
	/**
	 * The built-in default theme at index 0, followed by the server themes whose package is
	 * installed.
	 */
	ArrayList<Themes> downLoadedThemeList = new ArrayList<Themes>();

	/**
	 * Request code for SettingActivity; a RESULT_OK with it re-reads the disabled flag.
	 */
	private final int REQ_SETTING = 114;

	public TextView txtapp,txtscreen;
	public LinearLayout layoutapp,layoutscreen,layoutmain;
	/**
	 * True once Checkpermission finds every needed access granted; while it is false, initViews
	 * and onResume call Checkpermission.
	 */
	public boolean flag=false;

	/**
	 * onActivityResult does nothing with this code; the recheck happens in onResume after the
	 * overlay settings screen closes.
	 */
	private int OVERLAY_PERMISSION_REQ_CODE = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dash_board);
		mDrawerOptions.add("APPLOCK");
		mDrawerOptions.add("CHANGE PATTERN");
		mDrawerOptions.add("CHANGE THEME");
		mDrawerOptions.add("SETTINGS");

		initViews();
		// Online, GetDataResponseHandler stores both theme lists later. Offline, only the
		// downloaded list is written here, with the default theme alone, and the featured key is
		// left untouched.
		if(Utils.isInternetConnected(this)){
			getData();
		}else{
			Themes defaultTheme =new Themes();
			defaultTheme.name = "defaultTheme";
			defaultTheme.packagename = "";
			defaultTheme.themeImage = "";
			defaultTheme.isNative = true;

			downLoadedThemeList.add(defaultTheme);

			String listThemes = new Gson().toJson(downLoadedThemeList);
			Utils.saveDownLoadedTheme(this,"DownLoadedTheme",listThemes);
		}
		// Only logs the rows of the theme content provider and changes no state.
		getFromProvider();
		// Must run after initViews, since it writes to tvAppLockStatus and the switch.
		setStatusAppLock();

		// setFragment(0) also relabels drawer entry 1 through setNavigationItem.
		setFragment(0);
	}

	private void getFromProvider() {
		String URL = "content://app.rallavio.ThemeAppInfo/TblThemeAppInfo";

		Uri uri = Uri.parse(URL);
		// managedQuery hands the cursor's lifecycle to the activity, which is why it is not closed
		// here.
		Cursor c = managedQuery(uri, null, null, null, "");

		if (c.moveToFirst()) {
			do{
				Log.e(TAG,"DATA-"+
					c.getString(c.getColumnIndex("_id")) +
					"," +  c.getString(c.getColumnIndex("type")) +
					"," + c.getString(c.getColumnIndex("status"))+
						"," + c.getString(c.getColumnIndex("datas")));
			} while (c.moveToNext());
		}
	}

	private void initViews() {
		mTitle = mDrawerTitle = getTitle();
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lvOptions = (ListView) findViewById(R.id.left_drawer);
		tgAppLockOnOff = (SwitchCompat)findViewById(R.id.tgAppLockOnOff);
		tvAppLockStatus = (TextView)findViewById(R.id.textView);

		// switch listener.
		tgAppLockOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isChecked()) {
					Log.e("isChecked","true");
					tvAppLockStatus.setText("Applock Enabled");
					Utils.saveBooleanToUserDefaults(DashBoardActivity.this,"is_disable",false);
				}else{
					Log.e("isChecked", "false");
					tvAppLockStatus.setText("Applock Disabled");
					Utils.saveBooleanToUserDefaults(DashBoardActivity.this, "is_disable", true);
				}
			}
		});


		toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		setSupportActionBar(toolbar);

		// Each override calls syncState after the drawer opens or closes, so the toolbar icon
		// matches the drawer state.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,toolbar,
			R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				mDrawerToggle.syncState();

			}
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				mDrawerToggle.syncState();
			}
		};
		mDrawerToggle.syncState();

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		lvOptions.setAdapter(new ArrayAdapter(this, R.layout.layout_drawer, mDrawerOptions));
		mAdapter = new DrawerOptionsAdapter(this, mDrawerOptions);
		// The last adapter set wins, so the rows come from DrawerOptionsAdapter over
		// mDrawerOptions.
		lvOptions.setAdapter(mAdapter);
		lvOptions.setOnItemClickListener(new DrawerItemClickListener());

		txtapp=(TextView)findViewById(R.id.txtapp);
		txtscreen=(TextView)findViewById(R.id.txtscreen);
		layoutmain=(LinearLayout)findViewById(R.id.layoutmain);
		layoutapp=(LinearLayout)findViewById(R.id.layoutapp);
		layoutscreen=(LinearLayout)findViewById(R.id.layoutscreen);

		// On API 22 and up, flag starts false, so the first creation always runs Checkpermission.
		// Below 22 no panels are shown, and nextInt(3) returns 0, 1 or 2, so ads load unless it
		// returns 2: about two launches in three.
		if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP_MR1)
		{

			if(flag == false){
				Checkpermission();
			}else {
				layoutmain.setVisibility(View.GONE);
			}

    		}else{

			Random rand = new Random();

			int  n = rand.nextInt(3) ;

			if(n != 2){
				initAds();
			}
			layoutmain.setVisibility(View.GONE);
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Back first closes an open drawer. Only when the drawer is closed does it set RESULT_OK
		// for the caller and leave.
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

	Fragment fragment = null;
	Class fragmentClass = null;

	public class GetDataResponseHandler extends AsyncHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Log.e(TAG, "-" + new String(responseBody));
			// The raw JSON is saved under "Theme" before parsing, so it is stored even if Gson
			// then fails on it.
			Utils.saveToUserDefaults(DashBoardActivity.this,"Theme",new String(responseBody));
			Theme data = new Gson().fromJson(new String(responseBody),Theme.class);

			Themes defaultThemes = new Themes();
			defaultThemes.name = "defaultTheme";
			defaultThemes.packagename = "";
			defaultThemes.themeImage = "";
			defaultThemes.isNative = true;

			// Both lists are cleared so a repeated response does not add duplicates, and the
			// default theme is added back first so it stays at index 0.
			downLoadedThemeList.clear();
			featuredThemeList.clear();
			downLoadedThemeList.add(defaultThemes);

			// Each server theme goes to one list by whether its package is installed. For example,
			// 5 themes with 2 installed give a downloaded size of 3 (default plus 2) and a
			// featured size of 3.
			for(int i=0;i<data.listThemes.size();i++){
				PackageManager pm = getPackageManager();
				boolean isThemeInstalled = isPackageInstalled(data.listThemes.get(i).packagename,pm );
				Log.e(TAG," "+ i +" " + isThemeInstalled);
				if(isThemeInstalled){
					downLoadedThemeList.add(data.listThemes.get(i));
				}else{
					featuredThemeList.add(data.listThemes.get(i));
				}
			}
			Log.e(TAG,"Total Theme==>"+data.listThemes.size());
			Log.e(TAG,"Downloaded Theme==>"+ downLoadedThemeList.size());
			Log.e(TAG,"Featured Theme===>"+ featuredThemeList.size());

			//convert java list to json string
			Gson gson= new Gson();
			// Both lists are written as JSON arrays through Utils, each under its own key.
			String listThemes = gson.toJson(downLoadedThemeList);
			Utils.saveDownLoadedTheme(DashBoardActivity.this,"DownLoadedTheme",listThemes);

			String featuredThemes = gson.toJson(featuredThemeList);
			Utils.saveFeaturedTheme(DashBoardActivity.this,"FeaturedTheme",featuredThemes);

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Nothing is saved on failure, so lists stored by earlier runs remain.
			error.printStackTrace();
			Log.e(TAG, "Status Code-" + statusCode);
		}
	}

	public void setFragment(int fragID) {
		try {
			// The drawer label is refreshed first, so any fragID, even one not handled below,
			// updates entry 1.
			setNavigationItem();
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragID == 0) {
				fragmentClass = GridLockFragment.class;
				// The instance is kept in the field so onActivityResult can forward results to it.
				// Any reflection or transaction exception is printed, and the previous fragment
				// stays.
				fragment = (Fragment) fragmentClass.newInstance();
				// Popping inclusively from null clears the whole back stack, and the replace is
				// not added to it, so Back leaves the activity rather than showing an older
				// fragment.
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public void setNavigationItem(){

		// The same "valid_locktype" check in DrawerItemClickListener picks ChangePinActivity for
		// value 1, so entry 1's label and its target screen agree. set keeps the list at four
		// entries.
		if ((Utils.getIntFromUserDefaults(this,"valid_locktype"))==1){
			mDrawerOptions.set(1,"CHANGE PIN");
		}else {
			mDrawerOptions.set(1,"CHANGE PATTERN");
		}


	}

	private void getData(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Posts with empty params; GetDataResponseHandler receives the reply.
		client.post(getApplicationContext(), Urls.GET_THEMES, params, new GetDataResponseHandler());
	}

	private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
		try {
			// A NameNotFoundException from getPackageInfo is what signals that the package is not
			// installed.
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// class for onItemClickListener on drawerList Item.
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				setFragment(0);
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else if (position ==1) {
				// Position 1 follows the same lock-type rule that setNavigationItem uses for its
				// label.
				if ((Utils.getIntFromUserDefaults(DashBoardActivity.this,"valid_locktype"))==1){
					Intent mIntent = new Intent(DashBoardActivity.this, ChangePinActivity.class);
					startActivity(mIntent);
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}else {
					Intent mIntent = new Intent(DashBoardActivity.this, ChangePatternActivity.class);
					startActivity(mIntent);
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
			}  else if (position ==2) {
				Intent mIntent = new Intent(DashBoardActivity.this,ThemeSelectorActivity.class);
				startActivity(mIntent);
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else if (position == 3) {

				Intent mIntent = new Intent(DashBoardActivity.this, SettingActivity.class);
				// Started for a result so the switch is re-read when settings return with
				// RESULT_OK.
				startActivityForResult(mIntent,REQ_SETTING);
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_help)
		{
			Intent mIntent = new Intent(this,HelpActivity.class);
			this.startActivity(mIntent);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true when the app lacks usage-stats access. It asks AppOpsManager for this app's
	 * uid, and any mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as missing. It
	 * also returns true if the app's own package info cannot be found.
	 */
	public static boolean needPermissionForBlocking(Context context){
		try{
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				applicationInfo.uid, applicationInfo.packageName);
			return (mode != AppOpsManager.MODE_ALLOWED);

		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/**
	 * Yes opens usage-access settings with request code 12. onActivityResult ignores that code, so
	 * onResume's recheck picks up the change. Cancel loads ads instead.
	 */
	public void showDialog(){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Intent usageIntent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
						startActivityForResult(usageIntent, 12);

						break;

					case DialogInterface.BUTTON_NEGATIVE:
						initAds();
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Welcome !!");
		builder.setMessage("Permit Messaging applock so that you can Lock other apps")
			.setPositiveButton("Yes", dialogClickListener)
			.setNegativeButton("Cancel", dialogClickListener).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with this code reach the fragment whatever the result code. The cast holds
		// because setFragment only creates GridLockFragment.
		if (requestCode == REQUEST_FOR_ACTIVITY_CODE) {
			GridLockFragment gridFragment = (GridLockFragment) fragment;
			if (gridFragment != null) {
				gridFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
		if (resultCode == RESULT_OK) {

			if (requestCode == REQ_SETTING) {
				setStatusAppLock();
			}

			if (requestCode == REQUEST_FOR_ACTIVITY_CODE ) {
				setFragment(0);
			}
		}
	}


	public void setStatusAppLock() {
		// Pushes the stored disabled flag into both the label and the switch, so the screen
		// matches what SettingActivity or an earlier session saved.
		if (Utils.getBooleanFromUserDefaults(this, "is_disable")) {
			tvAppLockStatus.setText("Applock Disabled");
			tgAppLockOnOff.setChecked(false);
		} else {
			tvAppLockStatus.setText("Applock Enabled");
			tgAppLockOnOff.setChecked(true);
		}

	}

	public boolean Checkpermission(){

		// The listeners are set again on each call, and each new one replaces the previous one on
		// the same view.
		txtapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent usageIntent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
				startActivityForResult(usageIntent, 12);
			}
		});


		txtscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay button does nothing below API 23, where this settings screen is not
				// opened.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					//Open the settings screen to grant the draw over permission.
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					startActivityForResult(intent,OVERLAY_PERMISSION_REQ_CODE);
				}
			}

		});

		// The usage-access panel shows only on API 22 and up, and only while access is missing.
		if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (needPermissionForBlocking(this)) {

				layoutapp.setVisibility(View.VISIBLE);
			} else {

				layoutapp.setVisibility(View.GONE);
			}
		}else {

			layoutapp.setVisibility(View.GONE);
		}

		// The overlay panel shows only on API 23 and up, and only while drawing over other apps is
		// not allowed.
		if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
		{
			if (!Settings.canDrawOverlays(this))
			{
				layoutscreen.setVisibility(View.VISIBLE);
			} else {
				layoutscreen.setVisibility(View.GONE);
			}

		}else {
			layoutscreen.setVisibility(View.GONE);

		}

		// flag becomes true, and the whole panel is hidden, only when usage access is allowed and,
		// on API 23 and up, overlays are allowed too. For example, on API 26 with usage access
		// granted but overlays denied, flag stays false and onResume checks again.
		if(android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (needPermissionForBlocking(this)) {

				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(this)) {

						flag = false;
					} else {
						flag = false;
					}
				} else {

					flag = false;

				}
			} else {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(this)) {

						flag = false;
					} else {
						flag = true;
						layoutmain.setVisibility(View.GONE);
					}
				} else {
					flag = true;
					layoutmain.setVisibility(View.GONE);
				}
			}
		}
		// Every path returns true, and initViews and onResume ignore the result.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the settings screens opened by the panels lands here, so a newly
		// granted permission hides its panel without any result handling.
		if(flag == false){
			Checkpermission();
		}
	}

}
