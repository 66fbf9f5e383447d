package holder;

import app.core.ActionHandler;
import app.recognition.BlockRenderer;
import app.recognition.RecognitionCallback;
import app.tasks.DispatchTask;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dorterio.mangatranslator.ui.SplashActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Three values and a kind. The constructor takes (third, first, second).
 * Kind 15: the splash screen's billing connection listener (third = SplashActivity, first = the
 * client that queries and acknowledges, second = the client handed to navigateNext).
 * Kind 14: the per-bubble recognition callback of the overlay (third = the ActionHandler drawing
 * the bubbles, first = the remaining bubbles, second = the canvas).
 */
public final class MultiHolder implements BillingClientStateListener, RecognitionCallback {
    public final int kind;
    public Object first;
    public Object second;
    public Object third;

    public MultiHolder(Object third, Object first, Object second, int kind, boolean flag) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d("SplashActivity", "onBillingSetupFinished: code " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Subscriptions first; the handler queries in-app purchases with its payload next.
            QueryPurchasesParams inAppParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
            ((BillingClient) first).queryPurchasesAsync(subsParams, new ActionHandler(inAppParams, 13, this));
            return;
        }
        // Billing cannot be used (no account on the device): warn and go on as a free user.
        new Handler(Looper.getMainLooper()).post(new DispatchTask(11, this));
        SplashActivity.navigateNext((SplashActivity) third, (BillingClient) second);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("SplashActivity", "onBillingServiceDisconnected: billing disconnected");
    }

    @Override
    public void onSuccess(ArrayList blockList) {
        ActionHandler handler = (ActionHandler) third;
        ((ArrayList) handler.payload).addAll(blockList);
        ((BlockRenderer) handler).draw((Iterator) first, (Canvas) second);
    }

    @Override
    public void onError(String error) {
        Log.d("TlxHelper", "recognize bubble: " + error);
        new Handler(Looper.getMainLooper()).post(new DispatchTask(9, this));
    }
}
