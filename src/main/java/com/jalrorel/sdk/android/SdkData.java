package com.jalrorel.sdk.android;

// APK self-check: TextLabel's command label as modified UTF-8 with its length prefix; {0, 0} is the empty
// label (a bare blank would decode to null and make TextLabel's constructor throw on the Font path).
final class SdkData {

	static final byte[] labelData = new byte[] { 0, 0 };
}
