package app.rallavio.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import app.rallavio.R;
import app.rallavio.utils.Utils;

/**
 * The PIN counterpart of PatternLockSystemWindow: a PIN window over the locked app, closed the
 * same way (home, a ringing call, or the right PIN).
 */
public class NewLogicSystemWindow extends PatternLockSystemWindow {

    @Override
    public void addView() {
        view = getLayoutInflater().inflate(R.layout.activity_pin, null);
        final EditText etPin = (EditText) view.findViewById(R.id.et_pin);
        try {
            img_dot = (ImageView) view.findViewById(R.id.img_dot);
            img_dot.setImageDrawable(getPackageManager().getApplicationIcon(getIntent().getStringExtra("Packagename")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etPin.getText().toString().equals(Utils.getFromUserDefaults(NewLogicSystemWindow.this, "valid_password"))) {
                    getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("Lock", "True").commit();
                    finish();
                } else {
                    NewLogic.refusePin(NewLogicSystemWindow.this, etPin);
                }
            }
        });

        // Focusable, unlike the pattern window, so that the PIN can be typed.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 0, PixelFormat.RGBA_8888);
        wmgr = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmgr.addView(view, param);
    }
}
