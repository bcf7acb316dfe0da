// Stand-in for Google Play Billing (com.android.billingclient, not served on Maven Central): told the outcome of a
// purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
