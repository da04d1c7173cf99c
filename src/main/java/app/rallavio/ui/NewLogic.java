/*
 * Checks the typed PIN against valid_password each time OK is pressed. When the intent's Data
 * extra is SetPatternActivity, a match opens the dashboard for a result, and this screen closes
 * once the dashboard returns RESULT_OK. Otherwise a match writes Lock = True to pref and closes at
 * once. A wrong PIN goes to refusePin, which the system-window PIN screen also calls.
 */
package app.rallavio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.rallavio.R;
import app.rallavio.utils.Utils;

/**
 * The PIN counterpart of PatternLockActivity: the right PIN (valid_password) opens the dashboard
 * when started from SetPatternActivity, and otherwise lets the locked app through.
 */
public class NewLogic extends BaseActivity {

    private EditText etPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        etPin = (EditText) findViewById(R.id.et_pin);
        try {
            ImageView img_dot = (ImageView) findViewById(R.id.img_dot);
            // Shows the icon of the app named by the Packagename extra; if that package is not
            // installed, the layout's own image stays.
            img_dot.setImageDrawable(getPackageManager().getApplicationIcon(getIntent().getExtras().getString("Packagename")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etPin.getText().toString().equals(Utils.getFromUserDefaults(NewLogic.this, "valid_password"))) {
                    if (getIntent().getExtras().getString("Data").equalsIgnoreCase("SetPatternActivity")) {
                        Intent i = new Intent(NewLogic.this, DashBoardActivity.class);
                        startActivityForResult(i, 1);
                    } else {
                        // Committed synchronously, so Lock is already True in pref when this
                        // screen finishes.
                        getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("Lock", "True").commit();
                        finish();
                    }
                } else {
                    refusePin(NewLogic.this, etPin);
                }
            }
        });
    }

    /**
     * A wrong PIN: vibrates when vibration is on ("Vibrate" in pref), says so and clears the entry.
     */
    static void refusePin(Context context, EditText etPin) {
        // Any stored value other than Yes (case ignored), including the default 0 and a stored No,
        // skips the 200 ms vibration.
        if (context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("Vibrate", "0").equalsIgnoreCase("Yes")) {
            ((Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
        Toast.makeText(context, "Incorrect PIN.", Toast.LENGTH_SHORT).show();
        etPin.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the dashboard started above, is handled; its OK is passed on to
        // whoever started this screen.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
