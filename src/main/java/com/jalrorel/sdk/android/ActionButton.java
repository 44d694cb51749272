package com.jalrorel.sdk.android;

public final class ActionButton extends MessageBus {
  public ActionButton(NodeContainer parent, int x, int y, 
      GImage normal, 
      GImage pressed, 
      GImage hover, 
      TextWidget widget) {
    super(x, y, normal, pressed, hover, widget);
    this.parent = parent;
  }

  @Override
  public final void onClick(int x, int y) {
    ((NewsTabs)this.parent).rescaleBackground();
  }
}
