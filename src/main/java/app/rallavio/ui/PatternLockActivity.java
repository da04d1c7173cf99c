/*
 * Shows a pattern lock screen and checks the drawn pattern against the one stored under
 * "valid_pattern", with the caller's "Data" extra choosing what a match does. With "Lock", the
 * locked app's icon (from the "Packagename" extra) is shown, and a match writes Lock=True to the
 * "pref" preferences and closes the screen. With "SetPatternActivity", a more button is shown, and
 * a match opens DashBoardActivity for request 1, whose OK result onActivityResult passes back. The
 * more button's popup leads to a security-question dialog whose correct answer opens
 * ChangePatternActivity.
 */
package app.rallavio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.rallavio.R;
import app.rallavio.utils.AlertMessages;
import app.rallavio.utils.Utils;
import app.rallavio.view.PatternView;

public class PatternLockActivity extends BaseActivity {

    PatternView patternView;
    RelativeLayout lout_main_passcode;
    /**
     * One Toast is created in onCreate and reused, so each new message replaces the text of the
     * same toast instead of stacking separate ones.
     */
    Toast toast;
    Drawable icon;

    private String TAG = "PatternLockActivity";
    private ImageView img_dot;
    /**
     * Set from the "Packagename" extra and used only to look up the icon shown in img_dot.
     */
    private String packageName;
    ImageView lout_forgot_pass;
    private AlertMessages message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);

        Log.e(TAG, "PatternLockActivity called");

        img_dot = (ImageView) findViewById(R.id.img_dot);
        lout_forgot_pass = (ImageView) findViewById(R.id.ivMore);
        message = new AlertMessages(this);

        // The "Data" extra names the caller's mode; it is compared case-insensitively here and
        // again in the pattern listener, which reads it from the intent again.
        String fromDataService = getIntent().getExtras().getString("Data");

        Log.e(TAG, "fromDataService=======>" + fromDataService);
        // Only "Lock" mode shows the app icon; INVISIBLE rather than GONE keeps its space in the
        // layout, so the rest of the screen does not shift.
        if (fromDataService.equalsIgnoreCase("Lock")) {
            img_dot.setVisibility(View.VISIBLE);
        } else {
            img_dot.setVisibility(View.INVISIBLE);
        }


        Log.e(TAG, "fromDataService=======>" + fromDataService);
        // The more button is shown only in "SetPatternActivity" mode; otherwise it keeps the
        // visibility the layout gives it.
        if (fromDataService.equalsIgnoreCase("SetPatternActivity")) {
            lout_forgot_pass.setVisibility(View.VISIBLE);
        }


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            packageName = extras.getString("Packagename");
            Log.e(TAG, "Package Name==>" + packageName);
        }

        // If the package is unknown, the exception is printed and icon stays null, so
        // setImageDrawable below leaves img_dot without an image.
        try {
            icon = getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        img_dot.setImageDrawable(icon);

        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        lout_main_passcode = (RelativeLayout) findViewById(R.id.lout_main_passcode);

        patternView = (PatternView) findViewById(R.id.patternView);
        patternView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {
                // Patterns of 3 or fewer dots are rejected before any comparison: a 3-dot stroke
                // shows the hint and clears the grid, while a 4-dot stroke goes on to the check.
                if (patternView.getPattern().size() <= 3) {
                    toast.setText("Please choose atleast 4 dots.");
                    toast.show();
                    patternView.clearPattern();
                } else {

                    String pattern = patternView.getPatternString();
                    // Matching ignores case, so getPatternString's output only has to equal the
                    // stored "valid_pattern" string apart from letter case.
                    if (pattern.equalsIgnoreCase(Utils.getFromUserDefaults(PatternLockActivity.this, "valid_pattern"))) {
                        String data = getIntent().getExtras().getString("Data");
                        if (data.equalsIgnoreCase("SetPatternActivity")) {
                            Intent i = new Intent(PatternLockActivity.this, DashBoardActivity.class);
                            // Request code 1 is what onActivityResult checks before passing the
                            // dashboard's OK result back and closing this screen.
                            startActivityForResult(i, 1);
                        } else {

                            // Records the successful unlock as Lock=True in the "pref" file, then
                            // closes the lock screen.
                            SavePreferences("Lock", "True");
                            finish();
                        }
                    } else {
                        try {
                            // getpreferences returns "0" for a missing key, so vibration happens
                            // only after "Vibrate" has been set to "Yes", in any letter case.
                            String vibrate = getpreferences("Vibrate");
                            if (vibrate.equalsIgnoreCase("Yes")) {
                                Vibrator vb = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                vb.vibrate(200);
                            }
                            toast.setText("Incorrect Pattern.");
                            toast.show();
                            patternView.clearPattern();
                        } catch (Exception e) {
                            toast.setText("Incorrect Pattern.");
                            toast.show();
                            patternView.clearPattern();
                        }
                    }

                }
            }
        });

        // Any item chosen in the popup opens the same recovery dialog, since the item handler
        // never looks at which item was picked.
        lout_forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(PatternLockActivity.this, lout_forgot_pass);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        final Dialog dialog = new Dialog(PatternLockActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.forgetpassword_layout);

                        final EditText etAnswer = (EditText) dialog.findViewById(R.id.recoveryEmail);
                        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                        final TextView send = (TextView) dialog.findViewById(R.id.send);
                        TextView tvQuestion = (TextView) dialog.findViewById(R.id.tv_question);

                        // Shows the question saved by SecurityQuestionActivity; if the lookup
                        // returns null, the "" + prefix makes the text read "null" instead of
                        // passing null.
                        tvQuestion.setText("" + Utils.getFromUserDefaults(PatternLockActivity.this, "SecurityQuestion"));
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        send.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String answer = etAnswer.getText().toString();

                                if (answer != null && !answer.isEmpty()) {
                                    // Unlike the pattern check, this uses equals, so letter case
                                    // must match the saved "SecurityAnswer": "Rex" does not match
                                    // "rex".
                                    if (answer.equals(Utils.getFromUserDefaults(PatternLockActivity.this, "SecurityAnswer"))) {
                                        Log.e(TAG, "Answer Matched");
                                        Intent intent = new Intent(PatternLockActivity.this, ChangePatternActivity.class);
                                        // ChangePatternActivity receives fromForgetPassword=true;
                                        // this dialog stays open behind it.
                                        intent.putExtra("fromForgetPassword", true);
                                        startActivity(intent);
                                    } else {
                                        Log.e(TAG, "Answer not matched");
                                        message.showCustomMessage("Wrong Answer");
                                    }
                                } else {
                                    message.showCustomMessage("Please Enter Answer");
                                }
                            }
                        });

                        dialog.show();
                        // Touches outside the dialog do not dismiss it, so only Cancel or the back
                        // key closes it.
                        dialog.setCanceledOnTouchOutside(false);


                        return true;
                    }
                });

                popup.show();//showing popup menu
            }

        });

    }

    /**
     * Back does not finish this screen: a HOME intent in a new task sends the user to the
     * launcher, and returning true marks the key as handled. Other keys get the default handling.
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
     * Writes to the private "pref" file with commit, which saves synchronously before the caller
     * goes on to finish.
     */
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
     * Shows a titled alert with one OK button; the listener's switch has only a default branch, so
     * OK just lets the dialog close.
     */
    public void showEmailDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    default:
                        break;
                }
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Success !!");
        builder.setMessage("Password Sent Successfully to Your Email Address").setPositiveButton("OK", dialogClickListener).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1, the dashboard started after a correct pattern, is
        // passed on to this screen's own caller before it closes. Other results leave the lock
        // screen open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK);
            finish();
        }

    }

}
