/*
 * Carries one billing outcome over EventBus: a response code, plus the purchase and the caller's
 * extras, which are null on every failure event.
 */
package com.draritia.bildwoerterbuch.billing;

import com.android.billingclient.api.Purchase;

public class PurchaseResultEvent {

    public int resultCode;
    public Purchase purchase;
    public Object extrasForSuccess;


    public PurchaseResultEvent(int resultCode, Purchase purchase, Object extrasForSuccess) {
        this.resultCode = resultCode;
        this.purchase = purchase;
        this.extrasForSuccess = extrasForSuccess;

    }
}
