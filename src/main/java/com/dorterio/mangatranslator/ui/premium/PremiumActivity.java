/*
 * Runs the subscription purchase screen. onCreate loads the current user from the view model and
 * closes the screen if there is none. Otherwise it wires the plan chips and buttons, then builds a
 * BillingClient and starts its connection. The static helpers take the activity and change its
 * public fields: updateView hides the loading overlay and checks a plan chip, and setupProduct
 * picks a product from productList and takes its first offer and first pricing phase.
 * verifyPurchase locks the screen and acknowledges a purchase by its token. productList has to be
 * filled before setupProduct can choose anything.
 */
package com.dorterio.mangatranslator.ui.premium;

import app.premium.PremiumBillingListener;
import app.premium.PriceLabelTask;
import app.premium.PremiumClickListener;
import app.premium.PremiumCheckListener;
import app.ui.screens.BackPressCallback;
import app.browse.DispatchHolder;
import app.viewmodel.TranslateViewModel;
import info.InfoDialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import np.NPFog;

public class PremiumActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public TextView titleText;
    public MaterialButton primaryButton, secondaryButton;
    public ImageView backImage;
    public BaseApplication application;
    public TranslateViewModel viewModel;
    public BillingClient billingClient;
    /**
     * Raw list of ProductDetails. setupProduct reads index 0 for option 1 and index 1 for any
     * other option, so the other options need at least two entries.
     */
    public ArrayList productList;
    public ProductDetails selectedProduct;
    public ProductDetails.SubscriptionOfferDetails selectedOffer;
    /**
     * Set to true only by setupProduct, once a subscription offer has been found for the chosen
     * product.
     */
    public boolean productReady = false;
    public FrameLayout loadingLayout;
    public ProductDetails.OneTimePurchaseOfferDetails purchaseHelper;
    public UserModel user;
    public FirebaseFirestore firestore;
    /**
     * Starts true and is cleared by verifyPurchase when acknowledgement begins.
     */
    public boolean backEnabled = true;
    public Chip firstChip, secondChip, thirdChip;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NPFog.d(2120029027));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        application = (BaseApplication) getApplication();
        viewModel = new ViewModelProvider(this, application.viewModelFactory).get(TranslateViewModel.class);
        firestore = FirebaseFirestore.getInstance();
        titleText = findViewById(NPFog.d(2119700867));
        TextView tv = findViewById(NPFog.d(2119700985));
        primaryButton = findViewById(NPFog.d(2119700983));
        secondaryButton = findViewById(NPFog.d(2119700976));
        firstChip = findViewById(NPFog.d(2119700981));
        secondChip = findViewById(NPFog.d(2119700987));
        thirdChip = findViewById(NPFog.d(2119700982));
        backImage = findViewById(NPFog.d(2119700991));
        loadingLayout = findViewById(NPFog.d(2119700984));
        // The overlay stays up until updateView hides it, once the product list is known.
        loadingLayout.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new PremiumClickListener(this, 0));
        // Reads the current LiveData value without observing it. With no user, the screen closes
        // before any billing client is built, and the return stops the rest of onCreate from
        // running.
        user = (UserModel) viewModel.userData.getValue();
        if (user == null) {
            Toast.makeText(application, "User data not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        firstChip.setOnCheckedChangeListener(new PremiumCheckListener(this, 0));
        secondChip.setOnCheckedChangeListener(new PremiumCheckListener(this, 1));
        thirdChip.setOnCheckedChangeListener(new PremiumCheckListener(this, 2));
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // The Play Billing builder needs pending purchases enabled before build(); here this
        // covers one-time products only.
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        // Purchase updates from the billing client go to a DispatchHolder tagged 16 that holds
        // this activity.
        builder.setListener(new DispatchHolder(16, this));
        billingClient = builder.build();
        Log.d("PremiumActivity", "establishConnection: start connection");
        // The connection is set up asynchronously, and its result arrives at
        // PremiumBillingListener.
        billingClient.startConnection(new PremiumBillingListener(this));
        primaryButton.setOnClickListener(new PremiumClickListener(this, 1));
        secondaryButton.setOnClickListener(new PremiumClickListener(this, 2));
        // Registered with the activity as lifecycle owner, so the callback is dropped when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(1, this));
    }

    public static void setupProduct(PremiumActivity premiumActivity, int i) {
        // With no products loaded, the call does nothing and productReady stays false.
        if (premiumActivity.productList == null || premiumActivity.productList.isEmpty()) { return; }
        // Option 1 uses the first product, any other option the second one
        if (i == 1) { premiumActivity.selectedProduct = (ProductDetails) premiumActivity.productList.get(0);
        } else { premiumActivity.selectedProduct = (ProductDetails) premiumActivity.productList.get(1); }
        // A null product shows a dialog and closes the screen.
        if (premiumActivity.selectedProduct == null) {
            new InfoDialog("Info", "Product not available").show(premiumActivity.getSupportFragmentManager(), "prem_notav");
            premiumActivity.finish();
        } else {
            // A product with no subscription offers, for example a one-time product, is logged and
            // skipped, and productReady stays false.
            if (premiumActivity.selectedProduct.getSubscriptionOfferDetails() == null || premiumActivity.selectedProduct.getSubscriptionOfferDetails().isEmpty()) { Log.d("PremiumActivity", "setupProduct: subs offer list is empty"); return; }
            premiumActivity.selectedOffer = premiumActivity.selectedProduct.getSubscriptionOfferDetails().get(0);
            if (premiumActivity.selectedOffer == null) { Log.d("PremiumActivity", "setupProduct: offer null");
            } else {
                // productReady is set before the pricing phase is checked, so it is already true
                // when that phase turns out to be null.
                premiumActivity.productReady = true;
                ProductDetails.PricingPhase pc = premiumActivity.selectedOffer.getPricingPhases().getPricingPhaseList().get(0);
                if (pc == null) { Log.d("PremiumActivity", "setupProduct: pricing empty");
                } else { premiumActivity.runOnUiThread(new PriceLabelTask(i, premiumActivity, pc)); }
            }
        }
    }

    /**
     * The product list is known: the loading overlay goes and plan i (1 monthly, 2 yearly) is
     * checked, whose listener runs setupProduct.
     */
    public static void updateView(PremiumActivity premiumActivity, int i) {
        premiumActivity.loadingLayout.setVisibility(View.GONE);
        if (i == 1) { premiumActivity.firstChip.setChecked(true);
        } else { premiumActivity.secondChip.setChecked(true); }
    }

    public static void verifyPurchase(PremiumActivity premiumActivity, Purchase purchase) {
        Log.d("PremiumActivity", "verifyPurchase: json: " + purchase.getOriginalJson());
        StringBuilder productLog = new StringBuilder("verifyPurchase: product: ");
        List products = purchase.getProducts();
        // Only the first product id of the purchase is logged.
        Log.d("PremiumActivity", productLog.append((String) products.get(0)).toString());
        Log.d("PremiumActivity", "verifyPurchase: pur time: " + purchase.getPurchaseTime());
        Log.d("PremiumActivity", "verifyPurchase: token: " + purchase.getPurchaseToken());
        // The overlay is shown and back navigation blocked before acknowledging, so the screen
        // stays locked while the request is pending. If the token is null, the exception below
        // leaves both in place.
        premiumActivity.loadingLayout.setVisibility(View.VISIBLE);
        premiumActivity.backEnabled = false;
        String token = purchase.getPurchaseToken();
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
        // The acknowledgement result goes to a new PremiumBillingListener, the same class that
        // handles the connection result.
        premiumActivity.billingClient.acknowledgePurchase(acknowledgeParams, new PremiumBillingListener(premiumActivity));
    }
}
