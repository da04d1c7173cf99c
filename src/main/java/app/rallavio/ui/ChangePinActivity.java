/*
 * Uses the same confirm loop as the pattern screen, driven by the OK button. The first non-empty
 * PIN goes into tempPin and the next one is compared with it. A match saves the PIN and closes
 * with RESULT_OK; a mismatch resets tempPin.
 */
package app.rallavio.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.rallavio.R;
import app.rallavio.utils.Utils;

/**
 * A new PIN, entered twice alike, becomes valid_password and makes the PIN the lock type.
 */
public class ChangePinActivity extends BaseActivity {

    private String tempPin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        final TextView message = (TextView) findViewById(R.id.message);
        final EditText etPin = (EditText) findViewById(R.id.et_pin);
        message.setText("Enter a new PIN");

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = etPin.getText().toString();
                // The field is cleared before the checks, so every press leaves the next entry
                // blank.
                etPin.setText("");
                // An empty entry is refused without resetting tempPin, so a first PIN already
                // entered is kept.
                if (pin.isEmpty()) {
                    message.setText("Please enter a PIN.");
                } else if (tempPin.isEmpty()) {
                    tempPin = pin;
                    message.setText("Enter PIN again to confirm");
                } else if (pin.equals(tempPin)) {
                    Utils.saveToUserDefaults(ChangePinActivity.this, "valid_password", pin);
                    // Lock type 1 means PIN; SettingActivity reads this value in onResume to tick
                    // its PIN button.
                    Utils.saveIntToUserDefaults(ChangePinActivity.this, "valid_locktype", 1);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    tempPin = "";
                    message.setText("PIN not matched. Enter a new PIN");
                }
            }
        });
    }
}
