package com.jalrorel.sdk.android;

/** Application settings read by AppCtrl.onCreate from the settings resource. */
public final class AppSettings {
	public static String className = null;
	public static boolean fullscreen = true;
	public static boolean keepScreenOn = true;
	public static int frameRate = 25;
	public static int[][] screenBuckets = null;
	public static String[] bucketPrefixes = null;
	public static String[] bucketNames = null;
	public static int[] bucketOrientations = null;
}
