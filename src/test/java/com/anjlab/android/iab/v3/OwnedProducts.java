package com.anjlab.android.iab.v3;

/** Test-only: marks products owned in the billing stand-in, as a store would report them. */
public final class OwnedProducts {

    private OwnedProducts() {
    }

    public static void own(String productId) {
        BillingProcessor.owned.add(productId);
    }

    public static void clear() {
        BillingProcessor.owned.clear();
    }
}
