package com.prirorel.android;

import android.content.Intent;

import androidx.lifecycle.LifecycleObserver;

/**
 * Billing contract; as a LifecycleObserver, implementations can be registered to receive lifecycle
 * events alongside the explicit onResume and onNewIntent calls.
 */
public abstract class BLBillingClientInterface implements LifecycleObserver {
    public abstract void openSubscriptionsSettings();
    public abstract void openSubsDeeplink(String url);
    public abstract void querySkuDetails(String[] skuIds, boolean isSubscription);
    public abstract void queryAllPurchases();
    public abstract void querySubsHistory();
    /**
     * isOnResume tells the implementation whether the query comes from a resume rather than an
     * explicit request.
     */
    public abstract void queryPurchases(boolean isOnResume);
    public abstract void purchaseInApp(String skuDetailsJson);
    public abstract void acknowledgePurchase(String purchaseToken);
    public abstract void consumePurchase(String purchaseToken);
    public abstract void restoreSubscription(String oldSkuDetailsJson);
    /**
     * The two-argument form has no additionalInfo.
     */
    public abstract void replaceSku(String oldSkuDetailsJson, String newSkuDetailsJson);
    public abstract void replaceSku(String oldSkuDetailsJson, String newSkuDetailsJson, String additionalInfo);
    /**
     * Called if there is new intent received.
     */
    public abstract void onNewIntent();
    /**
     * Called when user resumes lifecycle.
     */
    public abstract void onResume();
    public abstract boolean isReady();
    public abstract void startResolveBillingError();
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
