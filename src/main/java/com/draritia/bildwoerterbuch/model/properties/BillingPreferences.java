/*
 * Persists billing state in the "billing_prefs" shared preferences file. Each purchase is stored
 * as a JSON string holding its original JSON and signature, keyed by its first product id, and is
 * rebuilt into a Purchase on read. A voucher is stored the same way under one fixed key, as a JSON
 * object of its four fields. The readers catch any parse failure and report absence, so hasItem
 * and hasVoucherEntries answer false both for missing entries and for unreadable ones.
 */
package com.draritia.bildwoerterbuch.model.properties;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.billing.voucher.VoucherData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingPreferences {
    public static final String UNLOCK_ALL_ITEM = "unlock_all";

    private static final String VOUCHER_DATA = "voucher";


    public static SharedPreferences getPrefs() {
        Context context = PonsApp.getInstance();
        return context.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE);
    }

    public static boolean hasItem(String item) {
        // True only when a stored entry exists and rebuilds into a Purchase, so corrupt JSON also
        // yields false.
        return getPurchase(item) != null;
    }

    public static Purchase getPurchase(String item) {
        try {
            String json = getPrefs().getString(item, null);
            if (json == null) return null;
            JSONObject json_obj = new JSONObject(json);
            String signature = json_obj.getString("signature");
            String originalJson = json_obj.getString("originalJson");
            // Built from the same two values putPurchase saved; the Purchase constructor parses
            // originalJson and its JSONException is caught below.
            return new Purchase(originalJson, signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void putPurchase(Purchase purchase) throws JSONException {
        List<String> products = purchase.getProducts();
        // Only the first product id is used as the key, so a purchase with several products is
        // found only under its first id.
        String key = products.isEmpty() ?
                "" : products.get(0);
        JSONObject json_obj = new JSONObject();
        json_obj.put("originalJson", purchase.getOriginalJson());
        json_obj.put("signature", purchase.getSignature());
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        getPrefs().edit().putString(key, json_obj.toString()).apply();
    }

    public static boolean hasVoucherEntries() {
        VoucherData data = getVoucherEntries();
        // Stored data counts as present only when it also produces a non-empty query parameter.
        return data != null && !TextUtils.isEmpty(data.toUrlQueryParameter());
    }

    public static void setVoucherEntries(VoucherData data) throws JSONException {
        if (data == null) {
            // Putting a null string removes the key, so getVoucherEntries then returns null.
            getPrefs().edit().putString(VOUCHER_DATA, null).apply();
        } else {
            JSONObject json_obj = new JSONObject();
            json_obj.put("code", data.code);
            json_obj.put("imei", data.imei);
            json_obj.put("device", data.device);
            json_obj.put("platform", data.platform);
            getPrefs().edit().putString(VOUCHER_DATA, json_obj.toString()).apply();
        }
    }

    public static VoucherData getVoucherEntries() {
        try {
            String json = getPrefs().getString(VOUCHER_DATA, null);
            if (json == null) return null;
            JSONObject json_obj = new JSONObject(json);
            String code = json_obj.getString("code");
            String imei = json_obj.getString("imei");
            String device = json_obj.getString("device");
            String platform = json_obj.getString("platform");
            return new VoucherData(code, imei, device, platform);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
