// Stand-in for the Play Billing library: a store with nothing bought. The catalogue and the owned
// purchases are empty unless a test adds them (addSkuDetails, addOwnedPurchase); a billing flow
// ends USER_CANCELED; consume and acknowledge act only on owned purchases; history lists every
// purchase ever added. Answers arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one static store shared by every client, guarded by the class lock. Each call reads or
 * changes the store under that lock, then posts its answer. Connection state belongs to each
 * client: startConnection moves it to CONNECTING, and a posted step moves it to CONNECTED. Until
 * then, every other call answers SERVICE_DISCONNECTED.
 */
public class BillingClient {
    static final String TAG = "Billing";

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            Log.d(TAG, "enablePendingPurchases");
            return this;
        }

        /**
         * Checks nothing, unlike the library, whose build throws when there is no listener or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    // The store's state, shared by every client: sku -> details, token -> purchase, token -> type.
    private static final Map<String, SkuDetails> sCatalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static final Map<String, Purchase> sHistory = new LinkedHashMap<>();
    private static final Map<String, String> sTypes = new LinkedHashMap<>();
    private static BillingClient sLastConnected;

    private final PurchasesUpdatedListener mPurchasesListener;
    private BillingClientStateListener mStateListener;
    private int mState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        Log.d(TAG, "build: " + (context != null ? context.getPackageName() : null));
        mPurchasesListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    // ---- test-facing: nothing in the app calls these ----

    /** Puts a product into the catalogue; querySkuDetailsAsync then finds it by sku and type. */
    public static synchronized void addSkuDetails(SkuDetails details) {
        Log.d(TAG, "addSkuDetails: " + details.getOriginalJson());
        sCatalogue.put(details.getSku(), details);
    }

    /** Makes a purchase of the given SkuType owned (replacing one with the same token) and part of the history. */
    public static synchronized void addOwnedPurchase(String skuType, Purchase purchase) {
        Log.d(TAG, "addOwnedPurchase(" + skuType + "): " + purchase.getOriginalJson());
        sOwned.put(purchase.getPurchaseToken(), purchase);
        sHistory.put(purchase.getPurchaseToken(), purchase);
        sTypes.put(purchase.getPurchaseToken(), skuType);
    }

    /** Drops the connection of the client connected last and tells its listener. */
    public static void disconnectForTest() {
        BillingClient client;
        synchronized (BillingClient.class) {
            client = sLastConnected;
            if (client == null || client.mState != ConnectionState.CONNECTED) {
                Log.d(TAG, "disconnectForTest: no connected client");
                return;
            }
            client.mState = ConnectionState.DISCONNECTED;
        }
        Log.d(TAG, "disconnectForTest: service disconnected");
        // Unlike the other answers, this listener call runs on the calling thread, not on the main
        // looper.
        client.mStateListener.onBillingServiceDisconnected();
    }

    /** Empties the catalogue, the owned purchases and the history. */
    public static synchronized void resetForTest() {
        Log.d(TAG, "resetForTest");
        sCatalogue.clear();
        sOwned.clear();
        sHistory.clear();
        sTypes.clear();
        sLastConnected = null;
    }

    // ---- the client ----

    public boolean isReady() {
        synchronized (BillingClient.class) {
            return mState == ConnectionState.CONNECTED;
        }
    }

    public int getConnectionState() {
        synchronized (BillingClient.class) {
            return mState;
        }
    }

    /**
     * Even a client that is already connected drops to CONNECTING until the posted step runs. The
     * library answers OK at once when already connected and refuses a client closed by
     * endConnection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        Log.d(TAG, "startConnection: state " + getConnectionState());
        synchronized (BillingClient.class) {
            mStateListener = listener;
            mState = ConnectionState.CONNECTING;
        }
        post(new Runnable() {
            @Override public void run() {
                synchronized (BillingClient.class) {
                    if (mState != ConnectionState.CONNECTING)
                        return;
                    mState = ConnectionState.CONNECTED;
                    sLastConnected = BillingClient.this;
                }
                // Setup never fails here, where the library can answer BILLING_UNAVAILABLE.
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        synchronized (BillingClient.class) {
            mState = ConnectionState.CLOSED;
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        Log.d(TAG, "querySkuDetailsAsync: " + params.mType + " " + params.mSkus);
        final BillingResult result = readyResult();
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (result.getResponseCode() == BillingResponseCode.OK) {
                for (String sku : params.mSkus) {
                    SkuDetails details = sCatalogue.get(sku);
                    if (details != null && details.getType().equals(params.mType))
                        found.add(details);
                }
            }
        }
        post(new Runnable() {
            @Override public void run() {
                listener.onSkuDetailsResponse(result, found);
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        Log.d(TAG, "queryPurchasesAsync: " + skuType);
        final BillingResult result = readyResult();
        final List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (result.getResponseCode() == BillingResponseCode.OK) {
                for (Purchase purchase : sOwned.values()) {
                    if (skuType.equals(sTypes.get(purchase.getPurchaseToken())))
                        found.add(purchase);
                }
            }
        }
        post(new Runnable() {
            @Override public void run() {
                listener.onQueryPurchasesResponse(result, found);
            }
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        Log.d(TAG, "queryPurchaseHistoryAsync: " + skuType);
        final BillingResult result = readyResult();
        final List<PurchaseHistoryRecord> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (result.getResponseCode() == BillingResponseCode.OK) {
                for (Purchase purchase : sHistory.values()) {
                    if (skuType.equals(sTypes.get(purchase.getPurchaseToken())))
                        found.add(new PurchaseHistoryRecord(purchase));
                }
            }
        }
        post(new Runnable() {
            @Override public void run() {
                listener.onPurchaseHistoryResponse(result, result.getResponseCode() == BillingResponseCode.OK ? found : null);
            }
        });
    }

    /** The flow is shown and left by the user, unless the sku is owned already. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.mSkuDetails.getSku();
        Log.d(TAG, "launchBillingFlow: " + sku + (params.mUpdateParams != null
                ? " replacing token " + params.mUpdateParams.mOldToken + " mode " + params.mUpdateParams.mProrationMode : ""));
        BillingResult launched = readyResult();
        if (launched.getResponseCode() != BillingResponseCode.OK)
            return launched;

        boolean owned = false;
        synchronized (BillingClient.class) {
            for (Purchase purchase : sOwned.values())
                owned |= purchase.getSkus().contains(sku);
        }
        // Ownership is matched by sku across every SkuType, and the subscription update params
        // change nothing.
        final BillingResult outcome = owned
                ? result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + sku)
                : result(BillingResponseCode.USER_CANCELED, "User left the purchase of " + sku);
        post(new Runnable() {
            @Override public void run() {
                mPurchasesListener.onPurchasesUpdated(outcome, null);
            }
        });
        return launched;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.mPurchaseToken;
        Log.d(TAG, "consumeAsync: " + token);
        BillingResult result = readyResult();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (BillingClient.class) {
                if (sOwned.remove(token) == null)
                    result = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + token);
            }
        }
        final BillingResult answer = result;
        post(new Runnable() {
            @Override public void run() {
                listener.onConsumeResponse(answer, token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        String token = params.mPurchaseToken;
        Log.d(TAG, "acknowledgePurchase: " + token);
        BillingResult result = readyResult();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (BillingClient.class) {
                Purchase purchase = sOwned.get(token);
                if (purchase == null)
                    result = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + token);
                else
                    sOwned.put(token, purchase.acknowledged());
            }
        }
        final BillingResult answer = result;
        post(new Runnable() {
            @Override public void run() {
                listener.onAcknowledgePurchaseResponse(answer);
            }
        });
    }

    private BillingResult readyResult() {
        return isReady()
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected, state " + getConnectionState());
    }

    private static BillingResult result(int code, String message) {
        if (code != BillingResponseCode.OK)
            Log.d(TAG, "result " + code + ": " + message);
        return new BillingResult(code, message);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
