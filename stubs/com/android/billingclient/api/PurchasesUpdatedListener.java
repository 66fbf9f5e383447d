// Stand-in for Google Play Billing's PurchasesUpdatedListener: receives the result of a purchase flow (never a bought product from the stand-in).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
