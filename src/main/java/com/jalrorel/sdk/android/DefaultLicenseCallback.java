package com.jalrorel.sdk.android;

final class DefaultLicenseCallback implements LicenseCallback {
   protected DefaultLicenseCallback() {
   }

   public final void onConnecting() {
      LicenseChecker.persistState();
      LicenseChecker.showMessage(LicenseChecker.zeroCode);
      LicenseChecker.state = LicenseChecker.stateReady;
   }

   public final void onError(LicenseError errorCode) {
      LicenseChecker.resetSession();
      StringBuilder errorMsg = new StringBuilder().append(LicenseChecker.twoCode);
      errorMsg.append(errorCode == null?errorCode:Integer.valueOf(errorCode.ordinal()));
      LicenseChecker.showMessage(errorMsg.toString());
      LicenseChecker.state = LicenseChecker.stateError;
   }

   public final void onSuccess() {
      LicenseChecker.resetSession();
      LicenseChecker.showMessage(LicenseChecker.oneCode);
      LicenseChecker.state = LicenseChecker.stateLocked;
   }
}
