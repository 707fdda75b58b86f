/*
 * Screen offering the three premium options with their prices, backed by the billing helper from
 * PremiumActivity. onCreate builds the views and click handlers, and each purchase button starts a
 * flow with this activity as the finish listener. Prices are filled in only once the helper
 * reports a successful inventory query, and again when a promo code enables the reduction. A
 * successful purchase of a known premium id stores premium status through PremiumHelper, then
 * restarts the app.
 */
package de.syrolio.washandgo.premium;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import de.syrolio.washandgo.R;
import de.syrolio.washandgo.utils.SystemUtils;
import de.syrolio.washandgo.view.PremiumButton;
import de.priradex.abcore.logging.LogIt;
import de.priradex.abcore.purchase.BillingHelper;
import de.priradex.abcore.purchase.billing.IabHelper;
import de.priradex.abcore.purchase.billing.IabResult;
import de.priradex.abcore.purchase.billing.Purchase;
import de.priradex.abcore.tracking.Tracking;
import de.priradex.abcore.tracking.TrackingActions;
import de.priradex.abcore.tracking.TrackingCategories;

public class PremiumDialogActivity extends PremiumActivity implements IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Created in initView after setContentView, so its field lookups find the inflated views.
     */
    ViewHolder viewHolder;

    /**
     * Starts this screen from any FragmentActivity.
     */
    public static void show(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, PremiumDialogActivity.class));
    }

    @Override
    public void onBillingStatusUpdated(BillingHelper.State status) {
        // Other states are ignored, so the price texts stay as they were until the inventory
        // arrives.
        if (status == BillingHelper.State.QUERY_INVENTORY_SUCCESSFULL) {
            // Repeats the save already made inside interpreteInventory, using the helper's flag.
            PremiumHelper.onPremiumInforReceived(getApplicationContext(), mBillingHelper.isPremium);
            updateUI();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because ViewHolder's field initialisers call
        // findViewById.
        setContentView(R.layout.dialog_premium);

        initView();
    }

    /**
     * Each purchase button passes this activity both as the Activity that launches the flow and as
     * the listener for its result.
     */
    private void initView() {
        viewHolder = new ViewHolder();
        viewHolder.code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromocodeDialogFragment.show(PremiumDialogActivity.this);
            }
        });

        viewHolder.btn_once.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBillingHelper.doPurchase(PremiumDialogActivity.this, PremiumDialogActivity.this, MyBillingHelper.PREMIUM_OPTION_PURCHASE);
            }
        });

        viewHolder.btn_monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBillingHelper.doPurchase(PremiumDialogActivity.this, PremiumDialogActivity.this, MyBillingHelper.PREMIUM_OPTION_SUBSCRIPTION_MONTHLY);
            }
        });

        viewHolder.btn_yearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBillingHelper.doPurchase(PremiumDialogActivity.this, PremiumDialogActivity.this, MyBillingHelper.PREMIUM_OPTION_SUBSCRIPTION_YEARLY);
            }
        });
    }

    /**
     * Fills prices from the helper's cache, with "?.??" for ids not yet reported. With the
     * reduction active, the reduced price replaces the current price and the normal price moves to
     * oldPrice, which is then shown; otherwise oldPrice is hidden.
     */
    public void updateUI() {

        // set prices
        String originalPriceMonthly = mBillingHelper.getOriginalPrice(MyBillingHelper.PREMIUM_OPTION_SUBSCRIPTION_MONTHLY);
        viewHolder.btn_monthly.currentPrice.setText(originalPriceMonthly);
        viewHolder.btn_monthly.description.setText(R.string.premium_monthly);

        String originalPriceYearly = mBillingHelper.getOriginalPrice(MyBillingHelper.PREMIUM_OPTION_SUBSCRIPTION_YEARLY);
        viewHolder.btn_yearly.currentPrice.setText(originalPriceYearly);
        viewHolder.btn_yearly.description.setText(R.string.premium_yearly);

        String originalPriceOnce = mBillingHelper.getOriginalPrice(MyBillingHelper.PREMIUM_OPTION_PURCHASE);
        viewHolder.btn_once.currentPrice.setText(originalPriceOnce);
        viewHolder.btn_once.description.setText(R.string.premium_once);

        // Example: if the normal monthly price is cached but its reduced variant is not, the
        // button shows "?.??" as current and the normal price as old.
        if (mBillingHelper.isReducedPrice()) {
            String reducedPriceMonthly = mBillingHelper.getReducedPrice(MyBillingHelper.PREMIUM_OPTION_SUBSCRIPTION_MONTHLY);
            viewHolder.btn_monthly.currentPrice.setText(reducedPriceMonthly);
            viewHolder.btn_monthly.oldPrice.setText(originalPriceMonthly);

            String reducedPriceYearly = mBillingHelper.getReducedPrice(MyBillingHelper.PREMIUM_OPTION_SUBSCRIPTION_YEARLY);
            viewHolder.btn_yearly.currentPrice.setText(reducedPriceYearly);
            viewHolder.btn_yearly.oldPrice.setText(originalPriceYearly);

            String reducedPriceOnce = mBillingHelper.getReducedPrice(MyBillingHelper.PREMIUM_OPTION_PURCHASE);
            viewHolder.btn_once.currentPrice.setText(reducedPriceOnce);
            viewHolder.btn_once.oldPrice.setText(originalPriceOnce);

            viewHolder.btn_once.oldPrice.setVisibility(View.VISIBLE);
            viewHolder.btn_monthly.oldPrice.setVisibility(View.VISIBLE);
            viewHolder.btn_yearly.oldPrice.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btn_once.oldPrice.setVisibility(View.GONE);
            viewHolder.btn_monthly.oldPrice.setVisibility(View.GONE);
            viewHolder.btn_yearly.oldPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Turns on reduced pricing for all helper instances and redraws the prices at once; later
     * purchases then launch the reduced ids.
     */
    public void onValidReductionCode() {
        mBillingHelper.enablePremiumReduction();
        updateUI();
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // Every failure result gives the same canceled toast and is tracked as PURCHASE_FAILED.
        if (result.isFailure()) {
            LogIt.d(this, "Error purchasing: " + result);
            Tracking.trackAction(mTracker, TrackingCategories.PREMIUM_UPGRADE, TrackingActions.SYSTEM_RESPONSE, "PURCHASE_FAILED");
            Toast.makeText(this, R.string.premium_purchase_canceled, Toast.LENGTH_LONG).show();

        } else {
            LogIt.d(this, "Purchase successful.");
            Tracking.trackAction(mTracker, TrackingCategories.PREMIUM_UPGRADE, TrackingActions.SYSTEM_RESPONSE, "PURCHASE_SUCCESSFUL");

            // Only the six ids known to MyBillingHelper count; a successful purchase of any other
            // id is tracked and logged but changes nothing else.
            if (MyBillingHelper.isPremiumPurchase(info)) {
                // Marks premium as bought, which also clears any voucher state and enables the
                // premium features.
                PremiumHelper.onPremiumInforReceived(this, true);

                Toast.makeText(this, R.string.premium_purchase_success, Toast.LENGTH_LONG).show();
                // The restart comes after the state is saved, so the restarted app reads premium
                // as enabled.
                SystemUtils.restartApp(this);
            }
        }
    }

    /**
     * Field initialisers run when a ViewHolder is created, so it must only be created after
     * setContentView; an id absent from the layout would leave its field null.
     */
    private class ViewHolder {
        PremiumButton btn_monthly = (PremiumButton) findViewById(R.id.btn_buy_monthly);
        PremiumButton btn_yearly = (PremiumButton) findViewById(R.id.btn_buy_yearly);
        PremiumButton btn_once = (PremiumButton) findViewById(R.id.btn_buy_once);
        View code = findViewById(R.id.codeLayout);
    }
}
