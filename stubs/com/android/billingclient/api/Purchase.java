// Stand-in for Google Play Billing (not served here): a purchase (product ids, purchase token and
// state). The stand-in never makes one; only a test builds one with the public constructor and
// hands it to BillingClient.addTestPurchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final List<String> products;
    private final String purchaseToken;
    private final int purchaseState;

    /**
     * The real Purchase is built from its JSON purchase data and signature; this constructor has
     * no real counterpart.
     */
    public Purchase(List<String> products, String purchaseToken, int purchaseState) {
        this.products = new ArrayList<>(products);
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
