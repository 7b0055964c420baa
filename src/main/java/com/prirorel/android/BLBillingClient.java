/*
 * Wraps the Play Billing client as a lifecycle-bound singleton. It connects on create, reconnects
 * with doubling delays on a background thread, and passes SKU prices, purchases, cancellations and
 * subscription history to NativeEngine. querySkuDetails fills a details cache that purchaseInApp
 * and replaceSku need before they mark a SKU as interactive and launch a billing flow on
 * MainActivity.mSingleton. Results come back in onPurchasesUpdated or PurchasesListener, where a
 * purchase matching the interactive SKU is delivered at once and any other is held for 10 seconds.
 * create() must run first, because it builds the client and the reconnect thread that every other
 * method uses.
 */
package com.prirorel.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as the purchase-update, SKU-details and connection-state listener, so setup
 * results, disconnects, price lists and purchase results all land on the same object and share its
 * fields.
 */
public class BLBillingClient extends BLBillingClientInterface implements PurchasesUpdatedListener, SkuDetailsResponseListener, BillingClientStateListener {
    private static final String TAG = "BLBillingClient";
    /**
     * Null until create() runs, so every method that touches it requires the ON_CREATE event to
     * have fired first.
     */
    private BillingClient mBillingClient;
    private Application mApp;

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance published by
     * another thread.
     */
    private static volatile BLBillingClient mInstance = null;
    /**
     * Number of querySkuDetails calls still waiting for a response. It goes up in querySkuDetails
     * and down in onSkuDetailsResponse, and the response that brings it to zero sends the
     * fetch-finished notice.
     */
    private int mSkuRequestsCount = 0;
    /**
     * Maps a SKU id to its latest details. reportIapPrice fills it and querySkuDetails removes the
     * queried ids first, so a SKU is missing from the start of its query until the response
     * arrives, and purchaseInApp or replaceSku then cancel.
     */
    private Map<String, SkuDetails> mSkusWithSkuDetails = new HashMap<String, SkuDetails>();
    /**
     * Maps a subscription SKU to its latest purchased Purchase, filled from purchase updates and
     * subscription queries. The two-argument replaceSku reads the old purchase token from here.
     */
    private Map<String, Purchase> mSubsPurchases = new HashMap<String, Purchase>();
    /**
     * Set whenever a purchase that isn't in the PURCHASED state is seen; onResume re-queries both
     * purchase types while it is true.
     */
    private boolean mHasPendingPurchase = false;
    /**
     * SKU of the billing flow this class launched most recently. A purchase whose first SKU equals
     * it counts as interactive and is delivered at once. It is cleared on delivery and on any
     * cancel.
     */
    @Nullable private String mInteractiveSku;
    /**
     * Data of a non-interactive purchase waiting out its 10 second delay, paired with
     * mDelayedDataSignature. A newer non-interactive purchase overwrites both fields.
     */
    @Nullable private String mDelayedPurchaseData;
    @Nullable private String mDelayedDataSignature;

    /**
     * Its looper runs the delayed reconnect attempts, off the main thread. It is started in
     * create() and quit in destroy().
     */
    private HandlerThread mRestoreConnectionThread;
    /**
     * Stops a second reconnect from being scheduled while one is pending. onBillingSetupFinished
     * clears it.
     */
    private boolean mRestoringConnection = false;
    /**
     * Number of reconnects scheduled since the last successful setup. It sets the delay length and
     * stops retries once it reaches 8.
     */
    private int mRetryCount = 0;


    /**
     * Package-private; other callers go through getInstance so that one client and one connection
     * are shared.
     */
    BLBillingClient(Application application) {
        mApp = application;
    }

