package app.support;

import values.Callback;

import app.drawer.AcknowledgeParams;
import app.drawer.BillingClient;
import app.drawer.BillingResult;
import app.drawer.DefaultDrawer;
import app.drawer.PurchasesListener;
import app.core.ActionHandler;
import premium.PremiumState;
import render.RenderPipeline;
import app.recognition.RecognitionListener;
import tasks.DeferredTask;
import app.tasks.MessageSink;
import checks.IteratorUtils;

import com.android.billingclient.api.Purchase;
import com.dorterio.mangatranslator.ui.SplashActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ActionBridge implements MessageSink, RecognitionListener, PurchasesListener {

    public Object delegate;

    @Override
    public void onError(String s) {
        new Handler(Looper.getMainLooper())
                .post(new DeferredTask(13, this, s, false));
    }

    @Override
    public void onQueryPurchases(BillingResult billingResult, List list) {
        if (billingResult.responseCode == 0) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                Purchase purchase = (Purchase) iterator.next();
                int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                if (purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.c.optBoolean("acknowledged", true)) {
                    String token = purchase.getPurchaseToken();
                    if (token == null) throw new IllegalArgumentException("Purchase token must be set");
                    AcknowledgeParams params = new AcknowledgeParams();
                    params.purchaseToken = token;
                    ((BillingClient) ((PremiumState) ((ActionHandler) delegate).owner).ackClient).acknowledgePurchase(params, new Callback(13, this));
                }
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    ((SplashActivity) ((PremiumState) ((ActionHandler) delegate).owner).activity).userModel.setPremium(true);
                }
            }
            Log.d("SplashActivity", "onQueryPurchasesResponse: billing check premium inApp: " + ((SplashActivity) ((PremiumState) ((ActionHandler) delegate).owner).activity).userModel.isPremium());
        }
        PremiumState owner = (PremiumState) ((ActionHandler) delegate).owner;
        SplashActivity.navigateNext((SplashActivity) owner.activity, (BillingClient) owner.billingClient);
    }

    @Override
    public void showBlocks(Iterator blocks, Canvas canvas) {
        Log.d("TlxHelper", "recognizeComplete: local recog... ");
        RenderPipeline pipeline = (RenderPipeline) delegate;
        if (pipeline.mode == 1) {
            ArrayList blockList = IteratorUtils.toList(blocks);
            pipeline.blockSorter.sortBlocks(blockList, pipeline.bitmap.getWidth(), pipeline.bitmap.getHeight());
            Bitmap bitmapRgb = pipeline.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            DefaultDrawer.wipeExteriorAndDraw(bitmapRgb, blockList, canvas, false);
            Iterator sortedIterator = blockList.iterator();
            RenderPipeline.renderSorted(pipeline, pipeline.bitmap, pipeline.blockSorter, sortedIterator, canvas);
        } else {
            RenderPipeline.renderUnsorted(pipeline, pipeline.bitmap, pipeline.blockSorter, blocks, canvas);
        }
    }

    public void onScreenCaptured(Bitmap bitmap) {
        Log.d("ScreenService", "tlxComplete: tlx complete");
        new Handler(Looper.getMainLooper()).post(new DeferredTask(15, this, bitmap, false));
    }

    public ActionBridge(Object delegate) { this.delegate = delegate; }
}
