/*
 * Handles clicks on the premium screen, with the action chosen by an index fixed at construction.
 * Action 0 closes the activity. Action 1 starts a Google Play purchase of the activity's selected
 * product. Any other action opens the Play Store subscription management page in a viewing app.
 */
package app.premium;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

import java.util.ArrayList;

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
                    UserModel model = (UserModel) premiumActivity.viewModel.userData.getValue();
                    int i = 0;
                    // A purchase needs loaded user data; without it, a short toast appears and no
                    // billing flow starts.
                    if (model == null) {
                        Toast.makeText(premiumActivity, "User not found", 0).show();
                    } else if (premiumActivity.productReady) {
                        ArrayList list = new ArrayList<>();
                        Log.d("PremiumActivity", "launchPurchase: product type: " + premiumActivity.selectedProduct.getProductType());
                        // A subscription needs the offer token taken from selectedOffer. For other
                        // product types the product details alone are used.
                        if (premiumActivity.selectedProduct.getProductType().equals("subs")) {
                            BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                            ProductDetails product = premiumActivity.selectedProduct;
                            paramsBuilder.setProductDetails(product);
                            String subscriptionToken = premiumActivity.selectedOffer.getOfferToken();
                            paramsBuilder.setOfferToken(subscriptionToken);
                            list.add(paramsBuilder.build());
                        } else {
                            BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                            ProductDetails product = premiumActivity.selectedProduct;
                            paramsBuilder.setProductDetails(product);
                            list.add(paramsBuilder.build());
                        }
                        // The params list holds exactly one product, so each click launches a
                        // purchase of a single item.
                        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
                        flowParams.setProductDetailsParamsList(list);
                        premiumActivity.billingClient.launchBillingFlow(premiumActivity, flowParams.build());
                    }
                    return;
                }
            default:
                {
                    // Implicit ACTION_VIEW intent: if no installed app can handle the address,
                    // startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                    this.activity.startActivity(intent);
                    return;
                }
        }
    }
}
