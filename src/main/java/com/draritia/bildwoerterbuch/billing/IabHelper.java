/*
 * Wraps a Play Billing client for one in-app product. It connects the client, queries owned
 * purchases and the product's details, launches the purchase screen, and acknowledges completed
 * purchases. Purchase outcomes are not returned to the caller: they are posted on the default
 * EventBus as PurchaseResultEvent, from the launch path on failure and from the purchases-updated
 * listener once the store answers. The extras object given to launchPurchaseFlow is held in a
 * field and attached to every later success event. checkSetupDone reports true only after a
 * connection finishes with OK, and a disconnect sets it back to false.
 */
package com.draritia.bildwoerterbuch.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IabHelper {

    /**
     * Called on the main thread with the connection result, or with null when the billing service
     * disconnects, so implementations must accept null.
     */
    public interface OnSetupFinishedListener {

        void onSetupFinished(BillingResult result);
    }

    /**
     * Overwritten by each launchPurchaseFlow call, so a purchase that completes after a second
     * launch carries the newer extras.
     */
    private Object extrasForSuccess;
    /**
     * For an OK result with a non-null list, each purchase goes through handlePurchase. Any other
     * code, such as a user cancel or ITEM_ALREADY_OWNED, is posted as an event with no purchase
     * and no extras.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (result, list) -> {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK&&list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else {
            EventBus.getDefault().post(new PurchaseResultEvent(result.getResponseCode(), null, null));
        }
    };
    /**
     * Written only by the connection callbacks in startSetup.
     */
    private boolean mSetupDone;
    private BillingClient billingClient;

    public IabHelper(Context mContext) {
        super();
        // Pending purchases are enabled, but handlePurchase emits events only for purchases
        // already in PURCHASED state.
        billingClient = BillingClient.newBuilder(mContext).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        // Throws when the client is already connected, so callers guard with checkSetupDone or
        // catch the exception.
        if (billingClient.isReady()) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    mSetupDone = true;
                }
                // The listener is posted to the main looper so it runs on the UI thread whichever
                // thread the billing callback uses.
                new Handler(Looper.getMainLooper()).post(() -> listener.onSetupFinished(billingResult));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Resets the flag so updateInventory and restore stop querying until a new setup
                // succeeds.
                mSetupDone = false;
                new Handler(Looper.getMainLooper()).post(() -> listener.onSetupFinished(null));
            }
        });
    }

    public void queryPurchasesAsync(PurchasesResponseListener listener) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, listener);
    }

    public boolean isBillingSupported() {
        // Returns false whenever the client is not connected, before any feature query is made.
        if (!billingClient.isReady()) {
            return false;
        }
        return billingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public boolean checkSetupDone() {
        return mSetupDone;
    }

    /**
     * Looks up the product's details first, then opens the store UI for the first detail returned.
     * A failed query or an empty list posts ERROR, and a launch that is refused posts the launch's
     * own code. A successful launch posts nothing here, because the final result arrives through
     * purchasesUpdatedListener.
     */
    public void launchPurchaseFlow(final Activity purchaseActivity, Object extras) {
        this.extrasForSuccess = extras;
        queryProductsAvailableToBuy((result, list) -> {
            if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                if (!list.isEmpty()) {
                    ProductDetails details = list.get(0);
                    List<BillingFlowParams.ProductDetailsParams> ls = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(ls).build();
                    BillingResult billingResult = billingClient.launchBillingFlow(purchaseActivity, flowParams);
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        EventBus.getDefault().post(new PurchaseResultEvent(billingResult.getResponseCode(), null, null));
                    }
                } else {
                    EventBus.getDefault().post(new PurchaseResultEvent(BillingClient.BillingResponseCode.ERROR, null, null));
                }
            } else {
                EventBus.getDefault().post(new PurchaseResultEvent(BillingClient.BillingResponseCode.ERROR, null, null));
            }
        });
    }

    /**
     * Requests details for the single product id below as an INAPP product; the listener receives
     * the client's answer unchanged.
     */
    public void queryProductsAvailableToBuy(ProductDetailsResponseListener listener) {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                Collections.singletonList(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId("unlock_all")
                                                .setProductType(BillingClient.ProductType.INAPP)
                                                .build()))
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
    }

    /**
     * Only purchases in PURCHASED state post an event. An unacknowledged purchase is acknowledged
     * first, and its success event is posted from the acknowledgement callback without checking
     * that callback's result. A purchase that is already acknowledged posts the event straight
     * away.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult ->
                        EventBus.getDefault().post(new PurchaseResultEvent(BillingClient.BillingResponseCode.OK, purchase, extrasForSuccess)));
            } else {
                EventBus.getDefault().post(new PurchaseResultEvent(BillingClient.BillingResponseCode.OK, purchase, extrasForSuccess));
            }
        }
    }
}
