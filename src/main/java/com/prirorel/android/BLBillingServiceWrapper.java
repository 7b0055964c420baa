/*
 * Routes four in-app billing calls (consume, SKU details, purchase list, buy intent) to one of two
 * clients built from the same service binder. When NativeEngine.VkPlatformActive() returns true,
 * the call goes to the VK payments wrapper; otherwise it goes to the plain IInAppBillingService
 * proxy. The platform check runs on every call, so the route can change between two calls. Both
 * clients are created in the constructor and cleared together on disconnect, so calls are only
 * valid between those two points.
 */
package com.prirorel.android;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.android.vending.billing.IInAppBillingService;
import com.vk.sdk.payments.VKIInAppBillingService;

public class BLBillingServiceWrapper
{
    BLBillingServiceWrapper(IBinder service)
    {
        // Both clients come from the same binder, so either route reaches the same bound remote
        // service.
        mVK_BillingWrapper = new VKIInAppBillingService(IInAppBillingService.Stub.asInterface(service));
        mBillingService = IInAppBillingService.Stub.asInterface(service);
    }
    public void onServiceDisconnected(ComponentName name)
    {
        // Clears both routes at once, so neither client outlives the connection.
        mBillingService = null;
        mVK_BillingWrapper = null;
    }
    public int consumePurchase(int apiVersion, @NonNull String packageName, @NonNull String purchaseToken) throws RemoteException
    {
        // Any RemoteException from the chosen client propagates to the caller unchanged.
        return NativeEngine.VkPlatformActive()? mVK_BillingWrapper.consumePurchase(apiVersion, packageName, purchaseToken): mBillingService.consumePurchase(apiVersion, packageName, purchaseToken);
    }
    public Bundle getSkuDetails(int apiVersion, @NonNull String packageName, @NonNull String type, @NonNull Bundle skusBundle) throws RemoteException
    {
        return NativeEngine.VkPlatformActive()? mVK_BillingWrapper.getSkuDetails(apiVersion, packageName, type, skusBundle): mBillingService.getSkuDetails(apiVersion, packageName, type, skusBundle);
    }
    public Bundle getPurchases(int apiVersion, @NonNull String packageName, @NonNull String type, @NonNull String continuationToken) throws RemoteException
    {
        return NativeEngine.VkPlatformActive()? mVK_BillingWrapper.getPurchases(apiVersion, packageName, type, continuationToken): mBillingService.getPurchases(apiVersion, packageName, type, continuationToken);
    }
    public Bundle getBuyIntent(int apiVersion, @NonNull String packageName, @NonNull String sku, @NonNull String type, @NonNull String developerPayload) throws RemoteException
    {
        return NativeEngine.VkPlatformActive()? mVK_BillingWrapper.getBuyIntent(apiVersion, packageName, sku, type, developerPayload): mBillingService.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }
    VKIInAppBillingService mVK_BillingWrapper;
    IInAppBillingService mBillingService;
}
