package com.draritia.bildwoerterbuch.billing.voucher;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A voucher code with the device data the backend checks it against. It is sent as the query of a
 * chapter download.
 */
public class VoucherData {

    public enum PlatformVersion {
        ANDROID
    }

    public String code;
    public String imei;
    public String device;
    public String platform;

    public VoucherData(String code, String imei, String device, String platform) {
        this.code = code;
        this.imei = imei;
        this.device = device;
        this.platform = platform;
    }

    /**
     * "code=..&imei=..&device=..&platform=..", values URL-encoded; empty values are left out, so
     * the string is empty when there is nothing to send.
     */
    public String toUrlQueryParameter() {
        StringBuilder query = new StringBuilder();
        append(query, "code", code);
        append(query, "imei", imei);
        append(query, "device", device);
        append(query, "platform", platform);
        return query.toString();
    }

    private static void append(StringBuilder query, String name, String value) {
        if (TextUtils.isEmpty(value)) return;
        if (query.length() > 0) query.append('&');
        try {
            query.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // every Java runtime has UTF-8
            throw new IllegalStateException(e);
        }
    }
}
