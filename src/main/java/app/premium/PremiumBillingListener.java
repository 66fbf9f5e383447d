/*
 * Handles Google Play Billing connection and acknowledgement callbacks for PremiumActivity. When
 * setup succeeds, it queries the user's existing subscription purchases and asks for details of
 * two subscription products. It passes the query for one one-time product along to the handler of
 * that answer. When the connection drops, it starts a new connection on the activity's billing
 * client with a fresh listener of this class. A successful acknowledgement hands follow-up work to
 * another thread.
 */
package app.premium;

import app.tasks.DispatchTask;

import app.callbacks.Callback;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import app.core.ActionHandler;

import android.util.Log;

import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public final class PremiumBillingListener implements BillingClientStateListener, AcknowledgePurchaseResponseListener {
    public final PremiumActivity activity;

    public PremiumBillingListener(PremiumActivity premiumActivity) {
        this.activity = premiumActivity;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.d("PremiumActivity", "onAcknowledgePurchaseResponse: acknowledge check");
        // Response code 0 is BillingResponseCode.OK. Any other code is only logged above and
        // nothing more happens.
        if (billingResult.getResponseCode() == 0) {
            // Each successful acknowledgement creates a new single-thread executor, which runs the
            // task with this listener.
            Executors.newSingleThreadExecutor().execute(new DispatchTask(26, this));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("PremiumActivity", "onBillingServiceDisconnected: billing disconnected");
        int i = PremiumActivity.DEFAULT_VALUE;
        PremiumActivity premiumActivity = this.activity;
        Log.d("PremiumActivity", "establishConnection: start connection");
        // Every disconnect triggers another startConnection with a new listener, so reconnection
        // repeats each time the service drops.
        premiumActivity.billingClient.startConnection(new PremiumBillingListener(premiumActivity));
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d("PremiumActivity", "onBillingSetupFinished: msg: " + billingResult.getDebugMessage());
        // The queries run only when setup returned OK; otherwise only the debug message above is
        // logged.
        if (billingResult.getResponseCode() == 0) {
            PremiumActivity premiumActivity = this.activity;
            BillingClient billingClient = premiumActivity.billingClient;
            QueryPurchasesParams.Builder purchasesParams = QueryPurchasesParams.newBuilder();
            purchasesParams.setProductType("subs");
            // The purchases query and the product-details query below are issued back to back
            // without waiting, and each reports through its own listener.
            billingClient.queryPurchasesAsync(purchasesParams.build(), new Callback(16, this));
            Log.d("PremiumActivity", "showProducts: showing products");
            // Both subscription ids go into one list in this order and are queried together, with
            // the same subs type as the purchases query.
            ArrayList subscriptions = new ArrayList<>();
            QueryProductDetailsParams.Product.Builder monthly = QueryProductDetailsParams.Product.newBuilder();
            monthly.setProductId("mangatranslator_subs");
            monthly.setProductType("subs");
            subscriptions.add(monthly.build());
            QueryProductDetailsParams.Product.Builder yearly = QueryProductDetailsParams.Product.newBuilder();
            yearly.setProductId("mangatranslator_subs_year");
            yearly.setProductType("subs");
            subscriptions.add(yearly.build());
            // A product-details request holds products of a single type, so the inapp product gets
            // its own list and params object.
            ArrayList oneTimeProducts = new ArrayList<>();
            QueryProductDetailsParams.Product.Builder lifetime = QueryProductDetailsParams.Product.newBuilder();
            lifetime.setProductId("mangatranslatorx_lifetime");
            lifetime.setProductType("inapp");
            oneTimeProducts.add(lifetime.build());
            QueryProductDetailsParams.Builder subsListBuilder = QueryProductDetailsParams.newBuilder();
            subsListBuilder.setProductList(subscriptions);
            QueryProductDetailsParams subsQuery = subsListBuilder.build();
            QueryProductDetailsParams.Builder inappListBuilder = QueryProductDetailsParams.newBuilder();
            inappListBuilder.setProductList(oneTimeProducts);
            QueryProductDetailsParams inappQuery = inappListBuilder.build();
            // Only the subscription query is sent here. The one-time query travels with the
            // activity into the ActionHandler that receives this response.
            premiumActivity.billingClient.queryProductDetailsAsync(subsQuery, new ActionHandler(28, premiumActivity, inappQuery, false));
        }
    }
}
