package com.prirorel.android;

import android.content.Intent;

import androidx.lifecycle.LifecycleObserver;

/**
 * Billing contract; as a LifecycleObserver, implementations can be registered to receive lifecycle
 * events alongside the explicit onResume and onNewIntent calls.
 */
public abstract class BLBillingClientInterface implements LifecycleObserver {
    public abstract void openSubscriptionsSettings();
    public abstract void openSubsDeeplink(String productId);
    public abstract void querySkuDetails(String[] skuIds, boolean isSubscription);
    public abstract void queryAllPurchases();
    public abstract void querySubsHistory();
    /**
     * isSubs tells the implementation whether to query subscriptions rather than one-time
     * purchases.
     */
    public abstract void queryPurchases(boolean isSubs);
    public abstract void purchaseInApp(String sku);
    public abstract void acknowledgePurchase(String purchaseToken);
    public abstract void consumePurchase(String purchaseToken);
    public abstract void restoreSubscription(String productId);
    /**
     * The two-argument form has no oldSkuToken.
     */
    public abstract void replaceSku(String oldSku, String sku);
    public abstract void replaceSku(String oldSku, String sku, String oldSkuToken);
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
