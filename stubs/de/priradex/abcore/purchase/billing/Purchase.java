/*
 * Stand-in for the in-app billing helper's Purchase (Google's billing service is not rebuilt):
 * an owned product. The stand-in store makes none; only tests put one into an Inventory.
 */
package de.priradex.abcore.purchase.billing;

public class Purchase {

    private final String mSku;

    public Purchase(String sku) {
        this.mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
