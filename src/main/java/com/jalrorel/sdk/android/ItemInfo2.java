package com.jalrorel.sdk.android;

// Shared slots of the APK self-check (TextInputField.resolveValue/resolveApkPath/loadString).
// subtitle = {apk path, entry name, text}; count is empty. Must not throw: TextLabel takes the instance.
final class ItemInfo2 {

	static Object id = null;

	static String[] subtitle = new String[3];

	static byte[] count = new byte[] {};

	private static final ItemInfo2 instance = new ItemInfo2();

	static ItemInfo2 getInstance() {
		return instance;
	}
}
