/*
 * Stores and reads small int, string and boolean values for the app, including the version id that
 * the push service records from update messages.
 */
package br.com.obvono.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed getters and setters over the single preferences file PREFS_NAME.
 */
public class SharedData {
    public static final String PREFS_NAME = "2131755054_prefs";
    public static String VERSION_ID_KEY = "version_id";
    /**
     * Any Context works. Each call looks up the preferences file again, so nothing is cached here.
     */
    private Context context;

    public SharedData(Context context) {
        this.context = context;
    }

    public void setInt(String key, int value) {
        SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // apply() updates memory at once and writes to disk in the background, so a later get sees
        // the new value.
        editor.apply();
    }

    public int getInt(String key) {
        SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0, which looks the same as a stored 0.
        return settings.getInt(key, 0);
    }

    public void setStr(String key, String value) {
        SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getStr(String key) {
        SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as the marker "DNF" rather than null.
        return settings.getString(key, "DNF");
    }

    public void setBool(String key, boolean value) {
        SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBool(String key) {
        SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return settings.getBoolean(key, false);
    }
}
