package de.priradex.abcore.tracking;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.analytics.Tracker;

/**
 * A dialog fragment with a Tracker for its events.
 */
public class TrackedDialogFragment extends DialogFragment {

    protected Tracker mTracker;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mTracker = Tracking.getTracker(context.getApplicationContext());
    }
}
