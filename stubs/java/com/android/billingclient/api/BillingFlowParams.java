// Stand-in for the Play Billing library: what a purchase flow is asked to buy, and which subscription it replaces.
package com.android.billingclient.api;

/**
 * Carries the chosen SkuDetails and an optional subscription replacement to launchBillingFlow.
 * build checks nothing, while the library's build rejects missing SkuDetails.
 */
public final class BillingFlowParams {
    final SkuDetails mSkuDetails;
    final SubscriptionUpdateParams mUpdateParams;

    private BillingFlowParams(SkuDetails skuDetails, SubscriptionUpdateParams updateParams) {
        mSkuDetails = skuDetails;
        mUpdateParams = updateParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Holds only this one mode of the library's set; its value 5 matches the library's.
     */
    public static final class ProrationMode {
        public static final int IMMEDIATE_AND_CHARGE_FULL_PRICE = 5;
    }

    public static final class Builder {
        private SkuDetails mSkuDetails;
        private SubscriptionUpdateParams mUpdateParams;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams updateParams) {
            mUpdateParams = updateParams;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails, mUpdateParams);
        }
    }

    public static final class SubscriptionUpdateParams {
        final String mOldToken;
        final int mProrationMode;

        private SubscriptionUpdateParams(String oldToken, int prorationMode) {
            mOldToken = oldToken;
            mProrationMode = prorationMode;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mOldToken;
            private int mProrationMode;

            public Builder setOldSkuPurchaseToken(String token) {
                mOldToken = token;
                return this;
            }

            public Builder setReplaceSkusProrationMode(int mode) {
                mProrationMode = mode;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams(mOldToken, mProrationMode);
            }
        }
    }
}
