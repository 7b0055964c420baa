// Stand-in for the AppLovin SDK: the configuration handed to onSdkInitialized (its content is never read).
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
