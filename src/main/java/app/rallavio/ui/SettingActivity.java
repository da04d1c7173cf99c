/*
 * Loads each control's state from preferences in onCreate, and each listener writes its change
 * back immediately, so there is no save step. The lock-type buttons save nothing themselves; they
 * open the change screens. onResume then re-reads valid_locktype, so the ticked button shows what
 * was actually saved. If the user leaves a change screen without saving, the tap is undone.
 */
package app.rallavio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.rallavio.R;
import app.rallavio.utils.Utils;

/**
 * Lock on/off (is_disable), lock sound (param_valid_sound, 0 plays it), vibration ("Vibrate" in
 * pref) and the lock type. A lock type changes only once its new PIN or pattern is saved.
 */
public class SettingActivity extends BaseActivity {

    private RadioButton rbPattern, rbPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The dashboard refreshes its lock switch on RESULT_OK.
        setResult(RESULT_OK);

        CheckBox cbLock = (CheckBox) findViewById(R.id.cb_lock);
        CheckBox cbSound = (CheckBox) findViewById(R.id.cb_sound);
        CheckBox cbVibrate = (CheckBox) findViewById(R.id.cb_vibrate);
        rbPattern = (RadioButton) findViewById(R.id.rb_pattern);
        rbPin = (RadioButton) findViewById(R.id.rb_pin);
        final SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);

        // The box shows the inverse of is_disable and its listener stores the inverse back, so an
        // is_disable that was never set shows locking as on.
        cbLock.setChecked(!Utils.getBooleanFromUserDefaults(this, "is_disable"));
        // Sound is stored inverted: 0, which is also the unset value, ticks the box and plays
        // sound; 1 turns it off.
        cbSound.setChecked(Utils.getIntFromUserDefaults(this, "param_valid_sound") == 0);
        // Only Yes (case ignored) ticks the box; the default 0 and a stored No leave it clear.
        cbVibrate.setChecked(pref.getString("Vibrate", "0").equalsIgnoreCase("Yes"));

        cbLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.saveBooleanToUserDefaults(SettingActivity.this, "is_disable", !isChecked);
            }
        });
        cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.saveIntToUserDefaults(SettingActivity.this, "param_valid_sound", isChecked ? 0 : 1);
            }
        });
        cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.edit().putString("Vibrate", isChecked ? "Yes" : "No").commit();
            }
        });
        rbPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ChangePatternActivity.class));
            }
        });
        rbPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ChangePinActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any value other than 1, including an unset key that reads as 0, shows the pattern as the
        // lock type.
        boolean isPin = Utils.getIntFromUserDefaults(this, "valid_locktype") == 1;
        rbPin.setChecked(isPin);
        rbPattern.setChecked(!isPin);
    }
}
