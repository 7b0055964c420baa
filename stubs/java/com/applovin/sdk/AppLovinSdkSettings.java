// Stand-in for the AppLovin SDK: settings handed to AppLovinSdk.getInstance.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
    boolean mVerboseLogging;

    public AppLovinSdkSettings(Context context) {
    }

    public void setVerboseLogging(boolean verbose) {
        mVerboseLogging = verbose;
    }
}
