// Stand-in for the Adjust SDK: attribution listener (never called here, as no attribution arrives).
package com.adjust.sdk;

/**
 * Declares the SDK's single attribution callback.
 */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
