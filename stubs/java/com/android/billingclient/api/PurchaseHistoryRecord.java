// Stand-in for the Play Billing library: one past purchase, consumed or not.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private final Purchase mPurchase;

    PurchaseHistoryRecord(Purchase purchase) {
        mPurchase = purchase;
    }

    public String getPurchaseToken() {
        return mPurchase.getPurchaseToken();
    }
}
