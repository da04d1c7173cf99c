package app.rallavio.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a short message to the user in a dialog with an OK button.
 */
public class AlertMessages {

    private final Context context;

    public AlertMessages(Context context) {
        this.context = context;
    }

    public void showCustomMessage(String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }
}
