/*
 * Keeps the Wi-Fi scanner's on/off state as one boolean in shared preferences: enable and disable
 * write it, and isActive reads it.
 */
package de.syrolio.washandgo.utils;

import android.content.Context;

import de.priradex.abcore.preferences.SharedPreferencesHelper;

public class WifiScanner {

    public static boolean isActive(Context c) {
        return SharedPreferencesHelper.readBoolean(c, AppPreferences.WIFI_SCANNER_ENABLED);
    }

    public static void enable(Context c) {
        SharedPreferencesHelper.save(c, AppPreferences.WIFI_SCANNER_ENABLED, true);
    }

    public static void disable(Context c) {
        SharedPreferencesHelper.save(c, AppPreferences.WIFI_SCANNER_ENABLED, false);
    }

}
