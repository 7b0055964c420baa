// Stand-in for the AppLovin MAX SDK: hears the revenue of each shown ad.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
