/*
 * One listener class serves two billing client callbacks: acknowledgement results are only logged
 * with the kind and response code, while a purchase query result is filtered and handed to the
 * premium screen. That screen is reached through the owner, which is cast only on the query path,
 * so acknowledgement kinds can carry any owner.
 */
package app.callbacks;

import app.premium.PremiumBillingListener;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

import java.util.List;

/**
 * Billing answers. Kinds 12 and 13: acknowledgement of a subscription / in-app purchase found at
 * start-up (owner = the handler that sent it); only logged. Kind 16: the subscriptions the user
 * already owns when the premium screen opens (owner = PremiumBillingListener): an owned purchase
 * that was never acknowledged is verified as a new one.
 */
public final class Callback implements AcknowledgePurchaseResponseListener, PurchasesResponseListener {
    public final int kind;
    public final Object owner;

    public Callback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The log tag is "SplashActivity" for every kind.
        Log.d("SplashActivity", "onAcknowledgePurchaseResponse: kind " + kind + " code " + billingResult.getResponseCode());
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("PremiumActivity", "onQueryPurchasesResponse: code " + billingResult.getResponseCode());
        // 0 is the billing OK code; any other code returns before the owner is cast or the
        // purchases are read.
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        PremiumActivity activity = ((PremiumBillingListener) owner).activity;
        for (Purchase purchase : purchases) {
            // Pending purchases and those already acknowledged are skipped, so reopening the
            // screen does not verify the same purchase again.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                PremiumActivity.verifyPurchase(activity, purchase);
            }
        }
    }
}
