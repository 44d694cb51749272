package com.jalrorel.sdk.android;

import java.util.Hashtable;

public final class CellSpec {
  public int type = 0;
  public int x;
  public int y;
  private int offsetX;
  private int offsetY;
  private int offsetZ;
  public Hashtable properties = null;
  private boolean locked = false;
  public ViewHost target;
  private ViewHost viewHost;
  private BaseScreen screen;
  public boolean bubbles;

  public CellSpec(ViewHost host, BaseScreen screen, ViewHost target, boolean bubbles, int type, int x, int y, int unused) {
    this(host, screen, target, bubbles, type, x, y, 0, 0, 0);
  }

  public CellSpec(ViewHost host, BaseScreen screen, ViewHost target, boolean bubbles, int type, int x, int y, int offsetX, int offsetY, int offsetZ) {
    this.viewHost = host;
    this.screen = screen;
    this.target = target;
    this.bubbles = bubbles;
    this.type = type;
    this.x = x;
    this.y = y;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.offsetZ = offsetZ;
  }
}
