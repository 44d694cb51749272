package com.jalrorel.sdk.android;

public final class LicensedPolicy implements HolderProvider {
  @Override
  public final LicenseResult getHolder() {
    return LicenseResult.LICENSED;
  }
}
