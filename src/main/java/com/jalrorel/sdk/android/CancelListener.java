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
    owner.finishRequest (requestCode, 100);
  }
}
