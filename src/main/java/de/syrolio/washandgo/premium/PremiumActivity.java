/*
 * Base activity that gives each premium screen a MyBillingHelper built from the application
 * context, and forwards lifecycle calls and purchase-flow results to it. Subclasses implement
 * BillingStatusListener and are registered with the helper again on every resume.
 */
package de.syrolio.washandgo.premium;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import de.priradex.abcore.logging.LogIt;
import de.priradex.abcore.purchase.BillingHelper;
import de.priradex.abcore.tracking.TrackedActivity;

public abstract class PremiumActivity extends TrackedActivity implements BillingHelper.BillingStatusListener {
    protected MyBillingHelper mBillingHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is constructed from the application context rather than from this activity.
        if (mBillingHelper == null) {
            mBillingHelper = new MyBillingHelper(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mBillingHelper != null) {
                mBillingHelper.onDestroy();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Depends on onCreate having created the helper; there is no null check here.
        mBillingHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBillingHelper.onResume();
        // Registration happens after the helper's own onResume and is repeated on each resume.
        mBillingHelper.registerAsListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a helper, nothing is forwarded, not even to the superclass.
        if (mBillingHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Results the helper consumes are not passed on to the superclass.
            LogIt.d(this, "onActivityResult handled by IABUtil.");
        }
    }

}
