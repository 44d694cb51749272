package com.jalrorel.sdk.android;

import android.content.Context;

import java.util.Hashtable;

/**
 * Licence policy: access only after a LICENSED answer (kept in memory, nothing cached
 * between runs, so context, session identity and store key are not needed).
 * A LICENSED answer also leaves its marker in the shared table, where LicenseChecker reads it back.
 */
final class SessionClient implements LicenseObserver {
    private final Hashtable table;
    private final String markerKey;
    private final String markerValue;
    private LicenseResult lastResult = LicenseResult.RETRY;

    SessionClient(Context context, SessionConfig config, Hashtable table, byte[] markerKey, byte[] markerValue, byte[] storeKey) {
        this.table = table;
        this.markerKey = new String(markerKey);
        this.markerValue = new String(markerValue);
    }

    public boolean isAllowed() {
        return lastResult == LicenseResult.LICENSED;
    }

    public void onLicenseResult(LicenseResult result, LicenseResponse response) {
        lastResult = result;
        if (result == LicenseResult.LICENSED) {
            table.put(markerKey, markerValue);
        }
    }
}
