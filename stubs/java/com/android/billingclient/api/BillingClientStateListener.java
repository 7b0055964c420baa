// Stand-in for the Play Billing library: told when the stand-in connection is set up or dropped.
package com.android.billingclient.api;

/**
 * onBillingServiceDisconnected fires here only through BillingClient.disconnectForTest.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
