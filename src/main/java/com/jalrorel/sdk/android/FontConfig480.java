package com.jalrorel.sdk.android;

public final class FontConfig480 extends Engine {
   public static void createInstance() {
      instance = new FontConfig480();
   }

   public final int getBadgeX() {
      return 65;
   }

   public final int getBadgeY() {
      return 61;
   }

   public final String getCounterPath() {
      return "/yourcraft/480/fonts/YCLogoCounter/1";
   }

   public final String getMainPath() {
      return "/yourcraft/480/fonts/YCMain/1";
   }

   public final String getHeadlinePath() {
      return "/yourcraft/480/fonts/YCHeadlineRed/1";
   }

   public final String getDroidSansPath() {
      return "/yourcraft/480/fonts/DroidSans/1";
   }
}
