// Stand-in for Google Play Billing's ProductDetailsResponseListener: receives the product details of a query.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
