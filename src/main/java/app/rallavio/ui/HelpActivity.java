/*
 * Only inflates the help layout; it holds no state and has no logic of its own.
 */
package app.rallavio.ui;

import android.os.Bundle;

import app.rallavio.R;

/**
 * How to use the app.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
