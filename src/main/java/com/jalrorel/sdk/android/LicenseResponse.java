package com.jalrorel.sdk.android;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Signed answer of the licensing service:
 * "responseCode|nonce|packageName|versionCode|userId|timestamp[:extra]".
 */
public final class LicenseResponse {
    public int responseCode;
    public int nonce;
    public String packageName;
    public String versionCode;
    public String userId;
    public long timestamp;
    public String extra;

    public static LicenseResponse parse(String responseData) {
        int index = responseData.indexOf(':');
        String mainData;
        String extraData;
        if (index == -1) {
            mainData = responseData;
            extraData = "";
        } else {
            mainData = responseData.substring(0, index);
            extraData = index >= responseData.length() ? "" : responseData.substring(index + 1);
        }

        String[] fields = TextUtils.split(mainData, Pattern.quote("|"));
        if (fields.length < 6) {
            throw new IllegalArgumentException("Wrong number of fields.");
        }

        LicenseResponse data = new LicenseResponse();
        data.extra = extraData;
        data.responseCode = Integer.parseInt(fields[0]);
        data.nonce = Integer.parseInt(fields[1]);
        data.packageName = fields[2];
        data.versionCode = fields[3];
        data.userId = fields[4];
        data.timestamp = Long.parseLong(fields[5]);
        return data;
    }
}
