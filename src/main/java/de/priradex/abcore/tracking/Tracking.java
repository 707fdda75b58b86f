package de.priradex.abcore.tracking;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.priradex.abcore.preferences.CorePreferences;
import de.priradex.abcore.preferences.SharedPreferencesHelper;

/**
 * Sends events through a Tracker. Whether the user allows tracking is kept in the preferences and
 * handed to GoogleAnalytics as its opt-out, which does not outlive the process by itself.
 */
public class Tracking {

    public static void trackAction(Tracker tracker, TrackingCategories category, TrackingActions action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category.name())
                .setAction(action.name())
                .setLabel(label)
                .build());
    }

    /**
     * The value is sent with the label, e.g. label "RATING_TIMES" and value "2" as "RATING_TIMES: 2".
     */
    public static void trackAction(Tracker tracker, TrackingCategories category, TrackingActions action, String label, String value) {
        trackAction(tracker, category, action, label + ": " + value);
    }

    public static boolean isTrackingEnabled(Context context) {
        return SharedPreferencesHelper.readBoolean(context, CorePreferences.TRACKING_ENABLED);
    }

    public static void setTrackingEnabled(Context context, boolean enabled) {
        SharedPreferencesHelper.save(context, CorePreferences.TRACKING_ENABLED, enabled);
        GoogleAnalytics.getInstance(context).setAppOptOut(!enabled);
    }

    /**
     * The tracker of the app (named by its package), with the saved opt-out applied.
     */
    static Tracker getTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.setAppOptOut(!isTrackingEnabled(context));
        return analytics.newTracker(context.getPackageName());
    }
}
