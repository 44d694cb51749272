package com.jalrorel.sdk.android;

public final class TimeHolder {
  public static long lastTime = -1L;
}
