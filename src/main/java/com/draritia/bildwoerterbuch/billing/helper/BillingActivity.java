/*
 * Base activity that takes the app-wide IabHelper, connects it when needed, and keeps local
 * purchase records in step with the store. While started, it receives PurchaseResultEvent. A
 * success is written to BillingPreferences, reported to onBuySuccess, and followed by an inventory
 * refresh. ITEM_ALREADY_OWNED triggers a restore. Inventory refreshes and restores query owned
 * purchases, store them in the SQL helper and preferences, and report them through the empty hooks
 * that subclasses override.
 */
package com.draritia.bildwoerterbuch.billing.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.billing.IabHelper;
import com.draritia.bildwoerterbuch.billing.PurchaseResultEvent;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base Class for Activities that need Billing.
 */
public abstract class BillingActivity extends Activity {

    public static final String TAG = "BillingActivity";
    protected IabHelper billingHelper;
    ProgressDialog restorePurchasesDialog;
    private Object storedExtraForRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is shared, so setup starts only when no earlier activity has completed it.
        // The startSetup exception for an already ready client is swallowed below.
        billingHelper = PonsApp.getBillingHelper();
        if (!billingHelper.checkSetupDone()) {
            try {
                // The callback runs on the main thread. updateInventory checks checkSetupDone
                // itself, so a failed or disconnected setup results in no query.
                billingHelper.startSetup(result -> updateInventory());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so purchase events reach this activity only
        // while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before setup completes, this is skipped, and the setup callback performs the first
        // refresh instead.
        if (billingHelper.checkSetupDone()) {
            updateInventory();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery lets the hooks and restore dialogs touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PurchaseResultEvent event) {
        if (event.resultCode == BillingClient.BillingResponseCode.OK) {
            try {
                BillingPreferences.putPurchase(event.purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            onBuySuccess(event.purchase, event.extrasForSuccess, false);
            updateInventory();
        } else if (event.resultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // A purchase refused because the item is already owned is handled as a restore with no
            // extras.
            restore_purchases();
        } else {
            Log.e(TAG, "onMessageEvent " + event.resultCode);
        }

    }

    public final void buyItem(String item, final Object extrasForSuccess) {
        // Shows a dialog instead of launching when the helper is absent or reports billing
        // unsupported.
        if (billingHelper == null || !billingHelper.isBillingSupported()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BillingActivity.this);
            builder.setTitle(R.string.billing_not_supported);
            builder.setNegativeButton(android.R.string.ok, null);
            builder.show();
        } else {
            try {
                billingHelper.launchPurchaseFlow(BillingActivity.this, extrasForSuccess);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onBuySuccess(Purchase result, Object extrasFromBuy, boolean restoredFromInventory) {

    }

    public void onInventoryUpdated(List<Purchase> result) {

    }

    public void onRestoreSuccess(List<Purchase> result) {

    }

    public void updateInventory() {
        if (billingHelper != null && billingHelper.checkSetupDone()) {
            // The query result is posted to the main looper because savePurchases ends in
            // onInventoryUpdated, which subclasses may use to update views.
            billingHelper.queryPurchasesAsync((billingResult, list) -> new Handler(Looper.getMainLooper()).post(() -> savePurchases(list)));
        }
    }

    /**
     * Hands the whole list to the SQL helper, then stores each purchase in preferences. A failure
     * on one entry is logged and does not stop the rest.
     */
    private void savePurchases(List<Purchase> list) {
        PonsApp.getSQLHelper().restorePurchases(list);
        for (Purchase purchase : list) {
            try {
                BillingPreferences.putPurchase(purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onInventoryUpdated(list);
    }

    public void restore_purchases() {
        restore_purchases(null);
    }

    /**
     * The extra is kept until the restore finishes and is then passed to onBuySuccess. The
     * progress dialog is created once and reused on later restores.
     */
    public void restore_purchases(Object extra) {
        storedExtraForRefresh = extra;
        if (!billingHelper.isBillingSupported()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BillingActivity.this);
            builder.setTitle(R.string.billing_not_supported);
            builder.setNegativeButton(android.R.string.ok, null);
            builder.show();
        } else {
            if (restorePurchasesDialog == null) {
                restorePurchasesDialog = new ProgressDialog(BillingActivity.this);
                restorePurchasesDialog.setTitle(getString(R.string.restore_purchases_dialog_title));
            }
            restorePurchasesDialog.show();
            if (billingHelper.checkSetupDone()) {
                try {
                    billingHelper.queryPurchasesAsync((billingResult, list) -> new Handler(Looper.getMainLooper()).post(() -> onRestorePurchasesFinished(billingResult, list)));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * On failure, closes the dialog, logs the store's message and shows an alert. On success,
     * saves the purchases, then calls onRestoreSuccess and then onBuySuccess with a null purchase
     * and restoredFromInventory true. The stored extra is then cleared so a later restore does not
     * reuse it.
     */
    private void onRestorePurchasesFinished(BillingResult result, List<Purchase> info) {
        if (result.getResponseCode() !=BillingClient.BillingResponseCode.OK) {
            restorePurchasesDialog.dismiss();
            Log.e(TAG, "" + result.getDebugMessage());
            new AlertDialog.Builder(BillingActivity.this)
                    .setMessage(R.string.restore_purchases_failed)
                    .setNeutralButton(android.R.string.ok, null)
                    .create().show();
        } else {
            savePurchases(info);
            restorePurchasesDialog.dismiss();
            onRestoreSuccess(info);
            onBuySuccess(null, storedExtraForRefresh, true);
            storedExtraForRefresh = null;
        }
    }
}
