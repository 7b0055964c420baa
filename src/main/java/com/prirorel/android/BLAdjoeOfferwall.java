/*
 * Connects the Adjoe offerwall for one user and relays the results to NativeEngine: init success
 * or failure, then each opening and closing of the wall. The user id that connect stores is reused
 * by onResume to run the connection again. The open, ready and connected checks all go through the
 * Adjoe SDK against MainActivity.mSingleton.
 */
package com.prirorel.android;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import io.adjoe.sdk.Adjoe;
import io.adjoe.sdk.AdjoeException;
import io.adjoe.sdk.AdjoeInitialisationListener;
import io.adjoe.sdk.AdjoeOfferwallListener;

public class BLAdjoeOfferwall implements BIOfferWall, DefaultLifecycleObserver {
    static String LogTag = "adjoe_offerwall";
    /**
     * Empty until connect runs; onResume only reconnects once this holds an id.
     */
    String mUserId = "";

    @Override
    public void connect(String userID) {
        mUserId = userID;
        Adjoe.Options options = new Adjoe.Options()
                .setUserId(userID);
        // The SDK hash is looked up through NativeEngine with group "adjoe" and key "sdk_hash".
        String app_hash = NativeEngine.GetIdentifier("adjoe", "sdk_hash");
        Adjoe.init(MainActivity.mSingleton, app_hash, options, new AdjoeInitialisationListener() {
            @Override
            public void onInitialisationFinished() {
                // Native code is told of the connection before the open/close listener is
                // installed, so wall events are reported only after a successful init.
                NativeEngine.onAdjoeOfferwallConnected();
                Adjoe.setOfferwallListener(new AdjoeOfferwallListener() {
                    @Override
                    public void onOfferwallOpened(@NonNull String offerwallType) {
                        Log.d(LogTag, "Offerwall of type '" + offerwallType + "' was opened");
                        NativeEngine.onAdjoeOfferwallContentShow();
                    }

                    @Override
                    public void onOfferwallClosed(@NonNull String offerwallType) {
                        Log.d(LogTag, "Offerwall of type '" + offerwallType + "' was closed");
                        NativeEngine.onAdjoeOfferwallContentDismiss();
                    }
                });
            }

            @Override
            public void onInitialisationError(Exception exception) {
                // Failure is reported to native code with no retry here; a later onResume calls
                // connect again.
                NativeEngine.onAdjoeOfferwallConnectFailure();
                Log.e(LogTag, "Adjoe.init failed", exception);
            }
        });

    }

    @Override
    public void openOfferWallWindow() {
        try {
            Intent openOfferwallIntent = Adjoe.getOfferwallIntent(MainActivity.mSingleton);
            MainActivity.mSingleton.startActivity(openOfferwallIntent);
        } catch (AdjoeException e) {
        }
    }

    @Override
    public boolean isConnected() {
        return Adjoe.isInitialized();
    }

    @Override
    public boolean isContentReady() {
        return Adjoe.canShowOfferwall(MainActivity.mSingleton);
    }

    @Override
    public void requestBalance() {
    }

    @Override
    public void spendCurrency(int amount) {
    }

    @Override
    public void setUserLevel(int level) {
    }

    // LifecycleObserver
    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // Every resume after a first connect re-runs Adjoe.init with the stored id, and the
        // listener is installed again when that init finishes.
        if (!mUserId.isEmpty()) {
            connect(mUserId);
        }
    }
}
