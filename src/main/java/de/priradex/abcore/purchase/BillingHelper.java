package de.priradex.abcore.purchase;

import android.content.Context;
import android.content.Intent;

import de.priradex.abcore.logging.LogIt;
import de.priradex.abcore.purchase.billing.IabHelper;
import de.priradex.abcore.purchase.billing.IabResult;
import de.priradex.abcore.purchase.billing.Inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the store and asks it which of the given products the user owns. Setup and the
 * inventory query finish after the constructor has returned; then the subclass reads the inventory
 * in interpreteInventory and the listeners hear the new state. A listener that registers later is
 * told the current state at once.
 */
public abstract class BillingHelper {

    public enum State {
        SETUP_IN_PROGRESS,
        SETUP_FAILED,
        QUERY_INVENTORY_SUCCESSFULL,
        QUERY_INVENTORY_FAILED
    }

    public interface BillingStatusListener {
        void onBillingStatusUpdated(State state);
    }

    protected Context mContext;
    protected IabHelper mHelper;
    private final List<String> mPurchases;
    private final List<String> mSubscriptions;
    private final List<BillingStatusListener> mListeners = new ArrayList<>();
    private State mState = State.SETUP_IN_PROGRESS;

    public BillingHelper(Context context, String key, List<String> purchases, List<String> subscriptions) {
        this.mContext = context;
        this.mPurchases = purchases;
        this.mSubscriptions = subscriptions;
        mHelper = new IabHelper(context, key);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (mHelper == null) return;
                if (result.isFailure()) {
                    LogIt.e(BillingHelper.this, "billing setup failed: " + result);
                    setState(State.SETUP_FAILED);
                    return;
                }
                queryInventory();
            }
        });
    }

    /**
     * Reads the user's purchases and the store's offers of the products.
     */
    public abstract void interpreteInventory(Inventory inventory);

    private void queryInventory() {
        try {
            mHelper.queryInventoryAsync(true, mPurchases, mSubscriptions, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (mHelper == null) return;
                    if (result.isFailure()) {
                        LogIt.e(BillingHelper.this, "inventory query failed: " + result);
                        setState(State.QUERY_INVENTORY_FAILED);
                        return;
                    }
                    interpreteInventory(inventory);
                    setState(State.QUERY_INVENTORY_SUCCESSFULL);
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogIt.e(this, "inventory query not started: " + e.getMessage());
            setState(State.QUERY_INVENTORY_FAILED);
        }
    }

    private void setState(State state) {
        mState = state;
        for (BillingStatusListener listener : new ArrayList<>(mListeners)) {
            listener.onBillingStatusUpdated(state);
        }
    }

    /**
     * Adds the listener (once) and tells it the current state.
     */
    public void registerAsListener(BillingStatusListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        listener.onBillingStatusUpdated(mState);
    }

    /**
     * Purchases made elsewhere are not listened for, so nothing starts or stops with the screen.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Lets go of the store and the listeners; answers still on their way are dropped.
     */
    public void onDestroy() {
        mListeners.clear();
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
    }

    /**
     * @return true if the result belonged to a purchase flow of this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
