package com.jalrorel.sdk.android;

public final class LicensedPolicy implements HolderProvider {
  @Override
  public final Holder getHolder() {
    return Holder.LICENSED;
  }
}
