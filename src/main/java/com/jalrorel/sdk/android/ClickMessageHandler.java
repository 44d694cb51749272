package com.jalrorel.sdk.android;

import java.util.Hashtable;

final class ClickMessageHandler implements MessageHandler {

  private final Clickable bus;

  ClickMessageHandler(Clickable bus) {
    this.bus = bus;
  }

  @Override
  public final void handleMessage(NodeContainer container, Hashtable inParams) {
    CellSpec msg = (CellSpec) inParams.get("ARG_MSG");

    if (msg.width == 2) {
      ((Clickable) container).onClick(msg.height, msg.depth);
    }

  }
}
