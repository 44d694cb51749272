package com.jalrorel.sdk.android;

// APK self-check: the marker byte of TextLabel.keyBytes.
final class SdkConstants {

	static final int markerByte = 0;
}
