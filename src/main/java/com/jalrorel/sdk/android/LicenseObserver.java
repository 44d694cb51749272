package com.jalrorel.sdk.android;

public interface LicenseObserver {
   boolean isAllowed();

   void onLicenseResult(LicenseResult result, LicenseResponse response);
}
