/*
 * Contract for an offerwall backend: per-user connect, opening, readiness checks, currency and
 * level calls, plus lifecycle observation.
 */
package com.prirorel.android;

import androidx.lifecycle.LifecycleObserver;

public interface BIOfferWall extends LifecycleObserver {
    void connect(String userID);
    void openOfferWallWindow();
    boolean isConnected();
    boolean isContentReady();
    void requestBalance();
    void spendCurrency(int amount);
    void setUserLevel(int level);
}
