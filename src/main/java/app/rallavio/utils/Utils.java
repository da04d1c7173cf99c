/*
 * Wraps the app's default SharedPreferences in typed get and save calls. Each getter returns a
 * fixed default for a missing key: "", 0 or false. Each save is committed synchronously before
 * returning. The two theme-list savers store the caller's JSON string unchanged under the caller's
 * key. The remaining helpers report network state and return a light sans-serif typeface.
 */
package app.rallavio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Preference helpers shared by all screens and the service.
 */
public class Utils {

    private static SharedPreferences getPreferences(Context context) {
        // Every helper uses the default preferences file, which is a different file from the one
        // screens open by the name pref.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveToUserDefaults(Context context, String key, String value) {
        // commit writes synchronously, so a value saved just before finish() is there when the
        // next screen reads it.
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * A key never saved reads as "".
     */
    public static String getFromUserDefaults(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void saveIntToUserDefaults(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getIntFromUserDefaults(Context context, String key) {
        // An unset int reads as 0, which valid_locktype treats as the pattern and
        // param_valid_sound treats as sound on.
        return getPreferences(context).getInt(key, 0);
    }

    public static void saveBooleanToUserDefaults(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanFromUserDefaults(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * The theme lists are JSON arrays of Themes, read back with getFromUserDefaults.
     */
    public static void saveDownLoadedTheme(Context context, String key, String json) {
        saveToUserDefaults(context, key, json);
    }

    public static void saveFeaturedTheme(Context context, String key, String json) {
        saveToUserDefaults(context, key, json);
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
