/*
 * Wraps the Tapjoy SDK as the game's offerwall. connect starts the SDK with keys from the native
 * engine's identifier table, and when it succeeds it creates the one placement that all later show
 * and readiness checks use. Placement events, balance lookups and spend results are passed to
 * NativeEngine callbacks. The lifecycle methods forward activity start and stop for MainActivity
 * to the SDK, and they run only when this object is registered as a lifecycle observer.
 */
package com.prirorel.android;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class BLTapJoyOfferWall implements BIOfferWall, DefaultLifecycleObserver {

    /**
     * Stays null until the connection succeeds and getPlacement returns a placement; every user of
     * this field checks for null first.
     */
    TJPlacement mOfferwallPlacement;

    @Override
    public void connect(String gameId)
    {
        final String sdk_key = NativeEngine.GetIdentifier("tapjoy_offerwall", "sdk_key");
        final String placement_id = NativeEngine.GetIdentifier("tapjoy_offerwall", "placement_id");

        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();

        // SDK logging is switched on only for development builds.
        if (NativeEngine.IsDevBuild()) {
            connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.setDebugEnabled(true);
        }

        // Request the offerwall content as soon as the Tapjoy SDK is initialized
        Tapjoy.connect(GameApp.getInstance(), sdk_key, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                // Tapjoy has finished connecting

                initPlacement(placement_id);

                NativeEngine.onOfferwallConnected();
            }
            @Override
            public void onConnectFailure() {
                NativeEngine.onOfferwallConnectFailure();
            }
        });

        // This listener only logs. Native code learns about balance changes through requestBalance
        // and spendCurrency.
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            @Override
            public void onEarnedCurrency(String currencyName, int amount) {
                Log.i("Tapjoy", "You've just earned " + amount + " " + currencyName);
            }
        });

    }


    /**
     * Creates the placement with a listener that forwards its events to native code, then starts
     * loading content. onContentReady fires once that load finishes.
     */
    void initPlacement(String placementName) {
        TJPlacementListener listener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement placement)
            {
            }
            @Override
            public void onRequestFailure(TJPlacement placement, TJError error) {
                NativeEngine.onOfferwallContentRequestFailure();
            }
            @Override
            public void onContentReady(final TJPlacement placement)
            {
                NativeEngine.onOfferwallContentReady();
            }
            @Override
            public void onContentShow(TJPlacement placement)
            {
                // The content is currently being displayed

                NativeEngine.onOfferwallContentShow();
            }
            @Override
            public void onContentDismiss(TJPlacement placement)
            {
                // Request new content so the offerwall can be shown again
                placement.requestContent();

                NativeEngine.onOfferwallContentDismiss();
             }
            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {}
            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId,int quantity) {}
            @Override
            public void onClick(TJPlacement placement) {}
        };

        mOfferwallPlacement = Tapjoy.getPlacement(placementName, listener);

        if (mOfferwallPlacement != null) mOfferwallPlacement.requestContent();
    }


    @Override
    public void requestBalance()
    {

        Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
                // currencyName is the name of the virtual currency for your Tapjoy app as
                // entered on the dashboard
                // balance is the current balance of the virtual currency
                Log.i("Tapjoy", "getCurrencyBalance returned " + currencyName + ": " + balance);

                // On success the current balance is reported; on failure the report is false with
                // a balance of 0.
                NativeEngine.onOfferwallBalanceUpdated(true, balance);
            }
            @Override
            public void onGetCurrencyBalanceResponseFailure(String error) {
                Log.i("Tapjoy", "getCurrencyBalance error: " + error);
                NativeEngine.onOfferwallBalanceUpdated(false, 0);
            }
        });
    }

    @Override
    public void openOfferWallWindow()
    {
        // Shows the wall only when connected and content is ready. Otherwise nothing happens, and
        // native code receives no callback.
        if ( Tapjoy.isConnected() && mOfferwallPlacement != null && mOfferwallPlacement.isContentReady())
        {
            try {
                mOfferwallPlacement.showContent();
            } catch (Exception e) {
                Log.e(Consts.LogTag, "Tapjoy offerwall exception: ", e);
            }
        }
    }


    @Override
    public void spendCurrency(int amount)
    {
        Tapjoy.spendCurrency(amount, new TJSpendCurrencyListener() {
            @Override
            public void onSpendCurrencyResponse(String currencyName, int balance) {
                Log.i("Tapjoy", currencyName + ": " + balance);
                // The balance reported is the one returned after the spend; a failure reports
                // false with 0.
                NativeEngine.onOfferwallCurrencySpent(true, balance);
            }

            @Override
            public void onSpendCurrencyResponseFailure(String error) {
                Log.i("Tapjoy", "spendCurrency error: " + error);
                NativeEngine.onOfferwallCurrencySpent(false, 0);
            }
        });
    }


    @Override
    public boolean isConnected() {

        return Tapjoy.isConnected();
    }


    @Override
    public boolean isContentReady() {

        if (Tapjoy.isConnected()
         && mOfferwallPlacement != null)
        {
            return mOfferwallPlacement.isContentReady();
        }

        return false;
    }


     @Override
     public void setUserLevel(int level) {

        Tapjoy.setUserLevel(level);
     }



    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Both lifecycle callbacks pass MainActivity.mSingleton to the SDK, not the LifecycleOwner
        // they receive.
        Tapjoy.onActivityStart(MainActivity.mSingleton);
     }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        Tapjoy.onActivityStop(MainActivity.mSingleton);
    }
}
