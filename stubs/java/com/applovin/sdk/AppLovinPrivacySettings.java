// Stand-in for the AppLovin SDK: privacy flags, only logged since the stand-in serves no ads of its own.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setIsAgeRestrictedUser(boolean ageRestricted, Context context) {
        Log.i(AppLovinSdk.TAG, "setIsAgeRestrictedUser " + ageRestricted);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.i(AppLovinSdk.TAG, "setDoNotSell " + doNotSell);
    }
}
