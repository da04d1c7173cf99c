/*
 * Shows the pattern lock layout as a system-alert overlay added through WindowManager, not as the
 * activity's own content. onCreate adds the overlay, then sets up two more ways to drop it: a
 * local ACTION_MAIN broadcast and an incoming-call ring, each of which calls unlockDevice.
 * unlockDevice unregisters the receiver, removes the overlay and finishes. A correct pattern
 * either opens DashBoardActivity and removes the overlay at once, or stores Lock=True and
 * finishes, after which onDestroy removes it. unlockDevice acts only after addView has set view
 * and wmgr.
 */
package app.rallavio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.rallavio.R;
import app.rallavio.utils.Utils;
import app.rallavio.view.PatternView;

import com.google.android.gms.ads.AdView;

public class PatternLockSystemWindow extends BaseActivity {
    View view;
    PatternView patternView;
    RelativeLayout lout_main_passcode;
    Toast toast;
    WindowManager wmgr;
    Drawable icon;
    String packageName;
    ImageView img_dot;
    String TAG = "NewLogicSystemWindow";

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in unlockDevice.
     */
    private BroadcastReceiver mReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        // The overlay is added before the receiver and call listener are registered, so any
        // unlockDevice call they trigger finds view and wmgr already set.
        addView();

        // Only broadcasts sent through LocalBroadcastManager with ACTION_MAIN reach this receiver.
        // The "some_msg" extra is only logged; any such broadcast removes the overlay.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg_for_me = intent.getStringExtra("some_msg");
                Log.i("InchooTutorial", "" + msg_for_me);
                unlockDevice();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(new StateListener(), PhoneStateListener.LISTEN_CALL_STATE);


    }

    /**
     * initView wires the inflated layout first, then it is added at the top-left as a
     * TYPE_SYSTEM_ALERT window. FLAG_NOT_FOCUSABLE keeps the window from taking key focus, while
     * touches on it still reach the pattern grid.
     */
    public void addView() {
        view = getLayoutInflater().inflate(R.layout.activity_pattern, null);

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        param.format = PixelFormat.RGBA_8888;
        param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        param.gravity = Gravity.TOP | Gravity.LEFT;
        initView(view);
        // wmgr keeps the application context's WindowManager so unlockDevice can later remove the
        // same view from it.
        wmgr = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wmgr.addView(view, param);

    }

    public void initView(final View view) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageName = extras.getString("Packagename");
        }
        // If the package is unknown, icon stays null and img_dot is shown without an image.
        try {
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        // loadBannerAds comes from BaseActivity and receives the banner view inside the overlay
        // layout.
        loadBannerAds(mAdView);

        img_dot = (ImageView) view.findViewById(R.id.img_dot);
        img_dot.setImageDrawable(icon);
        lout_main_passcode = (RelativeLayout) view.findViewById(R.id.lout_main_passcode);
        // A nonzero "valid_background" int is used as a background resource id; 0 means none was
        // saved, so the primary color is used.
        if (Utils.getIntFromUserDefaults(this, "valid_background") != 0) {
            lout_main_passcode.setBackgroundResource(Utils.getIntFromUserDefaults(this, "valid_background"));
        } else {
            lout_main_passcode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        patternView = (PatternView) view.findViewById(R.id.patternView);
        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {
                // Same rule as PatternLockActivity: 3 or fewer dots are rejected and the grid is
                // cleared.
                if (patternView.getPattern().size() <= 3) {
                    Toast.makeText(PatternLockSystemWindow.this, "Please choose atleast 4 dots.", Toast.LENGTH_SHORT).show();
                    patternView.clearPattern();
                } else {

                    String pattern = patternView.getPatternString();
                    if (pattern.equalsIgnoreCase(Utils.getFromUserDefaults(PatternLockSystemWindow.this, "valid_pattern"))) {
                        String data = getIntent().getExtras().getString("Data");
                        // After the dashboard is started for request 1, unlockDevice removes the
                        // overlay and finishes this activity straight away.
                        if (data.equalsIgnoreCase("SetPatternActivity")) {
                            Intent i = new Intent(PatternLockSystemWindow.this, DashBoardActivity.class);
                            startActivityForResult(i, 1);
                            unlockDevice();
                        } else {

                            // finish leads to onDestroy, which calls unlockDevice to remove the
                            // overlay.
                            SavePreferences("Lock", "True");
                            finish();
                        }
                    } else {
                        try {
                            String vibrate = getpreferences("Vibrate");
                            if (vibrate.equalsIgnoreCase("Yes")) {
                                Vibrator vb = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                vb.vibrate(200);
                            }
                            Toast.makeText(PatternLockSystemWindow.this, "Incorrect Pattern.", Toast.LENGTH_SHORT).show();
                            patternView.clearPattern();
                        } catch (Exception e) {
                            Toast.makeText(PatternLockSystemWindow.this, "Incorrect Pattern.", Toast.LENGTH_SHORT).show();
                            patternView.clearPattern();
                        }
                    }

                }
            }
        });

    }

    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getpreferences(String key) {
        SharedPreferences pre = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pre.getString(key, "0");
    }

    /**
     * Does nothing before addView has run. Neither field is cleared, so a second call, such as
     * onDestroy after a match, repeats the removal; any exception from it is caught and printed.
     */
    private void unlockDevice() {
        try {
            if (view != null && wmgr != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
                wmgr.removeView(view);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("on destroy", "true");
        unlockDevice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "OnPauseCalled");

        // Passing 0, 0 turns off the transition animation for the change that is pausing this
        // activity.
        overridePendingTransition(0, 0);

    }


    /**
     * As in PatternLockActivity, back opens the home screen in a new task and is reported as
     * handled; other keys fall through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        return true;
    }

    /**
     * When the phone starts ringing, the lock overlay is removed so it does not cover the incoming
     * call; other call states are ignored.
     */
    private class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    unlockDevice();
                    break;
                default:
                    break;
            }
        }
    }


}
