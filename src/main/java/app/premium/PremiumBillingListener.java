package app.premium;

import app.tasks.DispatchTask;

import E1.j_2;

import app.callbacks.Callback;

import I0.BillingClient;
import I0.BillingResult;
import I0.e_2;
import I0.q_2;

import app.core.ActionHandler;
import app.params.ProductQueryParams;
import app.queries.ProductListBuilder;

import android.util.Log;

import com.google.android.gms.internal.play_billing.r_2;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Play Billing callbacks for the premium screen: setup, disconnect and acknowledgement.
 */
public final class PremiumBillingListener implements e_2, I0.b_2 {
    public final PremiumActivity activity;

    public PremiumBillingListener(PremiumActivity premiumActivity) {
        this.activity = premiumActivity;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Log.d("PremiumActivity", "onAcknowledgePurchaseResponse: acknowledge check");
        // Only a zero result triggers the follow-up task, which runs on a new single-thread
        // executor.
        if (billingResult.a == 0) {
            Executors.newSingleThreadExecutor().execute(new DispatchTask(26, this));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("PremiumActivity", "onBillingServiceDisconnected: billing disconnected");
        int i = PremiumActivity.DEFAULT_SELECTION;
        PremiumActivity premiumActivity = this.activity;
        Log.d("PremiumActivity", "establishConnection: start connection");
        // Reconnects at once with a fresh listener, so every disconnect starts a new connection
        // attempt.
        premiumActivity.billingClient.startConnection(new PremiumBillingListener(premiumActivity));
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d("PremiumActivity", "onBillingSetupFinished: msg: " + billingResult.c);
        // A nonzero setup result does nothing, so no purchases or products are queried.
        if (billingResult.a == 0) {
            PremiumActivity premiumActivity = this.activity;
            BillingClient billingClient = premiumActivity.billingClient;
            q_2 purchasesParams = new q_2();
            purchasesParams.m = "subs";
            // Existing subscriptions are queried before product details, independently of the
            // product query below.
            billingClient.queryPurchasesAsync(purchasesParams.b(), new Callback(16, this));
            Log.d("PremiumActivity", "showProducts: showing products");
            // Two subscription IDs go in one query and one in-app ID in another, since each query
            // holds a single product type.
            ArrayList subscriptions = new ArrayList<>();
            j_2 monthly = new j_2();
            monthly.a = "mangatranslator_subs";
            monthly.b = "subs";
            subscriptions.add(monthly.a());
            j_2 yearly = new j_2();
            yearly.a = "mangatranslator_subs_year";
            yearly.b = "subs";
            subscriptions.add(yearly.a());
            ArrayList oneTimeProducts = new ArrayList<>();
            j_2 lifetime = new j_2();
            lifetime.a = "mangatranslatorx_lifetime";
            lifetime.b = "inapp";
            oneTimeProducts.add(lifetime.a());
            ProductListBuilder subsListBuilder = new ProductListBuilder();
            subsListBuilder.setProductList(subscriptions);
            // Building the query params with no product list throws, so the list must be set
            // first.
            if ((r_2) subsListBuilder.productList == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            ProductQueryParams subsQuery = new ProductQueryParams(subsListBuilder);
            ProductListBuilder inappListBuilder = new ProductListBuilder();
            inappListBuilder.setProductList(oneTimeProducts);
            if ((r_2) inappListBuilder.productList == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            ProductQueryParams inappQuery = new ProductQueryParams(inappListBuilder);
            // Only the subscription query starts here; the in-app query is handed to the handler
            // to run afterwards.
            premiumActivity.billingClient.queryProductDetailsAsync(subsQuery, new ActionHandler(28, premiumActivity, inappQuery, false));
        }
    }
}
