package com.jalrorel.sdk.android;

import java.util.Hashtable;

final class ClickMessageHandler implements MessageHandler {

  private final Clickable bus;

  ClickMessageHandler(Clickable bus) {
    this.bus = bus;
  }

  @Override
  public final void handleMessage(NodeContainer container, Hashtable inParams) {
    UiMessage msg = (UiMessage) inParams.get("ARG_MSG");

    if (msg.type == 2) {
      ((Clickable) container).onClick(msg.x, msg.y);
    }

  }
}
