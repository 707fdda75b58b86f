/*
 * Stand-in for the in-app billing helper's SkuDetails (Google's billing service is not rebuilt):
 * the store's offer of a product. The stand-in store offers none.
 */
package de.priradex.abcore.purchase.billing;

public class SkuDetails {

    private final String mPrice;

    public SkuDetails(String price) {
        this.mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
