// Stand-in for the billing library (not served by any registry here): details of a purchase.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
