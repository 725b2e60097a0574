package at.ese.physiotherm.support.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager {

    private static SettingManager INSTANCE;
    /**
     * Held only in memory, not persisted, so it resets when the process restarts.
     */
    private boolean mOfflineMode;

    private static final String SETTINGS_FILE_NAME = "AppInfo";

    public boolean isOfflineMode(){
        return mOfflineMode;
    }

    public void setOfflineMode(boolean offlineMode){
        mOfflineMode = offlineMode;
    }

    /**
     * Lazy singleton without synchronisation; concurrent first calls may create two instances.
     */
    public static SettingManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SettingManager();
        }
        return INSTANCE;
    }

    /**
     * Stores a boolean value to shared preferences.
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveBoolean(Context context, String key, boolean value) {
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Loads a boolean value from shared preferences.
     * Returns the boolean value from a certain shared preference.
     *
     * @param context
     * @param key
     */
    public boolean loadBoolean(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false, which cannot be told apart from a stored false.
        return sharedPref.getBoolean(key, false);
    }

    /**
     * Stores a String value to shared preferences.
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Loads a String value from shared preferences.
     * Returns the String value from a certain shared preference.
     *
     * @param context
     * @param key
     */
    public String loadString(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as the empty string.
        return sharedPref.getString(key, "");
    }

    /**
     * Stores a int value to shared preferences.
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveInteger(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Loads an integer value from shared preferences.
     * Returns the int value from a certain shared preference.
     *
     * @param context
     * @param key
     */
    public int loadInteger(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return sharedPref.getInt(key, 0);
    }

    /**
     * Stores the default settings to shared preferences.
     *
     * @param context
     */
    public void loadDefaults(Context context) {
        // Only the dashboard flag gets a default; every other key falls back to the load methods'
        // defaults.
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SettingKeys.KEY_DASHBOARD_ACTIVE, true);
        editor.commit();
    }

}
