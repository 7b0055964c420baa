// Stand-in for the Adjust SDK: hears the Google advertising id (null here).
package com.adjust.sdk;

/**
 * Adjust.getGoogleAdId calls it once per request.
 */
public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
