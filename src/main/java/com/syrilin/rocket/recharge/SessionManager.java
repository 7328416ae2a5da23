/*
 * Wraps the app's private preferences file to keep the chosen carrier, a remember flag and a
 * first-launch flag. Each setter commits through the single editor made in the constructor, and
 * each getter gives its own default when the key is absent.
 */
package com.syrilin.rocket.recharge;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    // LogCat tag
    private static String TAG = SessionManager.class.getSimpleName();

    // Shared Preferences
    private SharedPreferences pref;

    /**
     * Made once and shared by all setters; commit writes on the calling thread and returns only
     * when the write is done.
     */
    private SharedPreferences.Editor editor;

    // Shared pref mode
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "Rocket";

    // All Shared Preferences Keys
    public static final String KEY_CARRIER_NAME = "carrier";
    public static final String IS_REMEMBER = "remember";
    public static final String IS_FIRST_LAUNCH = "isfirstlaunch";

    // Constructor
    public SessionManager(Context context) {
        // Every instance reads and writes the one file named by PREF_NAME.
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setKeyCarrierName(String carrierName) {
        editor.putString(KEY_CARRIER_NAME, carrierName).commit();
    }

    public String getKeyCarrierName() {
        return pref.getString(KEY_CARRIER_NAME, "dialog");
    }

    public void setIsRemember(boolean bool) {
        editor.putBoolean(IS_REMEMBER, bool).commit();
    }

    public boolean getIsRemember() {
        return pref.getBoolean(IS_REMEMBER, false);
    }

    public void setIsFirstLaunch(boolean bool) {
        editor.putBoolean(IS_FIRST_LAUNCH, bool).commit();
    }

    public boolean getIsFirstLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until false is stored
        // through setIsFirstLaunch.
        return pref.getBoolean(IS_FIRST_LAUNCH, true);
    }


}
