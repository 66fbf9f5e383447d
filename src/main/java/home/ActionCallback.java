package home;

import app.browse.DispatchHolder;
import app.core.ActionHandler;
import app.premium.PremiumCallback;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

/**
 * Answer to the premium screen's one-time product query, sent by the subscription handler
 * (ActionHandler 28, whose owner is the PremiumActivity). The details go to DispatchHolder, which
 * adds them to the screen's product list and shows the first plan.
 */
public final class ActionCallback implements ProductDetailsResponseListener {
    public final int kind;
    public final ActionHandler handler;

    public ActionCallback(int kind, ActionHandler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        PremiumActivity activity = (PremiumActivity) handler.owner;
        new DispatchHolder(kind, new PremiumCallback(activity)).onProductDetailsResponse(billingResult, productDetailsResult);
    }
}
