/*
 * Maps the app's three premium options (one-time purchase, monthly and yearly subscription) onto
 * store product ids, each in a normal and a reduced-price variant, on top of the shared
 * BillingHelper. The constructor hands both id lists to the superclass. When an inventory arrives,
 * interpreteInventory caches the price details per id, sets isPremium if any of the six ids is
 * owned, and pushes that flag to PremiumHelper. doPurchase and the two price getters turn an
 * option constant into an index into those arrays, choosing the reduced variant while the static
 * reduced-price flag is set.
 */
package de.syrolio.washandgo.premium;

import android.app.Activity;
import android.content.Context;

import de.priradex.abcore.purchase.BillingHelper;
import de.priradex.abcore.purchase.billing.IabHelper;
import de.priradex.abcore.purchase.billing.Inventory;
import de.priradex.abcore.purchase.billing.Purchase;
import de.priradex.abcore.purchase.billing.SkuDetails;

import java.util.Arrays;

public class MyBillingHelper extends BillingHelper {

    /**
     * Option codes accepted by doPurchase, getOriginalPrice and getReducedPrice; they are not
     * array indexes, the SKU_POS_* constants below are.
     */
    public static final int PREMIUM_OPTION_PURCHASE = 0;
    public static final int PREMIUM_OPTION_SUBSCRIPTION_MONTHLY = 1;
    public static final int PREMIUM_OPTION_SUBSCRIPTION_YEARLY = 2;
    static final int RC_REQUEST = 10001; // request code for the purchase flow

    /**
     * Passed unchanged to the BillingHelper constructor as its second argument.
     */
    private final static String key = "LHHAHi@MAfjpgjhF8v/A@PDE@@NB@P7@LHHABfJB@PD@rgWvC3An22OFYGF*aABg`/p5aroaLHJ53Jp7k7jolCUKmRWlUIuIh30i7m`ldqATCtChq7KN51dPXc.rQTRE1I5iD`1mAhCuS6ExcyCVrgKLALhQY.4UlNxNXfi0OjQpoBwIy.rF1gY3KxsxI`fa86n6lqL5SxTi*2a4`0jmwowKBiLiujM/KOoj`TfO5J7g2WnVTWg@OWYQhSI*b**XsApfn1GvXshCbW8Ugk80xj`FFqR8W.BQNyUbxaGAPeS4clJeLyrS@p388aCR8IG*l50iJV4mJ*/MLl`ahTtTDiySR.JLHVoECMTvbrwKk1tDfy05xAAQim5CHvLcXUstSvHC@P@A";

    /**
     * Order matters: SKU_POS_PURCHASE and SKU_POS_PURCHASE_SPECIAL index into this array and into
     * skuDetailsPurchases, so reordering ids means updating those positions too.
     */
    private static String[] PREMIUM_PURCHASES = {"premium", "premium_special"};
    private static int SKU_POS_PURCHASE = 0;
    private static int SKU_POS_PURCHASE_SPECIAL = 1;

    /**
     * Each normal id is followed by its reduced variant; the four SKU_POS_SUBSCRIBTION_* constants
     * are positions in this array and in skuDetailsSubscriptions.
     */
    private static String[] PREMIUM_SUBSCRIBTIONS = {"premium_monthly", "premium_monthly_special", "premium_yearly", "premium_yearly_special"};
    private static int SKU_POS_SUBSCRIBTION_MONTHLY = 0;
    private static int SKU_POS_SUBSCRIBTION_MONTHLY_SPECIAL = 1;
    private static int SKU_POS_SUBSCRIBTION_YEARLY = 2;
    private static int SKU_POS_SUBSCRIBTION_YEARLY_SPECIAL = 3;

    /**
     * Static, so a reduction enabled through one instance applies to every instance for the life
     * of the process; this class does not store it anywhere.
     */
    public static boolean isReducedPrice = false;
    /**
     * Only ever set to true in this class, by interpreteInventory.
     */
    public boolean isPremium = false;
    /**
     * Index i holds details for id i of the matching id array; a slot stays null until the
     * inventory reports that id, which the price getters show as "?.??".
     */
    private SkuDetails[] skuDetailsPurchases;
    private SkuDetails[] skuDetailsSubscriptions;

    public MyBillingHelper(Context context) {
        super(context, key, Arrays.asList(PREMIUM_PURCHASES), Arrays.asList(PREMIUM_SUBSCRIBTIONS));
        // Sized from the id arrays so index i in each cache matches id i.
        skuDetailsPurchases = new SkuDetails[PREMIUM_PURCHASES.length];
        skuDetailsSubscriptions = new SkuDetails[PREMIUM_SUBSCRIBTIONS.length];
    }

    @Override
    public void interpreteInventory(Inventory inventory) {

        // A missing SkuDetails leaves the previously cached entry in place rather than clearing
        // it.
        for (int i = 0; i < PREMIUM_PURCHASES.length; i++) {
            Purchase premiumPurchase = inventory.getPurchase(PREMIUM_PURCHASES[i]);
            SkuDetails skuDetail = inventory.getSkuDetails(PREMIUM_PURCHASES[i]);
            if (skuDetail != null) {
                skuDetailsPurchases[i] = skuDetail;
            }

            // Any owned one-time id makes the user premium; the loop still runs to the end to fill
            // the remaining price details.
            if (premiumPurchase != null && !isPremium) {
                isPremium = true;
            }
        }


        for (int i = 0; i < PREMIUM_SUBSCRIBTIONS.length; i++) {
            Purchase premiumSubscription = inventory.getPurchase(PREMIUM_SUBSCRIBTIONS[i]);
            SkuDetails skuDetail = inventory.getSkuDetails(PREMIUM_SUBSCRIBTIONS[i]);
            if (skuDetail != null) {
                skuDetailsSubscriptions[i] = skuDetail;
            }

            // Owning any subscription id, normal or reduced, counts the same as a one-time
            // purchase.
            if (premiumSubscription != null && !isPremium) {
                isPremium = true;
            }
        }

        // Stores the outcome through PremiumHelper, which also clears voucher state when premium
        // was bought.
        PremiumHelper.onPremiumInforReceived(mContext, isPremium);
    }

