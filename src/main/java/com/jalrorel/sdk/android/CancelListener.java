package com.jalrorel.sdk.android;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
  private StoreActivity owner;
  private final int requestCode;

  CancelListener (StoreActivity owner, int requestCode) {
    this.owner = owner;
    this.requestCode = requestCode;
  }

  @Override
  public final void onCancel (DialogInterface dialog) {
    StoreActivity.access$1400 (owner, requestCode, 100);
  }
}
