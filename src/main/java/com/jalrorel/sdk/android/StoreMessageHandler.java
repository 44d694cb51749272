package com.jalrorel.sdk.android;

import android.os.Handler;
import android.os.Message;

final class StoreMessageHandler extends Handler {
  StoreMessageHandler (StoreActivity owner) {
    this.owner = owner;
  }

  // Passes the message code, argument and text on to the owner.
  @Override
  public final void handleMessage (Message msg) {
    owner.onMessage(msg.what, msg.arg1, (String)msg.obj);
  }

  private StoreActivity owner;
}
