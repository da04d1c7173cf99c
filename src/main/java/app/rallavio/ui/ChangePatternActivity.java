/*
 * Runs a two-step confirm loop on the pattern view. The first accepted drawing is held in
 * tempPattern and the next one is compared with it. Only a match writes the preferences and closes
 * with RESULT_OK. A mismatch empties tempPattern, so the user starts again from a first drawing.
 */
package app.rallavio.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import app.rallavio.R;
import app.rallavio.utils.Utils;
import app.rallavio.view.PatternView;

/**
 * A new pattern, drawn twice alike, becomes valid_pattern and makes the pattern the lock type.
 */
public class ChangePatternActivity extends BaseActivity {

    private PatternView patternView;
    private TextView message;
    /**
     * Empty means no first drawing has been accepted yet; the listener tests this with
     * TextUtils.isEmpty.
     */
    private String tempPattern = "";
    Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pattern);

        patternView = (PatternView) findViewById(R.id.patternView);
        message = (TextView) findViewById(R.id.message);
        message.setText("Draw your new unlock pattern.");
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {
                // Patterns of three dots or fewer are refused without touching tempPattern, so a
                // short second drawing keeps the first one.
                if (patternView.getPattern().size() <= 3) {
                    toast.setText("Please choose atleast 4 dots.");
                    toast.show();
                } else if (TextUtils.isEmpty(tempPattern)) {
                    message.setText("Draw pattern again to confirm");
                    tempPattern = patternView.getPatternString();
                } else if (patternView.getPatternString().equals(tempPattern)) {
                    // Lock type 0 means pattern; SettingActivity treats any value other than 1 as
                    // the pattern.
                    Utils.saveIntToUserDefaults(ChangePatternActivity.this, "valid_locktype", 0);
                    Utils.saveToUserDefaults(ChangePatternActivity.this, "valid_pattern", tempPattern);
                    toast.setText("Pattern changed.");
                    toast.show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    message.setText("Try again!");
                    toast.setText("Pattern not matched.");
                    toast.show();
                    tempPattern = "";
                }
                // Runs after every branch, so each drawing is cleared from the view, whether it
                // was accepted or not.
                patternView.clearPattern();
            }
        });
    }
}
