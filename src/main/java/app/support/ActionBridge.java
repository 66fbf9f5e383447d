/*
 * One adapter object implements three listener interfaces and routes each callback to whatever
 * object sits in delegate, which changes meaning by callback. Purchase results expect an
 * ActionHandler whose owner is a MultiHolder, recognized text blocks expect a TlxHelper, and tab
 * selection expects a MainActivity. Error and screen-capture callbacks are reposted to the main
 * looper as DeferredTask objects carrying this bridge and the payload. Because delegate is an
 * untyped Object cast at every use, each instance must be built with the delegate type its
 * callbacks need, or a ClassCastException is thrown.
 */
package app.support;

import app.callbacks.Callback;

import app.browse.HistoryFragment;
import app.browse.HomeFragment;
import app.browse.HomeFragment2;
import app.browse.ProfileFragment;
import app.drawer.DefaultDrawer;
import app.core.ActionHandler;
import holder.MultiHolder;
import tlx.TlxHelper;
import app.recognition.RecognitionListener;
import tasks.DeferredTask;
import app.common.IteratorUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dorterio.mangatranslator.ui.SplashActivity;
import com.dorterio.mangatranslator.ui.main.MainActivity;
import com.google.android.material.navigation.NavigationBarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;

public class ActionBridge implements RecognitionListener, PurchasesResponseListener, NavigationBarView.OnItemSelectedListener {

    /**
     * Public and untyped, so each callback casts it to the type it needs.
     */
    public Object delegate;

    @Override
    public void onError(String s) {
        // Posting to the main looper makes the DeferredTask run on the main thread, whatever
        // thread reported the error.
        new Handler(Looper.getMainLooper())
                .post(new DeferredTask(13, this, s, false));
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // Any other response code skips the purchase list entirely and leaves the premium flag as
        // it was.
        if (billingResult.getResponseCode() == 0) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                int purchaseState = purchase.getPurchaseState();
                // Pending or other non-purchased states are neither acknowledged nor counted as
                // premium.
                if (purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    String token = purchase.getPurchaseToken();
                    if (token == null) throw new IllegalArgumentException("Purchase token must be set");
                    // Acknowledgement uses the BillingClient in the holder's first slot, while
                    // navigation below uses the one in its second slot.
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                    ((BillingClient) ((MultiHolder) ((ActionHandler) delegate).owner).first).acknowledgePurchase(params, new Callback(13, this));
                }
                // Premium is granted for every purchased item, acknowledged or not, and is never
                // reset to false here.
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    ((SplashActivity) ((MultiHolder) ((ActionHandler) delegate).owner).third).userModel.setPremium(true);
                }
            }
            Log.d("SplashActivity", "onQueryPurchasesResponse: billing check premium inApp: " + ((SplashActivity) ((MultiHolder) ((ActionHandler) delegate).owner).third).userModel.isPremium());
        }
        // Navigation runs whether or not the billing query succeeded, so the splash screen always
        // moves on.
        MultiHolder owner = (MultiHolder) ((ActionHandler) delegate).owner;
        SplashActivity.navigateNext((SplashActivity) owner.third, (BillingClient) owner.second);
    }

    @Override
    public void showBlocks(Iterator blocks, Canvas canvas) {
        Log.d("TlxHelper", "recognizeComplete: local recog... ");
        TlxHelper pipeline = (TlxHelper) delegate;
        if (pipeline.mode == 1) {
            // The iterator is copied into a list because the blocks are walked more than once in
            // this branch.
            ArrayList blockList = IteratorUtils.toList(blocks);
            pipeline.drawer.computeMedianSize(blockList, pipeline.sourceBitmap.getWidth(), pipeline.sourceBitmap.getHeight());
            // Passing true to copy gives a mutable bitmap, and sourceBitmap itself is not the one
            // handed to wipeExteriorAndDraw.
            Bitmap bitmapRgb = pipeline.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            DefaultDrawer.wipeExteriorAndDraw(bitmapRgb, blockList, canvas, false);
            // A fresh iterator is needed because the original was consumed by toList.
            Iterator sortedIterator = blockList.iterator();
            TlxHelper.renderErased(pipeline, pipeline.sourceBitmap, pipeline.drawer, sortedIterator, canvas);
        } else {
            // In every mode other than 1, the unconsumed original iterator goes straight to
            // renderOverlay.
            TlxHelper.renderOverlay(pipeline, pipeline.sourceBitmap, pipeline.drawer, blocks, canvas);
        }
    }

    /**
     * Bottom navigation of MainActivity (delegate): each tab's fragment under its own tag. Any
     * item id not listed falls through to the browse fragment.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        MainActivity activity = (MainActivity) delegate;
        if (itemId == 2131296393) {
            // A new fragment instance is created on every selection, including reselecting the
            // current tab.
            MainActivity.showFragment(activity, new HomeFragment2(), "main_home1");
        } else {
            if (item.getItemId() == 2131296394) {
                MainActivity.showFragment(activity, new ProfileFragment(), "main_profile1");
            } else if (item.getItemId() == 2131296392) {
                MainActivity.showFragment(activity, new HistoryFragment(), "main_history1");
            } else {
                MainActivity.showFragment(activity, new HomeFragment(), "main_browse1");
            }
        }
        // true shows the item as selected
        return true;
    }

    public void onScreenCaptured(Bitmap bitmap) {
        Log.d("ScreenService", "tlxComplete: tlx complete");
        // Like onError, the captured bitmap is handed to a DeferredTask on the main thread.
        new Handler(Looper.getMainLooper()).post(new DeferredTask(15, this, bitmap, false));
    }

    public ActionBridge(Object delegate) { this.delegate = delegate; }
}
