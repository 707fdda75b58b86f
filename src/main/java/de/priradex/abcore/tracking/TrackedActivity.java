/*
 * Gives every subclass an analytics tracker before its own onCreate code runs.
 */
package de.priradex.abcore.tracking;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;

/**
 * An activity with a Tracker for its events.
 */
public class TrackedActivity extends AppCompatActivity {

    protected Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the application context, so the tracker does not hold on to this activity.
        mTracker = Tracking.getTracker(getApplicationContext());
        super.onCreate(savedInstanceState);
    }
}
