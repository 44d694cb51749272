package com.jalrorel.sdk.android;

public final class Instances {
  private static Instances instanceA = new Instances();
  private static Instances instanceB = new Instances();
  private static Instances instanceC = new Instances();
  private static Instances instanceD = new Instances();
  private static Instances instanceE = new Instances();

  protected Instances() {
  }
}
