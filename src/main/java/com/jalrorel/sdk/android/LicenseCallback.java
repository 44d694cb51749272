package com.jalrorel.sdk.android;

public interface LicenseCallback {
   void onConnecting();

   void onError(LicenseError error);

   void onSuccess();
}
