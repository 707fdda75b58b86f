/*
 * Checks that SharedPreferencesHelper returns false, 0 and 0L for keys never saved, and reads back
 * a saved boolean, int and long. It also checks that switching tracking off through Tracking is
 * stored and reaches GoogleAnalytics as the app opt-out.
 */
package de.priradex.abcore.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.analytics.GoogleAnalytics;

import de.priradex.abcore.tracking.Tracking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesHelperTest {

    /**
     * Robolectric resets shared preferences between tests, so every read below starts from an
     * empty store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsGiveTheDefaultUntilSomethingIsSaved() {
        assertFalse(SharedPreferencesHelper.readBoolean(context, CorePreferences.RATING_FORCE_DISABLE));
        assertEquals(0, SharedPreferencesHelper.readInteger(context, CorePreferences.RATING_LAUNCHING_TIMES));
        assertEquals(0L, SharedPreferencesHelper.readLong(context, CorePreferences.RATING_LAST_PROMPTED_TIME));

        SharedPreferencesHelper.save(context, CorePreferences.RATING_FORCE_DISABLE, true);
        SharedPreferencesHelper.save(context, CorePreferences.RATING_LAUNCHING_TIMES, 7);
        // 1234567890123 is beyond int range, so only a true long round trip returns it unchanged.
        SharedPreferencesHelper.save(context, CorePreferences.RATING_LAST_PROMPTED_TIME, 1234567890123L);

        assertTrue(SharedPreferencesHelper.readBoolean(context, CorePreferences.RATING_FORCE_DISABLE));
        assertEquals(7, SharedPreferencesHelper.readInteger(context, CorePreferences.RATING_LAUNCHING_TIMES));
        assertEquals(1234567890123L, SharedPreferencesHelper.readLong(context, CorePreferences.RATING_LAST_PROMPTED_TIME));
    }

    @Test
    public void trackingOptOutIsKeptAndHandedToAnalytics() {
        // Tracking starts out enabled.
        assertTrue(Tracking.isTrackingEnabled(context));
        Tracking.setTrackingEnabled(context, false);
        assertFalse(Tracking.isTrackingEnabled(context));
        // The opt-out must reach the GoogleAnalytics instance as well as the stored flag.
        assertTrue(GoogleAnalytics.getInstance(context).getAppOptOut());
    }
}
