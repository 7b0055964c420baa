// Stand-in for the Adjust SDK: an event to track, as logged by Adjust.trackEvent.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Callback parameters keep insertion order, and a repeated key replaces the earlier value; revenue
 * and orderId print only when set.
 */
public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private Double revenue;
    private String currency;
    private String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "token=" + eventToken + (revenue != null ? " revenue=" + revenue + " " + currency : "")
                + (orderId != null ? " orderId=" + orderId : "") + " params=" + callbackParameters;
    }
}
