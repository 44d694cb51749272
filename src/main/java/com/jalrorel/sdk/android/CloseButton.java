package com.jalrorel.sdk.android;

public final class CloseButton extends BarButton {
  public CloseButton(NodeContainer parent, int w, int h, 
      GImage leftCap, 
      GImage tile, 
      GImage rightCap, 
      TextWidget label) {
    super(w, h, leftCap, tile, rightCap, label);
    this.parent = parent;
  }

  @Override
  public final void onClick(int x, int y) {
    ((NewsWindow)this.parent).close();
  }
}
