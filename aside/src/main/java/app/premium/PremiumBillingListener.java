// Library internals moved out of src/main/java/app/premium/PremiumBillingListener.java: Play Billing's QueryProductDetailsParams.Builder.build() checks written out; the app now calls the real build(). Not built.
import com.google.android.gms.internal.play_billing.r_2;
            // Building the query params with no product list throws, so the list must be set
            // first.
            if ((r_2) subsListBuilder.productList == null) {
                // Both checks use the same message, so the text alone does not show which builder
                // lacked its list.
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            /**
             * The in-app builder is checked second, so if both lists are missing, the
             * subscriptions check throws.
             */
            if ((r_2) inappListBuilder.productList == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
