package com.jalrorel.sdk.android;

public final class DefaultItem extends Browser {
  @Override
  protected final void onStop() {
  }

  @Override
  protected final void onStart() {
  }

  @Override
  protected final void onInit() {
  }

  @Override
  public final boolean equals(Object rr) {
    return this.delegate.matches(rr);
  }
}
