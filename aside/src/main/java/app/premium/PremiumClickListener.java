// Library internals moved out of src/main/java/app/premium/PremiumClickListener.java: Play Billing's ProductDetailsParams.Builder and BillingFlowParams.Builder bodies written out in the buy branch; the app now calls the real builders. Not built.
import app.models.PendingPurchasesParams;
import com.google.android.gms.internal.play_billing.r_2;
                            // A one-time offer token is set first but is replaced by the
                            // subscription token just below.
                            if (product.getOneTimePurchaseOfferDetails() != null) {
                                // b is copied into paramsBuilder.offerToken only when it is not
                                // null, and a null leaves the builder's earlier token in place.
                                String offerToken = product.getOneTimePurchaseOfferDetails().b;
                                if (offerToken != null) {
                                    paramsBuilder.offerToken = offerToken;
                                }
                            }
                            // An empty subscription token throws from the click handler instead of
                            // launching the flow.
                            if (TextUtils.isEmpty(subscriptionToken)) {
                                throw new IllegalArgumentException("offerToken can not be empty");
                            }
                            /**
                             * The product details must already be on the builder. This check comes
                             * after the token check, so an empty subscription token is reported
                             * first.
                             */
                            if ((ProductDetails) paramsBuilder.productDetails == null) {
                                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                            }
                            // One-time products use their offer token only when one exists;
                            // otherwise the builder keeps its default.
                            if (product.getOneTimePurchaseOfferDetails() != null) {
                                // b is read again here, and a null b keeps the builder's current
                                // token.
                                String offerToken = product.getOneTimePurchaseOfferDetails().b;
                                if (offerToken != null) {
                                    paramsBuilder.offerToken = offerToken;
                                }
                            }
                            /**
                             * Both details checks use the same message, so the message does not
                             * tell which one failed.
                             */
                            if ((ProductDetails) paramsBuilder.productDetails == null) {
                                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                            }
                        // The params are copied so the checks and the flow use the same list; it
                        // must be non-empty and hold no nulls.
                        ArrayList paramsList = new ArrayList<>(list);
                        /**
                         * empty is computed once and reused when hasProductInfo is set below.
                         */
                        boolean empty = paramsList.isEmpty();
                        /**
                         * An empty copy fails here, before the null scan and before the flow
                         * builder is created.
                         */
                        if (empty) {
                            throw new IllegalArgumentException("Details of the products must be provided.");
                        }
                        /**
                         * Every entry is checked, so one null anywhere stops the flow before it
                         * launches.
                         */
                        for (ProductDetailsParams params : (ArrayList<ProductDetailsParams>) paramsList) {
                            if (params == null) {
                                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                            }
                        }
                        FlowParamsBuilder flowParams = new FlowParamsBuilder(2);
                        // Records whether the first product has non-empty details; it is false
                        // when the list is empty.
                        flowParams.hasProductInfo = !empty && !((ProductDetailsParams) paramsList.get(0)).a.d().isEmpty();
                        // Old purchase data and an external transaction id exclude each other;
                        // both come from null here, so the check passes.
                        int oldPurchaseGiven = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null) ? 1 : i;
                        boolean noExternalId = TextUtils.isEmpty(null);
                        /**
                         * The throw needs both old purchase data and a non-empty external id, so
                         * either one alone is allowed.
                         */
                        if (oldPurchaseGiven != 0 && !noExternalId) {
                            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                        }
                        flowParams.updateParams = new PendingPurchasesParams(2);
                        /**
                         * extraProducts is given a fresh empty list instead of being left unset.
                         */
                        flowParams.extraProducts = new ArrayList<>();
                        // The flow gets its own copy of the validated params list.
                        flowParams.productParamsList = r_2.p(paramsList);
                        /**
                         * launchBillingFlow runs only after every check above has passed, since
                         * each failed check throws out of the click handler first. premiumActivity
                         * supplies both the client and the activity argument.
                         */
                        premiumActivity.billingClient.launchBillingFlow(premiumActivity, flowParams);
