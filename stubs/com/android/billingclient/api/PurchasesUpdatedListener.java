// Stand-in for Google Play Billing (not served here): the result of a purchase flow. Here it only
// ever gets USER_CANCELED with no purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
