// Stand-in for the AppLovin MAX SDK: the reward handed to onUserRewarded (its content is never read).
package com.applovin.mediation;

public class MaxReward {
}
