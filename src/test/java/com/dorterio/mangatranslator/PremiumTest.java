/*
 * Runs the premium screen from real app starts through the splash. It checks plan selection,
 * purchase outcomes and the user's premium flag and quota, both in the view model and in the
 * user's Firestore document. Each test gets a new AppHost. Owned purchases are set with
 * BillingClient.setOwnedPurchaseForTest before the screen or splash that looks for them.
 * startAtMain marks the intro done so the splash goes straight to MainActivity. Outcomes are read
 * from logged lines and from the quota: 20 while the user stays free, 1000 once a purchase is
 * acknowledged.
 */
package com.dorterio.mangatranslator;

import static com.dorterio.mangatranslator.AppHost.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dorterio.mangatranslator.model.UserModel;
import com.dorterio.mangatranslator.ui.IntroActivity;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import np.NPFog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The premium screen over the billing stand-in, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private AppHost host;
    private DocumentReference userDoc;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The tests read the stored quota back from this document.
        userDoc = FirebaseFirestore.getInstance().collection("users").document("device-1");
    }

    @Test
    public void freeUserSeesThePlansAndStaysFreeAfterThePurchaseFlow() throws Exception {
        // First start: the intro's last slide goes to the premium offer through the main screen.
        IntroActivity intro = host.follow(host.launch(SplashActivity.class, new Intent()));
        // Four clicks on next reach the intro's last slide, where the premium button is.
        for (int i = 0; i < 4; i++) {
            intro.nextButton.performClick();
            AppHost.idle();
        }
        intro.findViewById(R.id.intro_premium_button).performClick();
        // The premium button leads to MainActivity, which starts PremiumActivity; each follow
        // returns the next activity started.
        MainActivity main = host.follow(intro);
        PremiumActivity premium = host.follow(main);

        assertEquals(3, premium.productList.size());
        assertEquals(View.GONE, premium.loadingLayout.getVisibility());
        assertTrue(premium.firstChip.isChecked());
        assertEquals("Subscribe Premium\nfor $2.99/Month", premium.primaryButton.getText().toString());
        premium.secondChip.setChecked(true);
        // The yearly price is read from the title here, while the monthly and lifetime prices are
        // read from the primary button.
        assertEquals("Subscribe Premium\nfor $24.99/Year", premium.titleText.getText().toString());
        premium.thirdChip.setChecked(true);
        AppHost.idle();
        assertEquals("Subscribe Premium\nfor $49.99/Lifetime", premium.primaryButton.getText().toString());
        // Leaves the yearly plan selected, so the purchase below is for the yearly subscription
        // product.
        premium.secondChip.setChecked(true);

        premium.primaryButton.performClick();
        AppHost.idle();
        assertEquals("mangatranslator_subs_year", premium.selectedProduct.getProductId());
        assertTrue(logged("launchPurchase: product type: subs"));
        // The flow ends with an empty purchase list, so the user stays free with a quota of 20 in
        // both the view model and Firestore.
        assertTrue(logged("onPurchasesUpdated: list empty/null"));
        UserModel user = premium.viewModel.userData.getValue();
        assertFalse(user.isPremium());
        assertEquals(20L, user.getQuota());
        assertEquals(20L, (long) userDoc.get().getResult().getLong("quota"));

        premium.secondaryButton.performClick();
        // The secondary button opens the store's account subscriptions page.
        assertEquals("https://play.google.com/store/account/subscriptions",
                shadowOf(premium).getNextStartedActivity().getData().toString());
        premium.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(premium.isFinishing());
    }

    @Test
    public void ownedSubscriptionIsAcknowledgedAndMakesTheUserPremium() throws Exception {
        startAtMain();
        MainActivity main = host.follow(host.launch(SplashActivity.class, new Intent()));
        assertFalse(main.viewModel.userData.getValue().isPremium());

        // Set only after MainActivity is up, so the splash found nothing and the premium screen is
        // the first to meet this unacknowledged subscription.
        BillingClient.setOwnedPurchaseForTest(new Purchase(
                "{\"productId\":\"mangatranslator_subs\",\"purchaseToken\":\"token-1\",\"acknowledged\":false}", ""));
        main.findViewById(NPFog.d(2119701465)).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Built by hand without visible(), so the main looper can be stepped before the screen is
        // shown.
        ActivityController<PremiumActivity> controller = Robolectric.buildActivity(PremiumActivity.class, open).create().start().resume();
        PremiumActivity premium = controller.get();
        // Runs at most 50 main-looper tasks, one at a time, and stops as soon as backEnabled turns
        // false. This leaves the screen mid-verification for the checks below.
        for (int i = 0; i < 50 && premium.backEnabled; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Being verified: the overlay shows and back is blocked.
        assertEquals(View.VISIBLE, premium.loadingLayout.getVisibility());
        premium.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(premium.isFinishing());

        // Made visible only now; the loop then waits up to 300 rounds of 10 ms for the tagged
        // dialog.
        controller.visible();
        for (int i = 0; i < 300 && premium.getSupportFragmentManager().findFragmentByTag("dialog_subs") == null; i++) {
            Thread.sleep(10);
            AppHost.idle();
        }
        assertNotNull(premium.getSupportFragmentManager().findFragmentByTag("dialog_subs"));
        assertEquals(View.GONE, premium.loadingLayout.getVisibility());
        UserModel user = premium.viewModel.userData.getValue();
        assertTrue(user.isPremium());
        // Once acknowledged, the user is premium with a quota of 1000, also stored; back now
        // finishes the screen.
        assertEquals(1000L, user.getQuota());
        assertEquals(1000L, (long) userDoc.get().getResult().getLong("quota"));
        premium.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(premium.isFinishing());

        // The next start finds the (now acknowledged) subscription at the splash check.
        main = host.follow(host.launch(SplashActivity.class, new Intent()));
        user = main.viewModel.userData.getValue();
        assertTrue(user.isPremium());
        assertEquals(1000L, user.getQuota());
    }

    @Test
    public void splashAcknowledgesAnOwnedLifetimePurchase() throws Exception {
        // Set before any start, so the splash is the first to find the lifetime purchase.
        BillingClient.setOwnedPurchaseForTest(new Purchase(
                "{\"productId\":\"mangatranslatorx_lifetime\",\"purchaseToken\":\"token-2\",\"acknowledged\":false}", ""));
        startAtMain();
        SplashActivity splash = host.launch(SplashActivity.class, new Intent());
        // The splash has already made the user premium before MainActivity opens.
        assertTrue(splash.userModel.isPremium());
        assertTrue(logged("onAcknowledgePurchaseResponse: kind 13 code 0"));
        MainActivity main = host.follow(splash);
        assertEquals(1000L, main.viewModel.userData.getValue().getQuota());
        assertEquals(1000L, (long) userDoc.get().getResult().getLong("quota"));
    }

    private static void startAtMain() {
        // apply updates the in-memory preferences at once, so the next splash reads introComplete
        // as true.
        ProfileTest.app().preferences.edit().putBoolean("introComplete", true).apply();
    }
}
