package de.priradex.abcore.preferences;

/**
 * A preference: its default value (whose type is the stored type) and the string resource holding
 * its key.
 */
public interface SharedPreferencesKeys {

    Object getmDefaultKey();

    int getKeyResId();
}
