/*
 * Stand-in for the in-app billing helper's Inventory (Google's billing service is not rebuilt):
 * owned products and offers by SKU, as filled by whoever creates it. The stand-in IabHelper
 * creates an empty one.
 */
package de.priradex.abcore.purchase.billing;

import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> mSkuDetails;
    private final Map<String, Purchase> mPurchases;

    public Inventory(Map<String, SkuDetails> skuDetails, Map<String, Purchase> purchases) {
        this.mSkuDetails = skuDetails;
        this.mPurchases = purchases;
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