    /**
     * Double-checked locking. Only the first caller's application is stored, and the argument of
     * any later call is ignored.
     */
    public static BLBillingClient getInstance(Application application) {
        if (mInstance == null) {
            synchronized (BLBillingClient.class) {
                if (mInstance == null) {
                    mInstance = new BLBillingClient(application);
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds the client with this object as the purchase listener. Pending purchases are enabled,
     * so purchases in a non-purchased state can arrive and set mHasPendingPurchase. The reconnect
     * thread starts before the first startConnection so that a failed setup can post a retry onto
     * its looper.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");

        mBillingClient = BillingClient.newBuilder(mApp)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        mRestoreConnectionThread = new HandlerThread(String.format("BillingRestoreConnectionThread"), android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mRestoreConnectionThread.start();

        // start connection
        if (!mBillingClient.isReady()) {
            Log.d(TAG, "Start connection...");
            mBillingClient.startConnection(this);// 通讯连接 onBillingSetupFinished
        }
    }

    /**
     * Ends the connection only when it is ready. Quitting the thread drops any reconnect that is
     * posted but hasn't run yet.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (mBillingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            mBillingClient.endConnection();
        }
        mRestoreConnectionThread.quit();
    }

    @Override
    public boolean isReady() {
        return mBillingClient.isReady();
    }

    /**
     * Clears the restoring flag before it checks the code, so that a failed attempt can schedule
     * the next retry instead of being blocked by the flag that tryRestoreConnection set. Success
     * resets the backoff.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        mRestoringConnection = false;

        if (responseCode == BillingClient.BillingResponseCode.OK) {// 若 成功 则 重试次数为 0
            mRetryCount = 0;
        } else {
            tryRestoreConnection();// 若 失败 则 连接恢复
        }
    }

    /**
     * Retries only when the state is DISCONNECTED. If the client is still connecting or connected,
     * a new attempt is not needed.
     */
    @Override
    public void onBillingServiceDisconnected() {
        int connectionState = mBillingClient.getConnectionState();
        Log.d(TAG, "onBillingServiceDisconnected: connectionState = " + connectionState);

        if (connectionState == BillingClient.ConnectionState.DISCONNECTED) {
            tryRestoreConnection();// 断开的话 尝试复连
        }
    }

    /**
     * The delay is 1000 ms times 2 to the power of the retry count, taken before the increment.
     * Attempts one to eight therefore wait 1 s, 2 s, 4 s and so on up to 128 s. After the eighth,
     * mRetryCount is 8 and nothing more is scheduled until a successful setup resets it to 0.
     */
    void tryRestoreConnection() {
        if (mRestoringConnection)
            return;

        if (mRetryCount == 8)
            return;

        Log.d(TAG, "tryRestoreConnection");
        final int baseDelayMs = 1000;// 基础间隔为 1000ms
        final int timeout = baseDelayMs * (int) Math.pow(2, mRetryCount);// 复连间隔随重试次数翻倍

        mRestoringConnection = true;
        mRetryCount++;// 重试次数+1

        // When it fires, the runnable checks the state again so it won't restart a connection that
        // has already recovered. It passes mInstance as the listener, so the outcome returns to
        // onBillingSetupFinished and may schedule the next step.
        new Handler(mRestoreConnectionThread.getLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mBillingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
                            Log.d(TAG, "RestoreConnectionThread: Start connection...");
                            mBillingClient.startConnection(mInstance);
                        }
                    }
                },
                timeout);
    }

    /**
     * Not used; this billing flow does not deliver results through activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // none
    }

    /**
     * Receives the results of billing flows launched here and any other purchase updates the
     * client reports. Each path ends by delivering a purchase, re-querying, or telling the engine
     * of a cancel.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Checked despite the @NonNull annotation; a null result is only logged.
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: responseCode: " + responseCode);
        Log.d(TAG, "onPurchasesUpdated: debugMessage: " + debugMessage);

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // OK with no purchase list is reported to the engine as a cancel not made by the
                // user.
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    purchaseCanceled(false);
                } else {
                    for (Purchase purchase : purchases) {
                        String purchaseData = purchase.getOriginalJson();
                        String dataSignature = purchase.getSignature();
                        String sku = getPurchaseFirstSku(purchase);
                        // Uses only the first SKU of the purchase and compares it with
                        // mInteractiveSku before anything clears that field.
                        final boolean interactive = isInteractive(sku);

                        // For a pending purchase the flag is set so onResume re-queries later, and
                        // a non-user cancel is sent for each such purchase. The loop then moves on
                        // to the next purchase.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {// 若未购买
                            mHasPendingPurchase = true;
                            purchaseCanceled(false);// 则取消购买步骤 记录待处理状态
                            continue;// 跳出此轮循环
                        }

                        Log.d(TAG, "onPurchasesUpdated: purchase: " + purchaseData);

                        // if it's NOT interactive purchase then wait 10 sec for interactive request
                        if (interactive) {
                            // The interactive purchase is delivered right away. Clearing
                            // mInteractiveSku makes later updates for the same SKU take the
                            // delayed path.
                            NativeEngine.onPurchaseReceive(purchaseData, dataSignature, true);// 交互
                            mInteractiveSku = null;
                        } else {
                            // The data is held in fields rather than only captured by the
                            // runnable, and the runnable reads the fields when it fires. Example:
                            // A arrives, then B three seconds later; at 10 s A's runnable delivers
                            // B and clears the fields, and at 13 s B's runnable finds them null
                            // and does nothing.
                            mDelayedPurchaseData = purchaseData;// 延时
                            mDelayedDataSignature = dataSignature;

                            // Posted to the main looper, so the delayed delivery runs on the UI
                            // thread whatever thread this callback ran on.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override public void run() {
                                    if (mDelayedPurchaseData != null && mDelayedDataSignature != null) {
                                        NativeEngine.onPurchaseReceive(mDelayedPurchaseData, mDelayedDataSignature, interactive);
                                        mDelayedPurchaseData = null;
                                        mDelayedDataSignature = null;
                                    }
                                }
                            }, 10000);
                        }

                        // Attribution and the subscription cache are updated only when details for
                        // this SKU are cached. reportToAdjust itself skips anything that is not a
                        // subscription.
                        SkuDetails details = mSkusWithSkuDetails.get(sku);
                        if (details != null) {
                            // record adjust purchase
                            try {
                                // Any exception thrown while reporting is caught, so the remaining
                                // purchases in the list are still processed.
                                reportToAdjust(details, purchase);// 上报
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Caching the subscription purchase lets a later replaceSku(oldSku,
                            // sku) find the purchase token to replace.
                            if (details.getType().equals(BillingClient.SkuType.SUBS)) {
                                synchronized (this) {
                                    mSubsPurchases.put(sku, purchase);
                                }
                            }
                        }
                    }
                }
                break;
            // Tells the engine the flow ended, then re-queries both types so that the owned
            // purchase reaches the engine through PurchasesListener.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                purchaseCanceled(false);
                queryPurchases(false);
                queryPurchases(true);
                break;
            // The only response code this class reports as a cancel made by the user.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                purchaseCanceled(true);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                purchaseCanceled(false);
                break;
            default:
                purchaseCanceled(false);
        }

    }

    /**
     * reportIapPrice runs first, so the details are cached and the prices reported before the last
     * response sends the fetch-finished notice.
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
        reportIapPrice(billingResult, skuDetailsList);

        boolean finishedFetchSkusDetails = false;
        // The decrement and the zero check happen under one lock, so only one response sees zero.
        // Example: two queries bring the count to 2; the first response makes it 1, and the second
        // makes it 0 and notifies. A negative count is set back to 0.
        synchronized (this) {
            mSkuRequestsCount--;
            if (mSkuRequestsCount < 0) {
                mSkuRequestsCount = 0;// 若 Sku 请求次数<0 则赋为0
                Log.wtf(TAG, "onSkuDetailsResponse: mSkuRequestsCount < 0");
            }

            if (mSkuRequestsCount == 0)// 若 Sku 请求次数为0
                finishedFetchSkusDetails = true;// 则 detail fetch 完成
        }

        if (finishedFetchSkusDetails) {// 若 detail fetch 完成 则通知引擎
            NativeEngine.notifyIapFetchFinished();
        }
    }

    /**
     * Returns an empty string when the purchase lists no SKUs; any later SKUs of a purchase are
     * ignored.
     */
    String getPurchaseFirstSku(Purchase purchase) {
        String sku = "";
        ArrayList<String> skus = purchase.getSkus();
        if (!skus.isEmpty()) {// 若有 即获取首个 Sku
            sku = skus.get(0);
        }
        return sku;
    }

    /**
     * Logs by severity and, on OK, caches each detail and reports its price. Every code other than
     * OK, including USER_CANCELED, also sends the failure reason to the engine.
     */
    public void reportIapPrice(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:// 记 -1
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:// 记 3 当前不可用
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:// 记 5 开发者错误
            case BillingClient.BillingResponseCode.ERROR:// 记 6
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:// 记 2 特征不支持
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:// 记 4 当前无法售卖
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:// 记 1
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.OK:// 记 0
                Log.i(TAG, "onSkuDetailsResponse: responseCode=" + responseCode + " " + debugMessage);

                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list");
                } else {
                    for (SkuDetails details : skuDetailsList) {// 缓存 Sku 详情 并上报价格
                        synchronized (this) {
                            mSkusWithSkuDetails.put(details.getSku(), details);
                        }
                        // Micros are divided by 1,000,000 as floats, so 4990000 becomes 4.99. The
                        // original price is sent, not the current one. A zero introductory amount
                        // becomes 0.0, the same value reportToAdjust treats as no introductory
                        // price.
                        NativeEngine.ReportIapPrice(
                                details.getSku(),
                                details.getOriginalPriceAmountMicros() / 1000000.f,
                                details.getIntroductoryPriceAmountMicros() / 1000000.f,
                                details.getPriceCurrencyCode(),
                                details.getPrice()
                        );
                    }

                    Log.i(TAG, "onSkuDetailsResponse: count=" + skuDetailsList.size());
                }
                break;
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }

