package com.jalrorel.sdk.android;

public final class AppConfig {
   /** Set while the news rows' overlay images are loaded (between NewsTabs.onActivate and its close). */
   public static boolean overlayVisible = false;
}
