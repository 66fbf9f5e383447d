/*
 * Shows the price of the selected subscription plan on the premium screen's button and title.
 */
package app.premium;

import com.android.billingclient.api.ProductDetails;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

/**
 * Shows the price of the chosen subscription plan on the premium screen, like the lifetime label
 * of DispatchTask 27: option 1 is the monthly plan, any other the yearly one. Runs on the UI
 * thread.
 */
public final class PriceLabelTask implements Runnable {
    public final int option;
    public final PremiumActivity activity;
    public final ProductDetails.PricingPhase pricingPhase;

    public PriceLabelTask(int option, PremiumActivity activity, ProductDetails.PricingPhase pricingPhase) {
        this.option = option;
        this.activity = activity;
        this.pricingPhase = pricingPhase;
    }

    @Override
    public void run() {
        // For example, option 1 with a formatted price of "$4.99" gives "$4.99/Month"; any other
        // option gives "/Year".
        String label = pricingPhase.getFormattedPrice() + "/" + (option == 1 ? "Month" : "Year");
        // The views are changed here, so this must run on the UI thread.
        activity.primaryButton.setText("Subscribe Premium\nfor " + label);
        activity.titleText.setText("Subscribe Premium\nfor " + label);
    }
}
