// Stand-in for the Play Billing library: one purchase, read from its JSON (a test builds it):
// orderId, purchaseToken, purchaseTime, productIds (array) or productId, acknowledged (defaults to
// false), purchaseState (0 or absent: purchased; any other number: pending).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mJson;
    private final String mSignature;
    private final JSONObject mParsed;

    public Purchase(String json, String signature) throws JSONException {
        mJson = json;
        mSignature = signature;
        mParsed = new JSONObject(json);
    }

    /** The same purchase marked acknowledged, as the store keeps it after acknowledgePurchase. */
    Purchase acknowledged() {
        try {
            return new Purchase(new JSONObject(mJson).put("acknowledged", true).toString(), mSignature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOriginalJson() {
        return mJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        return mParsed.optString("orderId");
    }

    public String getPurchaseToken() {
        return mParsed.optString("purchaseToken");
    }

    public long getPurchaseTime() {
        return mParsed.optLong("purchaseTime");
    }

    public boolean isAcknowledged() {
        return mParsed.optBoolean("acknowledged");
    }

    public int getPurchaseState() {
        return mParsed.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = mParsed.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++)
                skus.add(ids.optString(i));
        } else if (mParsed.has("productId")) {
            skus.add(mParsed.optString("productId"));
        }
        return skus;
    }
}
