package com.jalrorel.sdk.android;

final class DefaultLicenseCallback implements LicenseCallback {
   protected DefaultLicenseCallback() {
   }

   public final void onConnecting() {
      LicenseChecker.persistState();
      LicenseChecker.log(LicenseChecker.zeroCode);
      LicenseChecker.state = LicenseChecker.stateReady;
   }

   public final void onError(LicenseError errorCode) {
      LicenseChecker.deleteStateFile();
      StringBuilder errorMsg = new StringBuilder().append(LicenseChecker.twoCode);
      errorMsg.append(errorCode == null?errorCode:Integer.valueOf(errorCode.ordinal()));
      LicenseChecker.log(errorMsg.toString());
      LicenseChecker.state = LicenseChecker.stateError;
   }

   public final void onSuccess() {
      LicenseChecker.deleteStateFile();
      LicenseChecker.log(LicenseChecker.oneCode);
      LicenseChecker.state = LicenseChecker.stateLocked;
   }
}
