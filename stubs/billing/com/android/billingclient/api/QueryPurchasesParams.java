// Stand-in for Google Play Billing's com.android.billingclient.api.QueryPurchasesParams. The stand-in
// store reads none of its values.
package com.android.billingclient.api;

public class QueryPurchasesParams {

    public static class Builder {

        private Builder() {
        }

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }

    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
