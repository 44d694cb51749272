package com.jalrorel.sdk.android;

public final class DefaultItem extends Browser {
  @Override
  protected final void onExit() {
  }

  @Override
  protected final void onEnter() {
  }

  @Override
  protected final void onPause() {
  }

  @Override
  public final boolean equals(Object rr) {
    return SecureStore.matches(rr);
  }
}
