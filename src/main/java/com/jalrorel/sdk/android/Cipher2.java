package com.jalrorel.sdk.android;

import java.io.InputStream;

// APK self-check: the codec view of a form item (BaseControl implements it). Used by ArchiveSource
// (getText, decode(String), encode(Object)), AssetLoader (keyFor, decode(byte,byte), wrap) and
// LicenseStatusView (resolveApkPath, loadString).
public interface Cipher2 {

	String getText();

	Object decode(String text);

	Object encode(Object value);

	byte[] keyFor(String name);

	int decode(byte value, byte key);

	String resolveApkPath(Object source);

	String loadString();

	// the decoded stream is read as it is
	static InputStream wrap(InputStream in) {
		return in;
	}
}
