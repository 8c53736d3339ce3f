// Stand-in for Google Play Billing's com.android.billingclient.api.AcknowledgePurchaseParams. The
// stand-in store reads none of its values.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    public static class Builder {

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
