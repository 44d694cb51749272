package com.jalrorel.sdk.android;

public final class ActionButton extends MessageBus {
  public ActionButton(NodeContainer parent, int w, int h, 
      GImage leftCap, 
      GImage tile, 
      GImage rightCap, 
      TextWidget label) {
    super(w, h, leftCap, tile, rightCap, label);
    this.parent = parent;
  }

  @Override
  public final void onClick(int x, int y) {
    ((NewsTabs)this.parent).close();
  }
}
