/*
 * Lists the app's shared-preference entries, pairing each default value with the string resource
 * that holds its key, and exposes both through the SharedPreferencesKeys interface. Defaults mix
 * Boolean, Long and String, so each entry has to be read with the type of its default.
 */
package de.syrolio.washandgo.utils;

import de.syrolio.washandgo.R;
import de.priradex.abcore.preferences.SharedPreferencesKeys;

public enum AppPreferences implements SharedPreferencesKeys {
    PREMIUM_FEATURES_ENABLED(false, R.string.k_pref_premium),
    PREMIUM_BY_PURCHASE(false, R.string.k_pref_premium_paid),

    PREMIUM_BY_VOUCHER(false, R.string.prefs_premium_features_by_voucher),
    PREMIUM_BY_PCPUTZER(false, R.string.k_pref_premium_pcputzer),
    PREMIUM_EXPIRATION_DATE(-1l, R.string.prefs_premium_features_expiration_date),
    PREMIUM_EXPIRATION_REMINDER_DATE(0l, R.string.prefs_premium_features_reminder_date),

    WIFI_SCANNER_ENABLED(true, R.string.pref_wifiscanner_enabled),
    /**
     * 100 MiB = 104,857,600 bytes.
     */
    CLEANUP_NOTIFY_MIN_SIZE(100L * 1024 * 1024, R.string.pref_cleanup_notify_min_size),
    CLEANUP_LAST_NOTIFIED(0l, R.string.pref_cleanup_last_notified),
    APP_FIRST_START(true, R.string.pref_first_start),
    /**
     * Defaults to the same fixed archive folder that FileUtils uses.
     */
    ARCHIVE_DIR(FileUtils.PATH_TO_ARCHIVES, R.string.pref_archive_dir);

    /**
     * Holds the entry's default value, not a key, boxed as Boolean, Long or String depending on
     * the constant.
     */
    Object mDefaultKey;
    /**
     * String resource id whose text is the preference key.
     */
    int mKeyResId;

    AppPreferences(Object defaultKey, int keyResId) {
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
