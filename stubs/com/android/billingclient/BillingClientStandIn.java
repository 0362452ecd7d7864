// Stand-in for Google Play Billing (com.android.billingclient), which is not served here.
// Every purchase answers "not purchased" at once, so nothing is ever credited.
package com.android.billingclient;

public class BillingClientStandIn {
    public static final int RESULT_PURCHASED = 0;
    public static final int RESULT_NOT_PURCHASED = 1;

    public interface Listener {
        void onPurchaseResult(String sku, int resultCode);
    }

    public static void purchase(String sku, Listener listener) {
        listener.onPurchaseResult(sku, RESULT_NOT_PURCHASED);
    }
}
