package com.dorterio.mangatranslator.ui.premium;

import I0.a_2;
import I0.c_2;
import I0.d_2;
import I0.h;
import I0.i_2;
import I0.l_2;
import app.premium.PremiumBillingListener;
import app.premium.PremiumClickListener;
import app.premium.PremiumCheckListener;
import app.ui.screens.BackPressCallback;
import app.browse.DispatchHolder;
import app.codec.LanguageState;
import viewmodel.TranslateViewModel;
import alert.InfoDialog;
import billing.PendingPurchasesConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.f_2;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dorterio.mangatranslator.base.BaseApplication;
import com.dorterio.mangatranslator.model.UserModel;

import f.k_2;

import java.util.ArrayList;

import np.NPFog;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumActivity extends k_2 {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public TextView titleText;
    public MaterialButton primaryButton, secondaryButton;
    public ImageView backImage;
    public BaseApplication application;
    public TranslateViewModel viewModel;
    public d_2 billingClient;
    public ArrayList productList;
    public l_2 selectedProduct;
    public I0.k_2 selectedOffer;
    public boolean productReady = false;
    public FrameLayout loadingLayout;
    public h purchaseHelper;
    public UserModel user;
    public FirebaseFirestore firestore;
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
        loadingLayout.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new PremiumClickListener(this, 0));
        user = (UserModel) viewModel.userData.d();
        if (user == null) {
            Toast.makeText(application, "User data not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        new LanguageState();
        firstChip.setOnCheckedChangeListener(new PremiumCheckListener(this, 0));
        secondChip.setOnCheckedChangeListener(new PremiumCheckListener(this, 1));
        thirdChip.setOnCheckedChangeListener(new PremiumCheckListener(this, 2));
        c_2 builder = new c_2(this);
        builder.b = new PendingPurchasesConfig(2);
        builder.c = new DispatchHolder(16, this);
        billingClient = builder.a();
        Log.d("PremiumActivity", "establishConnection: start connection");
        billingClient.f(new PremiumBillingListener(this));
        primaryButton.setOnClickListener(new PremiumClickListener(this, 1));
        secondaryButton.setOnClickListener(new PremiumClickListener(this, 2));
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(1, this));
    }

    public static void setupProduct(PremiumActivity premiumActivity, int i) {
        if (premiumActivity.productList == null || premiumActivity.productList.isEmpty()) { return; }
        // Option 1 uses the first product, any other option the second one
        if (i == 1) { premiumActivity.selectedProduct = (l_2) premiumActivity.productList.get(0);
        } else { premiumActivity.selectedProduct = (l_2) premiumActivity.productList.get(1); }
        if (premiumActivity.selectedProduct == null) {
            new InfoDialog("Info", "Product not available").i(premiumActivity.getSupportFragmentManager(), "prem_notav");
            premiumActivity.finish();
        } else {
            if (premiumActivity.selectedProduct.i == null || premiumActivity.selectedProduct.i.isEmpty()) { Log.d("PremiumActivity", "setupProduct: subs offer list is empty"); return; }
            premiumActivity.selectedOffer = (I0.k_2) premiumActivity.selectedProduct.i.get(0);
            if (premiumActivity.selectedOffer == null) { Log.d("PremiumActivity", "setupProduct: offer null");
            } else {
                premiumActivity.productReady = true;
                i_2 pc = (i_2) premiumActivity.selectedOffer.b.a.get(0);
                if (pc == null) { Log.d("PremiumActivity", "setupProduct: pricing empty");
                } else { premiumActivity.runOnUiThread(new f_2(i, 2, premiumActivity, pc)); }
            }
        }
    }

    public static void verifyPurchase(PremiumActivity premiumActivity, Purchase purchase) {
        Log.d("PremiumActivity", "verifyPurchase: json: " + purchase.a);
        StringBuilder productLog = new StringBuilder("verifyPurchase: product: ");
        ArrayList products = new ArrayList();
        JSONObject originalJsonObj = purchase.c;
        if (originalJsonObj.has("productIds")) {
            JSONArray jsonProducts = originalJsonObj.optJSONArray("productIds");
            if (jsonProducts != null) {
                for (int i = 0; i < jsonProducts.length(); i++) {
                    products.add(jsonProducts.optString(i));
                }
            }
        } else if (originalJsonObj.has("productId")) {
            products.add(originalJsonObj.optString("productId"));
        }
        Log.d("PremiumActivity", productLog.append((String) products.get(0)).toString());
        Log.d("PremiumActivity", "verifyPurchase: pur time: " + originalJsonObj.optLong("purchaseTime"));
        Log.d("PremiumActivity", "verifyPurchase: token: " + purchase.a());
        premiumActivity.loadingLayout.setVisibility(View.VISIBLE);
        premiumActivity.backEnabled = false;
        String token = purchase.a();
        if (token == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        a_2 acknowledgeParams = new a_2();
        acknowledgeParams.a = token;
        premiumActivity.billingClient.a(acknowledgeParams, new PremiumBillingListener(premiumActivity));
    }
}
