package com.jalrorel.sdk.android;

import android.graphics.Bitmap;

public final class SdkConfig {
	public static String appId = null;
	public static boolean debugEnabled = true;
	public static boolean loggingEnabled = true;
	public static int extraTextSize = 6;
	public static int[][] tileMap = null;
	public static String[] labels = null;
	public static String[] names = null;
	public static int[] indexes = null;
	public static final String[] emptyStrings = new String[0];
	public static final String[] emptyNames = new String[0];
	private static Bitmap.Config defaultConfig = Bitmap.Config.RGB_565;
	private static Bitmap.Config alphaConfig = Bitmap.Config.ARGB_4444;
	public static byte[][] tileData = null;
	public static boolean ready = false;
	public static byte version = 11;
}