    /**
     * Options other than the three constants start nothing. Example:
     * PREMIUM_OPTION_SUBSCRIPTION_YEARLY with the reduction on picks index 3,
     * "premium_yearly_special". If another flow is already in progress, the exception is printed
     * and the listener is not called.
     */
    public void doPurchase(Activity activity, IabHelper.OnIabPurchaseFinishedListener listener, int premiumOption) {
        try {
            if (premiumOption == PREMIUM_OPTION_PURCHASE) {
                int sku = isReducedPrice() ? SKU_POS_PURCHASE_SPECIAL : SKU_POS_PURCHASE;
                mHelper.launchPurchaseFlow(activity, PREMIUM_PURCHASES[sku], RC_REQUEST, listener);
            } else if (premiumOption == PREMIUM_OPTION_SUBSCRIPTION_MONTHLY || premiumOption == PREMIUM_OPTION_SUBSCRIPTION_YEARLY) {
                // The outer condition guarantees one of the two branches below overwrites this
                // value.
                int sku = 0;
                if (premiumOption == PREMIUM_OPTION_SUBSCRIPTION_MONTHLY) {
                    sku = isReducedPrice() ? SKU_POS_SUBSCRIBTION_MONTHLY_SPECIAL : SKU_POS_SUBSCRIBTION_MONTHLY;
                } else if (premiumOption == PREMIUM_OPTION_SUBSCRIPTION_YEARLY) {
                    sku = isReducedPrice() ? SKU_POS_SUBSCRIBTION_YEARLY_SPECIAL : SKU_POS_SUBSCRIBTION_YEARLY;
                }

                mHelper.launchPurchaseFlow(activity, PREMIUM_SUBSCRIBTIONS[sku], RC_REQUEST, listener);
            }

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    public boolean isReducedPrice() {
        return isReducedPrice;
    }

    /**
     * Always reports the normal-price variant, whatever the reduction flag says; unknown options
     * give an empty string.
     */
    public String getOriginalPrice(int premiumOption) {
        switch (premiumOption) {
            case PREMIUM_OPTION_PURCHASE:
                return skuDetailsPurchases[SKU_POS_PURCHASE] == null ? "?.??" : skuDetailsPurchases[SKU_POS_PURCHASE].getPrice();
            case PREMIUM_OPTION_SUBSCRIPTION_MONTHLY:
                return skuDetailsSubscriptions[SKU_POS_SUBSCRIBTION_MONTHLY] == null ? "?.??" : skuDetailsSubscriptions[SKU_POS_SUBSCRIBTION_MONTHLY].getPrice();
            case PREMIUM_OPTION_SUBSCRIPTION_YEARLY:
                return skuDetailsSubscriptions[SKU_POS_SUBSCRIBTION_YEARLY] == null ? "?.??" : skuDetailsSubscriptions[SKU_POS_SUBSCRIBTION_YEARLY].getPrice();
            default:
                return "";
        }
    }

    /**
     * Reads the reduced ids' cached prices even when no reduction is active; callers decide
     * whether to show them.
     */
    public String getReducedPrice(int premiumOption) {
        switch (premiumOption) {
            case PREMIUM_OPTION_PURCHASE:
                return skuDetailsPurchases[SKU_POS_PURCHASE_SPECIAL] == null ? "?.??" : skuDetailsPurchases[SKU_POS_PURCHASE_SPECIAL].getPrice();
            case PREMIUM_OPTION_SUBSCRIPTION_MONTHLY:
                return skuDetailsSubscriptions[SKU_POS_SUBSCRIBTION_MONTHLY_SPECIAL] == null ? "?.??" : skuDetailsSubscriptions[SKU_POS_SUBSCRIBTION_MONTHLY_SPECIAL].getPrice();
            case PREMIUM_OPTION_SUBSCRIPTION_YEARLY:
                return skuDetailsSubscriptions[SKU_POS_SUBSCRIBTION_YEARLY_SPECIAL] == null ? "?.??" : skuDetailsSubscriptions[SKU_POS_SUBSCRIBTION_YEARLY_SPECIAL].getPrice();
            default:
                return "";
        }
    }

    /**
     * Changes all later doPurchase calls and reduced-price display in every instance, since the
     * flag is static.
     */
    public void enablePremiumReduction() {
        isReducedPrice = true;
    }

    /**
     * True for any of the six ids, normal or reduced; static so it needs no helper instance.
     * purchase must be non-null, as getSku() is called on it directly.
     */
    public static boolean isPremiumPurchase(Purchase purchase) {
        for (int i = 0; i < PREMIUM_PURCHASES.length; i++) {
            if (purchase.getSku().equals(PREMIUM_PURCHASES[i])) {
                return true;
            }
        }

        for (int i = 0; i < PREMIUM_SUBSCRIBTIONS.length; i++) {
            if (purchase.getSku().equals(PREMIUM_SUBSCRIBTIONS[i])) {
                return true;
            }
        }

        return false;
    }
}
