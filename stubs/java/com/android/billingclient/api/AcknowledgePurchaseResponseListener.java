// Stand-in for the Play Billing library: answer to acknowledgePurchase.
package com.android.billingclient.api;

/**
 * Answered once per acknowledgePurchase, on the main looper here.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