        if (responseCode != BillingClient.BillingResponseCode.OK) {// 若 非成功 则 通知引擎失败原因
            // A null debug message is replaced by an empty string before it is passed to the
            // engine.
            NativeEngine.notifyIapFetchFailedReason(responseCode, debugMessage != null ? debugMessage : "");
        }
    }

    @Override
    public void startResolveBillingError() {
        // none
    }

    /**
     * The counter goes up before the async call, so a fast response can't decrement it first. The
     * ids' stale details are removed before the request is sent.
     */
    @Override
    public void querySkuDetails(String[] skusList, boolean isSubs) {
        String type = isSubs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;// 订阅 或 应用内商品
        Log.d(TAG, String.format("querySkuDetails: type=%s; count=%d", type, skusList.length));

        synchronized (this) {// 计数 SkuRequests+1
            mSkuRequestsCount++;
        }

        // Copies the array into a list because the params builder takes a List.
        List<String> skus = new ArrayList<>();
        for (String sku : skusList) {
            skus.add(sku);

            synchronized (this) {
                mSkusWithSkuDetails.remove(sku);// 会清理 此前存在的 sku
            }
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build();
        Log.i(TAG, "querySkuDetailsAsync: " + type);
        mBillingClient.querySkuDetailsAsync(params, this);// onSkuDetailsResponse
    }

    /**
     * A new listener is created for each query and remembers whether it asked for subscriptions or
     * in-app items, which decides how each returned purchase is reported.
     */
    public class PurchasesListener implements PurchasesResponseListener {

        boolean mListenToSubscriptions;

        PurchasesListener(boolean subscriptions) {
            mListenToSubscriptions = subscriptions;
        }

        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
            Log.i(TAG, String.format("onQueryPurchasesResponse(%s): %d purchases",
                    mListenToSubscriptions ? "subs" : "inapp", purchases.size()));

            // Pending purchases only set the flag here. Unlike onPurchasesUpdated, no cancel is
            // sent for them.
            for (final Purchase purchase : purchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {// 如果购买状态不是已经购买
                    mHasPendingPurchase = true;
                    continue;
                }

                String purchaseData = purchase.getOriginalJson();
                String dataSignature = purchase.getSignature();
                String sku = getPurchaseFirstSku(purchase);
                boolean interactive = isInteractive(sku);

                if (mListenToSubscriptions) {// 若 查询的是订阅
                    Log.i(TAG, "onQueryPurchasesResponse: subscription = " + purchaseData);

                    // For an interactive subscription this forwards the fields held by the 10
                    // second delay in onPurchasesUpdated, not this purchase's own data, and flags
                    // them interactive.
                    if (interactive) {// 交互
                        Log.i(TAG, "HL-13441 case detected");
                        NativeEngine.onPurchaseReceive(
                                mDelayedPurchaseData,
                                mDelayedDataSignature,
                                true
                        );
                    } else {
                        // A non-interactive subscription is sent with its acknowledged state, so
                        // the engine can decide whether to call acknowledgePurchase.
                        boolean acknowledged = purchase.isAcknowledged();
                        if (!acknowledged) {// 该购买是否已经被确认
                            Log.i(TAG, "HL-13441 not acknowledged subscription detected");
                        }
                        NativeEngine.onSubscriptionReceived(purchaseData, dataSignature, acknowledged);
                    }

                    synchronized (this) {
                        mSubsPurchases.put(sku, purchase);
                    }
                } else {
                    Log.i(TAG, "onQueryPurchasesResponse: purchase = " + purchaseData);
                    NativeEngine.onPurchaseReceive(purchaseData, dataSignature, interactive);
                }

                // Clearing it makes later results for the same SKU non-interactive.
                if (interactive)
                    mInteractiveSku = null;
            }
        }
    }

    /**
     * Readiness is only logged here; the query is sent either way, and its result arrives in a new
     * PurchasesListener.
     */
    @Override
    public void queryPurchases(boolean isSubs) {
        if (!mBillingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }

        final String skuType = isSubs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        Log.d(TAG, "queryPurchasesAsync: " + skuType);

        mBillingClient.queryPurchasesAsync(skuType, new PurchasesListener(isSubs));// onQueryPurchasesResponse
    }

    /**
     * Needs the SKU's details cached by querySkuDetails; otherwise it reports a non-user cancel.
     * mInteractiveSku is set before launch so onPurchasesUpdated recognises the result. The launch
     * response code is not used.
     */
    @Override
    public void purchaseInApp(String sku) {
        Log.i(TAG, "purchaseInApp: sku: " + sku);

        SkuDetails skuDetails;
        synchronized (this) {
            skuDetails = mSkusWithSkuDetails.get(sku);
        }

        if (skuDetails == null) {// 若无对应的 Sku 则 取消购买
            Log.e(TAG, "purchaseInApp: unknown sku " + sku);
            purchaseCanceled(false);
            return;
        }

        mInteractiveSku = sku;

        BillingFlowParams flowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        launchBillingFlow(MainActivity.mSingleton, flowParams);
    }

    /**
     * Needs cached details for both SKUs and a cached purchase for the old SKU, from
     * onPurchasesUpdated or a subscription query. Each missing item is logged, and then one
     * non-user cancel is reported.
     */
    @Override
    public void replaceSku(String oldSku, String sku) {
        Log.i(TAG, "replaceSku: sku: " + sku + ", oldSku: " + oldSku);

        boolean error = false;
        SkuDetails oldSkuDetails;
        SkuDetails skuDetails;

        synchronized (this) {
            oldSkuDetails = mSkusWithSkuDetails.get(oldSku);
            skuDetails    = mSkusWithSkuDetails.get(sku);
        }

        if (oldSkuDetails == null) {
            Log.e(TAG, "replaceSku: unknown old sku " + oldSku);
            error = true;
        }

        if (skuDetails == null) {
            Log.e(TAG, "replaceSku: unknown new sku " + sku);
            error = true;
        }

        if (error) {
            purchaseCanceled(false);
            return;
        }

        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);

        Purchase oldPurchase;
        synchronized (this) {
            oldPurchase = mSubsPurchases.get(oldSku);
        }

        if (oldPurchase != null) {
            // The engine flag picks the proration. Old-style sends only the old token and leaves
            // the mode at the library default; the other branch sets immediate replacement at full
            // charge.
            if (NativeEngine.IsOldStyleUpgradeSubscription()) {
                BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(oldPurchase.getPurchaseToken()).build();

                flowParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParams);
            } else {
                // upgrade immediately and charge the full price of the new sku
                BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(oldPurchase.getPurchaseToken())
                                .setReplaceSkusProrationMode(
                                        BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE
                                ).build();

                flowParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParams);
            }
        } else {
            Log.e(TAG, "replaceSku: can't find old subscription " + oldSku);
            purchaseCanceled(false);
            return;
        }

        mInteractiveSku = sku;

        launchBillingFlow(MainActivity.mSingleton, flowParamsBuilder.build());
    }

    /**
     * Takes the old purchase token from the caller instead of mSubsPurchases. It must not be null,
     * since isEmpty is called on it, and an empty token counts as an error.
     */
    @Override
    public void replaceSku(String oldSku, String sku, String oldSkuToken) {
        Log.i(TAG, String.format("replaceSku: sku: %s, oldSku: %s, token: %s", sku, oldSku, oldSkuToken));

        boolean error = false;
        SkuDetails oldSkuDetails;
        SkuDetails skuDetails;

        synchronized (this) {
            oldSkuDetails = mSkusWithSkuDetails.get(oldSku);
            skuDetails    = mSkusWithSkuDetails.get(sku);
        }

        if (oldSkuDetails == null) {
            Log.e(TAG, "replaceSku: unknown old sku " + oldSku);
            error = true;
        }

        if (skuDetails == null) {
            Log.e(TAG, "replaceSku: unknown new sku " + sku);
            error = true;
        }

        if (oldSkuToken.isEmpty()) {
            Log.e(TAG, "replaceSku: empty oldSkuToken" + oldSku);
            error = true;
        }

        if (error) {
            purchaseCanceled(false);
            return;
        }

        BillingFlowParams flowParams;

        // Both branches build the params the same way as in the two-argument replaceSku; only the
        // token source is different.
        if (NativeEngine.IsOldStyleUpgradeSubscription()) {
            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldSkuToken)
                    .build();

            flowParams = BillingFlowParams.newBuilder()
                    .setSubscriptionUpdateParams(subscriptionUpdateParams)
                    .setSkuDetails(skuDetails)
                    .build();
        } else {
            // upgrade immediately and charge the full price of the new sku
            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldSkuToken)
                    .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE)
                    .build();

            flowParams = BillingFlowParams.newBuilder()
                    .setSubscriptionUpdateParams(subscriptionUpdateParams)
                    .setSkuDetails(skuDetails)
                    .build();
        }

        mInteractiveSku = sku;

        launchBillingFlow(MainActivity.mSingleton, flowParams);
    }

    /**
     * When the client isn't ready it returns USER_CANCELED without launching. Otherwise it returns
     * the launch response code. Either way the purchase outcome arrives later, in
     * onPurchasesUpdated.
     */
    private int launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        Log.i(TAG, "launchBillingFlow");

        if (!mBillingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
            return BillingClient.BillingResponseCode.USER_CANCELED;
        }

        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, flowParams);
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());

        return responseCode;
    }

    /**
     * Consuming lets a one-time item be bought again. The result is only logged and nothing is
     * sent to the engine.
     */
    @Override
    public void consumePurchase(String purchaseToken) {
        Log.i(TAG, "consumePurchase: purchaseToken: " + purchaseToken);

        if (!mBillingClient.isReady()) {
            Log.e(TAG, "purchaseToken: BillingClient is not ready");
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                Log.i(TAG, "onConsumeResponse: purchaseToken: " + purchaseToken + " result: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Unlike consumePurchase, readiness is not checked before sending. The response is only
     * logged.
     */
    @Override
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        });

    }

    /**
     * Reports subscriptions only. A zero introductory amount falls back to the regular price, so
     * with no introductory offer and a price of 9990000 micros, 9990000 is sent.
     */
    private void reportToAdjust(SkuDetails details, Purchase purchase) {
        if (details == null || purchase == null)
            return;

        if (!details.getType().equals(BillingClient.SkuType.SUBS))
            return;

        Log.d(TAG, "reportToAdjust");

        long introductoryPrice = details.getIntroductoryPriceAmountMicros();
        if (introductoryPrice == 0) {
            introductoryPrice = details.getPriceAmountMicros();
        }

        AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(
                introductoryPrice,
                details.getPriceCurrencyCode(),
                details.getSku(),
                purchase.getOrderId(),
                purchase.getSignature(),
                purchase.getPurchaseToken());
        subscription.setPurchaseTime(purchase.getPurchaseTime());

        Adjust.trackPlayStoreSubscription(subscription);
    }

    /**
     * Each token in a non-empty OK history is forwarded to the engine. The finished notice is sent
     * on every response, whether it succeeded, failed or was empty, so the engine is never left
     * waiting.
     */
    @Override
    public void querySubsHistory() {
        if (!mBillingClient.isReady()) {
            Log.e(TAG, "querySubsHistory: BillingClient is not ready");
            return;
        }

        mBillingClient.queryPurchaseHistoryAsync(
                BillingClient.SkuType.SUBS,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchasesHistoryList) {
                        int responseCode = billingResult.getResponseCode();
                        Log.i(TAG, "onPurchaseHistoryResponse: result: " + responseCode);

                        if (responseCode == BillingClient.BillingResponseCode.OK && purchasesHistoryList != null && !purchasesHistoryList.isEmpty()) {
                            for (PurchaseHistoryRecord item : purchasesHistoryList) {
                                NativeEngine.onSubscriptionHistoryReceived(item.getPurchaseToken());
                            }

                            NativeEngine.notifySubsHistoryFetchFinished();
                        } else {
                            NativeEngine.notifySubsHistoryFetchFinished();
                        }
                    }
                }
        );
    }

    /**
     * Restoring only opens the store's subscription page for the product; no query is made here.
     */
    @Override
    public void restoreSubscription(String productId) {
        openSubsDeeplink(productId);
    }

    /**
     * Adds the SKU and the app's package as query parameters, so MainActivity.mSingleton must be
     * set.
     */
    @Override
    public void openSubsDeeplink(String productId) {
        NativeEngine.OpenURL(
                "https://play.google.com/store/account/subscriptions?sku=" + productId
                + "&package=" + MainActivity.mSingleton.getPackageName()
        );
    }

    @Override
    public void openSubscriptionsSettings() {
        NativeEngine.OpenURL("https://play.google.com/store/account/subscriptions");
    }

    /**
     * Clears the interactive SKU before notifying, so a purchase update that arrives later for
     * that SKU goes through the 10 second delay.
     */
    private void purchaseCanceled(boolean isUserCancelled) {
        Log.i(TAG, "purchaseCanceled: cancelled_by_user = " + isUserCancelled);
        mInteractiveSku = null;
        NativeEngine.onPurchaseCancel(isUserCancelled);
    }

    /**
     * With no flow in progress nothing is interactive; otherwise this is an exact string match.
     */
    private boolean isInteractive(String sku) {
        if (mInteractiveSku == null)
            return false;

        return mInteractiveSku.equals(sku);
    }

    /**
     * Re-queries both purchase types. If a flow was still marked as in progress, it is ended with
     * a non-user cancel.
     */
    @Override
    public void onNewIntent() {
        Log.i(TAG, "onNewIntent");
        queryPurchases(true);
        queryPurchases(false);

        if (mInteractiveSku != null) {
            purchaseCanceled(false);
        }
    }

    /**
     * Re-queries only after a pending purchase has been seen, to pick up any that have since
     * completed.
     */
    @Override
    public void onResume() {
        if (mHasPendingPurchase) {
            queryPurchases(true);
            queryPurchases(false);
        }
    }

    /**
     * Not used; purchases are re-queried by type through queryPurchases instead.
     */
    @Override
    public void queryAllPurchases() {
        // none
    }
}
