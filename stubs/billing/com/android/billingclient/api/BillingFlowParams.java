// Stand-in for Google Play Billing's com.android.billingclient.api.BillingFlowParams. The stand-in
// store reads none of its values.
package com.android.billingclient.api;

import java.util.List;

/**
 * The setters drop their arguments, so every built object is empty, whereas Play Billing's carries
 * the product details into the purchase flow.
 */
public class BillingFlowParams {

    public static class ProductDetailsParams {

        public static class Builder {

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }

        private ProductDetailsParams() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }
    }

    public static class Builder {

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
