package com.jalrorel.sdk.android;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
  private StoreActivity owner;

  DismissListener(StoreActivity owner) {
    this.owner = owner;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    owner.dialog = null;
  }
}
