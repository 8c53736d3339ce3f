// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetails. The stand-in store
// sells nothing, so it never builds one.
package com.android.billingclient.api;

public class ProductDetails {

    public static class OneTimePurchaseOfferDetails {

        private OneTimePurchaseOfferDetails() {
        }

        public String getFormattedPrice() {
            return null;
        }
    }

    private ProductDetails() {
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return null;
    }
}
