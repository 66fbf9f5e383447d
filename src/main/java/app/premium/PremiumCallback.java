/*
 * Holds a reference to the premium screen so the one-time product details can be added to its
 * list.
 */
package app.premium;

import com.dorterio.mangatranslator.ui.premium.PremiumActivity;

/** The premium screen whose product list the one-time product details are added to. */
public final class PremiumCallback {
    public final PremiumActivity activity;

    public PremiumCallback(PremiumActivity activity) {
        this.activity = activity;
    }
}
