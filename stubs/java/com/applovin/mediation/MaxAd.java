// Stand-in for the AppLovin MAX SDK: an ad as the listeners see it.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
    String getNetworkName();
    double getRevenue();
    String getPlacement();
}
