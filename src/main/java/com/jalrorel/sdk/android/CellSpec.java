package com.jalrorel.sdk.android;

import java.util.Hashtable;

public final class CellSpec {
  public int width = 0;
  public int height;
  public int depth;
  private int offsetX;
  private int offsetY;
  private int offsetZ;
  public Hashtable properties = null;
  private boolean locked = false;
  public ViewHost target;
  private ViewHost viewHost;
  private BaseScreen screen;
  public boolean bubbles;

  public CellSpec(ViewHost host, BaseScreen screen, ViewHost parentHost, boolean visible, int width, int height, int depth, int unused) {
    this(host, screen, parentHost, visible, width, height, depth, 0, 0, 0);
  }

  public CellSpec(ViewHost host, BaseScreen screen, ViewHost parentHost, boolean visible, int width, int height, int depth, int offsetX, int offsetY, int offsetZ) {
    this.viewHost = host;
    this.screen = screen;
    this.target = parentHost;
    this.bubbles = visible;
    this.width = width;
    this.height = height;
    this.depth = depth;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.offsetZ = offsetZ;
  }
}
