// Stand-in for Google Play Billing's com.android.billingclient.api.QueryProductDetailsParams. The
// stand-in store reads none of its values.
package com.android.billingclient.api;

import java.util.List;

/**
 * Setters drop their arguments and build always succeeds, while Play Billing's builders reject a
 * missing product id, type or list.
 */
public class QueryProductDetailsParams {

    public static class Product {

        public static class Builder {

            private Builder() {
            }

            public Builder setProductId(String productId) {
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product();
            }
        }

        private Product() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }
    }

    public static class Builder {

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams();
        }
    }

    private QueryProductDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
