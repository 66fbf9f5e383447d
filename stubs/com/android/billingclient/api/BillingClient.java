// Stand-in for Google Play Billing's BillingClient (billing 8): lists the products the app asks for and always answers unpaid; only a test's own call may set an owned purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every answer is delivered on the main looper, as Play Billing does. No purchase is ever owned
 * unless a test sets one with {@link #setOwnedPurchaseForTest}; a launched purchase flow always
 * ends with USER_CANCELED and nothing bought.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {}
    }

    /** The catalogue: product id, type, title, formatted price, billing period (subscriptions). */
    private static final String[][] CATALOGUE = {
            {"mangatranslator_subs", ProductType.SUBS, "Premium Monthly", "$2.99", "P1M"},
            {"mangatranslator_subs_year", ProductType.SUBS, "Premium Yearly", "$24.99", "P1Y"},
            {"mangatranslatorx_lifetime", ProductType.INAPP, "Premium Lifetime", "$49.99", null},
    };

    private static final List<Purchase> ownedForTest = new ArrayList<>();

    /**
     * Test-only hook: makes the stand-in report {@code purchase} as owned (null clears all). Nothing
     * in the app calls it; without it no purchase is ever owned.
     */
    public static synchronized void setOwnedPurchaseForTest(Purchase purchase) {
        if (purchase == null) {
            ownedForTest.clear();
        } else {
            ownedForTest.add(purchase);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connects at once and never fails, and ready is true even before the callback runs. Here
     * onBillingServiceDisconnected is never called, whereas Play Billing binds to the Play service
     * first and can report a failure or a later disconnect.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        // Answers only from purchases set for the test, never from Google Play. A purchase matches
        // the asked type through its first product id in CATALOGUE, and an id not listed there
        // counts as INAPP.
        List<Purchase> owned = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedForTest) {
                if (typeOf(purchase).equals(params.productType)) {
                    owned.add(purchase);
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onProductDetailsResponse(disconnected(),
                    new QueryProductDetailsResult(new ArrayList<>())));
            return;
        }
        // Details come from the fixed CATALOGUE, not Google Play. A requested id or type not
        // listed there is silently left out while the result is still OK.
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (String[] entry : CATALOGUE) {
                if (entry[0].equals(product.productId) && entry[1].equals(product.productType)) {
                    found.add(new ProductDetails(entry[0], entry[1], entry[2], entry[3], entry[4]));
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found)));
    }

    /** The flow "opens" and is always closed without buying: the listener gets USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (int i = 0; i < ownedForTest.size(); i++) {
                Purchase purchase = ownedForTest.get(i);
                if (params.purchaseToken.equals(purchase.getPurchaseToken())) {
                    ownedForTest.set(i, acknowledged(purchase));
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = new BillingResult(code, code == BillingResponseCode.OK ? "" : "Item not owned");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected");
    }

    private static String typeOf(Purchase purchase) {
        List<String> products = purchase.getProducts();
        for (String[] entry : CATALOGUE) {
            if (!products.isEmpty() && entry[0].equals(products.get(0))) {
                return entry[1];
            }
        }
        return ProductType.INAPP;
    }

    private static Purchase acknowledged(Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put("acknowledged", true);
            return new Purchase(json.toString(), purchase.getSignature());
        } catch (JSONException e) {
            return purchase;
        }
    }
}
