/*
 * Passes click messages to a node: when the CellSpec stored under "ARG_MSG" has type 2, the
 * container is cast to Clickable and given the message coordinates.
 */
package com.jalrorel.sdk.android;

import java.util.Hashtable;

final class ClickMessageHandler implements MessageHandler {

  private final Clickable target;

  ClickMessageHandler(Clickable target) {
    this.target = target;
  }

  @Override
  public final void handleMessage(NodeContainer container, Hashtable params) {
    CellSpec msg = (CellSpec) params.get("ARG_MSG");

    if (msg.type == 2) {
      ((Clickable) container).onClick(msg.x, msg.y);
    }

  }
}
