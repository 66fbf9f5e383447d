package app.premium;

import app.builders.ProductParamsBuilder;

import app.purchase.FlowParamsBuilder;

import I0.ProductDetails;
import I0.ProductDetailsParams;

import app.models.PendingPurchasesParams;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.internal.play_billing.r_2;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

import java.util.ArrayList;

/**
 * Handles the premium screen buttons: 0 closes, 1 starts a purchase, any other value opens the
 * store subscription page.
 */
public final class PremiumClickListener implements View.OnClickListener {
    public final int action;
    public final PremiumActivity activity;

    public PremiumClickListener(PremiumActivity premiumActivity, int i) {
        this.action = i;
        this.activity = premiumActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                {
                    PremiumActivity premiumActivity = this.activity;
                    UserModel model = (UserModel) premiumActivity.viewModel.user.getValue();
                    int i = 0;
                    // Without a loaded user only a toast is shown; if products are not ready yet,
                    // the click does nothing.
                    if (model == null) {
                        Toast.makeText(premiumActivity.context, "User not found", 0).show();
                    } else if (premiumActivity.productsReady) {
                        ArrayList list = new ArrayList<>();
                        Log.d("PremiumActivity", "launchPurchase: product type: " + premiumActivity.selectedProduct.d);
                        // The product type string picks the branch: "subs" needs a subscription
                        // offer token, anything else is a one-time product.
                        if (premiumActivity.selectedProduct.d.equals("subs")) {
                            ProductParamsBuilder paramsBuilder = new ProductParamsBuilder(14, false);
                            ProductDetails product = premiumActivity.selectedProduct;
                            paramsBuilder.productDetails = product;
                            // A one-time offer token is set first but is replaced by the
                            // subscription token just below.
                            if (product.getOneTimePurchaseOfferDetails() != null) {
                                String offerToken = product.getOneTimePurchaseOfferDetails().b;
                                if (offerToken != null) {
                                    paramsBuilder.offerToken = offerToken;
                                }
                            }
                            String subscriptionToken = premiumActivity.subscriptionOffer.a;
                            // An empty subscription token throws from the click handler instead of
                            // launching the flow.
                            if (TextUtils.isEmpty(subscriptionToken)) {
                                throw new IllegalArgumentException("offerToken can not be empty");
                            }
                            paramsBuilder.offerToken = subscriptionToken;
                            if ((ProductDetails) paramsBuilder.productDetails == null) {
                                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                            }
                            list.add(new ProductDetailsParams(paramsBuilder));
                        } else {
                            // One-time products use their offer token only when one exists;
                            // otherwise the builder keeps its default.
                            ProductParamsBuilder paramsBuilder = new ProductParamsBuilder(14, false);
                            ProductDetails product = premiumActivity.selectedProduct;
                            paramsBuilder.productDetails = product;
                            if (product.getOneTimePurchaseOfferDetails() != null) {
                                String offerToken = product.getOneTimePurchaseOfferDetails().b;
                                if (offerToken != null) {
                                    paramsBuilder.offerToken = offerToken;
                                }
                            }
                            if ((ProductDetails) paramsBuilder.productDetails == null) {
                                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                            }
                            list.add(new ProductDetailsParams(paramsBuilder));
                        }
                        // The params are copied so the checks and the flow use the same list; it
                        // must be non-empty and hold no nulls.
                        ArrayList paramsList = new ArrayList<>(list);
                        boolean empty = paramsList.isEmpty();
                        if (empty) {
                            throw new IllegalArgumentException("Details of the products must be provided.");
                        }
                        for (ProductDetailsParams params : (ArrayList<ProductDetailsParams>) paramsList) {
                            if (params == null) {
                                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                            }
                        }
                        FlowParamsBuilder flowParams = new FlowParamsBuilder(2);
                        // Records whether the first product has non-empty details; it is false
                        // when the list is empty.
                        flowParams.hasProductInfo = !empty && !((ProductDetailsParams) paramsList.get(0)).a.d().isEmpty();
                        // Old purchase data and an external transaction id exclude each other;
                        // both come from null here, so the check passes.
                        int oldPurchaseGiven = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null) ? 1 : i;
                        boolean noExternalId = TextUtils.isEmpty(null);
                        if (oldPurchaseGiven != 0 && !noExternalId) {
                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        }
                        flowParams.updateParams = new PendingPurchasesParams(2);
                        flowParams.extraProducts = new ArrayList<>();
                        // The flow gets its own copy of the validated params list.
                        flowParams.productParamsList = r_2.p(paramsList);
                        premiumActivity.billingClient.launchBillingFlow(premiumActivity, flowParams);
                    }
                    return;
                }
            default:
                {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                    this.activity.startActivity(intent);
                    return;
                }
        }
    }
}
