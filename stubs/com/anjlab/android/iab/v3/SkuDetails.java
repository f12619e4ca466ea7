// Stand-in for the billing library (not served by any registry here): a product's store listing.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public String priceText;
}
