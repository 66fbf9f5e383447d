/*
 * Receives purchase updates for the splash screen's billing client and only logs their response
 * code; it does not read or acknowledge any purchase.
 */
package app.errors;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Purchase-update listener of the splash screen's billing client. The splash starts no purchase
 * flow, so an update is only logged; owned purchases are read by the splash's own queries.
 */
public final class ErrorListener implements PurchasesUpdatedListener {
    /**
     * Stored by the constructor; onPurchasesUpdated does not read it.
     */
    public final int kind;

    public ErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only the response code is logged; the purchases list is never read.
        Log.d("SplashActivity", "onPurchasesUpdated: code " + billingResult.getResponseCode());
    }
}
