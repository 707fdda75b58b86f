/*
 * Each constant pairs a default value, whose Java type decides which SharedPreferencesHelper read
 * fits it, with the string resource holding its key.
 */
package de.priradex.abcore.preferences;

import de.priradex.abcore.R;

/**
 * Preferences of the library itself.
 */
public enum CorePreferences implements SharedPreferencesKeys {
    RATING_FORCE_DISABLE(false, R.string.k_core_pref_rating_force_disable),
    RATING_LAUNCHING_TIMES(0, R.string.k_core_pref_rating_launching_times),
    /**
     * 0L makes this default a Long, read through readLong.
     */
    RATING_LAST_PROMPTED_TIME(0L, R.string.k_core_pref_rating_last_prompted_time),
    TRACKING_ENABLED(true, R.string.k_core_pref_tracking_enabled);

    Object mDefaultKey;
    int mKeyResId;

    CorePreferences(Object defaultKey, int keyResId) {
        this.mDefaultKey = defaultKey;
        this.mKeyResId = keyResId;
    }

    @Override
    public Object getmDefaultKey() {
        return mDefaultKey;
    }

    @Override
    public int getKeyResId() {
        return mKeyResId;
    }
}
