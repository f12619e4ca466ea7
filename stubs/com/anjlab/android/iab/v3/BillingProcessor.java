// Stand-in for the billing library (not served by any registry here). No store can be reached,
// so it answers unpaid: nothing is owned, every purchase ends in onBillingError, and no product
// has listing details.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BillingProcessor {

    /** The store's "billing unavailable" answer. */
    private static final int BILLING_UNAVAILABLE = 3;

    /** Products the store reports owned; with no store it stays empty. */
    static final Set<String> owned = new HashSet<>();

    private final IBillingHandler handler;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        handler.onBillingInitialized();
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        return false;
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_UNAVAILABLE, null);
        return false;
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
