/*
 * Every method resolves the entry through name, which reads the key's string resource, and prefs,
 * which opens the default SharedPreferences, so a read and a save of the same key meet at one
 * entry.
 */
package de.priradex.abcore.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences. The preference's name is the string
 * resource of the key; until something is saved under it, a read gives the key's default.
 */
public class SharedPreferencesHelper {

    public static boolean readBoolean(Context context, SharedPreferencesKeys key) {
        // The cast takes the default's type from the key, so readBoolean on a key with an Integer
        // default throws ClassCastException.
        return prefs(context).getBoolean(name(context, key), (Boolean) key.getmDefaultKey());
    }

    public static long readLong(Context context, SharedPreferencesKeys key) {
        // Casting to Number lets an Integer default serve a long read; 0 becomes 0L.
        return prefs(context).getLong(name(context, key), ((Number) key.getmDefaultKey()).longValue());
    }

    public static int readInteger(Context context, SharedPreferencesKeys key) {
        return prefs(context).getInt(name(context, key), ((Number) key.getmDefaultKey()).intValue());
    }

    public static String readString(Context context, SharedPreferencesKeys key) {
        return prefs(context).getString(name(context, key), (String) key.getmDefaultKey());
    }

    public static void save(Context context, SharedPreferencesKeys key, boolean value) {
        // apply writes to disk asynchronously, but a read right after already sees the new value.
        prefs(context).edit().putBoolean(name(context, key), value).apply();
    }

    public static void save(Context context, SharedPreferencesKeys key, long value) {
        prefs(context).edit().putLong(name(context, key), value).apply();
    }

    public static void save(Context context, SharedPreferencesKeys key, int value) {
        prefs(context).edit().putInt(name(context, key), value).apply();
    }

    public static void save(Context context, SharedPreferencesKeys key, String value) {
        prefs(context).edit().putString(name(context, key), value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String name(Context context, SharedPreferencesKeys key) {
        // The stored name is the resource's text, so renaming an enum constant keeps the old
        // values.
        return context.getString(key.getKeyResId());
    }
}
