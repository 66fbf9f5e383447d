/*
 * Reacts to a toggle being checked on the premium screen, according to a mode fixed at
 * construction. Modes 0 and 1 pass product choice 1 or 2 to PremiumActivity.setupProduct. Any
 * other mode selects the third entry of the activity's product list as a one-time purchase. In
 * every mode, unchecking a toggle does nothing.
 */
package app.premium;

import app.tasks.DispatchTask;

import com.android.billingclient.api.ProductDetails;

import info.InfoDialog;

import android.widget.CompoundButton;

import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

public final class PremiumCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final PremiumActivity activity;

    public PremiumCheckListener(PremiumActivity premiumActivity, int i) {
        this.mode = i;
        this.activity = premiumActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 0:
                if (z) {
                    PremiumActivity.setupProduct(this.activity, 1);
                    return;
                }
                return;
            case 1:
                if (z) {
                    PremiumActivity.setupProduct(this.activity, 2);
                    return;
                }
                return;
            default:
                if (z) {
                    PremiumActivity premiumActivity = this.activity;
                    // At least three products must be loaded before index 2 can be read. Otherwise
                    // the user gets an info dialog and the activity finishes.
                    if (premiumActivity.productList.size() < 3) {
                        new InfoDialog("Info", "Product not available").show(premiumActivity.getSupportFragmentManager(), "prem_notav");
                        premiumActivity.finish();
                        return;
                    }
                    ProductDetails product = (ProductDetails) premiumActivity.productList.get(2);
                    // selectedProduct is assigned before the null check, so a null entry still
                    // overwrites any earlier selection.
                    premiumActivity.selectedProduct = product;
                    if (product == null) {
                        new InfoDialog("Info", "Product not available").show(premiumActivity.getSupportFragmentManager(), "prem_notav");
                        premiumActivity.finish();
                        return;
                    } else if ((premiumActivity.purchaseHelper = product.getOneTimePurchaseOfferDetails()) != null) {
                        premiumActivity.runOnUiThread(new DispatchTask(27, premiumActivity));
                        return;
                    }
                }
                return;
        }
    }
}
