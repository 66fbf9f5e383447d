// Library internals moved out of src/main/java/com/dorterio/mangatranslator/ui/premium/PremiumActivity.java: Play Billing's Purchase.getProducts() written out in verifyPurchase; the app now calls the real method. Not built.
        ArrayList products = new ArrayList();
        JSONObject originalJsonObj = purchase.c;
        /**
         * A "productIds" array wins over a single "productId"; with neither key, or a "productIds"
         * value that is not an array, products stays empty.
         */
        if (originalJsonObj.has("productIds")) {
            JSONArray jsonProducts = originalJsonObj.optJSONArray("productIds");
            if (jsonProducts != null) {
                for (int i = 0; i < jsonProducts.length(); i++) {
                    // Each element is added as its string form, in array order.
                    products.add(jsonProducts.optString(i));
                }
            }
        } else if (originalJsonObj.has("productId")) {
            products.add(originalJsonObj.optString("productId"));
        }
