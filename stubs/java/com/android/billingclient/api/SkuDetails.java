// Stand-in for the Play Billing library: one catalogue product, read from its JSON (a test builds it):
// productId, type ("inapp"/"subs"), price, price_amount_micros, price_currency_code,
// original_price_micros (defaults to price_amount_micros), introductoryPriceAmountMicros (defaults to 0).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    private final String mJson;
    private final JSONObject mParsed;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        mParsed = new JSONObject(json);
    }

    public String getOriginalJson() {
        return mJson;
    }

    public String getSku() {
        return mParsed.optString("productId");
    }

    public String getType() {
        return mParsed.optString("type");
    }

    public String getPrice() {
        return mParsed.optString("price");
    }

    public long getPriceAmountMicros() {
        return mParsed.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mParsed.optString("price_currency_code");
    }

    public long getOriginalPriceAmountMicros() {
        return mParsed.optLong("original_price_micros", getPriceAmountMicros());
    }

    public long getIntroductoryPriceAmountMicros() {
        return mParsed.optLong("introductoryPriceAmountMicros");
    }
}
